/*
 * Accepts a candidate group id only when the service's map holds no group under it.
 */
package unnamed;

class GroupIdAvailableCheck implements ValueFilter<Long> {
    final AsyncTaskServiceImpl service;

    GroupIdAvailableCheck(AsyncTaskServiceImpl service) {
        this.service = service;
    }

    @Override
    public boolean accept(Long num) {
        return !service.groups.containsKey(num);
    }
}
