package unnamed;

/**
 * Makes the group service, its groups and their tasks.
 */
interface TaskFactory {
    FrameSource createHolder();

    AsyncTaskGroupHandle newTaskGroup(long groupId, String groupName, FrameSeekable manager);

    ManagedAsyncTask newTask(Runnable work, long taskId, String taskName, AsyncTaskGroupHandle group);
}
