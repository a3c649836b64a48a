package unnamed;

import com.huawei.hvi.foundation.concurrent.asynctask.IAsyncTaskGroup;

/**
 * Creates and keeps the async task groups of the foundation layer.
 */
public interface AsyncTaskService {
    /**
     * The group of that name, made if there is none yet.
     */
    IAsyncTaskGroup createTaskGroup(String name);

    /**
     * Shuts every group down and forgets them.
     */
    void shutdown();

    void getDetailInfo2(StringBuilder buffer);
}
