/*
 * Builds a key at a fixed size from either a Fresco ImageRequest or a MediaItem, ignoring the
 * parameter passed to make. A request is turned into a key directly by
 * FrescoUtils.generateKvKeyWithSize. An item is first wrapped in a FrescoImageRequest with memory
 * cache disabled, and the size is appended to its source URI. A missing size, a missing input or a
 * null source URI produces an empty string.
 */
package com.huawei.gallery.photoshare.kvdb;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Size;

import com.android.gallery3d.data.MediaItem;
import com.facebook.imagepipeline.request.ImageRequest;
import com.huawei.gallery.fresco.FrescoImageRequest;
import com.huawei.gallery.fresco.FrescoUtils;

public class FrescoOldKeyGenerator implements KeyGenerator {
    private final Size mSize;
    private final ImageRequest mRequest;
    private final MediaItem mItem;

    public FrescoOldKeyGenerator(ImageRequest request, Size size) {
        this(request, null, size);
    }

    public FrescoOldKeyGenerator(MediaItem item, Size size) {
        this(null, item, size);
    }

    /**
     * Each public constructor sets exactly one of request and item. If both were set, make would
     * use the request.
     */
    private FrescoOldKeyGenerator(ImageRequest request, MediaItem item, Size size) {
        mRequest = request;
        mItem = item;
        mSize = size;
    }

    @Override
    public String make(KvParameter param) {
        if (mSize == null || (mItem == null && mRequest == null)) {
            return "";
        }

        if (mRequest != null) {
            return FrescoUtils.generateKvKeyWithSize(mRequest, mSize.getWidth(), mSize.getHeight()).orElse("");
        } else {
            FrescoImageRequest.Options options = new FrescoImageRequest.Options(mSize.getWidth(), mSize.getHeight())
                    .disableMemoryCache(true);
            FrescoImageRequest request = new FrescoImageRequest.Builder(mItem, options).build();
            Uri uri = null;
            if (request.request != null) {
                uri = request.request.getSourceUri();
            }
            if (uri == null) {
                return "";
            }
            String info = uri.toString();
            return TextUtils.isEmpty(info) ? "" : FrescoUtils
                    .appendRequestSize(uri, mSize.getWidth(), mSize.getHeight()).toString();
        }
    }
}
