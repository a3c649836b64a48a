package unnamed;

import com.huawei.hvi.ability.util.concurrent.Cancelable;

/**
 * Empty treatment
 */
public final class AbilityNoOpCancelable implements Cancelable {
    /**
     * Prepare for an empty instance
     */
    private static AbilityNoOpCancelable instance = new AbilityNoOpCancelable();

    /**
     * Private constructor; getInstance always returns the one shared instance.
     */
    private AbilityNoOpCancelable() {
    }

    public static AbilityNoOpCancelable getInstance() {
        return instance;
    }

    @Override
    public void cancel() {
        // Empty:No implementation is required during post failure
    }

    /**
     * Always false, even after cancel() has been called.
     */
    @Override
    public boolean isCanceled() {
        return false;
    }
}
