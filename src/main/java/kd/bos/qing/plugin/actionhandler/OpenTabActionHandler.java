/*
 * Opens a Qing iframe page in a new tab using url, title, appId and markId from the event JSON.
 * Missing url, title and markId default to empty strings, and a missing appId falls back to the
 * current form's app id. A non-empty markId selects the QingUtil variant that takes it.
 */
package kd.bos.qing.plugin.actionhandler;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.IFormView;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.qing.plugin.QingUtil;

// 打开新标签页
public class OpenTabActionHandler implements IQingActionHandler {
	
	@Override
	public String getActionName() {
		return "openTab";
	}
	
	@Override
	public void handle(CustomEventArgs e, IFormView view) {
		String eventArgs = e.getEventArgs();
		JSONObject jsonObject = JSONObject.parseObject(eventArgs);
		String url = jsonObject.containsKey("url") ? jsonObject.getString("url") : "";
		String title = jsonObject.containsKey("title") ? jsonObject.getString("title") : "";
		String appid = jsonObject.containsKey("appId")? jsonObject.getString("appId") : view.getFormShowParameter().getAppId();
		String markId = jsonObject.containsKey("markId") ? jsonObject.getString("markId") : "";
		// A key present with a JSON null value gives null, which is treated like an absent markId.
		if(markId != null && !"".equals(markId)) {
			//	带markid
			QingUtil.openQingIFramePageInTabWithMarkId(appid, url, title, view, markId);
		}else {
			// 不带markid
			QingUtil.openQingIFramePageInTab(appid, url, title, view);
		}
	}
}
