/*
 * Shows a sort-choice dialog whose rows come from a PhotoSortDialogParam, with the arrow string at
 * selectedInfo.second appended to the row at selectedInfo.first. show checks the pair against both
 * lists, builds a custom title view that can carry a restore-default text, and creates the
 * AlertDialog only when none exists yet. Tapping a row reports the shown pair, the row index and
 * false. Tapping the restore text reports the last pair, -1 and true. Dismissal clears mDialog so
 * the next show builds it again.
 */
package com.huawei.gallery.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.photos.R;
import com.huawei.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class SortDialog {
    private static final String TAG = LogTags.getAppTag(SortDialog.class.getSimpleName());
    /**
     * Passed as the row index when restore-default is chosen, since no row was tapped.
     */
    private static final int INVALID_VALUE = -1;

    AlertDialog mDialog;
    PhotoSortDialogListener mSortDialogListener;

    /**
     * Kept so the restore-default listener, attached inside the title view, can report the pair
     * from the latest show call.
     */
    Pair<Integer, Integer> mLastSelectedInfo;

    private Context mContext;
    private PhotoSortDialogParam mDialogParam;

    public SortDialog(Context context, PhotoSortDialogParam dialogParam,
            PhotoSortDialogListener listener) {
        mContext = context;
        mDialogParam = dialogParam;
        mSortDialogListener = listener;
    }

    /**
     * Does nothing unless the context is an Activity, because the safe dismiss helper needs the
     * Activity.
     */
    public void dismissDialog() {
        if (!(mContext instanceof Activity)) {
            return;
        }
        DialogUtils.dismissDialogSafely(mDialog, (Activity)mContext);
    }

    /**
     * selectedInfo is (row index, arrow index); when either is out of range of its list, this logs
     * and returns without showing anything.
     */
    public void show(Pair<Integer, Integer> selectedInfo) {
        if (mContext == null || selectedInfo == null) {
            GalleryLog.error(TAG, "selectedInfo is null");
            return;
        }

        // Set before the later checks, so it holds this pair even when show returns early.
        mLastSelectedInfo = selectedInfo;
        View view = initialCustomTitleView(mContext).orElse(null);
        if (view == null) {
            GalleryLog.error(TAG, "title view is null");
            return;
        }

        List<String> choiceItemString = mDialogParam.getChoiceItemString();
        List<String> arrowsString = mDialogParam.getArrowsString();
        if (!isParamValid(selectedInfo, choiceItemString, arrowsString)) {
            GalleryLog.error(TAG, "params is not valid");
            return;
        }
        // Append the arrow to the selected item
        choiceItemString = new ArrayList<>(choiceItemString);
        // The copy above keeps the param's list unchanged; e.g. rows [Time, Name], arrows [Up,
        // Down] and pair (1, 0) display Time and NameUp.
        choiceItemString.set(selectedInfo.first,
                choiceItemString.get(selectedInfo.first) + arrowsString.get(selectedInfo.second));

        // A dialog that still exists is reused as is, so its rows and row listener keep the labels
        // and pair from the call that built it.
        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(mContext)
                    .setCustomTitle(view)
                    .setItems(choiceItemString.toArray(new String[0]),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (mSortDialogListener != null) {
                                        // Reports the pair captured when this dialog was built,
                                        // the tapped row index and isRestoreDefault false.
                                        mSortDialogListener.onSelectChanged(selectedInfo, which, false);
                                    }
                                    mDialog.dismiss();
                                }
                            }).create();
        }
        // The flag and dismiss listener are set on every show, including when an existing dialog
        // is reused.
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the field makes the next show rebuild the dialog with current labels,
                // and lets the restore listener's null check skip dismissal.
                mDialog = null;
            }
        });
        mDialog.show();
    }

    private boolean isParamValid(Pair<Integer, Integer> selectedInfo,
            List<String> choiceItemString, List<String> arrowsString) {
        // Empty lists and any index outside [0, size) are rejected, rows first; e.g. pair (2, 0)
        // with two rows fails here.
        if (ListUtil.isEmpty(choiceItemString) || selectedInfo.first < 0
                || selectedInfo.first >= choiceItemString.size()) {
            GalleryLog.error(TAG, "mChoiceItemString: index out of bounds");
            return false;
        }
        if (ListUtil.isEmpty(arrowsString) || selectedInfo.second < 0
                || selectedInfo.second >= arrowsString.size()) {
            GalleryLog.error(TAG, "mArrowsString: index out of bounds");
            return false;
        }
        return true;
    }

    /**
     * Picks the big-font layout when the font scale hits its limit, sets the title, and wires the
     * restore view only when right text is non-empty. Returns empty when the service is not a
     * LayoutInflater or inflation yields null.
     */
    private Optional<View> initialCustomTitleView(Context context) {
        Object serviceObj = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (!(serviceObj instanceof LayoutInflater)) {
            GalleryLog.error(TAG, "object is not instanceof LayoutInflater");
            return Optional.empty();
        }

        LayoutInflater layoutInflater = (LayoutInflater) serviceObj;
        boolean isScaleHitLimit = FontScaleUtils.isScaleHitLimit(mContext);
        View view = layoutInflater.inflate(isScaleHitLimit ?
                R.layout.multi_choice_items_dailog_title_view_for_bigfont :
                R.layout.multi_choice_items_dailog_title_view, null);

        if (view == null) {
            return Optional.empty();
        }
        TextView title = (TextView) view.findViewById(R.id.photo_sort_dialog_title);
        title.setText(mDialogParam.getTitle());

        String rightText = mDialogParam.getRightText();
        if (!TextUtils.isEmpty(rightText)) {
            TextView restoreView = (TextView) view.findViewById(R.id.photo_sort_restore_default);
            restoreView.setText(rightText);
            restoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSortDialogListener != null) {
                        // Reads the field at click time, so it reports the pair from the latest
                        // show call, with INVALID_VALUE and isRestoreDefault true.
                        mSortDialogListener.onSelectChanged(mLastSelectedInfo, INVALID_VALUE, true);
                    }
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }
            });
        }
        return Optional.ofNullable(view);
    }

    /**
     * Holds the title, optional right-side text, row labels and arrow suffixes, keeping the lists
     * as passed.
     */
    public static class PhotoSortDialogParam {
        private String mRightText;
        private String mTitle;
        private List<String> mChoiceItemString;
        private List<String> mArrowsString;

        public PhotoSortDialogParam(String title, String rightText,
                List<String> choiceItemString, List<String> arrowsString) {
            mRightText = rightText;
            mTitle = title;
            mChoiceItemString = choiceItemString;
            mArrowsString = arrowsString;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getRightText() {
            return mRightText;
        }

        public List<String> getChoiceItemString() {
            return mChoiceItemString;
        }

        public List<String> getArrowsString() {
            return mArrowsString;
        }
    }

    /**
     * Called for both row taps and the restore text; which is INVALID_VALUE exactly when
     * isRestoreDefault is true.
     */
    public interface PhotoSortDialogListener {
        /**
         * The sorting mode whether to change
         *
         * @param selectedInfo
         *            Check menu item index
         * @param which
         *            Sort the menu item, the index value
         * @param isRestoreDefault
         *            Whether the default
         */
        void onSelectChanged(Pair<Integer, Integer> selectedInfo, int which, boolean isRestoreDefault);
    }
}
