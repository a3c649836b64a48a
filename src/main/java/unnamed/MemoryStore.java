/*
 * Process-wide in-memory key-value store split into named sub-stores, all guarded by one lock.
 * Each accessor resolves its sub-store through getStore. getStore maps a null or empty name to a
 * default store and creates missing stores on first touch, so reads also create empty stores.
 * Typed getters read the raw object and convert it, returning a minimum-value sentinel or false
 * when the key is missing, of another type, or not parsed.
 */
package unnamed;

import com.huawei.hvi.ability.util.MathUtils;
import com.huawei.hvi.ability.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public final class MemoryStore {
    /**
     * Single shared instance; the constructor is private.
     */
    public static final MemoryStore INSTANCE = new MemoryStore();
    /**
     * Guards stores and every sub-map; getStore changes stores, so it is only called while this
     * lock is held.
     */
    private final Object lock = new Object();
    /**
     * Sub-store maps are never returned to callers; copyAll hands out a fresh map.
     */
    private Map<String, HashMap<String, Object>> stores = new HashMap<>();


    private MemoryStore() {
    }

    public static MemoryStore getInstance() {
        return INSTANCE;
    }


    public boolean contains(String key) {
        return this.contains(null, key);
    }

    public boolean contains(String storeName, String key) {
        boolean containsStore = false;
        // Empty keys are never found, and the check happens before locking.
        if (StringUtils.isEmpty(key)) {
            return false;
        }
        synchronized (lock) {
            HashMap<String, Object> subStore = getStore(storeName);
            containsStore = subStore.containsKey(key);
        }
        return containsStore;
    }

    /**
     * Snapshot taken under the lock, so later writes do not show in the returned map, though the
     * value objects are the same ones.
     */
    public Map<String, Object> copyAll(String storeName) {
        Map<String, Object> copy = new HashMap<>();
        synchronized (lock) {
            HashMap<String, Object> subStore = getStore(storeName);
            copy.putAll(subStore);
        }
        return copy;
    }


    public void put(String key, Object value) {
        this.put(null, key, value);
    }

    public void put(String storeName, String key, Object value) {
        // Empty keys are ignored; a null value is stored, so getObject returns null for it while
        // contains still reports the key.
        if (StringUtils.isEmpty(key)) {
            return;
        }
        synchronized (lock) {
            HashMap<String, Object> subStore = getStore(storeName);
            subStore.put(key, value);
        }
    }


    public Object getObject(String key) {
        return this.getObject(null, key);
    }

    public Object getObject(String storeName, String key) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        synchronized (lock) {
            HashMap<String, Object> subStore = getStore(storeName);
            return subStore.get(key);
        }
    }


    public String getString(String key) {
        return this.getString(null, key);
    }

    public String getString(String storeName, String key) {
        Object value = getObject(storeName, key);
        // Values are not converted: a stored Integer 5 gives null here.
        if (value == null || !(value instanceof String)) {
            return null;
        }
        return (String) value;
    }


    public int getInt(String key) {
        return this.getInt(null, key);
    }

    public int getInt(String storeName, String key) {
        Object value = getObject(storeName, key);
        if (value == null) {
            // Integer.MIN_VALUE marks a missing or unusable value; a stored Long is not narrowed
            // and also gives MIN_VALUE.
            return Integer.MIN_VALUE;
        }
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof String) {
            // Strings are parsed by MathUtils.parseInt, with MIN_VALUE passed as the fallback.
            return MathUtils.parseInt((String) value, Integer.MIN_VALUE);
        }
        return Integer.MIN_VALUE;
    }


    public long getLong(String key) {
        return this.getLong(null, key);
    }

    public long getLong(String storeName, String key) {
        Object value = getObject(storeName, key);
        if (value == null) {
            return Long.MIN_VALUE;
        }
        if (value instanceof Long) {
            return (Long) value;
        }
        if (value instanceof String) {
            return MathUtils.parseLong((String) value, Long.MIN_VALUE);
        }
        return Long.MIN_VALUE;
    }


    public double getDouble(String key) {
        return this.getDouble(null, key);
    }

    public double getDouble(String storeName, String key) {
        Object value = getObject(storeName, key);
        if (value == null) {
            // Double.MIN_VALUE is the smallest positive double, so this sentinel is above zero,
            // unlike the int and long sentinels.
            return Double.MIN_VALUE;
        }
        if (value instanceof Double) {
            return (Double) value;
        }
        if (value instanceof String) {
            return MathUtils.parseDouble((String) value, Double.MIN_VALUE);
        }
        return Double.MIN_VALUE;
    }


    public float getFloat(String key) {
        return this.getFloat(null, key);
    }

    public float getFloat(String storeName, String key) {
        Object value = getObject(storeName, key);
        if (value == null) {
            // Float.MIN_VALUE is likewise the smallest positive float, not a negative number.
            return Float.MIN_VALUE;
        }
        if (value instanceof Float) {
            return (Float) value;
        }
        if (value instanceof String) {
            return MathUtils.parseFloat((String) value, Float.MIN_VALUE);
        }
        return Float.MIN_VALUE;
    }


    public boolean getBoolean(String key) {
        return this.getBoolean(null, key);
    }

    public boolean getBoolean(String storeName, String key) {
        Object value = getObject(storeName, key);
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            try {
                // parseBoolean is true only for "true" in any letter case; strings such as "yes"
                // or "1" give false.
                return Boolean.parseBoolean((String) value);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }


    public void remove(String key) {
        // Remove and clear go through getStore, so an unknown store name gets an empty store
        // created first.
        this.remove(null, key);
    }

    public void remove(String storeName, String key) {
        synchronized (lock) {
            HashMap<String, Object> subStore = getStore(storeName);
            subStore.remove(key);
        }
    }


    public void clear() {
        this.clear(null);
    }

    /**
     * Empties the sub-store but keeps its entry in stores.
     */
    public void clear(String storeName) {
        synchronized (lock) {
            HashMap<String, Object> subStore = getStore(storeName);
            subStore.clear();
        }
    }


    private HashMap<String, Object> getStore(String storeName) {
        // A null or empty name maps to the default store, so put(key, v) and put("", key, v) write
        // to the same map.
        if (StringUtils.isEmpty(storeName)) {
            storeName = "default_mem_store";
        }
        HashMap<String, Object> subStore = stores.get(storeName);
        // Created lazily; stores only grows, since no method removes a sub-store.
        if (subStore == null) {
            subStore = new HashMap<String, Object>();
            stores.put(storeName, subStore);
        }
        return subStore;
    }


}
