/*
 * Stand-in for the data bus SDK's IAuthMsgListener (com.huawei.hwddmp.authmsgservice): what a user
 * of AuthMsgService hears about its auth channels.
 */

package com.huawei.hwddmp.authmsgservice;

/**
 * Events of auth channels.
 */
public interface IAuthMsgListener {
    void onChannelOpened(long channelId, String pkgName, String extraInfo, boolean isServer);

    void onMsgReceived(long channelId, byte[] msg);

    void onChannelClosed(long channelId, String errInfo);

    void onServiceDied();
}
