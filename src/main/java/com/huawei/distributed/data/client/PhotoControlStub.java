/*
 * Implements IPhotoControlProxy by passing both overloads straight to the shared PhotoControlImpl
 * instance.
 */
package com.huawei.distributed.data.client;

/**
 * 本地图库服务实现
 */
public class PhotoControlStub implements IPhotoControlProxy {

    @Override
    public String createMediaDistributedPath(String networkId, String uri, String honourPackageName) {
        return PhotoControlImpl.getInstance().createMediaDistributedPath(networkId, uri, honourPackageName);
    }

    @Override
    public RPhotoPathList createMediaDistributedPath(String networkId, RPhotoPathList uriPathList,
        String honourPackageName) {
        return PhotoControlImpl.getInstance().createMediaDistributedPath(networkId, uriPathList,
            honourPackageName);
    }

}
