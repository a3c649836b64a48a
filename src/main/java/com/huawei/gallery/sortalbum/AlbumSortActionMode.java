/*
 * Drives a two-entry sort-type spinner (custom or by name) in an action bar and passes each new
 * choice to a Listener, together with the section it applies to. initViewItem must run first: it
 * records the section, registers this object as the spinner's selection listener, resets the
 * remembered index and selects the starting type. A selection that arrives while the remembered
 * index is still -1 is passed on without an analytics report. Later changes are reported, and the
 * listener is told so through its flag.
 */
package com.huawei.gallery.sortalbum;

import android.view.View;
import android.widget.AdapterView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.util.SortSpinnerActionBar;
import com.huawei.photos.R;

/**
 * Implement the ability to sort lists
 *
 */
public class AlbumSortActionMode implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Section ids are joined to ALBUM_SORT_KEY with "_" to form per-section preference keys, e.g.
     * album_sort_key_3 for MORE_ALBUM_SECTION.
     */
    public static final int NORMAL_ALBUM_SECTION = 0;
    /**
     * Type values equal the spinner positions of their entries, because the entries are built in
     * the order custom then name.
     */
    public static final int ALBUM_SORT_BY_CUSTOM = 0;
    public static final int ALBUM_SORT_BY_NAME = 1;
    public static final int MORE_ALBUM_SECTION = 3;
    public static final int OTHER_ALBUM_SECTION = 4;

    public static final String ALBUM_SORT_KEY = "album_sort_key";

    private static final String TAG = LogTags.getAppTag(AlbumSortActionMode.class.getSimpleName());
    private SortSpinnerActionBar mChooseSpinner;
    private SpinnerInfo mSpinnerInfo;
    /**
     * -1 means no selection has been seen since the last initViewItem.
     */
    private int mChooseIndex = -1;
    private int mSection;
    private Listener mListener;

    public AlbumSortActionMode(SortSpinnerActionBar sortActionBar) {
        mChooseSpinner = sortActionBar;
        // Entries and titles hold the same two strings, and the types array runs parallel to them,
        // index by index.
        mSpinnerInfo = new SpinnerInfo(new CharSequence[]{
                GalleryUtils.getContext().getString(R.string.sort_album_by_custom),
                GalleryUtils.getContext().getString(R.string.sort_album_by_name)
        }, new String[]{
                GalleryUtils.getContext().getString(R.string.sort_album_by_custom),
                GalleryUtils.getContext().getString(R.string.sort_album_by_name)
        }, new int[]{ALBUM_SORT_BY_CUSTOM, ALBUM_SORT_BY_NAME});
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Selection events from any other AdapterView are ignored.
        if (mChooseSpinner != parent) {
            return;
        }
        // Selecting the position that is already chosen does nothing, so the listener gets no
        // duplicate call and no second report is sent.
        if (mChooseIndex == pos) {
            return;
        }
        boolean hasReportedSort = false;
        // Only a change after the first selection since initViewItem is reported; hasReportedSort
        // tells the listener whether that report was sent.
        if (mChooseIndex != -1) {
            reportForSortTypeSelected(mSection, mSpinnerInfo.getType(pos));
            hasReportedSort = true;
        }
        mChooseIndex = pos;
        if (mListener != null) {
            // getType yields -1 for a position outside the two entries.
            mListener.onItemSelected(mSpinnerInfo.getType(pos), mSection, hasReportedSort);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    public void initViewItem(int section, int chooseType) {
        this.mSection = section;
        // The section is stored before this check, so it is kept even when there is no spinner.
        if (mChooseSpinner == null) {
            return;
        }
        mChooseSpinner.setOnItemSelectedListener(this);
        // The index is reset before setSelection, so the starting selection counts as the first
        // one and is not reported as a user change.
        this.mChooseIndex = -1;
        mChooseSpinner.setCharSequenceArray(mSpinnerInfo.getEntries());
        mChooseSpinner.setVisibility(View.VISIBLE);
        // chooseType is used directly as a spinner position, which relies on each type equalling
        // its entry index.
        mChooseSpinner.setSelection(chooseType);
    }

    /**
     * Sends the section and the sort type as a JSON object under the album sort type event id.
     */
    private void reportForSortTypeSelected(int section, int type) {
        JsonObject reportInfo = new JsonObject();
        reportInfo.addProperty("SortSection", section);
        reportInfo.addProperty("SortType", type);
        ReportToBigDataUtils.report(ReportToBigDataUtils.ALBUM_SORT_TYPE_ID, reportInfo.toString());
    }

    /**
     * sort type select listener
     *
     * on sort type was selected
     */
    public interface Listener {
        void onItemSelected(int selectedType, int selectedSection, boolean hasReportedSort);
    }

    private static class SpinnerInfo {
        final CharSequence[] entries;
        final String[] titles;
        final int[] types;

        SpinnerInfo(CharSequence[] entries, String[] titles, int[] types) {
            this.entries = entries;
            this.titles = titles;
            this.types = types;
        }

        /**
         * An out-of-range index returns -1 instead of throwing.
         */
        public int getType(int index) {
            if (index < 0 || index >= types.length) {
                return -1;
            }
            GalleryLog.info(TAG, "getType position is " + index + " type is " + types[index]);
            return types[index];
        }

        public CharSequence[] getEntries() {
            return entries;
        }
    }
}
