// Stand-in for the host platform: the apps, held in memory.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppMetadataCache {
	private static final Map<String, AppInfo> appsByNumber = new ConcurrentHashMap<>();

	// For the host's part (the example, the tests): adds an app.
	public static void putAppInfo(AppInfo app) {
		appsByNumber.put(app.getNumber(), app);
	}

	public static AppInfo getAppInfo(String number) {
		return appsByNumber.get(number);
	}

	public static String getAppNumberById(String id) {
		for (AppInfo app : appsByNumber.values()) {
			if (app.getId().equals(id)) {
				return app.getNumber();
			}
		}
		return null;
	}
}
