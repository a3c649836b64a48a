/*
 * Every level method ends in write, which builds one text and sends it both to logcat and to the
 * subclass's logp. Subclasses provide logp and getProcessIndex. The overloads without a throwable
 * pass null, and error(tag, message) takes its throwable from the message itself when it is one.
 */
package com.huawei.himovie.fastpreviewframe.abilityutils;

import android.util.Log;

/**
 * A log sink that writes every message to logcat and hands it to logp for its own output, such
 * as a file. Levels are android.util.Log priorities; a throwable is written with its stack. The
 * key event flag changes nothing: those overloads call the plain ones.
 */
public abstract class BaseLogger implements ILog {
    protected abstract int getProcessIndex();

    /**
     * Gets the same level, tag and text that logcat gets, with any stack trace already appended.
     */
    protected abstract void logp(int level, String tag, String msg);

    private void write(int level, String tag, Object message, Throwable throwable) {
        // String.valueOf turns a null message into the text "null" instead of throwing.
        String text = String.valueOf(message);
        if (throwable != null) {
            // Example: message "load" with an IOException gives "load", a newline, then the stack
            // as getStackTraceString formats it.
            text = text + "\n" + Log.getStackTraceString(throwable);
        }
        Log.println(level, tag, text);
        logp(level, tag, text);
    }

    @Override
    public void info(String tag, Object message) {
        write(Log.INFO, tag, message, null);
    }

    @Override
    public void info(String tag, Object message, Throwable throwable) {
        write(Log.INFO, tag, message, throwable);
    }

    @Override
    public void info(String tag, Object message, boolean isKeyEvent) {
        info(tag, message);
    }

    @Override
    public void info(String tag, Object message, Throwable throwable, boolean isKeyEvent) {
        info(tag, message, throwable);
    }

    @Override
    public void error(String tag, Object message) {
        // A Throwable passed as the message is used as the stack source too, so its toString is
        // the first line and its stack follows.
        write(Log.ERROR, tag, message, message instanceof Throwable ? (Throwable) message : null);
    }

    @Override
    public void error(String tag, Object message, Throwable throwable) {
        write(Log.ERROR, tag, message, throwable);
    }

    @Override
    public void error(String tag, Object message, boolean isKeyEvent) {
        error(tag, message);
    }

    @Override
    public void error(String tag, Object message, Throwable throwable, boolean isKeyEvent) {
        error(tag, message, throwable);
    }

    @Override
    public void error(String tag, Throwable throwable) {
        // The empty message makes the text start with a newline, followed by the stack trace.
        write(Log.ERROR, tag, "", throwable);
    }

    @Override
    public void error(String tag, Throwable throwable, boolean isKeyEvent) {
        error(tag, throwable);
    }

    @Override
    public void warn(String tag, Object message) {
        write(Log.WARN, tag, message, null);
    }

    @Override
    public void warn(String tag, Object message, Throwable throwable) {
        write(Log.WARN, tag, message, throwable);
    }

    @Override
    public void warn(String tag, Object message, boolean isKeyEvent) {
        warn(tag, message);
    }

    @Override
    public void warn(String tag, Object message, Throwable throwable, boolean isKeyEvent) {
        warn(tag, message, throwable);
    }

    @Override
    public void warn(String tag, Throwable throwable) {
        write(Log.WARN, tag, "", throwable);
    }

    @Override
    public void warn(String tag, Throwable throwable, boolean isKeyEvent) {
        warn(tag, throwable);
    }

    /**
     * Debug has no throwable overloads, so a stack trace can only be logged at info, warn or
     * error.
     */
    @Override
    public void debug(String tag, Object message) {
        write(Log.DEBUG, tag, message, null);
    }

    @Override
    public void debug(String tag, Object message, boolean isKeyEvent) {
        debug(tag, message);
    }
}
