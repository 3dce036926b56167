// Stand-in for the host platform: app metadata, held in memory.
package kd.bos.servicehelper.devportal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.metadata.devportal.AppMetadata;

public class AppMetaServiceHelper {
	private static final Map<String, AppMetadata> metadataById = new ConcurrentHashMap<>();

	// For the host's part (the example, the tests): adds an app's metadata.
	public static void putAppMetadata(AppMetadata metadata) {
		metadataById.put(metadata.getId(), metadata);
	}

	public static AppMetadata loadAppMetadataById(String id) {
		return metadataById.get(id);
	}
}
