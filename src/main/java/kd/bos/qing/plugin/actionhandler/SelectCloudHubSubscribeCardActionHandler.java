/*
 * Binds the selectCloudHubSubscribeCard event to the qing_subscribecard_choose chooser form.
 */
package kd.bos.qing.plugin.actionhandler;

// 选择订阅卡片
public class SelectCloudHubSubscribeCardActionHandler extends ChooseFormActionHandler {

	public SelectCloudHubSubscribeCardActionHandler() {
		super("selectCloudHubSubscribeCard", "qing_subscribecard_choose");
	}
}
