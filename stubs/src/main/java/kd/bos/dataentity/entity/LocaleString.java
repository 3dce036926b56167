// Stand-in for the host platform: a text by locale.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

public class LocaleString extends HashMap<String, String> {
	public static LocaleString fromMap(Map<String, String> map) {
		LocaleString localeString = new LocaleString();
		localeString.putAll(map);
		return localeString;
	}
}
