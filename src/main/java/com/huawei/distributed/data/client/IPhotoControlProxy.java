package com.huawei.distributed.data.client;

/**
 * the interface class for photo control 
 */
public interface IPhotoControlProxy {
    /**
     * get soft link path of current mediaId
     *
     * @param pkgName package name
     * @param nameSpace name space
     * @param mediaId file name
     *
     * @return string, the soft link path of current mediaId
     */
    String createMediaDistributedPath(String pkgName, String nameSpace, String mediaId);

    /**
     * get soft link path of all mediaId
     *
     * @param nameSpace namespace string
     * @param items RPhotoPathList
     * @param pkgName package name
     * @return RPhotoPathList, all of softlink paths for this mediaIds
     */
    RPhotoPathList createMediaDistributedPath(String pkgName, RPhotoPathList items, String nameSpace);
}
