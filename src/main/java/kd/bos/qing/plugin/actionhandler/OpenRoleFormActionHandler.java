/*
 * Binds the openRoleForm event to the qing_role_choose chooser form.
 */
package kd.bos.qing.plugin.actionhandler;

// 选择角色
public class OpenRoleFormActionHandler extends ChooseFormActionHandler {

	public OpenRoleFormActionHandler() {
		super("openRoleForm", "qing_role_choose");
	}
}
