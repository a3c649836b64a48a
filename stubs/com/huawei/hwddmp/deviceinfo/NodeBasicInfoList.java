/*
 * Stand-in for the device-to-device SDK's NodeBasicInfoList (com.huawei.hwddmp.deviceinfo): the node
 * list the device monitor service hands back.
 */

package com.huawei.hwddmp.deviceinfo;

import java.util.List;

/**
 * A list of nodes.
 */
public class NodeBasicInfoList {
    private final List<NodeBasicInfo> mList;

    public NodeBasicInfoList(List<NodeBasicInfo> list) {
        mList = list;
    }
}
