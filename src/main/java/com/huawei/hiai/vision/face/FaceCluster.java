/*
 * Runs face clustering on a vision engine along two routes. The deprecated JSON route clusters the
 * groups held in a FaceClusterConfiguration. The 256-dimension route clusters the features in a
 * FaceClusterData. Both blocking routes call prepare() first, then start an asynchronous run whose
 * callback writes a status into a one-element array and signals a Condition, while the caller
 * waits up to MAX_CLUSTER_TIME milliseconds. requestPluginId is mutable shared state: the
 * 256-dimension cluster call and the getAvailability fallback switch it, and getAPIID and
 * getPluginRequest report whichever id is current. calculateGroupFeatrue is a separate local
 * helper that averages feature vectors without touching the engine.
 */
package com.huawei.hiai.vision.face;

import android.content.Context;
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
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.face.FaceClusterConfiguration;
import com.huawei.hiai.vision.visionkit.face.FaceClusterData;
import com.huawei.hiai.vision.visionkit.face.FaceClusterResult;
import com.huawei.hiai.vision.visionkit.face.FaceClusterResultDim256;
import com.huawei.hiai.vision.visionkit.face.FaceGroupInfo;
import com.huawei.hiai.vision.visionkit.face.VisionFaceClusterConfiguration;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.DataTransfer;
import com.huawei.hiai.vision.visionkit.internal.Feature;
import com.huawei.hiai.vision.visionkit.internal.MemoryShare;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceCluster extends VisionBase
{
    private static final String TAG = "FaceCluster";
    
    /**
     * Plugin id reported by getAPIID and getPluginRequest. It starts at this default and is
     * overwritten with PLUGIN_ID_DIM256 by the 256-dimension cluster call and by the
     * getAvailability fallback. The shown code never sets it back.
     */
    private int requestPluginId = 658494;

    private static final int PLUGIN_ID_DIM256 = 658496;

    /**
     * Stays null until setFaceClusterConfiguration is called. The deprecated cluster() needs it to
     * be non-null and isValid(), and its groups are cleared once they have been copied into shared
     * memory.
     */
    private FaceClusterConfiguration mFaceClusterConfiguration = null;

    private VisionFaceClusterConfiguration mVisionConfiguration = null;

    /**
     * Milliseconds, so 600000 is ten minutes. It is both the caller's wait limit and, on the
     * 256-dimension route, the value sent to the engine as face_cluster_max_time.
     */
    private static final int MAX_CLUSTER_TIME = 600000;

    public FaceCluster(Context context)
    {
        super(context);
        // Process mode 0 makes runCluster call the engine in-process through reflection. The
        // deprecated cluster() rejects this default with 101 until setConfiguration supplies mode
        // 1.
        mVisionConfiguration = new VisionFaceClusterConfiguration.Builder().setProcessMode(0).build();
    }

    public int getEngineType()
    {
        // The same constant is added as the detect type of the Feature sent by the deprecated
        // service path.
        return 65542;
    }

    public void setFaceClusterConfiguration(FaceClusterConfiguration faceClusterConfiguration)
    {
        this.mFaceClusterConfiguration = faceClusterConfiguration;
    }

    // Averages the 256-dim features of all faces into the group's center feature.
    public int calculateGroupFeatrue(FaceClusterData faceClusterData, FaceGroupInfo faceGroupInfo)
    {
        float[] sumFeature;
        ArrayList<Float> array;
        ArrayList<Float> centerFeature;
        Map<Integer, ArrayList<Float>> m;

        // n counts map entries and is later the divisor. Returning 200 for an empty map also
        // prevents a division by zero.
        int n = faceClusterData.getFaceFeature().size();
        if (n > 10000 || n == 0) {
            return 200;
        }

        sumFeature = new float[256];
        for (int i = 0; i < 256; i++) {
            sumFeature[i] = 0;
        }

        m = faceClusterData.getFaceFeature();
        // Every entry must hold exactly 256 values. A mismatch returns 200 partway through,
        // leaving faceClusterData uncleared and faceGroupInfo unchanged.
        for (Map.Entry<Integer, ArrayList<Float>> item : m.entrySet()) {
            array = item.getValue();
            if (array.size() != 256) {
                return 200;
            }
            for (int i = 0; i < 256; i++) {
                sumFeature[i] += array.get(i);
            }
        }

        // The input is consumed only on success, after the sums are complete and before the centre
        // is stored.
        faceClusterData.clearData();

        centerFeature = new ArrayList<Float>();
        for (int i = 0; i < 256; i++) {
            // Dimension by dimension, for example first components 0.2 and 0.6 over n = 2 sum to
            // 0.8 and give 0.4.
            centerFeature.add((Float) (sumFeature[i] / n));
        }
        faceGroupInfo.setCenterFeature(centerFeature);

        return 0;
    }

    @Deprecated
    public JSONObject cluster()
    {
        HiAILog.d(TAG, "in cluster() method");
        // The checks run in this order: a missing or invalid configuration gives 200, a mode other
        // than 1 gives 101, and a failed prepare() returns its own status.
        if ((this.mFaceClusterConfiguration != null) && (this.mFaceClusterConfiguration.isValid())) {
            if (this.mVisionConfiguration.getProcessMode() == 1) {
                int i = prepare();
                if (i != 0) {
                    HiAILog.e(TAG, "Can't start engine, status " + i);
                    return assemblerResultCode(i);
                }

                // With plugin service support, clustering goes through the engine callback route
                // in clusterNew, and the direct service call below is skipped.
                if (sPluginServiceFlag) {
                    return clusterNew();
                }

                Feature feature = new Feature();
                feature.addDetectType(65542);

                List<MemoryShare> memoryShares = DataTransfer.transferToMemory(this.mFaceClusterConfiguration);
                // The groups are cleared right after the transfer and before the empty check, so
                // they are gone even when the call then fails with 101.
                this.mFaceClusterConfiguration.clearGroups();
                if ((memoryShares == null) || (memoryShares.size() == 0)) {
                    return assemblerResultCode(101);
                }

                try {
                    feature.setParameters(getGson().toJson(this.mFaceClusterConfiguration));
                    AnnotateResult annotateResult;
                    try {
                        annotateResult = service.visionClusterFaces(memoryShares, feature, null);
                    } finally {
                        int size = memoryShares.size();
                        for (int index = 0; index < size; ++index) {
                            memoryShares.get(index).release();
                        }
                    }

                    if ((annotateResult != null) && (annotateResult.getResult() != null)) {
                        // The service answer is parsed as JSON. A parse failure lands in the catch
                        // below and yields 101.
                        return new JSONObject(annotateResult.getResult());
                    }

                    HiAILog.e(TAG, "face cluster get null result from service");
                    return assemblerResultCode(101);

                } catch (RemoteException| JSONException e) {
                    HiAILog.e(TAG, "visionClusterFaces error " + e.getMessage());
                }

                return assemblerResultCode(101);
            }

            HiAILog.e(TAG, "get mode error");
            return assemblerResultCode(101);
        }

        HiAILog.i(TAG, "cluster input illegal.");
        return assemblerResultCode(200);
    }

    public int cluster(FaceClusterData faceClusterData, FaceClusterResultDim256 faceClusterResultDim256, VisionCallback<FaceClusterResultDim256> visionCallback)
    {
        int status;
        HiAILog.d(TAG, "cluster in plugin");
        // Any non-null callback is answered at once with onError(-2) and a -2 return, so only the
        // synchronous form with a result object goes further.
        if (visionCallback != null) {
            visionCallback.onError(-2);
            return -2;
        }

        // The id is switched before any input check, so even a call rejected with 200 changes what
        // getAPIID reports afterwards.
        requestPluginId = PLUGIN_ID_DIM256;

        if ((faceClusterData == null) || (faceClusterData.getFaceFeature().size() == 0)) {
            return 200;
        }
        if ((faceClusterResultDim256 == null) && (visionCallback == null)) {
            return 200;
        }

        if (!sPluginServiceFlag) {
            HiAILog.d(TAG, "Can't support pluginservice, status " + (-2));
            return -2;
        }
        status = prepare();
        if (status != 0) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status " + status);
            return status;
        }

        final Lock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();
        final FaceClusterResultDim256 faceClusterDataDim256 = new FaceClusterResultDim256();
        // -1 means no answer yet. The callback overwrites it with 0, 101 or an engine error code.
        final int[] resultCode = {-1};

        // The callback may run before this thread takes the lock. Checking resultCode under the
        // lock lets an answer that already arrived skip the await. Otherwise the thread waits up
        // to 600000 ms and returns 102 on timeout, or 101 if interrupted.
        runCluster(faceClusterData, getVisionCallback(faceClusterDataDim256, visionCallback, lock, condition, resultCode));
        lock.lock();
        try {
            if (resultCode[0] == -1 && !condition.await(MAX_CLUSTER_TIME, TimeUnit.MILLISECONDS)) {
                HiAILog.e(TAG, "time out for running");
                return 102;
            }
        } catch (InterruptedException e) {
            HiAILog.e(TAG, "face cluster in thread interrupted");
            return 101;
        } finally {
            lock.unlock();
        }

        if (resultCode[0] != 0) {
            return resultCode[0];
        }

        // The caller's object is filled only when the code is 0. Any other code leaves it
        // untouched.
        faceClusterResultDim256.setGroup(faceClusterDataDim256.getGroupAll());
        faceClusterResultDim256.setGroupType(faceClusterDataDim256.getGroupType());
        faceClusterResultDim256.setFaceGroupId(faceClusterDataDim256.getFaceGroupId());
        return 0;
    }

    @Deprecated
    public List<FaceClusterResult> convertResult(JSONObject object)
    {
        // Each failure path (null object, missing key, unreadable string) returns an empty
        // immutable list rather than null.
        if (object == null) {
            HiAILog.e(TAG, "convertResult object is null ");
            return Collections.emptyList();
        }

        if (!(object.has("faceCluster"))) {
            HiAILog.e(TAG, "convertResult no cluster result ");
            return Collections.emptyList();
        }

        Gson gson = getGson();
        String result = null;
        try {
            result = object.getString("faceCluster");
        } catch (JSONException e) {
            HiAILog.e(TAG, "face cluster result get json string error: " + e.getMessage());
            return Collections.emptyList();
        }

        if (result != null) {
            // The faceCluster value is itself a JSON text, as written by
            // convertFaceClusterResults. The anonymous TypeToken keeps the List<FaceClusterResult>
            // element type for Gson.
            return gson.fromJson(result, new TypeToken<List<FaceClusterResult>>(){
            }.getType());
        }

        HiAILog.e(TAG, "There is cluster result in the object(result)");
        return Collections.emptyList();
    }

    public void setConfiguration(VisionFaceClusterConfiguration visionFaceClusterConfiguration)
    {
        this.mVisionConfiguration = visionFaceClusterConfiguration;
    }

    public VisionConfiguration getConfiguration()
    {
        return this.mVisionConfiguration;
    }

    protected int getAPIID()
    {
        // Reflects whichever plugin id was selected last, not a fixed value.
        return this.requestPluginId;
    }

    protected List<PluginRequest> getPluginRequest()
    {
        // Always a single request for the current plugin id.
        PluginRequest pluginRequest = new PluginRequest(this.requestPluginId);
        List<PluginRequest> pluginRequests = new ArrayList<PluginRequest>(1);
        pluginRequests.add(pluginRequest);
        return pluginRequests;
    }

    private void runCluster(FaceClusterData faceClusterData, IHiAIVisionCallback callback)
    {
        // The engine input combines the configuration's parameters with the face data that
        // FaceClusterData writes into the bundle.
        Bundle bundle = faceClusterData.putToBundle(this.mVisionConfiguration.getParam());
        bundle.putInt("face_cluster_max_time", MAX_CLUSTER_TIME);
        
        // Mode 0 calls run through reflection in-process. Any other mode goes through mEngine with
        // process_mode set to 1. Failures are logged and reported to the callback as 101.
        if (this.mVisionConfiguration.getProcessMode() == 0) {
            HiAILog.d(TAG, "in mode detect");
            try {
                // Invokes a method named run taking (Bundle, Object) on mReflect, passing the
                // callback as the Object.
                mReflect.call("run", new Class[] { Bundle.class, Object.class }).invoke(new Object[] { bundle, callback });
            } catch (ReflectiveOperationException e) {
                HiAILog.e(TAG, "mix-built run error" + e.getMessage());
                reportRunError(callback);
            }
            return;
        } else {
            HiAILog.d(TAG, "out mode detect");
            bundle.putInt("process_mode", 1);
            try {
                mEngine.run(bundle, callback);
            } catch (RemoteException e) {
                HiAILog.e(TAG, "out-built run error" + e.getMessage());
                reportRunError(callback);
            }
            return;
        }
    }

    /**
     * A RemoteException from onError is logged and dropped, so runCluster never throws to its
     * caller.
     */
    private static void reportRunError(IHiAIVisionCallback callback)
    {
        try {
            callback.onError(101);
        } catch (RemoteException e) {
            HiAILog.e(TAG, "report run error failed" + e.getMessage());
        }
    }

    /**
     * This legacy route ignores the process mode and always runs through mEngine, passing the
     * configuration's groups as shared memory under face_cluster_input.
     */
    private void runCluster(IHiAIVisionCallback callback)
    {
        HiAILog.d(TAG, "out mode detect");
        ArrayList memoryShares = new ArrayList();
        List<MemoryShare> memoryList = DataTransfer.transferToMemory(this.mFaceClusterConfiguration);
        memoryShares.addAll(memoryList);

        // The groups have been copied into memoryShares by this point, so clearing them does not
        // affect the request.
        this.mFaceClusterConfiguration.clearGroups();
        Bundle bundle = this.mVisionConfiguration.getParam();
        bundle.putParcelableArrayList("face_cluster_input", memoryShares);
        try {
            mEngine.run(bundle, callback);
        } catch (RemoteException e) {
            HiAILog.e(TAG, "out-built run error" + e.getMessage());
            reportRunError(callback);
        }
        return;
    }

    private IHiAIVisionCallback getVisionCallback(
            final FaceClusterResultDim256 faceClusterData,
            final VisionCallback<FaceClusterResultDim256> visionCallback,
            final Lock lock, final Condition condition, final int[] resultCode)
    {
        return new IHiAIVisionCallback.Stub() {
            // The code is written before signal so the waiting thread reads the final value once
            // it wakes.
            public void onResult(Bundle bundle) throws RemoteException
            {
                HiAILog.d(TAG, "Facecluster onResult");
                // A null bundle still counts as an answer: the code becomes 101 and the waiter is
                // woken, or the external callback gets the unfilled result object.
                if (bundle == null) {
                    resultCode[0] = 101;
                    if (visionCallback == null) {
                        signal(lock, condition);
                    } else {
                        visionCallback.onResult(faceClusterData);
                    }
                    return;
                }

                // The result object is filled from the bundle before the code becomes 0, so a
                // woken waiter never copies half-read data.
                faceClusterData.getFromBundle(bundle);
                resultCode[0] = 0;
                if (visionCallback != null) {
                    visionCallback.onResult(faceClusterData);
                } else {
                    signal(lock, condition);
                }
            }

            public void onError(int error) throws RemoteException
            {
                HiAILog.e(TAG, "Facecluster onError");

                resultCode[0] = error;
                if (visionCallback != null) {
                    visionCallback.onError(error);
                } else {
                    signal(lock, condition);
                }
            }

            // Progress bundles are only logged. They neither change resultCode nor wake the
            // waiter.
            public void onInfo(Bundle bundle) throws RemoteException
            {
                HiAILog.d(TAG, "Facecluster onInfo");
            }
        };
    }

    private IHiAIVisionCallback getVisionCallback(
            final List<FaceClusterResult> list,
            final Lock lock, final Condition condition, final int[] resultCode)
    {
        return new IHiAIVisionCallback.Stub()
        {
            public void onResult(Bundle bundle) throws RemoteException
            {
                HiAILog.d(TAG, "getVisionCallback() onResult");
                if (bundle == null) {
                    resultCode[0] = 101;
                    signal(lock, condition);
                    return;
                }

                // The engine returns the groups as a JSON array string under face_cluster. The
                // parsed items are appended to the shared list before the code is set to 0.
                String clusterResult = bundle.getString("face_cluster");
                List<FaceClusterResult> transferList =
                        (List)GsonUtil.getGson().fromJson(clusterResult, new TypeToken<List<FaceClusterResult>>(){
                        }.getType());
                list.addAll(transferList);

                resultCode[0] = 0;
                signal(lock, condition);
            }

            public void onError(int errorCode) throws RemoteException
            {
                HiAILog.e(TAG, "getVisionCallback() onError");
                // The engine's own error code becomes the return value of the blocking
                // cluster(List) call.
                resultCode[0] = errorCode;
                signal(lock, condition);
            }

            public void onInfo(Bundle bundle) throws RemoteException
            {
            }
        };
    }

    private JSONObject clusterNew()
    {
        List<FaceClusterResult> faceClusterResults = new ArrayList<FaceClusterResult>(0);
        // Failure codes from the blocking run are wrapped into the same result-code JSON that the
        // deprecated cluster() returns for its other errors.
        int ret = cluster(faceClusterResults);
        if (ret != 0) {
            return assemblerResultCode(ret);
        }

        AnnotateResult annotateResult = convertFaceClusterResults(faceClusterResults);
        try {
            HiAILog.i(TAG, "detect from plugin interface successfully");
            // The JSON built by convertFaceClusterResults is parsed back into a JSONObject, giving
            // callers the shape that convertResult expects.
            return new JSONObject(annotateResult.getResult());
        } catch (JSONException e) {
            HiAILog.e(TAG, "detect from plugin interface failed. json error: " + e.getMessage());
            return assemblerResultCode(101);
        }
    }

    private int cluster(List<FaceClusterResult> faceClusterResults)
    {
        HiAILog.d(TAG, "cluster in plugin");
        // Only presence is checked here. isValid() and the process mode are checked by the
        // deprecated cluster() before it delegates.
        if ((mFaceClusterConfiguration == null) || (faceClusterResults == null)) {
            return 200;
        }

        int i = prepare();
        if (i != 0) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status " + i);
            return i;
        }

        final Lock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();
        final List<FaceClusterResult> transferList = new ArrayList<FaceClusterResult>(0);
        final int[] resultCode = {-1};

        // Results gather in a private list and are copied into the caller's list only when the
        // code is 0, so a timeout or error leaves the caller's list as it was.
        runCluster(getVisionCallback(transferList, lock, condition, resultCode));
        lock.lock();
        try
        {
            if (resultCode[0] == -1 && !condition.await(MAX_CLUSTER_TIME, TimeUnit.MILLISECONDS)) {
                HiAILog.e(TAG, "time out for running");
                return 102;
            }
        } catch (InterruptedException e) {
            HiAILog.e(TAG, "face cluster thread interrupted");
            return 101;
        } finally {
            lock.unlock();
        }

        if (resultCode[0] != 0) {
            return resultCode[0];
        }

        faceClusterResults.addAll(transferList);
        return 0;
    }

    private AnnotateResult convertFaceClusterResults(List<FaceClusterResult> faceClusterResults)
    {
        AnnotateResult annotateResult = new AnnotateResult();
        Gson gson = GsonUtil.getGson();

        try {
            JSONObject object = new JSONObject();
            object.put("resultCode", 0);
            // faceCluster is stored as a string containing a JSON array, not as a nested array,
            // which is why convertResult reads it with getString and then parses it again.
            object.put("faceCluster", gson.toJson(faceClusterResults));
            annotateResult.setResult(object.toString());
        } catch (JSONException e) {
            HiAILog.e(TAG, "convertFaceClusterResults convert json error: " + e.getMessage());
            // On a JSON error the result holds the 101 result-code object instead, so getResult()
            // still parses as JSON.
            annotateResult.setResult(assemblerResultCode(101).toString());
        }
        return annotateResult;
    }

    @Override
    public int getAvailability()
    {
        // The current plugin id is tried first. If it is unavailable, the id switches to the
        // 256-dimension plugin and availability is checked again. The switch stays in place even
        // when that second check also fails.
        int resultCode = super.getAvailability();
        if (resultCode == 0) {
            return 0;
        }

        requestPluginId = PLUGIN_ID_DIM256;
        resultCode = super.getAvailability();
        HiAILog.d(TAG, "getAvailability res == " + resultCode);
        return resultCode;
    }
}
