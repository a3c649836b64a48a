/*
 * Treats an id as available only while it is not a key of the group's live task map.
 */
package unnamed;

/**
 * check task is registered
 */
class NotRegisteredPredicate implements Predicate2<Long> {
    final AsyncTaskGroup group;

    NotRegisteredPredicate(AsyncTaskGroup group) {
        this.group = group;
    }

    @Override
    public boolean isIdAvailable(Long t) {
        return !this.group.tasks.containsKey(t);
    }
}
