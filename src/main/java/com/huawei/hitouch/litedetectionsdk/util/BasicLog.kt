/*
 * Wraps android.util.Log so callers may pass nulls: each method returns without logging if its
 * tag, message or, where present, throwable is null. Verbose, debug and the begin/end tracing
 * print only when isDebugOn finds one of two beta user types in a system property; info, warn and
 * error always print. isDebugOn itself logs through info on every check, so each gated call also
 * emits an info line with the property value.
 */
package com.huawei.hitouch.litedetectionsdk.util

import android.util.Log
import com.huawei.android.os.SystemPropertiesEx

object BasicLog {
    private const val TAG = "BasicLog"
    private const val DEFAULT_USER_TYPE = "0"
    private const val PROPERTY_USER_TYPE = "ro.logsystem.usertype"
    private const val BETA_USERTYPE_CHINA = "3"
    private const val BETA_USERTYPE_OVERSEA = "5"
    private const val TRACE_NUM = 4

    @JvmStatic
    fun verbose(tag: String?, msg: String?) {
        if (tag == null || msg == null) {
            return
        }
        if (isDebugOn()) {
            Log.v(tag, msg)
        }
    }

    @JvmStatic
    fun verbose(tag: String?, msg: String?, tr: Throwable?) {
        // In the throwable overloads a null tr drops the whole message, not just the stack trace.
        if (tag == null || msg == null || tr == null) {
            return
        }
        if (isDebugOn()) {
            Log.v(tag, msg, tr)
        }
    }

    @JvmStatic
    fun debug(tag: String?, msg: String?) {
        if (tag == null || msg == null) {
            return
        }
        if (isDebugOn()) {
            Log.d(tag, msg)
        }
    }

    @JvmStatic
    fun debug(tag: String?, msg: String?, tr: Throwable?) {
        if (tag == null || msg == null || tr == null) {
            return
        }
        if (isDebugOn()) {
            Log.d(tag, msg, tr)
        }
    }

    @JvmStatic
    fun info(tag: String?, msg: String?) {
        if (tag == null || msg == null) {
            return
        }
        Log.i(tag, msg)
    }

    @JvmStatic
    fun info(tag: String?, msg: String?, tr: Throwable?) {
        if (tag == null || msg == null || tr == null) {
            return
        }
        Log.i(tag, msg, tr)
    }

    @JvmStatic
    fun warn(tag: String?, msg: String?) {
        if (tag == null || msg == null) {
            return
        }
        Log.w(tag, msg)
    }

    @JvmStatic
    fun warn(tag: String?, msg: String?, tr: Throwable?) {
        if (tag == null || msg == null || tr == null) {
            return
        }
        Log.w(tag, msg, tr)
    }

    @JvmStatic
    fun error(tag: String?, msg: String?) {
        if (tag == null || msg == null) {
            return
        }
        Log.e(tag, msg)
    }

    @JvmStatic
    fun error(tag: String?, msg: String?, tr: Throwable?) {
        if (tag == null || msg == null || tr == null) {
            return
        }
        Log.e(tag, msg, tr)
    }


    /**
     * begin and end bracket a function with debug lines; begin(tag, "bind") logs "bind begin." and
     * end(tag, "bind") logs "bind end.".
     */
    @JvmStatic
    fun begin(tag: String?, funcName: String?) {
        if (tag == null || funcName == null) {
            return
        }
        if (isDebugOn()) {
            Log.d(tag, "$funcName begin.")
        }
    }


    @JvmStatic
    fun end(tag: String?, funcName: String?) {
        if (tag == null || funcName == null) {
            return
        }
        if (isDebugOn()) {
            Log.d(tag, "$funcName end.")
        }
    }

    /**
     * With msg "bind" this logs "exceptionCatched !!!  : bind --> " followed by the exception
     * message; with a null msg the exception message follows the prefix directly.
     */
    @JvmStatic
    fun exceptionCatched(tag: String?, exception: Exception, msg: String?) {
        Log.e(
            tag,
            "exceptionCatched !!! ${if (msg == null) {
                ""
            } else {
                " : $msg --> "
            }}${exception.message}"
        )
    }


    /**
     * The property is read again on every call and not cached; when unset it falls back to
     * DEFAULT_USER_TYPE, which matches neither beta value, so debug output stays off.
     */
    private fun isDebugOn(): Boolean {
        val userType = SystemPropertiesEx.get(PROPERTY_USER_TYPE, DEFAULT_USER_TYPE)
        info(TAG, "debugOnProp is:$userType")
        return BETA_USERTYPE_CHINA == userType || BETA_USERTYPE_OVERSEA == userType
    }
}
