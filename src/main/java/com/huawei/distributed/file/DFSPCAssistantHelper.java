/*
 * Connects a PC-assistant caller to a distributed file service reached through Binder, and to a
 * PCMediaLibraryListener that handles media library work. Each public group or device method
 * checks its strings and names a group as a prefix, "_" and a ServiceType ordinal. For ALL_SERVICE
 * it fans out over several groups and combines the results so the call succeeds if any step does.
 * Each low-level call waits for the mount point, writes its arguments into a Parcel, sends it with
 * a ServiceOpcode ordinal as the transaction code, and reads back an int status where 0 means
 * success. The only instance state is the listener given at construction.
 */
package com.huawei.distributed.file;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.android.os.SystemPropertiesEx;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * distributed file system helper class for pc assistant.
 */
public class DFSPCAssistantHelper {

    /**
     * Number of leading session key bytes sent for the office collaboration group;
     * localDeviceOnline rejects a key shorter than this.
     */
    private static final int HICOM_SESSIONKEY_LENGTH = 16;

    /**
     * Expected session key length. Other lengths are logged, and still accepted if they are at
     * least HICOM_SESSIONKEY_LENGTH.
     */
    private static final int HMDFS_SOCKET_SESSIONKEY_LENGTH = 32;

    private static final String HMDFS_SERVICE_NAME = "com.huawei.mdfs.DistributedFileService";

    private static final String HMDFS_FEATURE_ENABLE_PROPERTY = "sys.distributedfile_feature.enable";

    private static final String HMDFS_MOUNT_POINT = "/mnt/mdfs/groups";

    /**
     * With HMDFS_RETRY_INTERVAL in milliseconds, checkServiceAlive checks up to 7 times and sleeps
     * 1000 ms after each miss, so a missing mount point blocks the caller for about 7 seconds.
     */
    private static final int HMDFS_RETRY_TIME = 7;

    private static final int HMDFS_RETRY_INTERVAL = 1000;

    private static final String TAG = "DFSPcAssistantHelper";

    /* URI file ops mask define */
    private static final int URI_FILE_READ_MASK = 1;
    /**
     * OR-ed with URI_FILE_READ_MASK in openUriFile, so a writable URI is sent as mode 3 and a
     * read-only one as mode 1; it is also the mode flag passed to checkUriPermission.
     */
    private static final int URI_FILE_WRITE_MASK = 2;

    // used for creating group name.
    private static final String DELIMITER = "_";

    /**
     * May be null; the six service and device methods then return false, except that the two
     * remote ones first return true for OFFICE_COLLABORATION_SERVICE.
     */
    private PCMediaLibraryListener mPcmlListener;

    public DFSPCAssistantHelper(PCMediaLibraryListener listener) {
        mPcmlListener = listener;
    }

    // wait a few times for the /mnt/mdfs/groups directory of mdfs to exist.
    private boolean checkServiceAlive() {
        // Only the local file system is checked here; no Binder call is made.
        File file = new File(HMDFS_MOUNT_POINT);
        try {
            // The sleep also follows the last failed check, so seven misses cost the full seven
            // seconds before false is returned.
            for (int index = 0; index < HMDFS_RETRY_TIME; index ++) {
                if (file.exists() && file.isDirectory()) {
                    return true;
                }
                Thread.sleep(HMDFS_RETRY_INTERVAL);
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "sleep exception");
        }
        return false;
    }

    /**
     * Looks up the service through reflection on every call. Lookup and transact failures are
     * logged and leave a non-zero status in reply, so callers learn the outcome from reply.
     */
    private void transact(Parcel data, Parcel reply, int code) {
        Log.i(TAG, "OpCode " + code + " transact invoked");
        try {
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = serviceManager.getMethod("getService", String.class);
            // The reflective lookup runs on every transact, so each opcode pays for it; if the
            // call returns null, the instanceof check below fails and the reply is marked failed.
            Object object = getServiceMethod.invoke(serviceManager.newInstance(),
                    DFSPCAssistantHelper.HMDFS_SERVICE_NAME);
            if (object instanceof IBinder) {
                IBinder hmdfsBinder = (IBinder) object;
                // Flags of 0 make this a synchronous call, so reply is filled before transact
                // returns.
                if (!hmdfsBinder.transact(code, data, reply, 0)) {
                    Log.e(TAG, "Failed to invoke distributed file service, transact failed");
                    markReplyFailed(reply);
                }
            } else {
                Log.e(TAG, "Get Service Error");
                markReplyFailed(reply);
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                InstantiationException | RemoteException | SecurityException | IllegalArgumentException |
                InvocationTargetException e) {
            Log.e(TAG, "Failed to invoke distributed file service, exception happened" + e.getMessage());
            markReplyFailed(reply);
        }
    }

    private static void markReplyFailed(Parcel reply) {
        // Writes from position 0 and rewinds again, so the caller's next readInt reads -1, which
        // every caller in this class treats as failure.
        reply.setDataPosition(0);
        reply.writeInt(-1);
        reply.setDataPosition(0);
    }

    /**
     * used to check hmdfs feature valid
     *
     * @return boolean true  feature is enable
     *                 false feature is not enable
     */
    public static boolean isHmdfsFeatureEnable() {
        // Reports the feature as enabled when the property is unset.
        return SystemPropertiesEx.getBoolean(HMDFS_FEATURE_ENABLE_PROPERTY, true);
    }

    /**
     * used to start hmdfs service for the given service type
     *
     * @param serviceType  service type to start
     * @param localName  prefix of the group name
     * @param remoteName  remote name
     * @param port  port integer
     * @return boolean
     */
    public boolean startHmdfsService(ServiceType serviceType, String localName, String remoteName, int port) {
        Log.i(TAG, "startHmdfsService serviceType " + serviceType);
        // Null or empty names, or a null listener, fail before any Binder call or mount point
        // wait.
        if (localName == null || remoteName == null || mPcmlListener == null) {
            Log.e(TAG, "startHmdfsService  invalid parameter null");
            return false;
        }
        if (localName.isEmpty() || remoteName.isEmpty()) {
            Log.e(TAG, "startHmdfsService  invalid parameter. isEmpty");
            return false;
        }
        boolean startSuccess = false;
        // A null serviceType makes the enum switch throw NullPointerException.
        switch (serviceType) {
            case OFFICE_COLLABORATION_SERVICE:
                // Example: localName "pc" gives a group named "pc_" followed by the ServiceType
                // ordinal, created with group type GROUP_HICOM (ordinal 1) and an empty path.
                startSuccess = createGroup(localName + DELIMITER + serviceType.ordinal(),
                        HmdfsGroupType.GROUP_HICOM.ordinal(), "");
                break;
            case PHONE_ACCESS_PC_SERVICE:
            case PC_ACCESS_PHONE_SERVICE:
                // Both socket service types use GROUP_HMDFS_SDCARD_SOCKET (ordinal 3), each under
                // its own group name.
                startSuccess = createGroup(localName + DELIMITER + serviceType.ordinal(),
                        HmdfsGroupType.GROUP_HMDFS_SDCARD_SOCKET.ordinal(), "");
                break;
            case ALL_SERVICE:
                // With the mount point missing, each of the three createGroup calls waits about 7
                // seconds, so this case can block for about 21 seconds.
                startSuccess = createGroup(localName + DELIMITER + ServiceType.OFFICE_COLLABORATION_SERVICE.ordinal(),
                        HmdfsGroupType.GROUP_HICOM.ordinal(), "");
                // createGroup sits left of || so it still runs after an earlier success; swapping
                // the operands would skip the remaining groups. The result is true if any of the
                // three groups was created.
                startSuccess = createGroup(localName + DELIMITER + ServiceType.PC_ACCESS_PHONE_SERVICE.ordinal(),
                        HmdfsGroupType.GROUP_HMDFS_SDCARD_SOCKET.ordinal(), "") || startSuccess;
                startSuccess = createGroup(localName + DELIMITER + ServiceType.PHONE_ACCESS_PC_SERVICE.ordinal(),
                        HmdfsGroupType.GROUP_HMDFS_SDCARD_SOCKET.ordinal(), "") || startSuccess;
                break;
            case PHONE_ACCESS_PC_MEDIA_LIBRARY_SERVICE:
                // Media library starts are handled entirely by the listener; no group is created
                // here.
                startSuccess = mPcmlListener.startMediaLibraryService(serviceType);
                break;
            default:
                break;
        }
        return startSuccess;
    }

    /**
     * stop hmdfs service.
     *
     * @return boolean
     */
    public boolean stopHmdfsService(ServiceType serviceType, String localName) {
        Log.i(TAG, "stopHmdfsService serviceType " + serviceType);
        if (localName == null || localName.isEmpty() || mPcmlListener == null) {
            Log.i(TAG, "stopHmdfsService invalid parameter");
            return false;
        }
        boolean stopSuccess = false;
        switch (serviceType) {
            case OFFICE_COLLABORATION_SERVICE:
                stopSuccess = deleteGroup(localName + DELIMITER + serviceType.ordinal());
                break;
            case PC_ACCESS_PHONE_SERVICE:
                // The listener is told to stop before the group is deleted, and its result does
                // not affect the return value.
                mPcmlListener.stopMediaLibraryService(serviceType);
                stopSuccess = deleteGroup(localName + DELIMITER + serviceType.ordinal());
                break;
            case PHONE_ACCESS_PC_SERVICE:
                stopSuccess = deleteGroup(localName + DELIMITER + serviceType.ordinal());
                break;
            case ALL_SERVICE:
                stopSuccess = deleteGroup(localName + DELIMITER + ServiceType.OFFICE_COLLABORATION_SERVICE.ordinal());
                // The listener receives ALL_SERVICE itself. Each deleteGroup call stays left of ||
                // so every group is attempted.
                mPcmlListener.stopMediaLibraryService(serviceType);
                stopSuccess = deleteGroup(localName + DELIMITER + ServiceType.PC_ACCESS_PHONE_SERVICE.ordinal())
                        || stopSuccess;
                stopSuccess = deleteGroup(localName + DELIMITER + ServiceType.PHONE_ACCESS_PC_SERVICE.ordinal())
                        || stopSuccess;
                break;
            // PHONE_ACCESS_PC_MEDIA_LIBRARY_SERVICE lands here, so it returns false without
            // reaching the listener.
            default:
                break;
        }
        // The result reflects what deleteGroup reports; for ALL_SERVICE it is true if any group
        // was removed.
        return stopSuccess;
    }

    /**
     * notify local device connected by specify service type online.
     *
     * @param localName  prefix of the group name
     * @param localAddr  local address string
     * @param sessionKey session key
     * @param sinkName   sink name
     * @param serviceType  service type
     *
     * @return boolean
     */
    public boolean localDeviceOnline(
            String localName, String localAddr, byte[] sessionKey, String sinkName, ServiceType serviceType) {
        Log.i(TAG, "localDeviceOnline serviceType " + serviceType);
        if (localName == null || localName.isEmpty() ||
                localAddr == null || localAddr.isEmpty() ||
                sessionKey == null || sinkName == null || mPcmlListener == null) {
            Log.e(TAG, "localDeviceOnline invalid parameter");
            return false;
        }
        // Example: a 32-byte key passes silently, a 20-byte key is logged but accepted, and a
        // 10-byte key returns false.
        if (sessionKey.length != HMDFS_SOCKET_SESSIONKEY_LENGTH) {
            Log.e(TAG, "invalid sessionkey length " + sessionKey.length);
            if (sessionKey.length < HICOM_SESSIONKEY_LENGTH) {
                return false;
            }
        }
        // Office collaboration gets only the first 16 bytes; the socket groups and the listener
        // get the whole key as passed in.
        byte[] sKey = new byte[HICOM_SESSIONKEY_LENGTH];
        System.arraycopy(sessionKey, 0, sKey, 0, HICOM_SESSIONKEY_LENGTH);
        String ipv6String = localAddr.substring(0, localAddr.indexOf(':')) + ":0.0.0.0:0";
        boolean onlineSuccess = false;
        switch (serviceType) {
            case OFFICE_COLLABORATION_SERVICE:
                // Office collaboration receives localAddr unchanged, not the derived string.
                onlineSuccess = deviceOnline(localName + DELIMITER + serviceType.ordinal(), localAddr,
                        HmdfsDeviceType.LOCAL_DEVICE.ordinal(), sKey);
                break;
            case PC_ACCESS_PHONE_SERVICE:
            case PHONE_ACCESS_PC_SERVICE:
                onlineSuccess = deviceOnline(localName + DELIMITER + serviceType.ordinal(), ipv6String,
                        HmdfsDeviceType.LOCAL_DEVICE.ordinal(), sessionKey);
                break;
            case ALL_SERVICE:
                onlineSuccess = deviceOnline(localName + DELIMITER + ServiceType.OFFICE_COLLABORATION_SERVICE.ordinal(),
                        localAddr, HmdfsDeviceType.LOCAL_DEVICE.ordinal(), sKey);
                // deviceOnline stays left of || so each group is attempted; the result is true if
                // any group accepted the device.
                onlineSuccess = deviceOnline(localName + DELIMITER + ServiceType.PC_ACCESS_PHONE_SERVICE.ordinal(),
                        ipv6String, HmdfsDeviceType.LOCAL_DEVICE.ordinal(), sessionKey) || onlineSuccess;
                onlineSuccess = deviceOnline(localName + DELIMITER + ServiceType.PHONE_ACCESS_PC_SERVICE.ordinal(),
                        ipv6String, HmdfsDeviceType.LOCAL_DEVICE.ordinal(), sessionKey) || onlineSuccess;
                break;
            case PHONE_ACCESS_PC_MEDIA_LIBRARY_SERVICE:
                onlineSuccess = mPcmlListener.localDeviceOnline(serviceType, ipv6String, sessionKey);
                break;
            default:
                break;
        }
        return onlineSuccess;
    }

    /**
     * notify remote device connected by specify service type online.
     *
     * @param localAddr  prefix of the group name
     * @param nickName   remote device address
     * @param sessionKey session key
     * @param serviceType  service type
     *
     * @return boolean
     */
    public boolean remoteDeviceOnline(String localAddr, String nickName, byte[] sessionKey, ServiceType serviceType) {
        Log.i(TAG, "remoteDeviceOnline serviceType " + serviceType);
        // Remote devices for office collaboration need no action here, so this returns true before
        // any argument check, even when the arguments are null.
        if (serviceType == ServiceType.OFFICE_COLLABORATION_SERVICE) {
            return true;
        }
        if (localAddr == null || nickName == null || mPcmlListener == null) {
            Log.e(TAG, "remoteDeviceOffline  invalid parameter null");
            return false;
        }
        if (localAddr.isEmpty() || nickName.isEmpty()) {
            Log.e(TAG, "remoteDeviceOffline  invalid parameter. isEmpty");
            return false;
        }
        boolean onlineSuccess = true;
        switch (serviceType) {
            case OFFICE_COLLABORATION_SERVICE:
                break;
            case PC_ACCESS_PHONE_SERVICE:
            case PHONE_ACCESS_PC_SERVICE: {
                // Here localAddr is the group prefix and nickName is the device string. sessionKey
                // is sent as given, without the length checks that localDeviceOnline applies.
                onlineSuccess = deviceOnline(localAddr + DELIMITER + serviceType.ordinal(), nickName,
                        HmdfsDeviceType.REMOTE_DEVICE.ordinal(), sessionKey);
                break;
            }
            case ALL_SERVICE:
                // Unlike localDeviceOnline, ALL_SERVICE here covers only the two socket groups,
                // not office collaboration.
                onlineSuccess = deviceOnline(localAddr + DELIMITER + ServiceType.PC_ACCESS_PHONE_SERVICE.ordinal(),
                        nickName, HmdfsDeviceType.REMOTE_DEVICE.ordinal(), sessionKey);
                onlineSuccess = deviceOnline(localAddr + DELIMITER + ServiceType.PHONE_ACCESS_PC_SERVICE.ordinal(),
                        nickName, HmdfsDeviceType.REMOTE_DEVICE.ordinal(), sessionKey) || onlineSuccess;
                break;
            case PHONE_ACCESS_PC_MEDIA_LIBRARY_SERVICE:
                onlineSuccess = mPcmlListener.remoteDeviceOnline(serviceType, nickName, sessionKey);
                break;
            default:
                // Any other ServiceType fails.
                onlineSuccess = false;
                break;
        }
        return onlineSuccess;
    }

    /**
     * inform local device specify service type offline.
     *
     * @param localAddr  prefix of the group name
     * @param sinkName   local device address
     * @param serviceType  service type
     * @param triggerType  trigger type
     *
     * @return boolean
     */
    public boolean localDeviceOffline(String localAddr, String sinkName, ServiceType serviceType, TriggerType triggerType) {
        Log.i(TAG, "localDeviceOffline serviceType " + serviceType);
        if (localAddr == null || sinkName == null || mPcmlListener == null) {
            Log.e(TAG, "localDeviceOffline  invalid parameter null");
            return false;
        }
        if (localAddr.isEmpty() || sinkName.isEmpty()) {
            Log.e(TAG, "localDeviceOffline  invalid parameter. isEmpty");
            return false;
        }
        boolean offlineSuccess = false;
        // Derived from sinkName the same way as in localDeviceOnline, so a sinkName without ':'
        // throws StringIndexOutOfBoundsException. The string is built before the switch, so this
        // happens even for office collaboration, which then uses the raw sinkName.
        String ipv6String = sinkName.substring(0, sinkName.indexOf(':')) + ":0.0.0.0:0";
        switch (serviceType) {
            case OFFICE_COLLABORATION_SERVICE:
                offlineSuccess = deviceOffline(localAddr + DELIMITER + serviceType.ordinal(), sinkName,
                        HmdfsDeviceType.LOCAL_DEVICE.ordinal());
                break;
            case PC_ACCESS_PHONE_SERVICE:
                // The listener runs first and the group second. deviceOffline is left of || so it
                // runs even after the listener succeeds, and either success makes the result true.
                offlineSuccess = mPcmlListener.localDeviceOffline(serviceType, ipv6String);
                offlineSuccess = deviceOffline(localAddr + DELIMITER + serviceType.ordinal(), ipv6String,
                        HmdfsDeviceType.LOCAL_DEVICE.ordinal()) || offlineSuccess;
                break;
            case PHONE_ACCESS_PC_SERVICE:
                offlineSuccess = deviceOffline(localAddr + DELIMITER + serviceType.ordinal(), ipv6String,
                        HmdfsDeviceType.LOCAL_DEVICE.ordinal());
                break;
            case ALL_SERVICE:
                offlineSuccess = deviceOffline(localAddr + DELIMITER + ServiceType.OFFICE_COLLABORATION_SERVICE.ordinal(),
                        sinkName, HmdfsDeviceType.LOCAL_DEVICE.ordinal());
                offlineSuccess = deviceOffline(localAddr + DELIMITER + ServiceType.PC_ACCESS_PHONE_SERVICE.ordinal(),
                        ipv6String, HmdfsDeviceType.LOCAL_DEVICE.ordinal()) || offlineSuccess;
                offlineSuccess = deviceOffline(localAddr + DELIMITER + ServiceType.PHONE_ACCESS_PC_SERVICE.ordinal(),
                        ipv6String, HmdfsDeviceType.LOCAL_DEVICE.ordinal()) || offlineSuccess;
                // The listener receives ALL_SERVICE after all three groups are handled; the result
                // is true if any of the four steps succeeded.
                offlineSuccess = mPcmlListener.localDeviceOffline(serviceType, ipv6String) || offlineSuccess;
                break;
            case PHONE_ACCESS_PC_MEDIA_LIBRARY_SERVICE:
                offlineSuccess = mPcmlListener.localDeviceOffline(serviceType, ipv6String);
                break;
            default:
                break;
        }
        return offlineSuccess;
    }

    /**
     * inform remote device specify service type offline.
     *
     * @param localAddr  prefix of the group name
     * @param sinkName   remote device address
     * @param serviceType  service type
     * @param triggerType  trigger type
     *
     * @return boolean
     */
    public boolean remoteDeviceOffline(String localAddr, String sinkName, ServiceType serviceType, TriggerType triggerType) {
        Log.i(TAG, "remoteDeviceOffline serviceType " + serviceType);
        // Mirrors remoteDeviceOnline: office collaboration alone returns true before validation.
        if (serviceType == ServiceType.OFFICE_COLLABORATION_SERVICE) {
            return true;
        }
        if (localAddr == null || sinkName == null || mPcmlListener == null) {
            Log.e(TAG, "remoteDeviceOffline  invalid parameter null");
            return false;
        }
        if (localAddr.isEmpty() || sinkName.isEmpty()) {
            Log.e(TAG, "remoteDeviceOffline  invalid parameter. isEmpty");
            return false;
        }
        boolean offlineSuccess = false;
        switch (serviceType) {
            case PC_ACCESS_PHONE_SERVICE:
                // As in localDeviceOffline, the listener is called before the group, and both
                // always run.
                offlineSuccess = mPcmlListener.remoteDeviceOffline(serviceType, sinkName);
                offlineSuccess = deviceOffline(localAddr + DELIMITER + serviceType.ordinal(), sinkName,
                        HmdfsDeviceType.REMOTE_DEVICE.ordinal()) || offlineSuccess;
                break;
            case PHONE_ACCESS_PC_SERVICE:
                offlineSuccess = deviceOffline(localAddr + DELIMITER + serviceType.ordinal(), sinkName,
                        HmdfsDeviceType.REMOTE_DEVICE.ordinal());
                break;
            case ALL_SERVICE:
                // ALL_SERVICE also takes the device off the office collaboration group, even
                // though the single-type office case returns early above.
                offlineSuccess = deviceOffline(localAddr + DELIMITER + ServiceType.OFFICE_COLLABORATION_SERVICE.ordinal(),
                        sinkName, HmdfsDeviceType.REMOTE_DEVICE.ordinal());
                offlineSuccess = deviceOffline(localAddr + DELIMITER + ServiceType.PC_ACCESS_PHONE_SERVICE.ordinal(),
                        sinkName, HmdfsDeviceType.REMOTE_DEVICE.ordinal()) || offlineSuccess;
                offlineSuccess = deviceOffline(localAddr + DELIMITER + ServiceType.PHONE_ACCESS_PC_SERVICE.ordinal(),
                        sinkName, HmdfsDeviceType.REMOTE_DEVICE.ordinal()) || offlineSuccess;
                offlineSuccess = mPcmlListener.remoteDeviceOffline(serviceType, sinkName) || offlineSuccess;
                break;
            // PHONE_ACCESS_PC_MEDIA_LIBRARY_SERVICE lands here, so it returns false without
            // reaching the listener.
            default:
                break;
        }
        return offlineSuccess;
    }

    /**
     * obtain distributed directory of office collaboration.
     *
     * @param sinkName   prefix of the group name
     *
     * @return output String
     */
    public String getOfficeCollaborationDistributedDir(String sinkName) {
        Log.i(TAG, "getOfficeCollaborationDistributedDir groupName " + sinkName);
        // Returns "" rather than null on every failure path: a null name, a service that is not
        // alive, a nonzero status, or a null string in the reply.
        if (sinkName == null) {
            return "";
        }
        if (!checkServiceAlive()) {
            return "";
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String dir = "";
        try {
            // Built with the office collaboration ordinal, so it matches the group name that
            // startHmdfsService creates for that type.
            String gName = sinkName + DELIMITER + ServiceType.OFFICE_COLLABORATION_SERVICE.ordinal();
            data.writeString(gName);
            transact(data, reply, ServiceOpcode.OPCODE_GET_GROUP_DIR.ordinal());
            // The status is read first, and the directory string is read only when the status is
            // 0, following the reply's layout.
            int retCode = reply.readInt();
            if (retCode == 0) {
                dir = reply.readString();
            }
        } finally {
            // Both Parcels are recycled on every path, including exceptions thrown while
            // marshalling.
            data.recycle();
            reply.recycle();
        }
        Log.d(TAG, "getOfficeCollaborationDistributedDir groupName = " + sinkName + " dir = " + dir);
        if (dir == null) {
            dir = "";
        }
        return dir;
    }

    /**
     * open a file by specifying a uri.
     *
     * @param context context
     * @param uri uri
     *
     * @return output bool value
     */
    public boolean openUriFile(Context context, Uri uri) {
        if (context == null) {
            Log.e(TAG, "openUriFile context is null");
            return false;
        }
        ParcelFileDescriptor pfd = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        FileDescriptor fd;

        try {
            // Starts read-only; write access is added only if the permission check below passes.
            int perModeToRemote = URI_FILE_READ_MASK;
            String modeToLocal = "r";
            // Checks this process's own pid and uid, so the answer reflects the grant this app
            // holds for the URI.
            int uriPermission = context.checkUriPermission(
                    uri, android.os.Process.myPid(), android.os.Process.myUid(), URI_FILE_WRITE_MASK);
            if (uriPermission == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "openUriFile checkUriPermission: " + uri.toString() + "have write permission");
                perModeToRemote |= URI_FILE_WRITE_MASK;
                modeToLocal = "rw";
            }
            // The local open mode follows the same permission result as the mode sent to the
            // service, so the two stay consistent.
            pfd = context.getContentResolver().openFileDescriptor(uri, modeToLocal);
            if (pfd == null) {
                Log.e(TAG, "openUriFile openFileDescriptor fail");
                return false;
            }
            fd = pfd.getFileDescriptor();
            // Written in order as URI string, descriptor, then mode int; the receiver reads the
            // Parcel positionally, so this order and these types form the message layout.
            data.writeString(uri.toString());
            data.writeFileDescriptor(fd);
            data.writeInt(perModeToRemote);
            transact(data, reply, ServiceOpcode.OPCODE_OPEN_URI_FILE.ordinal());
            int retCode = reply.readInt();
            if (retCode != 0) {
                return false;
            }
        } catch (IOException | SecurityException e) {
            // Covers failures to open the descriptor and permission errors; each returns false.
            Log.e(TAG, "openUriFile exception occurred: " + e.getMessage());
            return false;
        } finally {
            // Runs on every exit, including the early returns inside try, so the descriptor is
            // closed and both Parcels are recycled.
            try {
                if (pfd != null) {
                    pfd.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "ParcelFileDescriptor close exception occurred: " + e.getMessage());
            }
            data.recycle();
            reply.recycle();
        }
        return true;
    }

    /**
     * Waits for the mount point, then sends name, mode and path with OPCODE_CREATE_GROUP (code 4).
     * Returns true only on status 0; a lookup or transact failure leaves -1 and so returns false.
     */
    private boolean createGroup(String groupName, int mode, String path) {
        Log.d(TAG, "createGroup groupName = " + groupName + " groupType = " + mode + " packageName = " + path);
        if (!checkServiceAlive()) {
            return false;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeString(groupName);
            data.writeInt(mode);
            data.writeString(path);
            transact(data, reply, DFSPCAssistantHelper.ServiceOpcode.OPCODE_CREATE_GROUP.ordinal());
            int retCode = reply.readInt();
            if (retCode != 0) {
                return false;
            }
        } finally {
            data.recycle();
            reply.recycle();
        }
        return true;
    }

    /**
     * Same pattern with only the group name, sent as OPCODE_DELETE_GROUP (code 5).
     */
    private boolean deleteGroup(String groupName) {
        Log.d(TAG, " deleteGroup groupName = " + groupName);
        if (!checkServiceAlive()) {
            return false;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeString(groupName);
            transact(data, reply, DFSPCAssistantHelper.ServiceOpcode.OPCODE_DELETE_GROUP.ordinal());
            int retCode = reply.readInt();
            if (retCode != 0) {
                return false;
            }
        } finally {
            data.recycle();
            reply.recycle();
        }
        return true;
    }

    /**
     * Sends the group, the device string, the device type ordinal (LOCAL_DEVICE 0, REMOTE_DEVICE
     * 1) and the key with OPCODE_DEVICE_ONLINE (code 6). Returns true only when the status is 0.
     */
    private boolean deviceOnline(String groupName, String device, int deviceType, byte[] key) {
        Log.d(TAG, "deviceOnline groupName = " + groupName +
                " device = " + device +
                " deviceType = " + deviceType);
        if (!checkServiceAlive()) {
            return false;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeString(groupName);
            data.writeString(device);
            data.writeInt(deviceType);
            data.writeByteArray(key);
            transact(data, reply, ServiceOpcode.OPCODE_DEVICE_ONLINE.ordinal());
            int retCode = reply.readInt();
            if (retCode != 0) {
                return false;
            }
        } finally {
            data.recycle();
            reply.recycle();
        }
        return true;
    }

    /**
     * Like deviceOnline but without a key, sent as OPCODE_DEVICE_OFFLINE (code 7).
     */
    private boolean deviceOffline(String groupName, String device, int deviceType) {
        Log.d(TAG, "deviceOffline groupName = " + groupName +
                " device = " + device +
                " deviceType = " + deviceType);
        if (!checkServiceAlive()) {
            return false;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeString(groupName);
            data.writeString(device);
            data.writeInt(deviceType);
            transact(data, reply, ServiceOpcode.OPCODE_DEVICE_OFFLINE.ordinal());
            int retCode = reply.readInt();
            if (retCode != 0) {
                return false;
            }
        } finally {
            data.recycle();
            reply.recycle();
        }
        return true;
    }

    /**
     * receive remote message, always returns false here.
     *
     * @param action action id
     * @param flag flag number
     * @param message message string
     *
     * @return output boolean
     */
    public boolean recvRemoteMessage(int action, int flag, String message) {
        // All arguments are ignored; nothing is forwarded to the service or the listener.
        return false;
    }

    /**
     * Ordinals are sent as the group type: GROUP_HICOM is 1 and GROUP_HMDFS_SDCARD_SOCKET is 3.
     * Reordering or inserting constants changes the values on the wire.
     */
    private enum HmdfsGroupType {
        GROUP_SOCKET,
        GROUP_HICOM,
        GROUP_HMDFS_SOCKET,
        GROUP_HMDFS_SDCARD_SOCKET
    }

    /**
     * Ordinals are sent as the device type: LOCAL_DEVICE is 0 and REMOTE_DEVICE is 1.
     */
    private enum HmdfsDeviceType {
        LOCAL_DEVICE,
        REMOTE_DEVICE,
    }

    /**
     * Each constant's ordinal is its Binder transaction code, from OPCODE_GET_GROUP_DIR at 3 to
     * OPCODE_OPEN_URI_FILE at 11. Inserting or reordering constants shifts the codes of every
     * constant after them.
     */
    private enum ServiceOpcode {
        OPCODE_GET_APP_DIR,
        OPCODE_GET_BUNDLE_DIR,
        OPCODE_GET_SYSTEM_DIR,
        OPCODE_GET_GROUP_DIR,
        OPCODE_CREATE_GROUP,
        OPCODE_DELETE_GROUP,
        OPCODE_DEVICE_ONLINE,
        OPCODE_DEVICE_OFFLINE,
        OPCODE_GET_GROUP_NEIGHBOR_DIR,
        OPCODE_OFFICE_COLLABORATION_DIR,
        OPCEODE_AGENT_FILE_OPS,
        OPCODE_OPEN_URI_FILE,
    }
}
