/*
 * Shared helpers for copy and move recovery. readPathFromFile pulls one string field from each
 * line of a JSON-lines record file. scanTargetDirectory uses it to read the target directories
 * listed in a recovery directory's renameTo file and broadcasts a folder-scan request for each
 * one.
 */
package com.huawei.gallery.recycle.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.content.IntentExEx;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.FileInputStream;
import com.huawei.util.BroadcastUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PasteUtils {
    public static final String MEDIA_SCANNER_SCAN_FOLDER_PERMISSION = "com.android.providers.media.permission.SCAN_FOLDER";

    public static final String TARGET_FILE = "renameTo";

    public static final String TARGET_PATH = "targetPath";

    public static final String PASTE_FROM_ALLALBUM = "paste_from_all";

    public static final String PASTE_CANCEL_CONTINUE = "paste_cancel_continue";

    private static final String TAG = LogTags.getAppTag(PasteUtils.class.getSimpleName());

    private PasteUtils() {
    }

    /**
     * Never returns null. If reading fails or a line is malformed or lacks the key, reading stops
     * and the paths gathered so far are returned, so a missing or unreadable file yields an empty
     * list.
     */
    public static List<String> readPathFromFile(File file, String key) {
        List<String> path = new ArrayList<>(200);
        FileInputStream fileInputStream = null;
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        try {
            fileInputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8);
            bufferedReader = new BufferedReader(inputStreamReader);
            String data;
            while ((data = bufferedReader.readLine()) != null) {
                JSONObject jsonObject = new JSONObject(data);
                String itemPath = jsonObject.getString(key);
                path.add(itemPath);
            }
        } catch (IOException exception) {
            GalleryLog.error(TAG, "IOException exception");
        } catch (JSONException e) {
            GalleryLog.error(TAG, "JSONException exception");
        } finally {
            Utils.closeSilently(fileInputStream);
            Utils.closeSilently(inputStreamReader);
            Utils.closeSilently(bufferedReader);
        }
        return path;
    }

    public static void scanTargetDirectory(String recoverPath) {
        Context context = GalleryUtils.getContext();
        // Without an application context no broadcast can be sent, so nothing is scanned.
        if (context == null) {
            return;
        }
        // The target list always sits in a file named renameTo directly inside the given recovery
        // directory.
        File moveTarget = new File(recoverPath, TARGET_FILE);
        List<String> targetPath = readPathFromFile(moveTarget, TARGET_PATH);
        if (targetPath.size() <= 0) {
            return;
        }
        for (String path : targetPath) {
            Intent intent = new Intent();
            intent.setAction(MoveUtils.ACTION_MEDIA_SCANNER_SCAN_FOLDER);
            // Paths not under /storage are treated as relative to the external storage root, e.g.
            // "/DCIM" becomes that root followed by "/DCIM".
            if (!path.startsWith("/storage")) {
                path = Environment.getExternalStorageDirectory().toString() + path;
            }
            intent.setData(Uri.parse("content://" + path));
            IntentExEx.addHwFlags(intent, 16);
            // The scan-folder permission string is passed along with each broadcast, so one
            // broadcast goes out per listed target.
            BroadcastUtils.sendBroadcastSafely(context, intent,
                    MEDIA_SCANNER_SCAN_FOLDER_PERMISSION);
            GalleryLog.debug(TAG, "sendBroadcast = " + intent);
        }
    }
}
