/*
 * Builds the group service, the task groups it owns, and the tasks each group runs.
 */
package unnamed;

public interface AsyncTaskFactory {

    AsyncTaskService createGroupService();

    ManagedAsyncTaskGroup createTaskGroup(long groupId, String groupName, TaskGroupService service);

    ManagedAsyncTask2 createTask(Runnable runnable, long taskId, String taskName,
        ManagedAsyncTaskGroup group);
}
