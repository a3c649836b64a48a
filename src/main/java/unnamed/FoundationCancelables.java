package unnamed;

import android.os.Handler;

import com.huawei.hvi.foundation.concurrent.Cancelable;

/**
 * Cancelables for the foundation layer.
 */
public final class FoundationCancelables {
    private FoundationCancelables() {
    }

    /**
     * Cancelling removes the posted runnable from the handler.
     */
    public static Cancelable wrap(Handler handler, Runnable posted) {
        return HandlerCancelable.create(handler, posted);
    }
}
