/*
 * Resolves a numeric scene value for a story ID through one of two recognizers, chosen by an
 * ApiHelper flag. The gallery path packs the ID into JSON, unpacks it in recognize, queries a
 * lazily created ThemeRecognizeBinder, then round-trips the answer through AnnotateResult and Gson
 * back into a ThemeInfo. The other path queries a lazily created ThemeRecognizer. Both recognizers
 * live in static fields guarded by the class lock, and every failure yields the default 1000.
 */
package com.huawei.photos.highlight.story.utils;

import android.content.Context;
import android.os.RemoteException;

import com.android.gallery3d.common.ApiHelper;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.huawei.eai.vision.image.ThemeRecognizer;
import com.huawei.gallery.feature.galleryvision.themerecognize.FeatureInfo;
import com.huawei.gallery.feature.galleryvision.themerecognize.ThemeInfo;
import com.huawei.gallery.feature.galleryvision.themerecognize.ThemeRecognizeBinder;
import com.huawei.gallery.feature.galleryvision.themerecognize.ThemeRecognizerInput;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;

import org.json.JSONException;
import org.json.JSONObject;

public class TuringManagerProxy {
    private static ThemeRecognizeBinder sGalleryThemeRecognizer;
    private static final String TAG = LogTags.getAppTag("TuringManagerProxy");
    private static ThemeRecognizer mRecognizer = null;

    /**
     * Only dispatches; neither path throws, since each catches Exception and falls back to 1000.
     */
    public static int getSceneByStoryId(String storyId, Context context) {
        if (ApiHelper.HAS_LAYOUT_IN_DISPLAY_CUTOUT_MODE) {
            GalleryLog.d(TAG, "isAndroidNine");
            return getSceneFromGallery(storyId, context);
        }
        GalleryLog.d(TAG, "isNotAndroidNine");
        return getSceneFromTuring(storyId, context);
    }

    /**
     * Holds the class lock, so the nested recognize call, also synchronized on the class, reenters
     * it. The default 1000 survives any failure: a null from recognize makes getResult throw, and
     * the final catch absorbs that.
     */
    private static synchronized int getSceneFromGallery(String storyId, Context context) {
        int scene = 1000;
        try {
            ThemeRecognizerInput themeRecognizerInput = new ThemeRecognizerInput();
            themeRecognizerInput.setThemeID(storyId);
            // The input is serialised to JSON only to be parsed back inside recognize; the ID set
            // here is what reaches the binder.
            FeatureInfo featureInfo = new FeatureInfo(new Gson().toJson(themeRecognizerInput));
            JSONObject jsonObject = new JSONObject(recognize(context, featureInfo).getResult());
            ThemeInfo themeInfo = new Gson().fromJson(jsonObject.toString(), ThemeInfo.class);
            scene = themeInfo.getTheme();
            GalleryLog.d(TAG, "AndroidNine right anwser : " + scene);
        } catch (JSONException e) {
            GalleryLog.d(TAG, "Json exception : ");
        } catch (JsonParseException e) {
            GalleryLog.d(TAG, "Parse Exception");
        } catch (Exception e) {
            GalleryLog.d(TAG, "getSceneFromGallery exception : ");
        }
        return scene;
    }

    /**
     * Returns null on failure instead of throwing, and the caller maps that to the default scene.
     */
    private static synchronized AnnotateResult recognize(Context context, FeatureInfo featureInfo) {
        ThemeRecognizerInput themeRecognizerInput = new Gson().fromJson(featureInfo.getParameters(), ThemeRecognizerInput.class);
        // Created with the context of the first call and reused by every later call.
        if (sGalleryThemeRecognizer == null) {
            sGalleryThemeRecognizer = new ThemeRecognizeBinder(context);
        }
        try {
            int themeNameByStoryId = sGalleryThemeRecognizer.getThemeNameByStoryId(themeRecognizerInput.getThemeID());
            ThemeInfo themeInfo = new ThemeInfo();
            themeInfo.setTheme(themeNameByStoryId);
            themeInfo.setThemeId(themeRecognizerInput.getThemeID());
            AnnotateResult annotateResult = new AnnotateResult();
            annotateResult.setResult(new Gson().toJson(themeInfo));
            GalleryLog.d(TAG, "recognize result : " + annotateResult.toString());
            return annotateResult;
        } catch (JsonParseException e) {
            GalleryLog.d(TAG, "Json Parse exception : ");
        } catch (Exception e) {
            GalleryLog.d(TAG, "recognize exception : ");
        }
        return null;
    }

    /**
     * Shares the class lock with the gallery path, so this class never drives the two recognizers
     * concurrently.
     */
    private static synchronized int getSceneFromTuring(String storyId, Context context) {
        int scene = 1000;
        try {
            // Created once and reused afterwards with the context of the first call.
            if (mRecognizer == null) {
                mRecognizer = new ThemeRecognizer(context);
            }
            JSONObject recognizeByThemeId = mRecognizer.recognizeByThemeId(storyId, null);
            scene = mRecognizer.convertResult(recognizeByThemeId).getTheme();
            GalleryLog.d(TAG, "Get scene name by storyId scene :" + scene);
        } catch (RemoteException e) {
            GalleryLog.d(TAG, "Get scene name by storyId RemoteException." + e.getMessage());
        } catch (Exception e) {
            GalleryLog.d(TAG, "Get scene name by storyId error.");
        }
        return scene;
    }
}
