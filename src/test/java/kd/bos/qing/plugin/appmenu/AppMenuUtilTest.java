/*
 * Checks QingAppMenuUtil.getAppQingMenu and PublishedAppMenuUtil.getPublishedAppQingMenuList
 * against publishes, grants and menu rows written directly into the database. Each test first
 * empties the publish, grant and app-menu tables and the permission state, then seeds rows through
 * insert and publish. Both APIs must agree on which menus of app app1 the user sees. A menu shows
 * if it is granted to the user or to one of the user's roles, or was created by the user, and has
 * a menu row in app1. Each such menu is listed once, ordered by name.
 */
package kd.bos.qing.plugin.appmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class AppMenuUtilTest {
    /**
     * The current user, stored as the text 1001 in the creator and grantee columns.
     */
    private static final long USER = 1001;

    @Before
    public void setUp() throws SQLException {
        try (Connection connection = DB.getConnection()) {
            for (String table : Arrays.asList("T_QING_PUBLISH", "T_QING_PERMPUBLISH", "T_QING_PUB_APP_MENU")) {
                connection.createStatement().execute("DELETE FROM " + table);
            }
        }
        // This also drops role assignments, so each test starts with none.
        PermissionServiceHelper.clear();
        // Maps app id rptid to number qing_rpt; the permission grants below are made on rptid.
        AppMetadataCache.putAppInfo(new AppInfo("rptid", "qing_rpt"));
        RequestContext.get().setCurrUserId(USER);
    }

    private static void insert(String table, Object... values) throws SQLException {
        // One ? per value. Without a column list the values fill the columns in table order, so
        // every column needs a value.
        String placeholders = String.join(",", Collections.nCopies(values.length, "?"));
        try (Connection connection = DB.getConnection();
                PreparedStatement statement = connection.prepareStatement(
                        "INSERT INTO " + table + " VALUES (" + placeholders + ")")) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            statement.execute();
        }
    }

    /** A publish of report type '0' with its menu in app1 (no menu when menuId is null). */
    private static void publish(String id, String name, String source, String creator, String menuId,
            String appMenuId2, String imgUrl) throws SQLException {
        // Columns: id, name, type, source, schema schema_<id>, creator and app JSON; the JSON gets
        // appMenuId menuA only when appMenuId2 is given.
        insert("T_QING_PUBLISH", id, name, "0", source, "schema_" + id, creator,
                "{\"appNumber\":\"app1\",\"appId\":\"a1\"" + (appMenuId2 == null ? "" : ",\"appMenuId\":\"menuA\"") + "}");
        if (menuId != null) {
            // Menu row: menu id, app number app1, app menu menuA, appMenuId2, publish id and
            // image.
            insert("T_QING_PUB_APP_MENU", menuId, "app1", "menuA", appMenuId2, id, imgUrl);
        }
    }

    /**
     * Seeds six publishes, of which only p1, p2 and p3 should show in app1.
     */
    private void grantedMenus() throws SQLException {
        PermissionServiceHelper.assignRole(USER, "r1");
        // p1 is granted both directly to user 1001 and through role r1, yet must appear once.
        publish("p1", "Beta", "", "2000", "m1", null, "kdfont kdfont-yibiaoban");
        insert("T_QING_PERMPUBLISH", "p1", "1001", "0");
        insert("T_QING_PERMPUBLISH", "p1", "r1", "1");
        // p2 comes from extreport and is reached only through r1.
        publish("p2", "Alpha", "extreport", "2000", "m2", "menuB", "img2");
        insert("T_QING_PERMPUBLISH", "p2", "r1", "1");
        // p3 has no grant; it shows because user 1001 created it.
        publish("p3", "Gamma", "", "1001", "m3", null, "img3");
        // p4 is granted but has no menu row, so it is absent.
        publish("p4", "Delta", "", "2000", null, null, null);
        insert("T_QING_PERMPUBLISH", "p4", "1001", "0");
        // p5 is granted, but its menu is in app2.
        insert("T_QING_PUBLISH", "p5", "Epsilon", "0", "", "s5", "2000", "{}");
        insert("T_QING_PERMPUBLISH", "p5", "1001", "0");
        insert("T_QING_PUB_APP_MENU", "m5", "app2", "menuA", null, "p5", "img5");
        // p6 is created by and granted to user 3000 only.
        publish("p6", "Other user", "", "3000", "m6", null, "img6");
        insert("T_QING_PERMPUBLISH", "p6", "3000", "0");
    }

    @Test
    public void appQingMenuListsTheGrantedAndOwnMenusOnceByName() throws SQLException {
        grantedMenus();
        JSONArray menus = JSON.parseArray(QingAppMenuUtil.getAppQingMenu("app1"));
        // Three menus in name order: Alpha, Beta, Gamma.
        assertEquals(3, menus.size());
        JSONObject alpha = menus.getJSONObject(0);
        assertEquals("Alpha", alpha.getString("qingMenuName"));
        // Alpha, an extreport publish with appMenuId2 menuB, gets app menu menuB, parent menuA and
        // the report form.
        assertEquals("menuB", alpha.getString("appMenuId"));
        assertEquals("menuA", alpha.getString("parentId"));
        assertEquals("qing_rpt_app_menu", alpha.getString("formNumber"));
        JSONObject beta = menus.getJSONObject(1);
        assertEquals("m1", beta.getString("qingMenuId"));
        assertEquals("menuA", beta.getString("appMenuId"));
        // Beta, an analysis publish without appMenuId2, takes menuA as its app menu and has no
        // parent.
        assertNull(beta.getString("parentId"));
        assertEquals("qing_analysis_app_menu", beta.getString("formNumber"));
        // The form params carry the creator 2000 as userId.
        assertEquals(JSON.parseObject("{\"publishId\":\"p1\",\"caption\":\"Beta\",\"schemaId\":\"schema_p1\",\"userId\":\"2000\"}"),
                beta.getJSONObject("formParams"));
        assertEquals("Gamma", menus.getJSONObject(2).getString("qingMenuName"));
    }

    @Test
    public void publishedAppQingMenuListMapsEachGrantedMenuInNameOrder() throws SQLException {
        grantedMenus();
        List<AppMenuInfo> menus = PublishedAppMenuUtil.getPublishedAppQingMenuList("app1");
        // The same three menus, as ids in name order.
        assertEquals(Arrays.asList("m2", "m1", "m3"), ids(menus));
        AppMenuInfo alpha = menus.get(0);
        assertEquals("app1", alpha.getAppId());
        assertEquals("menuA", alpha.getParentId());
        assertEquals("qing_rpt_app_menu", alpha.getFormId());
        assertEquals("/icons/pc/application/sjfwy_qbb_48_48.png", alpha.getShortcutIcon());
        AppMenuInfo beta = menus.get(1);
        // Seq is 1 for the second entry.
        assertEquals(1, beta.getSeq());
        // Beta's app JSON has no appMenuId, so its parent is that JSON's appId a1; Alpha, whose
        // JSON has appMenuId menuA, gets menuA.
        assertEquals("a1", beta.getParentId());
        assertEquals("Beta", beta.getName().get("zh_CN"));
        assertEquals("qing_analysis_app_menu", beta.getEntityNumber());
        assertEquals("/icons/pc/application/qdy_qdyy_48_48.png", beta.getShortcutIcon());
        // In this list userId holds the menu id m1, not the creator.
        assertEquals(JSON.parseObject("{\"publishId\":\"p1\",\"caption\":\"Beta\",\"schemaId\":\"schema_p1\",\"userId\":\"m1\"}"),
                JSON.parseObject(beta.getParams()));
        // Alpha, Beta and Gamma get three different icons.
        assertEquals("/icons/pc/application/qingfenxi_48_48.png", menus.get(2).getShortcutIcon());
    }

    /**
     * The preset role and the preset-manage permission decide which of the preset user's menus show.
     */
    @Test
    public void presetRoleAndManagePermissionDecideThePresetUsersMenus() throws SQLException {
        // Both publishes are created by the preset user and granted to no one.
        publish("p1", "Preset analysis", "", QingAppMenuUtil.QING_PRESET_USER_ID, "m1", null, "img1");
        publish("p2", "Preset report", "extreport", QingAppMenuUtil.QING_PRESET_USER_ID, "m2", null, "img2");
        // With neither the role nor the permission, nothing shows.
        assertPresetMenus();
        // The preset role alone shows only the analysis menu m1.
        PermissionServiceHelper.assignRole(USER, QingAppMenuUtil.QING_PRESET_ROLE_ID);
        assertPresetMenus("m1");
        // The permission on qing_rpt_apphome in rptid adds the extreport menu m2.
        PermissionServiceHelper.grant(USER, "rptid", "qing_rpt_apphome", "37=775XZ9K5N");
        assertPresetMenus("m1", "m2");
        // clear also removes the role, so only the permission remains and only m2 shows.
        PermissionServiceHelper.clear();
        PermissionServiceHelper.grant(USER, "rptid", "qing_rpt_apphome", "37=775XZ9K5N");
        assertPresetMenus("m2");
    }

    /**
     * Both APIs must return exactly the expected menu ids, in this order.
     */
    private static void assertPresetMenus(String... expected) {
        List<String> appQingMenuIds = new ArrayList<>();
        for (Object menu : JSON.parseArray(QingAppMenuUtil.getAppQingMenu("app1"))) {
            appQingMenuIds.add(((JSONObject) menu).getString("qingMenuId"));
        }
        assertEquals(Arrays.asList(expected), appQingMenuIds);
        assertEquals(Arrays.asList(expected), ids(PublishedAppMenuUtil.getPublishedAppQingMenuList("app1")));
    }

    private static List<String> ids(List<AppMenuInfo> menus) {
        List<String> ids = new ArrayList<>();
        for (AppMenuInfo menu : menus) {
            ids.add(menu.getId());
        }
        return ids;
    }
}
