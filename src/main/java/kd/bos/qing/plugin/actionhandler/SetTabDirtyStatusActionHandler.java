/*
 * Records the tab's dirty flag from the setTabDirtyStatus event in the page cache under isDirty,
 * as the string true or false.
 */
package kd.bos.qing.plugin.actionhandler;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.IFormView;
import kd.bos.form.events.CustomEventArgs;

// 设置TAB状态变脏
public class SetTabDirtyStatusActionHandler implements IQingActionHandler {

	@Override
	public String getActionName() {
		return "setTabDirtyStatus";
	}

	@Override
	public void handle(CustomEventArgs e, IFormView view) {
		// The args must be a JSON object. getBooleanValue gives false when isDirty is absent, so
		// the args {} store false.
		boolean isDirty = JSONObject.parseObject(e.getEventArgs()).getBooleanValue("isDirty");
		view.getPageCache().put("isDirty", String.valueOf(isDirty));
	}
}
