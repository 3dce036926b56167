// Stand-in for the host platform: a message posted to an iframe on the page.
package kd.bos.entity;

public class IFrameMessage {
	private String type;
	private Object content;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}
}
