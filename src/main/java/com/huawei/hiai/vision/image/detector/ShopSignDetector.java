/*
 * Detects shop signs in a Frame through the vision service's visionDetectImage, using detect type
 * 131098. Gson serializes the ShopSignConfiguration set by setShopSignConfiguration into the
 * Feature parameters. detect returns 200 if no configuration has been set, so the setter must be
 * called first. Failures come back as result-code JSON objects. convertResult turns the
 * "ShopSigns" value of a successful result into a list of ShopSign objects.
 */
package com.huawei.hiai.vision.image.detector;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.CVLog;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.image.entity.ShopSign;
import com.huawei.hiai.vision.visionkit.image.entity.ShopSignConfiguration;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * plugin ShopSignDetector
 *
 */
public class ShopSignDetector extends VisionBase {
    private static final String TAG = "ShopSignDetector";
    /**
     * Null until setShopSignConfiguration is called; detect returns 200 while it is null.
     */
    private ShopSignConfiguration mConfiguration;

    public ShopSignDetector(Context context) {
        super(context);
    }

    /**
     *
     * @param frame frame
     * @param callback callback
     * @return JsonObject
     * @deprecated
     */
    @Deprecated
    public JSONObject detect(Frame frame, IVisionCallback callback) {
        CVLog.d(TAG, "detect");

        // A frame status of 211 selects the target bitmap and 210 the plain bitmap. Any other
        // status is returned as a result-code JSON.
        int status = checkFrame(frame);
        Bitmap bitmap;
        if (status == 211) {
            bitmap = frame.getTargetBitmap();
        } else if (status == 210) {
            bitmap = frame.getBitmap();
        } else {
            return assemblerResultCode(status);
        }
        status = prepare();
        if (status != 0) {
            CVLog.e(TAG, "Can't start engine, try restart app, status " + status);
            recyclerBitmap(frame, bitmap);
            return assemblerResultCode(status);
        }
        Gson gson = getGson();
        try {
            Feature feature = new Feature();
            feature.addDetectType(131098);
            // The configuration is checked only after prepare has succeeded.
            if (mConfiguration != null) {
                feature.setParameters(gson.toJson(mConfiguration));
            } else {
                CVLog.e(TAG, "mConfiguration IS NULL,please setShopSignConfiguration");
                return assemblerResultCode(200);
            }
            // A missing service connection gives code 101 after the bitmap is recycled.
            if (service == null) {
                recyclerBitmap(frame, bitmap);
                return assemblerResultCode(101);
            }
            AnnotateResult result = service.visionDetectImage(bitmap, feature, callback);
            // The bitmap is recycled as soon as the service call returns, before the result is
            // examined.
            recyclerBitmap(frame, bitmap);
            if (result != null && result.getResult() != null) {
                return new JSONObject(result.getResult());
            } else {
                CVLog.e(TAG, "detect error: result is null");
            }
        } catch (RemoteException | JSONException e) {
            CVLog.e(TAG, "convert json error: " + e.getMessage());
            // detect fail and need recycle bitmap
            recyclerBitmap(frame, bitmap);
        }
        return assemblerResultCode(101);
    }


    /**
     *
     * @param result result as JSONObject
     * @return ShopSignResult
     */
    public List<ShopSign> convertResult(JSONObject result) {
        // Returns an empty list rather than null when the input is null, the "ShopSigns" key is
        // missing, or the JSON or Gson parsing fails.
        if (null == result) {
            CVLog.e(TAG, "convertResult object is null ");
            return Collections.emptyList();
        }

        if (!result.has("ShopSigns")) {
            CVLog.e(TAG, "convertResult no shopSign result ");
            return Collections.emptyList();
        }

        Gson gson = getGson();
        try {
            String attributeString = result.getString("ShopSigns");
            if (attributeString != null) {
                // The TypeToken keeps the generic element type, so Gson builds ShopSign objects
                // instead of generic maps.
                return gson.fromJson(attributeString, new TypeToken<List<ShopSign>>() {
                }.getType());
            }
            CVLog.d(TAG, "There is no value in the object(result)");
        } catch (JSONException | JsonSyntaxException e) {
            CVLog.e(TAG, "get json string error: " + e.getMessage());
        }
        return Collections.emptyList();

    }

    @Override
    public int getEngineType() {
        return 131098;
    }

    /**
     * Must be called before detect; the configuration is serialized as the Feature parameters on
     * each call.
     */
    public void setShopSignConfiguration(ShopSignConfiguration configuration) {
        this.mConfiguration = configuration;
    }
}
