/*
 * Binds the openUserForm event to the qing_user_choose chooser form.
 */
package kd.bos.qing.plugin.actionhandler;

// 选择用户
public class OpenUserFormActionHandler extends ChooseFormActionHandler {

	public OpenUserFormActionHandler() {
		super("openUserForm", "qing_user_choose");
	}
}
