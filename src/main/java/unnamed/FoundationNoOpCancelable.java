package unnamed;

import com.huawei.hvi.foundation.concurrent.Cancelable;

/**
 * Empty treatment
 */
public final class FoundationNoOpCancelable implements Cancelable {
    /**
     * Prepare for an empty instance
     */
    private static FoundationNoOpCancelable instance = new FoundationNoOpCancelable();

    /**
     * Private constructor; getInstance always returns the one shared instance.
     */
    private FoundationNoOpCancelable() {
    }

    public static FoundationNoOpCancelable instance() {
        return instance;
    }

    @Override
    public void cancel() {
        // Empty: nothing to cancel
    }

    /**
     * Always false, even after cancel() has been called.
     */
    @Override
    public boolean isCanceled() {
        return false;
    }
}
