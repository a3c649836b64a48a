/*
 * A singleton, created eagerly, that wraps one FrameSource built from
 * ThreadPoolUtil.CORE_THREAD_POOL and hands out named IAsyncTaskGroup instances from it. Groups
 * dispatch on the core pool unless they come from createAsyncTaskGroupWithNewExecutor, which gives
 * the group its own executor named after it. close cancels all groups in the shared source.
 * getDetailInfo appends the source's state to a StringBuilder that the caller passes in.
 */
package com.huawei.hvi.ability.component.asynctask;

import com.huawei.hvi.ability.util.ThreadPoolUtil;

import unnamed.ExecutorTaskFactory;
import unnamed.FrameSource;

/**
 * 提供异步任务增能的管理组件
 */
public final class AsyncTaskMgr {
    /**
     * 缺省的默认组别
     */
    private static final String DEFAULT_GROUP = "Global-Async-Group";

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static volatile AsyncTaskMgr instance = new AsyncTaskMgr();

    /**
     * A single source shared by every group this manager creates. This sharing is what lets close
     * reach them all.
     */
    private FrameSource service = new ExecutorTaskFactory(ThreadPoolUtil.CORE_THREAD_POOL).createHolder();

    private AsyncTaskMgr() {
        // 单例，禁止外部调用
    }

    /**
     * 组件内部接口，业务开发者不需要对此接口进行关注
     *
     * @return 服务
     */
    private FrameSource getService() {
        return service;
    }

    /**
     * 获取缺省的上下文，该上下文的默认的分发线程为CORE_THREAD_POOL
     *
     * @return 缺省的上下文
     */
    public static IAsyncTaskGroup defaultAsyncTaskGroup() {
        // 该上下文中，默认组别执行的线程为：CORE_THREAD_POOL
        return AsyncTaskMgr.getInstance().createAsyncTaskGroup(DEFAULT_GROUP);
    }

    /**
     * 创建异步任务组
     *
     * 新创建组的分发线程为：CORE_THREAD_POOL
     *
     * @param groupName 组名字
     * @return 异步任务组
     */
    public IAsyncTaskGroup createAsyncTaskGroup(String groupName) {
        // Each call creates a new group, including each call to defaultAsyncTaskGroup with the
        // same default name.
        return getService().createTaskGroup(groupName);
    }

    /**
     * 创建一个新的异步任务组，并为该组设置独立的执行队列.
     *
     * @param groupName 组名字
     * @return 异步任务组
     */
    public IAsyncTaskGroup createAsyncTaskGroupWithNewExecutor(String groupName) {
        // 重新设置异步组的分发线程
        IAsyncTaskGroup group = getService().createTaskGroup(groupName);
        // The executor is replaced before the group is returned, so the caller never sees the
        // group on the core pool.
        group.setExecutor(ThreadPoolUtil.createDefaultExeutor(groupName));
        return group;
    }

    public void close() {
        getService().cancelAllGroups();
    }

    public void getDetailInfo(StringBuilder sb) {
        getService().appendDetailInfo(sb);
    }

    /**
     * 获取组件实例
     *
     * @return AsyncTaskMgr实例
     */
    public static AsyncTaskMgr getInstance() {
        return instance;
    }
}
