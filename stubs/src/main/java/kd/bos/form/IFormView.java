// Stand-in for the host platform: the view of a page, with the calls the plug-in makes.
package kd.bos.form;

import java.util.Map;

import kd.bos.form.control.Control;

public interface IFormView {
	FormShowParameter getFormShowParameter();

	Map<String, String> getPageCache();

	void showForm(FormShowParameter parameter);

	String getPageId();

	<T> T getService(Class<T> serviceClass);

	void showTipNotification(String message);

	void showErrMessage(String message, String detail);

	Control getControl(String key);

	void close();
}
