/*
 * Turns a database error into an ACTION_DATABASE_INIT_ERROR message on the global event bus. The
 * throwable's toString becomes the brief-message extra, and its stack frames become the
 * stack-trace extra. MigrationHelper calls it when a migration statement fails.
 */
package com.huawei.hvi.ability.component.db.manager.report;

import com.huawei.hvi.ability.component.db.manager.base.constant.DbEvent;
import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.component.eventbus.EventMessage;
import com.huawei.hvi.ability.component.eventbus.GlobalEventBus;

/**
 * This class is responsible for reporting database upgrade exception messages.
 */
@Deprecated
public final class DatabaseReportManager {

    private static final String TAG = "DatabaseReportManager";

    /**
     * Gives each frame the same "\tat " indent as a standard Java stack trace printout.
     */
    private static final String TRACE_PREFIX = "\tat ";

    private static final DatabaseReportManager INSTANCE = new DatabaseReportManager();

    private DatabaseReportManager() {

    }

    /**
     * Get a single object.
     *
     * @return DatabaseReportManager Instance of DatabaseReportManager.
     */
    public static  DatabaseReportManager getInstance() {
        return INSTANCE;
    }

    /**
     * Send database upgrade error message
     *
     * @param error {@link Throwable}.
     */
    public void sendExceptionEvent(Throwable error) {
        // A null error is only logged and no event is posted.
        if (error == null) {
            Logger.w(TAG, "sendExceptionEvent, error is null");
            return;
        }
        Logger.i(TAG, "sendExceptionEvent");
        StackTraceElement[] stack = error.getStackTrace();
        StringBuilder stackTrace = new StringBuilder();
        // Each frame becomes one line, e.g. "\tat a.B.c(B.java:10)" plus the line separator. An
        // empty stack gives an empty trace string.
        for (StackTraceElement tempStack : stack) {
            stackTrace.append(TRACE_PREFIX).append(tempStack).append(System.lineSeparator());
        }

        EventMessage eventMessage = new EventMessage();
        eventMessage.setAction(DbEvent.ACTION_DATABASE_INIT_ERROR);
        String briefMessage = error.toString();
        String trace = stackTrace.toString();
        eventMessage.putExtra(DbEvent.EXTRA_ERR_BRIEF_MSG, briefMessage);
        eventMessage.putExtra(DbEvent.EXTRA_ERR_STACK_TRACE, trace);
        // This joined text feeds only the debug log; the event carries the brief message and the
        // trace as two separate extras.
        String errorMessageTmp = new StringBuilder().append(briefMessage)
                .append(System.lineSeparator())
                .append(trace).toString();
        Logger.d(TAG, "sendExceptionEvent:" + errorMessageTmp);
        GlobalEventBus.getInstance().getPublisher().post(eventMessage);
    }
}
