/*
 * Builds the lines of a media object's details and shows them as a single text message in an
 * AlertDialog. toDetailItems reads a fixed set of detail indexes, formats the time, place and
 * size, and keeps only values that print non-empty, keyed by their detail index. show then joins
 * those lines in ascending key order, so the index values decide the order on screen. The class
 * holds at most one dialog: each show first dismisses the one before, and isShowing and dismiss
 * act on the one held.
 */
package com.android.gallery3d.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.Formatter;
import android.util.SparseArray;

import com.android.gallery3d.R;
import com.android.gallery3d.data.MediaDetails;
import com.android.gallery3d.util.GalleryUtils;

import java.util.Locale;

/**
 * The details of a media object as a dialog: name, time, place, size, resolution, duration and
 * path, each a title with its value.
 */
public class DialogDetailsView {
    /**
     * Detail indexes of MediaDetails shown here, in this order.
     */
    static final int INDEX_TITLE = 1;

    static final int INDEX_DATETIME = 3;

    static final int INDEX_LOCATION = 4;

    static final int INDEX_SIZE = 5;

    static final int INDEX_WIDTH = 6;

    static final int INDEX_HEIGHT = 7;

    static final int INDEX_DURATION = 8;

    /**
     * Being the largest key, the path always comes last, because a SparseArray keeps its keys
     * sorted.
     */
    static final int INDEX_PATH = 200;

    private final Context mContext;

    /**
     * Null when nothing is shown, after dismiss, or when safeShowDialog gave back no dialog.
     */
    private AlertDialog mDialog;

    public DialogDetailsView(Context context) {
        mContext = context;
    }

    /**
     * One line of the details: its title, its value and an optional icon.
     */
    public static class DetailItem {
        public final String mTitle;

        public final String mContent;

        public final int mDrawId;

        public DetailItem(String title, String content, int drawId) {
            mTitle = title;
            mContent = content;
            mDrawId = drawId;
        }
    }

    /**
     * The lines of the details (keyed by detail index); an address stands in for the location
     * when one is given.
     */
    public static SparseArray<DetailItem> toDetailItems(Context context, MediaDetails details, String address) {
        SparseArray<DetailItem> items = new SparseArray<>();
        // With no details the result is empty, and show would then present an empty message.
        if (details == null) {
            return items;
        }
        put(items, INDEX_TITLE, context.getString(R.string.detail_label_title), details.getDetail(INDEX_TITLE));
        Object time = details.getDetail(INDEX_DATETIME);
        // Only a positive Long gives a time line; 0, a negative value or another type leaves it
        // out.
        if (time instanceof Long && (Long) time > 0) {
            put(items, INDEX_DATETIME, context.getString(R.string.detail_label_time),
                    GalleryUtils.getSettingFormatShortDateDependLocal(context, (Long) time) + " "
                            + GalleryUtils.getSettingFormatOnlyTime(context, (Long) time));
        }
        Object location = details.getDetail(INDEX_LOCATION);
        // A resolved address wins over raw coordinates; otherwise 48.858370, 2.294481 prints as
        // "48.85837, 2.29448", and Locale.ROOT keeps the dot as the decimal separator whatever the
        // device language.
        if (address != null && !address.isEmpty()) {
            put(items, INDEX_LOCATION, context.getString(R.string.detail_label_location), address);
        } else if (location instanceof double[] && ((double[]) location).length >= 2) {
            double[] latlng = (double[]) location;
            put(items, INDEX_LOCATION, context.getString(R.string.detail_label_location),
                    String.format(Locale.ROOT, "%.5f, %.5f", latlng[0], latlng[1]));
        }
        Object size = details.getDetail(INDEX_SIZE);
        if (size instanceof Long) {
            put(items, INDEX_SIZE, context.getString(R.string.detail_label_size),
                    Formatter.formatFileSize(context, (Long) size));
        }
        Object width = details.getDetail(INDEX_WIDTH);
        Object height = details.getDetail(INDEX_HEIGHT);
        // Both values must be present or neither line is added; the height's title is never
        // printed, because show puts the height on the width's line.
        if (width != null && height != null) {
            put(items, INDEX_WIDTH, context.getString(R.string.detail_label_resolution), width);
            put(items, INDEX_HEIGHT, context.getString(R.string.detail_label_resolution), height);
        }
        put(items, INDEX_DURATION, context.getString(R.string.detail_label_duration), details.getDetail(INDEX_DURATION));
        put(items, INDEX_PATH, context.getString(R.string.detail_label_path), details.getDetail(INDEX_PATH));
        return items;
    }

    private static void put(SparseArray<DetailItem> items, int index, String title, Object value) {
        // Null values and values whose text is empty are dropped; every value is stored as its
        // String.valueOf text.
        if (value != null && !String.valueOf(value).isEmpty()) {
            // Icon id 0 means these lines carry no icon.
            items.put(index, new DetailItem(title, String.valueOf(value), 0));
        }
    }

    /**
     * Shows the lines in a dialog; onDismiss is told when it closes.
     */
    public void show(SparseArray<DetailItem> items, DialogInterface.OnDismissListener onDismiss) {
        // Without this, a second show would leave the former dialog open and unreachable.
        dismiss();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            DetailItem item = items.valueAt(i);
            // The height goes on the width's line: "Resolution: 640 x 480".
            text.append(items.keyAt(i) == INDEX_HEIGHT ? " x " : "\n" + item.mTitle + ": ").append(item.mContent);
        }
        // trim drops the newline that opens the first line; when safeShowDialog yields nothing,
        // mDialog stays null and isShowing reports false.
        mDialog = com.android.gallery3d.common.Utils.safeShowDialog(new AlertDialog.Builder(mContext)
                .setTitle(R.string.details_title)
                .setMessage(text.toString().trim())
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(onDismiss)).orElse(null);
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Cleared even when the dialog was already closed, so isShowing cannot see a stale dialog.
        mDialog = null;
    }
}
