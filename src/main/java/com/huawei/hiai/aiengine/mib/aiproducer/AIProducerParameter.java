/*
 * Holds request options as string pairs in a map, with typed accessors for the file path, process
 * type and input type. Enum values are stored by their constant names, and the typed getters check
 * that name before converting back. The service reads the file path and input type from this
 * object and also writes a client id into it. The executor then receives this object.
 */
package com.huawei.hiai.aiengine.mib.aiproducer;

import android.util.Log;

import com.huawei.hiai.aiengine.mib.aiproducer.constant.AIPParamConstants;
import com.huawei.hiai.aiengine.mib.aiproducer.constant.AIProducerInputType;
import com.huawei.hiai.aiengine.mib.aiproducer.constant.AIProducerProcessType;

import java.util.HashMap;
import java.util.Map;

public class AIProducerParameter {
    private static final String TAG = "AIProducerParameter";
    /**
     * Keys are expected to come from AIPParamConstants; a repeated key replaces the earlier value.
     */
    private Map<String, String> parameters = new HashMap<String, String>();

    public AIProducerParameter() {
    }

    /**
     * add param to parameters, both string key and string value must not be null
     * if exsits same param name, then replace
     * @param paramName param name (key)
     * @param paramValue param value
     */
    public int addParam(String paramName, String paramValue) {
        if (paramName == null || paramValue == null) {
            Log.e(TAG, "Param is null!");
            return -1;
        }

        parameters.put(paramName, paramValue);
        return 0;
    }

    /**
     * get param, input AIPParamConstants
     * @param paramName param name (key)
     * @return paramValue param value
     */
    public String getParam(String paramName) {
        if (paramName == null) {
            Log.e(TAG, "Param name is null!");
            return null;
        }

        return parameters.get(paramName);
    }

    /**
     * Copies every entry of the other object into this map, so on duplicate keys the other
     * object's values win; returns -1 only for null.
     */
    public int addAllParams(AIProducerParameter parameter) {
        if (parameter == null) {
            Log.e(TAG, "Param is null!");
            return -1;
        }

        parameters.putAll(parameter.getAllParams());
        return 0;
    }

    /**
     * Returns the backing map itself, so any change made through it changes this parameter object.
     */
    public Map<String, String> getAllParams() {
        return parameters;
    }

    public int setInputFilePath(String filePath) {
        return addParam(AIPParamConstants.INPUT_FILE_PATH, filePath);
    }

    public String getInputFilePath() {
        return getParam(AIPParamConstants.INPUT_FILE_PATH);
    }

    /**
     * Stores the enum constant name, for example BESTMOMENT, and not the longer string that
     * getName returns.
     */
    public int setProcessType(AIProducerProcessType processType) {
        return addParam(AIPParamConstants.PROCESS_TYPE, processType.toString());
    }

    /**
     * The contains check matches the stored text against constant names, which keeps valueOf from
     * throwing. An absent or unknown value yields null instead.
     */
    public AIProducerProcessType getProcessType() {
        if (!AIProducerProcessType.contains(getParam(AIPParamConstants.PROCESS_TYPE))) {
            Log.e(TAG, "Cannot find ProcessType!");
            return null;
        }
        return AIProducerProcessType.valueOf(getParam(AIPParamConstants.PROCESS_TYPE));
    }

    /**
     * Like setProcessType, this stores the constant name, for example SINGLE_IMAGE.
     */
    public int setInputType(AIProducerInputType inputType) {
        return addParam(AIPParamConstants.INPUT_TYPE, inputType.toString());
    }

    public AIProducerInputType getInputType() {
        if (!AIProducerInputType.contains(getParam(AIPParamConstants.INPUT_TYPE))) {
            Log.e(TAG, "Cannot find InputType!");
            return null;
        }
        return AIProducerInputType.valueOf(getParam(AIPParamConstants.INPUT_TYPE));
    }

    /**
     * Ignores null, and removing a key that is not present changes nothing.
     */
    public void removeParam(String paramName) {
        if (paramName == null) {
            return;
        }
        parameters.remove(paramName);
    }
}
