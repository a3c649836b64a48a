/*
 * Contract for a power-governed operation: running state, battery reaction, name and APPLY_FOR_*
 * type.
 */
package com.huawei.gallery.powerthermalkit;

public interface UserOperation {

    boolean isDoing();

    void exec(int level);

    String getOperationName();

    int getOperationType();
}
