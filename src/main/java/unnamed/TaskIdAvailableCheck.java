/*
 * Accepts a candidate task id only when the group's task map holds no task under it.
 */
package unnamed;

class TaskIdAvailableCheck implements ValueFilter<Long> {

    final AsyncTaskGroupImpl group;

    TaskIdAvailableCheck(AsyncTaskGroupImpl group) {
        this.group = group;
    }

    @Override
    public boolean accept(Long num) {
        return !group.tasks.containsKey(num);
    }
}
