/*
 * Answers getHomepageCardNewPageId by posting a map with one pageId entry, typed with the action
 * name; the event arguments are ignored.
 */
package kd.bos.qing.plugin.actionhandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.form.IFormView;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.qing.plugin.QingUtil;

// 获取首页卡片新页面Id
public class GetHomepageCardNewPageIdActionHandler implements IQingActionHandler {

	@Override
	public String getActionName() {
		return "getHomepageCardNewPageId";
	}

	@Override
	public void handle(CustomEventArgs e, IFormView view) {
		Map<String, Object> content = new HashMap<>(1);
		// A new random UUID is made on each call, so successive requests get different ids.
		content.put("pageId", UUID.randomUUID().toString());
		QingUtil.postMessage(view, getActionName(), content);
	}
}
