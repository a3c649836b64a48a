/*
 * Keeps the search index's version and language in the private "index-info" preferences file, so
 * they survive restarts. Setters write with apply, which updates memory at once and writes to disk
 * in the background. Getters return 0 or null until something has been stored.
 */
package com.huawei.gallery.search.model;

import android.content.Context;
import android.content.SharedPreferences;

public class IndexInfo {

    private Context mContext;

    public IndexInfo(Context context) {
        mContext = context;
    }

    public void setVersion(int version) {
        getPreferences().edit().putInt("index-version", version).apply();
    }

    public int getVersion() {
        int version = getPreferences().getInt("index-version", 0);
        return version;
    }

    public void setLanguage(String language) {
        getPreferences().edit().putString("index-language", language).apply();
    }

    public String getLanguage() {
        String language = getPreferences().getString("index-language", null);
        return language;
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences("index-info", Context.MODE_PRIVATE);
    }
}
