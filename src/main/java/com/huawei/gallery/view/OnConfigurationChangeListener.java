/*
 * Callback that receives the new Configuration when the configuration changes.
 */
package com.huawei.gallery.view;

import android.content.res.Configuration;

public interface OnConfigurationChangeListener {

    /**
     * @param config new configuration
     */
    void onConfigurationChanged(Configuration config);
}
