// Stand-in for the host platform: a homepage card.
package kd.bos.portal.model;

import java.util.Map;

public class CardInfo {
	private final Map<String, String> config;
	private final int width;
	private final int height;

	public CardInfo(Map<String, String> config, int width, int height) {
		this.config = config;
		this.width = width;
		this.height = height;
	}

	public Map<String, String> getConfig() {
		return config;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
