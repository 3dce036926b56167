// Stand-in for the host platform: hands out one in-memory cache per region.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {
	private static final CacheFactory commonCacheFactory = new CacheFactory();
	private final Map<String, DistributeSessionlessCache> caches = new ConcurrentHashMap<>();

	public static CacheFactory getCommonCacheFactory() {
		return commonCacheFactory;
	}

	public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
		return caches.computeIfAbsent(region, k -> new DistributeSessionlessCache());
	}
}
