/*
 * Turns media URIs into distributed paths for a given network id through a remote-link handler
 * from PhotoFileHandler. It handles a single URI or a whole RPhotoPathList, and all callers use
 * one lazily created shared instance.
 */
package com.huawei.distributed.data.client;

import java.util.ArrayList;
import java.util.List;

public class PhotoControlImpl {
    private static final String TAG = PhotoControlImpl.class.getSimpleName();

    private static final Object LOCK = new Object();
    private final static Object LOCKMETHOD = new Object();
    private static PhotoControlImpl instance = null;

    private PhotoControlImpl() {
    }

    public static PhotoControlImpl getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new PhotoControlImpl();
            }
            return instance;
        }
    }

    /**
     * Runs the handler and removes only the first "merge_view/" from its result, e.g.
     * "a/merge_view/b" becomes "a/b".
     */
    public String createMediaDistributedPath(String networkId, String uri, String honourPackageName) {
        return PhotoFileHandler
            .generateCreateRemoteLinkHandler(networkId, uri, honourPackageName)
            .handle()
            .replaceFirst("merge_view/", "");
    }

    public RPhotoPathList createMediaDistributedPath(String networkId, RPhotoPathList uriPathList, String
        honourPackageName) {
        // Each input URI yields one output path, in the same order as the input list.
        List<String> retList = new ArrayList<>();
        uriPathList.getPathList().forEach(uri -> retList.add(createMediaDistributedPath(networkId, uri,
            honourPackageName)));
        return new RPhotoPathList(retList);
    }
}
