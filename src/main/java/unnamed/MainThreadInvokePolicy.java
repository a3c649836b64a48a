/*
 * Implements waitForResult by blocking on the Future for at most getTimeoutMillis() and returning
 * whatever the task produced. When the wait is cancelled, interrupted, fails or times out, the
 * branch is logged under a tag built from the component name and type, and getDefaultValue(method)
 * is returned.
 */
package unnamed;

import com.huawei.hvi.ability.component.log.Logger;

import java.lang.reflect.Method;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Waits for the submitted task's result within the timeout and falls back to the
 * method's default value on failure.
 */
@Deprecated
public class MainThreadInvokePolicy extends MainPolicyHandler {

    private String tag;

    public MainThreadInvokePolicy(Object real, String componentType, String componentName) {
        super(real, componentType, componentName);
        // For componentName "Player" and componentType "svc", the tag is
        // "PolicyHookedInMain|Player|svc".
        tag = "PolicyHookedInMain|" + componentName + "|" + componentType;
    }

    @Override
    protected String getTag() {
        return tag;
    }

    @Override
    protected Object waitForResult(Future feature, Method method) {
        // This only logs; a cancelled Future still reaches get, which throws CancellationException
        // and ends in the fallback.
        if (feature.isCancelled()) {
            Logger.w(getTag(), "invokeMethodReturn invoke submit task,  Future is cancelled");
        }

        try {
            // A null result from the task is returned as it is, not replaced by the default.
            Object result = feature.get(getTimeoutMillis(), TimeUnit.MILLISECONDS);
            Logger.d(getTag(), "invokeMethodReturn get result: " + result + ", method: " + method.getName());
            return result;

        } catch (CancellationException e) {
            Logger.i(getTag(), "invokeMethodReturn CancellationException ");
        } catch (InterruptedException e) {
            Logger.e(getTag(), "invokeMethodReturn InterruptedException ", e);
        } catch (ExecutionException e) {
            Logger.e(getTag(), "invokeMethodReturn ExecutionException ", e);
        } catch (TimeoutException e) {
            Logger.e(getTag(), method.getName()+ " TimeoutException ", e);
        }

        // Every catch branch falls through to this line.
        return getDefaultValue(method);
    }
}
