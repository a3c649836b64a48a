/*
 * Face beautification step that passes the inherited face representations through FaceEdit.apply
 * together with its own beautifier parameters, and returns the input unchanged when the step is
 * empty.
 */
package com.huawei.gallery.editor.step;

import android.graphics.Bitmap;

import com.huawei.gallery.editor.cache.BitmapCache;
import com.huawei.gallery.editor.omron.FaceBeautifierParameter;
import com.huawei.gallery.editor.omron.FaceEdit;
import com.huawei.gallery.editor.pipeline.FilterEnvironment;

public class FaceOmronEditorStep extends FaceEditorStep {
    private FaceBeautifierParameter mFaceBeautifierParameter = new FaceBeautifierParameter();
    @Override
    public Bitmap process(Bitmap input, FilterEnvironment environment) {
        if (isNil()) {
            return input;
        }
        return FaceEdit.apply(input, mFaceFilterRepresentation, mFaceBeautifierParameter);
    }

    @Override
    public EditorStep copy() {
        FaceOmronEditorStep target = new FaceOmronEditorStep();
        // Each face representation is copied into the target's list, and the target's own
        // parameter object is set from this step's values.
        int count = mFaceFilterRepresentation.size();
        for (int i = 0; i < count; i++) {
            target.mFaceFilterRepresentation.add(mFaceFilterRepresentation.get(i).copy());
        }
        target.mFaceBeautifierParameter.set(this.mFaceBeautifierParameter);
        return target;
    }

    @Override
    public void reset(BitmapCache cache) {
        super.reset(cache);
        // Parameters are cleared after the inherited reset, so a reset step keeps no beautifier
        // settings.
        this.mFaceBeautifierParameter.clearParameter();
    }
}
