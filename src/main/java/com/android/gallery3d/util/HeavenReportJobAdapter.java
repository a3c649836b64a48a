/*
 * Adapts a ReportToBigDataUtils.HeavenReportJob into a BaseJob so its report() call can run as a
 * pool job that produces no value.
 */
package com.android.gallery3d.util;

import android.database.sqlite.SQLiteException;

import java.util.Optional;

final class HeavenReportJobAdapter extends BaseJob<Optional<Object>> {
    private final ReportToBigDataUtils.HeavenReportJob report;

    HeavenReportJobAdapter(ReportToBigDataUtils.HeavenReportJob report) {
        this.report = report;
    }

    @Override
    public Optional<Object> run(ThreadPool.JobContext job) {
        // Failures are logged rather than rethrown, so a failed report never escapes the job;
        // SQLiteException is caught first to get its own message.
        try {
            report.report();
        } catch (SQLiteException e) {
            GalleryLog.error(ReportToBigDataUtils.TAG, "doHeavenReport with sql error");
        } catch (Exception e) {
            GalleryLog.error(ReportToBigDataUtils.TAG, "doHeavenReport with error");
        }
        return Optional.empty();
    }

    @Override
    public String workContent() {
        return "doHeavenReport";
    }
}
