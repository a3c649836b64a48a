package com.huawei.hvi.ability.util.concurrent;

/**
 * The condition task of the ability layer: onExecute runs once every registered condition has
 * been matched.
 *
 * @param <ContextType> the shared context
 */
public abstract class ConditionTask<ContextType>
    extends com.huawei.hvi.foundation.concurrent.ConditionTask<ContextType> {
}
