package unnamed;

import android.os.Handler;

/**
 * Cancels a runnable posted to a handler by removing that same object from the handler's queue.
 * It serves both the ability and the foundation Cancelable.
 */
public final class HandlerCancelable implements com.huawei.hvi.ability.util.concurrent.Cancelable,
    com.huawei.hvi.foundation.concurrent.Cancelable {
    private final Handler handler;

    private final Runnable runnable;

    private volatile boolean canceled = false;

    private HandlerCancelable(Handler handler, Runnable runnable) {
        this.handler = handler;
        this.runnable = runnable;
    }

    /**
     * The runnable must be the exact object that was posted.
     */
    public static HandlerCancelable create(Handler handler, Runnable runnable) {
        return new HandlerCancelable(handler, runnable);
    }

    @Override
    public void cancel() {
        canceled = true;
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }
}
