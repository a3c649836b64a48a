package com.huawei.hwddmp.sessionservice;

import android.text.TextUtils;
import android.util.Log;

import com.huawei.hwddmp.servicebus.SessionAttribute;

/**
 * Binding with upper-layers to build the basic transmission session
 */
public class SessionService {
    private static final String TAG = "SessionService";

    private static final String DATABUS_SERVICE_NAME = "DdmpDataBusService";

    /**
     * create session server with specified sessionName and ownerBusName
     *
     * @param sessionName sessionName
     * @param ownerBusName ownerBusName
     * @param listener ISessionListener
     * @return 0 means successful
     */
    public static int createSessionServer(String sessionName, String ownerBusName, ISessionListener listener) {
        // A null listener is rejected together with empty names. -1 is returned for invalid
        // arguments and also when NearbyInterface is unavailable.
        if (TextUtils.isEmpty(sessionName) || TextUtils.isEmpty(ownerBusName) || (listener == null)) {
            Log.e(TAG, "createSessionServer: invalid param");
            return -1;
        }
        NearbyInterface nearbyInterface = NearbyInterface.getInstance();
        if (nearbyInterface == null) {
            Log.e(TAG, "createSessionServer: get serverManager failed");
            return -1;
        }
        int ret = nearbyInterface.createSessionServer(sessionName, ownerBusName, listener);
        // The fore/back switch callback is registered only after the server has been created
        // successfully.
        if (ret == 0) {
            ApplicationHelper.registerForeBackSwitchCallback();
        }
        return ret;
    }

    /**
     * remove session server with specified sessionName and ownerBusName
     *
     * @param sessionName sessionName
     * @param ownerBusName ownerBusName
     * @return 0 means successful
     */
    public static int removeSessionServer(String sessionName, String ownerBusName) {
        if (TextUtils.isEmpty(sessionName) || TextUtils.isEmpty(ownerBusName)) {
            Log.e(TAG, "removeSessionServer: invalid param");
            return -1;
        }
        NearbyInterface nearbyInterface = NearbyInterface.getInstance();
        if (nearbyInterface == null) {
            Log.e(TAG, "removeSessionServer: get serverManager failed");
            return -1;
        }
        return nearbyInterface.removeSessionServer(sessionName, ownerBusName);
    }

    /**
     * open session
     *
     * @param mySessionName mySessionName
     * @param myBusName myBusName
     * @param peerSessionName peerSessionName
     * @param remoteDeviceId remote deviceId
     * @param routeType routeType
     * @return session
     */
    public static Session openSession(String mySessionName, String myBusName,
                                      String peerSessionName, String remoteDeviceId, int routeType) {
        // The bare route type is wrapped in a SessionAttribute, so both overloads go through the
        // same checks.
        return openSession(mySessionName, myBusName, peerSessionName, remoteDeviceId,
            new SessionAttribute(routeType));
    }

    /**
     * open session
     *
     * @param mySessionName mySessionName
     * @param myBusName myBusName
     * @param peerSessionName peerSessionName
     * @param remoteDeviceId remote deviceId
     * @param attr attr
     * @return session
     */
    public static Session openSession(String mySessionName, String myBusName,
                                      String peerSessionName, String remoteDeviceId, SessionAttribute attr) {
        // Both names and peerSessionName must be non-empty. remoteDeviceId may be empty but not
        // null. On any failure null is returned, and getErrorCode can then be queried.
        if (TextUtils.isEmpty(mySessionName) || TextUtils.isEmpty(myBusName)
            || TextUtils.isEmpty(peerSessionName) || (remoteDeviceId == null) || (attr == null)) {
            Log.e(TAG, "openSession: invalid param");
            return null;
        }
        NearbyInterface nearbyInterface = NearbyInterface.getInstance();
        if (nearbyInterface == null) {
            Log.e(TAG, "openSession: get serverManager failed");
            return null;
        }
        return nearbyInterface.openSession(mySessionName, myBusName, peerSessionName, remoteDeviceId, attr);
    }

    /**
     * get openSession error code, Int
     *
     * @return int, return error code if value less zero
     */
    public static int getErrorCode() {
        // -1 is returned when NearbyInterface is unavailable; otherwise its error code is passed
        // through unchanged.
        NearbyInterface nearbyInterface = NearbyInterface.getInstance();
        if (nearbyInterface == null) {
            Log.e(TAG, "openSession: get serverManager failed");
            return -1;
        }
        return nearbyInterface.getErrorCode();
    }

    /**
     * cancel session
     *
     * @param mySessionName mySessionName
     * @param myBusName myBusName
     * @param peerSessionName peerSessionName
     * @param remoteDeviceId remote deviceId
     * @param routeType routeType
     * @return 0 means successful
     */
    public static int cancelSession(String mySessionName, String myBusName,
                                      String peerSessionName, String remoteDeviceId, int routeType) {
        return cancelSession(mySessionName, myBusName, peerSessionName, remoteDeviceId,
            new SessionAttribute(routeType));
    }

    /**
     * cancel session
     *
     * @param mySessionName mySessionName
     * @param myBusName myBusName
     * @param peerSessionName peerSessionName
     * @param remoteDeviceId remote deviceId
     * @param attr attr
     * @return 0 means successful
     */
    public static int cancelSession(String mySessionName, String myBusName,
                                      String peerSessionName, String remoteDeviceId, SessionAttribute attr) {
        if (TextUtils.isEmpty(mySessionName) || TextUtils.isEmpty(myBusName)
                || TextUtils.isEmpty(peerSessionName) || (remoteDeviceId == null) || (attr == null)) {
            Log.e(TAG, "cancelSession: invalid param");
            return -1;
        }
        NearbyInterface nearbyInterface = NearbyInterface.getInstance();
        if (nearbyInterface == null) {
            Log.e(TAG, "cancelSession: get serverManager failed");
            return -1;
        }
        // Cancelling is passed on to NearbyInterface as cancelPending, using the same key as
        // openSession.
        return nearbyInterface.cancelPending(mySessionName, myBusName,
                peerSessionName, remoteDeviceId, attr);
    }

    /**
     * close session
     *
     * @param session session
     * @return 0 means successful
     */
    public static int closeSession(Session session) {
        // Defaults to a non-forced close.
        return closeSession(session, false);
    }

    /**
     * close session
     *
     * @param session session
     * @param force force
     * @return 0 means successful
     */
    public static int closeSession(Session session, boolean force) {
        if (session == null) {
            Log.e(TAG, "closeSession: invalid param");
            return -1;
        }
        SessionManager sessionManager = SessionManager.getInstance();
        if (sessionManager == null) {
            Log.e(TAG, "closeSession: get sessionManager failed");
            return -1;
        }
        // Closes by channel id. Unlike the internal error paths, this both closes the channel and
        // sends a close to the peer. -1 is returned if no session is registered under that id.
        return sessionManager.closeSession(session.getChannelId(), true, true, force);
    }

    /**
     * check service status
     *
     * @param type service type
     * @return service status
     */
    public static int checkService(int type) {
        NearbyInterface nearbyInterface = NearbyInterface.getInstance();
        if (nearbyInterface == null) {
            Log.e(TAG, "checkService: get NearbyInterface failed");
            return -1;
        }
        // -1 is returned when NearbyInterface is unavailable; otherwise its status is passed
        // through unchanged.
        return nearbyInterface.checkService(type);
    }
}
