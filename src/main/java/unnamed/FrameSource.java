package unnamed;

import com.huawei.hvi.ability.component.asynctask.IAsyncTaskGroup;

/**
 * Creates and keeps the async task groups of one executor.
 */
public interface FrameSource {
    /**
     * The group of that name, made if there is none yet.
     */
    IAsyncTaskGroup createTaskGroup(String groupName);

    /**
     * Cancels the tasks of every group and forgets the groups.
     */
    void cancelAllGroups();

    void appendDetailInfo(StringBuilder sb);
}
