/*
 * Builds and shows the gallery's alert dialogs and holds small dialog and view helpers used around
 * them. DialogParam carries the title, text, name field, custom view and button label ids that the
 * create methods read. A name-entry dialog can be kept open after a button click:
 * isNewFileNameLegal rejects a name and clears the dialog's showing flag through
 * setDialogDismissable, and the shared back-key listener sets it again when back is released so
 * the dialog can still close. The create methods except the one taking a custom title view show
 * the dialog before returning it.
 */
package com.huawei.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.EmuiHelper;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.app.CreateAlbumDialog;
import com.huawei.gallery.feature.fovmode.FovModePolicy;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photoshare.ui.CreateDownloadDialog;
import com.huawei.gallery.photoshare.ui.PhotoShareAlertDialogFragment;
import com.huawei.gallery.util.File;
import com.huawei.photos.R;

import huawei.android.widget.DialogContentHelper;

import java.lang.reflect.Field;
import java.util.Optional;

public class DialogUtils {
    private static final String TAG = "DialogUtils";
    /**
     * Line-count limit for setCheckBoxGravity; a checkbox label wrapping past this many lines is
     * aligned to the top instead of centred.
     */
    private static final int ONE_LINE = 1;
    // alpha of the positive button while the name input is empty
    private static final float BUTTON_ALPHA = 0.3f;
    /**
     * Shared key listener attached by createDialogWithContent and by createDialog(Context,
     * DialogParam, ...), so a dialog held open by a rejected name still closes on back.
     */
    private static DialogInterface.OnKeyListener sBackKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // releasing the back key makes the dialog dismissable again
            if (event != null && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                    && !event.isCanceled()) {
                setDialogDismissable(dialog, true);
            }
            // Returning false leaves the key unconsumed, so the dialog's normal back handling
            // still runs after the flag is reset.
            return false;
        }
    };

    private DialogUtils() {
    }

    /**
     * Builds and shows an OK/Cancel dialog with a title, message text and optional custom view
     * from param; both buttons go to the same click listener, which tells them apart by the button
     * id. It has no null checks, so context and param must be non-null.
     */
    public static AlertDialog createDialogWithContent(Context context, DialogParam param,
                                                      DialogInterface.OnClickListener listener,
                                                      CreateDownloadDialog.CallBackListner listner) {
        String cancel = context.getString(R.string.cancel);
        String ok = context.getString(R.string.ok);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setOnKeyListener(sBackKeyListener)
                .setTitle(param.getTitleId()).setMessage(param.getContent()).create();
        dialog.setView(param.getCustomView());
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, listener);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, ok, listener);
        // Dismissal for any reason, whether button, back key or outside touch, is forwarded to the
        // download callback when one is given.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (listner != null) {
                    listner.dialogDismiss();
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * createDialog function
     *
     * @param context Context
     * @param param DialogParam
     * @param listener OnClickListener
     * @param listener1 CallBackListener
     * @return Optional of the dialog
     */
    public static Optional<AlertDialog> createDialog(Context context, DialogParam param,
                                                     DialogInterface.OnClickListener listener,
                                                     CreateAlbumDialog.CallBackListener listener1) {
        // A null context or param returns an empty Optional and creates no dialog.
        if (context == null || param == null) {
            GalleryLog.error(TAG, " createDialogWithDefaultName failed for null context or null dialogParam");
            return Optional.empty();
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setOnKeyListener(sBackKeyListener)
                .setTitle(param.getTitleId())
                .create();
        Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // With no custom view the bare name field is used as content, padded left and right by the
        // dialog padding dimension.
        if (param.getCustomView() == null) {
            int padding = context.getResources().getDimensionPixelSize(R.dimen.alter_dialog_padding_left_right);
            dialog.setView(param.getNameTextView(), padding, 0, padding, 0);
        } else {
            dialog.setView(param.getCustomView());
        }
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), listener);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), listener);
        // Every dismissal is reported to the album callback when one is given.
        dialog.setOnDismissListener((dialogInterface) -> {
            if (listener1 != null) {
                listener1.dialogDismiss();
            }
        });
        // Keeps the OK button tied to the field: empty text makes it unclickable and dims it to
        // BUTTON_ALPHA, any text restores full alpha. For example, deleting the last character
        // gives length 0, so clickable is false and alpha is 0.3.
        param.getNameTextView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                final Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                boolean isEditTextInput = editable != null && editable.length() > 0;
                positiveButton.setClickable(isEditTextInput);
                positiveButton.setAlpha(isEditTextInput ? 1.0f : BUTTON_ALPHA);
                // The field is capped at 82 characters below, so this toast appears once the text
                // reaches that cap.
                if (editable != null && editable.length() >= 82) {
                    ContextedUtils.showToastQuickly(context, R.string.exceed_max_length_Toast, 0);
                }
            }
        });
        // The default name is placed only after show(), so the watcher's getButton call finds the
        // created OK button; the setText call also runs the watcher once and sets the starting
        // button state.
        dialog.show();
        param.getNameTextView().setText(param.getDefaultName());
        param.getNameTextView().requestFocus();
        // Selecting all of the default text lets the first keystroke replace it.
        param.getNameTextView().selectAll();
        // The length cap is installed after the default name is set, so it limits the user's
        // edits.
        param.getNameTextView().setFilters(
                new InputFilter[]{new InputFilter.LengthFilter(82)});
        return Optional.of(dialog);
    }

    /**
     * createDialog function
     *
     * @param context Context
     * @param customTitleView customTitleView
     * @param positiveListener positiveListener
     * @param negativeListener negativeListener
     * @return Optional of the dialog
     */
    public static Optional<AlertDialog> createDialog(Context context, View customTitleView,
                                                     DialogInterface.OnClickListener positiveListener,
                                                     DialogInterface.OnClickListener negativeListener) {
        // All four arguments are required; any null logs and returns an empty Optional.
        if (context == null || customTitleView == null || positiveListener == null || negativeListener == null) {
            GalleryLog.error(TAG, " createDialogWithDefaultName failed. context = " + context
                    + ", customTitleView = " + customTitleView);
            return Optional.empty();
        }
        // Unlike the other builders this one does not call show(); the caller must show the
        // returned dialog. Its positive button is labelled with the agree string rather than OK.
        AlertDialog dialog = new AlertDialog.Builder(context).setCustomTitle(customTitleView)
                .setNegativeButton(R.string.cancel, negativeListener)
                .setPositiveButton(R.string.agree, positiveListener).create();

        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return Optional.of(dialog);
    }

    public static AlertDialog createDialogWithOk(Context context, DialogParam param, View customTitleView,
                                                 DialogInterface.OnClickListener negativeListener,
                                                 DialogInterface.OnClickListener positiveListener) {
        // Labels stay empty when context is null; param is dereferenced for its ids only inside
        // the context check, but its flags are read later.
        String cancel = "";
        String ok = "";
        if (context != null) {
            cancel = context.getString(param.getCancelId());
            ok = context.getString(param.getOkId());
        }
        DialogContentHelper mDialogHelper = new DialogContentHelper(true, true, context);
        AlertDialog dialog;
        // When the transform flag is set, the title string id is shown as the message body and the
        // dialog has no title.
        if (param.isTransformTitleAndMsg()) {
            dialog = new AlertDialog.Builder(context)
                    .setOnKeyListener(null).setMessage(param.getTitleId()).create();
        } else {
            dialog = new AlertDialog.Builder(context)
                    .setOnKeyListener(null).setTitle(param.getTitleId()).create();
        }
        // The custom view is wrapped through DialogContentHelper's begin/insert/end layout
        // sequence; without a custom view the dialog shows only its title or message.
        if (customTitleView != null) {
            View view1 = mDialogHelper.beginLayout().insertView(customTitleView, null).endLayout();
            // Horizontal padding is added only for edit-text content, matching the name-field
            // layout of createDialog.
            if (param.isEditText()) {
                int padding = context.getResources().getDimensionPixelSize(R.dimen.alter_dialog_padding_left_right);
                dialog.setView(view1, padding, 0, padding, 0);
            } else {
                dialog.setView(view1);
            }
        }
        // A button is added only for a non-null listener, so passing null for both gives a dialog
        // with no buttons.
        if (negativeListener != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, negativeListener);
        }
        if (positiveListener != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, ok, positiveListener);
        }
        dialog.show();
        return dialog;
    }

    /**
     * dismissDialogSafely function
     *
     * @param dialog DialogInterface
     * @param activity Activity
     */
    public static void dismissDialogSafely(DialogInterface dialog, Activity activity) {
        // A null dialog is ignored; the log line appears only in debug builds.
        if (dialog == null) {
            if (ConstantUtils.DBG) {
                GalleryLog.error(TAG, "try to dismiss a null dialog");
            }
            return;
        }
        // dismiss() can throw IllegalArgumentException when the dialog's window is no longer
        // attached, for example after its activity is gone. That is swallowed here, and in debug
        // builds the log notes whether the activity was destroyed.
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            if (ConstantUtils.DBG) {
                String message = "IllegalArgumentException when dismissDialog : " + dialog;
                if (activity != null) {
                    message += ", current activity distroyed? " + activity.isDestroyed();
                }
                message += "." + e.getMessage();
                GalleryLog.error(TAG, message);
            }
        }
    }

    /**
     * dialogFragmentShowSafely function
     *
     * @param dialogFragment PhotoShareAlertDialogFragment
     * @param fragmentManager FragmentManager
     * @param tag String
     */
    public static void dialogFragmentShowSafely(PhotoShareAlertDialogFragment dialogFragment,
                                                FragmentManager fragmentManager,
                                                String tag) {
        try {
            // Showing is skipped once the manager has saved its state, since committing a fragment
            // then raises IllegalStateException; any such exception that still occurs is caught
            // and logged.
            if (dialogFragment != null && fragmentManager != null && !fragmentManager.isStateSaved()) {
                dialogFragment.show(fragmentManager, tag);
            }
        } catch (IllegalStateException e) {
            GalleryLog.error(TAG, "DialogFragment show error");
        }
    }

    /**
     * setDialogDismissable function
     *
     * @param dialog dialog
     * @param dismissable dismissable
     * @return boolean
     */
    public static boolean setDialogDismissable(DialogInterface dialog, boolean dismissable) {
        // Returns true only when the flag was written; a null dialog or a failed field lookup
        // returns false and leaves the dialog unchanged.
        if (dialog == null) {
            return false;
        }
        try {
            // The field is looked up only on the direct superclass of the dialog's runtime class,
            // so a dialog class that declares it elsewhere ends in NoSuchFieldException and false.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // overwriting the private mShowing flag controls whether a button click closes the dialog
            field.setBoolean(dialog, dismissable);
            return true;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            GalleryLog.debug(TAG, "the field is not found.." + e.getMessage());
            return false;
        }
    }

    /**
     * showLimitExceedDialog function
     *
     * @param context Context
     * @param maxNumber maxNumber
     */
    public static void showLimitExceedDialog(Context context, int maxNumber) {
        if (context == null) {
            return;
        }
        Resources r = context.getResources();
        // maxNumber chooses the plural form and is also the format argument; for example, 5 picks
        // the string's plural form for 5 and inserts 5 into it.
        String msg = r.getQuantityString(R.plurals.share_limit_exceed_msg, maxNumber, maxNumber);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg);
        builder.setPositiveButton(context.getString(R.string.ok), null);
        builder.show();
    }

    /**
     * showLimitExceedDialog function
     *
     * @param context Context
     * @param maxNumber maxNumber
     * @param stringId strId
     */
    public static void showLimitExceedDialog(Context context, int maxNumber, int stringId) {
        if (context == null) {
            return;
        }
        // stringId must be a format string taking one integer argument, which receives maxNumber.
        String msg = context.getString(stringId, maxNumber);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg);
        builder.setPositiveButton(context.getString(R.string.button_got_it_description), null);
        builder.show();
    }

    public static void showEmptySelectionDialog(Context context) {
        if (context == null) {
            return;
        }
        Resources r = context.getResources();
        String msg = r.getString(R.string.empty_selection_hint);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg);
        builder.setPositiveButton(context.getString(R.string.ok), null);
        builder.show();
    }

    /**
     * dialogSetTitle function
     *
     * @param dialog the dialog will set title
     * @param message the message of the dialog
     * @param title the title of the dialog
     * @param isSimple whether the dialogGroup is simple or not
     */
    public static void setTitleAndMessage(AlertDialog dialog, String message, String title,
                                          boolean isSimple) {
        // With both strings null the dialog is left unchanged.
        if (title == null && message == null) {
            return;
        }
        String proTitle = title;
        String proMessage = message;
        // For a simple dialog with only a title, the title is shown as the message and the title
        // is cleared. For example, message null and title "Delete?" give title null and message
        // "Delete?"; with isSimple false the result is title "Delete?" and no message.
        if (message == null && isSimple) {
            proTitle = null;
            proMessage = title;
        }
        if (dialog != null) {
            dialog.setTitle(proTitle);
            dialog.setMessage(proMessage);
        }
    }

    /**
     * Defaults to simple mode, so a lone title is moved into the message.
     */
    public static void setTitleAndMessage(AlertDialog dialog, String message, String title) {
        setTitleAndMessage(dialog, message, title, true);
    }

    /**
     * Validates a rename of curItem to newFileName, returning true only when the name is well
     * formed and not already taken. On a rejected name it clears the dialog's showing flag so the
     * rename dialog stays open for another try; the early null and empty-name returns leave the
     * flag alone.
     */
    public static boolean isNewFileNameLegal(Context context, MediaItem curItem, DialogInterface dialog,
                                             String newFileName) {
        if (context == null || curItem == null || dialog == null || newFileName == null) {
            return false;
        }
        String name = curItem.getName();
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        // The format check comes first, so a duplicate lookup is done only for names that pass it.
        if (!GalleryUtils.isFileNameValid(context, newFileName)) {
            DialogUtils.setDialogDismissable(dialog, false);
            return false;
        }
        boolean isNameUse;
        // Gallery database items are checked by a title query within their bucket; other items by
        // looking for a file on disk next to the current one.
        if (curItem instanceof GalleryMediaItem) {
            isNameUse = isNameUsed((GalleryMediaItem) curItem, newFileName);
        } else {
            isNameUse = isNameUsed(curItem.getFilePath(), newFileName);
        }
        // For FOV-mode photos, an existing hidden companion file with the new name also counts as
        // a clash.
        if (GalleryUtils.isFovModeTypePhoto(curItem.getSpecialFileType())) {
            isNameUse = isNameUse || FovModePolicy.isHiddenFileExit(curItem.getFilePath(), newFileName);
        }
        if (isNameUse) {
            DialogUtils.setDialogDismissable(dialog, false);
            ContextedUtils.showToastQuickly(context, R.string.create_album_file_exist_Toast, 0);
            return false;
        }
        return true;
    }

    /**
     * settingsAppTitle
     *
     * @param mContext Context
     * @return title of the settings apps entry
     */
    public static String getSettingsAppTitle(Context mContext) {
        // Picks the label for the settings apps entry: the plain apps title for older system
        // versions, for overseas devices with a GMS version, and for brand-customised builds; any
        // other device gets the apps-and-services title. A null context falls back to
        // GalleryUtils.getContext().
        String mAppTitle;
        Context mLocalContext = mContext == null ? GalleryUtils.getContext() : mContext;
        boolean isHasGmsVersion = !TextUtils.isEmpty(SystemPropertiesManager.getInstance().getGmsVersion());
        boolean isOverseas = !SystemPropertiesManager.getInstance().isChinaArea();
        if (!EmuiHelper.isVersionGreaterThanHos20()) {
            mAppTitle = mLocalContext.getString(R.string.settings_apps_title);
        } else if (isOverseas && isHasGmsVersion) {
            // overseas with GMS
            mAppTitle = mLocalContext.getString(R.string.settings_apps_title);
        } else if (SystemPropertiesManager.getInstance().isBrandCust()) {
            mAppTitle = mLocalContext.getString(R.string.settings_apps_title);
        } else {
            mAppTitle = mLocalContext.getString(R.string.settings_apps_services_title);
        }
        return mAppTitle;
    }

    /**
     * isNameUsed function
     *
     * @param oldItemPath String
     * @param newName String
     * @return isNameUse
     */
    private static boolean isNameUsed(String oldItemPath, String newName) {
        // Null input counts as a clash, so the rename is refused.
        if (oldItemPath == null || newName == null) {
            return true;
        }
        File curDir = new File(oldItemPath);
        String curPath = curDir.toString();
        // The suffix is everything from the last dot of the full path, dot included, and is added
        // to the new name. For example, "/sdcard/DCIM/a.jpg" renamed to "b" is checked as "b.jpg"
        // in "/sdcard/DCIM"; with no dot in the path the suffix is empty.
        int dotIndex = curPath.lastIndexOf(".");
        String suffix = dotIndex >= 0 ? curPath.substring(dotIndex) : "";
        File newFile = new File(curDir.getParent(), newName + suffix);
        return newFile.exists();
    }

    private static boolean isNameUsed(GalleryMediaItem curItem, String newName) {
        // Counts rows in the same bucket whose title equals the new name, leaving out rows with a
        // local_media_id of 0. Titles are compared without the extension, and any count above zero
        // means the name is taken.
        String selection = "bucket_id =? and title = ? and local_media_id != 0";
        String[] selectionArgs = new String[]{
                String.valueOf(curItem.bucketId), newName};
        Uri uri = GalleryMedia.URI;
        int count = GalleryDatabaseUtils.queryCount(uri, selection, selectionArgs);
        return count > 0;
    }

    /**
     * judge if the activity is active
     *
     * @param context from activity
     * @return true-available false-unavailable
     */
    public static boolean isActivityActive(Context context) {
        // Only an Activity that is neither finishing nor destroyed is reported active; a null or
        // non-Activity context gives false.
        if (context == null) {
            GalleryLog.warning(TAG, "context is null, activity is finishing or destroyed.");
            return false;
        }

        boolean isActive = false;
        if (context instanceof Activity) {
            boolean isFinished = ((Activity) context).isFinishing();
            boolean isDestroyed = ((Activity) context).isDestroyed();
            if (!isFinished && !isDestroyed) {
                isActive = true;
            }
        }
        return isActive;
    }

    /**
     * setCheckBoxGravity
     *
     * @param box CheckBox
     */
    public static void setCheckBoxGravity(CheckBox box) {
        if (box == null) {
            GalleryLog.debug(TAG, "CheckBox is null, set gravity failed!");
            return;
        }
        // Line count is known only after layout, so gravity is chosen in the first pre-draw pass.
        // The listener removes itself, so this runs once, and it returns true so that frame still
        // draws.
        box.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (box.getLineCount() > ONE_LINE) {
                    box.setGravity(Gravity.START | Gravity.TOP);
                } else {
                    box.setGravity(Gravity.CENTER_VERTICAL);
                }
                box.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    /**
     * Argument bundle for the create methods. Each constructor fills a subset of fields, and unset
     * ones stay null, 0 or false. The name-field constructors suit createDialog, the content
     * constructor createDialogWithContent, and the id-and-flag constructor createDialogWithOk.
     */
    public static class DialogParam {
        private String mDefaultName;
        private int mTitleId;
        private String mContent;
        private EditText mNameTextView;
        private View mCustomView;
        private int mCancelId;
        private int mOkId;
        private boolean mIsEditText;
        private boolean mIsTransformTitleAndMsg;

        /**
         * DialogParam Constructor
         *
         * @param defaultName String
         * @param titleId int
         * @param customTitleView View
         * @param nameTextView EditText
         */
        public DialogParam(String defaultName, int titleId, View customTitleView, EditText nameTextView) {
            // Fills the name fields through the three-argument constructor, then adds the custom
            // view that createDialog uses in place of the bare name field.
            this(defaultName, titleId, nameTextView);
            mCustomView = customTitleView;
        }

        public DialogParam(String defaultName, int titleId, EditText nameTextView) {
            mDefaultName = defaultName;
            mTitleId = titleId;
            mNameTextView = nameTextView;
        }

        public DialogParam(int titleId, String content, View customview) {
            mTitleId = titleId;
            mCustomView = customview;
            mContent = content;
        }

        /**
         * Sets the button label ids and the layout flags read by createDialogWithOk; with these
         * fields, isEditText adds horizontal padding and isTransformTitleAndMsg shows the title as
         * the message.
         */
        public DialogParam(int titleId, int cancelId, int okId, boolean isEditText, boolean isTransformTitleAndMsg) {
            mTitleId = titleId;
            mCancelId = cancelId;
            mOkId = okId;
            mIsEditText = isEditText;
            mIsTransformTitleAndMsg = isTransformTitleAndMsg;
        }

        public String getDefaultName() {
            return mDefaultName;
        }

        public int getTitleId() {
            return mTitleId;
        }

        public EditText getNameTextView() {
            return mNameTextView;
        }

        public View getCustomView() {
            return mCustomView;
        }

        public String getContent() {
            return mContent;
        }

        public int getCancelId() {
            return mCancelId;
        }

        public int getOkId() {
            return mOkId;
        }

        public boolean isEditText() {
            return mIsEditText;
        }

        public boolean isTransformTitleAndMsg() {
            return mIsTransformTitleAndMsg;
        }
    }
}
