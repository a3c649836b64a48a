/*
 * Holds the two boolean outcomes of posture correction and converts them to and from a Bundle,
 * using the same key strings as the Gson @SerializedName names.
 */
package com.huawei.hiai.vision.visionkit.bigscreen;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * 姿态矫正结果分析类
 */
public class PostureCorrectionResult {

    /**
     * 日志 tag
     */
    private static final String TAG = "PostureCorrectionResult";

    /********************** 需要反序列化的成员变量需增加 SerializedName 注释 **********************/

    @SerializedName("posture_correction_islying")
    private boolean isLying;

    @SerializedName("posture_correction_isclose")
    private boolean isClose;

    /**
     * Both flags start false, which is also what fromBundle returns for a null bundle.
     */
    public PostureCorrectionResult() {
    }

    public boolean getIsLying() {
        return isLying;
    }

    public void setIsLying(boolean isLying) {
        this.isLying = isLying;
    }

    public boolean getIsClose() {
        return isClose;
    }

    public void setIsClose(boolean isClose) {
        this.isClose = isClose;
    }

    /**
     * 姿态矫正方法接口序列化方法,实现bundle简洁化
     *
     * @param bundle 调用方法返回的bundle
     * @return PostureCorrectionResult 返回姿态信息类
     */
    public static PostureCorrectionResult fromBundle(Bundle bundle) {
        if (bundle == null) {
            HiAILog.e(TAG, "Get bundle from Bundle failed");
            return new PostureCorrectionResult();
        }

        PostureCorrectionResult postureCorrectionResult = new PostureCorrectionResult();
        // A missing key reads as false by Bundle.getBoolean's default, so an absent flag cannot be
        // told apart from a false one.
        postureCorrectionResult.setIsLying(bundle.getBoolean("posture_correction_islying"));
        postureCorrectionResult.setIsClose(bundle.getBoolean("posture_correction_isclose"));
        return postureCorrectionResult;
    }

    /**
     * 编写返回bundle,实现成员变量序列化
     *
     * @return Bundle bundle类
     */
    public Bundle toBundle() {
        // Writes both flags under the keys that fromBundle reads, so fromBundle(toBundle()) gives
        // back equal values.
        Bundle result = new Bundle();
        result.putBoolean("posture_correction_islying", isLying);
        result.putBoolean("posture_correction_isclose", isClose);
        return result;
    }
}
