/*
 * Binds the openERPCloudMDDParildFilterChooseForm event to the qing_mdd_filter_choose chooser,
 * which opens modally and posts its result back.
 */
package kd.bos.qing.plugin.actionhandler;

// 选择过滤字段
public class OpenERPCloudMDDParildFilterChooseFormActionHandler extends ChooseFormActionHandler {

	public OpenERPCloudMDDParildFilterChooseFormActionHandler() {
		super("openERPCloudMDDParildFilterChooseForm", "qing_mdd_filter_choose");
	}
}
