/*
 * Registers gallery-shared devices with the EmcomManagerEx device-state manager under one service
 * type, and asks the control center continuity service which other service is using the connection
 * channel. registerDeviceState and unRegisterDeviceState keep mConnectedDeviceMap in step with
 * those registrations, and the disconnect callback reads that map to choose which P2P connection
 * to remove. queryConflictServices queues device ids and starts at most one bind. When the bind
 * connects, dealServiceConnected fetches the disconnect service and queryResultCallback sends each
 * queued id a channel-occupied message resource id, then unbinds.
 */
package com.huawei.gallery.distributeshare.alldevices;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.emcom.IConnectCallback;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.google.gson.JsonObject;
import com.huawei.android.emcom.EmcomManagerEx;
import com.huawei.controlcenter.continuity.IBinderPool;
import com.huawei.controlcenter.continuity.IDisconnectContinuityService;
import com.huawei.controlcenter.continuity.IDisconnectDeviceCallback;
import com.huawei.controlcenter.continuity.model.DeviceContinuityState;
import com.huawei.gallery.distributeshare.device.DistributedDeviceFactory;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manager of allConnect
 */
public class AllConnectManager {

    /**
     * Success result code of AllConnect calls
     */
    private static final int SUCCESS_CODE = 0;

    /**
     * Service type used in every EmcomManagerEx registration and notification and in all
     * continuity service calls; disconnect requests with any other type (compared ignoring case)
     * are ignored.
     */
    private static final String ALL_CONNECT_GALLERY_TYPE = "DistributedGallery";

    /**
     * Known service name to service type
     */
    private static final Map<String, Integer> SERVICE_MAP = new HashMap<>(0);

    private static final String CONTROL_CENTER = "com.huawei.controlcenter";

    /**
     * Package and class of the control center service, bound through an explicit intent in
     * bindDisconnectService.
     */
    private static final String CONTROL_CENTER_SERVICE = "com.huawei.controlcenter.continuity.service.ContinuityService";

    // connectservice ui signal
    private static final int SERVICE_TYPE_PC_COL = 0; // phone/pc collaboration
    private static final int SERVICE_TYPE_PAD_COL = 1; // phone/pad and pc/pad collaboration
    private static final int SERVICE_TYPE_SMARTBOOK_COL = 2; // smartBook collaboration
    private static final int SERVICE_TYPE_CAST = 3; // dlna cast / miracast /
                                                    // castPlus / tv
                                                    // collaboration
                                                    // dmsdp
    private static final int SERVICE_TYPE_HICALL = 4; // hicall meetime

    static final MyPrinter LOG = new MyPrinter(
            LogTags.getDistributeSharedTag("AllConnectManager"));

    /**
     * Guards mNeedQueryDeviceList while queryConflictServices adds ids and queryResultCallback
     * drains them.
     */
    private static final Object LOCK = new Object();

    private static AllConnectManager sInstance;

    // udid -> deviceId
    final Map<String, String> mConnectedDeviceMap = new ConcurrentHashMap<>(0);

    /**
     * Device ids waiting for a conflict answer while the control center service is bound; an id
     * already queued is not added again.
     */
    private final List<String> mNeedQueryDeviceList = new LinkedList<>();

    /**
     * Non-null only between a successful dealServiceConnected and unbindDisconnectService or
     * onServiceDisconnected; queryConflictServices treats non-null as already bound and answers at
     * once.
     */
    IDisconnectContinuityService mDisConnectContinuityService;

    /**
     * Set when a bind starts, so concurrent queryConflictServices calls only queue their ids
     * instead of binding again; cleared once the disconnect service is obtained or the bind fails
     * to start.
     */
    private volatile boolean mInConnecting = false;

    static {
        // The two pad collaboration names share SERVICE_TYPE_PAD_COL, and the five cast-related
        // names share SERVICE_TYPE_CAST, so each group yields one message in getServiceNameResId.
        SERVICE_MAP.put("PhonePcCollaboration", SERVICE_TYPE_PC_COL);
        SERVICE_MAP.put("PhonePadCollaboration", SERVICE_TYPE_PAD_COL);
        SERVICE_MAP.put("PCPadCollaboration", SERVICE_TYPE_PAD_COL);
        SERVICE_MAP.put("SmartBookCollaboration", SERVICE_TYPE_SMARTBOOK_COL);
        SERVICE_MAP.put("HiCall", SERVICE_TYPE_HICALL);

        SERVICE_MAP.put("CASTPLUS", SERVICE_TYPE_CAST);
        SERVICE_MAP.put("MIRACAST", SERVICE_TYPE_CAST);
        SERVICE_MAP.put("DLNA_OVER_LAN", SERVICE_TYPE_CAST);
        SERVICE_MAP.put("DLNA_OVER_P2P", SERVICE_TYPE_CAST);
        SERVICE_MAP.put("DmsdpTvCollaboration", SERVICE_TYPE_CAST);
    }

    /**
     * Lazily creates the one shared instance; the method is synchronized so concurrent first calls
     * cannot create two.
     */
    public static synchronized AllConnectManager getInstance() {
        if (sInstance == null) {
            sInstance = new AllConnectManager();
        }
        return sInstance;
    }

    /**
     * Callback from AllConnect asking to disconnect a device
     */
    private IConnectCallback allConnectConnectCallback = new IConnectCallback.Stub() {
        // Invoked through Binder when the device-state manager asks to drop a device. The incoming
        // id is looked up as a key of mConnectedDeviceMap, whose keys are the udids passed at
        // registration, and the stored gallery device id is handed to DeviceConnectHelper.
        @Override
        public void disconnectDevice(String deviceId, String serviceType) {
            if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(serviceType)) {
                LOG.w("ConnectCallback null params");
                return;
            }

            if (!ALL_CONNECT_GALLERY_TYPE.equalsIgnoreCase(serviceType)) {
                LOG.w("wrong serviceType : " + serviceType);
                return;
            }

            // An id that was never registered, or was already unregistered, yields null and the
            // request is dropped.
            String udid = mConnectedDeviceMap.get(deviceId);
            if (TextUtils.isEmpty(udid)) {
                LOG.w("not exist deviceId : " + udid);
                return;
            }

            DeviceConnectHelper.getInstance().triggerRemoveP2pConnection(udid);
        }
    };

    /**
     * Runs from onServiceConnected just before queryResultCallback. The bound binder is a binder
     * pool, and the disconnect service binder is taken from it with key 2; any failure leaves
     * mDisConnectContinuityService unset.
     */
    final void dealServiceConnected(ComponentName service, IBinder binder) {
        if (binder == null) {
            LOG.w("onServiceConnected, binder is null");
            return;
        }

        LOG.i("DisConnectContinuityService connected");
        IBinderPool binderPool = IBinderPool.Stub.asInterface(binder);
        if (binderPool == null) {
            LOG.w("binderPool is null");
            return;
        }

        try {
            IBinder disconnectBinder = binderPool.queryBinder(2);
            if (disconnectBinder == null) {
                LOG.w("disconnectBinder is null");
                return;
            }

            mDisConnectContinuityService = IDisconnectContinuityService.Stub
                    .asInterface(disconnectBinder);

            if (mDisConnectContinuityService == null) {
                LOG.w("DisConnectContinuityService is null");
                return;
            }

            mInConnecting = false;

            // Registers mDisconnectDeviceCallback under the gallery type; unbindDisconnectService
            // unregisters the same type before unbinding.
            int result = mDisConnectContinuityService.registerDisconnectDeviceCallback(
                    ALL_CONNECT_GALLERY_TYPE, mDisconnectDeviceCallback);
            LOG.i("registerDisconnectDeviceCallback result : " + result);
        } catch (RemoteException e) {
            LOG.i("ServiceConnection callback occurs RemoteException");
        } catch (Exception e) {
            LOG.e("ServiceConnection callback occurs Exception");
        }

    }

    // save data in memory, and register to AllConnect
    public void registerDeviceState(String deviceId) {
        EmcomManagerEx managerEx = EmcomManagerEx.getInstance();

        // register with the udid of the device
        String udid = DistributedDeviceFactory.getInstance().transformDeviceId(deviceId);
        // The device-state manager is keyed by udid, so an id that cannot be transformed is not
        // registered at all.
        if (TextUtils.isEmpty(udid)) {
            LOG.w("registerDeviceState fail to get udid, deviceId : " + deviceId);
            return;
        }

        // The duplicate check looks for the gallery id among the map values, so a second call for
        // the same device sends no second registration or state notification.
        if (mConnectedDeviceMap.containsValue(deviceId)) {
            LOG.i("already registered , deviceId : " + deviceId);
            return;
        }

        int result = managerEx.registerDeviceStateManagerCb(udid, ALL_CONNECT_GALLERY_TYPE,
                allConnectConnectCallback);
        if (result != SUCCESS_CODE) {
            LOG.e("registerDeviceState fail ! deviceId: " + deviceId + "; errcode : " + result);
            return;
        }

        // The entry is added only after registration succeeds, so a failed attempt can be retried
        // by calling again.
        mConnectedDeviceMap.put(udid, deviceId);

        // After registering, reports the device's connect state as a JSON string carrying the udid
        // and a processState value.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("deviceId", udid);
        jsonObject
                .addProperty("processState", Integer.valueOf(2));
        managerEx.notifyDeviceConnectState(udid, ALL_CONNECT_GALLERY_TYPE,
                jsonObject.toString());

    }

    public void unRegisterDeviceState(String deviceId) {
        String udid = DistributedDeviceFactory.getInstance().transformDeviceId(deviceId);
        if (TextUtils.isEmpty(udid)) {
            LOG.w("unRegisterDeviceState fail to get udid, deviceId : " + deviceId);
            return;
        }

        // Only udids registered here are unregistered; other ids return without sending any
        // notification.
        if (!mConnectedDeviceMap.containsKey(udid)) {
            LOG.i("no need to unRegisterDeviceState : " + deviceId);
            return;
        }
        // The disconnected state (0) is sent before the callback is unregistered.
        EmcomManagerEx managerEx = EmcomManagerEx.getInstance();

        // notify disconnected state of the udid
        managerEx.notifyConnectStateChanged(udid, ALL_CONNECT_GALLERY_TYPE, 0);

        int result = managerEx.unRegisterDeviceStateManagerCb(udid, ALL_CONNECT_GALLERY_TYPE);
        if (result != SUCCESS_CODE) {
            LOG.e("unRegisterDeviceState fail ! deviceId: " + deviceId + "; errcode : " + result);
        } else {
            // The entry is kept when unregistering fails, so a later call tries again.
            mConnectedDeviceMap.remove(udid);
        }
    }

    /**
     * When the disconnect service is already bound, the answer goes out at once with action 1.
     * Otherwise the id is queued, and the answer arrives later through onServiceConnected and
     * queryResultCallback.
     */
    public void queryConflictServices(Context context, String deviceId) {
        if (mDisConnectContinuityService != null) {
            // has bind service
            notifyQueryResult(deviceId, queryConnectServiceResId(), 1);
            return;
        }

        synchronized (LOCK) {
            if (!mNeedQueryDeviceList.contains(deviceId)) {
                mNeedQueryDeviceList.add(deviceId);
                LOG.d("add deviceId to list:" + deviceId);
            }
        }

        // A bind already in progress will answer every queued id, so later callers only queue.
        if (mInConnecting) {
            return;
        }

        this.mInConnecting = true;

        // If the bind cannot start (null context, an exception, or false from bindService), queued
        // ids are answered at once; with no service, queryConnectServiceResId yields 0.
        if (!bindDisconnectService(context)) {
            mInConnecting = false;
            queryResultCallback();
        }
    }

    /**
     * Answers queued ids in order, then empties the queue and unbinds. The first id gets the
     * message with action 1 and every later id gets it with action 0. Example: queue [A, B, C]
     * with a cast service active gives A (projector message, 1), then B and C (projector message,
     * 0).
     */
    final void queryResultCallback() {
        // Also reached from onServiceConnected after queryConflictServices has answered directly;
        // an empty queue means there is nothing to report.
        if (ListUtil.isEmpty(mNeedQueryDeviceList)) {
            LOG.i("no need to query");
            return;
        }

        // One resource id is sent to every queued device; it is 0 when no known conflicting
        // service was found.
        int resId = queryConnectServiceResId();
        synchronized (LOCK) {
            String currentDeviceId = mNeedQueryDeviceList.get(0);
            notifyQueryResult(currentDeviceId, resId, 1);
            mNeedQueryDeviceList.remove(currentDeviceId);

            // others can continue to connect
            for (String deviceId : mNeedQueryDeviceList) {
                notifyQueryResult(deviceId, resId, 0);
            }
            // The queue must be cleared first: unbindDisconnectService refuses while ids remain,
            // so the unbind attempts inside notifyQueryResult during the loop are skipped and only
            // this call proceeds.
            mNeedQueryDeviceList.clear();
            unbindDisconnectService();
        }
    }

    /**
     * Tries to unbind before each notification; this only goes ahead once nothing is left queued.
     */
    private void notifyQueryResult(String udid, int resId, int action) {
        unbindDisconnectService();
        DeviceConnectHelper.getInstance().notifyConflict(udid, resId, action);
    }

    private boolean bindDisconnectService(Context context) {
        if (context == null) {
            return false;
        }

        boolean result = false;
        Intent intent = new Intent();
        intent.setClassName(CONTROL_CENTER, CONTROL_CENTER_SERVICE);
        try {
            result = context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            LOG.i("bind Service result : " + result);
        } catch (SecurityException e) {
            LOG.w("bind Service SecurityException");
        } catch (Exception e) {
            LOG.w("bind Service Exception");
        }

        return result;
    }

    /**
     * Unbinds only when the service is set and no device awaits an answer. It unregisters the
     * disconnect callback, unbinds, then clears the field; if either call throws, the field keeps
     * its value.
     */
    private void unbindDisconnectService() {
        if (mDisConnectContinuityService == null) {
            LOG.w("no need to unbind service");
            return;
        }

        if (!ListUtil.isEmpty(mNeedQueryDeviceList)) {
            LOG.w(mNeedQueryDeviceList.size() + " device need to query, can not unbind");
            return;
        }

        Context context = GalleryUtils.getContext();
        if (context == null) {
            LOG.w("context is null");
            return;
        }

        try {
            int result = mDisConnectContinuityService
                    .unregisterDisconnectDeviceCallback(ALL_CONNECT_GALLERY_TYPE);
            LOG.i("unregisterDisconnectDeviceCallback result : " + result);

            context.unbindService(mServiceConnection);
            mDisConnectContinuityService = null;
            LOG.w("unbindDisconnectService success");
        } catch (IllegalArgumentException e) {
            LOG.w("unbindDisconnectService fail, IllegalArgumentException");
        } catch (Exception e) {
            LOG.w("unbindDisconnectService Service Exception");
        }

    }

    /**
     * Fetches all continuity states for the gallery type and returns the message id of the first
     * state whose service type is known. It returns 0 when unbound, when the remote call throws
     * (the list stays empty), or when no state matches.
     */
    private int queryConnectServiceResId() {
        if (mDisConnectContinuityService == null) {
            return 0;
        }

        List<DeviceContinuityState> serviceList = new ArrayList<>();
        try {
            serviceList = mDisConnectContinuityService
                    .getAllDeviceContinuityState(ALL_CONNECT_GALLERY_TYPE);
        } catch (RemoteException e) {
            LOG.i("getAllDeviceContinuityState occurs RemoteException");
        } catch (Exception e) {
            LOG.w("getAllDeviceContinuityState Exception");
        }

        if (ListUtil.isEmpty(serviceList)) {
            LOG.i("serviceList is empty");
            return 0;
        }

        for (DeviceContinuityState state : serviceList) {
            int resId = getServiceNameResId(state.getServiceType());
            if (resId != 0) {
                return resId;
            }
        }

        return 0;
    }

    /**
     * Maps a service name to its channel-occupied message, e.g. "MIRACAST" gives SERVICE_TYPE_CAST
     * and then channel_occupied_msg_projector. Empty names and names missing from SERVICE_MAP give
     * 0, which queryConnectServiceResId skips.
     */
    public int getServiceNameResId(String serviceName) {
        if (TextUtils.isEmpty(serviceName)) {
            return 0;
        }

        if (!SERVICE_MAP.containsKey(serviceName)) {
            return 0;
        }

        int signal = SERVICE_MAP.get(serviceName);
        if (signal == SERVICE_TYPE_PC_COL) {
            return R.string.channel_occupied_msg_pc_collaboration;
        } else if (signal == SERVICE_TYPE_PAD_COL) {
            return R.string.channel_occupied_msg_pad_collaboration;
        } else if (signal == SERVICE_TYPE_SMARTBOOK_COL) {
            return R.string.channel_occupied_msg_smartbook_collaboration;
        } else if (signal == SERVICE_TYPE_CAST) {
            return R.string.channel_occupied_msg_projector;
        } else if (signal == SERVICE_TYPE_HICALL) {
            return R.string.channel_occupied_msg_meetime;
        }

        return 0;

    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder binder) {
            dealServiceConnected(componentName, binder);

            // Runs even when dealServiceConnected failed to get the service, so queued devices are
            // still answered, with resource id 0 in that case.
            queryResultCallback();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the field makes the next queryConflictServices bind again instead of
            // answering directly.
            mDisConnectContinuityService = null;
        }
    };

    private final IDisconnectDeviceCallback mDisconnectDeviceCallback = new IDisconnectDeviceCallback.Stub() {

        @Override
        public void onDeviceDisconnectDone(int result) {
            LOG.i("onDeviceDisconnectDone");
        }
    };

}
