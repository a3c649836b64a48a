/*
 * Receives either a detection result on success or an error message.
 */
package com.huawei.hitouch.interfaceclass;

import com.huawei.hitouch.litedetectionsdk.bean.SkillDetectResult;

public interface CallBack {
    void success(SkillDetectResult result);
    void error(String errorInfo);
}
