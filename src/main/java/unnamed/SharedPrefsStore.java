/*
 * Singleton wrapper over Android SharedPreferences that chooses, per file name, between
 * device-protected storage and normal storage. A static set of known names marks files kept in
 * device-protected storage, and init seeds it from a registry file. Names first used during direct
 * boot are added both to that set and to the registry. Every access goes through getPreferences,
 * and the write paths catch and log failures. Files registered in earlier runs resolve to
 * device-protected storage only after init has loaded the registry.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.AppContext;
import com.huawei.hvi.ability.util.ArrayUtils;
import com.huawei.hvi.ability.util.StringUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Deprecated
public final class SharedPrefsStore {

    private static final String TAG = "SPStoreMgr";

    /**
     * Registry file: each key is the name of a file kept in device-protected storage.
     */
    private static final String PROTECTED_SP = "sp_context_map";

    /**
     * Used when a caller passes a null or empty name.
     */
    private static final String DEFAULT_SP = "default_sp";

    private static final SharedPrefsStore INSTANCE = new SharedPrefsStore();

    /**
     * Names resolved to device-protected storage; static, so shared by the single instance.
     */
    private static final Set<String> spNames = new HashSet<>();

    private SharedPrefsStore() {
    }

    /**
     * 初始化
     */
    public void init() {
        // 把系统SharePreferences也加到信任文件名中
        spNames.add(PROTECTED_SP);
        // The registry is loaded only when a device-protected context exists; otherwise only the
        // registry name itself is known.
        Context directBootContext = AppContext.getDeviceProtectedStorageContext();
        if (directBootContext != null) {
            loadSpNames();
            Logger.i(TAG, "SPStoreMgr init. loadMapping");
        } else {
            Logger.e(TAG, "SPStoreMgr init. DeviceProtectedStorageContext");
        }
    }

    private void loadSpNames() {
        // Goes through getPreferences; the registry name is already in the set, so it opens from
        // device-protected storage when one is available.
        Map<String, ?> namesMap = getAll(PROTECTED_SP);
        if (ArrayUtils.isNotEmpty(namesMap)) {
            // Only the keys matter; the stored "true" values are not read.
            spNames.addAll(namesMap.keySet());
        }
    }

    /**
     * 获取单例
     */
    public static SharedPrefsStore getInstance() {
        return INSTANCE;
    }

    /**
     * 是否包含键
     */
    public boolean contains(String key) {
        return this.contains(null, key);
    }

    /**
     * 是否包含键
     */
    public boolean contains(String spName, String key) {
        boolean rtn = false;
        try {
            SharedPreferences prefs = getPreferences(spName);
            if (prefs == null) {
                return false;
            }
            rtn = prefs.contains(key);
        } catch (Exception e) {
            Logger.e(TAG, "contains failed.", e);
        }
        return rtn;
    }

    /**
     * 存入
     */
    public void putString(String spName, String key, String value) {
        try {
            SharedPreferences prefs = getPreferences(spName);
            if (prefs == null) {
                return;
            }
            Editor editor = prefs.edit();
            editor.putString(key, value);
            // apply writes asynchronously; commitString below uses commit, which writes before
            // returning.
            editor.apply();
        } catch (Exception e) {
            Logger.e(TAG, "put failed.", e);
        }
    }

    /**
     * 存入
     */
    public void commitString(String spName, String key, String value) {
        try {
            SharedPreferences prefs = getPreferences(spName);
            if (prefs == null) {
                return;
            }
            Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
            Logger.e(TAG, "commit failed.", e);
        }
    }

    /**
     * 获取String值
     */
    public String getString(String spName, String key, String defVal) {
        String rtn = defVal;

        // Unlike the writers, the getters catch nothing, so an exception from getPreferences
        // reaches the caller.
        SharedPreferences prefs = getPreferences(spName);
        if (prefs == null) {
            return rtn;
        }
        // defVal comes back when the key is absent; a stored value of another type makes
        // SharedPreferences throw ClassCastException.
        return prefs.getString(key, defVal);
    }

    /**
     * 获取bool值
     */
    public boolean getBoolean(String spName, String key, boolean defVal) {
        boolean rtn = defVal;

        SharedPreferences prefs = getPreferences(spName);
        if (prefs == null) {
            return rtn;
        }
        return prefs.getBoolean(key, defVal);
    }

    /**
     * 获取long值
     */
    public long getLong(String spName, String key, long defVal) {
        long rtn = defVal;
        SharedPreferences prefs = getPreferences(spName);
        if (prefs == null) {
            return rtn;
        }
        return prefs.getLong(key, defVal);
    }

    /**
     * 获取 int 值
     */
    public int getInt(String spName, String key, int defVal) {
        int rtn = defVal;
        SharedPreferences prefs = getPreferences(spName);
        if (prefs == null) {
            return rtn;
        }
        return prefs.getInt(key, defVal);
    }

    /**
     * 获取 float 值
     */
    public float getFloat(String spName, String key, float defVal) {
        float rtn = defVal;
        SharedPreferences prefs = getPreferences(spName);
        if (prefs == null) {
            return rtn;
        }
        return prefs.getFloat(key, defVal);
    }

    /**
     * 从存储器中删除
     */
    public void remove(String key) {
        this.remove(null, key);
    }

    /**
     * 从存储器中删除
     */
    public void remove(String spName, String key) {
        try {
            SharedPreferences prefs = getPreferences(spName);
            if (prefs == null) {
                return;
            }
            Editor editor = prefs.edit();
            editor.remove(key);
            editor.apply();
        } catch (Exception e) {
            Logger.e(TAG, "remove failed.", e);
        }
    }

    /**
     * 清除指定存储区
     */
    public void clear() {
        this.clear(null);
    }

    /**
     * 清除指定存储区
     */
    public void clear(String spName) {
        try {
            SharedPreferences prefs = getPreferences(spName);
            if (prefs == null) {
                return;
            }
            Editor editor = prefs.edit();
            editor.clear();
            editor.apply();
        } catch (Exception e) {
            Logger.e(TAG, "clear failed.", e);
        }
    }

    /**
     * 清除指定存储区
     */
    public void clearCommit(String spName) {
        try {
            SharedPreferences prefs = getPreferences(spName);
            if (prefs == null) {
                return;
            }
            Editor editor = prefs.edit();
            editor.clear();
            editor.commit();
        } catch (Exception e) {
            Logger.e(TAG, "commit clear failed.", e);
        }
    }

    /**
     * 获取指定存储区的所有键值对
     */
    public Map<String, ?> getAll() {
        return this.getAll(null);
    }

    /**
     * 获取指定存储区的所有键值对
     */
    public Map<String, ?> getAll(String spName) {
        // Stays null, not an empty map, when an exception is caught.
        Map<String, ?> rtn = null;
        try {
            SharedPreferences prefs = getPreferences(spName);
            if (prefs == null) {
                return rtn;
            }
            rtn = prefs.getAll();
        } catch (Exception e) {
            Logger.e(TAG, "get all.", e);
        }
        return rtn;
    }

    /**
     * 获取SharePrfrences
     */
    private SharedPreferences getPreferences(String spName) {
        Context ctx;
        String finalSpName = spName;
        // A null or empty name falls back to default_sp.
        if (StringUtils.isEmpty(finalSpName)) {
            finalSpName = DEFAULT_SP;
        }
        // 查找
        if (!spNames.contains(finalSpName)) {
            if (AppContext.isDirectBootStatus()) {
                // Added before putString, which itself calls getPreferences for the registry; each
                // name enters the set before its nested write, so the recursion ends within two
                // nested calls.
                spNames.add(finalSpName);
                putString(PROTECTED_SP, finalSpName, "true");
                Logger.i(TAG, "use DeviceProtectedStorageContext,spName=" + spName);
                // getStorageContext already falls back to the app context, so ctx is null only
                // when both contexts are missing.
                ctx = getStorageContext();
                if (ctx != null) {
                    return ctx.getSharedPreferences(finalSpName, Context.MODE_PRIVATE);
                }
                Logger.e(TAG, "getDeviceProtectedStorageContext failed.spName=" + spName);
            }
        } else {
            // A known name always tries device-protected storage, even outside direct boot, so a
            // registered file keeps being read from the same place.
            ctx = getStorageContext();
            if (ctx != null) {
                return ctx.getSharedPreferences(finalSpName, Context.MODE_PRIVATE);
            }
            Logger.e(TAG, "getDeviceProtectedStorageContext failed.spName=" + spName);
        }
        // Reached for unregistered names outside direct boot and when no storage context was
        // obtained.
        return AppContext.getContext().getSharedPreferences(finalSpName, Context.MODE_PRIVATE);
    }

    /**
     * 获取上下文
     */
    private Context getStorageContext() {
        // Falls back to the normal app context when no device-protected context is available.
        Context storageCtx = AppContext.getDeviceProtectedStorageContext();
        if (storageCtx != null) {
            return storageCtx;
        }
        return AppContext.getContext();
    }
}
