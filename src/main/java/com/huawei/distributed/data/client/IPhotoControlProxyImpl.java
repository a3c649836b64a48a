package com.huawei.distributed.data.client;

import android.content.Context;

import com.huawei.hwddmp.RObject;

/**
 * the class for implement photo control
 */
public class IPhotoControlProxyImpl extends RObject implements IPhotoControlProxy {
    /**
     * used to construction method as a params
     */
    private static final String SOFT_LINK_BUS_NAME = "DDS";

    /**
     * constructor with parameters
     *
     * @param context,           Context
     * @param busName,           bus name string
     * @param objName,           object name string
     */
    public IPhotoControlProxyImpl(Context context, String busName, String objName) {
        // The version argument is always "DDS".
        super(context, busName, objName, SOFT_LINK_BUS_NAME, PhotoControlStub.class, new Class[] {}, new Object[] {});
    }

    /**
     * get soft link path for current mediaId
     *
     * @param nameSpace,       nameSpace string
     * @param mediaId,         mediaId string
     * @param pkgName,         package name
     * @return string    soft link path
     */
    @Override
    public synchronized String createMediaDistributedPath(String pkgName, String nameSpace, String mediaId) {
        // Both overloads share the remote name. The parameter types choose between them, and
        // synchronized serializes calls on this proxy.
        final Class<?>[] parameterTypes = new Class[] {String.class, String.class, String.class};
        Object res = invoke("createMediaDistributedPath", parameterTypes, new Object[] {pkgName, nameSpace, mediaId});
        // An empty string stands for no result or a non-String result.
        return (res instanceof String) ? (String) res : "";
    }

    /**
     * get soft link path for all mediaIds
     *
     * @param nameSpace,       nameSpace string
     * @param items,           all of the mediaIds
     * @param pkgName,         package name
     * @return RPhotoPathList, string
     */
    @Override
    public synchronized RPhotoPathList createMediaDistributedPath(String pkgName, RPhotoPathList items,
        String nameSpace) {
        final Class<?>[] parameterTypes = new Class[] {String.class, RPhotoPathList.class, String.class};
        Object res = invoke("createMediaDistributedPath", parameterTypes, new Object[] {pkgName, items, nameSpace});
        // Returns null when the result is missing or of another type.
        return (res instanceof RPhotoPathList) ? (RPhotoPathList) res : null;
    }
}
