/*
 * Exercises LinkageJumpActionHandler.doJumpAction for each kind of link: a custom accessor class,
 * report bill info, an analysis control and a general form link. Each test builds its JSON args
 * with jump. When a link refers to a cacheId or to stored members, the test first seeds the
 * session-scoped qing cache with ids or params. It then checks what the view shows, fires or
 * reports. The tests also assert that a cached entry is gone once the handler has read it. Each
 * test starts from a fresh view with page id page1 and app fi, under session session1.
 */
package kd.bos.qing.plugin.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.bos.qing.api.customtable.interfaces.CustomHyperLinkAccessor;
import com.kingdee.bos.qing.api.customtable.model.CustomHyperParam;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.ListShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.IQingAnalysis;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;

public class LinkageJumpActionHandlerTest {
	/**
	 * This is set as the global session id before each test, so the entries put under it are the
	 * ones the handler reads.
	 */
	private static final String SESSION = "session1";
	/**
	 * The shared qing cache region is not cleared between tests; each test uses its own keys, and
	 * the handler's reads remove them.
	 */
	private final DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("qing");
	private final LinkageJumpActionHandler handler = new LinkageJumpActionHandler();
	private FormView view;

	@Before
	public void setUp() {
		view = QingActionDispatcherTest.newView();
		RequestContext.get().setGlobalSessionId(SESSION);
	}

	/**
	 * Takes alternating keys and values, and each value keeps its type, so bEditUi goes in as a
	 * boolean. An odd count throws ArrayIndexOutOfBoundsException.
	 */
	private void jump(Object... keysAndValues) {
		JSONObject args = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			args.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		handler.doJumpAction(args.toJSONString(), view, false);
	}

	/**
	 * Builds the value for foreignKeyMembersCachedId. members is embedded as a JSON string, not as
	 * an array, and isStoredMember as the string true or false. Example: members("[5, 6]", false)
	 * gives {"members":"[5, 6]","isStoredMember":"false"}. With stored set to true, members holds
	 * a cache key instead of the ids.
	 */
	private static String members(String members, boolean stored) {
		return "{\"members\":" + JSON.toJSONString(members) + ",\"isStoredMember\":\"" + stored + "\"}";
	}

	@Test
	public void customLinkHandsTheCachedParamsAndTheViewToTheTargetClass() {
		cache.put(SESSION, "c1", "{\"region\":{\"name\":\"region\",\"value\":\"east\"}}");
		// The handler receives only a class name, so the accessor records the call in static
		// fields.
		jump("customTargetClass", QingRptTestAccessor.class.getName(), "cacheId", "c1");
		assertEquals("east", QingRptTestAccessor.params.get("region").getValue());
		assertSame(view, QingRptTestAccessor.context.get("view"));
		// Null shows that the cached params were consumed.
		assertNull(cache.get(SESSION, "c1"));
	}

	@Test
	public void customLinkRefusesAClassNotNamedQingRptOrNotAnAccessor() {
		// The first class name lacks QingRpt; the second has it but does not implement
		// CustomHyperLinkAccessor. Each case gets a fresh view, so messages are counted per case.
		for (String target : Arrays.asList(QingActionDispatcherTest.class.getName(), QingRptNotAnAccessor.class.getName())) {
			view = QingActionDispatcherTest.newView();
			cache.put(SESSION, "c1", "{}");
			jump("customTargetClass", target, "cacheId", "c1");
			assertEquals(1, view.messages.size());
			// Either refusal shows exactly one error message, and the cache entry is still
			// consumed.
			assertTrue(view.messages.get(0).startsWith("单据联查出错："));
			assertNull(cache.get(SESSION, "c1"));
		}
	}

	@Test
	public void rptBillLinkOpensTheBillOrTheListOfTheCachedIds() {
		cache.put(SESSION, "b1", "[12, 34]");
		// Three jumps: b1 asks for detail and read-only, b2 sets neither flag, and b3 sets detail
		// to false and holds non-numeric ids.
		jump("rptBillInfo", "{\"UI_DETAIL\":\"true\",\"UI_READ_ONLY\":\"true\",\"UI_APPID\":\"fi\",\"UI_ID\":\"ar_bill\"}", "cacheId", "b1");
		cache.put(SESSION, "b2", "[12, 34]");
		jump("rptBillInfo", "{\"UI_APPID\":\"fi\",\"UI_ID\":\"ar_bill\"}", "cacheId", "b2");
		cache.put(SESSION, "b3", "[a1, b2]");
		jump("rptBillInfo", "{\"UI_DETAIL\":\"false\",\"UI_APPID\":\"fi\",\"UI_ID\":\"ar_bill\"}", "cacheId", "b3");
		// Detail opens one bill, for the first id 12 only: page id ar_bill_12, pkId as the string
		// 12, and status VIEW because of UI_READ_ONLY.
		FormShowParameter bill = view.shownForms.get(0);
		assertEquals("ar_bill_12", bill.getPageId());
		assertEquals("12", bill.getCustomParams().get("pkId"));
		assertEquals(OperationStatus.VIEW, bill.getCustomParams().get("Status"));
		// Without detail the ids open a list; numeric ids become Long 12 and 34, while a1 and b2
		// stay strings.
		assertTrue(view.shownForms.get(1) instanceof ListShowParameter);
		assertEquals(Arrays.asList(12L, 34L), view.shownForms.get(1).getCustomParams().get("linkQueryPkIds"));
		assertEquals(Arrays.asList("a1", "b2"), view.shownForms.get(2).getCustomParams().get("linkQueryPkIds"));
	}

	@Test
	public void rptBillLinkConsumesTheCachedIdsOnce() {
		// There is one cache entry but two jumps; the second jump finds nothing and shows no form.
		cache.put(SESSION, "b1", "[12, 34]");
		for (int i = 0; i < 2; i++) {
			jump("rptBillInfo", "{\"UI_DETAIL\":\"true\",\"UI_APPID\":\"fi\",\"UI_ID\":\"ar_bill\"}", "cacheId", "b1");
		}
		assertEquals(1, view.shownForms.size());
		// Without UI_READ_ONLY the bill opens in EDIT.
		assertEquals(OperationStatus.EDIT, view.shownForms.get(0).getCustomParams().get("Status"));
	}

	@Test
	public void controlLinkFiresTheControlOrShowsTheFormsTheFormServiceReturns() {
		AnalysisControl control = new AnalysisControl();
		view.controls.put("ctr1", control);
		// No pageId arg is given, so control ctr1 on this view is fired with the ids as strings,
		// the view's page id page1, the form and the app.
		jump("bizUiId", "{\"CtrKey\":\"ctr1\",\"FormId\":\"ar_bill\",\"AppId\":\"fi\"}",
				"foreignKeyMembersCachedId", members("[5, 6]", false));
		assertEquals(Arrays.asList(Arrays.asList("5", "6"), "page1", "ar_bill", "fi"), control.fired);
		// The handler records in the page cache that it reached the control by a method call.
		assertEquals("true", view.getPageCache().get("fireQingLinkageByMethodInvoke"));

		// The second jump names page other and control ctr2. The form shown is the one that
		// FormService's setReturnData reply describes, carrying ids [5].
		DispatchServiceHelper.registerService("FormService", new FormService());
		jump("bizUiId", "{\"CtrKey\":\"ctr2\",\"FormId\":\"ar_bill\",\"AppId\":\"fi\"}", "pageId", "other",
				"appId", "fi", "foreignKeyMembersCachedId", members("[5]", false));
		assertEquals("ar_bill", view.shownForms.get(0).getFormId());
		assertEquals(Collections.singletonList("5"), view.shownForms.get(0).getCustomParams().get("ids"));
	}

	@Test
	public void generalLinkMendsTheAppIdAndOpensTheFormOrTheList() {
		// bdmeta resolves to 1BDMASTERID0, and that resolves to app number bd; the shown form must
		// carry bd instead of bdmeta.
		AppMetaServiceHelper.putAppMetadata(new AppMetadata("bdmeta", "1BDMASTERID0"));
		AppMetadataCache.putAppInfo(new AppInfo("1BDMASTERID0", "bd"));
		String bizUiId = "{\"System\":\"IERP\",\"FormId\":\"bd_material\",\"AppId\":\"bdmeta\"}";
		// bEditUi true with a single unstored id 7 opens form bd_material_7 in EDIT.
		jump("bizUiId", bizUiId, "bEditUi", true, "foreignKeyMembersCachedId", members("[\"7\"]", false));
		cache.put(SESSION, "m1", "[\"7\",\"8\"]");
		// The stored members name cache key m1, and pkDataType String keeps 7 and 8 as strings in
		// the list.
		jump("bizUiId", bizUiId, "pkDataType", "String", "foreignKeyMembersCachedId", members("m1", true));
		FormShowParameter form = view.shownForms.get(0);
		assertEquals("bd", form.getAppId());
		assertEquals("bd_material_7", form.getPageId());
		assertEquals(OperationStatus.EDIT, form.getCustomParams().get("Status"));
		assertEquals(Arrays.asList("7", "8"), view.shownForms.get(1).getCustomParams().get("linkQueryPkIds"));
		assertNull(cache.get(SESSION, "m1"));
	}

	@Test
	public void generalLinkTakesPlainNumbersAsLongIds() {
		// Without pkDataType, plain numbers become Long ids.
		jump("bizUiId", "{\"System\":\"IERP\",\"FormId\":\"bd_material\",\"AppId\":\"bd\"}",
				"foreignKeyMembersCachedId", members("[100001,100002]", false));
		assertEquals(Arrays.asList(100001L, 100002L), view.shownForms.get(0).getCustomParams().get("linkQueryPkIds"));
	}

	/**
	 * Records the arguments of fireLinkageInfo so that the test can compare them as one list.
	 */
	static class AnalysisControl extends Control implements IQingAnalysis {
		List<Object> fired;

		public void fireLinkageInfo(List<String> pkIds, String pageId, String formId, String appId) {
			fired = Arrays.asList(pkIds, pageId, formId, appId);
		}
	}

	/**
	 * The form service of another page: its control answers the linkage with the form to show.
	 */
	public static class FormService {
		/**
		 * Replies with a one-action list [{"a":"setReturnData","p":[form]}]. form takes its formId
		 * from params[2] and its ids from params[0], which the test expects to be ar_bill and [5].
		 */
		public String invokeAction(String pageId, String ctrKey, String methodName, Object[] params, Object unused) {
			JSONObject form = new JSONObject();
			form.put("formId", params[2]);
			form.put("customParams", Collections.singletonMap("ids", params[0]));
			JSONObject action = new JSONObject();
			action.put("a", "setReturnData");
			action.put("p", Collections.singletonList(form.toJSONString()));
			return JSON.toJSONString(Collections.singletonList(action));
		}
	}
}

/**
 * The static fields hold the last jump's params and context, because the handler creates the
 * instance from its class name.
 */
class QingRptTestAccessor implements CustomHyperLinkAccessor {
	static Map<String, CustomHyperParam> params;
	static Map<String, Object> context;

	public void jump(Map<String, CustomHyperParam> params, Map<String, Object> context) {
		QingRptTestAccessor.params = params;
		QingRptTestAccessor.context = context;
	}
}

/**
 * Has QingRpt in its name but is not a CustomHyperLinkAccessor, so the handler must refuse it.
 */
class QingRptNotAnAccessor {
}
