package com.huawei.distributed.file;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Distributed file manager is used to get the path of distributed directory
 */
public class DistributedFileManager {
    private static final String DISTRIBUTED_MOUNT_POINT = "/mnt/mdfs/groups";
    private static final String DISTRIBUTED_FILE_SERVICE = "com.huawei.mdfs.DistributedFileService";

    /**
     * Sent as the deviceType field in online and offline transactions.
     */
    private static final int LOCAL_DEVICE = 0;
    private static final int REMOTE_DEVICE = 1;

    /**
     * Transaction codes passed to the native service; each one must match the operation the
     * service expects for that code.
     */
    private static final int OPCODE_GET_APP_DIR = 1;
    private static final int OPCODE_GET_SYSTEM_DIR = 2;
    private static final int OPCODE_GET_GROUP_DIR = 3;
    private static final int OPCODE_CREATE_GROUP = 4;
    private static final int OPCODE_DELETE_GROUP = 5;
    private static final int OPCODE_DEVICE_ONLINE = 6;
    private static final int OPCODE_DEVICE_OFFLINE = 7;

    /**
     * Used as the userId when a caller gives none.
     */
    private static final int DEFAULT_UID = -1;

    /**
     * Notify the device online for local device
     * @param groupId Group ID
     * @param udid Unique device ID
     * @param userId User ID
     * @return Service status
     * @throws DistributedFileException Exception from distributed file service
     */
    public boolean localDeviceOnline(final String groupId, final String udid, int userId)
        throws DistributedFileException {
        // The group is created before the device is reported online. createGroup either returns
        // true or throws, so a failure there means deviceOnline is never sent.
        return createGroup(groupId, userId) && deviceOnline(groupId, udid, LOCAL_DEVICE);
    }

    /**
     * Notify the device offline for local device
     * @param groupId Group ID
     * @param udid Unique device ID
     * @return Service status
     * @throws DistributedFileException Exception from distributed file service
     */
    public boolean localDeviceOffline(final String groupId, final String udid) throws DistributedFileException {
        // This is the reverse of localDeviceOnline: the device goes offline before its group is
        // deleted. If deviceOffline throws, the group is left in place.
        return deviceOffline(groupId, udid, LOCAL_DEVICE) && deleteGroup(groupId);
    }

    /**
     * Notify the device online for remote device
     * @param groupId Group ID
     * @param udid Unique device ID
     * @return Service status
     * @throws DistributedFileException Exception from distributed file service
     */
    public boolean remoteDeviceOnline(final String groupId, final String udid) throws DistributedFileException {
        return deviceOnline(groupId, udid, REMOTE_DEVICE);
    }

    /**
     * Notify the device offline for remote device
     * @param groupId Group ID
     * @param udid Unique device ID
     * @return Service status
     * @throws DistributedFileException Exception from distributed file service
     */
    public boolean remoteDeviceOffline(final String groupId, final String udid) throws DistributedFileException {
        return deviceOffline(groupId, udid, REMOTE_DEVICE);
    }

    /**
     * Get the app distributed folder
     * @param packageName Package name
     * @return Distributed directory
     * @throws DistributedFileException Exception from distributed file service
     */
    public String getAppDistributedDir(final String packageName) throws DistributedFileException {
        if (packageName == null || packageName.isEmpty()) {
            throw new DistributedFileException("Invalid package name");
        }

        Parcel data = Parcel.obtain();
        data.writeString(packageName);
        Parcel reply = invokeNativeService(data, OPCODE_GET_APP_DIR);

        // The reply is read as a status int followed by a directory string. Only status 0 with a
        // non-empty directory is accepted, so this method never returns null or an empty string.
        int ret = reply.readInt();
        String dir = reply.readString();
        reply.recycle();
        if (ret != 0 || dir == null || dir.isEmpty()) {
            throw new DistributedFileException("Distributed file service return error " + ret);
        }

        return dir;
    }

    /**
     * Get the system distributed folder
     * @param systemType System type
     * @return Distributed directory
     * @throws DistributedFileException Exception from distributed file service
     */
    public String getSystemDistributedDir(final String systemType) throws DistributedFileException {
        return getSystemDistributedDir(systemType, DEFAULT_UID);
    }

    /**
     * Get the system distributed folder
     * @param systemType System type
     * @param userId User ID
     * @return Distributed directory
     * @throws DistributedFileException Exception from distributed file service
     */
    public String getSystemDistributedDir(final String systemType, final int userId) throws DistributedFileException {
        if (systemType == null || systemType.isEmpty()) {
            throw new DistributedFileException("Invalid system directory");
        }

        Parcel data = Parcel.obtain();
        data.writeString(systemType);
        // The fields are written as systemType then userId; the service reads them in that order.
        data.writeInt(userId);
        Parcel reply = invokeNativeService(data, OPCODE_GET_SYSTEM_DIR);

        int ret = reply.readInt();
        String dir = reply.readString();
        reply.recycle();
        if (ret != 0 || dir == null || dir.isEmpty()) {
            throw new DistributedFileException("Distributed file service return error " + ret);
        }

        return dir;
    }

    /**
     * Get the local group distributed folder
     * @param groupId Group ID
     * @return Distributed directory
     * @throws DistributedFileException Exception from distributed file service
     */
    public String getGroupDistributedDir(final String groupId) throws DistributedFileException {
        if (groupId == null || groupId.isEmpty()) {
            throw new DistributedFileException("Invalid group name");
        }

        Parcel data = Parcel.obtain();
        data.writeString(groupId);
        Parcel reply = invokeNativeService(data, OPCODE_GET_GROUP_DIR);

        int ret = reply.readInt();
        String dir = reply.readString();
        reply.recycle();
        if (ret != 0 || dir == null || dir.isEmpty()) {
            throw new DistributedFileException("Distributed file service return error " + ret);
        }

        return dir;
    }

    /**
     * Returns true or throws; it never returns false. deleteGroup, deviceOnline and deviceOffline
     * follow the same rule.
     */
    private boolean createGroup(final String groupId, int userId) throws DistributedFileException {
        if (groupId == null || groupId.isEmpty()) {
            throw new DistributedFileException("Invalid group name");
        }

        Parcel data = Parcel.obtain();
        data.writeString(groupId);
        data.writeInt(userId);
        Parcel reply = invokeNativeService(data, OPCODE_CREATE_GROUP);

        int ret = reply.readInt();
        reply.recycle();
        if (ret != 0) {
            throw new DistributedFileException("Distributed file service return error " + ret);
        }

        return true;
    }

    private boolean deleteGroup(final String groupId) throws DistributedFileException {
        if (groupId == null || groupId.isEmpty()) {
            throw new DistributedFileException("Invalid group name");
        }

        Parcel data = Parcel.obtain();
        data.writeString(groupId);
        Parcel reply = invokeNativeService(data, OPCODE_DELETE_GROUP);

        int ret = reply.readInt();
        reply.recycle();
        if (ret != 0) {
            throw new DistributedFileException("Distributed file service return error " + ret);
        }

        return true;
    }

    private boolean deviceOnline(final String groupId, final String udid, int deviceType)
        throws DistributedFileException {
        if (groupId == null || groupId.isEmpty()) {
            throw new DistributedFileException("Invalid group name");
        }

        if (udid == null || udid.isEmpty()) {
            throw new DistributedFileException("Invalid device");
        }

        // The write order is groupId, udid, deviceType. Null or empty IDs are rejected above,
        // before anything reaches the service.
        Parcel data = Parcel.obtain();
        data.writeString(groupId);
        data.writeString(udid);
        data.writeInt(deviceType);
        Parcel reply = invokeNativeService(data, OPCODE_DEVICE_ONLINE);

        int ret = reply.readInt();
        reply.recycle();
        if (ret != 0) {
            throw new DistributedFileException("Distributed file service return error " + ret);
        }

        return true;
    }

    private boolean deviceOffline(final String groupId, final String udid, int deviceType)
        throws DistributedFileException {
        if (groupId == null || groupId.isEmpty()) {
            throw new DistributedFileException("Invalid group name");
        }

        if (udid == null || udid.isEmpty()) {
            throw new DistributedFileException("Invalid device");
        }

        Parcel data = Parcel.obtain();
        data.writeString(groupId);
        data.writeString(udid);
        data.writeInt(deviceType);
        Parcel reply = invokeNativeService(data, OPCODE_DEVICE_OFFLINE);

        int ret = reply.readInt();
        reply.recycle();
        if (ret != 0) {
            throw new DistributedFileException("Distributed file service return error " + ret);
        }

        return true;
    }

    /**
     * The mount point is checked first. If /mnt/mdfs/groups is missing or is not a directory, the
     * service counts as not running and no binder call is made.
     */
    private Parcel invokeNativeService(Parcel data, int opcode) throws DistributedFileException {
        File file = new File(DISTRIBUTED_MOUNT_POINT);
        if (!file.exists() || !file.isDirectory()) {
            data.recycle();
            throw new DistributedFileException("Failed to get distributed file service, it is not running");
        }

        Parcel reply = null;
        try {
            // ServiceManager is hidden API, so it is looked up by reflection
            Class<?> serviceClass = Class.forName("android.os.ServiceManager");
            Method method = serviceClass.getMethod("getService", String.class);
            Object obj = method.invoke(serviceClass.newInstance(), DISTRIBUTED_FILE_SERVICE);
            if (!(obj instanceof IBinder)) {
                throw new DistributedFileException("Failed to get distributed file service");
            }

            reply = Parcel.obtain();
            // Flag 0 makes this a blocking two-way call, so the reply is filled in when transact
            // returns. A false result is turned into an exception.
            if (!((IBinder) obj).transact(opcode, data, reply, 0)) {
                reply.recycle();
                throw new DistributedFileException("Failed to invoke distributed file service, transact failed");
            }

            return reply;
        } catch (ClassNotFoundException | NoSuchMethodException |
            IllegalAccessException | InstantiationException |
            InvocationTargetException | RemoteException |
            SecurityException | IllegalArgumentException e) {
            // Reflection, binder and argument failures are all wrapped in DistributedFileException
            // with the cause kept, so callers only handle that one type.
            if (reply != null) {
                reply.recycle();
            }
            throw new DistributedFileException("Failed to invoke distributed file service, exception happened", e);
        } finally {
            data.recycle();
        }
    }
}
