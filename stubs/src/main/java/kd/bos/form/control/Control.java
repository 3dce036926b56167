// Stand-in for the host platform: a control on a view.
package kd.bos.form.control;

public class Control {
}
