/*
 * Stand-in for the media library's client operations (ohos.media.medialibrary.engine
 * .AppBusinessHandler): each key is sent to the media library service. Without the service every
 * key fails with SERVICE_UNAVAILABLE.
 */

package ohos.media.medialibrary.engine;

import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.huawei.media.medialibrary.IMediaLibraryService;

import java.util.ArrayList;
import java.util.List;

import ohos.media.medialibrary.adapter.AContext;
import ohos.media.medialibrary.thumbnail.operation.ret.BatchResult;

/**
 * Batch thumbnail calls; the returned lists hold only the keys that failed.
 */
public class AppBusinessHandler {
    /**
     * The service is not connected.
     */
    public static final int SERVICE_UNAVAILABLE = -1;

    /**
     * The service call failed.
     */
    public static final int REMOTE_ERROR = -2;

    private interface KeyCall {
        int call(IMediaLibraryService service, int index, String key) throws RemoteException;
    }

    public boolean hasThumbnail(String key, IMediaLibraryService service) {
        try {
            return service != null && service.hasThumbnail(key);
        } catch (RemoteException e) {
            return false;
        }
    }

    public List<BatchResult> putThumbnails(String[] keys, List<byte[]> data, AContext context,
        IMediaLibraryService service) {
        return forEachKey(keys, service, (s, i, key) -> s.putThumbnail(key, i < data.size() ? data.get(i) : null));
    }

    public ParcelFileDescriptor getThumbnail(String key, IMediaLibraryService service) {
        try {
            return service == null ? null : service.getThumbnail(key);
        } catch (RemoteException e) {
            return null;
        }
    }

    public List<BatchResult> deleteThumbnails(String[] keys, IMediaLibraryService service) {
        return forEachKey(keys, service, (s, i, key) -> s.deleteThumbnail(key));
    }

    public List<BatchResult> setReferences(String[] keys, IMediaLibraryService service) {
        return forEachKey(keys, service, (s, i, key) -> s.setReference(key));
    }

    public List<BatchResult> removeReferences(String[] keys, IMediaLibraryService service) {
        return forEachKey(keys, service, (s, i, key) -> s.removeReference(key));
    }

    /**
     * The stored path of each key; null for keys without one.
     */
    public List<String> getPathByThumbnailKey(String[] keys, IMediaLibraryService service) {
        List<String> paths = new ArrayList<>();
        for (String key : keys) {
            String path = null;
            try {
                path = service == null ? null : service.getPath(key);
            } catch (RemoteException e) {
                path = null;
            }
            paths.add(path);
        }
        return paths;
    }

    private List<BatchResult> forEachKey(String[] keys, IMediaLibraryService service, KeyCall call) {
        List<BatchResult> failures = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            if (service == null) {
                failures.add(new BatchResult(SERVICE_UNAVAILABLE, "service unavailable", keys[i]));
                continue;
            }
            try {
                int code = call.call(service, i, keys[i]);
                if (code != 0) {
                    failures.add(new BatchResult(code, "failed", keys[i]));
                }
            } catch (RemoteException e) {
                failures.add(new BatchResult(REMOTE_ERROR, e.getMessage(), keys[i]));
            }
        }
        return failures;
    }
}
