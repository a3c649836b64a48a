/*
 * Dispatches each message that arrives on the worker looper to the owning HandlerWorkerThread's
 * current message processor. When none is set, it logs a warning instead.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.concurrent.WorkerThread;

/**
 * <pre>
 *     Internal encapsulation that forwards messages to the owner's message processor
 * </pre>
 */
class WorkerMessageHandler extends Handler {
    final HandlerWorkerThread owner;

    WorkerMessageHandler(HandlerWorkerThread messageThread, Looper looper) {
        super(looper);
        this.owner = messageThread;
    }

    @Override
    public void handleMessage(Message msg) {
        // The field is read once into a local, so the null check and the call use the same
        // processor even if it is replaced concurrently.
        WorkerThread.IMessageProcessor messageProcessor = owner.messageProcessor;
        if (messageProcessor != null) {
            messageProcessor.onMessage(msg);
        } else {
            Logger.w(HandlerWorkerThread.WORKER_THREAD_IMPL_TAG, "not set message processor");
        }
    }

}
