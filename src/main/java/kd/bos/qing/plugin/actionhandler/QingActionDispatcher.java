/*
 * Maps action names to handler instances in a static registry that is filled once when the class
 * initializes. dispatch looks a handler up by the event name, runs it, and reports whether one was
 * found.
 */
package kd.bos.qing.plugin.actionhandler;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.events.CustomEventArgs;

public class QingActionDispatcher {
	
	private static Map<String, IQingActionHandler> handlersmap = new HashMap<String, IQingActionHandler>();
	
	static {
		//	增加卡片到卡片首页
		regist(new AddCardToHomepageActionHandler());
		// 关闭新标签页
		regist(new CloseTabActionHandler());
		// 获取首页卡片新页面Id
		regist(new GetHomepageCardNewPageIdActionHandler());
		// 模态联查跳转事件
		regist(new LinkageJumpActionHandler());
		// 选择应用
		regist(new OpenAppChooseFormActionHandler());
		// 选择应用菜单
		regist(new OpenAppMenuFormActionHandler());
		// 选择过滤字段
		regist(new OpenERPCloudMDDParildFilterChooseFormActionHandler());
		// 选择角色
		regist(new OpenRoleFormActionHandler());
		// 打开新标签页
		regist(new OpenTabActionHandler());
		// 选择用户
		regist(new OpenUserFormActionHandler());
		// 选择订阅卡片
		regist(new SelectCloudHubSubscribeCardActionHandler());
		// 选择自定义卡片
		regist(new SelectCustomcardActionHandler());
		// 设置TAB状态变脏
		regist(new SetTabDirtyStatusActionHandler());
		//打开Gai隐私协议表单
		regist(new OpenGaiPrivacyAgreementActionHandler());
	}

	/**
	 * The key is the handler's own getActionName; registering a second handler with the same name
	 * replaces the first.
	 */
	public static void regist(IQingActionHandler qingActionHandler) {
		handlersmap.put(qingActionHandler.getActionName(), qingActionHandler);
	}
		
	/**
	 * Returns false for an unknown event name without doing anything, so the caller can handle the
	 * event some other way.
	 */
	public static boolean dispatch(CustomEventArgs e, IFormView view) {
		String eventName = e.getEventName();
		IQingActionHandler actionHandler = handlersmap.get(eventName);
		if(actionHandler != null) {
			actionHandler.handle(e, view);
			return true;
		}
		return false;
	}
}
