// Stand-in for the host platform: the current request's user and session.
package kd.bos.context;

public class RequestContext {
	private static final RequestContext current = new RequestContext();
	private long currUserId;
	private String globalSessionId;

	public static RequestContext get() {
		return current;
	}

	public long getCurrUserId() {
		return currUserId;
	}

	public String getGlobalSessionId() {
		return globalSessionId;
	}

	// Setters for the host's part (the example, the tests).
	public void setCurrUserId(long currUserId) {
		this.currUserId = currUserId;
	}

	public void setGlobalSessionId(String globalSessionId) {
		this.globalSessionId = globalSessionId;
	}
}
