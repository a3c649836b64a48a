/*
 * Contract for objects that produce a story title from Android Resources.
 */
package com.huawei.photos.highlight.story.nameutils;

import android.content.res.Resources;

public interface TitleStringHolder {
    public String getTitleString(Resources resources);
}
