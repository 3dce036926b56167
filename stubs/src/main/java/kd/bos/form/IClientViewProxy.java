// Stand-in for the host platform: the channel to the page in the browser; it records each call.
package kd.bos.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IClientViewProxy {
	// Read by the host's part: each call as control key, method name, then its arguments.
	public final List<List<Object>> calls = new ArrayList<>();

	public void invokeControlMethod(String key, String methodName, Object... args) {
		List<Object> call = new ArrayList<>(Arrays.asList(key, methodName));
		call.addAll(Arrays.asList(args));
		calls.add(call);
	}
}
