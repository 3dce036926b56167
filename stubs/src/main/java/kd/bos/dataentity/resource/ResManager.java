// Stand-in for the host platform: gives the text itself, formatted with its arguments.
package kd.bos.dataentity.resource;

public class ResManager {
	public static String loadKDString(String text, String resourceId, String projectName, Object... args) {
		return String.format(text, args);
	}
}
