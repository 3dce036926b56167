// Stand-in for the host platform: a view that records what it is asked to do, and runs a child
// form's close callback when that form closes, as the host does.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;

public class FormView implements IFormView {
	// Read and fed by the host's part (the example, the tests): what the view was asked, its controls.
	public final List<FormShowParameter> shownForms = new ArrayList<>();
	public final List<String> messages = new ArrayList<>();
	public final Map<String, Control> controls = new HashMap<>();
	public final IClientViewProxy clientViewProxy = new IClientViewProxy();
	public boolean closed;

	private final FormShowParameter formShowParameter;
	private final Map<String, String> pageCache = new HashMap<>();

	public FormView(FormShowParameter formShowParameter) {
		this.formShowParameter = formShowParameter;
	}

	/**
	 * Closes a form this view showed, with its return data (null when cancelled), and runs the
	 * form's close callback on this view.
	 */
	public void closeChildForm(FormShowParameter child, Object returnData) {
		CloseCallBack closeCallBack = child.getCloseCallBack();
		if (closeCallBack == null) {
			return;
		}
		try {
			ICloseCallBack callBack = (ICloseCallBack) Class.forName(closeCallBack.getClassName())
					.getDeclaredConstructor().newInstance();
			callBack.closedCallBack(new ClosedCallBackEvent(this, closeCallBack.getActionId(), returnData));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public FormShowParameter getFormShowParameter() {
		return formShowParameter;
	}

	@Override
	public Map<String, String> getPageCache() {
		return pageCache;
	}

	@Override
	public void showForm(FormShowParameter parameter) {
		shownForms.add(parameter);
	}

	@Override
	public String getPageId() {
		return formShowParameter.getPageId();
	}

	@Override
	public <T> T getService(Class<T> serviceClass) {
		return serviceClass.isInstance(clientViewProxy) ? serviceClass.cast(clientViewProxy) : null;
	}

	@Override
	public void showTipNotification(String message) {
		messages.add(message);
	}

	@Override
	public void showErrMessage(String message, String detail) {
		messages.add(message + ": " + detail);
	}

	@Override
	public Control getControl(String key) {
		return controls.get(key);
	}

	@Override
	public void close() {
		closed = true;
	}
}
