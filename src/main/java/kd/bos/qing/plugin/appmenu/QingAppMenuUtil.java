/*
 * Returns, as a JSON string, the analysis menu entries the current user may open within one
 * application, drawn from published records in the qing database. The public method reads the
 * current user and roles. The private query method builds a UNION query whose branches and bound
 * values depend on preset-role membership and the preset-manage permission. Each row becomes a
 * PublishAppMenuBO carrying the menu ids, parent id, form number and form parameters, with the
 * form chosen by publish source. Any failure while querying or serialising is logged and yields
 * null.
 */
package kd.bos.qing.plugin.appmenu;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.qing.plugin.util.StringUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.JSONUtils;

public class QingAppMenuUtil {

    /**
     * 轻分析应用菜单页面编号
     */
    public static final String QING_ANALYSIS_APP_MENU_PAGE = "qing_analysis_app_menu";
    /**
     * 报表应用菜单页面编号
     */
    public static final String QING_REPORT_APP_MENU_PAGE = "qing_rpt_app_menu";
    /**
     * 报表的发布来源
     */
    public static final String PUBLISH_SOURCE_QING_RPT = "extreport";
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

    private static final Log logger = LogFactory.getLog(QingAppMenuUtil.class);

    /**
     *  返回指定应用下当前用户有权限的菜单列表（JSON）
     * @param appId: 应用id
     */
    public static String getAppQingMenu(String appId) {
        // The context and role lookups sit outside the try block, so their failures reach the
        // caller unlogged.
        RequestContext requestContext = RequestContext.get();
        String userId = Long.toString(requestContext.getCurrUserId());
        Set<String> userRoleIds = PermissionServiceHelper.getRolesByUser(Long.valueOf(userId));
        String jsonResult = null;
        try {
            // Both the query and the JSON conversion run inside the try block, so an exception
            // from either leaves jsonResult null.
            List<PublishAppMenuBO> result = getAppQingMenu(appId, userId, userRoleIds);
            jsonResult = JSONUtils.toString(result);
        } catch (Exception e) {
            logger.error("getAPPQingMenu error.", e);
        }
        return jsonResult;
    }

    private static List<PublishAppMenuBO> getAppQingMenu(final String appId, String userId,
            Set<String> roleIds) {
        // Builds one placeholder per role; two roles give "?,?". With no roles the literal null
        // makes IN (null) match no row, and no role values are bound, which keeps placeholders and
        // values aligned.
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
        // typeStr narrows only the preset-user branch. Preset role without the permission hides
        // extreport rows, and the permission without the role shows only extreport rows. Holding
        // both applies no filter, and holding neither omits that branch entirely.
        if (isInRole(userId) && !checkPresetManagePermission()) {
            //预置角色且没分配预置管理权限，不展示外部报表
            typeStr = " AND p.FSOURCE != 'extreport'";
        }else if (!isInRole(userId) && checkPresetManagePermission()) {
            //非预置角色，有权限，只展示外部报表
            typeStr = " AND p.FSOURCE = 'extreport'";
        }

        // The first branch returns publish-type '0' records granted to the user (perm FTYPE '0')
        // or to one of the user's roles (FTYPE '1') that have a menu in appId. The second branch
        // returns records the user created that have a menu in appId. UNION plus DISTINCT keep one
        // row per distinct set of selected columns.
        String sql = "SELECT DISTINCT FID, FAPPID, FAPPMENUID, FAPPMENUID2, FNAME, FPUBLISHID, FCREATORID, FSOURCE, FIMGURL, FSCHEMAID "
                + "FROM ( "
                + "SELECT am.FID, am.FAPPID, am.FAPPMENUID, am.FAPPMENUID2, p.FNAME, p.FSCHEMAID, p.FCREATORID, P.FSOURCE, am.FPUBLISHID, am.FIMGURL "
                + "FROM T_QING_PERMPUBLISH perm "
                + "INNER JOIN T_QING_PUBLISH p ON perm.FPUBLISHID=p.FID "
                + "LEFT JOIN T_QING_PUB_APP_MENU am ON am.FPUBLISHID=p.FID "
                + "WHERE p.FTYPE='0' "
                + "AND ((perm.FVIEWERID=? AND perm.FTYPE='0') OR (perm.FVIEWERID IN ("
                + sqlInQuestion
                + ") AND perm.FTYPE='1')) "
                + "AND am.FAPPID=? "
                + "UNION "
                + "SELECT am.FID, am.FAPPID, am.FAPPMENUID, am.FAPPMENUID2, p.FNAME, p.FSCHEMAID, p.FCREATORID, P.FSOURCE, am.FPUBLISHID, am.FIMGURL "
                + "FROM T_QING_PUBLISH p left join T_QING_PUB_APP_MENU am on am.FPUBLISHID = p.FID"
                + "	WHERE p.FCREATORID=? AND am.FAPPID=?";
        // This test must agree with the one guarding the preset values below. Both role and
        // permission lookups are repeated there, and a differing result would leave placeholders
        // and bound values out of step.
        if (isInRole(userId) || checkPresetManagePermission()) {
            //如果当前用户为预置角色，或者拥有预置管理权限，可查看到预置用户（管理员）发布的菜单
            sql += " UNION "
                    + "SELECT am.FID, am.FAPPID, am.FAPPMENUID, am.FAPPMENUID2, p.FNAME, p.FSCHEMAID, p.FCREATORID, P.FSOURCE, am.FPUBLISHID, am.FIMGURL "
                    + "FROM T_QING_PUBLISH p left join T_QING_PUB_APP_MENU am on am.FPUBLISHID = p.FID"
                    + "	WHERE p.FCREATORID=? AND am.FAPPID=?" + typeStr;
        }
        // Rows with no menu id are discarded, and the rest come back sorted by name.
        sql += " ) t WHERE t.FID IS NOT NULL ORDER BY t.FNAME ASC";
        // Bind order follows the placeholders: user, roles, app, user, app, then the preset user
        // and app when the third branch exists. Three roles give seven values, or nine with that
        // branch.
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
                new ResultSetHandler<List<PublishAppMenuBO>>() {
                    @Override
                    public List<PublishAppMenuBO> handle(ResultSet rs) throws SQLException {
                        List<PublishAppMenuBO> list = new ArrayList<>(10);
                        while (rs.next()) {
                            PublishAppMenuBO publishAppMenu = new PublishAppMenuBO();
                            publishAppMenu.setAppId(rs.getString("FAPPID"));
                            // FAPPMENUID is the default menu id. When FAPPMENUID2 is non-empty it
                            // becomes the menu id and FAPPMENUID becomes the parent, so FAPPMENUID
                            // a with FAPPMENUID2 b gives menu b under a; otherwise parentId stays
                            // unset.
                            String appMenuId = rs.getString("FAPPMENUID");
                            publishAppMenu.setAppMenuId(appMenuId);
                            String appMenuId2 = rs.getString("FAPPMENUID2");
                            if (StringUtils.isNotEmpty(appMenuId2)) {
                                publishAppMenu.setAppMenuId(appMenuId2);
                                publishAppMenu.setParentId(appMenuId);
                            }
                            publishAppMenu.setQingMenuId(rs.getString("FID"));
                            publishAppMenu.setQingMenuName(rs.getString("FNAME"));
                            publishAppMenu.setImgUrl(rs.getString("FIMGURL"));

                            // 按发布来源确定打开的页面
                            String publishSource = rs.getString("FSOURCE");
                            // Only a source equal to extreport maps to the report page; null or
                            // any other source maps to the analysis page.
                            publishAppMenu.setFormNumber(getAppMenuPageNumber(publishSource));

                            // These parameters go to the opened form; userId here carries the
                            // publication's creator from FCREATORID, not the current user.
                            Map<String, String> params = new HashMap<>();
                            params.put("publishId", rs.getString("FPUBLISHID"));
                            params.put("caption", rs.getString("FNAME"));
                            params.put("schemaId", rs.getString("FSCHEMAID"));
                            params.put("userId", rs.getString("FCREATORID"));
                            publishAppMenu.setFormParams(params);
                            list.add(publishAppMenu);
                        }
                        return list;
                    }
                });

    }

    private static String getAppMenuPageNumber(String publishSource) {
        if (publishSource != null && QingAppMenuUtil.PUBLISH_SOURCE_QING_RPT
                .equals(publishSource)) {
            return QING_REPORT_APP_MENU_PAGE;
        } else {
            return QING_ANALYSIS_APP_MENU_PAGE;
        }
    }

    private static boolean isInRole(String userID) {
        boolean isInRole = false;
        // Roles are queried on every call, and a null role set counts as not holding the preset
        // role.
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

        // This defaults to false, and exceptions from the app lookup or the permission service are
        // logged and leave it false.
        boolean hasPermission = false;

        try {
            // The app looked up by APPID supplies the app id for the permission check, alongside
            // the preset-manage form and permission item.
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

    /**
     * Holds one returned row and is serialised by getAppQingMenu into the JSON result. formNumber
     * names the form to open and formParams the values it receives, while appMenuId and parentId
     * place the entry under the application's menus.
     */
    public static class PublishAppMenuBO {

        /**
         * 轻分析应用菜单ID
         */
        private String qingMenuId;
        /**
         * 菜单所属应用ID
         */
        private String appId;
        /**
         * 轻分析应用菜单中的应用菜单ID
         */
        private String appMenuId;

        /**
         * 父级菜单ID
         */
        private String parentId;
        /**
         * 轻分析应用菜单名称
         */
        private String qingMenuName;

        /**
         * 轻分析应用菜单图标
         */
        private String imgUrl;

        // 后续打开的页面信息
        /**
         * 打开应用菜单的表单的标识 例如qing_analysis_app_menu
         */
        private String formNumber;
        /**
         * 打开应用菜单的表单应该携带的参数信息
         */
        private Map<String, String> formParams;

        public String getQingMenuId() {
            return qingMenuId;
        }

        public void setQingMenuId(String qingMenuId) {
            this.qingMenuId = qingMenuId;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getAppMenuId() {
            return appMenuId;
        }

        public void setAppMenuId(String appMenuId) {
            this.appMenuId = appMenuId;
        }

        public String getQingMenuName() {
            return qingMenuName;
        }

        public void setQingMenuName(String qingMenuName) {
            this.qingMenuName = qingMenuName;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getFormNumber() {
            return formNumber;
        }

        public void setFormNumber(String formNumber) {
            this.formNumber = formNumber;
        }

        public Map<String, String> getFormParams() {
            return formParams;
        }

        public void setFormParams(Map<String, String> formParams) {
            this.formParams = formParams;
        }

        public String getParentId() {
            return parentId;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }
    }

}
