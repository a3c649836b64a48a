package com.android.gallery3d.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * An output stream that another thread can stop: after interrupt() every write fails, so a long
 * save ends at once.
 */
public class InterruptableOutputStream extends FilterOutputStream {
    private volatile boolean mIsInterrupted;

    public InterruptableOutputStream(OutputStream out) {
        super(out);
    }

    public void interrupt() {
        mIsInterrupted = true;
    }

    @Override
    public void write(int oneByte) throws IOException {
        checkInterrupted();
        out.write(oneByte);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        checkInterrupted();
        out.write(buffer, offset, count);
    }

    private void checkInterrupted() throws InterruptedIOException {
        if (mIsInterrupted) {
            throw new InterruptedIOException("stream interrupted");
        }
    }
}
