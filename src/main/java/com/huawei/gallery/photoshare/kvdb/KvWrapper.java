/*
 * Moves thumbnail bytes between two KvManager stores: the one from KvFactory.get(), which serves
 * reads and writes, and the one from KvFactory.get(Kvdb.PS), whose entries are moved into the
 * first on read. KvFactory.isMediaLibraryEnabled() decides how keys are built. When it is on, keys
 * go through CustomKeyConverter or MediaLibraryKeyGenerator, and lookups fall back to the second
 * store, copying any hit into the first and deleting it from the second. Each successful store
 * insert or delete is mirrored into KvKeyDatabase, which keeps the stored key with its source key
 * or info. Slow work runs on a shared two-thread pool, so the async methods return before anything
 * is written.
 */
package com.huawei.gallery.photoshare.kvdb;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Size;

import androidx.core.content.FileProvider;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.utils.DecodeUtils;
import com.android.gallery3d.util.DrmUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.PriorityThreadFactory;
import com.android.gallery3d.util.TraceControllerUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.data.Cacheable;
import com.huawei.gallery.data.KvKey;
import com.huawei.gallery.database.KvKeyDatabase;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.multimedia.camerakit.ThumbnailKeys;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class KvWrapper {
    private static final int CORE_POOL_SIZE = 2;
    private static final long KEEP_ALIVE_TIME = 10;
    private static final int MAX_POOL_SIZE = 2;
    private static final int MIN_SIZE = 256;
    private static final int TARGET_SIZE = 360;
    private static final String TAG = LogTags.getAppTag(KvWrapper.class.getSimpleName());
    /**
     * Square edge lengths for which rebuildKvKeys makes one key each, so each photo it accepts
     * yields five keys.
     */
    private static final int[] THUMB_SIZE_ARRAYS = {64, 128, 256, 512, 1024};
    /**
     * volatile so that a thread which sees a non-null value in getInstance() also sees the fully
     * built fields; creation itself is serialized in init().
     */
    private static volatile KvWrapper sInstance = null;
    private final ThreadPoolExecutor mCacheJobExecutor;
    private final KvManager mCurrentManager;
    private final KvManager mPhotoShare;

    private KvWrapper() {
        this.mPhotoShare = KvFactory.get(Kvdb.PS);
        this.mCurrentManager = KvFactory.get();
        // With an unbounded LinkedBlockingQueue the pool never grows past the two core threads and
        // queued jobs wait without limit; DiscardPolicy only takes effect after the executor is
        // shut down, and then it drops jobs silently.
        this.mCacheJobExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), new PriorityThreadFactory("kv-tp", 10), new ThreadPoolExecutor.DiscardPolicy());
    }

    /**
     * Double-checked lazy creation: the unlocked null test keeps the common path cheap, and init()
     * repeats the test under the class lock, so two racing callers still build only one instance.
     */
    public static KvWrapper getInstance() {
        if (sInstance == null) {
            init();
        }
        return sInstance;
    }

    private static synchronized void init() {
        if (sInstance == null) {
            sInstance = new KvWrapper();
        }
    }

    public boolean has(String key) {
        return this.mCurrentManager.has(key);
    }

    /**
     * With the media library on, this checks the converted key in the current store, then the raw
     * key in the second store, because an entry that no read has migrated yet still sits there
     * under its raw key. With it off, only the second store is consulted.
     */
    public boolean hasCustomKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (!KvFactory.isMediaLibraryEnabled()) {
            return this.mPhotoShare.has(key);
        }
        if (this.mCurrentManager.has(new CustomKeyConverter(key).make(null)) || this.mPhotoShare.has(key)) {
            return true;
        }
        return false;
    }

    public boolean deleteAll() {
        boolean result = this.mCurrentManager.deleteAll();
        // The current manager may be the same object as the photo-share one; the inequality check
        // stops the same store being cleared twice. The photo-share store is cleared whatever the
        // first delete returned.
        return (this.mCurrentManager != this.mPhotoShare && this.mPhotoShare.deleteAll()) || result;
    }

    /**
     * Stores cloud thumbnail bytes under sharedId, then removes the source file; if the insert
     * fails the file is kept. The KvKeyDatabase record carries JSON info holding the type and file
     * path, which MediaLibraryKvCleaner.decorate turns into an empty KvKey.
     */
    public void insertAndDeleteAsync(String sharedId, String path, byte[] bytes) {
        if (TextUtils.isEmpty(sharedId) || TextUtils.isEmpty(path) || bytes == null || bytes.length == 0) {
            return;
        }
        this.mCacheJobExecutor.execute(() -> {
            JsonObject info = new JsonObject();
            info.addProperty("type", "cloud_thumbnail");
            info.addProperty("filePath", path);
            KvKey kvKey = new KvKey(sharedId, info.toString());
            if (this.mCurrentManager.insert(kvKey.key, bytes)) {
                KvKeyDatabase.getInstance(GalleryUtils.getContext()).insert(kvKey);
                if (new File(path).exists()) {
                    boolean result = new File(path).delete();
                    GalleryLog.debug(TAG, "clear thumbnail file result: " + result);
                }
            }
        });
    }

    /**
     * Moves a thumbnail file into the current store under a media-library key whose size is
     * computed from the original dimensions and the file, then deletes the file. Does nothing when
     * the media library is off or when the file is gone by the time the job runs.
     */
    public void deleteThumbnailAsync(String path, KvParameter thumbParameter) {
        if (TextUtils.isEmpty(path) || thumbParameter == null) {
            return;
        }
        if (!KvFactory.isMediaLibraryEnabled()) {
            return;
        }
        this.mCacheJobExecutor.execute(() -> {
            if (!new File(path).exists()) {
                return;
            }
            Size thumbSize = KvUtils.calcThumbnailSizeByPath(thumbParameter.oriWidth, thumbParameter.oriHeight, path);
            KvParameter kvParameter = new KvParameter.Builder(thumbParameter).withWidth(thumbSize.getWidth()).withHeight(thumbSize.getHeight()).build();
            String key = new MediaLibraryKeyGenerator().make(kvParameter);
            try {
                byte[] bytes = Files.readAllBytes(Paths.get(path));
                // An empty file is neither stored nor deleted.
                if (bytes.length != 0) {
                    if (this.mCurrentManager.insert(key, bytes)) {
                        boolean result = new File(path).delete();
                        GalleryLog.debug(TAG, "clear thumbnail file result: " + result);
                    }
                }
            } catch (IOException e) {
                GalleryLog.error(TAG, "failed to read thumbnail file");
            } finally {
                String subPath = thumbParameter.thumbnailPath;
                if (!TextUtils.isEmpty(subPath) && path.startsWith(PhotoShareUtils.getPhotoShareLcdPath())) {
                    deleteThumbnailAsync(subPath);
                }
            }
        });
    }

    public void deleteThumbnailAsync(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        this.mCacheJobExecutor.execute(() -> {
            if (new File(path).exists()) {
                boolean result = new File(path).delete();
                GalleryLog.debug(TAG, "clear thumbnail file result: " + result);
            }
        });
    }

    /**
     * Synchronous form of insertAsyncKeyConverted. The stored key is the converted one when the
     * media library is on and the raw key otherwise, while the KvKeyDatabase record always keeps
     * the raw key as info. Returns false for empty input or a failed insert, and the record is
     * written only after a successful insert.
     */
    public boolean insertKeyConverted(String key, byte[] bytes) {
        if (TextUtils.isEmpty(key) || bytes == null || bytes.length == 0) {
            return false;
        }
        KvKey kvKey;
        boolean result;
        if (!KvFactory.isMediaLibraryEnabled()) {
            kvKey = new KvKey(key, key);
            result = this.mCurrentManager.insert(key, bytes);
        } else {
            kvKey = new KvKey(new CustomKeyConverter(key).make(null), key);
            result = this.mCurrentManager.insert(kvKey.key, bytes);
        }
        if (result) {
            KvKeyDatabase.getInstance(GalleryUtils.getContext()).insert(kvKey);
        }
        return result;
    }

    /**
     * A separate key is required only when the media library is on; otherwise sharedId serves as
     * both stored key and info, and key is ignored. Validation happens on the caller's thread and
     * the write happens later on the pool.
     */
    public void insertAsync(String sharedId, String key, byte[] value) {
        boolean lackParams = KvFactory.isMediaLibraryEnabled() && TextUtils.isEmpty(key);
        if (TextUtils.isEmpty(sharedId) || lackParams || value == null || value.length == 0) {
            return;
        }
        this.mCacheJobExecutor.execute(() -> {
            KvKey kvKey;
            if (!KvFactory.isMediaLibraryEnabled()) {
                kvKey = new KvKey(sharedId, sharedId);
            } else {
                kvKey = new KvKey(key, sharedId);
            }
            if (this.mCurrentManager.insert(kvKey.key, value)) {
                KvKeyDatabase.getInstance(GalleryUtils.getContext()).insert(kvKey);
            }
        });
    }

    /**
     * Same key choice as insertKeyConverted, but run on the pool, so the caller never learns
     * whether the insert succeeded.
     */
    public void insertAsyncKeyConverted(String key, byte[] bytes) {
        if (TextUtils.isEmpty(key) || bytes == null || bytes.length == 0) {
            return;
        }
        this.mCacheJobExecutor.execute(() -> {
            KvKey kvKey;
            if (KvFactory.isMediaLibraryEnabled()) {
                kvKey = new KvKey(new CustomKeyConverter(key).make(null), key);
            } else {
                kvKey = new KvKey(key, key);
            }
            if (this.mCurrentManager.insert(kvKey.key, bytes)) {
                KvKeyDatabase.getInstance(GalleryUtils.getContext()).insert(kvKey);
            }
        });
    }

    /**
     * Looks in three places in order: the current store under the converted key (only with the
     * media library on), the second store under the raw key, then the file the key names. A hit in
     * the second store is copied to the current store and deleted from the second even if the copy
     * failed. A bitmap decoded from the file is returned at once and cached in the background.
     */
    public Optional<Bitmap> tryGetAndCacheBitmap(String key, BitmapFactory.Options options) {
        byte[] bytes = new byte[0];
        String keyInMl = new CustomKeyConverter(key).make(null);
        if (KvFactory.isMediaLibraryEnabled()) {
            bytes = this.mCurrentManager.getBytes(keyInMl);
        }
        if (bytes.length > 0) {
            options.outHeight = 101102;
            return Optional.ofNullable(BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options));
        }
        byte[] bytes2 = this.mPhotoShare.getBytes(key);
        if (bytes2.length > 0) {
            if (this.mCurrentManager.insert(keyInMl, bytes2)) {
                KvKeyDatabase.getInstance(GalleryUtils.getContext()).insert(new KvKey(keyInMl, key));
            }
            this.mPhotoShare.delete(key);
            options.outHeight = 101102;
            return Optional.ofNullable(BitmapFactory.decodeByteArray(bytes2, 0, bytes2.length, options));
        } else if (!PhotoShareDataUtils.isThumbPath(key)) {
            GalleryLog.error(TAG, "can not get bitmap: not thumb path.");
            return Optional.empty();
        } else if (!new File(key).exists()) {
            return Optional.empty();
        } else {
            TraceControllerUtils.beginSection("tryGetAndCacheBitmap decode origin");
            Bitmap bitmap = decodeOriginal(key);
            TraceControllerUtils.endSection();
            if (bitmap != null) {
                TraceControllerUtils.beginSection("tryGetAndCacheBitmap cache");
                // The mutable ARGB_8888 copy is compressed on the caller's thread before the job
                // is queued, so it can be recycled right after while the returned bitmap stays
                // untouched.
                Bitmap clone = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                // With the media library on, the entry is cached under the converted key, so the
                // first lookup above finds it on the next call.
                String keyInCache = !KvFactory.isMediaLibraryEnabled() ? key : keyInMl;
                byte[] content = BitmapUtils.compressToBytes(clone);
                this.mCacheJobExecutor.execute(() -> {
                    if (this.mCurrentManager.insert(keyInCache, content)) {
                        KvKeyDatabase.getInstance(GalleryUtils.getContext()).insert(new KvKey(keyInCache, key));
                    }
                });
                clone.recycle();
                TraceControllerUtils.endSection();
            }
            return Optional.ofNullable(bitmap);
        }
    }

    /**
     * Decodes a downscaled thumbnail from the file, switching to DRM preview mode for protected
     * files; MIN_SIZE and TARGET_SIZE are passed to DecodeUtils.decodeThumbnail.
     */
    private Bitmap decodeOriginal(String path) {
        BitmapFactory.Options options = BitmapUtils.getDefaultOptions();
        if (DrmUtils.isDrmFile(path)) {
            DrmUtils.inPreviewMode(options);
        }
        return DecodeUtils.decodeThumbnail(path, options, MIN_SIZE, TARGET_SIZE, 2.0f);
    }

    /**
     * Type 0 is skipped; every other type from MediaItem.getTypeThumbnailArrays() goes through
     * delete(item, type), which clears both stores.
     */
    public void deleteAll(MediaItem item) {
        if (item == null || TextUtils.isEmpty(item.getFilePath())) {
            GalleryLog.warning(TAG, "input params is wrong.");
            return;
        }
        for (int typeThumbnail : MediaItem.getTypeThumbnailArrays()) {
            if (typeThumbnail != 0) {
                delete(item, typeThumbnail);
            }
        }
    }

    /**
     * Deletes from the current store only; the KvKeyDatabase record is removed only after the
     * store delete succeeds, so a failed delete leaves store and record in step.
     */
    public boolean delete(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (!this.mCurrentManager.delete(key)) {
            return false;
        }
        KvKeyDatabase.getInstance(GalleryUtils.getContext()).delete(key);
        return true;
    }

    /**
     * Batch form used by deleteKv. It does nothing unless the media library is on, and, as in
     * delete(String), the records are removed only when the store delete reports success.
     */
    private boolean delete(String[] keys) {
        if (ListUtil.isEmpty(keys) || !KvFactory.isMediaLibraryEnabled()) {
            return false;
        }
        GalleryLog.debug(TAG, "delete:" + Arrays.toString(keys));
        if (!this.mCurrentManager.delete(keys)) {
            return false;
        }
        KvKeyDatabase.getInstance(GalleryUtils.getContext()).delete(keys);
        return true;
    }

    /**
     * With the media library on, a successful delete of the converted key in the current store
     * ends the call, so the raw key in the second store is tried only when that delete fails. Each
     * successful delete removes its matching record.
     */
    public boolean deleteCustomKey(String key) {
        boolean deleted = false;
        if (!KvFactory.isMediaLibraryEnabled()) {
            deleted = this.mPhotoShare.delete(key);
            if (deleted) {
                KvKeyDatabase.getInstance(GalleryUtils.getContext()).delete(key);
            }
            return deleted;
        }
        String keyInMl = new CustomKeyConverter(key).make(null);
        if (this.mCurrentManager.delete(keyInMl)) {
            KvKeyDatabase.getInstance(GalleryUtils.getContext()).delete(keyInMl);
            return true;
        }
        boolean deleted2 = this.mPhotoShare.delete(key) | deleted;
        if (deleted2) {
            KvKeyDatabase.getInstance(GalleryUtils.getContext()).delete(key);
        }
        return deleted2;
    }

    /**
     * Collects the keys for all photos first and issues one batch delete. For example, three
     * photos with thumbType 2 or more give 3 × 5 = 15 keys; photos below 2 add none, and if no
     * photo qualifies nothing is deleted.
     */
    public void deleteKv(List<GalleryMedia> photos) {
        if (ListUtil.isEmpty(photos)) {
            GalleryLog.warning(TAG, "input medias is empty.");
            return;
        } else if (!KvFactory.isMediaLibraryEnabled()) {
            return;
        } else {
            List<String> keys = new ArrayList<>(0);
            long startTime = System.currentTimeMillis();
            for (GalleryMedia pho : photos) {
                rebuildKvKeys(pho, keys);
            }
            if (ListUtil.isEmpty(keys)) {
                return;
            }
            String[] keysArray = keys.toArray(new String[0]);
            delete(keysArray);
            GalleryLog.debug(TAG, "It took " + (System.currentTimeMillis() - startTime) + " ms to deleteKv");
        }
    }

    /**
     * Rebuilds the five media-library keys a photo can have, one per square size in
     * THUMB_SIZE_ARRAYS, from its source path, size, orientation and display name. The thumbType,
     * _size and orientation values must be present, because unboxing a missing one throws.
     */
    private void rebuildKvKeys(GalleryMedia photo, List<String> keys) {
        if (photo == null) {
            return;
        }
        if (!KvFactory.isMediaLibraryEnabled()) {
            return;
        }
        ContentValues values = photo.getValues();
        if (values.getAsInteger("thumbType").intValue() < 2) {
            return;
        }
        String relativePath = PhotoShareDataUtils.getRelativePath(values.getAsString("sourcePath"));
        long size = values.getAsLong("_size").longValue();
        int rotation = values.getAsInteger("orientation").intValue();
        String fileName = values.getAsString("_display_name");
        for (int i = 0; i < THUMB_SIZE_ARRAYS.length; i++) {
            int[] thumbSizes = THUMB_SIZE_ARRAYS;
            keys.add(ThumbnailKeys.generateThumbnailKey(relativePath, fileName, String.valueOf(size), String.valueOf(rotation), new Size(thumbSizes[i], thumbSizes[i])));
        }
    }

    /**
     * Always removes the path-style key from the second store. With the media library on, it also
     * removes the current-store key, which MediaLibraryKeyGenerator builds for Cacheable items and
     * which is the converted path key for all others. Returns true if any of these deletes
     * succeeded.
     */
    public boolean delete(MediaItem item, int type) {
        if (item == null) {
            GalleryLog.warning(TAG, "input params is wrong.");
            return false;
        }
        KvParameter kvParameter = KvUtils.generateParams(item, type).orElse(null);
        String keyInShare = new PathKeyGenerator().make(kvParameter);
        boolean result = this.mPhotoShare.delete(keyInShare);
        if (result) {
            KvKeyDatabase.getInstance(GalleryUtils.getContext()).delete(keyInShare);
        }
        if (!KvFactory.isMediaLibraryEnabled()) {
            return result;
        } else {
            if (item instanceof Cacheable) {
                String keyInMl = new MediaLibraryKeyGenerator().make(kvParameter);
                boolean deleted = this.mCurrentManager.delete(keyInMl);
                if (deleted) {
                    KvKeyDatabase.getInstance(GalleryUtils.getContext()).delete(keyInMl);
                }
                result |= deleted;
            } else {
                String keyInMl = new CustomKeyConverter(keyInShare).make(null);
                boolean deleted = this.mCurrentManager.delete(keyInMl);
                if (deleted) {
                    KvKeyDatabase.getInstance(GalleryUtils.getContext()).delete(keyInMl);
                }
                result |= deleted;
            }
            return result;
        }
    }

    /**
     * value is the key in the current store and key is the one in the second store. A miss in the
     * current store falls back to the second; a hit there is copied over, recorded as KvKey(value,
     * key) and deleted from the second store even if the copy failed, and those bytes are still
     * returned.
     */
    public byte[] tryGetAndMigrateBytes(String key, String value) {
        if (TextUtils.isEmpty(key) || (KvFactory.isMediaLibraryEnabled() && TextUtils.isEmpty(value))) {
            return new byte[0];
        }
        if (!KvFactory.isMediaLibraryEnabled()) {
            return this.mPhotoShare.getBytes(key);
        }
        byte[] dstByteArray = this.mCurrentManager.getBytes(value);
        if (dstByteArray.length > 0) {
            return dstByteArray;
        }
        byte[] byteArray = this.mPhotoShare.getBytes(key);
        if (byteArray.length > 0) {
            if (this.mCurrentManager.insert(value, byteArray)) {
                KvKeyDatabase.getInstance(GalleryUtils.getContext()).insert(new KvKey(value, key));
            }
            this.mPhotoShare.delete(key);
        }
        return byteArray;
    }

    /**
     * Uses the converted form of key as the current-store key.
     */
    public byte[] tryGetAndMigrateBytes(String key) {
        return tryGetAndMigrateBytes(key, new CustomKeyConverter(key).make(null));
    }

    public byte[] getBytes(String key) {
        if (TextUtils.isEmpty(key)) {
            return new byte[0];
        }
        return this.mCurrentManager.getBytes(key);
    }

    /**
     * Same read-then-migrate path as tryGetAndMigrateBytes, with the current-store key chosen as
     * in delete(MediaItem, int), so the two methods agree on where an item's thumbnail is stored.
     */
    public byte[] getBytes(MediaItem item, int type) {
        KvParameter kvParameter = KvUtils.generateParams(item, type).orElse(null);
        String pathKey = new PathKeyGenerator().make(kvParameter);
        if (!KvFactory.isMediaLibraryEnabled()) {
            return this.mPhotoShare.getBytes(pathKey);
        }
        String thumbnailKey;
        if (item instanceof Cacheable) {
            thumbnailKey = new MediaLibraryKeyGenerator().make(kvParameter);
        } else {
            thumbnailKey = new CustomKeyConverter(pathKey).make(null);
        }
        byte[] dstByteArray = this.mCurrentManager.getBytes(thumbnailKey);
        if (dstByteArray.length > 0) {
            return dstByteArray;
        }
        byte[] byteArray = this.mPhotoShare.getBytes(pathKey);
        if (byteArray.length > 0) {
            if (this.mCurrentManager.insert(thumbnailKey, byteArray)) {
                KvKeyDatabase.getInstance(GalleryUtils.getContext()).insert(new KvKey(thumbnailKey, pathKey));
            }
            this.mPhotoShare.delete(pathKey);
        }
        return byteArray;
    }

    /**
     * With the media library off, the URI points at the item's own file; with it on, it points at
     * the thumbnail file that the media-library manager resolves from the item's key. Returns
     * empty when the item has no path, when the current manager is another kind, or when no
     * parameters can be built.
     */
    public Optional<Uri> getContentUri(GalleryMediaItem requestItem, Context context) {
        if (requestItem == null || TextUtils.isEmpty(requestItem.getFilePath())) {
            return Optional.empty();
        }
        String filePath = requestItem.getFilePath();
        if (!KvFactory.isMediaLibraryEnabled()) {
            return Optional.ofNullable(FileProvider.getUriForFile(context, "com.android.gallery3d.provider", new File(filePath)));
        }
        if (!(this.mCurrentManager instanceof MediaLibraryKvManager)) {
            return Optional.empty();
        }
        Optional<KvParameter> kvParameter = KvUtils.generateParams(requestItem, filePath);
        if (!kvParameter.isPresent()) {
            return Optional.empty();
        }
        return Optional.ofNullable(FileProvider.getUriForFile(context, "com.android.gallery3d.provider", new File(((MediaLibraryKvManager) this.mCurrentManager).getPathByThumbnailKey(new MediaLibraryKeyGenerator().make(kvParameter.get())))));
    }
}
