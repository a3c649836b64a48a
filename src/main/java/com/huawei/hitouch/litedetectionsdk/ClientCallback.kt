package com.huawei.hitouch.litedetectionsdk

import com.huawei.hitouch.litedetectionsdk.bean.SkillDetectResult

/**
 * Receives the bind outcome and detection results; a null result means nothing was detected.
 */
interface ClientCallback {
    /**
     * BindSuccess: true bind success, false bind fail
     */
    fun onServiceBind(isBindSuccess: Boolean)
    /**
     * result: detect result, null if detect none
     */
    fun onResult(skillDetectResult: SkillDetectResult?)
}
