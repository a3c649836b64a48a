/*
 * Groups IAIResult entries under an optional result ID so several results can travel together.
 * Both constructors start with an empty list. getResultList hands out the live list, so additions
 * made through it skip the null check in addResult.
 */
package com.huawei.hiai.aiengine.mib.aiproducer.result;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * AIEngine资源相关结果封装类
 *
 */
public class AIProducerResult {
    private static final String TAG = "AIProducerResult";

    //结果唯一ID
    private String resultId;

    private List<IAIResult> resultList;

    public AIProducerResult() {
        this.resultList = new ArrayList<>();
    }

    public AIProducerResult(String resultId) {
        this.resultId = resultId;
        this.resultList = new ArrayList<>();
    }

    public String getResultId() {
        return this.resultId;
    }

    public void setResultId(String resultId) {
        this.resultId = resultId;
    }

    public List<IAIResult> getResultList() {
        return this.resultList;
    }

    /**
     * Returns 0 when the result is appended and -1, after a warning log, when it is null;
     * duplicates are not checked, so one object can be added twice.
     */
    public int addResult(IAIResult result) {
        if (result != null) {
            this.resultList.add(result);
            return 0;
        } else {
            Log.w(TAG, "addResult failed. result is null! ");
            return -1;
        }
    }
}
