/*
 * Handles calls on a java.lang.reflect.Proxy by passing them to the wrapped target through
 * reflection and timing each call. When the target is null or the reflective call fails, it
 * returns a fallback value instead. The fallback is the value registered under the method's name,
 * or else ReflectionUtils' default for the declared return type. Registering hybrid policies and
 * calling init have no effect here, and timeoutMillis is only read through its getter in this
 * class.
 */
package unnamed;

import android.os.SystemClock;

import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.component.proxy.InvokeHybridPolicy;
import com.huawei.hvi.ability.component.proxy.InvokePolicyUtils;
import com.huawei.hvi.ability.util.ArrayUtils;
import com.huawei.hvi.ability.util.ReflectionUtils;
import com.huawei.hvi.ability.util.StringUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * All invoke 指定的Policy，返回Method参数指定的默认值
 * 如果用户有自己的机制，暂时不能用这种方式， 可以根据需要扩展
 */
@Deprecated
public class NormalInvokePolicy implements InvocationHandler {
    protected Object target;

    private String policyTag;

    protected int timeoutMillis = 5000;

    /**
     * Keyed only by method name, so overloads share one value; registering the same name again
     * replaces the earlier value.
     */
    private Map<String, Object> returnValues = new LinkedHashMap<>();

    public NormalInvokePolicy(Object real, String componentType, String componentName) {
        target = real;
        policyTag = "PolicyInNormal|" + componentName + "|" + componentType;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    public void registerReturnVals(Map<String, Object> vals) {
        if (ArrayUtils.isEmpty(vals)) {
            Logger.w(getTag(), "registerReturnVal map is null!");
            return;
        }

        returnValues.putAll(vals);
    }

    public void registerReturnVal(String methodName, Object defaultVal) {
        // Empty names are ignored. A null defaultVal is stored, and later returned as null instead
        // of the type default.
        if (!StringUtils.isNotEmpty(methodName)) {
            return;
        }

        returnValues.put(methodName, defaultVal);
    }

    public void registerHybridPolicy(String methodName, InvokeHybridPolicy hybridPolicy) {
        // do nothing, this not support hybrid now
    }

    public void registerHybridPolicies(Map<String, InvokeHybridPolicy> hybridMap) {
        // do nothing, this not support hybrid now
    }

    public void init() {
    }

    protected String getTag() {
        return policyTag;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return invokeByPolicy(method, args);
    }

    protected Object invokeByPolicy(Method method, Object[] args) {
        // A null method is only tolerated for logging here; getDefaultValue(null) returns null.
        String methodName = (method != null ? method.getName() : "method is null!");
        Logger.d(getTag(), "invoking methodName is " + methodName);

        // Without a target, no reflective call is made.
        if (target == null ) {
            Logger.w(getTag(), "invokeByPolicy, real is null and return.");
            return getDefaultValue(method);
        }

        long startTime = SystemClock.elapsedRealtime();

        // 真正的方法调用
        Object result = invokeReal(method, args);

        long cost = SystemClock.elapsedRealtime() - startTime;
        // Calls that take more than 100 ms are logged at warn level; faster ones are logged at
        // debug level.
        if (100L < cost) {
            Logger.w(getTag(), "invoking methodName is " + methodName + ", execute cost:" + cost + "ms");
        } else {
            Logger.d(getTag(), "invoking methodName is " + methodName + ", execute cost:" + cost + "ms");
        }

        return result;
    }

    protected Object invokeReal(Method method, Object[] args) {
        try {
            // Invokes the underlying method represented by this Method object, on the specified object with the specified parameters.
            return method.invoke(target, args);
        } catch (IllegalAccessException e) {
            Logger.e(getTag(), method + " invokeWithDefValue ", e);
        } catch (InvocationTargetException e) {
            // Logs the exception the target threw; the default value is returned in its place.
            Logger.e(getTag(), method + " invokeWithDefValue ", e.getTargetException());
        } catch (Exception e) {
            Logger.e(getTag(), method + " invokeWithDefValue ", e);
            // If this call returns normally, execution falls through to the default value.
            InvokePolicyUtils.throwInterceptException(e);
        }

        return getDefaultValue(method);
    }

    protected Object getDefaultValue(Method method) {
        if (method == null) {
            Logger.w(getTag(), "getDefaultValue method is null");
            return null;
        }

        // Checks containsKey rather than null, so a registered null value is still returned.
        if (returnValues.containsKey(method.getName())) {
            // 调用方预定义有默认值
            return returnValues.get(method.getName());
        }

        Class<?> returnType = method.getReturnType();
        // Used only when no value is registered for the method's name.
        return ReflectionUtils.getDefaultValue(returnType);
    }
}
