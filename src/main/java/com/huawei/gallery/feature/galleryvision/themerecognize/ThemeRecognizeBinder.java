/*
 * Picks a theme code for a story (a group of gallery images sharing a story id) from the image
 * labels stored in the gallery's content providers. The constructor loads a per-theme prior and a
 * label-by-theme probability table from a raw text resource into static arrays that all instances
 * share. getThemeNameByStoryId first checks that the table loaded and that every image is
 * classified, then gathers the story's sub labels and scores each theme by summed log
 * probabilities. The best-scoring theme is then confirmed or replaced by NO_FEATURE_THEME using
 * per-image category ids, capture times and label sets gathered by getImageInfoList.
 */
package com.huawei.gallery.feature.galleryvision.themerecognize;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.RemoteException;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.photos.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no cache of query results: every call to getThemeNameByStoryId queries the providers
 * afresh; only the probability tables persist.
 */
public class ThemeRecognizeBinder {
    private static final String TAG = "ThemeRecognizeBinder";

    // Special theme types: birthday, party, graduate, night_out, sport,
    // travel, wedding.
    private static final int THEME_NUMBER = 7;
    /**
     * Returned when no theme scores inside the accepted range, or when the chosen theme fails its
     * confirmation rule in judgeSpecialTheme.
     */
    private static final int NO_FEATURE_THEME = 1000;
    private static final int BIRTHDAY_CODE = 2000;
    private static final int PARTY_CODE = 3000;
    private static final int GRADUATE_CODE = 4000;
    private static final int NIGHT_OUT_CODE = 5000;
    private static final int SPORT_CODE = 6000;
    private static final int TRAVEL_CODE = 7000;
    private static final int WEDDING_CODE = 8000;
    /**
     * Position j here names the theme whose probabilities sit in column j of LABEL_PROBABILITYS
     * and THEME_PC_PROBABILITYS, so this order must match the column order of the raw file.
     */
    private static final int[] THEME_RETURNED_NUMBER_ARRS = { BIRTHDAY_CODE,
            PARTY_CODE, GRADUATE_CODE, NIGHT_OUT_CODE, SPORT_CODE,
            TRAVEL_CODE, WEDDING_CODE };

    /**
     * Used both to open the raw probability resource and to reach the content resolver for every
     * query.
     */
    private Context mContext;

    private static final int DEFAULT_MAP_SIZE = 16;
    private static final int DEFAULT_LIST_SIZE = 10;
    private static final int SUB_LABEL_MAX_LINES = 10;
    private static final int DEFAULT_STRING_BUILDER_SIZE = 16;
    /**
     * Labels outside 0..120 inclusive are dropped by parseLabelCode, which keeps every kept label
     * a valid row index into the 121-row table.
     */
    private static final int MAX_LABEL_NUM = 120;
    private static final int MIN_LABEL_NUM = 0;
    /**
     * The raw file needs one more line than this, the prior line keyed -1, so a complete load
     * yields 122 map entries.
     */
    private static final int LABEL_NUMBER = 121;

    /**
     * Begins with AND, so it can only be appended after another condition; rows whose recycleFlag
     * is NULL are kept.
     */
    private static final String RECYCLE_NOT_FLAG =
            "AND (recycleFlag NOT IN (2,-1,1,-2,-4) OR recycleFlag IS NULL)";

    // The probability of various labels under different theme conditions,
    // the raw data is recorded in the labels_probability.raw,
    // the first line includes the value of Pc(C)
    private static final float MINIMUM_PROBABILITY_POWER = -1024;
    /**
     * Static, so each new instance re-parses the resource and overwrites the same shared rows,
     * indexed [label][theme].
     */
    private static final float[][] LABEL_PROBABILITYS =
            new float[LABEL_NUMBER][THEME_NUMBER];
    private static final float[] THEME_PC_PROBABILITYS =
            new float[THEME_NUMBER];

    /**
     * The ? is not a bound parameter: getStoryIdRecode replaces it as text, so the clause matches
     * story_id values that contain the id between two commas.
     */
    private static final String WHERE_STORY_ID_LIKE = "( story_id LIKE '%,?,%' ) ";

    /**
     * Negative codes report failures before any scoring; theme codes are 1000 and up.
     */
    private static final int IMAGE_CANNOT_CLASSIFIED = -2;
    private static final int READ_RAW_DATA_BUG = -3;

    /**
     * A category_id of -1 marks an image that has not been classified yet; any such image in the
     * story stops recognition.
     */
    private static final int CATEGORY_NO_CLASSIFIED = -1;

    /**
     * Set only by initProbabilityTable; when false every call returns READ_RAW_DATA_BUG without
     * querying.
     */
    private boolean mIsInitRawDataOk;

    private static final int INDEX_ZERO = 0;
    private static final int INDEX_ONE = 1;
    private static final int INDEX_TWO = 2;
    private static final int INDEX_THREE = 3;
    private static final int INDEX_FOUR = 4;
    private static final int INITIAL_SUB_LABEL_INTEGER = -1;

    /**
     * Counts must exceed this value, so at least 8 images near the reference time are needed for
     * birthday or wedding.
     */
    private static final int MINIMUM_RELATED_IMAGE_NUM_ABOUT_TIME = 7;
    /**
     * Compared with the number of label occurrences across all images, not with distinct labels or
     * images; 6 or more are needed to score.
     */
    private static final int MINIMUM_SUB_LABELS = 5;

    private static final int MINIMUM_IMAGES = 3;
    private static final int MINIMUM_BIRTHDAY_TIME_SPAN = 1;
    private static final int MINIMUM_WEDDING_TIME_SPAN = 2;
    /**
     * For example 17 scenery images out of 25 gives 0.68 and passes, while 16 out of 25 gives 0.64
     * and fails.
     */
    private static final float MIN_RATIO_FOR_TRAVEL_PICTURE = 0.68f;
    /**
     * A ratio of 1.0 means every image of the story must fall in the night window.
     */
    private static final float MAX_RATIO_FOR_NIGHT_PICTURE = 1.0f;
    /**
     * The night window covers values of 19 and above or 6 and below, as compared against
     * getDateTaken.
     */
    private static final int LATE_TIME_FOR_NIGHT = 19;
    private static final int EARLY_TIME_FOR_NIGHT = 6;

    private static final int INIT_UNTYPICAL_VALUE = 10;
    /**
     * Returned when the story has 5 or fewer label occurrences, since scoring is skipped then.
     */
    private static final int TOO_FEW_IMAGE_INFORMATION = 11;

    public ThemeRecognizeBinder(Context context) {
        GalleryLog.debug(TAG, "ThemeRecognizeBinder Constructor");
        this.mContext = context;
        initProbabilityTable();
    }

    /**
     * Fills the static tables from getDataFromRaw: key "-1" gives the priors, keys "0".."120" give
     * label rows, and each line must hold its key plus 7 values.
     */
    private void initProbabilityTable() {
        Map<String, String[]> dataMap = new HashMap<String, String[]>(
                DEFAULT_MAP_SIZE);
        dataMap.putAll(getDataFromRaw());
        int labelMapSize = dataMap.size();
        // A short or failed read leaves fewer than 122 entries, marks the table unusable and skips
        // all parsing.
        if (labelMapSize != (LABEL_NUMBER + 1)) {
            GalleryLog.debug(TAG, "initProbabilityTable is wrong: Map sizes = "
                    + labelMapSize + " , the correct sizes is 122 !");
            mIsInitRawDataOk = false;
        } else {
            // With exactly 122 entries, keys -1..120 are all present, so the lookup below finds an
            // array for each i.
            for (int i = INITIAL_SUB_LABEL_INTEGER; i < LABEL_NUMBER; i++) {
                String[] strArray = dataMap.get(String.valueOf(i));
                // A malformed line is only logged: its row keeps whatever values the static array
                // already held (zero on first load) and the table is still marked ready.
                if (strArray.length != THEME_NUMBER + 1) {
                    GalleryLog
                            .debug(TAG,
                                    " initProbabilityTable exist some mistakes : the index size should be 8");
                } else {
                    if (i == -1) {
                        for (int j = 0; j < THEME_NUMBER; j++) {
                            // Offset by one because token 0 of each line is the line's own label;
                            // an unparsable value becomes 0, whose log later excludes that theme.
                            THEME_PC_PROBABILITYS[j] =
                                    Utils.parseFloatSafely(strArray[j + 1], 0);
                        }
                    } else {
                        for (int j = 0; j < THEME_NUMBER; j++) {
                            LABEL_PROBABILITYS[i][j] =
                                    Utils.parseFloatSafely(strArray[j + 1], 0);
                        }
                    }
                }
            }
            GalleryLog.debug(TAG, "initProbabilityTable is done");
            mIsInitRawDataOk = true;
        }
    }

    /**
     * Checks run in a fixed order: table loaded, then every image classified, then enough labels;
     * only then are the Bayes score and the confirmation rules applied.
     */
    public int getThemeNameByStoryId(String storyId) throws RemoteException {
        if (!mIsInitRawDataOk) {
            return READ_RAW_DATA_BUG;
        }

        if (!isAllImageClassified(storyId,
                ThemeRecognizerCommon.GALLERY_MEDIA_URI)) {
            return IMAGE_CANNOT_CLASSIFIED;
        }

        // Labels from all images are pooled, so a label repeated across images is counted once per
        // occurrence in the score.
        List<String> subLabels = new ArrayList<String>(DEFAULT_LIST_SIZE);
        subLabels.addAll(querySubLabelByStoryId(storyId));

        printSubLabel(subLabels, storyId);

        int themeType = TOO_FEW_IMAGE_INFORMATION;
        if (subLabels.size() <= MINIMUM_SUB_LABELS) {
            GalleryLog.debug(TAG, "sub_label of " + storyId
                    + " is too few");
        } else {
            // Scoring runs before getImageInfoList, and a NO_FEATURE_THEME result passes through
            // judgeSpecialTheme unchanged via its default branch.
            int possibleTheme = calculatePossibleTheme(subLabels);
            themeType = judgeSpecialTheme(possibleTheme, storyId,
                    subLabels, getImageInfoList(storyId));
        }

        return themeType;
    }

    // Maps every image hash in the story_id to its recognizer data
    private Map<String, ThemeRecognizerData> getImageInfoList(String storyId) {

        // Keyed by image hash; only images with category_id 0 or above and not recycled enter the
        // map, so the sub-label step below only sees those hashes.
        Map<String, ThemeRecognizerData> imageInfoMap =
                new HashMap<String, ThemeRecognizerData>(DEFAULT_MAP_SIZE);
        Cursor cursor = null;
        try {
            // geo_code is requested, but setThemeRecognizerData reads only the first five columns.
            cursor = mContext.getContentResolver().query(
                    ThemeRecognizerCommon.GALLERY_MEDIA_URI,
                    new String[] {
                            "hash",
                            "category_id",
                            "datetaken",
                            "latitude",
                            "longitude",
                            "geo_code" },
                    getStoryIdRecode(storyId)
                            + " AND category_id >= 0 " + RECYCLE_NOT_FLAG,
                    null, null);
            // Query and parse errors are caught and logged, leaving the map with whatever rows
            // were read so far.
            setThemeRecognizerData(imageInfoMap, cursor);
        } catch (SQLException e) {
            GalleryLog.error(TAG, "query image info failed");
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "getImageInfoList is fail, reason: "
                    + "RuntimeException");
        } finally {
            com.huawei.gallery.feature.galleryvision.utils.Utils.closeSilently(cursor);
        }
        // An empty map skips the second query; judgeSpecialTheme then returns NO_FEATURE_THEME.
        int hashListSize = imageInfoMap.size();
        if (hashListSize <= 0) {
            GalleryLog.debug(TAG, "getImageInfoList : Map size is zero");
        } else {
            // deal with db_image_collection
            String[] imgHash = new String[hashListSize];
            // Copies the keys into an array because the query takes its selection arguments as
            // String[].
            int i = 0;
            for (String key : imageInfoMap.keySet()) {
                imgHash[i++] = key;
            }
            GalleryLog.debug(TAG, "getImageInfoList: imgHash length is "
                    + hashListSize);
            // Builds one ? placeholder per hash, for example three hashes give "( ? ,? ,? )",
            // matching the imgHash arguments one for one.
            StringBuilder where = new StringBuilder();
            where.append("( ");
            for (int j = 0; j < hashListSize - 1; ++j) {
                where.append("? ,");
            }
            where.append("? )");
            try {
                cursor = mContext.getContentResolver().query(
                        ThemeRecognizerCommon.IMAGE_COLLECTION_URI,
                        new String[] { "hash",
                                "sub_label" },
                        "hash in " + where,
                        imgHash, null);
                // Attaches each image's label list to its entry; images with no collection row
                // keep whatever labels ThemeRecognizerData starts with.
                setSubLabels(imageInfoMap, cursor);
            } catch (SQLException e) {
                GalleryLog.error(TAG,
                        "query image collection table failed");
            } catch (RuntimeException e) {
                GalleryLog.error(TAG, "getImageInfoList is fail, reason: "
                        + "RuntimeException");
            } finally {
                com.huawei.gallery.feature.galleryvision.utils.Utils.closeSilently(cursor);
            }
        }

        return imageInfoMap;
    }

    /**
     * Reads rows of (hash, sub_label) and stores the comma-split labels on the matching map entry;
     * labels here are not range-filtered as in readImageSubLabel.
     */
    private void setSubLabels(Map<String, ThemeRecognizerData> imageInfoMap,
            Cursor cursor) {
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final String hash = cursor.getString(INDEX_ZERO);
                String value = cursor.getString(INDEX_ONE);
                // Skips both a database null and the literal text "NULL".
                if (null != value && !"NULL".equals(value)) {
                    String[] subLabels = value.split(",");
                    ArrayList<String> list = new ArrayList<String>(DEFAULT_LIST_SIZE);
                    Collections.addAll(list, subLabels);
                    // The row's hash came from the IN list built from the map keys, which is why
                    // the lookup is expected to find an entry.
                    imageInfoMap.get(hash).setLabels(list);
                }
            }
        } else {
            GalleryLog.debug(TAG, "getImageInfoList "
                    + "from image_collection: cursor is null");
        }
    }

    /**
     * Builds one ThemeRecognizerData per row from columns hash, category_id, datetaken, latitude
     * and longitude in that order.
     */
    private void setThemeRecognizerData(
            Map<String, ThemeRecognizerData> imageInfoMap, Cursor cursor) {
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final ThemeRecognizerData data = new ThemeRecognizerData();
                final String hash = cursor.getString(INDEX_ZERO);
                data.setHash(hash);
                data.setCategoryId(cursor.getInt(INDEX_ONE));
                data.setDatetaken(cursor.getLong(INDEX_TWO));
                data.setLatitude(cursor.getDouble(INDEX_THREE));
                data.setLongitude(cursor.getDouble(INDEX_FOUR));
                // A hash seen twice keeps only the data of its later row.
                imageInfoMap.put(hash, data);
            }
        } else {
            GalleryLog.debug(TAG, "getImageInfoList "
                    + "from gallery_media: cursor is null");
        }
    }

    /**
     * Two steps: collect the story's hashes from gallery media, then fetch and filter their sub
     * labels from the image collection.
     */
    private List<String> querySubLabelByStoryId(String storyId) {
        GalleryLog.debug(TAG, storyId + " querySubLabelByStoryId");
        List<String> allLabels = new ArrayList<String>(DEFAULT_LIST_SIZE);
        // Both null and the text "null" count as a missing id and give an empty list, which the
        // caller treats as too few labels.
        if (storyId != null && !"null".equals(storyId)) {
            List<String> hashCodes = new ArrayList<String>(DEFAULT_LIST_SIZE);
            hashCodes
                    .addAll(readImageHashCode(storyId,
                            ThemeRecognizerCommon.GALLERY_MEDIA_URI));
            allLabels.addAll(readImageSubLabel(hashCodes,
                    ThemeRecognizerCommon.IMAGE_COLLECTION_URI));
        } else {
            GalleryLog.debug(TAG, "querySubLabelByStoryId is fail, reason: "
                    + "storyId is absence");
        }
        return allLabels;
    }

    /**
     * Returns false at the first row whose category_id is -1 among finished-clustering, media_type
     * 1, non-recycled images of the story.
     */
    private boolean isAllImageClassified(final String storyId,
            final Uri galleryMediaUri) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(galleryMediaUri,
                    new String[]{"category_id"},
                    getStoryIdRecode(storyId) + " AND " + "story_cluster_state"
                            + "= 'done' AND " + "media_type" + " = 1 "
                            + RECYCLE_NOT_FLAG, null, null);
            // A null cursor, an empty result or a caught exception all fall through to true.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (cursor.getInt(INDEX_ZERO) == CATEGORY_NO_CLASSIFIED) {
                        GalleryLog.debug(TAG, storyId + " isAllImageClassified "
                                + "is false ");
                        return false;
                    }
                }
            } else {
                GalleryLog.debug(TAG, "query category_id is fail, reason: "
                        + "cursor is null");
            }
        } catch (SQLException e) {
            GalleryLog.error(TAG, "query category_id failed");
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "query category_id is fail, reason: "
                    + "RuntimeException");
        } finally {
            com.huawei.gallery.feature.galleryvision.utils.Utils.closeSilently(cursor);
        }
        GalleryLog.debug(TAG, "story_id:" + storyId + " all image is classified");

        return true;
    }

    /**
     * Unlike isAllImageClassified, this query does not filter on media_type, so any finished,
     * non-recycled item of the story contributes its hash.
     */
    private List<String> readImageHashCode(final String storyId,
            final Uri galleryMediaUri) {
        GalleryLog.debug(TAG, "readImageHashCode");
        List<String> hashCockList = new ArrayList<String>(DEFAULT_LIST_SIZE);
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(galleryMediaUri,
                    new String[]{"hash"},
                    getStoryIdRecode(storyId) + " AND " + "story_cluster_state"
                            + "= 'done' " + RECYCLE_NOT_FLAG, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    hashCockList.add(cursor.getString(INDEX_ZERO));
                }
            } else {
                GalleryLog.debug(TAG,
                        "readImageHashCode is fail, reason: cursor is null");
            }
        } catch (SQLException e) {
            GalleryLog.error(TAG, "query image hash failed");
        } catch (RuntimeException e) {
            GalleryLog.error(TAG,
                    "readImageHashCode is fail, reason: RuntimeException");
        } finally {
            com.huawei.gallery.feature.galleryvision.utils.Utils.closeSilently(cursor);
        }
        return hashCockList;
    }

    /**
     * Returns the pooled, range-filtered labels of all given hashes; an empty hash list returns an
     * empty list without querying.
     */
    private List<String> readImageSubLabel(List<String> imageHash,
            Uri imageCollectionUri) {
        GalleryLog.debug(TAG, "readImageSubLabel");
        List<String> subLabelList = new ArrayList<String>(DEFAULT_LIST_SIZE);
        // Both tests check the same condition.
        if (imageHash.isEmpty() || imageHash.size() == 0) {
            GalleryLog.debug(TAG, "readImageSubLabel is fail, reason: "
                    + "list of imageHash is empty");
        } else {
            Cursor cursor = null;
            try {
                int hashSize = imageHash.size();
                // One placeholder per hash, for example two hashes give "( ? ,? )", paired with
                // hashArray in the same order.
                StringBuilder where = new StringBuilder();
                where.append("( ");
                for (int i = 0; i < hashSize - 1; ++i) {
                    where.append("? ,");
                }
                where.append("? )");
                String[] hashArray = new String[hashSize];
                for (int i = 0; i < hashArray.length; i++) {
                    hashArray[i] = imageHash.get(i);
                }
                cursor = mContext.getContentResolver().query(
                        imageCollectionUri,
                        new String[] { "sub_label" },
                        "hash in " + where,
                        hashArray, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        final String value = cursor.getString(INDEX_ZERO);
                        if (value != null && !"NULL".equals(value)) {
                            // Each stored value is a comma-separated list; every piece goes
                            // through parseLabelCode, so one image can add several labels.
                            final String[] labelArrays = value.split(",");
                            for (String element : labelArrays) {
                                parseLabelCode(subLabelList, element);
                            }
                        }
                    }
                } else {
                    GalleryLog.debug(TAG, "readImageSubLabel: Cannot query the table "
                            + "'image_collection', reason: cursor is null");
                }
            } catch (SQLException e) {
                GalleryLog.error(TAG, "query image subLabel failed");
            } catch (RuntimeException e) {
                GalleryLog.error(TAG, "readImageSubLabel throw RuntimeException");
            } finally {
                com.huawei.gallery.feature.galleryvision.utils.Utils.closeSilently(cursor);
            }
        }
        return subLabelList;
    }

    /**
     * Appends the element as given only when it parses to an integer from 0 to 120; anything else,
     * such as "abc" or "121", is dropped.
     */
    private void parseLabelCode(List<String> labels, final String element) {
        int tag;
        try {
            tag = Integer.parseInt(element);
        } catch (NumberFormatException e) {
            GalleryLog.debug(TAG, "sub_label transport into integer :"
                    + element);
            // Falls outside the accepted range, so a non-numeric piece is never added.
            tag = -1;
        }
        if (tag >= MIN_LABEL_NUM && tag <= MAX_LABEL_NUM) {
            labels.add(element);
        }
    }

    // Data read from original txt file and convert it to Map,
    // Map keys are all started from -1;
    private Map<String, String[]> getDataFromRaw() {
        // Each line of the resource becomes one entry, keyed by its line position starting at -1,
        // whatever the line's own first token says.
        GalleryLog.debug(TAG, "getDataFromRaw");
        Map<String, String[]> labelMap = new HashMap<String, String[]>(
                DEFAULT_MAP_SIZE);
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {

            inputStream = mContext.getResources().openRawResource(
                    R.raw.labels_probability);
            // The resource is decoded as GBK text.
            reader = new BufferedReader(new InputStreamReader(inputStream,
                    "gbk"));
            String mLine;
            // The first line is the prior line, so it is stored under "-1" and later lines under
            // "0", "1" and so on.
            int label = -1;
            while ((mLine = reader.readLine()) != null) {
                // Splits on runs of whitespace; a line with leading whitespace would gain an empty
                // first token and fail the 8-token check.
                String[] mTempString = mLine.split("\\s+");
                labelMap.put(String.valueOf(label), mTempString);
                label++;
            }
        } catch (IOException e) {
            // A read error returns the entries read so far, and the size check in
            // initProbabilityTable then rejects the table.
            GalleryLog.warning(TAG, "IOException:" + e.getMessage());
        } finally {
            com.huawei.gallery.feature.galleryvision.utils.Utils.closeSilently(inputStream);
            com.huawei.gallery.feature.galleryvision.utils.Utils.closeSilently(reader);
        }
        GalleryLog.debug(TAG, "getDataFromRaw --labelMapSize is "
                + labelMap.size());
        return labelMap;
    }

    /**
     * Naive Bayes score per theme: 1.0 plus ln P(theme) plus ln P(label|theme) for every label
     * occurrence. For example a prior of 0.5 and two labels at 0.1 give 1 - 0.693 - 4.605 =
     * -4.298.
     */
    private int calculatePossibleTheme(List<String> listLabel) {
        GalleryLog.debug(TAG, "calculatePossibleTheme");
        List<String> labels = new ArrayList<String>(DEFAULT_LIST_SIZE);
        labels.addAll(listLabel);
        float[] power = new float[THEME_NUMBER];
        for (int i = 0; i < THEME_NUMBER; i++) {
            power[i] = 1.0f;
            // sum of log probabilities of every label under this theme
            for (String strLabel : labels) {
                // Labels were filtered to 0..120 earlier, so the index stays inside the table; the
                // default 0 only applies to unparsable text.
                int label = Utils.parseIntSafely(strLabel, 0);
                power[i] += Math.log(LABEL_PROBABILITYS[label][i]);
            }
            // A zero probability gives negative infinity, which can never beat the -1024 floor, so
            // that theme is excluded.
            power[i] += Math.log(THEME_PC_PROBABILITYS[i]);
        }
        // Starts at NO_FEATURE_THEME with the floor as the best score, so it is returned if no
        // theme passes both tests below.
        int maxProbability = NO_FEATURE_THEME;
        float currentMaxPower = MINIMUM_PROBABILITY_POWER;
        for (int i = 0; i < THEME_NUMBER; i++) {
            // Only scores strictly between -1024 and 0 qualify; on a tie the lower theme index
            // wins because later equal scores do not replace it.
            if (power[i] < 0 && power[i] > currentMaxPower) {
                currentMaxPower = power[i];
                maxProbability = THEME_RETURNED_NUMBER_ARRS[i];
            }
        }
        GalleryLog.debug(TAG, "the max probability theme is "
                + maxProbability + " and probability is "
                + currentMaxPower);
        return maxProbability;
    }

    /**
     * Confirms the scored theme with a theme-specific rule on labels or image data and returns
     * either the same code or NO_FEATURE_THEME.
     */
    private int judgeSpecialTheme(int possibleTheme, String storyId,
            List<String> sub_label,
            Map<String, ThemeRecognizerData> imageData) {
        // Without image data no rule can be checked, so every theme, including ones needing only
        // labels, becomes NO_FEATURE_THEME.
        if (imageData != null && !imageData.isEmpty()) {
            switch (possibleTheme) {
            case BIRTHDAY_CODE:
                possibleTheme = getBirthdayTheme(imageData, possibleTheme);
                break;
            case PARTY_CODE:
                possibleTheme = getPartyTheme(sub_label, possibleTheme);
                break;
            case GRADUATE_CODE:
                possibleTheme = getGraduateTheme(sub_label, possibleTheme);
                break;
            case NIGHT_OUT_CODE:
                // Night out needs label 47 somewhere in the pooled labels and every image inside
                // the night window.
                if (sub_label.contains("47")) {
                    if (isTheNightourReal(imageData)) {
                        GalleryLog.debug(TAG, "judgeSpecialTheme: NIGHT_OUT is true");
                    } else {
                        possibleTheme = NO_FEATURE_THEME;
                    }
                } else {
                    possibleTheme = NO_FEATURE_THEME;
                }
                break;
            case SPORT_CODE:
                if (isTheSportReal(imageData)) {
                    GalleryLog.debug(TAG, "judgeSpecialTheme: SPORT is true");
                } else {
                    possibleTheme = NO_FEATURE_THEME;
                }
                break;
            case TRAVEL_CODE:
                if (isTheTravelReal(imageData)) {
                    GalleryLog.debug(TAG, "judgeSpecialTheme: TRAVEL is true");
                } else {
                    possibleTheme = NO_FEATURE_THEME;
                }
                break;
            case WEDDING_CODE:
                if (isTheWeddingReal(imageData)) {
                    GalleryLog.debug(TAG, "judgeSpecialTheme: WEDDING is true");
                } else {
                    possibleTheme = NO_FEATURE_THEME;
                }
                break;
            // Reached by NO_FEATURE_THEME and any other code, which are returned unchanged.
            default:
                break;
            }
        } else {
            GalleryLog.debug(TAG, "imageData is null or empty");
            possibleTheme = NO_FEATURE_THEME;
        }
        return possibleTheme;
    }

    /**
     * Graduate is kept only if labels 0 and 97 both occur among the pooled labels.
     */
    private int getGraduateTheme(List<String> sub_label, int possibleTheme) {
        int probabilityType;
        if (sub_label.contains("0")
                && sub_label
                .contains("97")) {
            probabilityType = possibleTheme;
            GalleryLog
                    .debug(TAG, "judgeSpecialTheme: GRADUATE is true");
        } else {
            probabilityType = NO_FEATURE_THEME;
        }
        return probabilityType;
    }

    /**
     * Party is kept only if labels 0, 67 and 68 all occur among the pooled labels.
     */
    private int getPartyTheme(List<String> sub_label, int possibleTheme) {
        int probabilityType;
        if (sub_label.contains("0")
                && sub_label.contains("67")
                && sub_label
                .contains("68")) {
            GalleryLog.debug(TAG, "judgeSpecialTheme: PARTY is true");
            probabilityType = possibleTheme;
        } else {
            probabilityType = NO_FEATURE_THEME;
        }
        return probabilityType;
    }

    /**
     * Birthday is kept only if isTheBirthdayReal finds enough images near the first one labelled
     * 114.
     */
    private int getBirthdayTheme(Map<String, ThemeRecognizerData> imageData,
            int possibleTheme) {
        int probabilityType;
        if (isTheBirthdayReal(imageData)) {
            GalleryLog.debug(TAG, "judgeSpecialTheme: BIRTHDAY is true");
            probabilityType = possibleTheme;
        } else {
            probabilityType = NO_FEATURE_THEME;
        }
        return probabilityType;
    }

    /**
     * Uses the first image labelled 114 as a time reference, then counts images whose date value
     * lies within 1 of it; more than 7 confirms birthday.
     */
    private boolean isTheBirthdayReal(
            Map<String, ThemeRecognizerData> imageData) {

        List<String> hashList = new ArrayList<String>(imageData.keySet());
        int hashListSize = hashList.size();
        if (hashListSize <= 0) {
            GalleryLog.debug(TAG, "imageData size is abnormal : "
                    + hashListSize);
            return false;
        }
        int dataTime = -1;
        boolean isTheme = false;
        // Stops at the first match in HashMap key order, which is unspecified, so with several
        // labelled images the reference can be any of them.
        for (String hash : hashList) {
            final ThemeRecognizerData info = imageData.get(hash);
            if (info != null
                    && info.getLabels().contains("114")) {
                dataTime = info.getDateTaken();
                break;
            }
        }
        int midValueCompare = dataTime;
        // No labelled image, or a negative date value on the one found, means no birthday.
        if (midValueCompare < 0) {
            return false;
        }
        int isBirthdayDate = 0;
        // The reference image counts itself; for example a reference of 10 and images at 9, 10,
        // 10, 11 and 12 count four, since 12 is 2 away.
        for (String hash : hashList) {
            final ThemeRecognizerData info = imageData.get(hash);
            if (info != null) {
                int intemp = info.getDateTaken();
                if (intemp >= 0
                        && Math.abs(intemp - midValueCompare) <= MINIMUM_BIRTHDAY_TIME_SPAN) {
                    ++isBirthdayDate;
                }
            }
        }
        if (isBirthdayDate > MINIMUM_RELATED_IMAGE_NUM_ABOUT_TIME) {
            isTheme = true;
        }
        return isTheme;
    }

    /**
     * Same scheme as isTheBirthdayReal with label 35 as reference and a span of 2, so values from
     * reference-2 to reference+2 count; more than 7 confirms wedding.
     */
    private boolean isTheWeddingReal(
            Map<String, ThemeRecognizerData> imageData) {
        List<String> hashList = new ArrayList<String>(imageData.keySet());
        int hashListSize = hashList.size();
        if (hashListSize <= 0) {
            GalleryLog.debug(TAG, "imageData size is abnormal : "
                    + hashListSize);
            return false;
        }
        int dataTime = -1;
        boolean isTheme = false;
        for (String hash : hashList) {
            final ThemeRecognizerData info = imageData.get(hash);
            if (info != null
                    && info.getLabels().contains("35")) {
                dataTime = info.getDateTaken();
                break;
            }
        }
        int midValueCompare = dataTime;
        if (midValueCompare < 0) {
            return false;
        }
        int isWeddingDate = 0;
        for (String hash : hashList) {
            final ThemeRecognizerData info = imageData.get(hash);
            if (info != null) {
                int intemp = info.getDateTaken();
                if (intemp >= 0
                        && Math.abs(intemp - midValueCompare) <= MINIMUM_WEDDING_TIME_SPAN) {
                    ++isWeddingDate;
                }
            }
        }
        if (isWeddingDate > MINIMUM_RELATED_IMAGE_NUM_ABOUT_TIME) {
            isTheme = true;
        }
        return isTheme;
    }

    /**
     * Counts images whose category id equals 7; three or more confirm sport, whatever the story's
     * size.
     */
    private boolean isTheSportReal(
            Map<String, ThemeRecognizerData> imageData) {
        List<String> hashList = new ArrayList<String>(imageData.keySet());
        int hashListSize = hashList.size();
        if (hashListSize <= 0) {
            GalleryLog.debug(TAG, "imageData size is abnormal : "
                    + hashListSize);
            return false;
        }
        boolean isTheme = false;
        // Parses a constant literal, so category is always 7.
        int category = Utils.parseIntSafely(
                "7", -1);
        int isSportPic = 0;
        for (String hash : hashList) {
            final ThemeRecognizerData info = imageData.get(hash);
            if (info != null && category == info.getCategoryId()) {
                ++isSportPic;
            }
        }
        if (isSportPic >= MINIMUM_IMAGES) {
            isTheme = true;
        }
        GalleryLog.debug(TAG, "isTheSportReal: " + isTheme);
        return isTheme;
    }

    /**
     * Confirms travel when images with category id 2 make up at least 68 percent of the map.
     */
    private boolean isTheTravelReal(
            Map<String, ThemeRecognizerData> imageData) {
        List<String> hashList = new ArrayList<String>(imageData.keySet());
        int hashListSize = hashList.size();
        if (hashListSize <= 0) {
            GalleryLog.debug(TAG, "imageData size is abnormal : "
                    + hashListSize);
            return false;
        }

        boolean isTravelPic = false;
        int category = Utils.parseIntSafely(
                "2", -1);
        int category_number = 0;
        for (String hash : hashList) {
            final ThemeRecognizerData info = imageData.get(hash);
            if (info != null && category == info.getCategoryId()) {
                ++category_number;
            }
        }
        if ((float) category_number / hashListSize >= MIN_RATIO_FOR_TRAVEL_PICTURE) {
            isTravelPic = true;
        }
        GalleryLog.debug(TAG, "isTheTravelReal: " + isTravelPic);
        return isTravelPic;
    }

    /**
     * Counts images whose date value is 19 or more or 6 or less; with the 1.0 threshold a single
     * image outside the window rejects night out.
     */
    private boolean isTheNightourReal(
            Map<String, ThemeRecognizerData> imageData) {
        List<String> hashList = new ArrayList<String>(imageData.keySet());
        int hashListSize = hashList.size();
        if (hashListSize <= 0) {
            GalleryLog.debug(TAG, "imageData size is abnormal : "
                    + hashListSize);
            return false;
        }
        boolean isTheme = false;
        int nightPic = 0;
        for (String hash : hashList) {
            final ThemeRecognizerData info = imageData.get(hash);
            if (info != null) {
                int intemp = info.getDateTaken();
                // Negative values are never counted as night, so any image with one also rejects
                // night out.
                if (intemp >= 0
                        && (intemp >= LATE_TIME_FOR_NIGHT
                        || intemp <= EARLY_TIME_FOR_NIGHT)) {
                    ++nightPic;
                }
            }
        }
        if ((float) nightPic / hashListSize >= MAX_RATIO_FOR_NIGHT_PICTURE) {
            isTheme = true;
        }
        GalleryLog.debug(TAG, "isTheNightourReal: " + isTheme);
        return isTheme;
    }

    /**
     * Logs the labels ten per line at verbose level; the last call logs the remainder, which is
     * empty when the count is a multiple of ten.
     */
    private void printSubLabel(List<String> labels, String storyId) {
        GalleryLog.verbose(TAG,
                "print the image sub_label of story_id: " + storyId);
        StringBuilder labelsStr = new StringBuilder(DEFAULT_STRING_BUILDER_SIZE);
        int mNumber = 0;
        for (String mLabel : labels) {
            labelsStr.append(mLabel).append(",");
            mNumber++;
            if (mNumber >= SUB_LABEL_MAX_LINES) {
                mNumber = 0;
                GalleryLog.verbose(TAG, labelsStr.toString());
                labelsStr = new StringBuilder(DEFAULT_STRING_BUILDER_SIZE);
            }
        }
        GalleryLog.verbose(TAG, labelsStr.toString());
    }

    /**
     * Inserts the story id as text into the LIKE clause, for example "12" gives "( story_id LIKE
     * '%,12,%' ) ", and doubles any single quote in it.
     */
    private String getStoryIdRecode(final String storyId) {
        // Escape quotes so the story id stays inside the LIKE literal
        return WHERE_STORY_ID_LIKE.replace("?", storyId.replace("'", "''"));
    }
}
