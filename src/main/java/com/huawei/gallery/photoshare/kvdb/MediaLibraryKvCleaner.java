/*
 * A link in a KvDataCleaner chain, built with the service and the next cleaner, that works on
 * KvKey records. isSupported takes any record with a non-empty key. decorate reshapes records and
 * returns an empty KvKey for those it drops. clean checks whether the file named by a plain key
 * still exists, and flush and stop do nothing.
 */
package com.huawei.gallery.photoshare.kvdb;

import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.huawei.gallery.data.KvKey;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.File;

class MediaLibraryKvCleaner extends KvDataCleaner {
    private static final String TAG = LogTags.getAppTag(MediaLibraryKvCleaner.class.getSimpleName());

    MediaLibraryKvCleaner(PhotoShareKvClearService service, KvDataCleaner next) {
        super(service, next);
    }

    @Override // com.huawei.gallery.photoshare.kvdb.KvDataCleaner
    protected boolean isSupported(KvKey kvKey) {
        return (kvKey == null || TextUtils.isEmpty(kvKey.key)) ? false : true;
    }

    /**
     * Records whose info is a JSON object, such as those KvWrapper.insertAndDeleteAsync writes,
     * become empty; info that fails to parse keeps the record unchanged. A custom key gets field 1
     * of itself as info, and anything else becomes empty.
     */
    @Override // com.huawei.gallery.photoshare.kvdb.KvDataCleaner
    protected KvKey decorate(KvKey kvKey) {
        if (kvKey == null || TextUtils.isEmpty(kvKey.key)) {
            return new KvKey();
        }
        if (!TextUtils.isEmpty(kvKey.info)) {
            try {
                if (JsonParser.parseString(kvKey.info).isJsonObject()) {
                    return new KvKey();
                }
            } catch (JsonParseException e) {
                return kvKey;
            }
        }
        if (KvUtils.isCustomKey(kvKey.key)) {
            return new KvKey(kvKey.key, KvUtils.parseField(kvKey.key, 1));
        }
        return new KvKey();
    }

    @Override // com.huawei.gallery.photoshare.kvdb.KvDataCleaner
    protected void clean(KvKey kvKey) {
        // Skips custom keys and records whose info equals the key, which is the form KvWrapper
        // writes with the media library off.
        if (kvKey != null && !TextUtils.isEmpty(kvKey.key) && !kvKey.key.equals(kvKey.info) && !KvUtils.isCustomKey(kvKey.key)) {
            // the separator is the literal "||", escaped for the regex
            String[] split = kvKey.key.split("\\|\\|");
            String decoded1 = KvUtils.parseField(split, 1);
            String decoded2 = KvUtils.parseField(split, 0);
            // The path is external storage followed by field 1, a separator and field 0, so for
            // key "x||y" it ends with the parsed y, a separator and the parsed x; if that file
            // exists the call returns.
            if (new File(PhotoShareUtils.getExternalStorage() + decoded1 + File.separator + decoded2).exists()) {
                return;
            }
            GalleryLog.debug(TAG, "not implemented yet");
        }
    }

    @Override // com.huawei.gallery.photoshare.kvdb.KvDataCleaner
    protected void flush() {
    }

    @Override // com.huawei.gallery.photoshare.kvdb.KvDataCleaner
    protected void stop() {
    }
}
