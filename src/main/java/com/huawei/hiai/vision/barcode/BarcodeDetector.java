/*
 * Detects barcodes in a bitmap through a remote vision service, with two entry points that hand
 * off to each other depending on sPluginServiceFlag: the deprecated Frame-based detect returns a
 * JSONObject, while the VisionImage-based detect fills a list or reports to a VisionCallback. Both
 * shrink the image so its longer edge nears 720 pixels before sending it. The plugin path puts the
 * bitmap in a Bundle and passes a lock, condition and 5000 ms limit to getResult; an anonymous
 * IHiAIVisionCallback stores a result code and signals. The older path serializes a
 * BarcodeConfiguration into a Feature, and JSON helpers convert between the service's string form
 * and List<Barcode>.
 */
package com.huawei.hiai.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.barcode.Barcode;
import com.huawei.hiai.vision.visionkit.barcode.BarcodeConfiguration;
import com.huawei.hiai.vision.visionkit.barcode.ZxingBarcodeConfiguration;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.VisionParam;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeDetector extends VisionBase {
    private static final String TAG = "BarcodeDetector";

    /**
     * Above this value sample sizes are rounded down to multiples of eight instead of powers of
     * two.
     */
    private static final int SIZE_EIGHT = 8;

    /**
     * Goal in pixels for the longer image edge.
     */
    private static final int TARGET_SIZE = 720;

    private static final int MAX_DETECT_TIME = 5000;

    /**
     * A final downscale happens only when 720 divided by the longer edge is at most this, i.e. the
     * edge is 1440 pixels or more.
     */
    private static final double HALF = 0.5;

    /**
     * Serialized into the Feature on the non-plugin path only; the plugin path ignores it.
     */
    private BarcodeConfiguration mBarcodeConfiguration = new BarcodeConfiguration();

    /**
     * Supplies the Bundle and process mode that the plugin path passes to getResult.
     */
    private ZxingBarcodeConfiguration mVisionConfiguration;

    public BarcodeDetector(Context context) {
        super(context);
        mVisionConfiguration = new ZxingBarcodeConfiguration.Builder().build();
    }

    public BarcodeDetector(Context context, ZxingBarcodeConfiguration visionConfiguration) {
        super(context);
        mVisionConfiguration = visionConfiguration;
    }

    @Override
    public ZxingBarcodeConfiguration getConfiguration() {
        HiAILog.d(TAG, "BarcodeDetector getConfiguration");
        return mVisionConfiguration;
    }

    @Override
    protected int getAPIID() {
        HiAILog.d(TAG, "barcode getAPIID is 659556");

        return 659556;
    }

    @Override
    public int getEngineType() {
        return 262145;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // A single request carrying the same id that getAPIID reports.
        PluginRequest pluginRequest = new PluginRequest(659556);
        List<PluginRequest> pluginRequests = new ArrayList<PluginRequest>(1);
        pluginRequests.add(pluginRequest);
        return pluginRequests;
    }

    @Deprecated
    public JSONObject detect(Frame frame, IVisionCallback callback) {
        HiAILog.d(TAG, "barcode detect");
        int status = checkFrame(frame);
        // Only checkFrame results 210 and 211 go on; any other status is wrapped as a result-code
        // JSON.
        if ((status != 210) && (status != 211)) {
            return assemblerResultCode(status);
        }
        status = prepare();
        if (status != 0) {
            HiAILog.e(TAG, "barcode can't start engine, try restart app, status " + status);
            return assemblerResultCode(status);
        }
        if (sPluginServiceFlag) {
            // detectNew re-enters the VisionImage detect with no callback and rebuilds the same
            // JSON shape.
            return detectNew(frame);
        }
        try {
            Feature feat = new Feature();
            String params = getGson().toJson(mBarcodeConfiguration);
            feat.setParameters(params);
            feat.addDetectType(262145);
            Bitmap resize = decodeToThumbnail(frame);
            AnnotateResult result = service.visionDetectBarcode(resize, feat, callback);
            if ((result == null) || (result.getResult() == null)) {
                HiAILog.e(TAG, "barcode detect error: result is null");
                return assemblerResultCode(101);
            }
            // The service string is returned as parsed; a parse failure falls through to code 101.
            return new JSONObject(result.getResult());
        } catch (RemoteException e) {
            HiAILog.e(TAG, "barcode detect error: " + e.getMessage());
        } catch (JSONException | JsonSyntaxException e) {
            HiAILog.e(TAG, "barcode convert json error: " + e.getMessage());
        }
        return assemblerResultCode(101);
    }

    /**
     * detect barcode as bitmap
     *
     * @param image         the VisionImage object, should not be null
     * @param barCode       返回barCode list
     * @param barCodeCallback 回调参数
     * @return detect result
     */
    public int detect(VisionImage image, List<Barcode> barCode, VisionCallback<List<Barcode>> barCodeCallback) {
        HiAILog.i(TAG, "barcode detector unsing plugin interface");

        // An invalid image is reported both through the callback, if any, and as the return value
        // 200.
        if (checkVisionImage(image, false) != 210) {
            if (barCodeCallback != null) {
                barCodeCallback.onError(200);
            }
            return 200;
        }

        // 判断参数的有效性
        if ((barCode == null) && (barCodeCallback == null)) {
            HiAILog.e(TAG, "barCodeCallback or barCodeCallback is null");
            return 200;
        }

        int status = prepare();
        if (status != 0) {
            return status;
        }
        // Copying to a mutable ARGB_8888 bitmap keeps the scaling below from acting on the
        // caller's bitmap.
        Bitmap resize = image.getBitmap().copy(Bitmap.Config.ARGB_8888, true);

        Frame frame = new Frame();
        frame.setBitmap(resize);
        // 降低分辨率
        resize = decodeToThumbnail(frame);
        if (!sPluginServiceFlag) {
            // 旧方式识别条码
            return detectOld(VisionImage.fromBitmap(resize),barCode, barCodeCallback);
        }

        // With a callback, results go only to the callback and the barCode list is left untouched.
        boolean isAsync = (barCodeCallback != null);

        // 同步等待结果使用的锁和条件
        Lock lock = new ReentrantLock();
        Condition condition = lock.newCondition();
        final List<Barcode> result = new ArrayList<Barcode>();

        // 返回码
        final int[] resultCode = {-1};

        // The one-element array lets the anonymous callback write the code back; it stays -1 if
        // neither onResult nor onError ran.
        IHiAIVisionCallback barCodeCB = getVisionCallback(result, barCodeCallback, lock, condition, resultCode);

        Bundle bundle = mVisionConfiguration.getParam();
        // The image travels to the service inside the configuration's Bundle under this key.
        bundle.putParcelable("bitmap_input", resize);

        // 等待返回码
        VisionParam param = new VisionParam(lock, condition, MAX_DETECT_TIME, TimeUnit.MILLISECONDS);
        status = getResult(isAsync, bundle, mVisionConfiguration.getProcessMode(), barCodeCB, param);
        // In synchronous success, a non-zero callback code, including the -1 sentinel, overrides
        // status; otherwise results are copied to the caller.
        if (status == 0 && !isAsync) {
            if (resultCode[0] != 0) {
                return resultCode[0];
            }
            if (null != barCode) {
                barCode.addAll(result);
            }
        }
        return status;
    }

    /**
     * Returns an empty list for null input, a missing "barcode" key or unparsable JSON.
     */
    public List<Barcode> convertResult(JSONObject result) {
        if (result == null) {
            HiAILog.e(TAG, "barcode convertResult object is null ");
            return new ArrayList<>(0);
        }
        if (!result.has("barcode")) {
            HiAILog.e(TAG, "barcode convertResult no barcode result ");
            return new ArrayList<>(0);
        }
        Gson gson = getGson();
        try {
            String barcodeStr = result.getString("barcode");
            // The "barcode" value is a string holding a JSON array, so it is read as a string and
            // parsed again with Gson.
            List<Barcode> barcodes = gson.fromJson(barcodeStr, new TypeToken<List<Barcode>>() {
            }.getType());
            return barcodes;
        } catch (JSONException | JsonSyntaxException e) {
            HiAILog.e(TAG, "barcode convertResult json error: " + e.getMessage());
        }
        return new ArrayList<>(0);
    }

    /**
     * set the barcode configuration
     *
     * @param barcodeConfiguration barcode configuration, should not be null
     */
    public void setBarcodeConfiguration(BarcodeConfiguration barcodeConfiguration) {
        // Null is replaced by defaults so the old path always has options to serialize.
        if (barcodeConfiguration == null) {
            HiAILog.e(TAG, "setBarcodeConfiguration barcodeConfiguration is null ");
            mBarcodeConfiguration = new BarcodeConfiguration();
        } else {
            mBarcodeConfiguration = barcodeConfiguration;
        }
    }

    public void setConfiguration(ZxingBarcodeConfiguration visionConfiguration) {
        mVisionConfiguration = visionConfiguration;
    }

    /**
     * Produces {"resultCode":0,"barcode":"<array string>"}, the shape convertResult reads, with
     * the array stored as a string; on a JSON error the result string is null.
     */
    public AnnotateResult convertBarcodeResult(List<Barcode> barcodeList) {
        AnnotateResult result = new AnnotateResult();
        Gson gson = GsonUtil.getGson();
        try {
            JSONObject json = new JSONObject();
            json.put("resultCode", 0);
            json.put("barcode", gson.toJson(barcodeList));
            result.setResult(json.toString());
        } catch (JSONException | JsonSyntaxException e) {
            HiAILog.e(TAG, "convertBarcodeResult convert json error: " + e.getMessage());
            result.setResult(null);
        }
        return result;
    }

    private Bitmap decodeToThumbnail(Frame frame) {
        // Source type 1 is returned as is, with no scaling or config check.
        if (frame.getImageSourceType() == 1) {
            return frame.getBitmap();
        }
        /* adjust pixels to avoid the pixels are bigger
         * than a value, and bitmap resolution = scale * native resolution
         */
        Bitmap resize = frame.getBitmap();
        // For source type 2 a coarse sample step comes first: a 4000x3000 image gives scale 0.18,
        // sample size 4, and a 1000x750 bitmap.
        if (frame.getImageSourceType() == 2) {
            int edgeSize = TARGET_SIZE;
            int longer = (resize.getWidth() > resize.getHeight()) ? resize.getWidth() : resize.getHeight();
            float scale = (float) edgeSize / longer;
            int decodeSize = computeSampleSizeLarger(scale);
            resize = resizeBitmapByScale(resize, 1 / (float) decodeSize);
        }

        int targetSize = (resize.getWidth() > resize.getHeight()) ? resize.getWidth() : resize.getHeight();
        float scale = (float) TARGET_SIZE / targetSize;
        // Continuing the example, 720/1000 = 0.72 is above 0.5, so 1000x750 is kept; a 2000x1000
        // image gives 0.36 and becomes 720x360.
        if (scale <= HALF) {
            resize = resizeBitmapByScale(resize, scale);
        }
        // Scaling can return a new bitmap, so the config check runs on the final one.
        resize = ensureGlCompatibleBitmap(resize);
        return resize;
    }

    private static int computeSampleSizeLarger(float scale) {
        // Examples: scale 0.18 gives floor 5 and the power of two 4; scale 0.05 gives 20, rounded
        // down to 16; scale 1 or more gives 1.
        int initialSize = (int) Math.floor(1. / scale);
        if (initialSize <= 1) {
            return 1;
        }
        return initialSize <= SIZE_EIGHT ? Integer.highestOneBit(initialSize) : (initialSize / SIZE_EIGHT) * SIZE_EIGHT;
    }

    private static Bitmap resizeBitmapByScale(Bitmap bitmap, float scale) {
        if (bitmap == null) {
            HiAILog.e(TAG, "barcode resizeBitmapByScale: bitmap null");
            return null;
        }
        // Rounded target sizes; if both match the source, the same bitmap is returned without
        // copying.
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        // Draws the source onto a new ARGB_8888 canvas scaled by the same factor, with filtering
        // and dithering.
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        return newBitmap;
    }

    private static Bitmap ensureGlCompatibleBitmap(Bitmap bitmap) {
        // getConfig returns null for formats without a public Bitmap.Config; copying to ARGB_8888
        // gives a known, immutable config.
        if ((null != bitmap) && null == bitmap.getConfig()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        return bitmap;
    }


    final List<Barcode> getResultFromBundle(Bundle bundle) {
        List<Barcode> result;
        // A null bundle or a missing "barcode_result" string yields an empty list.
        if ((bundle == null) || (bundle.getString("barcode_result") == null)) {
            HiAILog.e(TAG, "barcode result is null");
            return new ArrayList<>(0);
        }
        String jsonString = bundle.getString("barcode_result");
        try {
            // The bundle string must be a JSON object with a "barcode" key, as convertResult
            // expects.
            result = convertResult(new JSONObject(jsonString));
        } catch (JSONException | JsonSyntaxException e) {
            HiAILog.e(TAG, "barcode convert json result failed!" + e.toString());
            return new ArrayList<>(0);
        }
        return result;
    }

    private int detectOld(VisionImage image, List<Barcode> barCode, VisionCallback<List<Barcode>> barCodeCallback) {
        Frame frame = new Frame();
        frame.setBitmap(image.getBitmap());

        // 调用老decect方法识别
        JSONObject object = detect(frame, null);
        int result = getResultCode(object);
        if (result != 0) {
            HiAILog.e(TAG, "barcode detect from non-plugin interface failed. result: " + result);
            if (barCodeCallback != null) {
                barCodeCallback.onError(result);
            }
            return result;
        }

        // 识别成功
        HiAILog.i(TAG, "barcode detect from non-plugin interface successfully");
        if (barCodeCallback == null) {
            // barCode is non-null here because detect rejects the case where both it and the
            // callback are null.
            barCode.addAll(convertResult(object));
        } else {
            barCodeCallback.onResult(convertResult(object));
        }
        return 0;
    }

    private JSONObject detectNew(Frame frame) {
        List<Barcode> barcodeList = new ArrayList<>();
        // 调用插件接口识别
        int result = detect(VisionImage.fromBitmap(frame.getBitmap()), barcodeList, null);
        if (result == 0) {
            AnnotateResult barcodeResult = convertBarcodeResult(barcodeList);
            try {
                HiAILog.i(TAG, "barcode detect from plugin interface successfully");
                // The JSON built by convertBarcodeResult is parsed back so callers get the same
                // shape as the old service result.
                JSONObject json = new JSONObject(barcodeResult.getResult());
                return json;
            } catch (JSONException | JsonSyntaxException e) {
                HiAILog.e(TAG, "barcode detect from plugin interface failed. json error: " + e.getMessage());
                return assemblerResultCode(101);
            }
        } else {
            HiAILog.e(TAG, "barcode detect from plugin interface failed. result: " + result);
            return assemblerResultCode(result);
        }
    }

    private IHiAIVisionCallback getVisionCallback(final List<Barcode> barCode,
                                                  final VisionCallback<List<Barcode>> barCodeCallback, final Lock lock,
                                                  final Condition condition, final int[] resultCode) {
        // Async mode is fixed at creation; it decides whether results go to the caller's callback
        // or wake the waiting thread.
        final boolean isAsync = (barCodeCallback != null);

        IHiAIVisionCallback barCodeCB = new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                HiAILog.d(TAG, "barcode onResult");
                List<Barcode> result = getResultFromBundle(bundle);
                // Appends to the list owned by detect; in async mode that same list is handed to
                // the caller's callback.
                barCode.addAll(result);
                resultCode[0] = 0;
                if (isAsync) {
                    barCodeCallback.onResult(barCode);
                } else {
                    // Wakes the thread waiting on the condition in getResult once resultCode holds
                    // 0.
                    signal(lock, condition);
                }
            }

            @Override
            public void onError(int error) throws RemoteException {
                HiAILog.e(TAG, "barcode onError");
                // onError stores the error code so that in synchronous mode the caller sees it.
                resultCode[0] = error;
                if (isAsync) {
                    barCodeCallback.onError(error);
                } else {
                    signal(lock, condition);
                }
            }

            @Override
            public void onInfo(Bundle info) throws RemoteException {
                // Info events are only logged; they neither set resultCode nor signal the waiter.
                HiAILog.e(TAG, "barcode onInfo");
            }
        };
        return barCodeCB;
    }
}
