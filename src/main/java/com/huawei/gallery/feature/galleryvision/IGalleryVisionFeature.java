package com.huawei.gallery.feature.galleryvision;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.gallery.feature.IFeature;

import java.util.Optional;

/**
 * the vision feature's interface
 *
 **/
public interface IGalleryVisionFeature extends IFeature {
    String TAG = "IGalleryVisionFeature";
    String CLASS_PATH = "com.huawei.gallery.feature.galleryvision.IGalleryVisionFeature";
    /**
     * Both names are passed to AppFeatureLoader.loadFeature. If either string stops matching its
     * class, GalleryVisionPolicy silently falls back to its no-op instance and reports the feature
     * as unsupported.
     */
    String ENTRY_CLASS_PATH =
            "com.huawei.gallery.featurelayer.feature.dynamic.GalleryVisionFeatureEntry";

    /**
     * start vision service
     * @param context current context
     * @param mIntent vision intent
     */
    void startVisionService(Context context, Intent mIntent, boolean isCallProcess);

    /**
     * stop vision service
     * @param context current context
     * @param mIntent vision intent
     */
    void stopVisionService(Context context, Intent mIntent);

    /**
     * get current battery
     * @param intent battery changed intent
     * @return current battery
     */
    int getCurrentBattery(Intent intent);

    /**
     * init VisionManager
     * @param mApp application
     */
    void initVisionManager(Application mApp);

    /**
     * quit VisionManager
     */
    void quitVisionManager();

    /**
     * cancel notification
     * @param context current context
     * @param intent cancel notification intent
     */
    void cancelNotification(Context context, Intent intent);

    /**
     * get display portrait query tag
     * @return query tag
     */
    String getQueryDisplayPortraitTag();

    /**
     * query display portrait info
     * @param db SQLiteDatabase
     * @return Cursor
     */
    Optional<Cursor> queryDisplayPortraitInfo(SQLiteDatabase db);

    /**
     * Returns the vision algorithm version for this context. The no-op fallback returns -1,
     * matching Constants.INVALID_VERSION.
     */
    int getAlgoVersion(Context context);
}
