/*
 * Binds the openAppMenuForm event to the qing_appmenu_choose chooser form.
 */
package kd.bos.qing.plugin.actionhandler;

// 选择应用菜单
public class OpenAppMenuFormActionHandler extends ChooseFormActionHandler {

	public OpenAppMenuFormActionHandler() {
		super("openAppMenuForm", "qing_appmenu_choose");
	}
}
