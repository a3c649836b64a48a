/*
 * Maps integer editor ids to fully qualified class names and resolves those names through
 * EditorUtils, so the editor can build its states and filter lists by id. The static block fills
 * two tables once, when the class loads: S_STATE_CLASS maps a state id to one EditorState class
 * name, and S_IMAGE_FILTER_CLASS maps a filter type to an ordered list of filter class names. A
 * single shared instance from getInstance serves the lookups. Each filter method walks the list
 * for a type in order, resolves each name with EditorUtils.getClass and drops any name that
 * resolves to null. fillReportMsg keys a map by the resolved class names, and the public
 * putArrayValue reads arrays back under those same keys.
 */
package com.huawei.gallery.editor.feature;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.editor.app.EditorState;
import com.huawei.gallery.editor.sfb.FaceEdit;
import com.huawei.gallery.editor.ui.BaseEditorView;
import com.huawei.gallery.editor.utils.EditorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

public class EditorFeatureProxy {
    private static final String TAG = LogTags.getEditorTag("IEditorFeature");

    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    private static EditorFeatureProxy sInstance = null;

    /**
     * State id to EditorState class name; SparseArray.get returns null for an id with no entry.
     */
    private static final SparseArray<String> S_STATE_CLASS = new SparseArray<String>();
    /**
     * Filter type to ordered class names; only types 2, 3, 14 and 15 have entries, and the order
     * of each array sets the order of every list and JSON array built for that type.
     */
    private static final SparseArray<String[]> S_IMAGE_FILTER_CLASS = new SparseArray<String[]>();

    static {
        S_STATE_CLASS.put(-1,
                "com.huawei.gallery.editor.app.AiProducerState");
        S_STATE_CLASS.put(4,
                "com.huawei.gallery.editor.app.EditToolManageState");
        S_STATE_CLASS.put(0,
                "com.huawei.gallery.editor.app.CropState");
        S_STATE_CLASS.put(2,
                "com.huawei.gallery.editor.app.FilterState");
        S_STATE_CLASS.put(12,
                "com.huawei.gallery.editor.app.SplashState");
        S_STATE_CLASS.put(11,
                "com.huawei.gallery.editor.app.IllusionState");
        S_STATE_CLASS.put(3,
                "com.huawei.gallery.editor.app.AdjustState");
        S_STATE_CLASS.put(14,
                "com.huawei.gallery.editor.app.SkinOmronState");
        S_STATE_CLASS.put(15,
                "com.huawei.gallery.editor.app.SkinSfbState");
        S_STATE_CLASS.put(9,
                "com.huawei.gallery.editor.app.MosaicState");
        S_STATE_CLASS.put(8,
                "com.huawei.gallery.editor.app.BrushState");
        S_STATE_CLASS.put(10,
                "com.huawei.gallery.editor.app.WaterMarkState");
        S_STATE_CLASS.put(7,
                "com.huawei.gallery.editor.app.LabelState");
        // Screenshot editor states use their own id range
        S_STATE_CLASS.put(-2079850323, "com.huawei" +
                ".gallery.editor.screenshotseditor.app.ScreenShotsFreeCropState");
        S_STATE_CLASS.put(-2079850321,
                "com.huawei.gallery.editor.screenshotseditor.app.ScreenShotsPaintMosaicState");
        S_STATE_CLASS.put(-2079850324,
                "com.huawei.gallery.editor.screenshotseditor.app.ScreenShotsPaintBrushState");
        S_STATE_CLASS.put(-2079850322,
                "com.huawei.gallery.editor.screenshotseditor.app.ScreenShotsPaintEraserState");

        S_IMAGE_FILTER_CLASS.put(2, new String[]{
                "com.huawei.gallery.editor.filters.fx.ImageFilterGoogleFx",
                "com.huawei.gallery.editor.filters.fx.ImageFilterHuaweiCommonFx",
                "com.huawei.gallery.editor.filters.fx.ImageFilterMorphoFx",
                "com.huawei.gallery.editor.filters.fx.ImageFilterHuaweiMistFx",
                "com.huawei.gallery.editor.filters.ImageFilterFxFeminine",
        });
        S_IMAGE_FILTER_CLASS.put(3, new String[]{
                "com.huawei.gallery.editor.filters.ImageFilterExposure",
                "com.huawei.gallery.editor.filters.ImageFilterContrast",
                "com.huawei.gallery.editor.filters.ImageFilterVibrance",
                "com.huawei.gallery.editor.filters.ImageFilterSharpen",
                "com.huawei.gallery.editor.filters.ImageFilterHighlights",
                "com.huawei.gallery.editor.filters.ImageFilterShadows",
                "com.huawei.gallery.editor.filters.ImageFilterHue",
                "com.huawei.gallery.editor.filters.ImageFilterBwFilter"
        });
        S_IMAGE_FILTER_CLASS.put(14, new String[]{
                "com.huawei.gallery.editor.filters.beauty.omron.ImageFilterOmronFaceSmooth",
                "com.huawei.gallery.editor.filters.beauty.omron.ImageFilterOmronFaceColor",
                "com.huawei.gallery.editor.filters.beauty.omron.ImageFilterOmronFaceReshape",
                "com.huawei.gallery.editor.filters.beauty.omron.ImageFilterOmronNoseReshape",
                "com.huawei.gallery.editor.filters.beauty.omron.ImageFilterOmronTeethWhiten",
                "com.huawei.gallery.editor.filters.beauty.omron.ImageFilterOmronEyeBigger",
        });
        S_IMAGE_FILTER_CLASS.put(15, new String[]{
                "com.huawei.gallery.editor.filters.beauty.sfb.ImageFilterSfbOrigin",
                "com.huawei.gallery.editor.filters.beauty.sfb.ImageFilterSfbBeauty",
                "com.huawei.gallery.editor.filters.beauty.sfb.ImageFilterSfbFaceSmooth",
                "com.huawei.gallery.editor.filters.beauty.sfb.ImageFilterSfbFaceColor",
                "com.huawei.gallery.editor.filters.beauty.sfb.ImageFilterSfbFaceBrighten",
                FaceEdit.isSupportBronzeAndSculpted()
                        ?"com.huawei.gallery.editor.filters.beauty.sfb.ImageFilterSfbSculpted" : "",
                "com.huawei.gallery.editor.filters.beauty.sfb.ImageFilterSfbBlemish",
                "com.huawei.gallery.editor.filters.beauty.sfb.ImageFilterSfbFaceReshape",
                "com.huawei.gallery.editor.filters.beauty.sfb.ImageFilterSfbDeFlash",
                "com.huawei.gallery.editor.filters.beauty.sfb.ImageFilterSfbEyeBigger",
                "com.huawei.gallery.editor.filters.beauty.sfb.ImageFilterSfbEyeCircles",
                "com.huawei.gallery.editor.filters.beauty.sfb.ImageFilterSfbCatchLight",
                "com.huawei.gallery.editor.filters.beauty.sfb.ImageFilterSfbTeethWhiten",
        });
    }

    /**
     * synchronized so that two threads making the first call at the same time cannot create two
     * instances.
     */
    public static synchronized EditorFeatureProxy getInstance() {
        if (sInstance == null) {
            sInstance = new EditorFeatureProxy();
        }
        return sInstance;
    }

    /**
     * Passes the class name for id, with the views, to EditorUtils.editorFeatureLoader; an id with
     * no entry passes null as the name.
     */
    public EditorState createEditorState(Context context, ViewGroup rootView,
            BaseEditorView editorView, int id) {
        return EditorUtils.editorFeatureLoader(S_STATE_CLASS.get(id), context, rootView, editorView);
    }

    /**
     * Appends to the caller's vector without clearing it, so two calls for the same type add each
     * class twice; a null vector is ignored.
     */
    public void addFilterClasses(Vector<Class> result, int type) {
        if (null == result) {
            return;
        }
        // The loop reads this array directly, so type must be one of the keys set in the static
        // block.
        String[] classNames = S_IMAGE_FILTER_CLASS.get(type);
        for (String className : classNames) {
            Class classFilter = EditorUtils.getClass(className);
            if (classFilter != null) {
                result.add(classFilter);
            }
        }
    }

    /**
     * Resolves names the same way as addFilterClasses but into a new list, so the caller owns the
     * result and repeated calls do not accumulate.
     */
    public List<Class> getFilterClasses(int type) {
        List<Class> result = new ArrayList<Class>();
        String[] classNames = S_IMAGE_FILTER_CLASS.get(type);
        for (String className : classNames) {
            Class classFilter = EditorUtils.getClass(className);
            if (classFilter != null) {
                result.add(classFilter);
            }
        }
        return result;
    }

    /**
     * Stores a new empty JSONArray under each resolved class name, replacing any array already
     * stored there; these are the keys the public putArrayValue reads.
     */
    public void fillReportMsg(HashMap<String, JSONArray> result, int type) {
        if (null == result) {
            return;
        }
        String[] classNames = S_IMAGE_FILTER_CLASS.get(type);
        for (String className : classNames) {
            Class classFilter = EditorUtils.getClass(className);
            if (classFilter != null) {
                result.put(classFilter.getName(), new JSONArray());
            }
        }
    }

    /**
     * Appends each element of fromArray to the end of toArray in index order; a null on either
     * side does nothing, which covers class names with no entry in the map.
     */
    private static void putArrayValue(JSONArray toArray, JSONArray fromArray) throws JSONException {
        if (toArray != null && fromArray != null) {
            int counts = fromArray.length();
            for (int i = 0; i < counts; i++) {
                toArray.put(fromArray.get(i));
            }
        }
    }

    /**
     * Flattens the per-class arrays of one type into toArray in the type's class order; for type 3
     * with Exposure mapped to [a, b] and Contrast to [c], toArray gains a, b, c.
     */
    public void putArrayValue(JSONArray toArray, HashMap<String, JSONArray> fromArray, int type)
            throws JSONException {
        if (toArray == null || fromArray == null) {
            return;
        }

        String[] classNames = S_IMAGE_FILTER_CLASS.get(type);
        for (String className : classNames) {
            Class classFilter = EditorUtils.getClass(className);
            if (classFilter != null) {
                // HashMap.get returns null for a name with no entry, and the helper skips it.
                putArrayValue(toArray, fromArray.get(classFilter.getName()));
            }
        }
    }
}
