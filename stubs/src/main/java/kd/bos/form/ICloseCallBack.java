// Stand-in for the host platform: called when a form closes.
package kd.bos.form;

import kd.bos.form.events.ClosedCallBackEvent;

public interface ICloseCallBack {
	void closedCallBack(ClosedCallBackEvent event);
}
