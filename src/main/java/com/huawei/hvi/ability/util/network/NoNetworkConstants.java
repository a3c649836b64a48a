/*
 * Holds a key name and three integer states, 0 to 2, for a no-network button.
 */
package com.huawei.hvi.ability.util.network;

@Deprecated
public interface NoNetworkConstants {
    String NO_NETWORK_BTN_STATE = "no_network_btn_state";
    int NO_NETWORK_BTN_STATE_INITIAL = 0;
    int NO_NETWORK_BTN_STATE_WATCH_OFFLINE = 1;
    int NO_NETWORK_BTN_STATE_NETWORK_CONNECTED = 2;
}
