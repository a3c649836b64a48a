/*
 * Wires the async task types together: one ExecutorService, given once to the constructor, is
 * handed to every group it creates, and the factory passes itself along so services and groups can
 * build their own children.
 */
package unnamed;

import java.util.concurrent.ExecutorService;

public class AsyncTaskFactoryImpl implements AsyncTaskFactory {
    /**
     * Given to each new group; a later setExecutor on a group changes only that group's copy, not
     * this field.
     */
    private ExecutorService executor;

    public AsyncTaskFactoryImpl(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public AsyncTaskService createGroupService() {
        return new AsyncTaskServiceImpl(this);
    }

    @Override
    public ManagedAsyncTaskGroup createTaskGroup(long groupId, String groupName,
        TaskGroupService service) {
        return new AsyncTaskGroupImpl(groupId, groupName, executor, service, this);
    }

    @Override
    public ManagedAsyncTask2 createTask(Runnable runnable, long taskId, String taskName,
        ManagedAsyncTaskGroup group) {
        return new AsyncTaskImpl(runnable, taskId, taskName, group);
    }
}
