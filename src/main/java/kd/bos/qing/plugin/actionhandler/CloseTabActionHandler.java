/*
 * Handles the closeTab event by closing the view that raised it; the event arguments are ignored.
 */
package kd.bos.qing.plugin.actionhandler;

import kd.bos.form.IFormView;
import kd.bos.form.events.CustomEventArgs;

// 关闭新标签页
public class CloseTabActionHandler implements IQingActionHandler {

	@Override
	public String getActionName() {
		return "closeTab";
	}

	@Override
	public void handle(CustomEventArgs e, IFormView view) {
		view.close();
	}
}
