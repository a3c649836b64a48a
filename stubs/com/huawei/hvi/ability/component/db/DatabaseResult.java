/*
 * Stand-in for the hvi SDK's database result (com.huawei.hvi.ability.component.db.DatabaseResult).
 */

package com.huawei.hvi.ability.component.db;

/**
 * The data an operation returned and the operation it belongs to.
 */
public class DatabaseResult {
    private Object data;

    private String operationType;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }
}
