// Stand-in for the host platform: a shared cache, held in memory, keyed by type and key.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {
	private final Map<String, Map<String, Object>> values = new ConcurrentHashMap<>();

	public void put(String type, String key, Object value) {
		values.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).put(key, value);
	}

	public Object get(String type, String key) {
		Map<String, Object> typed = values.get(type);
		return typed == null ? null : typed.get(key);
	}

	public void remove(String type, String key) {
		Map<String, Object> typed = values.get(type);
		if (typed != null) {
			typed.remove(key);
		}
	}
}
