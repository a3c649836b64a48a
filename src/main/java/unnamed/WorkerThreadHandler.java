/*
 * Handler bound to a worker's Looper that forwards every message to the owner's message processor.
 * It reads the processor anew for each message, so the processor may be set after construction;
 * without one, the message is logged and dropped.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;
import com.huawei.hvi.ability.util.concurrent.WorkerThread;

/**
 * Hands the worker thread's messages to its message processor.
 */
class WorkerThreadHandler extends Handler {
    private final WorkerThreadImpl owner;

    WorkerThreadHandler(WorkerThreadImpl owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        WorkerThread.IMessageProcessor messageProcessor = owner.messageProcessor;
        if (messageProcessor != null) {
            messageProcessor.onMessage(msg);
        } else {
            LoggerEx.w("<PREVIEW>WorkerThreadImpl", "not set message processor");
        }
    }
}
