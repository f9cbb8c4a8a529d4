// Stand-in of the platform's kd.bos.mvc.list.ListView, written for this module: a list view of the renderer, here a type only.
package kd.bos.mvc.list;

public class ListView {
}
