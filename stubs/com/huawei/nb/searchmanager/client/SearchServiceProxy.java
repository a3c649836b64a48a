/*
 * Stand-in for the device search service client (com.huawei.nb.searchmanager). The device service
 * keeps a shared search index of records from this and the user's other devices. This stand-in
 * keeps that index in memory in the app process: records are written by update, removed by delete
 * and clearIndex, and searched through SearchSession. No other device is reachable, so the index
 * holds the records that were written to it.
 */

package com.huawei.nb.searchmanager.client;

import android.content.Context;
import android.util.Log;

import com.huawei.nb.searchmanager.client.connect.ServiceConnectCallback;
import com.huawei.nb.searchmanager.client.listener.IIndexChangeListener;
import com.huawei.nb.searchmanager.client.model.ChangedIndexContent;
import com.huawei.nb.searchmanager.client.model.IndexData;
import com.huawei.nb.searchmanager.client.model.IndexForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Client of the search service: connection, index schema, writes and search sessions.
 */
public class SearchServiceProxy {
    private static final String TAG = "SearchServiceProxy";
    /**
     * What getIndexFormVersion answers for a caller that never set a schema.
     */
    private static final int VERSION_NOT_SET = -4;
    private static final String DEFAULT_PRIMARY_KEY = "d_id";
    private static final int API_VERSION = 3;

    /**
     * The service's index: group id to records by primary key. Shared by every proxy of the
     * process, as the device service is shared by its clients.
     */
    private static final Map<String, LinkedHashMap<String, IndexData>> GROUPS = new HashMap<>();
    private static final Map<String, Integer> FORM_VERSIONS = new HashMap<>();
    private static final Map<String, String> PRIMARY_KEYS = new HashMap<>();
    private static final Map<String, List<IIndexChangeListener>> LISTENERS = new HashMap<>();

    private final Context mContext;
    private ServiceConnectCallback mCallback;
    private volatile boolean mIsConnected;

    public SearchServiceProxy(Context context) {
        mContext = context;
    }

    public static int getApiVersion() {
        return API_VERSION;
    }

    /**
     * Binds to the service; the callback hears onConnect when the service is there.
     */
    public void connect(ServiceConnectCallback callback) {
        mCallback = callback;
        if (!SearchClientUtils.isSupportHwSearchService(mContext)) {
            Log.w(TAG, "connect: no search service on this device");
            return;
        }
        mIsConnected = true;
        if (callback != null) {
            callback.onConnect();
        }
    }

    public void disconnect() {
        if (!mIsConnected) {
            return;
        }
        mIsConnected = false;
        if (mCallback != null) {
            mCallback.onDisconnect();
        }
    }

    public boolean hasConnected() {
        return mIsConnected;
    }

    /**
     * A session over the whole index; null while not connected.
     */
    public SearchSession beginSearch(String groupId, String packageName) {
        return mIsConnected ? new SearchSession(snapshot()) : null;
    }

    public void endSearch(String groupId, String packageName, SearchSession session) {
        if (session != null) {
            session.close();
        }
    }

    public int getIndexFormVersion(String packageName) {
        synchronized (GROUPS) {
            return FORM_VERSIONS.getOrDefault(packageName, VERSION_NOT_SET);
        }
    }

    /**
     * Stores the caller's schema version and primary key field. Returns 1 on success, 0 when
     * not connected or the schema is empty.
     */
    public int setIndexForm(String packageName, int version, List<IndexForm> forms) {
        if (!mIsConnected || forms == null || forms.isEmpty()) {
            return 0;
        }
        synchronized (GROUPS) {
            FORM_VERSIONS.put(packageName, version);
            for (IndexForm form : forms) {
                if (form.isPrimaryKey()) {
                    PRIMARY_KEYS.put(packageName, form.getIndexFieldName());
                }
            }
        }
        return 1;
    }

    /**
     * Adds or replaces records by primary key. Returns the records that could not be written
     * (no connection or no primary key value).
     */
    public List<IndexData> update(String groupId, String packageName, List<IndexData> list) {
        List<IndexData> failed = new ArrayList<>();
        if (list == null) {
            return failed;
        }
        synchronized (GROUPS) {
            String primaryKey = PRIMARY_KEYS.getOrDefault(packageName, DEFAULT_PRIMARY_KEY);
            LinkedHashMap<String, IndexData> group = GROUPS.computeIfAbsent(groupId, key -> new LinkedHashMap<>());
            for (IndexData data : list) {
                String key = data == null ? null : data.getAsString(primaryKey);
                if (!mIsConnected || key == null || key.isEmpty()) {
                    failed.add(data);
                } else {
                    group.put(key, data.copy());
                }
            }
        }
        notifyChanged(groupId, failed.size() < list.size());
        return failed;
    }

    /**
     * Removes records by primary key; a key that is not in the index counts as removed. Returns
     * the records that could not be handled.
     */
    public List<IndexData> delete(String groupId, String packageName, List<IndexData> list) {
        List<IndexData> failed = new ArrayList<>();
        if (list == null) {
            return failed;
        }
        synchronized (GROUPS) {
            String primaryKey = PRIMARY_KEYS.getOrDefault(packageName, DEFAULT_PRIMARY_KEY);
            LinkedHashMap<String, IndexData> group = GROUPS.get(groupId);
            for (IndexData data : list) {
                String key = data == null ? null : data.getAsString(primaryKey);
                if (!mIsConnected || key == null) {
                    failed.add(data);
                } else if (group != null) {
                    group.remove(key);
                }
            }
        }
        notifyChanged(groupId, failed.size() < list.size());
        return failed;
    }

    /**
     * Removes a group's records whose field values are in the filter (field to allowed values);
     * an empty or null filter removes all. Returns 1 on success, 0 when not connected.
     */
    public int clearIndex(String groupId, String packageName, Map<String, List<String>> filter) {
        if (!mIsConnected) {
            return 0;
        }
        synchronized (GROUPS) {
            LinkedHashMap<String, IndexData> group = GROUPS.get(groupId);
            if (group != null) {
                group.values().removeIf(data -> SearchSession.matchesAll(data, filter));
            }
        }
        notifyChanged(groupId, true);
        return 1;
    }

    public void registerIndexChangeListener(String groupId, String packageName, IIndexChangeListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (GROUPS) {
            LISTENERS.computeIfAbsent(groupId, key -> new CopyOnWriteArrayList<>()).add(listener);
        }
    }

    public void unRegisterIndexChangeListener(String groupId, String packageName, IIndexChangeListener listener) {
        synchronized (GROUPS) {
            List<IIndexChangeListener> listeners = LISTENERS.get(groupId);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    private static void notifyChanged(String groupId, boolean isChanged) {
        if (!isChanged) {
            return;
        }
        List<IIndexChangeListener> listeners;
        synchronized (GROUPS) {
            listeners = LISTENERS.get(groupId);
        }
        if (listeners == null) {
            return;
        }
        for (IIndexChangeListener listener : listeners) {
            listener.onDataChanged(groupId, new ChangedIndexContent());
        }
    }

    private static List<IndexData> snapshot() {
        List<IndexData> records = new ArrayList<>();
        synchronized (GROUPS) {
            for (LinkedHashMap<String, IndexData> group : GROUPS.values()) {
                records.addAll(group.values());
            }
        }
        return records;
    }
}
