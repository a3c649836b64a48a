/*
 * Picks one of five address title string resources at random and returns its text from the
 * supplied Resources. When Resources is null it logs an error and returns an empty string instead.
 */
package com.huawei.photos.highlight.story.nameutils;

import android.content.res.Resources;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.photos.R;

import java.security.SecureRandom;

public class AddressStringHolder implements TitleStringHolder {
    private static final String TAG = "AddressStringHolder";

    /**
     * The random index in getTitleString covers this whole array, so adding or removing an ID
     * changes the set of possible titles with no other edit.
     */
    private static int[] addressDecorateStringIds = {
            R.string.title_beijing_address,
            R.string.title_sanya_address,
            R.string.title_shanghai_address,
            R.string.title_shenzhen_address,
            R.string.title_xishuangbanna_address };

    /**
     * Get Title string from name utils.
     * @param resources the Android resources.
     * @return String title.
     */
    @Override
    public String getTitleString(Resources resources) {
        if (resources == null) {
            GalleryLog.e(TAG, "resource is null");
            return "";
        }
        int baseIndex;
        SecureRandom random = new SecureRandom();
        random.setSeed(System.currentTimeMillis());
        // nextInt(5) yields 0 to 4, so every draw is a valid index into the five IDs.
        baseIndex = random.nextInt(addressDecorateStringIds.length);
        return resources.getString(addressDecorateStringIds[baseIndex]);
    }
}
