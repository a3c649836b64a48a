/*
 * Stand-in for the HiAI plug-in kit's IdsOperator (com.huawei.hiai.pdk.dataservice.orm.bean.operator,
 * the maker's SDK): an operator of a data service query, sent across processes.
 */

package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcelable;

/**
 * A query operator: its id on the wire and its SQL text.
 */
public interface IdsOperator extends Parcelable {
    int getOperatorId();

    String getSqlOperator();
}
