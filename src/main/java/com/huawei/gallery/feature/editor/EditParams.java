/*
 * Carries optional arguments for entering the editor: a finger rotation angle, a source rectangle
 * and a first-entry flag. Each setter returns the same object so calls can be chained, and
 * toString reports only the angle.
 */
package com.huawei.gallery.feature.editor;

import android.graphics.Rect;

public class EditParams {

    private float fingerRotateAngle;
    private Rect sourceRect;
    private boolean isFirstEnterEdit;

    public float getFingerRotateAngle() {
        return fingerRotateAngle;
    }

    public EditParams setFingerRotateAngle(float fingerRotateAngle) {
        this.fingerRotateAngle = fingerRotateAngle;
        return this;
    }

    public EditParams setSourceRect(Rect rect) {
        // Keeps the caller's Rect reference as given, so later changes made through that reference
        // are seen here.
        this.sourceRect = rect;
        return this;
    }

    public Rect getSourceRect() {
        return this.sourceRect;
    }

    public boolean isFirstEnterEdit() {
        return isFirstEnterEdit;
    }

    public EditParams setFirstEnterEdit(boolean isFirstEnterEdit) {
        this.isFirstEnterEdit = isFirstEnterEdit;
        return this;
    }

    @Override
    public String toString() {
        return "EditParams{"
                + "fingerRotateAngle=" + fingerRotateAngle
                + "}";
    }
}
