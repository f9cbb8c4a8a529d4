// Stand-in of the platform's kd.bos.form.control.TreeView, written for this module: a tree control of the renderer, here a type only.
package kd.bos.form.control;

public class TreeView {
}
