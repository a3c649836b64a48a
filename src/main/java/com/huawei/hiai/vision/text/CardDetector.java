/*
 * Runs card recognition on a bitmap and returns typed results for five card kinds (ID card,
 * passport, driver license, driving permit, bank card), chosen by an integer card type from 0 to
 * 4. The plugin path, detect(VisionImage, ...), puts the bitmap in the vision configuration's
 * bundle and calls getResult with a binder callback. That callback either forwards to the caller's
 * callback or signals a lock condition for synchronous use. The deprecated detect(Frame, ...)
 * calls the bound service directly and returns JSON, which convertResult turns into a Card.
 * detectOld and detectNew bridge the two paths, and the setters keep the two configuration fields
 * in step.
 */
package com.huawei.hiai.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.common.VisionParam;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;
import com.huawei.hiai.vision.visionkit.text.BankCard;
import com.huawei.hiai.vision.visionkit.text.Card;
import com.huawei.hiai.vision.visionkit.text.DriverLicense;
import com.huawei.hiai.vision.visionkit.text.DrivingPermit;
import com.huawei.hiai.vision.visionkit.text.IDCard;
import com.huawei.hiai.vision.visionkit.text.Passport;
import com.huawei.hiai.vision.visionkit.text.config.CardConfiguration;
import com.huawei.hiai.vision.visionkit.text.config.VisionCardConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class CardDetector extends VisionBase {

    static final String TAG = CardDetector.class.getSimpleName();

    /**
     * Configuration for the plugin path: it supplies the parameter bundle, the process mode and
     * the card type that getCardInstance uses to pick the result class.
     */
    private VisionCardConfiguration mVisionConfiguration;

    /**
     * Configuration for the legacy path: it is serialized into the Feature parameters, supplies
     * the engine type, and its card type takes precedence in convert.
     */
    private CardConfiguration mCardConfiguration;

    /**
     * Timeout of a synchronous card detection, in milliseconds.
     */
    private static final int MAX_DETECT_TIME = 20000;

    /**
     * Use the default config to initialize card detector.
     *
     * @param context current context.
     */
    public CardDetector(Context context) {
        super(context);
        mVisionConfiguration = new VisionCardConfiguration.Builder().build();
        mCardConfiguration = new CardConfiguration();
    }

    /**
     * Use the configs to initialize card detector.
     *
     * @param context current context.
     * @param visionConfiguration image vision configuration.
     */
    public CardDetector(Context context, VisionCardConfiguration visionConfiguration) {
        super(context);
        if (visionConfiguration == null) {
            mVisionConfiguration = new VisionCardConfiguration.Builder().build();
        } else {
            mVisionConfiguration = visionConfiguration;
        }
        // Unlike in the setters, the card configuration here is a fresh default and is not derived
        // from the vision configuration.
        mCardConfiguration = new CardConfiguration();
    }

    @Override
    public int getEngineType() {
        return mCardConfiguration.getEngineType();
    }

    /**
     * Runs synchronously when callback is null, copying the outcome into card and returning a
     * status. Runs asynchronously when a callback is given, delivering the Card through it.
     * Returns 200 at once when card and callback are both null, since the result would have
     * nowhere to go.
     */
    public int detect(VisionImage frame, Card card, VisionCallback<Card> callback)  {
        HiAILog.d(TAG, "detect text in plugin");
        if (card == null && callback == null) {
            return 200;
        }
        // Per-call lock and condition shared with the callback built below, which signals the
        // condition when a synchronous result or error arrives; both are also handed to getResult
        // through VisionParam.
        Lock lock = new ReentrantLock();
        Condition finishedCondition = lock.newCondition();
        // One-element array so the anonymous callback can write the error code back. For example,
        // a synchronous onError(7) stores 7 here, and detect then returns 7 even though getResult
        // returned 0.
        final int[] errorCode = new int[1];
        // Empty card of the configured type for the callback to fill; it is null when the card
        // type is outside 0 to 4.
        final Card detectResult = getCardInstance();

        IHiAIVisionCallback visionCallback = getVisionCallback(detectResult, callback, lock, finishedCondition, errorCode);
        try {
            // Only 210 lets detection go on. Any other code is passed to onError, which fires the
            // caller's callback or records the code and signals, and is then returned.
            int checkCode = checkVisionImage(frame);
            if (checkCode != 210) {
                visionCallback.onError(checkCode);
                return checkCode;
            }

            // Without the plugin service, detection falls back to the deprecated Frame-based
            // detect through detectOld.
            if(!sPluginServiceFlag){
                return detectOld(frame, card, callback);
            }

            int ret = prepare();
            if(ret != 0){
                HiAILog.e(TAG, "card detect can't start engine, try restart app, status " + ret);
                visionCallback.onError(ret);
                return ret;
            }
        } catch (RemoteException exception) {
            HiAILog.e(TAG, "onError exception: RemoteException");
        }

        // The image reaches the engine inside the configuration's parameter bundle under the key
        // bitmap_input.
        Bitmap bitmap = getTargetBitmap(frame);
        Bundle bundle = mVisionConfiguration.getParam();
        bundle.putParcelable("bitmap_input", bitmap);
        HiAILog.d(TAG, "target bitmap is " + bitmap.getWidth() + " * " + bitmap.getHeight());

        VisionParam param = new VisionParam(lock, finishedCondition, MAX_DETECT_TIME, TimeUnit.MILLISECONDS);
        // The first argument marks the call as asynchronous exactly when a callback was supplied.
        int ret = getResult(callback != null, bundle, mVisionConfiguration.getProcessMode(), visionCallback, param);
        if (ret == 0) {
            // A null result holder means the card type had no matching class, so 101 is returned
            // instead of a result.
            if (detectResult == null) {
                return 101;
            } else if (errorCode[0] != 0) {
                return errorCode[0];
            }
            // An asynchronous result goes only to the callback.
            if (callback == null) {
                card.setCard(detectResult);
            }
        }

        return ret;
    }

    /**
     * Legacy detection returning JSON. On success it is the service's annotate result parsed as
     * JSON; on failure it is a result-code object from assemblerResultCode. Returns -2 at once
     * when CardConfiguration reports an overseas version.
     */
    @Deprecated
    public JSONObject detect(Frame frame, IVisionCallback callback) {
        HiAILog.d(TAG, "Card detect");
        if (CardConfiguration.isOverseasVersion()) {
            return assemblerResultCode(-2);
        }

        if (frame == null) {
            HiAILog.e(TAG, "Input frame is null");
            return assemblerResultCode(200);
        }

        Bitmap bitmap;
        // The checkFrame code chooses the bitmap: 211 takes the frame's target bitmap, 210 its
        // original bitmap, and any other code becomes the returned result code.
        int checkRet = checkFrame(frame);
        if (checkRet == 211) {
            bitmap = frame.getTargetBitmap();
        } else if (checkRet == 210) {
            bitmap = frame.getBitmap();
        } else {
            return assemblerResultCode(checkRet);
        }
        int result = prepare();
        if (result != 0) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status " + result);
            recyclerBitmap(frame, bitmap);
            return assemblerResultCode(result);
        }

        // With no bound service but the plugin service available, the call is rerouted to the
        // plugin path via detectNew. detectOld and detectNew bridge in opposite directions, and
        // each is entered only for one value of sPluginServiceFlag, so while that flag stays fixed
        // they do not call each other in a loop.
        if (service == null) {
            if (sPluginServiceFlag) {
                return detectNew(frame);
            }
            HiAILog.e(TAG, "null == service");
            recyclerBitmap(frame, bitmap);
            return assemblerResultCode(500);
        }
        try {
            Gson gson = getGson();
            // The Feature carries the engine type as its detect type and the whole card
            // configuration, serialized to JSON, as its parameters.
            Feature feature = new Feature();
            feature.addDetectType(getEngineType());
            feature.setParameters(gson.toJson(mCardConfiguration));
            AnnotateResult annotateResult = service.visionDetectTexts(bitmap, feature, callback);
            // A null annotate result, a RemoteException or unparsable JSON all fall through to the
            // 101 result below.
            if (annotateResult != null) {
                recyclerBitmap(frame, bitmap);
                return new JSONObject(annotateResult.getResult());
            }
        } catch (RemoteException exception) {
            HiAILog.e(TAG, "detect error: RemoteException");
        } catch (JSONException exception) {
            HiAILog.e(TAG, "convert json error: JSONException");
        }

        recyclerBitmap(frame, bitmap);
        return assemblerResultCode(101);
    }

    /**
     * Extracts a typed Card from a JSON result. Returns null when the object is null or lacks the
     * common_text key; otherwise defers to convert.
     */
    public Card convertResult(JSONObject result) {
        if (result == null) {
            HiAILog.e(TAG, "JSONObject is null");
            return Optional.<Card>empty().orElse(null);
        }

        if (!result.has("common_text")) {
            HiAILog.e(TAG, "convertResult no common card result ");
            return Optional.<Card>empty().orElse(null);
        }

        return convert(result);
    }

    /**
     * Parses the common_text string with Gson into the class that matches the card type; for
     * example, type 3 gives a DrivingPermit. Unknown types and JSON errors yield null.
     */
    private Card convert(JSONObject result) {
        Gson gson = getGson();
        try {
            String cardJson = result.getString("common_text");
            Object object;

            if (cardJson == null) {
                HiAILog.d(TAG, "There is no card in the object(result)");
                return Optional.<Card>empty().orElse(null);
            }

            int cardType;
            // The card configuration's type takes precedence; the vision configuration is
            // consulted only when the card configuration is null.
            if (mCardConfiguration != null) {
                cardType = mCardConfiguration.getCardType();
            } else {
                cardType = mVisionConfiguration.getCardType();
            }

            switch (cardType) {
                case 0:
                    object = gson.fromJson(cardJson, new TypeToken<IDCard>(){}.getType());
                    // Returns null whenever Gson produced no IDCard, including when Gson returned
                    // null.
                    if (object instanceof IDCard) {
                        return (IDCard) object;
                    } else {
                        return Optional.<Card>empty().orElse(null);
                    }
                case 1:
                    object = gson.fromJson(cardJson, new TypeToken<Passport>(){}.getType());
                    if (object instanceof Passport) {
                        return (Passport) object;
                    } else {
                        return Optional.<Card>empty().orElse(null);
                    }
                case 2:
                    object = gson.fromJson(cardJson, new TypeToken<DriverLicense>(){}.getType());
                    if (object instanceof DriverLicense) {
                        return (DriverLicense) object;
                    } else {
                        return Optional.<Card>empty().orElse(null);
                    }
                case 3:
                    object = gson.fromJson(cardJson, new TypeToken<DrivingPermit>(){}.getType());
                    if (object instanceof DrivingPermit) {
                        return (DrivingPermit) object;
                    } else {
                        return Optional.<Card>empty().orElse(null);
                    }
                case 4:
                    object = gson.fromJson(cardJson, new TypeToken<BankCard>(){}.getType());
                    if (object instanceof BankCard) {
                        return (BankCard) object;
                    } else {
                        return Optional.<Card>empty().orElse(null);
                    }
                default:
                    HiAILog.d(TAG, "There is no card in the object(result)");
                    return Optional.<Card>empty().orElse(null);
            }
        } catch (JSONException exception) {
            HiAILog.e(TAG, "get json string error: JSONException");
            return Optional.<Card>empty().orElse(null);
        }
    }

    /**
     * Ignores null. Otherwise it replaces both configurations, deriving the vision configuration
     * from the given one so the plugin and legacy paths see the same settings.
     */
    @Deprecated
    public void setCardConfiguration(CardConfiguration cardConfiguration) {
        if (cardConfiguration == null) {
            HiAILog.e(TAG, "setCardConfiguration null == cardConfiguration");
            return;
        }
        this.mCardConfiguration = cardConfiguration;
        mVisionConfiguration = VisionCardConfiguration.fromCardConfiguration(cardConfiguration);
    }

    /**
     * Replaces the vision configuration and derives the card configuration from it, keeping both
     * paths consistent.
     */
    public void setVisionConfiguration(VisionCardConfiguration visionConfiguration) {
        this.mVisionConfiguration = visionConfiguration;
        this.mCardConfiguration = VisionCardConfiguration.toCardConfiguration(visionConfiguration);
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        PluginRequest request = new PluginRequest(getAPIID());
        List<PluginRequest> requests = new ArrayList<>(1);
        requests.add(request);
        return requests;
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    /**
     * Builds the binder callback shared by both modes. In asynchronous mode, results and errors
     * are forwarded to the caller's callback. In synchronous mode, the result or error code is
     * stored and the waiting condition is signalled under the lock. onInfo is ignored.
     */
    private IHiAIVisionCallback getVisionCallback(Card detectResult, VisionCallback<Card> callback, Lock lock, Condition finishedCondition, int[] errorCode) {
        return new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                // Clears any earlier error so that detect treats this call as successful.
                errorCode[0] = 0;
                Card result = getCardFromBundle(bundle);
                // Fills the holder created in detect, which detect later copies into the caller's
                // card in synchronous mode.
                detectResult.setCard(result);
                if (callback != null) {
                    callback.onResult(detectResult);
                } else {
                    lock.lock();
                    try {
                        finishedCondition.signalAll();
                    } finally {
                        HiAILog.d(TAG, "cardDetect callback unlock onResult");
                        lock.unlock();
                    }
                }
            }

            @Override
            public void onError(int i) throws RemoteException {
                HiAILog.d(TAG, "cardDetect visionCallback onError");
                if (callback != null) {
                    callback.onError(i);
                } else {
                    // The error code is recorded only in synchronous mode; in asynchronous mode
                    // the caller's callback alone receives it.
                    errorCode[0] = i;
                    lock.lock();
                    try {
                        finishedCondition.signalAll();
                    } finally {
                        HiAILog.d(TAG, "cardDetect callback unlock onError");
                        lock.unlock();
                    }
                }
            }

            @Override
            public void onInfo(Bundle bundle) throws RemoteException {
            }
        };
    }

    /**
     * Bridges the plugin-style API onto the deprecated Frame API: it wraps the bitmap in a Frame,
     * runs the legacy detect without a callback and reads its result code. A nonzero code goes to
     * callback.onError when a callback exists and is returned in both cases. On success, the
     * converted card is copied into card or passed to callback.onResult.
     */
    private int detectOld(VisionImage frame, Card card, VisionCallback<Card> callback) {
        Frame f = new Frame();
        f.setBitmap(frame.getBitmap());
        JSONObject result = detect(f, null);
        int code = getResultCode(result);
        if (code != 0) {
            HiAILog.e(TAG, "card detect from non-plugin interface failed. result: " + code);
            if (callback == null) {
                return code;
            }
            callback.onError(code);
            return code;
        }
        HiAILog.i(TAG, "detect from non-plugin interface successfully");
        if (callback == null) {
            card.setCard(convertResult(result));
            return code;
        }
        callback.onResult(convertResult(result));
        return 0;
    }

    /**
     * Bridges the other way: it runs the plugin detect synchronously into a fresh card of the
     * configured type. It then rebuilds the legacy JSON shape, resultCode 0 plus the card's Gson
     * JSON under common_text, so convertResult can read it back.
     */
    private JSONObject detectNew(Frame frame) {
        Card result = getCardInstance();
        int code = detect(VisionImage.fromBitmap(frame.getBitmap()), result, null);
        if (code == 0) {
            JSONObject object = new JSONObject();
            try {
                object.put("resultCode", 0);
                object.put("common_text", GsonUtil.getGson().toJson(result).toString());
                return object;
            } catch (JSONException e) {
                HiAILog.e(TAG, "detectNew interface convert result to json object error");
                return assemblerResultCode(code);
            }
        }
        return assemblerResultCode(code);
    }

    /**
     * Chooses the card class from the bundle's card_type int. Bundle.getInt returns 0 for a
     * missing key, so a bundle without card_type is read as an IDCard. A null bundle, or a type
     * outside 0 to 4, gives null.
     */
    final Card getCardFromBundle(Bundle bundle) {
        if (bundle == null) {
            return Optional.<Card>empty().orElse(null);
        }
        int type = bundle.getInt("card_type");
        switch (type) {
            case 0:
                return IDCard.fromBundle(bundle);
            case 1:
                return Passport.fromBundle(bundle);
            case 2:
                return DriverLicense.fromBundle(bundle);
            case 3:
                return DrivingPermit.fromBundle(bundle);
            case 4:
                return BankCard.fromBundle(bundle);
            default:
                HiAILog.d(TAG, "There is no card in the object(result)");
                return Optional.<Card>empty().orElse(null);
        }
    }

    @Override
    protected int getAPIID() {
        return 659506;
    }

    /**
     * Creates an empty card of the class for the vision configuration's card type. The default
     * branch returns null, which detect reports as 101 after an otherwise successful run.
     */
    private Card getCardInstance() {
        int type = mVisionConfiguration.getCardType();
        switch (type) {
            case 0:
                return new IDCard();
            case 1:
                return new Passport();
            case 2:
                return new DriverLicense();
            case 3:
                return new DrivingPermit();
            case 4:
                return new BankCard();
            default:
                HiAILog.d(TAG, "There is no card in the object(result)");
                return Optional.<Card>empty().orElse(null);
        }
    }
}
