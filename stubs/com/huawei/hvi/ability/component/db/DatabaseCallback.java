/*
 * Stand-in for the hvi SDK's database callback (com.huawei.hvi.ability.component.db.DatabaseCallback).
 */

package com.huawei.hvi.ability.component.db;

/**
 * Result of an asynchronous database operation.
 */
public interface DatabaseCallback {
    void onDatabaseSuccess(DatabaseResult result);

    void onDatabaseFailure(String operationType);
}
