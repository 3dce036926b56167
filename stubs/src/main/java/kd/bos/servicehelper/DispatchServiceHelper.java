// Stand-in for the host platform: calls a service registered in this process by name, through reflection.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DispatchServiceHelper {
	private static final Map<String, Object> services = new ConcurrentHashMap<>();

	// For the host's part (the example, the tests): registers the object that serves a service name.
	public static void registerService(String serviceName, Object service) {
		services.put(serviceName, service);
	}

	public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
			Object... params) {
		return invoke(serviceName, methodName, params);
	}

	public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... params) {
		return invoke(serviceName, methodName, params);
	}

	private static Object invoke(String serviceName, String methodName, Object[] params) {
		Object service = services.get(serviceName);
		if (service == null) {
			throw new IllegalStateException("service not found: " + serviceName);
		}
		for (Method method : service.getClass().getMethods()) {
			if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
				try {
					return method.invoke(service, params);
				} catch (InvocationTargetException e) {
					throw new IllegalStateException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		throw new IllegalStateException("method not found: " + serviceName + "." + methodName);
	}
}
