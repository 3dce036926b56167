// Stand-in for the host platform: an app's metadata.
package kd.bos.metadata.devportal;

public class AppMetadata {
	private final String id;
	private final String masterId;

	public AppMetadata(String id, String masterId) {
		this.id = id;
		this.masterId = masterId;
	}

	public String getId() {
		return id;
	}

	public String getMasterId() {
		return masterId;
	}
}
