package com.huawei.vision.server.dft;

import android.content.Context;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.SharePreferenceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * utils of dft.
 */
public class DftUtils {
    private static final String COMMA = ",";

    private static final String TAG = "DftUtils";

    /**
     * Static helpers only; never instantiated.
     */
    private DftUtils() {
    }

    /**
     * get latest upload time for a certain eventId
     *
     * @param context context
     * @param eventId id of event
     * @return date time of latest upload
     */
    public static Date getLastUploadTime(Context context, int eventId) {
        // Each event has its own key, e.g. event 907015711 is stored under "time_907015711".
        String preferenceKey = DftConstants.PREFERENCE_TIME_PREFIX + String.valueOf(eventId);
        String lastUploadTime = SharePreferenceUtils.getString(context, DftConstants.PREFERENCE_FILE_NAME, preferenceKey, "");
        if (TextUtils.isEmpty(lastUploadTime)) {
            GalleryLog.debug(TAG, "No last upload record for " + eventId);
            return null;
        }
        // The stored string carries no zone, so it is parsed with the same default locale and time
        // zone used by setLastUploadTime. A parse failure returns null, just like a missing
        // record.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DftConstants.PREFERENCE_TIME_FORMAT);
        Date date = null;
        try {
            date = dateFormat.parse(lastUploadTime);
        } catch (ParseException e) {
            GalleryLog.debug(TAG, "Unparseable using " + dateFormat);
        }
        return date;
    }

    /**
     * set latest upload time
     * @param context context
     * @param eventId id of event
     */
    public static void setLastUploadTime(Context context, int eventId) {
        if (context == null) {
            return;
        }
        // The stored time has second precision, in the pattern from PREFERENCE_TIME_FORMAT.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DftConstants.PREFERENCE_TIME_FORMAT);
        String newLastTime = dateFormat.format(new Date());
        String preferenceInfo = DftConstants.PREFERENCE_TIME_PREFIX + eventId;
        SharePreferenceUtils.putString(context, DftConstants.PREFERENCE_FILE_NAME, preferenceInfo, newLastTime);
        GalleryLog.debug(TAG, "setLastUploadTime: " + eventId + "," + newLastTime);
    }

    /**
     * generate 2d array for stored data
     *
     * @param context context
     * @param key key
     * @return 2d data
     */
    public static int[][] gen2dData(Context context, String key) {
        // Parses "a:b,c:d" into rows split on colons, e.g. "3:10,5:2" gives {{3,10},{5,2}}. Rows
        // may differ in length.
        if (context == null) {
            return new int[0][0];
        }
        String labelsStr = readStringValueByKey(context, key);
        // An empty stored string splits into one empty element, which fails to parse and ends in
        // the reset branch below.
        String[] labels = labelsStr.split(COMMA);
        int[][] res = new int[labels.length][];
        for (int i = 0; i < labels.length; i++) {
            String[] array = labels[i].split(":");
            res[i] = new int[array.length];
            for (int j = 0; j < array.length; j++) {
                try {
                    // Any non-numeric part erases the stored value and returns an empty array, so
                    // bad data is not parsed again.
                    res[i][j] = Integer.parseInt(array[j]);
                } catch (NumberFormatException exception) {
                    GalleryLog.error(TAG, "gen2dData for " + labelsStr + ", exception: " + exception.getMessage());
                    writeStringValueByKey(context, key, "");
                    return new int[0][0];
                }
            }
        }
        return res;
    }

    /**
     * read a int value from share preferences
     * @param context context
     * @param key key of data
     * @return the result read from share preferences
     */
    public static int readIntValueByKey(Context context, String key) {
        // Returns 0 when the key is absent.
        return SharePreferenceUtils.getInt(context, DftConstants.PREFERENCE_FILE_NAME, key, 0);
    }

    /**
     * write a int data to share preferences
     *
     * @param context   context
     * @param key       key of data
     * @param destValue int data
     */
    public static void writeIntValueByKey(Context context, String key, int destValue) {
        SharePreferenceUtils.putInt(context, DftConstants.PREFERENCE_FILE_NAME, key, destValue);
    }

    /**
     * read a string value from share preferences
     * @param context context
     * @param key key of data
     * @return the result read from share preferences
     */
    public static String readStringValueByKey(Context context, String key) {
        // Returns an empty string when the key is absent.
        return SharePreferenceUtils.getString(context, DftConstants.PREFERENCE_FILE_NAME, key, "");
    }

    /**
     * write a String data to share preferences
     *
     * @param context   context
     * @param key       key of data
     * @param destValue String data
     */
    public static void writeStringValueByKey(Context context, String key, String destValue) {
        SharePreferenceUtils.putString(context, DftConstants.PREFERENCE_FILE_NAME, key, destValue);
    }

    /**
     * judge whether it is a permitted time to upload discription: if
     * an interval between lastTime and nowTime is larger than 24 hours
     * then upload data, otherwise not.
     *
     * @param context context
     * @param eventId id of event
     * @return true if permitted time.
     */
    public static boolean permitUpload(Context context, int eventId) {
        // A null context never permits upload.
        if (context == null) {
            return false;
        }
        Date lastTime = getLastUploadTime(context, eventId);
        Date nowTime = new Date();
        // A negative delta, from a clock set back, keeps upload blocked until a full day has
        // passed since the stored time.
        if (lastTime != null) {
            long millis = nowTime.getTime() - lastTime.getTime();
            String lastTimeStr = lastTime.toString();
            String nowTimeStr = nowTime.toString();
            GalleryLog.debug(TAG, "lastTime is " + lastTimeStr
                + " , now is " + nowTimeStr
                + ", delta is " + millis + " ms");
            return (millis >= DftConstants.MS_PER_DAY);
        }
        // No record, or an unparseable one, permits upload.
        return true;
    }

    /**
     * Clears the data stored under a key once it was uploaded or cannot be.
     *
     * @param key key of data
     */
    public static void clearLocalData(String key) {
        writeStringValueByKey(DftManager.getContext(), key, "");
    }
}
