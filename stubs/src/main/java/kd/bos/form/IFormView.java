// Stand-in of the platform's kd.bos.form.IFormView, written for this module: a form view of the renderer, here a type only.
package kd.bos.form;

public interface IFormView {
}
