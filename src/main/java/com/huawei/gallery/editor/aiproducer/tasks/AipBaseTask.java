/*
 * Base for the editor's AI image tasks. A subclass's doInBackground stores the listener in
 * mListener and returns an optional ProcessResult, which onPostExecute unwraps (empty becomes
 * null) and passes to onProcessDone.
 */
package com.huawei.gallery.editor.aiproducer.tasks;

import android.os.AsyncTask;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.editor.aiproducer.AiProducerListener;
import com.huawei.gallery.editor.aiproducer.ProcessResult;

import java.util.Optional;

public abstract class AipBaseTask extends AsyncTask<TaskParam, Void, Optional<ProcessResult>> {
    private static final String TAG = LogTags.getEditorTag("AipBaseTask");
    /**
     * Set by each subclass while it checks its TaskParam; it stays null if that check fails first,
     * and then no callback is made.
     */
    protected AiProducerListener mListener;

    @Override
    protected void onPostExecute(Optional<ProcessResult> result) {
        if (mListener != null) {
            GalleryLog.d(TAG, "call onProcessDone");
            ProcessResult mResult = result.orElse(null);
            mListener.onProcessDone(mResult);
        }
    }

    /**
     * Runs the same work on the calling thread, and onPostExecute is never called, so the caller
     * uses the returned value directly.
     */
    public Optional<ProcessResult> executeSync(TaskParam taskParam) {
        GalleryLog.d(TAG, "executeSync");
        return doInBackground(taskParam);
    }
}
