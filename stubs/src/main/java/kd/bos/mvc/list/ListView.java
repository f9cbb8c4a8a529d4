// Stand-in of the platform's kd.bos.mvc.list.ListView, written for this module: a list view of the renderer, a form view here.
package kd.bos.mvc.list;

import kd.bos.mvc.form.FormView;

public class ListView extends FormView {
}
