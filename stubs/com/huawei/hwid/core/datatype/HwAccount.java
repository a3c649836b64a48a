/*
 * Stand-in for the account kit's account data (com.huawei.hwid.core.datatype, a sign-in service of
 * the maker, not rebuilt): no account is signed in on this device, so the names are unset.
 */

package com.huawei.hwid.core.datatype;

/**
 * The data of an account: its account name and its login user name.
 */
public class HwAccount {
    private String mAccountName;
    private String mLoginUserName;

    /**
     * The account name.
     */
    public String b() {
        return mAccountName;
    }

    /**
     * The login user name.
     */
    public String l() {
        return mLoginUserName;
    }
}
