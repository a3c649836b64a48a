/*
 * Sends distributed SDK events to four separate listener registries: device changes, data changes,
 * data-service connection and distributed group ids. Each registry is a WeakHashMap used as a set
 * and guarded by its own lock. Register and unregister methods change the map under that lock.
 * Each dispatch method copies the keys under the lock and then calls the listeners outside it, so
 * a callback can register or unregister without a ConcurrentModificationException and without
 * holding the lock.
 */
package com.huawei.gallery.distributeshare;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.feature.distributeshare.OnDataServiceConnectListener;
import com.huawei.gallery.feature.distributeshare.OnDeviceChangeListener;
import com.huawei.gallery.feature.search.DistributedGroupListener;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Holds weakly referenced listeners and dispatches distributed SDK callbacks to them.
 */
public class SdkListenerHolder
        implements OnDataChangedListener, OnDeviceChangeListener {
    private static final MyPrinter LOG = new MyPrinter(LogTags.getDistributeSharedTag("SdkListenerHolder"));
    // Placeholder value for the weak listener maps
    private static final Object NULL = new Object();
    /**
     * Because the keys are weak, a listener is dropped once nothing else holds it strongly, so a
     * registrant must keep its own reference to keep receiving callbacks.
     */
    private final Map<OnDeviceChangeListener, Object> mOnDeviceChangeListenerSet
            = new WeakHashMap<OnDeviceChangeListener, Object>();
    private final Map<OnDataChangedListener, Object> mOnDataChangeListenerMap
            = new WeakHashMap<OnDataChangedListener, Object>();
    private final Map<DistributedGroupListener, Object> mDistributeGroupListenerMap
            = new WeakHashMap<DistributedGroupListener, Object>();
    private final Map<OnDataServiceConnectListener, Object> mDistributeDataServiceListenerMap
            = new WeakHashMap<OnDataServiceConnectListener, Object>();
    /**
     * The locks are static, so every SdkListenerHolder instance shares them, while each instance
     * has its own maps.
     */
    private static final Object DEVICE_CHANGE_LISTENER_LOCK = new Object();
    private static final Object DATA_CHANGE_LISTENER_LOCK = new Object();
    private static final Object GROUP_RECEIVED_LISTENER_LOCK = new Object();
    private static final Object DATA_SERVICE_LISTENER_LOCK = new Object();

    public SdkListenerHolder() {
    }

    public void addListener(OnDeviceChangeListener listener) {
        synchronized (DEVICE_CHANGE_LISTENER_LOCK) {
            mOnDeviceChangeListenerSet.put(listener, NULL);
        }
    }

    public void addListener(OnDataChangedListener listener) {
        synchronized (DATA_CHANGE_LISTENER_LOCK) {
            mOnDataChangeListenerMap.put(listener, NULL);
        }
    }

    public void addServiceListener(OnDataServiceConnectListener listener) {
        synchronized (DATA_SERVICE_LISTENER_LOCK) {
            mDistributeDataServiceListenerMap.put(listener, NULL);
        }
    }

    public void removeListener(OnDeviceChangeListener listener) {
        synchronized (DEVICE_CHANGE_LISTENER_LOCK) {
            mOnDeviceChangeListenerSet.remove(listener);
        }
    }

    public void removeListener(OnDataChangedListener listener) {
        synchronized (DATA_CHANGE_LISTENER_LOCK) {
            mOnDataChangeListenerMap.remove(listener);
        }
    }

    public void removeServiceListener(OnDataServiceConnectListener listener) {
        synchronized (DATA_SERVICE_LISTENER_LOCK) {
            mDistributeDataServiceListenerMap.remove(listener);
        }
    }

    /**
     * This adds rather than replaces, so several group listeners can build up until
     * clearGroupReceivedListener empties the map.
     */
    public void setGroupReceivedListener(DistributedGroupListener listener){
        synchronized (GROUP_RECEIVED_LISTENER_LOCK){
            mDistributeGroupListenerMap.put(listener, NULL);
        }
    }

    public void clearGroupReceivedListener() {
        synchronized (GROUP_RECEIVED_LISTENER_LOCK) {
            mDistributeGroupListenerMap.clear();
        }
    }

    @Override
    public void onDataChanged(int typeId, String deviceId, String data) {
        Set<OnDataChangedListener> clone;
        synchronized (DATA_CHANGE_LISTENER_LOCK) {
            clone = new HashSet<OnDataChangedListener>(
                    mOnDataChangeListenerMap.keySet());
        }
        // One try surrounds the whole loop, so an exception from one listener ends delivery to the
        // rest for this event, and the exception is only logged.
        try {
            for (OnDataChangedListener listener : clone) {
                // Logging for each listener here depends on the policy flag, unlike
                // onDeviceChanged, which always logs.
                if (DistributeSharePolicy.IS_SUPPORT_DISTRIBUTED_LOG_OUTPUT) {
                    LOG.i(listener + " onDataChanged " + typeId);
                }
                // A WeakHashMap accepts a null key, so a null entry can appear in the copy and is
                // skipped here.
                if (listener != null) {
                    listener.onDataChanged(typeId, deviceId, data);
                }
            }
        } catch (SecurityException se) {
            LOG.e("handle data change callback SecurityException");
        } catch (Exception e) {
            LOG.e("handle data changed callback exception");
        }
    }

    @Override
    public void onDeviceChanged() {
        Set<OnDeviceChangeListener> clone;
        synchronized (DEVICE_CHANGE_LISTENER_LOCK) {
            clone = new HashSet<OnDeviceChangeListener>(
                    mOnDeviceChangeListenerSet.keySet());
        }
        // As in onDataChanged, the first listener that throws stops the remaining listeners for
        // this event.
        try {
            for (OnDeviceChangeListener listener : clone) {
                LOG.i(listener + " onDeviceChanged");
                if (listener != null) {
                    listener.onDeviceChanged();
                }
            }
        } catch (SecurityException se) {
            LOG.e("handle device changed callback SecurityException");
        }catch (Exception e) {
            LOG.e("handle device changed callback exception");
        }
    }

    /**
     * Uses the same copy-then-dispatch order as onDataChanged and notifies connection listeners
     * with no arguments.
     */
    public void onServiceConnected() {
        LOG.i("onServiceConnected is called");
        Set<OnDataServiceConnectListener> temp;
        synchronized (DATA_SERVICE_LISTENER_LOCK) {
            temp = new HashSet<OnDataServiceConnectListener>(
                    mDistributeDataServiceListenerMap.keySet());
        }

        try {
            for (OnDataServiceConnectListener dataListener : temp) {
                dataListener.onServiceConnected();
            }
        } catch (SecurityException se) {
            LOG.e("onServiceConnected SecurityException");
        } catch (Exception e) {
            LOG.e("onServiceConnected exception");
        }
    }

    /**
     * Passes the received group id unchanged to each registered group listener, copying the set
     * under the lock before dispatching.
     */
    public void onGroupReceived(String groupId) {
        Set<DistributedGroupListener> groupListeners;
        synchronized (GROUP_RECEIVED_LISTENER_LOCK) {
            groupListeners = new HashSet<>(mDistributeGroupListenerMap.keySet());
        }
        try {
            for (DistributedGroupListener listener : groupListeners) {
                listener.onDistributedGroupIdReceived(groupId);
            }
        } catch (SecurityException se) {
            LOG.e("onGroupReceived SecurityException");
        } catch (Exception e) {
            LOG.e("onGroupReceived exception");
        }
    }
}
