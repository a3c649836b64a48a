/*
 * Runs template-based OCR on a bitmap through a VisionBase plugin engine and turns the engine's
 * output into a TemplateText card. detectTemplate checks the image and template JSON, and writes
 * the template and bitmap size into the current VisionCardConfiguration. It then calls prepare()
 * and passes a bundle holding the bitmap to getResult, together with a callback built by
 * getVisionCallback. In synchronous use that callback signals a lock condition shared through
 * VisionParam and records any error code in a one-element array. In asynchronous use it forwards
 * to the caller's VisionCallback. convertResult separately parses a result JSON's "common_text"
 * entry with Gson.
 */
package com.huawei.hiai.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.common.VisionParam;
import com.huawei.hiai.vision.visionkit.text.Card;
import com.huawei.hiai.vision.visionkit.text.config.TemplateConfiguration;
import com.huawei.hiai.vision.visionkit.text.config.VisionCardConfiguration;
import com.huawei.hiai.vision.visionkit.text.templateocr.TemplateText;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VisionKit template OCR engine.
 */

public class TemplateDetector extends VisionBase {
    static final String TAG = "TemplateDetector";
    /**
     * 60000 ms, given to VisionParam with TimeUnit.MILLISECONDS as the time limit for one
     * detection.
     */
    private static final int MAX_DETECT_TIME = 60 * 1000;
    /**
     * Holds the template input and process mode; setVisionConfiguration replaces it and
     * getConfiguration returns it, so detectTemplate writes its template JSON into whichever
     * instance is current.
     */
    private VisionCardConfiguration mVisionConfiguration;
    private TemplateConfiguration mTemplateConfiguration;

    public TemplateDetector(Context context) {
        super(context);
        mVisionConfiguration = new VisionCardConfiguration.Builder().build();
        mTemplateConfiguration = new TemplateConfiguration();
    }

    /**
     * A null configuration falls back to the builder defaults, so after construction
     * mVisionConfiguration is non-null.
     */
    public TemplateDetector(Context context, VisionCardConfiguration visionCardConfiguration) {
        super(context);
        if (visionCardConfiguration == null) {
            mVisionConfiguration = new VisionCardConfiguration.Builder().build();
        } else {
            mVisionConfiguration = visionCardConfiguration;
        }
        mTemplateConfiguration = new TemplateConfiguration();
    }


    @Override
    public int getEngineType() {
        // The engine type comes from the TemplateConfiguration, not from mVisionConfiguration.
        return mTemplateConfiguration.getEngineType();
    }

    /**
     * Returns true when the image fails checkVisionImage or no template JSON is given;
     * detectTemplate then reports 200.
     */
    private boolean isInputParametersNull(VisionImage visionImage, JSONObject inputJson) {
        // checkVisionImage reports a usable image with 210
        int detectCode = checkVisionImage(visionImage);
        if (detectCode != 210) {
            return true;
        }

        if (inputJson == null) {
            return true;
        }
        return false;
    }

    /**
     * Needs templateText for a synchronous call or cardVisionCallback for an asynchronous one;
     * with neither it returns 200 at once. The engine's card is parsed into a local TemplateText
     * and copied into templateText only when getResult returns 0 and no error code was recorded.
     * For example, if onError delivers 5 in synchronous mode, 5 is returned instead of 0.
     */
    public int detectTemplate(VisionImage image, JSONObject inputJson, TemplateText templateText, VisionCallback<Card> cardVisionCallback) {
        HiAILog.d(TAG, "detect template in plugin");
        if (templateText == null && cardVisionCallback == null) {
            return 200;
        }
        Lock lock = new ReentrantLock();
        Condition condition = lock.newCondition();

        // One-element array so the anonymous callback can store an error code that this method
        // reads after getResult; 0 means no error.
        int[] resultCodeArr = new int[1];
        // Filled by the callback's onResult, kept apart from the caller's templateText until
        // success is confirmed.
        TemplateText template = new TemplateText();
        IHiAIVisionCallback callback = getVisionCallback(template, cardVisionCallback, lock, condition,
                resultCodeArr);
        try {
            if (isInputParametersNull(image, inputJson)) {
                // Reporting through the callback also informs an asynchronous caller, not just the
                // return value.
                callback.onError(200);
                return 200;
            } else {
                int width = image.getBitmap().getWidth();
                int height = image.getBitmap().getHeight();
                // The template JSON is stored with the source bitmap's width and height, and this
                // must happen before prepare() runs.
                mVisionConfiguration.setTemplateInputJson(inputJson.toString(), width, height);
                int initVisionKitResult = prepare();
                if (initVisionKitResult != 0) {
                    HiAILog.e(TAG, "Can't start engine, try restart app, status " + initVisionKitResult);
                    callback.onError(initVisionKitResult);
                    return initVisionKitResult;
                }

            }
        } catch (RemoteException e) {
            HiAILog.e(TAG, "onError exception: RemoteException");
        }

        Bitmap bitmap;
        boolean isAsyn = cardVisionCallback != null;
        // Mode 1 sends the image through getTargetBitmap; any other mode uses the original bitmap
        // unchanged.
        if (mVisionConfiguration.getProcessMode() == 1) {
            bitmap = getTargetBitmap(image);
        } else {
            bitmap = image.getBitmap();
        }

        Bundle bundle = mVisionConfiguration.getParam();
        bundle.putParcelable("bitmap_input", bitmap);
        HiAILog.d(TAG, "target bitmap is " + bitmap.getWidth() + " * " + bitmap.getHeight());
        // Uses the same lock and condition the callback signals, so a wait on them can end when
        // onResult or onError fires, or after MAX_DETECT_TIME.
        VisionParam visionParam = new VisionParam(lock, condition, MAX_DETECT_TIME, TimeUnit.MILLISECONDS);
        int result = getResult(isAsyn, bundle, mVisionConfiguration.getProcessMode(), callback, visionParam);
        if (result == 0) {
            if (resultCodeArr[0] != 0) {
                return resultCodeArr[0];
            }
            HiAILog.e(TAG, "resultCodeArr index 0 not zero");
            if (templateText != null) {
                templateText.setCard(template);
            }
        }
        return result;
    }

    /**
     * Replaces the whole configuration; unlike the constructor, a null here is not swapped for
     * defaults.
     */
    public void setVisionConfiguration(VisionCardConfiguration visionCardConfiguration) {
        this.mVisionConfiguration = visionCardConfiguration;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        PluginRequest request = new PluginRequest(this.getAPIID());
        List<PluginRequest> punList = new ArrayList<>(1);
        punList.add(request);
        return punList;
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    /**
     * Both handlers share card and status with detectTemplate. In asynchronous mode results and
     * errors go straight to visionCallback and status is left alone. In synchronous mode they call
     * signalAll while holding lock, so the waiting thread can then read card or status.
     */
    private IHiAIVisionCallback getVisionCallback(Card card, VisionCallback<Card> visionCallback, Lock lock,
                                                  Condition condition, int[] status) {
        return new IHiAIVisionCallback.Stub() {
            public void onResult(Bundle data) throws RemoteException {
                // Clears any earlier error code before the parsed card is stored into the shared
                // card.
                status[0] = 0;
                TemplateText textCard = TemplateText.fromBundle(data);
                card.setCard(textCard);
                if (visionCallback != null) {
                    visionCallback.onResult(card);
                } else {
                    lock.lock();
                    try {
                        condition.signalAll();
                    } finally {
                        HiAILog.d(TAG, "template tetector callback unlock onResult");
                        lock.unlock();
                    }
                }

            }

            public void onError(int errorCode) throws RemoteException {
                HiAILog.d(TAG, "template tetector onError");
                if (visionCallback != null) {
                    visionCallback.onError(errorCode);
                } else {
                    status[0] = errorCode;
                    lock.lock();
                    try {
                        condition.signalAll();
                    } finally {
                        HiAILog.d(TAG, "template tetector callback unlock onError");
                        lock.unlock();
                    }
                }

            }

            // Progress info from the engine is ignored.
            public void onInfo(Bundle data) throws RemoteException {
            }
        };
    }

    /**
     * Parse results obtained from engine
     *
     * @param resultJson engine result holding the "common_text" entry
     * @return the parsed template text, or null if it can't be parsed
     */
    public Card convertResult(JSONObject resultJson) {
        // Every failure path returns null; Optional.empty().orElse(null) simply evaluates to null.
        if (resultJson == null) {
            HiAILog.e(TAG, "JSONObject is null");
            return (Card) Optional.empty().orElse((Card) null);
        }
        if (!resultJson.has("common_text")) {
            HiAILog.e(TAG, "convertResult no common card result ");
            return (Card) Optional.empty().orElse((Card) null);
        }
        Gson gson = getGson();
        try {
            String templateText = resultJson.getString("common_text");
            if (templateText == null) {
                HiAILog.d(TAG, "There is no card in the object(result)");
                return (Card) Optional.empty().orElse((Card) null);
            }
            // Gson maps the "common_text" string onto TemplateText; a result of any other type
            // yields null.
            Object template = gson.fromJson(templateText, new TypeToken<TemplateText>() {
            }.getType());
            return template instanceof TemplateText ? (Card) template : (Card) Optional.empty().orElse((Card) null);
        } catch (JSONException e) {
            // A JSONException from getString is logged and ends in the null return below.
            HiAILog.e(TAG, "get json string error: JSONException");
        }
        return (Card) Optional.empty().orElse((Card) null);
    }

    @Override
    protected int getAPIID() {
        // Identifier passed to the PluginRequest built in getPluginRequest.
        return 659512;
    }
}
