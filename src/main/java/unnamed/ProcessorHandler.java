/*
 * Handler on the worker's looper that passes every message to the worker's current processor, read
 * again for each message, and logs a warning when none is set.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.hvi.foundation.concurrent.WorkerThread;
import com.huawei.hvi.foundation.utils.log.Log;

class ProcessorHandler extends Handler {
    private static final String TAG = "WorkerThreadImpl";

    final HandlerWorker owner;

    ProcessorHandler(HandlerWorker owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Read once into a local so a concurrent clean setting it to null cannot cause a null
        // call.
        WorkerThread.IMessageProcessor processor = owner.processor;
        if (processor != null) {
            processor.onMessage(msg);
        } else {
            Log.w(TAG, "not set message processor");
        }
    }
}
