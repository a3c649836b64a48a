/*
 * Accepts an id only when the manager's group map has no entry for that id.
 */
package unnamed;

class GroupIdNotUsedPredicate implements Predicate2<Long> {
    final AsyncTaskManager manager;

    GroupIdNotUsedPredicate(AsyncTaskManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean isIdAvailable(Long currentId) {
        return !manager.tasks.containsKey(currentId);
    }
}
