/*
 * Finds the best-moment frames of a video by feeding it through the AIPVideoTask decode pipeline
 * to native processing. The native side answers through BestMomentTaskListener, which turns the
 * returned frame indexes into a sorted BestMomentResult and releases countDownLatch, while
 * process() waits for that latch for up to 4 seconds. When the parameter marks the photo as
 * processed before, a JSON result file at PhotoResultPath is read back instead; a fresh result
 * computed on that path is written to the same file. call() runs stop() after processing and
 * returns whatever result is held at that point.
 */
package com.huawei.hiai.aiengine.mib.aiproducer.internal.task;

import android.util.Log;

import com.huawei.hiai.aiengine.media.LivePhotoUtils;
import com.huawei.hiai.aiengine.mib.aiproducer.AIProducerParameter;
import com.huawei.hiai.aiengine.mib.aiproducer.internal.AIProducerJniProxy;
import com.huawei.hiai.aiengine.mib.aiproducer.internal.IAIPTaskListener;
import com.huawei.hiai.aiengine.mib.aiproducer.result.BestMomentFrameInfo;
import com.huawei.hiai.aiengine.mib.aiproducer.result.BestMomentResult;
import com.huawei.hiai.aiengine.mib.aiproducer.result.IAIResult;
import com.huawei.hiai.aiengine.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BestMomentTask extends AIPVideoTask {
    private static final String TAG = "BestMomentTask";
    /**
     * Released exactly once by the listener, on success or on failure; process() waits on it.
     */
    private final CountDownLatch countDownLatch = new CountDownLatch(1);
    /**
     * Set only on the path that did not find a usable result file, so the callback then writes a
     * new one.
     */
    private boolean needSaveResult = false;
    /**
     * Starts as an empty list, so call() still returns a result when processing fails or times
     * out.
     */
    private IAIResult result = new BestMomentResult(new ArrayList());

    BestMomentTask(Object input, AIProducerParameter parameter) {
        super(input, parameter);
    }

    @Override
    public AIProducerTaskType getType() {
        return AIProducerTaskType.BESTMOMENT_TASK;
    }

    /**
     * stop() clears param. The listener therefore copies param and checks it for null before
     * saving, in case it runs after this point.
     */
    @Override
    public IAIResult call() {
        process();
        stop();
        return this.result;
    }

    /**
     * Every path through onProcessDone counts the latch down, so a failed result also lets
     * process() return at once instead of waiting for the timeout.
     */
    private class BestMomentTaskListener implements IAIPTaskListener {
        @Override
        public void onProcessDone(Object context, Object data, int ret) {
            Log.i(BestMomentTask.TAG, "onProcessDone Enter. Process result: " + ret);
            if (checkParam(context, ret) != 0) {
                BestMomentTask.this.countDownLatch.countDown();
                return;
            }
            convertBestMomentResult((Map) context, data);
            BestMomentTask.this.countDownLatch.countDown();
        }

        /**
         * Returns 0 only when ret is 0 and context is a Map, which convertBestMomentResult needs
         * for its count lookups.
         */
        private int checkParam(Object context, int ret) {
            if (ret != 0) {
                Log.e(BestMomentTask.TAG, "Algo process failed, ret is " + ret);
                return -1;
            } else if (context == null) {
                Log.e(BestMomentTask.TAG, "onProcessDone context is null!");
                return -1;
            } else if (context instanceof Map) {
                return 0;
            } else {
                Log.e(BestMomentTask.TAG, "onProcessDone context is invalid!");
                return -1;
            }
        }

        /**
         * Reads the two counts from the context map and treats data as an int[] of frame indexes:
         * the first bestMomentCount entries are recommended, the next displayCount are not, and
         * any further entries are ignored. For example, counts 2 and 3 with {30, 5, 12, 40, 1}
         * give 30 and 5 as recommended and 12, 40 and 1 as display frames. After sorting they come
         * out in the order 1, 5, 12, 30, 40.
         */
        private void convertBestMomentResult(Map<String, String> map, Object data) {
            if (data == null) {
                Log.e(BestMomentTask.TAG, "BestMoment result is null!");
            } else if (!(data instanceof int[])) {
                Log.e(BestMomentTask.TAG, "BestMoment result is invalid!");
            } else {
                String bestMomentCountText = map.get("BestMomentFrameCount");
                String displayCountText = map.get("DisplayFrameCount");
                if (bestMomentCountText == null || displayCountText == null) {
                    Log.e(BestMomentTask.TAG, "BestMoment param is null!");
                    return;
                }
                int bestMomentCount = Integer.parseInt(bestMomentCountText);
                int displayCount = Integer.parseInt(displayCountText);
                int[] frameIndexes = (int[]) data;
                // There must be at least as many indexes as the two counts added together, or the
                // result is left unchanged.
                if (frameIndexes.length < displayCount + bestMomentCount) {
                    Log.e(BestMomentTask.TAG, "BestMoment frame count is invalid!");
                    return;
                }
                // Recommended frames come first, followed by the display frames
                List<BestMomentFrameInfo> frameInfoList = new ArrayList<>();
                for (int i = 0; i < bestMomentCount; i++) {
                    frameInfoList.add(new BestMomentFrameInfo(frameIndexes[i], true));
                }
                for (int i = bestMomentCount; i < displayCount + bestMomentCount; i++) {
                    frameInfoList.add(new BestMomentFrameInfo(frameIndexes[i], false));
                }
                // Sorts by frame index in ascending order; Collections.sort is stable, so equal
                // indexes keep the recommended-first order.
                Collections.sort(frameInfoList, new Comparator<BestMomentFrameInfo>() {
                    @Override
                    public int compare(BestMomentFrameInfo first, BestMomentFrameInfo second) {
                        return Integer.compare(first.getFrameIndex(), second.getFrameIndex());
                    }
                });
                BestMomentTask.this.result = new BestMomentResult(frameInfoList);
                saveResultFile((BestMomentResult) BestMomentTask.this.result);
                Log.d(BestMomentTask.TAG, BestMomentTask.this.result.toString());
            }
        }

        /**
         * Writes an object of the form
         * {"BestMomentResult":[{"FrameIndex":n,"IsRecommended":b},...]}, the same layout that
         * readResultFile parses back.
         */
        private void saveResultFile(BestMomentResult bestMomentResult) {
            if (!BestMomentTask.this.needSaveResult) {
                return;
            }
            // A local copy is taken because stop() may null the field while this runs.
            AIProducerParameter currentParam = BestMomentTask.this.param;
            if (currentParam == null) {
                Log.w(BestMomentTask.TAG, "Param is null. Save result file skipped.");
                return;
            }
            String resultPath = currentParam.getParam("PhotoResultPath");
            if (resultPath == null || resultPath.isEmpty()) {
                Log.w(BestMomentTask.TAG, "Result file path is null.");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (BestMomentFrameInfo info : bestMomentResult.getFrameInfoList()) {
                JSONObject frameObject = new JSONObject();
                try {
                    frameObject.put("FrameIndex", info.getFrameIndex());
                    frameObject.put("IsRecommended", info.isRecommended());
                } catch (JSONException e) {
                    Log.e(BestMomentTask.TAG, "Save result file failed! Message: " + e.getMessage());
                    return;
                }
                jsonArray.put(frameObject);
            }
            try {
                jsonObject.put("BestMomentResult", jsonArray);
            } catch (JSONException e) {
                Log.e(BestMomentTask.TAG, "jsonObject add data failed! Message: " + e.getMessage());
                return;
            }
            File file = new File(resultPath);
            // Missing parent directories are created first; if that fails, nothing is written.
            if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
                Log.e(BestMomentTask.TAG, "Result file dir create failed!");
                return;
            }
            Writer writer = null;
            try {
                writer = new OutputStreamWriter(new FileOutputStream(file));
                writer.write(jsonObject.toString());
            } catch (IOException e) {
                Log.e(BestMomentTask.TAG, "Save result file failed! Message: " + e.getMessage());
            } finally {
                FileUtils.closeQuietly(writer);
            }
        }
    }

    /**
     * Takes one of three paths: the already-decoded path, which computes without touching the
     * result file; reusing a saved result file; or computing and then saving a new one.
     */
    private void process() {
        if (this.param == null) {
            Log.e(TAG, "Input param is null!");
            return;
        }
        String inputFilePath = this.param.getInputFilePath();
        if (inputFilePath == null) {
            Log.e(TAG, "inputFilePath is null!");
        } else if (this.param.getParam("isVideoDecoded") != null) {
            // The listener is registered under the ClientId and the task type name before run()
            // starts the frame pipeline.
            if (AIProducerJniProxy.registerListener(this.param.getParam("ClientId"), AIProducerTaskType.BESTMOMENT_TASK.name(), new BestMomentTaskListener()) != 0) {
                Log.e(TAG, "Register jni listener failed!");
                return;
            }
            // The decoder opens the file at the offset that LivePhotoUtils reports for it.
            run(inputFilePath, LivePhotoUtils.getVideoOffset(inputFilePath));
            try {
                // On timeout the held result is returned unchanged, which is still the initial
                // empty list unless a callback has already replaced it.
                if (!this.countDownLatch.await(4000, TimeUnit.MILLISECONDS)) {
                    Log.e(TAG, "Process timeout!");
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "Task process interrupted. Exception message: " + e.getMessage());
                Thread.currentThread().interrupt();
            }
        } else {
            // Reuse a result saved by an earlier photo process when possible
            if (Boolean.parseBoolean(this.param.getParam("isPhotoProcessed"))) {
                if (readResultFile(this.param.getParam("PhotoResultPath"))) {
                    return;
                }
            }
            // Set before run() so that a callback arriving later knows to write the file.
            this.needSaveResult = true;
            if (AIProducerJniProxy.registerListener(this.param.getParam("ClientId"), AIProducerTaskType.BESTMOMENT_TASK.name(), new BestMomentTaskListener()) != 0) {
                Log.e(TAG, "Register jni listener failed!");
                return;
            }
            run(inputFilePath, LivePhotoUtils.getVideoOffset(inputFilePath));
            try {
                if (!this.countDownLatch.await(4000, TimeUnit.MILLISECONDS)) {
                    Log.e(TAG, "Process timeout!");
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "Task process interrupted. Exception message: " + e.getMessage());
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Returns true only when the file parses. The result keeps its object and only has its list
     * replaced, and frames are sorted by index just as in a fresh result.
     */
    private boolean readResultFile(String path) {
        String jsonData = readJsonData(path);
        if (jsonData == null || jsonData.isEmpty()) {
            Log.e(TAG, "Result data is empty!");
            return false;
        }
        boolean success = false;
        try {
            JSONObject jsonObject = (JSONObject) new JSONTokener(jsonData).nextValue();
            if (jsonObject == null) {
                Log.e(TAG, "JSONObject is null!");
                return false;
            }
            // org.json's getJSONArray throws JSONException when the key is missing, and that lands
            // in the catch below and returns false.
            JSONArray jsonArray = jsonObject.getJSONArray("BestMomentResult");
            if (jsonArray == null) {
                Log.e(TAG, "Cannot find BestMomentResult!");
                return false;
            }
            List<BestMomentFrameInfo> frameInfoList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject frameObject = jsonArray.getJSONObject(i);
                if (frameObject != null) {
                    // The index is read as a string and parsed, even though saveResultFile writes
                    // it as a number.
                    frameInfoList.add(new BestMomentFrameInfo(Integer.parseInt(frameObject.getString("FrameIndex")), frameObject.getBoolean("IsRecommended")));
                }
            }
            Collections.sort(frameInfoList, new Comparator<BestMomentFrameInfo>() {
                @Override
                public int compare(BestMomentFrameInfo first, BestMomentFrameInfo second) {
                    return Integer.compare(first.getFrameIndex(), second.getFrameIndex());
                }
            });
            // The existing result object is updated in place when there is one.
            IAIResult currentResult = this.result;
            if (currentResult != null) {
                ((BestMomentResult) currentResult).setFrameInfoList(frameInfoList);
            } else {
                this.result = new BestMomentResult(frameInfoList);
            }
            success = true;
            return true;
        } catch (JSONException e) {
            Log.e(TAG, "Parse result file failed! Message: " + e.getMessage());
            return success;
        }
    }

    /**
     * Returns null when the path is null or the file does not exist. Lines are joined without
     * separators; on a read error the text read so far is returned, which readResultFile may then
     * fail to parse.
     */
    private String readJsonData(String path) {
        if (path == null) {
            Log.e(TAG, "Result file path is null!");
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            Log.e(TAG, "Result file path is not existed!");
            return null;
        }
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            Log.e(TAG, "Read result file failed! Message: " + e.getMessage());
        } finally {
            FileUtils.closeQuietly(reader);
        }
        return builder.toString();
    }

    /**
     * Passed with getTaskName() to NamedThreadFactory when the pipeline's executor is built.
     */
    @Override
    protected String getProductName() {
        return "AIProducer";
    }

    @Override
    protected String getTaskName() {
        return "BestMoment";
    }
}
