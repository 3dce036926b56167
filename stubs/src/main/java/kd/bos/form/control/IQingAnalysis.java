// Stand-in for the host platform: a control that takes linkage ids itself.
package kd.bos.form.control;

import java.util.List;

public interface IQingAnalysis {
	void fireLinkageInfo(List<String> pkIds, String pageId, String formId, String appId);
}
