/*
 * Drives QingActionDispatcher.dispatch with event names and JSON args against a recording
 * FormView. It checks the effect of each registered action: forms shown, client control calls,
 * page cache entries, close state and messages. Client calls are recorded as flat lists, with the
 * control key and method first and then the arguments; postedMessage unpacks these for iframe
 * messages. The dispatcher's registry is static, so a test that replaces a handler restores the
 * stock one afterwards.
 */
package kd.bos.qing.plugin.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.entity.IFrameMessage;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.form.ListShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.portal.model.CardInfo;
import kd.bos.qing.plugin.QingPluginExample.GaiPrivacyService;
import kd.bos.qing.plugin.QingUtil;
import kd.bos.servicehelper.DispatchServiceHelper;

public class QingActionDispatcherTest {
	private FormView view;

	@Before
	public void setUp() {
		view = newView();
	}

	/**
	 * Package-visible so that LinkageJumpActionHandlerTest starts from the same page: id page1,
	 * app fi.
	 */
	static FormView newView() {
		FormShowParameter page = new FormShowParameter();
		page.setPageId("page1");
		page.setAppId("fi");
		return new FormView(page);
	}

	/**
	 * Returns whether a registered handler took the event.
	 */
	private boolean dispatch(String eventName, String eventArgs) {
		return QingActionDispatcher.dispatch(new CustomEventArgs(eventName, eventArgs), view);
	}

	/**
	 * Fails unless the indexed call went to postMessage on iframeap; otherwise returns the message
	 * argument.
	 */
	private IFrameMessage postedMessage(int index) {
		List<Object> call = view.clientViewProxy.calls.get(index);
		assertEquals(Arrays.asList("iframeap", "postMessage"), call.subList(0, 2));
		return (IFrameMessage) call.get(2);
	}

	@Test
	public void addCardToHomepageAddsOneQingCard() {
		assertTrue(dispatch("addCardToHomepage", "{\"cardId\":\"c1\",\"cardName\":\"Sales Q1\"}"));
		List<Object> call = view.clientViewProxy.calls.get(0);
		assertEquals("bos_card_qing", call.get(2));
		CardInfo card = (CardInfo) ((List<?>) call.get(3)).get(0);
		assertEquals("c1", card.getConfig().get("QingCardId"));
		assertEquals("Sales Q1", card.getConfig().get("QingCardName"));
		// The safe name writes the space as +, as form URL encoding does.
		assertEquals("Sales+Q1", card.getConfig().get("QingSafeCardName"));
		// 36 characters is the length of a hyphenated UUID string.
		assertEquals(36, card.getConfig().get("HomepageCardId").length());
		// The added card is 4 wide and 1 high.
		assertEquals(4, card.getWidth());
		assertEquals(1, card.getHeight());
	}

	@Test
	public void closeTabClosesTheView() {
		assertTrue(dispatch("closeTab", "{}"));
		assertTrue(view.closed);
	}

	@Test
	public void getHomepageCardNewPageIdPostsAFreshPageIdEachTime() {
		dispatch("getHomepageCardNewPageId", "{}");
		dispatch("getHomepageCardNewPageId", "{}");
		assertEquals("getHomepageCardNewPageId", postedMessage(0).getType());
		Object first = ((Map<?, ?>) postedMessage(0).getContent()).get("pageId");
		// Each call makes a new UUID, so the two page ids differ.
		assertNotEquals(first, ((Map<?, ?>) postedMessage(1).getContent()).get("pageId"));
	}

	@Test
	public void linkageJumpOpensTheListOfTheLinkedIds() {
		JSONObject args = new JSONObject();
		args.put("bizUiId", "{\"System\":\"IERP\",\"FormId\":\"bd_material\",\"AppId\":\"bd\"}");
		// The members are the quoted strings "7" and "8", with no isStoredMember or pkDataType,
		// yet the list gets Long 7 and 8.
		args.put("foreignKeyMembersCachedId", "{\"members\":\"[\\\"7\\\",\\\"8\\\"]\"}");
		dispatch("linkageJump", args.toJSONString());
		FormShowParameter list = view.shownForms.get(0);
		assertTrue(list instanceof ListShowParameter);
		assertEquals("bd_material", list.getFormId());
		assertEquals("bd", list.getAppId());
		assertEquals(Arrays.asList(7L, 8L), list.getCustomParams().get("linkQueryPkIds"));
		assertEquals(ShowType.MainNewTabPage, list.getOpenStyle().getShowType());
	}

	@Test
	public void openTabOpensTheUrlUnderTheMarkIdAndTheViewsApp() {
		// The first open has a markId but no appId; the second has an appId but no markId and no
		// title.
		dispatch("openTab", "{\"url\":\"/rpt/1\",\"title\":\"Sales\",\"markId\":\"m1\"}");
		dispatch("openTab", "{\"url\":\"/rpt/2\",\"appId\":\"bd\"}");
		FormShowParameter marked = view.shownForms.get(0);
		assertEquals(QingUtil.QING_IFRAME_FORM_ID, marked.getFormId());
		assertEquals("m1", marked.getPageId());
		// With no appId in the args, the view's own app fi is used.
		assertEquals("fi", marked.getAppId());
		assertEquals("Sales", marked.getCaption());
		assertEquals("/rpt/1", marked.getCustomParams().get("url"));
		assertEquals(ShowType.MainNewTabPage, marked.getOpenStyle().getShowType());
		FormShowParameter unmarked = view.shownForms.get(1);
		// No markId leaves the page id null, and no title gives an empty caption.
		assertNull(unmarked.getPageId());
		assertEquals("bd", unmarked.getAppId());
		assertEquals("", unmarked.getCaption());
	}

	@Test
	public void choosersOpenTheirFormAndPostTheChoiceBack() {
		// Each row pairs an action name with the form id its handler opens; each
		// ChooseFormActionHandler subclass appears once.
		String[][] choosers = { { "openAppChooseForm", "qing_app_choose" }, { "openAppMenuForm", "qing_appmenu_choose" },
				{ "openERPCloudMDDParildFilterChooseForm", "qing_mdd_filter_choose" }, { "openRoleForm", "qing_role_choose" },
				{ "openUserForm", "qing_user_choose" }, { "selectCloudHubSubscribeCard", "qing_subscribecard_choose" },
				{ "selectCustomcard", "qing_customcard_choose" } };
		for (String[] chooser : choosers) {
			// A fresh view per chooser keeps the recorded forms and calls from earlier rows out.
			view = newView();
			assertTrue(dispatch(chooser[0], "{\"appId\":\"a1\"}"));
			FormShowParameter form = view.shownForms.get(0);
			assertEquals(chooser[1], form.getFormId());
			assertEquals(ShowType.Modal, form.getOpenStyle().getShowType());
			assertEquals("a1", form.getCustomParams().get("appId"));
			// Null return data, as on cancel, posts nothing.
			view.closeChildForm(form, null);
			assertTrue(view.clientViewProxy.calls.isEmpty());
			// Closing the same form again with data posts that data, typed with the action name.
			view.closeChildForm(form, "r1");
			assertEquals(chooser[0], postedMessage(0).getType());
			assertEquals("r1", postedMessage(0).getContent());
		}
	}

	@Test
	public void setTabDirtyStatusPutsTheFlagInThePageCache() {
		dispatch("setTabDirtyStatus", "{\"isDirty\":true}");
		assertEquals("true", view.getPageCache().get("isDirty"));
		// The second event overwrites the first flag.
		dispatch("setTabDirtyStatus", "{\"isDirty\":false}");
		assertEquals("false", view.getPageCache().get("isDirty"));
	}

	@Test
	public void openGaiPrivacyAgreementPostsTheConsentStatesWhenClosed() {
		// Both agreements are given as true; the form opens with agreementType tenantAgreement and
		// sets showAgreement in the page cache.
		dispatch("openGaiPrivacyAgreement", "{\"userAgreement\":true,\"tenantAgreement\":true}");
		FormShowParameter form = view.shownForms.get(0);
		assertEquals("gai_privacy_agreement", form.getFormId());
		assertEquals("tenantAgreement", form.getCustomParams().get("agreementType"));
		assertEquals("true", view.getPageCache().get("showAgreement"));
		// The service is registered after the form opens and before it closes, so the states are
		// read at close time.
		DispatchServiceHelper.registerService("GaiPrivacyService",
				new GaiPrivacyService(JSONObject.parseObject("{\"tenantAgree\":false,\"userAgree\":true}")));
		// Unlike the choosers, closing with null data still posts: the consent states from the
		// service plus the page id page1.
		view.closeChildForm(form, null);
		IFrameMessage message = postedMessage(0);
		assertEquals("openGaiPrivacyAgreement", message.getType());
		Map<?, ?> content = (Map<?, ?>) message.getContent();
		assertEquals(false, content.get("tenantAgree"));
		assertEquals(true, content.get("userAgree"));
		assertEquals("page1", content.get("pageId"));
	}

	@Test
	public void unknownEventIsLeftToTheCaller() {
		// False tells the caller that no handler matched.
		assertFalse(dispatch("noSuchEvent", "{}"));
	}

	@Test
	public void registReplacesTheHandlerOfTheSameName() {
		// It uses the same name, closeTab, as the stock handler, so registering it replaces that
		// handler.
		QingActionDispatcher.regist(new IQingActionHandler() {
			public String getActionName() {
				return "closeTab";
			}

			public void handle(CustomEventArgs e, IFormView view) {
				view.getPageCache().put("replaced", "true");
			}
		});
		try {
			dispatch("closeTab", "{}");
			assertFalse(view.closed);
			assertEquals("true", view.getPageCache().get("replaced"));
		} finally {
			// Restores the stock closeTab handler so that later tests see it.
			QingActionDispatcher.regist(new CloseTabActionHandler());
		}
	}
}
