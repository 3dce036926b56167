package kd.bos.qing.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.qing.plugin.actionhandler.QingActionDispatcher;
import kd.bos.qing.plugin.appmenu.PublishedAppMenuUtil;
import kd.bos.qing.plugin.appmenu.QingAppMenuUtil;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * The host's part, on the stand-in host in stubs/:
 * <pre>
 * &lt;eventName&gt; &lt;eventArgsJson&gt; [returnData]   dispatches the event on a stand-in view; with returnData,
 *                                              closes the form the event opened with that data
 * menu &lt;appId&gt;                                 prints the menus of the user of the setting qing.userId
 * </pre>
 */
public class QingPluginExample {

	public static void main(String[] args) {
		// Long.getLong falls back to 0 when qing.userId is unset or not a number.
		RequestContext.get().setCurrUserId(Long.getLong("qing.userId", 0L));
		RequestContext.get().setGlobalSessionId(UUID.randomUUID().toString());
		// the report app, whose preset-manage permission the menus check
		AppMetadataCache.putAppInfo(new AppInfo("qing_rpt", "qing_rpt"));
		// args[0] is required; "menu" mode also needs the app id in args[1].
		if ("menu".equals(args[0])) {
			System.out.println("getAppQingMenu: " + QingAppMenuUtil.getAppQingMenu(args[1]));
			System.out.println("getPublishedAppQingMenuList: "
					+ JSON.toJSONString(PublishedAppMenuUtil.getPublishedAppQingMenuList(args[1])));
			return;
		}
		FormShowParameter page = new FormShowParameter();
		page.setPageId(UUID.randomUUID().toString());
		FormView view = new FormView(page);
		// handled is false when no handler is registered under the event name.
		boolean handled = QingActionDispatcher.dispatch(new CustomEventArgs(args[0], args[1]), view);
		System.out.println("handled: " + handled);
		// Closing happens only with a third argument and only if the event opened a form; the
		// first shown form is the one closed.
		if (args.length > 2 && !view.shownForms.isEmpty()) {
			Object returnData = JSON.parse(args[2]);
			// The service is registered before the close, so the close callback can read these
			// answers.
			if (returnData instanceof JSONObject) {
				// the agreement form's answers are what the privacy service then reports
				DispatchServiceHelper.registerService("GaiPrivacyService", new GaiPrivacyService((JSONObject) returnData));
			}
			view.closeChildForm(view.shownForms.get(0), returnData);
		}
		System.out.println("forms shown: " + JSON.toJSONString(view.shownForms));
		System.out.println("client calls: " + JSON.toJSONString(view.clientViewProxy.calls));
		System.out.println("page cache: " + view.getPageCache());
		System.out.println("messages: " + view.messages);
		System.out.println("closed: " + view.closed);
	}

	/**
	 * Answers the consent states that the agreement form returned.
	 */
	public static class GaiPrivacyService {
		private final JSONObject answers;

		public GaiPrivacyService(JSONObject answers) {
			this.answers = answers;
		}

		public Boolean isTenantAgree() {
			// Returns null when the key is absent.
			return answers.getBoolean("tenantAgree");
		}

		public Boolean isUserAgree() {
			return answers.getBoolean("userAgree");
		}
	}
}
