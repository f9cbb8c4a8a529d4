// Stand-in of the platform's kd.bos.form.IFormView, written for this module: a form view of the renderer, with its page cache and tip notifications.
package kd.bos.form;

public interface IFormView {

    IPageCache getPageCache();

    void showTipNotification(String msg);
}
