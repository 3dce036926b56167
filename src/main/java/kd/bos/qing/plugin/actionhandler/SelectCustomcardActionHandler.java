/*
 * Binds the selectCustomcard event to the qing_customcard_choose chooser form.
 */
package kd.bos.qing.plugin.actionhandler;

// 选择自定义卡片
public class SelectCustomcardActionHandler extends ChooseFormActionHandler {

	public SelectCustomcardActionHandler() {
		super("selectCustomcard", "qing_customcard_choose");
	}
}
