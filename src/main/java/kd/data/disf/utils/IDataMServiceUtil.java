/*
 * Calls a business service through DispatchServiceHelper and, when a result class is given, parses
 * the returned JSON text into that class with fastjson. The GL and BCM helpers only fix the cloud
 * and app identifiers that are passed on.
 */
package kd.data.disf.utils;

import com.alibaba.fastjson.JSON;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;

public class IDataMServiceUtil {

    private static final Log logger = LogFactory.getLog(IDataMServiceUtil.class);
    
    protected IDataMServiceUtil() {}
    
    @SuppressWarnings("unchecked")
    public static <T> T invokeBizService(Class<T> jsonObjectClassType, String cloudId, String appId, String serviceName, String methodName, Object... params) {
        String result = null;
        if(jsonObjectClassType == null) {
            // With no class given, the raw return value is cast unchecked. Otherwise the service
            // must return a String, or the cast fails.
            return (T) DispatchServiceHelper.invokeBizService(cloudId, appId, serviceName, methodName, params);
        }else {
            result = (String) DispatchServiceHelper.invokeBizService(cloudId, appId, serviceName, methodName, params);
        }
        if (result != null) {
            return JSON.parseObject(result, jsonObjectClassType);
        }
        return null;
    }
    
    public static <T> T invokeGLBizService(Class<T> jsonObjectClassType, String serviceName, String methodName, Object... params) {
        return invokeBizService(jsonObjectClassType, "fi", "gl", serviceName, methodName, params);
    }
    
    public static <T> T invokeBCMBizService(Class<T> jsonObjectClassType, String serviceName, String methodName, Object... params) {
        return invokeBizService(jsonObjectClassType, "fi", "bcm", serviceName, methodName, params);
    }
    
}
