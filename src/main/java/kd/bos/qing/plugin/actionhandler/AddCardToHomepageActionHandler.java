/*
 * Handles the "addCardToHomepage" action by reading cardId and cardName from the event's JSON
 * arguments and turning them into a config map for a card of type bos_card_qing. The map also gets
 * a fresh random homepage card id. One CardInfo, sized by getCardWidth and getHeight, is handed to
 * GridContainerPlugin.dynamicAddCards for the given view. Subclasses can override the two size
 * methods to change the card's size.
 */
package kd.bos.qing.plugin.actionhandler;

import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.form.IFormView;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.portal.model.CardInfo;
import kd.bos.portal.pluginnew.GridContainerPlugin;

// 卡片添加到首页
public class AddCardToHomepageActionHandler implements IQingActionHandler {
	private static final Log logger = LogFactory.getLog(AddCardToHomepageActionHandler.class);
	
	@Override
	public String getActionName() {
		return "addCardToHomepage";
	}
	
	@Override
	public void handle(CustomEventArgs e, IFormView view) {
		String eventArgs = e.getEventArgs();
		JSONObject jsonObject = JSONObject.parseObject(eventArgs);
		String cardId = jsonObject.getString("cardId");
		String cardName = jsonObject.getString("cardName");
		// 添加卡片
		Map<String, String> configMap = new HashMap<String,String>();
		configMap.put("cardType", "bos_card_qing");
		configMap.put("QingCardId", cardId);
		configMap.put("QingCardName",cardName);
		try {
			// If the UTF-8 encoding is rejected, the error is logged, QingSafeCardName is left out
			// of the map and the card is still added.
			configMap.put("QingSafeCardName", URLEncoder.encode(cardName, "utf-8"));
		} catch (UnsupportedEncodingException exception) {
			logger.error(exception);
		}
		// A new UUID is made on every call, so adding the same Qing card twice gives two separate
		// homepage cards.
		configMap.put("HomepageCardId", UUID.randomUUID().toString());
		List<CardInfo> cardInfoList = new ArrayList<>();
		CardInfo cardInfo = new CardInfo(configMap, getCardWidth(), getHeight());
		cardInfoList.add(cardInfo);
		new GridContainerPlugin().dynamicAddCards("bos_card_qing", cardInfoList, view);
	}

	/**
	 * The default size passed to CardInfo is 4 wide by 1 high.
	 */
	protected int getCardWidth() {
		return 4;
	}

	protected int getHeight() {
		return 1;
	}
}
