/*
 * Deletes stale log files next to a log workspace on a background thread. clean submits the work
 * to ThreadPoolUtil. Each workspace path must end in the literal text {0}.%g.log, and the part of
 * the file name before that text becomes a prefix. Every plain file in the same folder whose name
 * does not start with that prefix followed by "0." is then deleted.
 */
package com.huawei.hvi.ability.component.log.patch;

import android.util.Log;

import com.huawei.hvi.ability.util.ArrayUtils;
import com.huawei.hvi.ability.util.FileUtils;
import com.huawei.hvi.ability.util.StringUtils;
import com.huawei.hvi.ability.util.concurrent.ThreadPoolUtil;

import java.io.File;

/**
 * LoggerPatch.
 */
public final class LoggerPatch  {
    private static final String TAG = "LoggerPatch";

    private static final String WORK_NAME_PREFIX_IDX = "0.";

    /**
     * Matched as literal text, both by endsWith and by indexOf.
     */
    private static final String WORKSPACE_SUFFIX = "{0}.%g.log";

    /**
     * Trigger asynchronous task to cleanup invalid log files.
     *
     * @param workspaces workspaces
     */
    public static void clean(String... workspaces) {
        // Returns at once; the deletion runs later on a pool thread, so callers can't rely on
        // files being gone when clean returns.
        ThreadPoolUtil.submit(new Runnable() {
            @Override
            public void run() {
                cleanWorkspaces(workspaces);
            }
        });
    }

    static void cleanWorkspaces(String... workspaces) {
        if (ArrayUtils.isEmpty(workspaces)) {
            return;
        }
        for (String workspace : workspaces) {
            Log.d(TAG, "clean workspace: " + workspace);
            cleanWorkspace(workspace);
            Log.d(TAG, "clean finish");
        }
    }

    private static String parseWorkNamePrefix(String workName) {
        if (StringUtils.isNotEmpty(workName)) {
            // For the name "app{0}.%g.log" the index is 3 and the prefix is "app"; a name that is
            // only the suffix gives index 0 and therefore null.
            int idx = workName.indexOf(WORKSPACE_SUFFIX);
            if (idx > 0 && idx < workName.length()) {
                return workName.substring(0, idx);
            }
        }
        return null;
    }

    private static void cleanWorkspace(String workspace) {
        if (StringUtils.isEmpty(workspace)) {
            return;
        }

        if (!workspace.endsWith(WORKSPACE_SUFFIX)) {
            Log.d(TAG, "workspace suffix error: " + workspace);
            return;
        }

        File workFile = new File(workspace);
        String workNamePrefix = parseWorkNamePrefix(workFile.getName());
        if (StringUtils.isEmpty(workNamePrefix)) {
            Log.d(TAG, "workNamePrefix is empty");
            return;
        }

        File workPath = workFile.getParentFile();
        if (workPath == null) {
            Log.d(TAG, "workPath is null");
            return;
        }
        if (!FileUtils.isFolderExists(workPath.getPath())) {
            Log.d(TAG, "workPath is not exists");
            return;
        }

        File[] files = workPath.listFiles();
        if (ArrayUtils.isEmpty(files)) {
            Log.d(TAG, "workPath subFiles is empty");
            return;
        }

        for (File file : files) {
            cleanFile(file, workNamePrefix);
        }
    }

    private static void cleanFile(File file, String workNamePrefix) {
        String idxPrefix = workNamePrefix + WORK_NAME_PREFIX_IDX;
        // With prefix "app", files such as "app0.1.log" are kept and "app1.0.log" is deleted. Any
        // other plain file in the folder, whatever its name, is deleted too, while subfolders are
        // left alone.
        if (file != null && !file.isDirectory() && !file.getName().startsWith(idxPrefix)) {
            Log.d(TAG, "clean " + file.getName());
            FileUtils.deleteFile(file);
        }
    }
}
