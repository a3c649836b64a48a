/*
 * Builds the title-bar mode for a merged card view, where a drop-down lets the user filter by
 * source: all, phone, SD card, cloud or smart storage. updateSpinnerMode combines three switch
 * states into a bit mask and maps it through CHOOSE_ACTION_MAP to an Action. That Action's ordinal
 * keys into mSpinnerInfo, which holds the entries, titles and filter type codes the spinner shows.
 * initViewItem must find both views before calling updateSpinnerMode, because that method writes
 * to the title view and the spinner. Selections flow back through onItemSelected, which turns a
 * position into a type code for the Listener, and updateSelection maps a type code back to a
 * position.
 */
package com.huawei.gallery.actionbar;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.storage.GalleryOuterStorage;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.ListSpinnerActionBar;
import com.huawei.photos.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Action mode whose title is replaced by a source spinner only when a filter choice exists and the
 * listener reports a merged album.
 */
public class MergeCardActionMode extends ActionMode implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private static final int ACTION_NUM = 8;
    public static final int ALL = 0;
    public static final int CLOUD = 1;
    private static final int CLOUD_OPEN = 4;
    /**
     * Keyed by the mask from updateSpinnerMode. The static block fills all eight values 0 to 7, so
     * every mask built from the three bits has an entry.
     */
    private static final Map<Integer, Action> CHOOSE_ACTION_MAP = new HashMap(ACTION_NUM);
    private static final int HDC_OPEN = 2;
    public static final int INVALID_INDEX = -1;
    public static final int LOCAL = 2;
    public static final int LOCAL_ONLY_DEVICE = 3;
    public static final int LOCAL_ONLY_SD_CARD = 4;
    private static final int NONE_OPEN = 0;
    private static final int OUTER_MOUNTED_OPEN = 1;
    public static final int SMART_STORAGE = 5;
    protected static final int SPINNER_BLANK = 200;
    public static final int UNSPECIFIED = -1;
    private static final String TAG = LogTags.getAppTag("MergeCardActionMode");
    /**
     * Position last handled by onItemSelected. The value -1 means nothing has been handled since
     * the last spinner rebuild, which suppresses the usage report for the first selection.
     */
    private int mChooseIndex = INVALID_INDEX;
    /**
     * Selects which SpinnerInfo in mSpinnerInfo drives the spinner. SPINNER_NONE has empty arrays,
     * so in that mode the spinner has no items.
     */
    Action mChooseActionMode = Action.SPINNER_NONE;
    protected ListSpinnerActionBar mChooseSpinner;
    private Listener mListener;
    /**
     * Supplies the short title text for the spinner's collapsed label, while the drop-down lists
     * the longer entries. Both methods look up the current mode's SpinnerInfo at call time, so
     * they follow updateSpinnerMode without being reset.
     */
    protected ListSpinnerActionBar.Delegate mTextDelegate = new ListSpinnerActionBar.Delegate() {
        public String getTextString(int index) {
            return MergeCardActionMode.this.mSpinnerInfo.get(MergeCardActionMode.this.mChooseActionMode.ordinal()).getTitleText(index);
        }

        public int getIndexByText(CharSequence text) {
            return MergeCardActionMode.this.mSpinnerInfo.get(MergeCardActionMode.this.mChooseActionMode.ordinal()).getIndexByText(text);
        }
    };
    private int mSpinnerWidth = 0;
    /**
     * Indexed by Action ordinal and filled once in the constructor, with one SpinnerInfo per
     * Action.
     */
    final SparseArray<SpinnerInfo> mSpinnerInfo = new SparseArray();

    public interface Listener {
        boolean isMergeAlbum();

        void onItemSelected(int filterType);

        void onShowed(ActionBarStateBase actionBarStateBase);
    }

    private enum Action {
        SPINNER_NONE,
        SPINNER_ALL,
        SPINNER_ONLY_CLOUD,
        SPINNER_ONLY_SDCARD,
        SPINNER_ONLY_STORAGE,
        SPINNER_ONLY_CLOUD_AND_STORAGE,
        SPINNER_ONLY_SDCARD_AND_CLOUD,
        SPINNER_ONLY_SDCARD_AND_STORAGE
    }

    /**
     * Holds three parallel arrays of one length. Drop-down position i shows entries[i], shows
     * titles[i] when collapsed and filters by types[i].
     */
    private static class SpinnerInfo {
        final Action action;
        final CharSequence[] entries;
        final String[] titles;
        final int[] types;

        SpinnerInfo(Action action, CharSequence[] entries, String[] titles, int[] types) {
            this.action = action;
            this.entries = entries;
            this.titles = titles;
            this.types = types;
        }

        /**
         * Returns -1 for an out-of-range position, for example any position under SPINNER_NONE,
         * whose arrays are empty.
         */
        public int getType(int index) {
            if (index < 0 || index >= this.types.length) {
                return -1;
            }
            GalleryLog.debug(MergeCardActionMode.TAG, "MergeCardActionMode getType position is " + index + " type is " + this.types[index]);
            return this.types[index];
        }

        public String getTitleText(int index) {
            if (index < 0 || index >= this.titles.length) {
                return "";
            }
            return this.titles[index];
        }

        /**
         * Entries are checked before titles. An empty or null text matches at position 0 of the
         * first non-empty array, so it resolves to the first item; with no items the result is -1.
         */
        public int getIndexByText(CharSequence text) {
            int i;
            for (i = 0; i < this.entries.length; i++) {
                if (this.entries[i].equals(text) || TextUtils.isEmpty(text)) {
                    return i;
                }
            }
            for (i = 0; i < this.titles.length; i++) {
                if (this.titles[i].equals(text) || TextUtils.isEmpty(text)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Returns the first position whose type equals filterType, or -1 if this mode does not
         * offer it. For example, type 5 in SPINNER_ONLY_CLOUD_AND_STORAGE gives 3.
         */
        public int getIndexByFilterType(int filterType) {
            for (int i = 0; i < this.types.length; i++) {
                if (this.types[i] == filterType) {
                    return i;
                }
            }
            return -1;
        }

        public CharSequence[] getEntries() {
            return this.entries;
        }
    }

    static {
        // Mask 7, with cloud, smart storage and outer storage all on, gives the full list; mask 0
        // gives no spinner.
        CHOOSE_ACTION_MAP.put(Integer.valueOf(7), Action.SPINNER_ALL);
        CHOOSE_ACTION_MAP.put(Integer.valueOf(6), Action.SPINNER_ONLY_CLOUD_AND_STORAGE);
        CHOOSE_ACTION_MAP.put(Integer.valueOf(5), Action.SPINNER_ONLY_SDCARD_AND_CLOUD);
        CHOOSE_ACTION_MAP.put(Integer.valueOf(3), Action.SPINNER_ONLY_SDCARD_AND_STORAGE);
        CHOOSE_ACTION_MAP.put(Integer.valueOf(4), Action.SPINNER_ONLY_CLOUD);
        CHOOSE_ACTION_MAP.put(Integer.valueOf(2), Action.SPINNER_ONLY_STORAGE);
        CHOOSE_ACTION_MAP.put(Integer.valueOf(1), Action.SPINNER_ONLY_SDCARD);
        CHOOSE_ACTION_MAP.put(Integer.valueOf(0), Action.SPINNER_NONE);
    }

    /**
     * Loads the localized strings once from the application context and builds every spinner
     * variant up front, so later mode switches need no resource lookups.
     */
    public MergeCardActionMode() {
        this.mSpinnerInfo.put(Action.SPINNER_NONE.ordinal(), new SpinnerInfo(Action.SPINNER_NONE, new CharSequence[0], new String[0], new int[0]));
        String all = GalleryUtils.getContext().getString(R.string.gallery_all);
        String phoneOnly = GalleryUtils.getContext().getString(R.string.list_only_local);
        String phone = GalleryUtils.getContext().getString(R.string.attach_internal_storage_name, new Object[]{phoneOnly});
        String phoneNotDis = GalleryUtils.getContext().getString(R.string.internal_storage_not_distinguish_device);
        String sdCard = GalleryUtils.getContext().getString(R.string.attach_external_storage_name_extend, new Object[]{phoneOnly});
        String sdCardNotDis = GalleryUtils.getContext().getString(R.string.external_storage_extend);
        String cloudOnly = GalleryUtils.getContext().getString(R.string.list_only_cloud);
        String hdcOnly = GalleryUtils.getContext().getString(R.string.list_only_smart_storage);
        // The full list splits device and SD card into types 3 and 4 instead of the single local
        // type 2. Its entries use the formatted storage names and its titles the shorter
        // undistinguished ones.
        this.mSpinnerInfo.put(Action.SPINNER_ALL.ordinal(), new SpinnerInfo(Action.SPINNER_ALL, new CharSequence[]{all, phone, sdCard, cloudOnly, hdcOnly}, new String[]{all, phoneNotDis, sdCardNotDis, cloudOnly, hdcOnly}, new int[]{0, 3, 4, 1, 5}));
        putCloudAndHdcSpinner(all, phoneOnly, cloudOnly, hdcOnly);
        putSdcardSpinner(all, phone, phoneNotDis, sdCard, sdCardNotDis);
    }

    /**
     * Without outer storage, the phone item is the plain local-only string with type 2, and
     * entries and titles use the same strings. The phone parameter receives phoneOnly from the
     * constructor.
     */
    private void putCloudAndHdcSpinner(String all, String phone, String cloudOnly, String hdcOnly) {
        this.mSpinnerInfo.put(Action.SPINNER_ONLY_CLOUD.ordinal(), new SpinnerInfo(Action.SPINNER_ONLY_CLOUD, new CharSequence[]{all, phone, cloudOnly}, new String[]{all, phone, cloudOnly}, new int[]{0, 2, 1}));
        this.mSpinnerInfo.put(Action.SPINNER_ONLY_STORAGE.ordinal(), new SpinnerInfo(Action.SPINNER_ONLY_STORAGE, new CharSequence[]{all, phone, hdcOnly}, new String[]{all, phone, hdcOnly}, new int[]{0, 2, 5}));
        this.mSpinnerInfo.put(Action.SPINNER_ONLY_CLOUD_AND_STORAGE.ordinal(), new SpinnerInfo(Action.SPINNER_ONLY_CLOUD_AND_STORAGE, new CharSequence[]{all, phone, cloudOnly, hdcOnly}, new String[]{all, phone, cloudOnly, hdcOnly}, new int[]{0, 2, 1, 5}));
    }

    /**
     * With outer storage, the phone and SD card items are split into types 3 and 4, each with a
     * long entry and a short title.
     */
    private void putSdcardSpinner(String all, String phone, String phoneNotDis, String sdcard, String sdcardNotDis) {
        this.mSpinnerInfo.put(Action.SPINNER_ONLY_SDCARD.ordinal(), new SpinnerInfo(Action.SPINNER_ONLY_SDCARD, new CharSequence[]{all, phone, sdcard}, new String[]{all, phoneNotDis, sdcardNotDis}, new int[]{0, 3, 4}));
        String cloudOnly = GalleryUtils.getContext().getString(R.string.list_only_cloud);
        this.mSpinnerInfo.put(Action.SPINNER_ONLY_SDCARD_AND_CLOUD.ordinal(), new SpinnerInfo(Action.SPINNER_ONLY_SDCARD_AND_CLOUD, new CharSequence[]{all, phone, sdcard, cloudOnly}, new String[]{all, phoneNotDis, sdcardNotDis, cloudOnly}, new int[]{0, 3, 4, 1}));
        String hdcOnly = GalleryUtils.getContext().getString(R.string.list_only_smart_storage);
        this.mSpinnerInfo.put(Action.SPINNER_ONLY_SDCARD_AND_STORAGE.ordinal(), new SpinnerInfo(Action.SPINNER_ONLY_SDCARD_AND_STORAGE, new CharSequence[]{all, phone, sdcard, hdcOnly}, new String[]{all, phoneNotDis, sdcardNotDis, hdcOnly}, new int[]{0, 3, 4, 5}));
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    protected void setActionBarMode() {
        this.mContainerMgr.setMergeCardMode();
    }

    public void setCount(int selectedCount, int totalCount) {
    }

    /**
     * Recomputes the mode from the current switches and replaces the spinner's items, then shows
     * exactly one of the title and the spinner.
     */
    public void updateSpinnerMode() {
        // Bit mask: cloud switch = 4, smart storage sync = 2, mounted outer storage = 1
        int outerMounted = 0;
        int cloudBit = PhotoShareUtils.isCloudPhotoSwitchOpen() ? CLOUD_OPEN : NONE_OPEN;
        int mask = cloudBit | 0;
        if (GalleryStorageManager.getInstance().hasAnyMountedOuterGalleryStorage()) {
            outerMounted = OUTER_MOUNTED_OPEN;
        }
        mask |= outerMounted;
        if (PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
            mask |= HDC_OPEN;
        }
        // A single outer storage with a partner device alone does not offer a choice
        if ((outerMounted > 0) && GalleryStorageManager.getInstance().getOuterGalleryStorageList().size() == 1 && (GalleryStorageManager.getInstance().getOuterGalleryStorageList().get(0) instanceof GalleryOuterStorage) && ((GalleryOuterStorage) GalleryStorageManager.getInstance().getOuterGalleryStorageList().get(0)).hasHwPartner() && mask == 1) {
            mask = 0;
        }
        // The default is never needed for masks 0 to 7, since every one of them is mapped.
        Action mode = CHOOSE_ACTION_MAP.getOrDefault(Integer.valueOf(mask), Action.SPINNER_NONE);
        // Resets the handled position, so the first onItemSelected after the items change is
        // forwarded to the listener but not reported.
        this.mChooseIndex = INVALID_INDEX;
        this.mChooseActionMode = mode;
        this.mChooseSpinner.setCharSequenceArray(this.mSpinnerInfo.get(mode.ordinal()).getEntries());
        // The spinner appears only when there is a choice, a listener is set and it reports a
        // merged album; otherwise the plain title shows.
        if ((this.mChooseActionMode != Action.SPINNER_NONE) && (this.mListener != null) && (this.mListener.isMergeAlbum())) {
            this.mTitleView.setVisibility(View.GONE);
            this.mChooseSpinner.setVisibility(View.VISIBLE);
            return;
        }
        this.mTitleView.setVisibility(View.VISIBLE);
        this.mChooseSpinner.setVisibility(View.GONE);
    }

    protected void initViewItem() {
        this.mMainView = (ViewGroup) this.mActivity.getLayoutInflater().inflate(R.layout.headview_state_camera_action, null);
        this.mTitleView = (TextView) this.mMainView.findViewById(R.id.head_actionmode_title);
        this.mTitleView.setClickable(true);
        this.mChooseSpinner = (ListSpinnerActionBar) this.mMainView.findViewById(R.id.choose_spinner);
        // Must follow the two findViewById calls, and must come before calculateSpinnerTextWidth,
        // which measures the entries of the mode set here.
        updateSpinnerMode();
        this.mChooseSpinner.setOnItemSelectedListener(this);
        this.mChooseSpinner.setDelegate(this.mTextDelegate);
        // calculateSpinnerTextWidth writes each entry into the title view to measure it, so the
        // title is saved here and restored afterwards.
        String title = this.mTitleView.getText().toString();
        int spinnerWidth = calculateSpinnerTextWidth(this.mTitleView);
        this.mTitleView.setText(title);
        // Runs after the restore, so the spinner prompt comes from the real title and not from the
        // last measured entry.
        setTitleInternal();
        float fontScale = this.mActivity.getResources().getConfiguration().fontScale;
        // For example, a widest entry of 300 px at font scale 1.15 gives 345 + 200 = 545 px.
        this.mChooseSpinner.setDropDownWidth(((int) (((float) spinnerWidth) * fontScale)) + SPINNER_BLANK);
        // At the font scale limit, the spinner fills the bar's height and the drop-down opens with
        // no vertical offset.
        if (!FontScaleUtils.isScaleHitLimit(this.mMainView.getContext())) {
            return;
        }
        ViewGroup.LayoutParams chooseParams = this.mChooseSpinner.getLayoutParams();
        chooseParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.mChooseSpinner.setLayoutParams(chooseParams);
        this.mChooseSpinner.setDropDownVerticalOffset(0);
    }

    /**
     * Returns the width in pixels of the current mode's widest entry, and never less than
     * mSpinnerWidth.
     */
    protected int calculateSpinnerTextWidth(TextView textView) {
        if (textView == null) {
            return this.mSpinnerWidth;
        }
        int currentMax = this.mSpinnerWidth;
        // A stored width above 200 is returned without measuring.
        if (currentMax > 200) {
            return currentMax;
        }
        if (this.mChooseActionMode.ordinal() == Action.SPINNER_NONE.ordinal()) {
            return this.mSpinnerWidth;
        }
        // Size 0 with mode 0 is MeasureSpec.UNSPECIFIED, so each text is measured at its natural
        // width.
        int mSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        for (CharSequence charSequence : this.mSpinnerInfo.get(this.mChooseActionMode.ordinal()).getEntries()) {
            textView.setText(charSequence.toString());
            textView.measure(mSpec, mSpec);
            int tempW = textView.getMeasuredWidth();
            if (tempW > currentMax) {
                currentMax = tempW;
            }
        }
        return currentMax;
    }

    /**
     * Notifies the listener only after the base class has shown the mode.
     */
    public void show() {
        super.show();
        if (this.mListener != null) {
            this.mListener.onShowed(this);
        }
    }

    public int getMode() {
        return 4;
    }

    /**
     * Ignores other adapter views and re-selection of the handled position, so the listener gets
     * each change once.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (this.mChooseSpinner == parent && this.mChooseIndex != position) {
            if (this.mChooseSpinner != null) {
                this.mChooseSpinner.updateText();
            }
            // Reports only when a previous position exists, that is, for changes after the first
            // selection since the last rebuild.
            if (this.mChooseIndex != -1) {
                reportForSourceSelected(this.mSpinnerInfo.get(this.mChooseActionMode.ordinal()).getType(position));
            }
            this.mChooseIndex = position;
            if (this.mListener != null) {
                this.mListener.onItemSelected(this.mSpinnerInfo.get(this.mChooseActionMode.ordinal()).getType(position));
            }
        }
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Keeps the spinner's prompt equal to the title text each time the title is set.
     */
    protected void setTitleInternal() {
        super.setTitleInternal();
        if (this.mTitleView != null && this.mChooseSpinner != null) {
            this.mChooseSpinner.setPrompt(this.mTitleView.getText());
        }
    }

    /**
     * Moves the spinner to the item whose type code matches, and does nothing while no choice is
     * offered.
     */
    public void updateSelection(int filterType) {
        if (this.mChooseSpinner != null && this.mChooseActionMode != Action.SPINNER_NONE) {
            this.mChooseSpinner.setSelection(this.mSpinnerInfo.get(this.mChooseActionMode.ordinal()).getIndexByFilterType(filterType));
        }
    }

    /**
     * Sends the chosen source as a JSON object with one "Location" property.
     */
    private void reportForSourceSelected(int type) {
        String string;
        switch (type) {
            case 0:
                string = "ALL";
                break;
            case 1:
                string = "CLOUD";
                break;
            case 2:
                string = "LOCAL";
                break;
            case 5:
                string = "HDC";
                break;
            // Types 3 and 4, device only and SD card only, land here, as does the -1 returned for
            // an invalid position.
            default:
                string = "PhoneAndSdcard";
                break;
        }
        JsonObject object = new JsonObject();
        object.addProperty("Location", string);
        ReportToBigDataUtils.report(54, object.toString());
    }
}
