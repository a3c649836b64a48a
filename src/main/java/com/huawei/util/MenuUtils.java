/*
 * Prepares the favorite menu item for its toggle animation. prepareFavoriteAnim fetches the
 * activity menu item and hands it to initFavoriteAnim, which lets the toolbar menu view draw
 * outside its bounds, sets the drawable as the icon and sets a colored title. getSpannableString
 * colors a whole string with one foreground span.
 */
package com.huawei.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.collectdrawable.HwCollectDrawable;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.photos.R;

public class MenuUtils {
    public static final int ONE_MENU = 1;

    public static final int TWO_MENU = 2;

    private static final String TAG = LogTags.getAppTag("MenuUtils");

    private MenuUtils() {
    }

    /**
     * Clipping is switched off on the menu container so the icon drawable can animate past its
     * padding and bounds. The title names the opposite of the given action: NOT_MYFAVORITE gets
     * the MYFAVORITE text in blue, and any other action gets the NOT_MYFAVORITE text in the
     * unfilled color. actionBar must not be null.
     */
    private static void initFavoriteAnim(Context context, Action action, MenuItem item, HwCollectDrawable drawable, GalleryActionBar actionBar) {
        View hwMenuItemView = actionBar.getActionBarBaseContainerManager().getToolbarMenuView().orElse(null);
        if (hwMenuItemView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) hwMenuItemView;
            viewGroup.setClipToPadding(false);
            viewGroup.setClipChildren(false);
        }
        item.setIcon(drawable);
        int spannableColor;
        if (Action.NOT_MYFAVORITE.equalAction(action)) {
            spannableColor = GalleryUtils.getColor(R.color.emui_functional_blue);
            item.setTitle(getSpannableString(GalleryUtils.getString(Action.MYFAVORITE.textResID), spannableColor));
            return;
        }
        spannableColor = GalleryUtils.getColor(R.color.unfilled);
        item.setTitle(getSpannableString(GalleryUtils.getString(Action.NOT_MYFAVORITE.textResID), spannableColor));
    }

    public static SpannableString getSpannableString(String str, int color) {
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Returns false and does nothing when the activity or its menu item is null; otherwise returns
     * true after preparing the item.
     */
    public static boolean prepareFavoriteAnim(AbstractGalleryActivity activity, Action action, HwCollectDrawable drawable, GalleryActionBar actionBar) {
        MenuItem item = activity != null ? activity.getMenuItem() : null;
        if (item == null) {
            GalleryLog.debug(TAG, "favorite animation ends abnormally");
            return false;
        }
        initFavoriteAnim(activity, action, item, drawable, actionBar);
        return true;
    }
}
