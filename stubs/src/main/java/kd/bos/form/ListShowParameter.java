// Stand-in for the host platform: what a list is opened with.
package kd.bos.form;

public class ListShowParameter extends FormShowParameter {
}
