/*
 * Service that groups ask, by group id, to forget them when they close.
 */
package unnamed;

interface TaskGroupService extends AsyncTaskService {
    void removeTaskGroup(long groupid);
}
