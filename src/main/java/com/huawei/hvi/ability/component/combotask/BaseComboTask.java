/*
 * Runs a set of sub-tasks as one ConditionTask whose hub context is the list of those sub-tasks.
 * start asks the subclass for the sub-tasks and stores each non-null one, registering a condition
 * under its task name. Then, if willStart allows, it starts either all of them or only the first.
 * Every sub-task reports to one shared listener. In serial mode the listener starts the next
 * sub-task, or stops the chain on a failure, and it then matches the finished sub-task's
 * condition. onExecute passes the list to onFinish. Subclasses supply the sub-tasks, the tag and
 * the result handling.
 */
package com.huawei.hvi.ability.component.combotask;

import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.ArrayUtils;
import com.huawei.hvi.ability.util.concurrent.ConditionTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基础的任务封装类
 *
 *
 */
public abstract class BaseComboTask extends ConditionTask<List<BaseSubTask>> {
    public enum TaskMode {
        /**
         * 串行执行所有子任务
         */
        Serial,
        /**
         * 并行执行所有任务
         */
        Concurrent
    }

    /**
     * 子任务监听器
     */
    private BaseSubTaskListener subTaskListener = new SubTaskFinishListener();

    protected abstract List<BaseSubTask> initSubTasks();

    /**
     * 按子任务的结果进行定制
     * 默认是并行执行；
     *
     * @return 任务模式
     */
    protected TaskMode getTaskMode() {
        return TaskMode.Concurrent;
    }

    /**
     * 是否应该开始执行
     *
     * @return 默认是应该开始执行的
     */
    protected boolean willStart() {
        return true;
    }

    /**
     * 开始执行所有子任务
     *
     * @return boolean success
     */
    public boolean start() {
        // The sub-tasks are added before willStart is checked. A rejected start therefore still
        // leaves them in the context with their conditions registered.
        List<BaseSubTask> subTasks = initSubTasks();
        if (ArrayUtils.isEmpty(subTasks)) {
            Logger.w(getTag(), "initSubTasks is empty");
            return false;
        }
        // Null entries are dropped here, so the context can be empty even when the list was not.
        // startSubTasks checks for that again.
        addSubTasks(subTasks);

        // 派生类的禁止
        if (!willStart()) {
            Logger.w(getTag(), "start is rejected by return false from 'willStart()'");
            return false;
        }

        return startSubTasks();
    }

    @Override
    public void cancel() {
        Logger.i(getTag(), "cancel");
        // from ConditionTask
        super.cancel();

        // The condition count is cancelled first, and then each sub-task in the context.
        cancelSubTasks();
    }

    @Override
    protected List<BaseSubTask> onInstantiateContext() {
        // 使用一个List, 保存异步任务
        return new ArrayList<BaseSubTask>();
    }

    @Override
    protected void onExecute(List<BaseSubTask> context) {
        Logger.i(getTag(), "all subTasks are finished");
        // all finished
        onFinish(context);
    }

    /**
     * 添加一组任务
     *
     * @param subTasks 异步任务组
     */
    private void addSubTasks(List<BaseSubTask> subTasks) {
        for (BaseSubTask task : subTasks) {
            if (task != null) {
                addSubTask(task);
            }
        }
    }

    /**
     * 添加一个子任务
     *
     * @param subTask 异步子任务
     */
    private void addSubTask(BaseSubTask subTask) {
        // Task names are the condition keys, so two sub-tasks with the same name share one key.
        Logger.i(getTag(), "addSubTask: " + subTask.getTaskName());

        // add into context
        getHubContext().add(subTask);
        // register condition
        registerCondition(subTask.getTaskName());
    }

    /**
     * 开始执行所有的子任务
     *
     * @return 是否成功完成子任务
     */
    private boolean startSubTasks() {
        Logger.d(getTag(), "startSubTasks");
        List<BaseSubTask> subTasks = getHubContext();
        if (ArrayUtils.isEmpty(subTasks)) {
            Logger.w(getTag(), "subTasks is empty");
            return false;
        }
        // Any mode other than Concurrent is treated as serial here.
        if (getTaskMode() == TaskMode.Concurrent) {
            // start all
            Logger.i(getTag(), "concurrent start");
            for (BaseSubTask subTask : subTasks) {
                subTask.start(subTaskListener);
            }
        } else {
            // start first
            Logger.i(getTag(), "serial start");
            // Only the first sub-task is started. The listener starts each following one as the
            // one before it finishes.
            BaseSubTask first = ArrayUtils.getListElement(subTasks, 0);
            first.start(subTaskListener);
        }
        return true;
    }

    /**
     * 取消所有子任务
     */
    private void cancelSubTasks() {
        Logger.i(getTag(), "cancelSubTasks");
        List<BaseSubTask> subTasks = getHubContext();
        // cancel is called on every sub-task in the context, including ones that have finished
        // and, in serial mode, ones never started.
        for (BaseSubTask subTask : subTasks) {
            subTask.cancel();
        }
    }

    /**
     * 完成所有子任务后回调这个接口。可在该接口内处理任务结果
     *
     * @param subTasks 完成的子任务
     */
    protected abstract void onFinish(List<BaseSubTask> subTasks);

    /**
     * 获取Log的TAG
     *
     * @return TAG
     */
    protected abstract String getTag();

    /**
     * 获取错误码，默认返回第一个失败的子任务的错误码
     *
     * @param subTasks 已完成的子任务
     * @return 错误码
     */
    protected int getDefaultResultCode(List<BaseSubTask> subTasks) {
        // Returns the code of the first failed sub-task in list order: codes [0, 5, 7] give 5. A
        // sub-task that never finished still holds RESULT_CODE_UNKNOWN, so it counts as failed.
        for (BaseSubTask subTask : subTasks) {
            if (!subTask.isSuccess()) {
                return subTask.getResultCode();
            }
        }
        return BaseSubTask.RESULT_CODE_SUCCESS;
    }

    /**
     * 获取结果信息，默认返回所有成功子任务返回的全部信息
     *
     * @param subTasks 已完成的子任务
     * @return 对应子任务的键值对
     */
    protected Map<String, String> getResultInfo(List<BaseSubTask> subTasks) {
        Map<String, String> ret = new HashMap<>();
        if (!ArrayUtils.isNotEmpty(subTasks)) {
            return ret;
        }
        for (BaseSubTask subTask : subTasks) {
            if (subTask.isSuccess() && ArrayUtils.isNotEmpty(subTask.getResultInfo())) {
                // putAll runs in list order, so on a duplicate key the value from the later
                // sub-task wins.
                ret.putAll(subTask.getResultInfo());
            }
        }
        return ret;
    }

    /**
     * 获取所有的返回结果，包括失败成功都会返回
     * @param subTasks 子任务列表
     * @return 子任务的返回结果
     */
    protected Map<String, String> getAllResultInfo(List<BaseSubTask> subTasks) {
        Map<String, String> ret = new HashMap<>();
        if (!ArrayUtils.isNotEmpty(subTasks)) {
            return ret;
        }
        for (BaseSubTask subTask : subTasks) {
            // Failed sub-tasks are included too. On a duplicate key, later sub-tasks overwrite
            // earlier ones.
            if (ArrayUtils.isNotEmpty(subTask.getResultInfo())) {
                ret.putAll(subTask.getResultInfo());
            }
        }
        return ret;
    }

    /**
     * 子任务结束监听器类实现
     */
    class SubTaskFinishListener implements BaseSubTaskListener {
        /**
         * One instance is held in a field and passed to each sub-task's start. This gives one
         * listener for the whole combo.
         */
        private SubTaskFinishListener() {
        }

        @Override
        public void onFinish(BaseSubTask subTask) {
            Logger.i(
                getTag(), "subTask[" + subTask.getTaskName() + "] onFinish, success: " + subTask.isSuccess());

            final TaskMode taskMode = getTaskMode();

            if (taskMode == TaskMode.Serial) {
                // start next
                List<BaseSubTask> subTasks = getHubContext();
                // A failed serial step cancels the condition count and calls onFinish directly
                // with the whole list. It returns before matchCondition, and later sub-tasks are
                // never started.
                if (!subTask.isSuccess()) {
                    // break run next
                    Logger.w(getTag(), "break run next serial task");
                    // 调用机基父类取消计数
                    BaseComboTask.super.cancel();
                    // 调用onFinish 由派生类在哪里获取状态码
                    BaseComboTask.this.onFinish(subTasks);
                    return;
                }

                // start next
                int index = subTasks.indexOf(subTask);
                BaseSubTask nextTask = null;
                if (index + 1 < subTasks.size()) {
                    nextTask = subTasks.get(index + 1);
                    Logger.i(getTag(), "start next serial task: " + nextTask.getTaskName());
                    nextTask.start(subTaskListener);
                }
            }

            // Reached in concurrent mode and for each successful serial step. In serial mode the
            // next sub-task is started before this one's condition is matched.
            matchCondition(subTask.getTaskName());
        }

    }
}
