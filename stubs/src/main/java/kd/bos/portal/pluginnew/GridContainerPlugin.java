// Stand-in for the host platform: the homepage grid, which hands new cards to the page.
package kd.bos.portal.pluginnew;

import java.util.List;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.portal.model.CardInfo;

public class GridContainerPlugin {
	public void dynamicAddCards(String cardType, List<CardInfo> cards, IFormView view) {
		view.getService(IClientViewProxy.class).invokeControlMethod("gridcontainer", "addCards", cardType, cards);
	}
}
