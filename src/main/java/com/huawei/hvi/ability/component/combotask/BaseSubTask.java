/*
 * Base class for one unit of work in a combined task. start stores the listener and calls doStart.
 * The subclass later calls doFinish with a result code and key-value info, which are stored and
 * then reported to the listener. Success means the code equals RESULT_CODE_SUCCESS.
 */
package com.huawei.hvi.ability.component.combotask;

import java.util.HashMap;
import java.util.Map;

/**
 * 基础子任务类，提供以下能力：
 * 1、开始；
 * 2、解析结果（错误码，数据）；
 * 3、记录成功与否；
 *
 *
 */
public abstract class BaseSubTask {
    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_UNKNOWN = Integer.MIN_VALUE;
    /**
     * 结果码
     */
    private int resultCode;
    /**
     * 结果信息,
     * 该字段支持以简单的key-value键值对的形式保存
     */
    private Map<String, String> resultInfo;
    protected BaseSubTaskListener listener;

    /**
     * @return 返回子任务的名称
     */
    public abstract String getTaskName();

    public BaseSubTask() {
        // Starts as RESULT_CODE_UNKNOWN, so a sub-task that has not finished reads as failed.
        this.resultCode = RESULT_CODE_UNKNOWN;
        this.resultInfo = new HashMap<>();
    }

    /**
     * 开始子任务
     *
     * @param listener 子任务结束监听器
     */
    public void start(BaseSubTaskListener listener) {
        // The listener is set before doStart, so a subclass that finishes inside doStart still
        // reports.
        this.listener = listener;
        doStart();
    }
    abstract protected void doStart();

    /**
     * 告知任务结束
     *
     * @param resultCode 结果码
     * @param resultInfo 结果信息
     */
    protected void doFinish(int resultCode, Map<String, String> resultInfo) {
        this.resultCode = resultCode;
        // The map reference passed in is stored as is and replaces the initial empty map.
        this.resultInfo = resultInfo;
        if (listener != null) {
            // With no listener, for example when doFinish runs before start, the result is stored
            // silently.
            listener.onFinish(this);
        }
    }

    public int getResultCode() {
        return resultCode;
    }

    public Map<String, String> getResultInfo() {
        return resultInfo;
    }

    /**
     * 任务是否执行成功
     *
     * @return 结果码是否为0
     */
    public boolean isSuccess() {
        return resultCode == RESULT_CODE_SUCCESS;
    }

    /**
     * 取消任务
     */
    abstract public void cancel();
}
