/*
 * Binds the openAppChooseForm event to the qing_app_choose chooser form.
 */
package kd.bos.qing.plugin.actionhandler;

// 选择应用
public class OpenAppChooseFormActionHandler extends ChooseFormActionHandler {

	public OpenAppChooseFormActionHandler() {
		super("openAppChooseForm", "qing_app_choose");
	}
}
