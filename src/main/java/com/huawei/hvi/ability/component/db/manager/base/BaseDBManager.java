/*
 * Runs greenDAO reads and writes for one entity class on one named database, each as a background
 * task, and reports results through a single DatabaseCallback. The constructor looks up the
 * DaoSession by database name in the DatabaseManager singleton's map. Every public operation first
 * checks that session and reports failure at once if it is missing. Otherwise it clears the
 * session's cached entities, wraps the work in a DBAsyncTask, starts it and records it in
 * asyncTaskList. The callback must be set before an operation starts, since each task keeps the
 * callback it was built with, and unSubscriber cancels the recorded tasks, closes connections and
 * drops the callback.
 */
package com.huawei.hvi.ability.component.db.manager.base;

import android.os.AsyncTask;

import com.huawei.hvi.ability.component.db.DatabaseCallback;
import com.huawei.hvi.ability.component.db.DatabaseResult;
import com.huawei.hvi.ability.component.db.dao.DaoSession;
import com.huawei.hvi.ability.component.db.manager.DatabaseManager;
import com.huawei.hvi.ability.component.exception.ParameterException;
import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.ArrayUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * 继承BaseDbManager需指定操作的实体类型及使用的库
 *
 * @param <T> 泛型
 */
@Deprecated
public class BaseDBManager<T> implements IBaseDBManager<T> {
    private static final String TAG = "DBCM_BaseDBManager";

    // 操作数据的实体类型
    protected Class<T> tc;

    // 异步任务列表，用于取消异步任务
    protected List<AsyncTask> asyncTaskList;

    // 数据库管理
    private DatabaseManager databaseManager;

    // 数据库会话
    protected DaoSession daoSession;

    // 请求的回调
    protected DatabaseCallback callback;

    /**
     * 构造
     *
     * @param entityClass  数据的实体类型
     * @param databaseName 使用的数据库的名称
     */
    public BaseDBManager(Class<T> entityClass, String databaseName) {
        this.tc = entityClass;
        this.databaseManager = DatabaseManager.getInstance();
        // The databaseName key alone selects the session; if the map is empty the constructor
        // stops here and leaves both daoSession and asyncTaskList null, while an unknown name
        // leaves only daoSession null.
        Map<String, DaoSession> map = databaseManager.getDaoSessionMap();
        if (ArrayUtils.isEmpty(map)) {
            return;
        }
        // Every operation checks daoSession and fails before reaching addAsyncTask, so the
        // operations never touch asyncTaskList while it is still null.
        daoSession = map.get(databaseName);
        asyncTaskList = new ArrayList<>();
    }

    @Override
    public void unSubscriber() {
        // 取消异步任务
        cancelAsyncTask();

        // 关闭数据库连接
        if (databaseManager != null) {
            databaseManager.closeDbConnections();
        }
        // Dropping the callback makes callbackFailed silent and gives tasks built later no
        // callback; tasks created earlier keep their own copy.
        this.callback = null;
    }

    /**
     * 取消所有尚未取消的异步任务
     */
    private void cancelAsyncTask() {
        if (ArrayUtils.isEmpty(asyncTaskList)) {
            return;
        }

        AsyncTask asyncTask;
        for (int i = 0; i < asyncTaskList.size(); i++) {
            asyncTask = asyncTaskList.get(i);
            if (asyncTask != null && !asyncTask.isCancelled()) {
                // cancel(true) lets a worker that is already running be interrupted; tasks that
                // are already cancelled are skipped.
                asyncTask.cancel(true);
            }
        }
    }

    @Override
    public void queryAll(final String operationType) {
        if (daoSession == null) {
            Logger.w(TAG, "queryAll fail, daoSession is null");
            callbackFailed(operationType);
            return;
        }

        // Clearing the session drops its cached entities, so the task reads current rows instead
        // of objects held from earlier operations.
        cleanDaoSession();
        // The callback is captured here, so a later setDatabaseCallback does not reach this task.
        DBAsyncTask getAll = new DBAsyncTask(callback, operationType) {
            @Override
            public DatabaseResult operationDB() throws Exception {
                return setDatabaseResult(daoSession.loadAll(tc), operationType);
            }
        };
        getAll.execTask();
        // The task is started before it is recorded; addAsyncTask prunes finished tasks first, so
        // the list holds the work that unSubscriber may still cancel.
        addAsyncTask(getAll);
    }

    @Override
    public void insertOrUpdate(final T data, final String operationType) {
        if (daoSession == null) {
            Logger.w(TAG, "insertOrUpdate fail, daoSession is null");
            callbackFailed(operationType);
            return;
        }

        cleanDaoSession();
        DBAsyncTask dbAsyncTask = new DBAsyncTask(callback, operationType) {
            @Override
            public DatabaseResult operationDB() throws Exception {
                // The null check runs on the worker thread, so a null entity is reported later
                // through onDatabaseFailure rather than thrown to the caller.
                if (data == null) {
                    throw new ParameterException();
                }
                // insertOrReplace yields greenDAO's row id, which becomes the result data.
                return setDatabaseResult(daoSession.insertOrReplace(data), operationType);
            }
        };
        dbAsyncTask.execTask();
        addAsyncTask(dbAsyncTask);
    }

    @Override
    public void deleteAll(final String operationType) {
        if (daoSession == null) {
            Logger.w(TAG, "deleteAll fail, daoSession is null");
            callbackFailed(operationType);
            return;
        }

        cleanDaoSession();
        DBAsyncTask deleteAll = new DBAsyncTask(callback, operationType) {
            @Override
            public DatabaseResult operationDB() throws Exception {
                daoSession.deleteAll(tc);
                // deleteAll returns nothing, so an empty string serves as the data, because a null
                // result would be sent to the failure callback by DBAsyncTask.
                return setDatabaseResult("", operationType);
            }
        };
        deleteAll.execTask();
        addAsyncTask(deleteAll);
    }

    @Override
    public void queryByCondition(final List<WhereCondition> conditions, final String operationType) {
        if (daoSession == null) {
            Logger.w(TAG, "queryByCondition fail, daoSession is null");
            callbackFailed(operationType);
            return;
        }

        cleanDaoSession();
        DBAsyncTask queryTask = new DBAsyncTask(callback, operationType) {
            @Override
            public DatabaseResult operationDB() throws Exception {
                // An empty condition list is treated as bad input and ends in onDatabaseFailure,
                // so this method never loads the whole table.
                if (ArrayUtils.isEmpty(conditions)) {
                    throw new ParameterException();
                }
                QueryBuilder builder = daoSession.queryBuilder(tc);
                if (!ArrayUtils.isEmpty(conditions)) {
                    for (WhereCondition condition : conditions) {
                        // Successive where calls are combined with AND by greenDAO.
                        builder.where(condition);
                    }
                }
                return setDatabaseResult(builder.list(), operationType);
            }
        };
        queryTask.execTask();
        addAsyncTask(queryTask);
    }

    @Override
    public void queryByCondition(final List<WhereCondition> conditions, final int limit, final String operationType) {
        if (daoSession == null) {
            Logger.w(TAG, "queryByCondition fail, daoSession is null;limit=" + limit);
            callbackFailed(operationType);
            return;
        }

        cleanDaoSession();
        // executeQueryTask builds the same filtered query as the two-argument overload and then
        // caps the number of rows.
        executeQueryTask(conditions, limit, operationType);
    }

    @Override
    public void deleteByCondition(final List<WhereCondition> conditions, final String operationType) {
        if (daoSession == null) {
            Logger.w(TAG, "deleteByCondition fail, daoSession is null");
            callbackFailed(operationType);
            return;
        }

        cleanDaoSession();
        DBAsyncTask deleteTask = new DBAsyncTask(callback, operationType) {
            @Override
            public DatabaseResult operationDB() throws Exception {
                // Rejecting empty conditions keeps this delete from removing every row of the
                // table.
                if (ArrayUtils.isEmpty(conditions)) {
                    throw new ParameterException();
                }
                QueryBuilder builder = daoSession.queryBuilder(tc);
                if (ArrayUtils.isEmpty(conditions)) {
                    return setDatabaseResult("", operationType);
                }
                for (WhereCondition condition : conditions) {
                    builder.where(condition);
                }
                // Runs as a single delete statement; entities already loaded are not detached from
                // the session.
                builder.buildDelete().executeDeleteWithoutDetachingEntities();
                return setDatabaseResult("", operationType);
            }
        };
        deleteTask.execTask();
        addAsyncTask(deleteTask);
    }

    /**
     * 封装结果
     *
     * @param data          请求的数据对象
     * @param operationType 操作类型
     * @return 封装好的DatabaseResult对象
     */
    public DatabaseResult setDatabaseResult(final Object data, final String operationType) {
        // Pairs the data with its operation type so a callback can tell which request a success
        // belongs to, e.g. a queryAll result carries the loaded list and the operationType passed
        // in.
        DatabaseResult databaseResult = new DatabaseResult();
        databaseResult.setData(data);
        databaseResult.setOperationType(operationType);
        return databaseResult;
    }

    /**
     * 清除会话里的数据
     */
    public void cleanDaoSession() {
        if (daoSession == null) {
            Logger.e(TAG, "DaoSession is null");
            return;
        }
        daoSession.clear();
    }

    /**
     * 回调查询错误码
     *
     * @param operationType 操作类型
     */
    public void callbackFailed(String operationType) {
        // A failure reported here is delivered synchronously on the calling thread, unlike task
        // failures, which arrive through onPostExecute.
        if (callback == null) {
            Logger.i(TAG, "callbackFailed, callback is null.");
            return;
        }
        callback.onDatabaseFailure(operationType);
    }

    @Override
    public void setDatabaseCallback(DatabaseCallback callback) {
        this.callback = callback;
    }

    /**
     * 按条件查询时限制查询条数
     *
     * @param conditions    查询条件
     * @param limit         查询条数
     * @param operationType 操作类型
     */
    private void executeQueryTask(final List<WhereCondition> conditions, final int limit,
            final String operationType) {
        DBAsyncTask queryTask = new DBAsyncTask(callback, operationType) {
            @Override
            public DatabaseResult operationDB() throws Exception {
                if (ArrayUtils.isEmpty(conditions)) {
                    throw new ParameterException();
                }
                QueryBuilder builder = daoSession.queryBuilder(tc);
                if (!ArrayUtils.isEmpty(conditions)) {
                    for (WhereCondition condition : conditions) {
                        builder.where(condition);
                    }
                }
                // The limit is applied after all where clauses; for example, limit 10 with
                // conditions matching 25 rows returns 10.
                builder.limit(limit);
                return setDatabaseResult(builder.list(), operationType);
            }
        };
        queryTask.execTask();
        addAsyncTask(queryTask);
    }

    /**
     * 移除已结束的异步任务后加入新任务
     *
     * @param task 新的异步任务
     */
    private void addAsyncTask(AsyncTask task) {
        Iterator<AsyncTask> iterator = asyncTaskList.iterator();
        while (iterator.hasNext()) {
            AsyncTask asyncTask = iterator.next();
            // Null or finished tasks are removed before the new one is added, so the list does not
            // grow with every call; three tracked tasks with two finished leave one, plus the new
            // task, two in total.
            if (asyncTask == null || asyncTask.getStatus() == AsyncTask.Status.FINISHED) {
                iterator.remove();
            }
        }
        asyncTaskList.add(task);
    }
}
