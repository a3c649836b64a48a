/*
 * Base for background database work: a subclass supplies operationDB, onExecute runs it and
 * catches any exception, and onPostExecute turns the outcome into either onDatabaseSuccess with
 * the result or onDatabaseFailure with the operation type. Tasks are submitted to a named group
 * through AsyncTaskBase, by default the DBAsyncTask group.
 */
package com.huawei.hvi.ability.component.db.manager.base;

import com.huawei.hvi.ability.component.db.DatabaseCallback;
import com.huawei.hvi.ability.component.db.DatabaseResult;
import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.concurrent.AsyncTaskBase;

/**
 * 用于避免阻塞主线程，所有数据库操作都继承于此类
 */
@Deprecated
public abstract class DBAsyncTask extends AsyncTaskBase<Object, Void, DatabaseResult> {
    private static final String TAG = "DBCM_DBAsyncTask";

    private static final String TASK_TYPE = "DBAsyncTask";

    private DatabaseCallback callback;

    /**
     * Set only when operationDB throws; onPostExecute reads it afterwards to choose the error
     * path.
     */
    private Exception mException;

    private String operationType;

    public DBAsyncTask(DatabaseCallback callback, String operationType) {
        super();
        this.callback = callback;
        this.operationType = operationType;
    }

    @Override
    public DatabaseResult onExecute(Object... objects) {
        try {
            return operationDB();
        } catch (Exception e) {
            // Returning null with the exception stored routes the task to onError instead of
            // letting the exception escape the worker.
            mException = e;
            Logger.e(TAG, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(DatabaseResult openChannelResult) {
        // A null result counts as failure even without an exception, so operationDB must return a
        // non-null DatabaseResult to succeed.
        if (openChannelResult == null || mException != null) {
            onError(mException);
        } else {
            onResult(openChannelResult);
        }
    }

    /**
     * DB任务执行的主体
     *
     * @return DatabaseResult
     * @throws Exception 异常
     */
    public abstract DatabaseResult operationDB() throws Exception;

    /**
     * 在使用此任务时执行
     */
    public void execTask() {
        submitWithGroup(TASK_TYPE);
    }

    /**
     * 使用线程组执行此任务
     *
     * @param groupName 线程组的名称
     */
    public void execTaskWithGroup(String groupName) {
        // A null group name falls back to the default group that execTask uses.
        if (groupName == null) {
            submitWithGroup(TASK_TYPE);
        } else {
            submitWithGroup(groupName);
        }
    }

    /**
     * DB任务完成且没有报错时被调用
     *
     * @param result DatabaseResult
     */
    public void onResult(DatabaseResult result) {
        if (null != callback) {
            callback.onDatabaseSuccess(result);
        }
    }

    /**
     * DB任务报错时被调用
     *
     * @param exception Exception
     */
    public void onError(Exception exception) {
        // Only the operation type reaches the callback; the exception itself is only logged in
        // onExecute.
        if (null != callback) {
            callback.onDatabaseFailure(operationType);
        }
    }
}
