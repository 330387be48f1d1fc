/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.DispatchServiceHelper:
 * calls a micro-service method by reflection on a service object registered in this process under (cloud, app, service).
 */
package kd.bos.servicehelper;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DispatchServiceHelper {

	private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

	public static void registerService(String cloudId, String appId, String serviceName, Object service) {
		SERVICES.put(cloudId + "/" + appId + "/" + serviceName, service);
	}

	public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
			Object... params) {
		Object service = SERVICES.get(cloudId + "/" + appId + "/" + serviceName);
		if (service == null) {
			throw new IllegalArgumentException("No service " + cloudId + "/" + appId + "/" + serviceName);
		}
		for (Method method : service.getClass().getMethods()) {
			if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
				try {
					return method.invoke(service, params);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		throw new IllegalArgumentException("No method " + methodName + " on " + serviceName);
	}
}
