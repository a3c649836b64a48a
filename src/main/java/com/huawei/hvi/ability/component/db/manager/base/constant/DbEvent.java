package com.huawei.hvi.ability.component.db.manager.base.constant;

/**
 *  Used to define the DB manager Event.
 */
@Deprecated
public final class DbEvent {
    /**
     * Extras: Extra Data  Brief Error Message
     */
    public static final String EXTRA_ERR_BRIEF_MSG = "extra_err_brief_msg";

    /**
     * Extras: Extra Data  Error Stack Trace
     */
    public static final String EXTRA_ERR_STACK_TRACE = "extra_err_stack_trace";

    /**
     * Database init error,broad action.
     */
    public static final String ACTION_DATABASE_INIT_ERROR = "com.huawei.hvi.ability.component.db.manager."
            + "base.constant.DbEvent.ACTION_DATABASE_INIT_ERROR";
}
