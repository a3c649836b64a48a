/*
 * Binds to a remote detection service through Android's bound-service mechanism and wraps its
 * binder interface in coroutine jobs. bindService stores a LiteDetectServiceConnection, whose
 * callbacks set or clear skillDetectorInterface. Every detect and recognize call checks that field
 * first and returns quietly when it is null. Detection calls run the remote call on workScope and
 * hand the result back on uiScope through ClientCallback. An empty SkillDetectResult is
 * substituted when the interface is missing, the reply is null or a RemoteException is thrown.
 * Callers should wait for onServiceBind(true) before detecting, and call unbind to release the
 * binding.
 */
package com.huawei.hitouch.litedetectionsdk

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import com.huawei.hitouch.litedetectionsdk.bean.SkillDetectResult
import com.huawei.hitouch.litedetectionsdk.bean.SkillInfo
import com.huawei.hitouch.litedetectionsdk.util.BasicLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class LiteDetectionClient(private val context: Context) {

    /**
     * Shared by bindService, unbind and onBindingDied, so only one connection object is held at a
     * time.
     */
    private var serviceConnection: ServiceConnection? = null
    /**
     * Non-null only from onServiceConnected until a disconnect, a dead binding or unbind; it is
     * the only test used for being connected.
     */
    private var skillDetectorInterface: SkillDetectorInterface? = null
    /**
     * Every public job starts here on the main thread, so field writes and callbacks happen on
     * that thread.
     */
    internal var uiScope = CoroutineScope(Dispatchers.Main)
    /**
     * The SupervisorJob keeps one failed remote call from cancelling other work started in this
     * scope.
     */
    internal var workScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun bindService(callback: ClientCallback): Job {
        return uiScope.launch {
            BasicLog.info(TAG, "start bindService")
            try {
                // One connection is kept and reused, so a later bindService keeps the callback
                // from the first call until unbind or a dead binding clears it.
                if (serviceConnection == null) {
                    serviceConnection = LiteDetectServiceConnection(callback)
                }
                val bindIntent = Intent()
                bindIntent.action = BIND_ACTION
                bindIntent.setPackage(BIND_PACKAGE)
                serviceConnection?.let {
                    // A false return means no connection callback will follow, so failure is
                    // reported here; a true return leaves success to onServiceConnected.
                    if (!context.bindService(bindIntent, it, Context.BIND_AUTO_CREATE)) {
                        callback.onServiceBind(false)
                    }
                }
            } catch (e: SecurityException) {
                BasicLog.warn(TAG, "bindService, SecurityException happened")
                callback.onServiceBind(false)
            }
        }
    }

    fun unbind(): Job {
        return uiScope.launch {
            BasicLog.info(TAG, "start unbindService")
            serviceConnection?.let {
                context.unbindService(it)
            }
            // Cleared at once because an explicit unbindService does not deliver
            // onServiceDisconnected, so later calls would otherwise still see a connection.
            skillDetectorInterface = null
            serviceConnection = null
        }
    }

    fun detectScreen(callback: ClientCallback): Job {
        return uiScope.launch {
            // The callback is not called on this path, so a caller waiting for onResult gets
            // nothing while unbound.
            if (!isServiceConnected()) {
                BasicLog.warn(TAG, "detectScreen: service not connected")
                return@launch
            }
            try {
                // The binder call runs off the main thread while await suspends without blocking
                // it. A RemoteException thrown inside async is rethrown by await and caught below.
                // The field is read again on the worker, so an unbind in between yields the empty
                // result.
                val resultDeferred = workScope.async {
                    skillDetectorInterface?.detectScreen() ?: SkillDetectResult.CREATOR.createEmpty()
                }
                val result = resultDeferred.await()
                // The remote method can return null across the binder, so a second fallback is
                // needed here.
                callback.onResult(result ?: SkillDetectResult.CREATOR.createEmpty())
            } catch (e: RemoteException) {
                BasicLog.warn(TAG, "detectScreen, remote exception happened: ${e.message}")
                callback.onResult(SkillDetectResult.CREATOR.createEmpty())
            }
        }
    }

    fun detectImage(uri: Uri, bundle: Bundle, callback: ClientCallback): Job {
        return uiScope.launch {
            if (!isServiceConnected()) {
                BasicLog.warn(TAG, "detectImage: service not connected")
                return@launch
            }
            try {
                val resultDeferred = workScope.async {
                    skillDetectorInterface?.detectImage(uri, bundle) ?: SkillDetectResult.CREATOR.createEmpty()
                }
                val result = resultDeferred.await()
                callback.onResult(result ?: SkillDetectResult.CREATOR.createEmpty())
            } catch (e: RemoteException) {
                BasicLog.warn(TAG, "detectImage, remote exception happened: ${e.message}")
                callback.onResult(SkillDetectResult.CREATOR.createEmpty())
            }
        }
    }

    fun recognize(uriString: String, selectSkillInfo: SkillInfo, allSkills: List<SkillInfo>): Job {
        return uiScope.launch {
            if (!isServiceConnected()) {
                BasicLog.warn(TAG, "recognize: service not connected")
                return@launch
            }
            try {
                // Unlike the detect methods, this binder call runs directly on the main thread and
                // no result is passed back to the caller.
                skillDetectorInterface?.recognize(uriString, selectSkillInfo, allSkills)
            } catch (e: RemoteException) {
                BasicLog.warn(TAG, "recognize, remote exception happened")
            }
        }
    }

    fun recognize(uriString: String, selectSkillInfo: SkillInfo, allSkills: List<SkillInfo>, extraInfo: Bundle): Job {
        return uiScope.launch {
            if (!isServiceConnected()) {
                BasicLog.warn(TAG, "recognize: service not connected")
                return@launch
            }
            try {
                // Same flow as the overload above, but the extra Bundle goes through
                // recognizeExtra.
                skillDetectorInterface?.recognizeExtra(uriString, selectSkillInfo, allSkills, extraInfo)
            } catch (e: RemoteException) {
                BasicLog.warn(TAG, "recognize, remote exception happened: ${e.message}")
            }
        }
    }

    private fun isServiceConnected(): Boolean {
        return skillDetectorInterface != null
    }

    val isConnect: Boolean
        get() = skillDetectorInterface != null

    val modeVersion: Int
        get() {
            return try {
                // Returns -1 both when no service is bound and when the remote call fails.
                skillDetectorInterface?.modeVersion ?: -1
            } catch (e: RemoteException) {
                BasicLog.warn(TAG, "getModeVersion, remote exception happened: ${e.message}")
                -1
            }
        }

    fun isShowBubble(): Boolean {
        return try {
            // Runs synchronously on the caller's thread and gives false when unbound or on
            // failure.
            skillDetectorInterface?.isShowBubble ?: false
        } catch (e: RemoteException) {
            BasicLog.warn(TAG, "isShowBubble, remote exception happened: ${e.message}")
            false
        }
    }

    fun setShowBubbleState(state: Boolean) {
        try {
            // Does nothing while unbound.
            skillDetectorInterface?.setShowBubbleState(state)
        } catch (e: RemoteException) {
            BasicLog.warn(TAG, "setShowBubbleState, remote exception happened: ${e.message}")
        }
    }

    /**
     * Holds the callback from the bindService call that created it, and reports every state change
     * to it.
     */
    inner class LiteDetectServiceConnection(val callback: ClientCallback) : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            BasicLog.warn(TAG, "onServiceConnected")
            // asInterface wraps the raw binder in the typed interface that all remote calls go
            // through.
            skillDetectorInterface = SkillDetectorInterface.Stub.asInterface(binder)
            callback.onServiceBind(true)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            BasicLog.warn(TAG, "onServiceDisconnected")
            skillDetectorInterface = null
            callback.onServiceBind(false)
        }

        override fun onBindingDied(name: ComponentName?) {
            BasicLog.warn(TAG, "onBindingDied")
            skillDetectorInterface = null
            // A dead binding does not recover on its own, so it is released here and a later
            // bindService can create a fresh connection.
            context.unbindService(this)
            // The identity check avoids clearing a newer connection that was stored after this
            // one.
            if (serviceConnection === this) {
                serviceConnection = null
            }
            callback.onServiceBind(false)
        }
    }

    companion object {
        private const val TAG = "LiteDetectionAdapter"
        private const val BIND_ACTION = "com.huawei.hitouch.BIND_LITEDETECTION"
        /**
         * Setting the package makes the implicit BIND_ACTION intent explicit, which Android
         * requires for bindService.
         */
        private const val BIND_PACKAGE = "com.huawei.hitouch"
    }
}
