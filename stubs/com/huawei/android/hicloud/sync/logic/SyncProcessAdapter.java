/*
 * Stand-in for the cloud sync SDK of the maker (com.huawei.android.hicloud.sync), which no
 * registry serves; the sync runs in the cloud drive app, which is not rebuilt.
 */
package com.huawei.android.hicloud.sync.logic;

import com.huawei.android.hicloud.sync.bean.ReportUpdateResult;
import com.huawei.android.hicloud.sync.exception.SyncAplicationException;
import com.huawei.android.hicloud.sync.service.aidl.UnstructData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SyncProcessInterface for apps that sync only structured data: no file results to report and
 * nothing to do with downloaded files.
 */
public abstract class SyncProcessAdapter implements SyncProcessInterface {
    @Override
    public List<ReportUpdateResult> getUpdateDataResults() throws SyncAplicationException {
        return new ArrayList<>();
    }

    @Override
    public void onUnstructDataDownloadEnd(String type, List<UnstructData> fileList, List<UnstructData> noFileList,
            Map<Integer, List<String>> cursors, boolean isFinished, int totalUnstruct) throws SyncAplicationException {
    }
}
