/*
 * Builds the application menu entries that the current user may open for one application, using
 * published analysis records in the qing database. The public entry point reads the current user
 * and their roles. The private query method then assembles a UNION query whose branches and bound
 * values depend on two checks, preset-role membership and the preset-manage permission, and these
 * checks are repeated at each point of use. Rows come back in name order and become AppMenuInfo
 * objects, with the target form, icon and JSON parameters chosen from each row's publish source
 * and image field. Failures while querying are logged and reported as a null list.
 */
package kd.bos.qing.plugin.appmenu;

import com.alibaba.fastjson.JSONObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class PublishedAppMenuUtil {

    /**
     * 轻分析应用菜单页面编号
     */
    public static final String QING_ANALYSIS_APP_MENU = "qing_analysis_app_menu";
    /**
     * 报表应用菜单页面编号
     */
    public static final String QING_REPORT_APP_MENU = "qing_rpt_app_menu";
    /**
     * 报表预置角色
     */
    public static final String QING_PRESET_ROLE_ID = "0/IWII0D06HW";
    /**
     * 报表预置用户：管理员
     */
    public static final String QING_PRESET_USER_ID = "100000";
    /**
     * 应用菜单分类为轻分析（0）
     */
    public static final int TYPE_APPMENU = 0;
    /**
     * 校验预置管理权限所用的应用编码
     */
    private static String APPID = "qing_rpt";
    /**
     * 预置管理表单
     */
    private static final String QING_RPT_PRESETMANAGE = "qing_rpt_apphome";
    /**
     * 预置管理权限点
     */
    private static final String MANAGE_PRESET_GROUP_PERMITEMID = "37=775XZ9K5N";

    private static final Log logger = LogFactory.getLog(PublishedAppMenuUtil.class);

    /**
     *  返回指定应用下当前用户有权限的菜单列表
     * @param appId: 应用id
     */
    public static List<AppMenuInfo> getPublishedAppQingMenuList(String appId) {
        // The context and role lookups sit outside the try block, so a failure in either one
        // reaches the caller instead of being logged.
        RequestContext requestContext = RequestContext.get();
        String userId = Long.toString(requestContext.getCurrUserId());
        Set<String> userRoleIds = PermissionServiceHelper.getRolesByUser(Long.valueOf(userId));
        List<AppMenuInfo> result = null;
        try {
            result = getPublishedAppQingMenu(appId, userId, userRoleIds);
        } catch (Exception e) {
            logger.error("getPublishedAPPQingMenu error.", e);
        }
        // The result stays null when the query throws, so callers receive null, not an empty list,
        // on failure.
        return result;
    }


    /**
     *查询轻分析下菜单
     */
    private static List<AppMenuInfo> getPublishedAppQingMenu(final String appId, String userId,
            Set<String> roleIds) {
        // Builds one placeholder per role for the IN list; three roles give "?,?,?". With no roles
        // the literal null is used instead, so IN (null) matches no row, the role-grant part adds
        // nothing, and no role values are bound.
        String sqlInQuestion = "null";
        if (roleIds != null && !roleIds.isEmpty()) {
            StringBuilder sqlInQuestionBuilder = new StringBuilder();
            sqlInQuestionBuilder.append("?");
            for (int i = 1; i < roleIds.size(); i++) {
                sqlInQuestionBuilder.append(",?");
            }
            sqlInQuestion = sqlInQuestionBuilder.toString();
        }
        String typeStr = "";
        // typeStr narrows only the third UNION branch, which holds rows created by the preset
        // user. Preset role without the permission hides extreport rows, and the permission
        // without the role shows only extreport rows. Holding both applies no filter, and holding
        // neither omits that branch, leaving typeStr unused.
        if (isInRole(userId) && !checkPresetManagePermission()) {
            //预置角色且没分配预置管理权限，不展示外部报表
            typeStr = " AND p.FSOURCE != 'extreport'";
        }else if (!isInRole(userId) && checkPresetManagePermission()) {
            //非预置角色，有权限，只展示外部报表
            typeStr = " AND p.FSOURCE = 'extreport'";
        }

        // The first branch returns publish-type '0' records granted to the user directly (perm
        // FTYPE '0') or through any of the user's roles (FTYPE '1'), limited to menus of appId.
        // The second branch returns records the user created that have a menu in appId. UNION and
        // the outer DISTINCT collapse rows reached through several branches.
        String sql = "SELECT DISTINCT FID, FNAME, FPUBLISHID, FSOURCE, FIMGURL, FSCHEMAID, FPATH "
                + "FROM ( "
                + "SELECT am.FID, p.FNAME, p.FSCHEMAID, P.FSOURCE, p.FPATH, am.FPUBLISHID, am.FIMGURL "
                + "FROM T_QING_PERMPUBLISH perm "
                + "INNER JOIN T_QING_PUBLISH p ON perm.FPUBLISHID=p.FID "
                + "LEFT JOIN T_QING_PUB_APP_MENU am ON am.FPUBLISHID=p.FID "
                + "WHERE p.FTYPE='0' "
                + "AND ((perm.FVIEWERID=? AND perm.FTYPE='0') OR (perm.FVIEWERID IN ("
                + sqlInQuestion
                + ") AND perm.FTYPE='1')) "
                + "AND am.FAPPID=? "
                + "UNION "
                + "SELECT am.FID, p.FNAME, p.FSCHEMAID, P.FSOURCE, p.FPATH, am.FPUBLISHID, am.FIMGURL "
                + "FROM T_QING_PUBLISH p left join T_QING_PUB_APP_MENU am on am.FPUBLISHID = p.FID"
                + "	WHERE p.FCREATORID=? AND am.FAPPID=?";
        // This test must give the same result as the one guarding the extra bound values below. It
        // adds two placeholders that only those values fill, so a mismatch would put the bind list
        // out of step.
        if (isInRole(userId) || checkPresetManagePermission()) {
            //如果当前用户为预置角色，或者拥有预置管理权限，可查看到预置用户（管理员）发布的菜单
            sql += " UNION "
                    + "SELECT am.FID, p.FNAME, p.FSCHEMAID, P.FSOURCE, p.FPATH, am.FPUBLISHID, am.FIMGURL "
                    + "FROM T_QING_PUBLISH p left join T_QING_PUB_APP_MENU am on am.FPUBLISHID = p.FID"
                    + "	WHERE p.FCREATORID=? AND am.FAPPID=?" + typeStr;
        }
        // Rows without a menu id are dropped, and the name ordering fixes the seq numbers assigned
        // in the handler.
        sql += " ) t WHERE t.FID IS NOT NULL ORDER BY t.FNAME ASC";
        // Values are added in placeholder order: user, each role, app, user, app, and then the
        // preset user and app when the third branch exists. Two roles therefore give six values,
        // or eight with the preset branch.
        ArrayList<Object> queryValue = new ArrayList<>();
        queryValue.add(userId);
        if (roleIds != null && !CollectionUtils.isEmpty(roleIds)) {
            queryValue.addAll(roleIds);
        }
        queryValue.add(appId);
        queryValue.add(userId);
        queryValue.add(appId);
        if (isInRole(userId) || checkPresetManagePermission()) {
            queryValue.add(QING_PRESET_USER_ID);
            queryValue.add(appId);
        }

        return DB.query(DBRoute.qing, sql, queryValue.toArray(),
                new ResultSetHandler<List<AppMenuInfo>>() {
                    @Override
                    public List<AppMenuInfo> handle(ResultSet rs) throws SQLException {
                        List<AppMenuInfo> list = new ArrayList<>(10);
                        // i counts rows in name order, so the first menu gets seq 0, the next gets
                        // 1, and so on.
                        int i = 0;
                        while (rs.next()) {
                            AppMenuInfo appMenuInfo = new AppMenuInfo();
                            String fPath = rs.getString("FPATH");
                            // FPATH holds a JSON object. Its appNumber becomes the menu's app id,
                            // and its appMenuId becomes the parent when present; otherwise its
                            // appId does.
                            JSONObject fPathObject = JSONObject.parseObject(fPath);
                            appMenuInfo.setAppId(fPathObject.getString("appNumber"));
                            if (fPathObject.getString("appMenuId") == null) {
                                appMenuInfo.setParentId(fPathObject.getString("appId"));
                            } else {
                                appMenuInfo.setParentId(fPathObject.getString("appMenuId"));

                            }
                            appMenuInfo.setId(rs.getString("FID"));

                            //默认排序: 按名称
                            appMenuInfo.setSeq((short)i++);

                            appMenuInfo.setParamType("ListShowParameter");
                            appMenuInfo.setParams(null);
                            appMenuInfo.setOpenType("MainNewTabPage");
                            appMenuInfo.setPermission(null);
                            appMenuInfo.setNaviVector(rs.getString("FIMGURL"));
                            // data pairs this row's image value with a fixed shortcut icon path,
                            // built by string concatenation.
                            appMenuInfo.setData("{\"naviVector\":\"" + rs.getString("FIMGURL") +
                                    "\",\"shortcutIcon\":\"" + "/icons/pc/entrance/zjy_ppgz_48_48.png" + "\"}");
                            // The name, description and form name all come from one map whose only
                            // entry is zh_CN, taken from FNAME.
                            Map<String, String> name = new HashMap<>();
                            name.put("zh_CN", rs.getString("FNAME"));
                            appMenuInfo.setName(LocaleString.fromMap(name));
                            appMenuInfo.setDescription(LocaleString.fromMap(name));
                            appMenuInfo.setFormName(LocaleString.fromMap(name));


                            // These values are serialised to a JSON string that replaces the null
                            // params set above; caption repeats FNAME.
                            Map<String, String> params = new HashMap<>();
                            params.put("publishId", rs.getString("FPUBLISHID"));
                            params.put("caption", rs.getString("FNAME"));
                            params.put("schemaId", rs.getString("FSCHEMAID"));
                            params.put("userId", rs.getString("FID"));
                            appMenuInfo.setParams(JSONObject.toJSONString(params));

                            // A source of extreport opens the report menu page with the report
                            // icon. Every other source opens the analysis page, whose icon depends
                            // on whether FIMGURL equals the given font class.
                            if ("extreport".equals(rs.getString("FSOURCE"))) {
                                appMenuInfo.setFormId(QING_REPORT_APP_MENU);
                                appMenuInfo.setEntityNumber(QING_REPORT_APP_MENU);
                                appMenuInfo.setShortcutIcon("/icons/pc/application/sjfwy_qbb_48_48.png");
                            } else {
                                appMenuInfo.setFormId(QING_ANALYSIS_APP_MENU);
                                appMenuInfo.setEntityNumber(QING_ANALYSIS_APP_MENU);
                                if ("kdfont kdfont-yibiaoban".equals(rs.getString("FIMGURL"))) {
                                    appMenuInfo.setShortcutIcon("/icons/pc/application/qdy_qdyy_48_48.png");
                                }else {
                                    appMenuInfo.setShortcutIcon("/icons/pc/application/qingfenxi_48_48.png");
                                }
                            }

                            list.add(appMenuInfo);
                        }
                        return list;
                    }
                });

    }

    private static boolean isInRole(String userID) {
        boolean isInRole = false;
        // Roles are fetched again on every call, and a null role set counts as not holding the
        // preset role.
        Set<String> roleIds = PermissionServiceHelper.getRolesByUser(Long.valueOf(userID));
        if (roleIds != null) {
            isInRole = roleIds.contains(QING_PRESET_ROLE_ID);
        }
        return isInRole;
    }


    /**
     * 判断当前人员是否拥有预置管理权限
     */
    private static boolean checkPresetManagePermission() {

        boolean hasPermission = false;

        // Any exception from the app lookup or the permission service is logged and treated as no
        // permission.
        try {
            // The app found by APPID supplies the app id that the permission check pairs with the
            // preset-manage form and permission item.
            AppInfo app = AppMetadataCache.getAppInfo(APPID);
            RequestContext requestContext = RequestContext.get();
            String userId = Long.toString(requestContext.getCurrUserId());
            hasPermission = PermissionServiceHelper.checkPermission(Long.valueOf(userId), app.getId(),
                    QING_RPT_PRESETMANAGE, MANAGE_PRESET_GROUP_PERMITEMID);
        } catch (Exception e) {
            logger.error("获取预置管理权限异常", e);
        }
        return hasPermission;
    }

}
