/*
 * Fans out connectivity-change and battery-changed broadcasts to the listeners held in one shared
 * concurrent map. A single lazily created instance owns one receiver, which init registers for
 * both actions with the Application. registerReceiver and unRegisterReceiver add or drop listeners
 * keyed by an owner object. Each broadcast walks the map's live entries and calls onNetChanged or
 * onBatteryChanged on each listener.
 */
package com.huawei.android.hicloud.album.sdk.receiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.huawei.android.hicloud.album.sdk.util.LogUtil;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dispatches network and battery broadcasts to registered listeners
 *
 */
public class NetBatteryManager {
    private static final String TAG = "NetBatteryManager";
    /**
     * Keyed by owner object, so registering again with the same owner replaces its listener. A
     * concurrent map lets listeners be added or removed while onReceive is iterating, without
     * ConcurrentModificationException.
     */
    private ConcurrentHashMap<Object, ReceiverListener> mListenerMap = new ConcurrentHashMap<>();
    private CommonReceiver mReceiver = new CommonReceiver();

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization makes that creation happen once across threads.
     */
    private static class InstanceHolder {
        private static final NetBatteryManager INSTANCE = new NetBatteryManager();
    }

    private NetBatteryManager() {}

    public static NetBatteryManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * init
     *
     * @param context context parameter
     */
    public void init(Application context) {
        LogUtil.i(TAG, "init");
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering usually delivers the
        // current battery state to the receiver straight away.
        context.registerReceiver(mReceiver, filter);
    }

    /**
     * register
     *
     * @param register register
     * @param receiverListener receiverListener
     */
    public void registerReceiver(Object register, ReceiverListener receiverListener) {
        // ConcurrentHashMap rejects null keys and values, so this check turns that failure into a
        // clearer exception.
        if (register == null || receiverListener == null) {
            throw new IllegalArgumentException("register or receiverListener can not be null");
        }
        mListenerMap.put(register, receiverListener);
    }

    /**
     * unregister
     *
     * @param register register
     */
    public void unRegisterReceiver(Object register) {
        // An owner that was never registered is a no-op, while a null owner makes
        // ConcurrentHashMap throw NullPointerException.
        mListenerMap.remove(register);
    }

    public class CommonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                LogUtil.e(TAG, "onReceive intent is null");
                return;
            }

            String action;
            try {
                action = intent.getAction();
            } catch (Exception exp) {
                LogUtil.e(TAG, "onReceive getAction error: " + exp.toString());
                return;
            }
            LogUtil.i(TAG, "onReceive action: " + action);
            // The entry set is a weakly consistent live view, so a listener added or removed
            // during dispatch may or may not be called.
            Set<Map.Entry<Object, ReceiverListener>> set = mListenerMap.entrySet();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                for (Map.Entry<Object, ReceiverListener> nextLs : set) {
                    ReceiverListener ls = nextLs.getValue();
                    if (ls == null) {
                        continue;
                    }
                    ls.onNetChanged(context, intent);
                }
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                for (Map.Entry<Object, ReceiverListener> nextLs : set) {
                    ReceiverListener ls = nextLs.getValue();
                    if (ls == null) {
                        continue;
                    }
                    ls.onBatteryChanged(context, intent);
                }
            } else {
                LogUtil.w(TAG, "not support action: " + action);
            }
        }
    }
}
