/*
 * Opens Qing pages, bills and lists in new main tabs, and posts messages to a page's iframe
 * control. Each opener builds a FormShowParameter, either directly or through createShowParameter,
 * and passes it to show. show sets the page id and the MainNewTabPage style, then calls
 * view.showForm. The caller chooses the page id: a mark id, formId_pkId for a bill, or null.
 * postMessage wraps a type and its content in an IFrameMessage and sends it through the view's
 * client proxy.
 */
package kd.bos.qing.plugin;

import java.util.Map;

import kd.bos.entity.IFrameMessage;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ListShowParameter;
import kd.bos.form.ShowType;

/**
 * 打开页面、向页面发消息
 */
public class QingUtil {
	/**
	 * 承载轻分析页面的iframe表单
	 */
	public static final String QING_IFRAME_FORM_ID = "qing_iframe_page";

	// 在新标签页打开轻分析页面
	public static void openQingIFramePageInTab(String appId, String url, String title, IFormView view) {
		// A null markId leaves the opened page's id null.
		openQingIFramePageInTabWithMarkId(appId, url, title, view, null);
	}

	// 在新标签页打开轻分析页面，同一markId只占一个标签页
	public static void openQingIFramePageInTabWithMarkId(String appId, String url, String title, IFormView view,
			String markId) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(QING_IFRAME_FORM_ID);
		parameter.setAppId(appId);
		parameter.setCaption(title);
		parameter.setCustomParam("url", url);
		show(parameter, markId, view);
	}

	// 打开单据，页面Id为 formId_pkId
	public static void showForm(String appId, String pkId, String formId, String parameterType,
			Map<String, Object> parameter, IFormView view) {
		// Example: formId ar_bill with pkId 12 gives page id ar_bill_12, so a given bill always
		// gets the same page id.
		show(createShowParameter(appId, formId, parameterType, parameter), formId + "_" + pkId, view);
	}

	// 在标签页打开表单或列表，页面Id为 markId
	public static void openTab(String appId, String markId, String formId, String parameterType,
			Map<String, Object> parameter, IFormView view) {
		show(createShowParameter(appId, formId, parameterType, parameter), markId, view);
	}

	// 向页面的iframe控件发消息
	public static void postMessage(IFormView view, String type, Object content) {
		IFrameMessage message = new IFrameMessage();
		message.setType(type);
		message.setContent(content);
		IClientViewProxy proxy = view.getService(IClientViewProxy.class);
		// The target page must host a control keyed iframeap; the message is passed as the call's
		// single argument.
		proxy.invokeControlMethod("iframeap", "postMessage", new Object[] { message });
	}

	private static FormShowParameter createShowParameter(String appId, String formId, String parameterType,
			Map<String, Object> parameter) {
		// Only the exact string ListShowParameter selects a list; null or any other value gives a
		// plain form. The map must be non-null, or the loop throws.
		FormShowParameter showParameter = "ListShowParameter".equals(parameterType) ? new ListShowParameter()
				: new FormShowParameter();
		showParameter.setFormId(formId);
		showParameter.setAppId(appId);
		for (Map.Entry<String, Object> entry : parameter.entrySet()) {
			showParameter.setCustomParam(entry.getKey(), entry.getValue());
		}
		return showParameter;
	}

	private static void show(FormShowParameter parameter, String pageId, IFormView view) {
		// These are set before showForm so that the opened page carries them; every form opened
		// through this class lands in a new main tab.
		parameter.setPageId(pageId);
		parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		view.showForm(parameter);
	}
}
