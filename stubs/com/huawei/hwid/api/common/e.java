/*
 * Stand-in for the account kit's account client (com.huawei.hwid.api.common, a sign-in service of
 * the maker, not rebuilt). No account service runs on this device: no account is signed in, so an
 * account query and a user info request both end in an error.
 */

package com.huawei.hwid.api.common;

import android.content.Context;
import android.os.Bundle;

import com.huawei.cloudservice.CloudRequestHandler;
import com.huawei.cloudservice.LoginHandler;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.helper.handler.ErrorStatus;

/**
 * A signed-in account as the account service hands it over, and the account queries.
 */
public class e {
    /**
     * The error given when no account service answers.
     */
    public static final int ERROR_NO_SERVICE = -1;

    private final HwAccount mAccount = new HwAccount();

    /**
     * The account's data.
     */
    public HwAccount a() {
        return mAccount;
    }

    /**
     * Asks the account service for the user's info: without a service the handler hears an error.
     */
    public void a(Context context, String type, CloudRequestHandler handler) {
        if (handler != null) {
            handler.onError(new ErrorStatus(ERROR_NO_SERVICE, "no account service"));
        }
    }

    /**
     * Asks the account service for the accounts of the type: without a service the handler hears
     * an error.
     */
    public static void a(Context context, String type, Bundle options, LoginHandler handler) {
        if (handler != null) {
            handler.onError(new ErrorStatus(ERROR_NO_SERVICE, "no account service"));
        }
    }
}
