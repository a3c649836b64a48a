/*
 * Owns the task groups in a map keyed by generated id, and returns an existing group when a
 * requested name matches one case-insensitively. Groups call removeTaskGroup when closed, and
 * shutdown shuts every group down and empties the map. Ids come from IdGenerator, which skips ids
 * still present in the map.
 */
package unnamed;

import com.huawei.hvi.foundation.concurrent.asynctask.IAsyncTaskGroup;
import com.huawei.hvi.foundation.utils.log.Log;

import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

class AsyncTaskServiceImpl implements TaskGroupService {

    /**
     * Read directly by GroupIdAvailableCheck to decide whether an id is free.
     */
    final Map<Long, ManagedAsyncTaskGroup> groups =
        new ConcurrentHashMap<Long, ManagedAsyncTaskGroup>(1024);

    private AtomicLong nextGroupId = new AtomicLong(0);

    private AsyncTaskFactory factory;

    AsyncTaskServiceImpl(AsyncTaskFactory factory) {
        this.factory = factory;
    }

    /**
     * synchronized so two callers asking for the same name cannot both miss the lookup and create
     * two groups. Example: asking for "Download" while "download" exists returns the existing
     * group.
     */
    @Override
    public synchronized IAsyncTaskGroup createTaskGroup(String name) {
        ManagedAsyncTaskGroup group = findGroupByName(name);
        if (group != null) {
            Log.i("AsyncTaskService", "createTaskGroup " + name
                + " had exist, use it.");
            return group;
        } else {
            while (true) {
                long groupId = nextGroupId();
                ManagedAsyncTaskGroup asyncTaskGroup = factory.createTaskGroup(groupId, name, this);

                ManagedAsyncTaskGroup asyncTaskGroup2 = groups.put(groupId, asyncTaskGroup);
                if (asyncTaskGroup2 == null) {
                    Log.d("AsyncTaskService", "createTaskGroup " + name + " groupId:" + groupId
                        + " succeed!");
                    return asyncTaskGroup;
                }
                // Id was taken meanwhile: restore the previous group and try another id.
                groups.put(groupId, asyncTaskGroup2);
            }
        }
    }

    @Override
    public void shutdown() {
        // Uses shutdown, not close, so the group does not call back into removeTaskGroup while
        // this loop iterates; the map is cleared afterwards.
        for (Entry<Long, ManagedAsyncTaskGroup> entry : groups.entrySet()) {
            ManagedAsyncTaskGroup group = entry.getValue();
            group.shutdown();
        }
        groups.clear();
    }

    @Override
    public void removeTaskGroup(long groupid) {
        // A missing id is only logged.
        IAsyncTaskGroup asyncTaskGroup = groups.remove(groupid);
        if (asyncTaskGroup == null) {
            Log.e("AsyncTaskService", "removeTaskGroup groupid " + groupid + " is not exist.");
        } else {
            Log.i("AsyncTaskService", "removeTaskGroup groupid " + groupid + " succeed.");
        }
    }

    @Override
    public void getDetailInfo2(StringBuilder buffer) {
        buffer.append("AsyncTaskGroup number:").append(groups.size());

        for (Entry<Long, ManagedAsyncTaskGroup> entry : groups.entrySet()) {
            ManagedAsyncTaskGroup group = entry.getValue();
            group.getDetailInfo(buffer);
        }
    }

    private long nextGroupId() {
        return IdGenerator.generateId(nextGroupId, Long.MAX_VALUE,
            new GroupIdAvailableCheck(this));
    }

    /**
     * Linear scan over all groups; returns the first case-insensitive name match, or null.
     */
    private ManagedAsyncTaskGroup findGroupByName(String name) {
        for (Entry<Long, ManagedAsyncTaskGroup> entry : groups.entrySet()) {
            if (name.equalsIgnoreCase(entry.getValue().name())) {
                return entry.getValue();
            }
        }
        return null;
    }
}
