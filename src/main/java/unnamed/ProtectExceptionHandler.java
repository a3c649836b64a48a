package unnamed;

import com.huawei.secure.android.common.activity.protect.ExceptionHandler;

/**
 * Exception handler registered with ActivityProtect on behalf of a CrashHandler.
 */
class ProtectExceptionHandler extends ExceptionHandler{
    /**
     * Back reference to the CrashHandler this handler was registered for.
     */
    final CrashHandler crashHandler;

    ProtectExceptionHandler (CrashHandler handler){
        crashHandler = handler;
    }
}
