/*
 * Chooses a directory for each file put into a recycle bin, spreading files over numbered
 * sub-directories under recycleDir + "bins" with a counted limit of 1000 per directory. The
 * singleton keeps an in-memory list of SubRecycleBin entries. When that list is empty, at first
 * use or after resetRecycleBinInfo, initRecycleBinInfo rebuilds it from the directories on disk
 * and their entry counts. getRecycleSubBinPath takes the first bin under the requested dir that is
 * not full, creating the lowest unused index if none is found, and counts the file at once.
 * recycleDir is joined to "bins" with no separator, so callers pass it with a trailing one.
 */
package com.huawei.gallery.recycle.utils;

import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.util.File;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

public class SubBinManager {
    private static final String TAG = "SubBinManager";

    public static final String SUB_BIN_DIR = "bins";

    private static final int MAX_FILE_COUNT = 1000;

    /**
     * This lock guards only the lazy creation of the instance.
     */
    private static final Object LOCK = new Object();

    private static SubBinManager instance;

    /**
     * Bins of every recycle dir share this list, and lookups filter them by path prefix.
     */
    private List<SubRecycleBin> mSubRecycleBinList;

    private SubBinManager() {
        mSubRecycleBinList = new ArrayList<>();
    }

    public static SubBinManager getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new SubBinManager();
            }
            return instance;
        }
    }

    /**
     * The count goes up when the path is handed out, before any file is written, so 1000 calls on
     * a fresh bin mark it full. If no bin could be found or created, recycleDir itself is
     * returned.
     */
    public String getRecycleSubBinPath(String recycleDir) {
        String filePath;
        TraceControllerUtils.beginSection("getNotFullSubBin");
        SubRecycleBin subRecycleBin = getNotFullSubBin(recycleDir);
        TraceControllerUtils.endSection();
        if (subRecycleBin != null) {
            subRecycleBin.increaseFileCount();
            filePath = subRecycleBin.getBinPath();
        } else {
            filePath = recycleDir;
        }
        return filePath;
    }

    /**
     * Emptying the list makes the next lookup rescan the disk.
     */
    public void resetRecycleBinInfo() {
        mSubRecycleBinList.clear();
    }

    public List<File> getFilesInSubBins(String recycleDir) {
        if (TextUtils.isEmpty(recycleDir)) {
            GalleryLog.error(TAG, "Input recycle parent dir is invalid");
            return Collections.emptyList();
        }
        // For example, "/a/recycle/" gives "/a/recycle/bins".
        File recycleDirEntry = new File(recycleDir + SUB_BIN_DIR);
        if (!recycleDirEntry.exists()) {
            GalleryLog.error(TAG, "Sub bins entry not found");
            return Collections.emptyList();
        }
        File[] files = recycleDirEntry.listFiles();
        if (files == null) {
            GalleryLog.error(TAG, "No dir found in sub bin main entry");
            return Collections.emptyList();
        }
        List<File> allFiles = new ArrayList<>(MAX_FILE_COUNT);
        RecycleUtils.RecycleFileNameFilter filter = new RecycleUtils.RecycleFileNameFilter();
        for (File dir : files) {
            if (!dir.isDirectory()) {
                GalleryLog.error(TAG, "Not recycle bin dir:" + dir.getName());
                continue;
            }
            String name = dir.getName();
            // Only all-digit directory names count as sub-bins, which matches the names
            // getNewRecycleBin creates.
            if (!TextUtils.isDigitsOnly(name)) {
                GalleryLog.error(TAG, "Dir name is not correct");
                continue;
            }
            File[] children = dir.listFiles(filter);
            if (children != null) {
                GalleryLog.info(TAG, "Found " + children.length + " file in sub bin " + name);
                allFiles.addAll(Arrays.asList(children));
            }
        }

        return allFiles;
    }

    private SubRecycleBin getNotFullSubBin(String recycleDir) {
        // The disk is scanned only when the list holds no bins for any dir.
        if (mSubRecycleBinList.isEmpty()) {
            initRecycleBinInfo(recycleDir);
        }
        SubRecycleBin subRecycleBin = null;
        for (SubRecycleBin bin : mSubRecycleBinList) {
            // The prefix check stops a bin of another recycle dir from being returned.
            if ((!bin.isFull()) && bin.getBinPath().startsWith(recycleDir)) {
                subRecycleBin = bin;
                break;
            }
        }
        if (subRecycleBin == null) {
            Optional<SubRecycleBin> optionalSubRecycleBin = getNewRecycleBin(recycleDir);

            if (optionalSubRecycleBin.isPresent()) {
                subRecycleBin = optionalSubRecycleBin.get();
                mSubRecycleBinList.add(subRecycleBin);
            }
        }
        return subRecycleBin;
    }

    /**
     * Indexes 0, 1, 2 and so on are probed, and the first one with no entry is used. If bins/0 and
     * bins/1 exist, bins/2 is created with a count of 0, and a removed bins/0 would be reused
     * first.
     */
    private Optional<SubRecycleBin> getNewRecycleBin(String recycleDir) {
        String mainEntry = recycleDir + SUB_BIN_DIR + File.separator;
        int idx = 0;
        File dir;
        while (true) {
            String path = mainEntry + String.valueOf(idx);
            dir = new File(path);
            if (!dir.exists()) {
                break;
            } else {
                idx++;
            }
        }
        // mkdir creates only the last level, so the bins directory must already exist;
        // initRecycleBinInfo creates it on the first scan.
        if (dir.mkdir()) {
            GalleryLog.info(TAG, "Create sub bin index = " + idx);
            return Optional.ofNullable(new SubRecycleBin(mainEntry, idx, 0, MAX_FILE_COUNT));
        }

        GalleryLog.error(TAG, "Failed to create sub bin:" + idx + " parent:" + dir.getParentFile().exists());
        return Optional.empty();
    }

    // load the existing sub bins in the bins dir, creating the dir if it is missing
    private void initRecycleBinInfo(String recycleDir) {
        // the file list length of each sub bin tells whether it is full
        String mainEntry = recycleDir + SUB_BIN_DIR + File.separator;
        // If the bins dir is missing, it is created and no bins are loaded, so getNotFullSubBin
        // goes on to create index 0.
        File mainEntryDir = new File(mainEntry);
        if (!mainEntryDir.exists()) {
            if (!mainEntryDir.mkdirs()) {
                GalleryLog.error(TAG, "Failed to create main entry for sub bins");
            }
            return;
        }
        File[] existingSubBins = mainEntryDir.listFiles();
        if (existingSubBins == null) {
            GalleryLog.info(TAG, "No sub bin found yet");
            return;
        } else {
            for (File bin : existingSubBins) {
                if (!bin.isDirectory()) {
                    continue;
                }
                String name = bin.getName();
                if (!TextUtils.isDigitsOnly(name)) {
                    continue;
                }
                // The name has already passed the digits check; 0 is the fallback when parsing
                // fails.
                int index = Utils.parseIntSafely(name, 0);
                // Every entry is counted, not only those RecycleFileNameFilter accepts, so the
                // count starts from everything present.
                String[] children = bin.list();
                int fileCount = children != null ? children.length : 0;
                SubRecycleBin subRecycleBin = new SubRecycleBin(mainEntry, index, fileCount, MAX_FILE_COUNT);
                mSubRecycleBinList.add(subRecycleBin);
            }
        }
    }

    private static class SubRecycleBin {
        final String binPath;

        final int index;

        AtomicInteger fileCount;

        final int maxFileCount;

        SubRecycleBin(String recycleDir, int index, int fileCount, int maxFileCount) {
            this.index = index;
            this.fileCount = new AtomicInteger(fileCount);
            this.maxFileCount = maxFileCount;
            this.binPath = recycleDir + String.valueOf(index) + File.separator;
        }

        public String getBinPath() {
            return binPath;
        }

        public int increaseFileCount() {
            return fileCount.incrementAndGet();
        }

        /**
         * A bin at 999 becomes full after one more increaseFileCount reaches 1000.
         */
        public boolean isFull() {
            return fileCount.intValue() >= maxFileCount;
        }
    }
}
