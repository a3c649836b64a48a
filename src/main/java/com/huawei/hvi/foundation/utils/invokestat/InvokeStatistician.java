/*
 * Counts interface calls in sliding time windows, one window per configuration, and hands a
 * truncated stack trace to the listener once any window holds more calls than its limit. The
 * constructor sorts the configurations by counting duration and builds a parallel list of
 * timestamp queues with the same indexes. After a trigger, calls inside the configuration's
 * direct-report duration, up to its direct-report count, are reported at once without being
 * counted. All state changes run under a static lock, so every instance serializes on the same
 * object.
 */
package com.huawei.hvi.foundation.utils.invokestat;

import android.os.SystemClock;
import android.util.Log;

import com.huawei.hvi.foundation.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 请求统计
 *
 */
public class InvokeStatistician {
    private static final String TAG = "InvokeStatistician";

    private static final Object LOCK = new Object();

    private List<List<Long>> allInvokeTimeList = new ArrayList<List<Long>>();

    private List<InvokeStatConfig> invokeCountConfigList;

    private int triggerReportTime;

    private DirectReportInfo directReportInfo;

    /**
     * 构造函数
     *
     * @param invokeCountConfigList 调用统计配置
     */
    public InvokeStatistician(List<InvokeStatConfig> invokeCountConfigList) {
        this.invokeCountConfigList = invokeCountConfigList;
        // Sorts the caller's own list in place, shortest counting duration first, so shorter
        // windows are checked before longer ones.
        Collections.sort(this.invokeCountConfigList, new InvokeConfigComparator());

        // Index i of allInvokeTimeList holds the timestamps for configuration i after sorting.
        for (int i = 0; i < this.invokeCountConfigList.size(); i++) {
            List<Long> invokeTimeList = new LinkedList<Long>();
            allInvokeTimeList.add(invokeTimeList);
        }
    }

    /**
     * 调用信息
     *
     * @param interfaceName 接口名
     * @param listener 监听
     */
    public void addInvokeRecord(String interfaceName, InvokeStatListener listener) {
        if (StringUtils.isEmpty(interfaceName)) {
            Log.i(TAG, "add Request Record, interface name is empty, ingore.");
            return;
        }

        // Elapsed realtime is monotonic, so window arithmetic is not thrown off by wall-clock
        // changes.
        long currentTime = SystemClock.elapsedRealtime();

        synchronized (LOCK) {
            // While direct reporting is active, every call is reported and no window records it.
            if (isDirectReport(currentTime)) {
                if (listener != null) {
                    listener.reportInvokeStackTrace(interfaceName, getReportInfo(directReportInfo.getConfig()));
                }
                return;
            }
            // The first configuration that goes over its limit returns, so later, longer windows
            // do not get this timestamp.
            for (int i = 0; i < invokeCountConfigList.size(); i++) {
                List<Long> invokeTimeList = allInvokeTimeList.get(i);
                InvokeStatConfig config = invokeCountConfigList.get(i);

                // drop records that fall outside the counting window
                while (invokeTimeList.size() > 0 && currentTime - invokeTimeList.get(0) > config.getCountDuring()) {
                    invokeTimeList.remove(0);
                }

                invokeTimeList.add(currentTime);

                // With a limit of 10, the eleventh call inside the duration triggers a report.
                if (invokeTimeList.size() > config.getCountLimit()) {
                    // Whole seconds between the oldest kept call and now; for example, calls
                    // spanning 4500 ms give 4.
                    triggerReportTime = (int) ((currentTime - invokeTimeList.get(0)) / 1000);
                    // Clearing restarts counting, so the next trigger needs a full limit of new
                    // calls.
                    invokeTimeList.clear();

                    directReportInfo = new DirectReportInfo();
                    directReportInfo.setReportedNumber(0);
                    directReportInfo.setFirstReportTime(currentTime);
                    directReportInfo.setConfig(config);

                    if (listener != null) {
                        listener.reportInvokeStackTrace(interfaceName, getReportInfo(config));
                    }
                    return;
                }
            }
        }

        return;
    }

    private String getReportInfo(InvokeStatConfig config) {
        // The Throwable records the current call stack, including the code that called
        // addInvokeRecord.
        String sysInfo = Log.getStackTraceString(new Throwable());
        final int maxLenght = config.getMaxStackTraceLength();

        StringBuilder builder = new StringBuilder();
        builder.append(config);
        builder.append(",time:");
        builder.append(triggerReportTime);
        builder.append(",stackTrace:");
        builder.append(sysInfo);
        String reportInfo = builder.toString();
        // Cuts the combined text to the configured maximum length; the time field keeps the value
        // from the trigger that started direct reporting.
        return reportInfo.length() > maxLenght ? reportInfo.substring(0, maxLenght) : reportInfo;
    }

    private boolean isDirectReport(long currentTime) {
        if (directReportInfo != null) {
            final long firstReportTime = directReportInfo.getFirstReportTime();
            final int reportedNumber = directReportInfo.getReportedNumber();
            final InvokeStatConfig config = directReportInfo.getConfig();

            // With a direct-report count of 3, the next three calls inside the duration are
            // reported; the fourth clears the state and goes through normal counting.
            if ((currentTime - firstReportTime < config.getDirectReportDuring())
                    && (reportedNumber < config.getDirectReportCount())) {
                directReportInfo.setReportedNumber(reportedNumber + 1);
                return true;
            } else {
                directReportInfo = null;
            }
        }
        return false;
    }

    /**
     * InvokeConfigComparator
     *
     */
    static class InvokeConfigComparator implements Serializable, Comparator<InvokeStatConfig> {

        private static final long serialVersionUID = 4160958594018907936L;

        private InvokeConfigComparator() {
        }

        @Override
        public int compare(InvokeStatConfig o1, InvokeStatConfig o2) {
            // Casts the duration difference to int for the comparison result.
            return (int) (o1.getCountDuring() - o2.getCountDuring());
        }

    }

}
