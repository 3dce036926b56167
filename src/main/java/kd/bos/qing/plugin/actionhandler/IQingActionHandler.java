package kd.bos.qing.plugin.actionhandler;

import kd.bos.form.IFormView;
import kd.bos.form.events.CustomEventArgs;

/**
 * A handler of one custom event, registered in QingActionDispatcher under its action name.
 */
public interface IQingActionHandler {

	/**
	 * Must be unique, since registering a second handler under a name replaces the first.
	 */
	String getActionName();

	void handle(CustomEventArgs e, IFormView view);
}
