package com.huawei.eai.vision.image;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.huawei.eai.vision.AnnotateResult;
import com.huawei.eai.vision.Feature;
import com.huawei.eai.vision.IVisionCallback;
import com.huawei.eai.vision.IVisionService;
import com.huawei.eai.vision.common.VisionBase;
import com.huawei.eai.vision.internal.ThemeRecognizerInput;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Theme Recognizer.
 */
public class ThemeRecognizer extends VisionBase {
    private static final String TAG = ThemeRecognizer.class.getSimpleName();

    /**
     * Constructor.
     *
     * @param context APP context
     */
    public ThemeRecognizer(Context context) {
        super(context);
    }

    /**
     * Recognize theme by theme id.
     *
     * @param themeId theme id
     * @param callback callback of theme recognize result
     * @return JSONObject of theme recognize result, or null on error
     */
    public JSONObject recognizeByThemeId(String themeId, IVisionCallback callback)
            throws RemoteException {
        Log.d(TAG, "recognizeByThemeId");
        JSONObject jsonObject = null;
        // Can block for about a second while the service connects.
        IVisionService vs = mVisionManager.getVisionService();
        if (vs == null) {
            Log.e(TAG, "recognizeByThemeId error: vision service is null");
            return null;
        }
        try {
            ThemeRecognizerInput imageSegmentationInput = new ThemeRecognizerInput();
            imageSegmentationInput.setThemeID(themeId);
            Gson gson = new Gson();
            // The theme id is sent as the Gson JSON of ThemeRecognizerInput, so its field name is
            // the key the service receives.
            AnnotateResult result = vs.visionThemeRecognize(
                new Feature(gson.toJson(imageSegmentationInput)), callback);
            // The service result is expected to be a JSON object string.
            jsonObject = new JSONObject(result.getResult());
        } catch (RemoteException e) {
            // A remote failure or an unparsable result is logged and the method returns null
            // instead of throwing.
            Log.e(TAG, "recognizeByThemeId error: " + e);
        } catch (JSONException e) {
            Log.e(TAG, "convert json error: " + e);
        }
        return jsonObject;
    }

    /**
     * Convert recognize result to theme.
     *
     * @param jsonObject input theme info
     * @return converted theme
     */
    public Theme convertResult(JSONObject jsonObject) {
        Gson gson = new Gson();
        // Gson fills only the fields whose keys match the @SerializedName values in Theme.
        return gson.fromJson(jsonObject.toString(), Theme.class);
    }
}
