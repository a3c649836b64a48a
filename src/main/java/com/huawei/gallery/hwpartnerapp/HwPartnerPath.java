/*
 * Keeps one shared record of the partner storage root, the backup folder derived from it, and the
 * album-set entries built from media buckets. setRootPath must run first, because it derives the
 * backup root that initAlbumSetDataList uses to pick device folder names out of bucket paths.
 * Those names are filtered, de-duplicated, sorted and numbered, then published with a trailing
 * root entry into the shared copy-on-write list. reset empties both paths and the list.
 */
package com.huawei.gallery.hwpartnerapp;

import com.android.gallery3d.data.MediaSet;
import com.huawei.gallery.util.File;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HwPartnerPath {
    private static final int DEFAULT_LIST_SIZE = 10;
    /**
     * Matches one or more leading characters (which may include underscores), exactly two
     * underscores, then exactly 64 lowercase letters or digits.
     */
    private static final String REGEX_DEVICE_NAME = "^.+_{2}[a-z0-9]{64}$";
    private static HwPartnerPath sHwPartnerPath;
    private static final String SUFFIX_BACKUP_FILE = (File.separator + "Huawei" + File.separator + "Backup");
    /**
     * Copy-on-write, so callers holding the returned list can iterate it while its contents are
     * replaced.
     */
    private CopyOnWriteArrayList<HwPartnerAlbumSetData> mAlbumSetDataList = new CopyOnWriteArrayList();
    private String mBackupRoot;
    private String mRootPath;

    private HwPartnerPath() {
    }

    /**
     * Lazily creates the single instance; the synchronized method and the inner block lock the
     * same class monitor.
     */
    public static synchronized HwPartnerPath getInstance() {
        HwPartnerPath hwPartnerPath;
        synchronized (HwPartnerPath.class) {
            if (sHwPartnerPath == null) {
                sHwPartnerPath = new HwPartnerPath();
            }
            hwPartnerPath = sHwPartnerPath;
        }
        return hwPartnerPath;
    }

    public void setRootPath(String path) {
        this.mRootPath = path;
        // The backup root is recomputed on every call, so changing the root also moves it.
        this.mBackupRoot = this.mRootPath + SUFFIX_BACKUP_FILE;
    }

    public String getRootPath() {
        return this.mRootPath;
    }

    public String getBackupRoot() {
        return this.mBackupRoot;
    }

    public CopyOnWriteArrayList<HwPartnerAlbumSetData> getAlbumSetDataList() {
        return this.mAlbumSetDataList;
    }

    /**
     * Replaces contents in place rather than swapping the field, so references already handed out
     * by getAlbumSetDataList see the new entries.
     */
    public void setAlbumSetDataList(List<HwPartnerAlbumSetData> list) {
        this.mAlbumSetDataList.clear();
        this.mAlbumSetDataList.addAll(list);
    }

    public void initAlbumSetDataList(ArrayList<MediaSet> mediaSetList) {
        createtAlbumSetDataList(findBackupDevices(mediaSetList));
    }

    private List<String> findBackupDevices(ArrayList<MediaSet> mediaSetList) {
        List<String> deviceList = new ArrayList(10);
        for (MediaSet mediaSet : mediaSetList) {
            String bucketName = mediaSet.getBucketPath();
            // Keeps only buckets longer than the backup root, and the +1 skips the separator after
            // it. Example: a bucket '<backup>/dev__<64 chars>/Camera' yields 'dev__<64 chars>'. A
            // bucket that is the device folder itself yields the same name, because no further
            // separator is found.
            if (bucketName.startsWith(getBackupRoot()) && bucketName.length() > getBackupRoot().length()) {
                int startIndex = getBackupRoot().length() + 1;
                String deviceName;
                int devicePathIndex = bucketName.indexOf(File.separatorChar, startIndex);
                if (devicePathIndex == -1) {
                    deviceName = bucketName.substring(startIndex);
                } else {
                    deviceName = bucketName.substring(startIndex, devicePathIndex);
                }
                // Drops repeats and any name not matching REGEX_DEVICE_NAME.
                if (!deviceList.contains(deviceName) && deviceName.matches(REGEX_DEVICE_NAME)) {
                    deviceList.add(deviceName);
                }
            }
        }
        // Sorting groups all names sharing the text before their first underscore, and the
        // numbering in createtAlbumSetDataList depends on that grouping.
        Collections.sort(deviceList);
        return deviceList;
    }

    private void createtAlbumSetDataList(List<String> deviceList) {
        List<HwPartnerAlbumSetData> peerAlbumSetDataList = new ArrayList(10);
        int size = deviceList.size();
        int startIndex = 0;
        // Consecutive devices sharing a short name are numbered 1, 2, ...
        int temp = 0;
        while (startIndex < size) {
            HwPartnerAlbumSetData peerAlbumSetData = new HwPartnerAlbumSetData(getBackupRoot() + File.separator + deviceList.get(startIndex));
            int j = startIndex + 1;
            // Each entry is compared only with the next one, and temp counts the run so far.
            // Example with short names A, A, B: the first A matches and gets 1; the second A ends
            // the run, gets 2 and resets temp; B gets no suffix.
            if (j < deviceList.size() && getShortName(deviceList.get(startIndex)).equals(getShortName(deviceList.get(j)))) {
                temp++;
                peerAlbumSetData.setNameSuffix(temp);
            } else if (temp != 0) {
                temp++;
                peerAlbumSetData.setNameSuffix(temp);
                temp = 0;
            }
            peerAlbumSetDataList.add(peerAlbumSetData);
            startIndex = j;
        }
        // The root entry is always added last, after every device entry, and flagged as the root
        // album set.
        HwPartnerAlbumSetData peerRootAlbumSet = new HwPartnerAlbumSetData(getInstance().getRootPath());
        peerRootAlbumSet.setIsRootAlbumSet(true);
        peerAlbumSetDataList.add(peerRootAlbumSet);
        setAlbumSetDataList(peerAlbumSetDataList);
    }

    private String getShortName(String deviceName) {
        if (deviceName == null || !deviceName.contains("_")) {
            return "";
        }
        // 95 is the char code of '_'. Names without an underscore get an empty short name, so two
        // such names in a row would be numbered as one group.
        return deviceName.substring(0, deviceName.indexOf(95));
    }

    /**
     * Uses empty strings rather than null for both paths.
     */
    public void reset() {
        this.mRootPath = "";
        this.mBackupRoot = "";
        this.mAlbumSetDataList.clear();
    }
}
