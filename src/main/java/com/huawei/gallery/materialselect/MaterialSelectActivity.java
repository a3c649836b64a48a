/*
 * Runs a video-only picker that fills the fixed number of segments in a template and then hands
 * the chosen files to the video editor app. The launch extras are read and checked first: segment
 * durations, template path and template type. The selection limit is set to the segment count.
 * Saved state, or the intent when there is none, then seeds the start time of each segment, the
 * selected items, the current position and focus into the shared selection parameter. The
 * MaterialSelectDockBar built in initSelectDockBar holds the live selection, and most methods do
 * nothing or return a default until it exists. Editor results return through onActivityResult to
 * delete or retime a segment, and mIsClickable lets only one startActivityForResult call through
 * per resume.
 */
package com.huawei.gallery.materialselect;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.app.TipsBubbleHelper;
import com.huawei.gallery.app.materialselect.BaseSelectActivity;
import com.huawei.gallery.app.materialselect.model.MaterialSelectModel;
import com.huawei.gallery.app.materialselect.utils.SelectUtils;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;

public class MaterialSelectActivity extends BaseSelectActivity
        implements MaterialSelectModel.MaterialSelectModelListener {
    private static final String TAG = LogTags.getSelectTag("MaterialSelectActivity");
    /**
     * One request code is used for both editor launches; onActivityResult switches on the result
     * code, not on this.
     */
    private static final int MATERIAL_SELECT_REQUEST_CODE = 1000;
    /**
     * Result codes the editor sends back: replace deletes the segment, sure updates its start
     * time, and save finishes this activity.
     */
    private static final int MATERIAL_EDIT_RESULT_CODE_REPLACE = 1001;
    private static final int MATERIAL_EDIT_RESULT_CODE_SURE = 1002;
    private static final int STORY_TEMPLATE_ACTIVITY_RESULT_CODE_SAVE = 1003;
    private MaterialSelectDockBar mMaterialSelectDockBar;
    private String mTemplatePath;
    private String mTemplateNameEn;
    private String mTemplateCategoryEn;
    private String mTemplateType;
    /**
     * Set true on each resume and cleared by the first startActivityForResult, so repeated taps
     * before coming back start nothing.
     */
    private boolean mIsClickable;

    /**
     * Returns empty when the template extras are missing. Otherwise it forces video-only,
     * repeatable selection, sets two more flags to true only if the caller left them unset, and
     * then defers to the base class.
     */
    @Override
    protected Optional<Bundle> getIntentExtras(Bundle data) {
        SafeIntent intent = new SafeIntent(getIntent());
        if (!initDataAndCheckValidate(intent)) {
            return Optional.empty();
        }
        intent.putExtra("material_type_needed", "video");
        intent.putExtra("is_support_repeated", true);
        // The hasExtra checks keep a false value supplied by the caller from being overwritten.
        if (!intent.hasExtra("return-uris-for-videoedit")) {
            intent.putExtra("return-uris-for-videoedit", true);
        }
        if (!intent.hasExtra("is_support_distribute")) {
            intent.putExtra("is_support_distribute", true);
        }
        return super.getIntentExtras(data);
    }

    /**
     * Saved state takes priority over the intent extras whenever it exists. The finally block
     * stores whatever lists were obtained, so the selection parameter is set even when a read
     * throws.
     */
    @Override
    protected void getFromSavedInstanceStateOrSafeIntent(SafeIntent intent, Bundle savedInstanceState) {
        Bundle data = intent != null && intent.getExtras() != null ? intent.getExtras() : new Bundle();
        SafeBundle bundle;
        if (savedInstanceState == null) {
            bundle = new SafeBundle(data);
        } else {
            bundle = new SafeBundle(savedInstanceState);
        }
        // Fallback values kept if a read below throws; these are only pre-sized, so both start
        // empty rather than zero-filled.
        ArrayList<Integer> startTimeList = new ArrayList<>(mSelectionParameter.getSegmentsDurationSize());
        ArrayList<String> selectedList = new ArrayList<>(1);
        try {
            startTimeList = bundle.getIntegerArrayList("material_start_time");
            if (startTimeList == null) {
                startTimeList = new ArrayList<>(mSelectionParameter.getSegmentsDurationSize());
                for (int i = 0; i < mSelectionParameter.getSegmentsDurationSize(); i++) {
                    // One zero start time per segment, e.g. three segments give [0, 0, 0].
                    startTimeList.add(i, 0);
                }
            }
            selectedList = bundle.getStringArrayList("GET_SELECTED_ITEMS");
        } catch (ArrayIndexOutOfBoundsException exception) {
            GalleryLog.error(TAG, "recoveryData: ArrayIndexOutOfBoundsException");
        } finally {
            mSelectionParameter.setStartTimeList(startTimeList);
            mSelectionParameter.setSelectedLists(selectedList);
        }
        // Defaults to segment 0 with focus on when neither source holds these keys.
        int position = bundle.getInt("current_position", 0);
        boolean hasFocus = bundle.getBoolean("hasFocus", true);
        mSelectionParameter.setCurrentSegmentPosition(position);
        mSelectionParameter.setHasFocus(hasFocus);
    }

    /**
     * Reads the template extras into fields and always passes the segment list on to the selection
     * parameter, including null or the empty fallback left after a failed read. It fails when
     * segments, template path or template type is missing; the English name and category may be
     * null. On success the selection limit equals the segment count, e.g. four segments allow four
     * picks.
     */
    private boolean initDataAndCheckValidate(SafeIntent intent) {
        ArrayList<Integer> segments = new ArrayList<>(1);
        try {
            segments = intent.getIntegerArrayListExtra("segments_duration");
            mTemplatePath = intent.getStringExtra("template_path");
            mTemplateType = intent.getStringExtra("template_type");
            mTemplateNameEn = intent.getStringExtra("template_name_en");
            mTemplateCategoryEn = intent.getStringExtra("template_category_en");
        } catch (ArrayIndexOutOfBoundsException exception) {
            GalleryLog.error(TAG, "onCreate: ArrayIndexOutOfBoundsException");
        } finally {
            mSelectionParameter.setSegmentsDuration(segments);
        }
        if (segments == null || mTemplatePath == null || mTemplateType == null) {
            GalleryLog.debug(TAG, "segments or mTemplatePath or mTemplateType is null, finish!");
            return false;
        }
        intent.putExtra("max-select-count", mSelectionParameter.getSegmentsDurationSize());
        return true;
    }

    @Override
    protected void initModel() {
        mSelectModel = new MaterialSelectModel(this, this);
    }

    /**
     * A null outState skips even the base save. The dock bar values are written only once the dock
     * bar exists, under the same keys that getFromSavedInstanceStateOrSafeIntent reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            GalleryLog.error(TAG, "onSaveInstanceState: outState is null");
            return;
        }
        super.onSaveInstanceState(outState);
        if (!checkMaterialSelectDockBar()) {
            return;
        }
        outState.putInt("current_position", mMaterialSelectDockBar.getCurrentSegmentPosition());
        outState.putIntegerArrayList("material_start_time", mMaterialSelectDockBar.getStartTimeList());
        outState.putBoolean("hasFocus", mMaterialSelectDockBar.isHasFocus());
    }

    /**
     * Returns false while the dock bar does not exist.
     */
    public boolean containMediaItem(MediaItem item) {
        if (checkMaterialSelectDockBar()) {
            return mMaterialSelectDockBar.containMediaItem(item);
        }
        return false;
    }

    /**
     * Shared null guard for the dock bar; it logs under the containMediaItem label whichever
     * caller triggers it.
     */
    private boolean checkMaterialSelectDockBar() {
        if (mMaterialSelectDockBar == null) {
            GalleryLog.debug(TAG, "containMediaItem : mMaterialSelectDockBar is null");
            return false;
        }
        return true;
    }

    /**
     * Uses the big-font dock bar layout and shows it when the font scale hits the limit. Otherwise
     * it uses the normal layout and hides the big-font one. With no root view nothing is built, so
     * mMaterialSelectDockBar stays null and every guarded method falls back.
     */
    @Override
    protected void initSelectDockBar() {
        if (FontScaleUtils.isScaleHitLimit(getActivityContext())) {
            GalleryLog.debug(TAG, "select dock bar layout is select_dock_bar_bigfont");
            mSelectDockBarViewRoot =
                    (LinearLayout) findViewById(R.id.select_dock_bar_bigfont);
            Optional.ofNullable(mSelectDockBarViewRoot).ifPresent(layout -> layout.setVisibility(View.VISIBLE));
        } else {
            mSelectDockBarViewRoot =
                    (LinearLayout) findViewById(R.id.select_dock_bar);
            LinearLayout layout =
                    (LinearLayout) findViewById(R.id.select_dock_bar_bigfont);
            Optional.ofNullable(layout).ifPresent(output -> output.setVisibility(View.GONE));
        }
        if (mSelectDockBarViewRoot == null) {
            GalleryLog.debug(TAG, "select dock bar is null");
            return;
        }
        mSelectDockBar = new MaterialSelectDockBar(this, mSelectDockBarViewRoot, mSelectionParameter);
        mSelectDockBar.build();
        // Keeps a typed reference so the material-specific calls below need no casts.
        if (mSelectDockBar instanceof MaterialSelectDockBar) {
            mMaterialSelectDockBar = (MaterialSelectDockBar) mSelectDockBar;
        }
        // When the host reports its album page created, the dock bar gets selectState, provided it
        // still exists.
        if (mContent instanceof MaterialSelectHost) {
            ((MaterialSelectHost) mContent).setSlotAlbumPageCreatedListener(listener -> {
                if (checkMaterialSelectDockBar()) {
                    mMaterialSelectDockBar.selectState();
                }
            });
        }
    }

    /**
     * Returns -1 before the dock bar exists.
     */
    public int getCurrentSegmentPosition() {
        if (checkMaterialSelectDockBar()) {
            return mMaterialSelectDockBar.getCurrentSegmentPosition();
        }
        return -1;
    }

    /**
     * Resolves the path to a media object, null if it is unknown, and passes it to the dock bar. A
     * true return shows the tips bubble, anchored to the dock bar root and given the current item
     * map.
     */
    @Override
    public void onSelectionChange(Path path, boolean selected) {
        if (path == null) {
            GalleryLog.error(TAG, "path is null");
            return;
        }
        if (!checkMaterialSelectDockBar()) {
            return;
        }
        MediaObject mediaObject = getDataManager().getMediaObject(path).orElse(null);
        if (mMaterialSelectDockBar.onSelectionChange(mediaObject, selected)) {
            TipsBubbleHelper.showInMaterialSelect(this, mSelectDockBarViewRoot, mMaterialSelectDockBar.getItemMap());
        }
    }

    @Override
    public void onSelectionLimitExceed(boolean isFromModel) {
        if (checkMaterialSelectDockBar()) {
            mMaterialSelectDockBar.onSelectionLimitExceed(isFromModel);
        }
    }

    /**
     * Reports the template category and name before the dock bar check, so the report goes out
     * even when no launch follows. File paths come from the item map in its iteration order, and a
     * cancelled future stops before the intent is built. The editor receives the paths, the four
     * template extras and the current start times.
     */
    @Override
    public void startVideoEditActivity(Future<?> future) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("TemplateCategory", mTemplateCategoryEn);
        jsonObject.addProperty("TemplateName", mTemplateNameEn);
        ReportToBigDataUtils.report(ReportToBigDataUtils.MATERIAL_SELECT_START_CREATE, jsonObject.toString());
        if (!checkMaterialSelectDockBar()) {
            return;
        }
        Map<Integer, MediaItem> itemMap = mMaterialSelectDockBar.getItemMap();
        ArrayList<String> arrayList = prepareData(itemMap, future);
        if (future != null && future.isCancelled()) {
            return;
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("media_info_from_gallery", arrayList);
        intent.setAction("com.huawei.videoeditor.action.STORY");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage("com.huawei.videoeditor");
        intent.putExtra("template_path", mTemplatePath);
        intent.putExtra("template_type", mTemplateType);
        intent.putExtra("template_name_en", mTemplateNameEn);
        intent.putExtra("template_category_en", mTemplateCategoryEn);
        intent.putIntegerArrayListExtra("material_start_time", mMaterialSelectDockBar.getStartTimeList());
        // Goes through the overridden startActivityForResult, which ignores the call if a launch
        // already happened since the last resume; a missing editor app is only logged.
        try {
            startActivityForResult(intent, MATERIAL_SELECT_REQUEST_CODE);
        } catch (ActivityNotFoundException exception) {
            GalleryLog.error(TAG, "ActivityNotFoundException");
        }
    }

    /**
     * Collects one file path per map entry. A null map gives an empty list, and cancellation
     * returns the paths gathered so far. Entries whose value is not a MediaItem, including null
     * values, are skipped.
     */
    public ArrayList<String> prepareData(Map<Integer, MediaItem> itemMap, Future<?> future) {
        ArrayList<String> arrayList = new ArrayList<>(10);
        if (itemMap == null) {
            GalleryLog.debug(TAG, "prepareData : itemMap is null");
            return arrayList;
        }
        for (Map.Entry<Integer, MediaItem> entry : itemMap.entrySet()) {
            if (future != null && future.isCancelled()) {
                GalleryLog.debug(TAG, "prepareData : future is canceled");
                return arrayList;
            }
            if (!(entry instanceof Map.Entry) || !(entry.getValue() instanceof MediaItem)) {
                continue;
            }
            arrayList.add(SelectUtils.getSelectFilePath(entry.getValue()));
        }
        return arrayList;
    }

    /**
     * Opens the editor on the single clicked segment. It needs a current item and a click position
     * inside the segment list, e.g. with three segments only positions 0 to 2 pass. The report is
     * sent before these checks.
     */
    @Override
    public void startMaterialEditActivity(Future<?> future) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("TemplateCategory", mTemplateCategoryEn);
        jsonObject.addProperty("TemplateName", mTemplateNameEn);
        ReportToBigDataUtils.report(ReportToBigDataUtils.MATERIAL_SELECT_ENTER_MATERIAL_EDIT, jsonObject.toString());
        if (!checkMaterialSelectDockBar()) {
            return;
        }
        MediaItem currentItem = mMaterialSelectDockBar.getCurrentItem();
        int currentClickPosition = mMaterialSelectDockBar.getCurrentClickPosition();
        ArrayList<Integer> segmentsDuration = mSelectionParameter.getSegmentsDuration();
        if (currentItem == null || segmentsDuration == null) {
            Log.e(TAG, "mCurrentItem or mSegmentsDuration is null");
            return;
        }
        if (currentClickPosition < 0 || currentClickPosition >= segmentsDuration.size()) {
            Log.e(TAG, "currentClickPosition out of bounds");
            return;
        }
        String selectedFilePath = SelectUtils.getSelectFilePath(currentItem);
        if (future != null && future.isCancelled()) {
            GalleryLog.debug(TAG, "startMaterialEditActivity : future is canceled");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("material_path", selectedFilePath);
        intent.setAction("com.huawei.videoeditor.action.MATERIAL_EDIT");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage("com.huawei.videoeditor");
        intent.putExtra("material_index", currentClickPosition);
        // The Integer duration is unboxed and widened to long for this extra.
        intent.putExtra("material_duration", (long) segmentsDuration.get(currentClickPosition));
        intent.putIntegerArrayListExtra("material_start_time", mMaterialSelectDockBar.getStartTimeList());
        try {
            startActivityForResult(intent, MATERIAL_SELECT_REQUEST_CODE);
        } catch (ActivityNotFoundException exception) {
            Log.e(TAG, "start MaterialEdit activity failed.");
        }
    }

    /**
     * Allows toggling while the dock bar is absent; after that it follows the dock bar's focus
     * flag.
     */
    public boolean isSupportToggle() {
        if (!checkMaterialSelectDockBar()) {
            return true;
        }
        return mMaterialSelectDockBar.isHasFocus();
    }

    /**
     * Only MaterialSelectHost content can be invalidated; any other content is just logged.
     */
    public void invalidateFragment() {
        if (mContent instanceof MaterialSelectHost) {
            ((MaterialSelectHost) mContent).invalidate();
        }
        GalleryLog.debug(TAG, "invalidateFragment : mContent = " + mContent);
    }

    /**
     * Hands the selected paths to the model, which initModel built with this activity as its
     * listener.
     */
    @Override
    public void doDataProcessAndSetResult(ArrayList<Path> selectedPaths) {
        mSelectModel.dataProcess(selectedPaths);
    }

    /**
     * Dispatches on the result code, not the request code, e.g. 1003 finishes the activity
     * whichever request it answers. Unknown codes go to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SafeIntent intent = new SafeIntent(data);
        // Defaults to -1 when the extra is absent, which checkValidate rejects.
        int index = intent.getIntExtra("material_index", -1);
        switch (resultCode) {
            case MATERIAL_EDIT_RESULT_CODE_REPLACE:
                if (!checkValidate(data, index)) {
                    return;
                }
                // A replace result deletes the segment in every branch. The returned start times
                // are adopted first only when their count matches the dock bar's list; a list of
                // another length is ignored.
                ArrayList<Integer> startList = intent.getIntegerArrayListExtra("material_start_time");
                if (startList == null) {
                    mMaterialSelectDockBar.delete(index);
                } else if (startList.size() == mMaterialSelectDockBar.getStartTimeList().size()) {
                    mMaterialSelectDockBar.setStartTimeList(startList);
                    mMaterialSelectDockBar.delete(index);
                } else {
                    mMaterialSelectDockBar.delete(index);
                }
                break;
            case STORY_TEMPLATE_ACTIVITY_RESULT_CODE_SAVE:
                Utils.safeFinishActivity(this);
                break;
            case MATERIAL_EDIT_RESULT_CODE_SURE:
                if (!checkValidate(data, index)) {
                    return;
                }
                // Here the same key carries a single long start time for the segment at index
                // rather than a list; -1 means the editor sent none.
                long startTime = intent.getLongExtra("material_start_time", -1);
                if (startTime == -1) {
                    GalleryLog.error(TAG, "onActivityResult : startTime is -1");
                    return;
                }
                mMaterialSelectDockBar.updateStartTimeList(index, startTime);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Requires result data, a segment list, the dock bar, and an index inside the list, e.g. index
     * 2 with two segments fails. Both editor result branches rely on this before touching
     * mMaterialSelectDockBar.
     */
    private boolean checkValidate(Intent data, int index) {
        if (data == null) {
            GalleryLog.error(TAG, "checkValidate : data is null");
            return false;
        }
        ArrayList<Integer> list = mSelectionParameter.getSegmentsDuration();
        if (list == null || !checkMaterialSelectDockBar()) {
            GalleryLog.error(TAG, "checkValidate : mSegmentsDuration = " + list);
            return false;
        }
        if (index < 0 || index >= list.size()) {
            GalleryLog.error(TAG, "checkValidate : index out of bounds");
            return false;
        }
        return true;
    }

    /**
     * Re-arms launching and marks the material picker active for the tips bubble helper; onPause
     * clears that flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mIsClickable = true;
        TipsBubbleHelper instance = TipsBubbleHelper.getInstance(getGalleryApplication());
        instance.setMaterialSelectActive(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TipsBubbleHelper instance = TipsBubbleHelper.getInstance(getGalleryApplication());
        instance.setMaterialSelectActive(false);
    }

    /**
     * Drops every launch after the first until the next onResume. This applies to every
     * startActivityForResult call made through this activity, not only the editor launches.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (!mIsClickable) {
            return;
        }
        mIsClickable = false;
        super.startActivityForResult(intent, requestCode);
    }
}
