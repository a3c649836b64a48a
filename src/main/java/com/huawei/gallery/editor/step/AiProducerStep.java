/*
 * Wraps one filter representation as an editor pipeline step. add stores it, process runs it
 * through the filter environment and reports start and completion to an optional listener, and the
 * query methods expose it as a one-element filter list or representation list. Until add supplies
 * a non-null representation the step counts as empty, and process then returns the input bitmap
 * unchanged. copy gives a new step with its own copy of the representation but the same listener
 * object.
 */
package com.huawei.gallery.editor.step;

import android.graphics.Bitmap;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.editor.filters.BaseFiltersManager;
import com.huawei.gallery.editor.filters.FilterRepresentation;
import com.huawei.gallery.editor.filters.ImageFilter;
import com.huawei.gallery.editor.pipeline.FilterEnvironment;

import java.util.ArrayList;
import java.util.Vector;

public class AiProducerStep extends EditorStep {
    private static final String TAG = LogTags.getEditorTag("AiProducerStep");

    private ProcessBitmapListener mProcessBitmapListener;
    FilterRepresentation mFilterRepresentation;

    @Override
    public boolean add(FilterRepresentation representation) {
        if (representation == null) {
            return false;
        }
        // Replaces any earlier representation, so the step holds at most one; a null argument
        // keeps the current one and returns false.
        mFilterRepresentation = representation;
        return true;
    }

    @Override
    public Bitmap process(Bitmap input, FilterEnvironment environment) {
        // A missing input or environment passes the bitmap straight through, so a null input comes
        // back as null.
        if (input == null || environment == null) {
            return input;
        }

        if (isNil()) {
            return input;
        }

        if (mFilterRepresentation == null) {
            return input;
        }

        // The listener is not notified when the environment quality is 2.
        boolean skipListener = (environment.getQuality() == 2);
        // The elapsed time logged below is measured from here, so it includes the processStart
        // callback as well as applyRepresentation.
        long start = System.currentTimeMillis();
        if (mProcessBitmapListener != null && !skipListener) {
            mProcessBitmapListener.processStart();
        }
        Bitmap result = environment.applyRepresentation(input, mFilterRepresentation);
        GalleryLog.i(TAG, " process name：=" + " " + mFilterRepresentation.getName()
                + "process time：=" + " " + (System.currentTimeMillis() - start));
        if (mProcessBitmapListener != null && !skipListener) {
            mProcessBitmapListener.processComplete(result, environment.getProcessResultCode(), mFilterRepresentation.getFilterType());
            // The environment's result code is reset to 0 only after it has been handed to the
            // listener, so the next notified step does not see this code; when the listener is
            // skipped the code is left as it was.
            environment.setProcessResultCode(0);
        }

        return result;
    }

    @Override
    public boolean isNil() {
        return mFilterRepresentation == null;
    }

    @Override
    public EditorStep copy() {
        AiProducerStep target = new AiProducerStep();
        // The listener is shared by reference, so both steps notify the same object, while the
        // representation gets its own copy.
        target.mProcessBitmapListener = (mProcessBitmapListener) == null ? null
                : (mProcessBitmapListener);
        target.mFilterRepresentation = (mFilterRepresentation) == null ? null
                : (mFilterRepresentation.copy());
        return target;
    }

    @Override
    public Vector<ImageFilter> getUsedFilters(BaseFiltersManager filtersManager) {
        Vector<ImageFilter> result = new Vector<ImageFilter>();

        if (filtersManager == null) {
            return result;
        }

        if (mFilterRepresentation != null) {
            ImageFilter filter;

            // Whatever the manager returns is added without a check, so the vector has one element
            // whenever a representation is set.
            filter = filtersManager.getFilterForRepresentation(mFilterRepresentation);
            result.add(filter);
        }

        return result;
    }

    @Override
    public ArrayList<FilterRepresentation> getFilterRepresentationList() {
        ArrayList<FilterRepresentation> list = new ArrayList<FilterRepresentation>();

        if (mFilterRepresentation != null) {
            list.add(mFilterRepresentation);
        }
        return list;
    }

    @Override
    public boolean equals(Object o) {
        // An empty step is never equal to anything, itself included; otherwise equality depends
        // only on the two representations' equals.
        if (mFilterRepresentation == null) {
            return false;
        }
        if (o instanceof AiProducerStep) {
            AiProducerStep step = (AiProducerStep) o;
            return mFilterRepresentation.equals(step.mFilterRepresentation);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Callbacks around process: processStart before the filter runs, and processComplete with the
     * resulting bitmap, the environment's result code and the representation's filter type.
     */
    public interface ProcessBitmapListener {
        public void processStart();
        public void processComplete(Bitmap bitmap, int resultCode, int filterType);
    }

    public void setProcessBitmapListener(ProcessBitmapListener listener) {
        mProcessBitmapListener = listener;
    }
}
