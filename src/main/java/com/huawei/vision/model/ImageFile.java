/*
 * Wraps one row of the gallery_media table, read through ProviderURI.MERGE_URI, and holds its
 * hash, file path, orientation and an ExifInfo built from the camera perception column. The
 * constructor reads columns by position, so the cursor must have been queried with
 * getProjection(), whose order puts hash at 0, path at 1, orientation at 2 and camera perception
 * at 5.
 */
package com.huawei.vision.model;

import android.database.Cursor;
import android.net.Uri;

import com.huawei.gallery.feature.galleryvision.basemodel.ProviderURI;

public class ImageFile {
    public static final int CLASSIFY_UNHANDLED = -1;

    public static final int CLASSIFY_CLOUD = -3;

    public static final String TABLE = "gallery_media";
    /**
     * Resolves to ProviderURI.MERGE_URI with the table name appended as a final path segment.
     */
    public static final Uri URI = ProviderURI.MERGE_URI.buildUpon().appendPath(TABLE).build();
    private static final String[] PROJECTION = {
        ColumnName.HASH, ColumnName.DATA, ColumnName.ORIENTATION,
        ColumnName.CATEGORY_ID, ColumnName.DATETAKEN, ColumnName.CAMERA_PERCEPTION
    };

    private String mHash;
    private String mData;
    private int mOrientation;
    private ExifInfo mExifInfo;

    public ImageFile(Cursor cursor) {
        mHash = cursor.getString(0);
        mData = cursor.getString(1);
        mOrientation = cursor.getInt(2);
        mExifInfo = getExifInfo(cursor);
    }

    public String getHash() {
        return mHash;
    }

    public void setHash(String hash) {
        mHash = hash;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }

    public int getOrientation() {
        return mOrientation;
    }

    /**
     * get ExifInfo
     *
     * @return exifinfo
     */
    public ExifInfo getExifInfo() {
        return mExifInfo;
    }

    /**
     * A null or empty perception string leaves every ExifInfo field at its default, including null
     * scene labels. A non-empty string that fails to parse still sets the scene labels to an empty
     * array and sets the capture mode and front-camera flag to -1.
     */
    private ExifInfo getExifInfo(Cursor cursor) {
        ExifInfo exifInfo = new ExifInfo();
        String camPerception = cursor.getString(5);
        if (camPerception != null && camPerception.length() > 0) {
            CamPerceptionInfo info = new CamPerceptionInfo(camPerception);
            exifInfo.setSceneLabelContent(info.getScene());
            exifInfo.setCaptureMode(info.getCaptureMode());
            exifInfo.setFrontCamera(info.getFrontCamera());
        }
        return exifInfo;
    }

    @Override
    public String toString() {
        return "path:" + mData + ", orientation: " + mOrientation;
    }

    private int getExifVersion(ExifInfo exifInfo) {
        boolean hasLocationAttr = exifInfo.getShotTime() != ExifInfo.DEFAULT_SHOT_TIME
            || exifInfo.getCityName() != ExifInfo.DEFAULT_CITY_NAME;
        boolean hasCaptureAttr = exifInfo.getCaptureMode() != ExifInfo.DEFAULT_CAPTURE_MODE
            || exifInfo.getFrontCamera() != ExifInfo.DEFAULT_FRONT_CAMERA;
        if (hasLocationAttr || exifInfo.getSceneLabelContent() != null || hasCaptureAttr) {
            return ExifInfo.EXIF_VERSION_VALID;
        }
        return ExifInfo.EXIF_VERSION_INVALID;
    }

    /**
     * get items' specification for searching
     *
     * @return a copy of the projection columns
     */
    public static String[] getProjection() {
        // Returns a clone so callers cannot alter the shared static column order that the
        // constructor depends on.
        return PROJECTION.clone();
    }

    /**
     * Lists more columns than the projection uses; the constructor reads only the ones named in
     * PROJECTION.
     */
    public interface ColumnName {
        String HASH = "hash";
        String DATA = "_data";
        String SEARCH_DATA_STATUS = "search_data_status";
        String DATE_MODIFIED = "showDateToken";
        String DATETAKEN = "datetaken";
        String ORIENTATION = "orientation";
        String CATEGORY_ID = "category_id";
        String CAMERA_PERCEPTION = "cam_perception";
    }
}
