/*
 * Forwards gallery index-maintenance requests to a search service class that is looked up by name
 * when this class loads. Most methods build an Intent addressed to that class, holding a fixed
 * integer "command" extra and its arguments, and pass it to startSearchService. startSearchService
 * checks that search is supported and then calls the class's static startSearchService(Intent) by
 * reflection. startServiceDelay and stopService reflectively call static methods of the same name
 * that take a Context. updateSearchStatusByGroupTag works differently: it writes a search-data
 * status timestamp directly to media rows through the content resolver, and it does not need the
 * service class.
 */
package com.huawei.gallery.search;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.search.SearchFeatureUtils;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.phonestatus.PhoneState;
import com.huawei.gallery.provider.GalleryProvider;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.util.MyPrinter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class SearchServiceImpl {
    public static final Uri UPDATE_FACE_NAME_URI = GalleryProvider.BASE_URI.buildUpon().
            appendPath("query_face_name_data").build();
    private static final String TAG = LogTags.getSearchTag();
    private static final MyPrinter LOG = new MyPrinter(TAG);
    /**
     * Stays null if the lookup fails. Every method except updateSearchStatusByGroupTag checks it
     * and returns quietly when it is null.
     */
    private static Class<?> sSeachServiceClass = null;

    static {
        try {
            // A missing class is only logged. The field then stays null, which disables every
            // Intent-based and reflective call below.
            sSeachServiceClass = Class.forName("com.huawei.gallery.search.SearchService");
        } catch (ClassNotFoundException e) {
            LOG.w("SearchServiceImpl deleteFileIndex get exception:" + e.getMessage());
        }
    }

    /**
     * Holds only static members, so the private constructor prevents instances.
     */
    private SearchServiceImpl() {
    }

    /**
     * The caller picks the command. The hash goes under "id" and the new face name under
     * "new-content".
     */
    public static void updateSingleIndex(
            Context context, int command, String hash, String newHumanFaceName) {
        if (sSeachServiceClass == null) {
            return;
        }
        Intent intent = new Intent(context,
                sSeachServiceClass);
        intent.putExtra("command", command);
        intent.putExtra("id", hash);
        intent.putExtra("new-content", newHumanFaceName);

        startSearchService(context, intent);
    }

    public static void deleteFileIndex(Context context, int id) {
        if (sSeachServiceClass == null) {
            return;
        }
        Intent intent = new Intent(context,
                sSeachServiceClass);
        intent.putExtra("command", 2);
        // The id is put as an int, under the same "id" key that updateSingleIndex fills with a
        // String hash.
        intent.putExtra("id", id);
        LOG.d("deleteFileIndex is called. " + id);

        startSearchService(context, intent);
    }

    public static void batchDeleteFileIndex(Context context, ArrayList<Integer> idList) {
        if (sSeachServiceClass == null) {
            return;
        }
        Intent intent = new Intent(context, sSeachServiceClass);
        intent.putExtra("command", 9);
        intent.putIntegerArrayListExtra("id_list", idList);

        startSearchService(context, intent);
    }

    public static void deleteCloudDataIndexes(Context context) {
        if (sSeachServiceClass == null) {
            return;
        }
        Intent intent = new Intent(context, sSeachServiceClass);
        intent.putExtra("command", 3);
        LOG.d("deleteCloudDataIndexes is called. ");

        startSearchService(context, intent);
    }

    public static void setAlbumHide(Context context, String bucketId, boolean hide) {
        if (sSeachServiceClass == null) {
            return;
        }
        Intent intent = new Intent(context, sSeachServiceClass);
        intent.putExtra("command", 1);
        intent.putExtra("bucket-id", bucketId);
        intent.putExtra("hide", hide);
        LOG.d("setAlbumHide is called. " + hide);
        startSearchService(context, intent);
    }

    public static void setItemHide(Context context, ArrayList<Integer> hideIdList, boolean hide) {
        if (sSeachServiceClass == null) {
            return;
        }
        Intent intent = new Intent(context, sSeachServiceClass);
        intent.putExtra("command", 10);
        // An ArrayList<Integer> passed to putExtra resolves to the Serializable overload.
        // batchDeleteFileIndex instead uses putIntegerArrayListExtra.
        intent.putExtra("hide-id-list", hideIdList);
        intent.putExtra("hide", hide);
        LOG.d("setItemHide is called. " + hide);
        startSearchService(context, intent);
    }

    public static void deleteInvalidOuterStorageIndex(
            Context context, ArrayList<GalleryStorage> abstractGalleryStorages) {
        if (sSeachServiceClass == null) {
            return;
        }
        // A null or empty list sends nothing to the service.
        if (abstractGalleryStorages == null || abstractGalleryStorages.isEmpty()) {
            return;
        }
        ArrayList<String> allOuterStorageList = new ArrayList<String>(10);
        // Null storage entries are skipped, so [a, null, b] yields two paths. If every entry is
        // null, an empty list is still sent.
        for (int i = 0, N = abstractGalleryStorages.size(); i < N; ++i) {
            GalleryStorage galleryStorage = abstractGalleryStorages.get(i);
            if (galleryStorage != null) {
                allOuterStorageList.add(galleryStorage.getPath());
            }
        }
        Intent intent = new Intent(context, sSeachServiceClass);
        intent.putExtra("command", 6);
        intent.putStringArrayListExtra("outer-path-list", allOuterStorageList);
        LOG.d("deleteInvalidOuterStorageIndex is called. ");
        startSearchService(context, intent);
    }

    public static void startServiceDelay(Context context, boolean checkCondition) {
        // Search support is checked before context is tested for null, so a null context is handed
        // to getInstanceInAppProcess.
        if (!SearchFeatureWrapper.getInstanceInAppProcess(context).isSupported()) {
            GalleryLog.d(TAG, "startServiceDelay search not supported.");
            return;
        }
        if (context != null) {
            GalleryLog.d(TAG, "startServiceDelay from :" + context.toString());
        } else {
            GalleryLog.d(TAG, "context is null");
            return;
        }
        if (sSeachServiceClass == null) {
            return;
        }
        final boolean chargeIn = PhoneState.isChargeIn(context);
        final boolean screenOff = PhoneState.isScreenOff(context);

        // With checkCondition true, the start goes ahead only while the phone is charging and the
        // screen is off. For example, charging with the screen on logs and returns. With
        // checkCondition false, both states are still read but ignored.
        if (checkCondition && (!chargeIn || !screenOff)) {
            GalleryLog.d(TAG, "Condition not matchchargeIn:" + chargeIn
                     + ", ScreenOff: " + screenOff);
            return;
        }
        try {
            // invoke is called with a null receiver, so the target must be a public static
            // startServiceDelay(Context). Reflection failures are logged, not rethrown.
            Method startServiceDelayMethod = sSeachServiceClass.getMethod("startServiceDelay", new Class[] {Context.class});
            startServiceDelayMethod.invoke(null, context);
        } catch (SecurityException | IllegalArgumentException
                | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            LOG.w("SearchServiceImpl startServiceDelay get exception:" + e.getMessage());
        }
    }

    public static void stopService(Context context) {
        if (sSeachServiceClass == null) {
            return;
        }
        try {
            // Uses the same reflective pattern as startServiceDelay, but with no support or
            // null-context checks first.
            Method m = sSeachServiceClass.getMethod(
                    "stopService", new Class[] {Context.class});
            m.invoke(null, context);
        } catch (SecurityException | IllegalArgumentException
                | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            LOG.w("SearchServiceImpl stopService get exception:" + e.getMessage());
        }
    }

    /**
     * Every Intent-building method above ends here. This support check therefore also gates those
     * methods, even though they do not check support themselves.
     */
    public static void startSearchService(Context context, Intent intent) {
        if (!SearchFeatureWrapper.getInstanceInAppProcess(context).isSupported()) {
            GalleryLog.d(TAG, "startSearchService not supported.");
            return;
        }
        if (sSeachServiceClass == null) {
            return;
        }
        try {
            GalleryLog.d(TAG, "before startSearchService.");
            Method m = sSeachServiceClass.getMethod(
                    "startSearchService", new Class[] {Intent.class});
            // Exceptions thrown inside the service method arrive wrapped in
            // InvocationTargetException and are only logged.
            m.invoke(null, intent);
            GalleryLog.d(TAG, "after startSearchService. Success");
        } catch (SecurityException | IllegalArgumentException
                | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            LOG.w("SearchServiceImpl stopService get exception:" + e.getMessage());
        }
    }

    public static void updateSearchStatusByGroupTag(Context context, String groupTag) {
        // A null context or an empty group tag logs an error and updates nothing.
        if (context == null || TextUtils.isEmpty(groupTag)) {
            GalleryLog.e(TAG, "updateSearchStatusByGroupTag empty param");
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            GalleryLog.e(TAG, "updateSearchStatusByGroupTag empty reslover");
            return;
        }
        ContentValues values = new ContentValues();
        // Both updates below share this one ContentValues, so both sets of rows get the same
        // timestamp.
        SearchFeatureUtils.putSearchDataStatus(values, System.currentTimeMillis());

        // Marks media rows whose hash appears in merge_face under any tag_id that merge_tag maps
        // to the given group_tag. The group tag is bound as a parameter, not concatenated into the
        // SQL.
        int ret = contentResolver.update(GalleryMedia.URI, values,
                "hash IN (SELECT hash FROM merge_face WHERE tag_id IN ( SELECT tag_id FROM merge_tag WHERE group_tag=?))",
                new String[] { groupTag });
        GalleryLog.d(TAG, "updateSearchStatusByGroupTag update normal tag count " + ret);

        // Runs on every call, whatever groupTag is. It marks rows whose faces carry tag_id "-3",
        // and logs its count separately from the first update.
        ret = contentResolver.update(GalleryMedia.URI, values,
                "hash IN (SELECT hash FROM merge_face WHERE tag_id = ? )",
                new String[] { "-3" });
        GalleryLog.d(TAG, "updateSearchStatusByGroupTag update special tag count " + ret);
    }

}
