/*
 * Keeps task groups in a concurrent map keyed by a numeric id and hands them out by name.
 * createTaskGroup reuses a group whose name matches case-insensitively. Otherwise it asks
 * IdAllocator for an id that GroupIdNotUsedPredicate reports as absent from the map, and builds
 * the group through the TaskFactory. seekToPosition removes one group by id without cancelling its
 * tasks, while cancelAllGroups cancels each group's tasks before emptying the map.
 * appendDetailInfo writes the group count followed by each group's own details.
 */
package unnamed;

import com.huawei.hvi.ability.component.asynctask.IAsyncTaskGroup;
import com.huawei.hvi.ability.component.log.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 异步任务管理器
 *
 */
class AsyncTaskManager implements FrameSeekable {

    /**
     * 异步任务组列表
     */
    final Map<Long, AsyncTaskGroupHandle> tasks = new ConcurrentHashMap<>(1024);

    /**
     * Shared across calls to nextGroupId; IdAllocator only moves it forward and wraps it to 0 once
     * it reaches Long.MAX_VALUE.
     */
    private AtomicLong groupIdCounter = new AtomicLong(0);

    private TaskFactory factory;

    AsyncTaskManager(TaskFactory factory) {
        this.factory = factory;
    }

    /**
     * 创建异步任务组
     */
    @Override
    public synchronized IAsyncTaskGroup createTaskGroup(String groupName) {
        // Because this method is synchronized, the name lookup and the insert below act as one
        // step for its callers, so two calls with the same name get the same group.
        AsyncTaskGroupHandle taskGroup = findGroupByName(groupName);
        if (taskGroup != null) {
            Logger.i("AsyncTaskService", "createTaskGroup " + groupName + " had exist, use it.");
            return taskGroup;
        }
        // nextGroupId only skips ids already in the map. When put displaces a group, that group
        // is restored and another id is tried.
        while (true) {
            long nextAvailableId = nextGroupId();
            AsyncTaskGroupHandle synTaskGroup = this.factory.newTaskGroup(nextAvailableId, groupName, this);
            // put returns the group previously stored at this id, or null when the id was free and
            // the new group now owns it.
            AsyncTaskGroupHandle oldValue = tasks.put(nextAvailableId, synTaskGroup);
            if (oldValue == null) {
                Logger.d("AsyncTaskService",
                        "createTaskGroup " + groupName + " groupId:" + nextAvailableId + " succeed!");
                return synTaskGroup;
            }
            // Multi Thread Collision
            tasks.put(nextAvailableId, oldValue);
        }
    }

    /**
     * 删除所有异步任务组
     */
    @Override
    public void cancelAllGroups() {
        for (Map.Entry<Long, AsyncTaskGroupHandle> entry : tasks.entrySet()) {
            entry.getValue().cancelAllTasks();
        }
        tasks.clear();
    }

    /**
     * 通过groupId删除任务组
     */
    @Override
    public void seekToPosition(long groupId) {
        // Only drops the map entry; unlike cancelAllGroups, the removed group's cancelAllTasks is
        // not called here.
        IAsyncTaskGroup value = tasks.remove(groupId);
        if (value == null) {
            Logger.e("AsyncTaskService", "removeTaskGroup groupid " + groupId + " is not exist.");
            return;
        }
        Logger.i("AsyncTaskService", "removeTaskGroup groupid " + groupId + " succeed.");
    }

    /**
     * 打印调试信息
     */
    @Override
    public void appendDetailInfo(StringBuilder sb) {
        // The count is written first, then each group appends its own details in map iteration
        // order.
        sb.append("AsyncTaskGroup number:").append(tasks.size());
        for (Map.Entry<Long, AsyncTaskGroupHandle> entry : tasks.entrySet()) {
            entry.getValue().getDetailInfo(sb);
        }
    }

    private long nextGroupId() {
        // The predicate rejects ids already present in tasks, so only free ids come back; e.g.
        // with ids 0 and 1 in use and the counter at 0, the call returns 2.
        return IdAllocator.nextAvailableId(groupIdCounter, Long.MAX_VALUE, new GroupIdNotUsedPredicate(this));
    }

    private AsyncTaskGroupHandle findGroupByName(String groupName) {
        for (Map.Entry<Long, AsyncTaskGroupHandle> task : tasks.entrySet()) {
            // groupName is the receiver of equalsIgnoreCase, so it must be non-null; the first
            // match in iteration order is returned.
            if (groupName.equalsIgnoreCase(task.getValue().name())) {
                return task.getValue();
            }
        }
        return null;
    }
}
