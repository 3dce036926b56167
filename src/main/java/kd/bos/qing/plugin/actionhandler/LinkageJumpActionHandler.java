/*
 * Handles the "linkageJump" action by parsing the event JSON and taking the first route that
 * applies. The routes, in order, are a custom CustomHyperLinkAccessor class, a report-specified
 * bill link, a control-based dynamic link when bizUiId carries a CtrKey, and otherwise a general
 * form or list open. Id lists come either inline or from the distributed "qing" cache, keyed by
 * the request's global session id. Each cached entry read here is removed afterwards, so it serves
 * one jump only. Results end in QingUtil.showForm or openTab, in a control's fireLinkageInfo, or
 * in a remote FormService action whose result is turned into shown forms.
 */
package kd.bos.qing.plugin.actionhandler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.kingdee.bos.qing.api.customtable.interfaces.CustomHyperLinkAccessor;
import com.kingdee.bos.qing.api.customtable.model.CustomHyperParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.IQingAnalysis;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.qing.plugin.QingUtil;
import kd.bos.qing.plugin.util.StringUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;

// 模态联查跳转事件
public class LinkageJumpActionHandler implements IQingActionHandler {
	/**
	 * Shared by all calls; entries are addressed by the global session id plus a per-jump cache
	 * id.
	 */
	private static final DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("qing");
	private static final Log logger = LogFactory.getLog(LinkageJumpActionHandler.class);
	
	/**
	 * 缓存里面存的当前的联查数据，从缓存取出后就把这个缓存删掉
	 */
	private static final String MEMBER = "members";
	/**
	 * Key in linkageDataMap: when its value is "true", the MEMBER value is a cache key instead of
	 * the JSON array of ids itself.
	 */
	private static final String IS_STORED_MEMBER = "isStoredMember";
	private static final String PAGE_ID = "pageId";
	private static final String APP_ID = "appId";
	

	private static final String KEY_CUSTOM_CLASS = "customTargetClass";
	private static final String KEY_CACHEID = "cacheId";



	private static final String KEY_BIZUIID = "bizUiId";
	private static final String KEY_FOREIGN_CACHEDID = "foreignKeyMembersCachedId";
	private static final String KEY_SYSTEM = "System";
	private static final String KEY_CTRKEY  = "CtrKey";
	private static final String KEY_FORMID  = "FormId";
	private static final String KEY_APPID  = "AppId";

	private static final String KEY_BEDITUI = "bEditUi";

	/**
	 * Page cache flag set just before calling a local control's fireLinkageInfo directly.
	 */
	private static final String FIRE_QING_LINKAGE_BY_METHOD_INVOKE = "fireQingLinkageByMethodInvoke";
	/**
	 * The value "String" makes generalLink pass string ids; any other value, including absent,
	 * gives Long ids.
	 */
	private static final String PK_DATA_TYPE = "pkDataType";
	
	/**
	 * 单据指定联查信息
	 */
	private static final String KEY_BILLINFO = "rptBillInfo";

	private static final Gson gson = new Gson();
	
	/**
	 * 单据联查信息的KEY值
	 */
	private static final String KEY_UI_DETAIL = "UI_DETAIL";
	private static final String KEY_UI_APPID = "UI_APPID";
	private static final String KEY_UI_FID = "UI_FID";
	private static final String KEY_UI_ID = "UI_ID";
	private static final String KEY_UI_READ_ONLY = "UI_READ_ONLY";

	@Override
	public String getActionName() {
		return "linkageJump";
	}

	@Override
	public void handle(CustomEventArgs e, IFormView view) {
		// The normal event path always passes false for fromEmbededDesigner.
		doJumpAction(e.getEventArgs(), view, false);
	}

	/**
	 * 模态联查跳转
	 */
	public void doJumpAction(String eventArgs, IFormView view, boolean fromEmbededDesigner) {
		JSONObject jsonObject = JSON.parseObject(eventArgs);

		// 如果是自定义联查是直接跳转
		String customTargetClass = jsonObject.getString(KEY_CUSTOM_CLASS);
		// The custom class takes priority over rptBillInfo and bizUiId; each matched branch
		// returns, so only one route runs.
		if (StringUtils.isNotEmpty(customTargetClass)) {
			String cacheId = jsonObject.getString(KEY_CACHEID);
			customLink(view, customTargetClass, cacheId);
			return;
		}

		String billInfoStr = jsonObject.getString(KEY_BILLINFO);
		if (StringUtils.isNotEmpty(billInfoStr)) {
			String cacheId = jsonObject.getString(KEY_CACHEID);
			rptBillLink(view, billInfoStr, cacheId);
			return;
		}

		String bizUiId = jsonObject.getString(KEY_BIZUIID);
		String foreignKeyMembersCachedId = jsonObject.getString(KEY_FOREIGN_CACHEDID);
		// 保存联查需要查询的ID
		Map<String, String> linkageDataMap = JSON.parseObject(foreignKeyMembersCachedId, HashMap.class);
		String system = null;
		String ctrKey = null;
		String formId = null;
		String appId = null;
		// Without bizUiId, system, ctrKey, formId and appId stay null, so the code falls through
		// to generalLink, which does nothing unless system is "IERP".
		if (bizUiId != null) {
			JSONObject bizUiIdJson = JSON.parseObject(bizUiId);
			system = bizUiIdJson.getString(KEY_SYSTEM);
			ctrKey = bizUiIdJson.getString(KEY_CTRKEY);
			formId = bizUiIdJson.getString(KEY_FORMID);
			appId = bizUiIdJson.getString(KEY_APPID);
		}

		// 动态单据联查,有控件的情况
		if(StringUtils.isNotEmpty(ctrKey)) {
			dynamicBillLink(view, jsonObject, linkageDataMap, ctrKey, formId, appId, fromEmbededDesigner);
			return;
		}


		// Only the general route reads pkDataType and bEditUi.
		String pkDataType = jsonObject.getString(PK_DATA_TYPE);
		Boolean bEditUi = jsonObject.getBoolean(KEY_BEDITUI);

		// 可以不带ctrKey，直接进行表单或列表查询
		generalLink(view, bEditUi, linkageDataMap, system, formId, appId, pkDataType);
	}

	/**
	 * 自定义联查地址，直接跳转
	 */
	private static void customLink(final IFormView view, final String customTargetClass, final String cacheId) {
		// The context is taken before the try so that the finally block removes the entry under
		// the same session id.
		final RequestContext requestContext = RequestContext.get();
		try {
			String[] classNames = customTargetClass.split("\\.");
			// The simple class name must start with "QingRpt": for example, a.b.QingRptJump
			// passes, but a.b.MyQingRpt fails because indexOf returns 2, not 0.
			if (classNames[classNames.length - 1].indexOf("QingRpt") != 0) {
				throw new IllegalArgumentException("自定义联查目标类须以“QingRpt”开头");
			}
			// The class is loaded without initialization, and its type is checked before any
			// instance is created.
			Class<?> target = Class.forName(customTargetClass, false, LinkageJumpActionHandler.class.getClassLoader());
			if (!CustomHyperLinkAccessor.class.isAssignableFrom(target)) {
				throw new IllegalArgumentException("自定义联查目标类须实现CustomHyperLinkAccessor接口");
			}

			CustomHyperLinkAccessor accessor = target.asSubclass(CustomHyperLinkAccessor.class).newInstance();
			Map<String, Object> context = new HashMap<String, Object>(1);
			context.put("view", view);
			Map<String, CustomHyperParam> params = new HashMap<String, CustomHyperParam>(4);
			// The cached value is a JSON object mapping parameter names to CustomHyperParam
			// objects; if the entry is absent, the accessor gets an empty params map.
			String sMap = (String) cache.get(requestContext.getGlobalSessionId(), cacheId);
			if (sMap != null) {
				Map<String, JSONObject> temps = JSON.parseObject(sMap, Map.class);
				if (!temps.isEmpty()) {
					for (Map.Entry<String, JSONObject> entry : temps.entrySet()) {
						JSONObject customJsonObj = entry.getValue();
						CustomHyperParam customHyperParam = customJsonObj.toJavaObject(CustomHyperParam.class);
						params.put(entry.getKey(), customHyperParam);
					}
				}
			}
			accessor.jump(params, context);

		} catch (Exception exception) {
			view.showTipNotification(ResManager.loadKDString("单据联查出错%s", "billLinkageError",
					"bos-portal-plugin", new Object[] { "：" + exception.getMessage() }));
			logger.error("customHyper execute error, customTargetClass:" + customTargetClass, exception);
		} finally {
			// The entry is removed whether the jump succeeded or failed.
			cache.remove(requestContext.getGlobalSessionId(), cacheId);
		}
	}

	/**
	 * 单据指定联查
	 * @param view
	 * @param billInfo 联查信息
	 * @param cacheId cacheId 的key
	 */
	private void rptBillLink(IFormView view, String billInfo, String cacheId) {
		try {
			RequestContext requestContext = RequestContext.get();
			HashMap<String, String> billInfoMap = JSON.parseObject(billInfo, HashMap.class);
			String appId = billInfoMap.get(KEY_UI_APPID);
			String formId = billInfoMap.get(KEY_UI_ID);
			String cachedJson = (String) cache.get(requestContext.getGlobalSessionId(), cacheId);
			// With nothing cached, the method returns early; the finally block still runs the
			// remove.
			if (StringUtils.isEmpty(cachedJson)) {
				return;
			}
			List idList;
			// The first item decides the id type for the whole list. For example, [101,102] gives
			// "101", which is numeric, so the ids become Longs 101 and 102; otherwise brackets and
			// spaces are stripped and the text is split on commas into strings.
			boolean isNum = this.isNum(this.getFirstItem(cachedJson));
			if (isNum) {
				JSONArray cachedArray = JSONArray.parseArray((String) cache.get(requestContext.getGlobalSessionId(), cacheId));
				idList = cachedArray.toJavaList(Long.class);
			} else {
				// 需要把list 的字符串 去掉 “[ ] 空格 ”
				cachedJson = cachedJson.replace("[", "").replace("]", "").replace(" ", "");
				idList = new ArrayList<>(Arrays.asList(cachedJson.split(",")));
			}


			Map<String, Object> parameter = new HashMap(3);
			// 判断是否为详情页
			if (Boolean.parseBoolean(billInfoMap.get(KEY_UI_DETAIL))) {
				parameter.put("formId", formId);
				// 传入单据id
				parameter.put("pkId", String.valueOf(idList.get(0)));
				// 判断是否为只读
				boolean readOnly = Boolean.parseBoolean(billInfoMap.get(KEY_UI_READ_ONLY));
				parameter.put("Status", readOnly ? OperationStatus.VIEW : OperationStatus.EDIT);

				QingUtil.showForm(appId, String.valueOf(idList.get(0)), formId, "FormShowParameter", parameter, view);
			} else {
				String markID = UUID.randomUUID().toString();
				parameter.put("linkQueryPkIds", idList);
				QingUtil.openTab(appId, markID, formId, "ListShowParameter", parameter, view);
			}
		} catch (Exception e) {
			logger.error("bill linkage error:" + e.getMessage(), e);
			view.showErrMessage(
					ResManager.loadKDString("单据联查出错", "billLinkageError", "bos-portal-plugin", new Object[0]),
					e.getMessage());
		} finally {
			// Runs on every path, so the cached ids are read at most once.
			cache.remove(RequestContext.get().getGlobalSessionId(), cacheId);
		}


	}

	/**
	 * With a comma, returns the text between the first character and the first comma, for example
	 * "[12,34]" gives "12"; without one, only the brackets are stripped, for example "[12]" gives
	 * "12".
	 */
	private String getFirstItem(String json){
		 int i = json.indexOf(",");
		 if (i < 0){
		 	return json.replace("[", "").replace("]", "");
		 }
		return json.substring(1, i);
	}

	/**
	 * The whole string must be an optional minus followed by digits: "-5" matches, while "1.5" and
	 * "" do not.
	 */
	private  boolean isNum(String val){
		Pattern pattern = Pattern.compile("^-?[0-9]+");
		return pattern.matcher(val).matches();
	}
	
	/**
	 * 根据表单Key,打开表单；表单Key为空，打开列表
	 */
	private void generalLink(IFormView view, Boolean bEditUi, Map<String, String> linkageDataMap,
			String system, String formId, String appId, String pkDataType) {
		// Only the IERP system is handled; any other system value, including null, does nothing.
		if("IERP".equals(system)) { // IERP
			appId = validateAppId(appId);
			
			Map<String, Object> parameter = new HashMap<String, Object>();
			JSONArray keyMembers = getKeyMembers(linkageDataMap);
			List<?> linkQueryPkIds;
			if ("String".equals(pkDataType)) {
				linkQueryPkIds = toStringPkIds(keyMembers);
			} else {
				linkQueryPkIds = toLongPkIds(keyMembers);
			}
			// At least one key member is required, because the first id is read here for the form
			// case.
			String linkagePkId = String.valueOf(linkQueryPkIds.get(0));
			// 判断是否为详情页
			if (bEditUi != null && bEditUi) {
				String parameterType = "FormShowParameter";
				parameter.put("formId", formId);
				// 传入单据id
				parameter.put("pkId", linkagePkId);
				parameter.put("Status", OperationStatus.EDIT);
				QingUtil.showForm(appId, linkagePkId, formId, parameterType, parameter, view);
			} else {
				String markID = UUID.randomUUID().toString();
				String parameterType = "ListShowParameter";
				parameter.put("linkQueryPkIds", linkQueryPkIds);
				QingUtil.openTab(appId, markID, formId, parameterType, parameter, view);
			}
		}
	}
	
	/**
	 * 动态单据联查,有控件的情况
	 */
	private void dynamicBillLink(IFormView view, JSONObject jsonObject, Map<String, String> linkageDataMap,
			String ctrKey, String formId, String appId, boolean fromEmbededDesigner) {
		// pageId and appId name the target page and its service app for the remote invoke below.
		String pageId = jsonObject.getString(PAGE_ID);
		String mserviceAppId = jsonObject.getString(APP_ID);
		JSONArray keyMembers = null;
		try {
			// 如果定义插件那么走插件配置联查
			Control control = view.getControl(ctrKey);
			// If the control is on this view and implements IQingAnalysis, the ids are handed to
			// it directly and the remote path is skipped.
			if(control instanceof IQingAnalysis) {
				keyMembers = getKeyMembers(linkageDataMap);
				List<String> linkQueryPkIds = toStringPkIds(keyMembers);
				// 动态对象上设置pageCache特定标识
				view.getPageCache().put(FIRE_QING_LINKAGE_BY_METHOD_INVOKE, "true");
				((IQingAnalysis) control).fireLinkageInfo(linkQueryPkIds, view.getPageId(), formId, appId);
				return;
			}
		} catch(Exception e) {
			//no action
		}
		
		// 在表单上的动态对象的联查打开
		try {
				// 缓存的成员读后即删，已读出的不再重读
				if (keyMembers == null) {
					keyMembers = getKeyMembers(linkageDataMap);
				}
				// 统一以String类型传递动态表单的联查id
				List<String> linkQueryPkIds = toStringPkIds(keyMembers);
				Object[] paramList = new Object[] {linkQueryPkIds, view.getPageId(), formId, appId};
				// Calls the control's fireLinkageInfo on the target page through
				// FormService.invokeAction, passing this page's id so results can come back to it;
				// the action result is a JSON string of client actions.
				Object actionResult = DispatchServiceHelper.invokeBOSService(mserviceAppId, "FormService", "invokeAction", 
					new Object[] {pageId, ctrKey, "fireLinkageInfo", paramList, null});
				showFormByActionResult((String)actionResult, view);
		} catch(Exception exception) {
			// Failures are only logged; the user sees no message.
			logger.error("Fire qing linkage error, appId:" + mserviceAppId + ", pageId:" + pageId, exception);
		}
	}
	
	/**
	 * 根据APPMetaid的长度，以及是否包含字母，判断直接返回或取编号返回，以兼容错误的appId传递
	 */
	private String validateAppId(String appId) {
		// A null or empty appId is returned unchanged. Otherwise a masterId from the app metadata
		// replaces it. Then an id longer than 10 characters or with no lowercase letter is looked
		// up as a metadata id and replaced by its app number when one is found. For example, "fi"
		// stays "fi".
		if(StringUtils.isNotEmpty(appId)) {
			AppMetadata appMetadata = AppMetaServiceHelper.loadAppMetadataById(appId);
			if(appMetadata != null && StringUtils.isNotEmpty(appMetadata.getMasterId())) {
				appId = appMetadata.getMasterId(); // 存在masterId时取masterId
			}
			
			if(StringUtils.isNotEmpty(appId)) {
				Pattern pattern = Pattern.compile("[a-z]");
				Matcher matcher = pattern.matcher(appId);
				// 如果长度大于10或不包含小写字母，认为是appMetadata的id，则尝试取number
				if (appId.length() > 10 || !matcher.find()) {
					String number = AppMetadataCache.getAppNumberById(appId);
					if(StringUtils.isNotEmpty(number)) {
						appId = number;
					}
				}
			}
		}
		
		return appId;
	}
	
	/**
	 * 根据是否缓存的key值，取具体值或缓存的值
	 */
	private JSONArray getKeyMembers(Map<String, String> linkageDataMap) {
		// Stored members are read from the cache and removed at once, so a second call with the
		// same map finds nothing.
		boolean isStored = Boolean.parseBoolean(linkageDataMap.get(IS_STORED_MEMBER));
		String foreignKeyData = linkageDataMap.get(MEMBER);
		JSONArray keyMembers = new JSONArray();
		if (isStored) {
			RequestContext requestContext = RequestContext.get();
			keyMembers = JSONArray.parseArray((String) cache.get(requestContext.getGlobalSessionId(), foreignKeyData));
			cache.remove(requestContext.getGlobalSessionId(), foreignKeyData);
		} else {
			// Not stored: the members value is parsed as the JSON array itself.
			keyMembers = JSONArray.parseArray(foreignKeyData);
		}
		
		return keyMembers;
	}
	
	/**
	 * 把返回的内容转换成pkId集合
	 */
	private List<Long> toLongPkIds(JSONArray keyMembers) {
		// 构造联查过滤需要的信息
		List<Long> linkQueryPkIds = new ArrayList<>(10);
		// The first element's type decides how all elements are converted, so the array must not
		// be empty.
		Object member = keyMembers.get(0);
		boolean isStringMember = member instanceof String;
		for (int index = 0; index < keyMembers.size(); index++) {
			member = keyMembers.get(index);
			
			if (isStringMember) {
				try {
					// Unparsable strings are logged and skipped, for example ["12","x"] gives
					// [12].
					linkQueryPkIds.add(Long.valueOf((String) member));
				} catch (NumberFormatException exception) {
					logger.error("foreignKeyMember:" + member, exception);
				}
			} else {
				linkQueryPkIds.add(((Number) member).longValue());
			}
		}
		
		return linkQueryPkIds;
	}
	
	/**
	 * 把多个字符串ID转换成集合
	 */
	private static List<String> toStringPkIds(JSONArray keyMembers) {
		// 构造联查过滤需要的信息
		List<String> linkQueryPkIds = new ArrayList<>(10);
		// A null array gives an empty list; each element goes through String.valueOf, for example
		// [12,"a"] gives "12" and "a".
		if(keyMembers != null) {
			for (int index = 0; index < keyMembers.size(); index++) {
				linkQueryPkIds.add(String.valueOf(keyMembers.get(index)));
			}
		}
		
		return linkQueryPkIds;
	}
	
	private void showFormByActionResult(String actionResult, IFormView view) {
		logger.info("Fire qing linkage acrion result:" + actionResult);
		try {
			// The result is a JSON array of client actions. Entries whose "a" is "setReturnData"
			// carry in "p" a list of FormShowParameter JSON strings, and each one is shown on this
			// view; any parse or cast error is logged and ends the loop.
			List<Object> resultList = gson.fromJson(actionResult, ArrayList.class);
			if(resultList != null) {
				for(Object rs: resultList) {
					LinkedTreeMap rsMap = (LinkedTreeMap) rs;
					if("setReturnData".equals(rsMap.get("a"))) { // page.setReturnData
						List<String> rsDatas = (List<String>) rsMap.get("p");
						for(String rsData: rsDatas) {
							FormShowParameter formShowParameter = FormShowParameter.fromJsonString(rsData);
							view.showForm(formShowParameter);
						}
					}
				}
			}
		} catch(Exception e) {
			logger.error("Show form by action result error!", e);
		}
	}
}
