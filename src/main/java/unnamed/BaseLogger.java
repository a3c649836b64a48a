package unnamed;

import android.util.Log;

import com.huawei.hvi.ability.component.log.ILog;

/**
 * A log sink that writes each message through log(priority, tag, text), with android.util.Log
 * priorities; a throwable is written with its stack.
 */
public abstract class BaseLogger implements ILog {
    /**
     * Writes one message.
     */
    public abstract void log(int priority, String tag, String logStr);

    /**
     * The index of the process this logger belongs to; negative when unknown.
     */
    public abstract int getProcessIndex();

    @Override
    public void d(String tag, Object message) {
        log(Log.DEBUG, tag, String.valueOf(message));
    }

    @Override
    public void i(String tag, Object message) {
        log(Log.INFO, tag, String.valueOf(message));
    }

    @Override
    public void w(String tag, Object message) {
        log(Log.WARN, tag, String.valueOf(message));
    }

    @Override
    public void e(String tag, Object message) {
        if (message instanceof Throwable) {
            log(Log.ERROR, tag, Log.getStackTraceString((Throwable) message));
        } else {
            log(Log.ERROR, tag, String.valueOf(message));
        }
    }

    @Override
    public void e(String tag, String message, Throwable throwable) {
        log(Log.ERROR, tag, message + "\n" + Log.getStackTraceString(throwable));
    }
}
