// Stand-in for the host platform: role assignments and permission grants, held in memory.
package kd.bos.servicehelper.permission;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionServiceHelper {
	private static final Map<Long, Set<String>> rolesByUser = new ConcurrentHashMap<>();
	private static final Set<String> grants = ConcurrentHashMap.newKeySet();

	// For the host's part (the example, the tests): assigns a role, grants a permission item, clears both.
	public static void assignRole(long userId, String roleId) {
		rolesByUser.computeIfAbsent(userId, k -> ConcurrentHashMap.newKeySet()).add(roleId);
	}

	public static void grant(long userId, String appId, String entityNumber, String permItemId) {
		grants.add(grantKey(userId, appId, entityNumber, permItemId));
	}

	public static void clear() {
		rolesByUser.clear();
		grants.clear();
	}

	public static Set<String> getRolesByUser(Long userId) {
		return new HashSet<>(rolesByUser.getOrDefault(userId, new HashSet<>()));
	}

	public static boolean checkPermission(Long userId, String appId, String entityNumber, String permItemId) {
		return grants.contains(grantKey(userId, appId, entityNumber, permItemId));
	}

	private static String grantKey(long userId, String appId, String entityNumber, String permItemId) {
		return userId + "|" + appId + "|" + entityNumber + "|" + permItemId;
	}
}
