/*
 * Opens a chooser form modally and posts the user's choice back to the page that asked for it.
 * handle copies the top-level keys of the JSON event args into the form's custom params. It then
 * registers ChooseFormClosedCallBack with the action name as its action id. Subclasses supply only
 * the action name and the form id.
 */
package kd.bos.qing.plugin.actionhandler;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.qing.plugin.QingUtil;

/**
 * 打开选择表单：事件参数作为表单的自定义参数，选择后把返回数据发回页面
 */
public abstract class ChooseFormActionHandler implements IQingActionHandler {
	private final String actionName;
	private final String formId;

	protected ChooseFormActionHandler(String actionName, String formId) {
		this.actionName = actionName;
		this.formId = formId;
	}

	@Override
	public String getActionName() {
		return actionName;
	}

	@Override
	public void handle(CustomEventArgs e, IFormView view) {
		FormShowParameter fsp = new FormShowParameter();
		fsp.setFormId(formId);
		fsp.getOpenStyle().setShowType(ShowType.Modal);
		// eventArgs must parse to a JSON object. Example: {"appId":"a1"} becomes custom param
		// appId with value a1.
		for (Map.Entry<String, Object> entry : JSONObject.parseObject(e.getEventArgs()).entrySet()) {
			fsp.setCustomParam(entry.getKey(), entry.getValue());
		}
		// The callback is named by its class and given actionName as its action id, which it reads
		// back as the message type.
		fsp.setCloseCallBack(new CloseCallBack(ChooseFormClosedCallBack.class.getName(), actionName));
		view.showForm(fsp);
	}

	/**
	 * 选择表单关闭后，把返回数据以动作名为类型发给打开它的页面的"iframeap"控件；取消时不发。
	 */
	public static class ChooseFormClosedCallBack implements ICloseCallBack {
		@Override
		public void closedCallBack(ClosedCallBackEvent event) {
			if (event.getReturnData() != null) {
				QingUtil.postMessage(event.getView(), event.getActionId(), event.getReturnData());
			}
		}
	}
}
