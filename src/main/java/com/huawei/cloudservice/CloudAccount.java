/*
 * Wraps an e instance and reads account values through the HwAccount it returns. getLoginUserName
 * falls back to getAccountName when its own value is empty, and getUserInfo passes a context,
 * string and handler to the wrapped instance.
 */
package com.huawei.cloudservice;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwid.api.common.e;
import com.huawei.hwid.core.datatype.HwAccount;

public class CloudAccount {
    private e mAccount = null;

    public CloudAccount(e account) {
        this.mAccount = account;
    }

    @Deprecated
    public HwAccount getAccountData() {
        // A null wrapped instance is replaced by a new one here, so the getters work even after
        // construction with null.
        if (this.mAccount == null) {
            this.mAccount = new e();
        }
        return this.mAccount.a();
    }

    public String getAccountName() {
        return getAccountData().b();
    }

    public String getLoginUserName() {
        String loginUserName = getAccountData().l();
        // TextUtils.isEmpty counts both null and "" as empty, so either one yields the account
        // name.
        return TextUtils.isEmpty(loginUserName) ? getAccountName() : loginUserName;
    }

    public void getUserInfo(Context context, String str, CloudRequestHandler cloudRequestHandler) {
        this.mAccount.a(context, str, cloudRequestHandler);
    }
}
