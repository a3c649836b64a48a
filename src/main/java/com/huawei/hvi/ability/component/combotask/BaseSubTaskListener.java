package com.huawei.hvi.ability.component.combotask;

/**
 * Told when a sub task has finished, successfully or not.
 */
public interface BaseSubTaskListener {
    void onFinish(BaseSubTask subTask);
}
