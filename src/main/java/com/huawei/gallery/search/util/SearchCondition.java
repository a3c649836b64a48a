/*
 * Holds a gallery search request and turns it back into one keyword string for searching. The
 * request comes either from typed keywords or from an NLP JSON reply that fromJsonStr parses into
 * lists: dates, spoken time and place words, locations, custom, segment and tag words, plus a
 * three-bit flag. getKeyword and getOriginalList later combine those lists, and getOriginalList
 * first removes words that the time, place or tag lists already cover, using removeSameDataSingle.
 * ORIG_INTERVAL is the shared separator for splitting input, joining output and indenting
 * toString. Location and Feature are value holders whose equals and hashCode feed the condition's
 * own equality.
 */
package com.huawei.gallery.search.util;

import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.SearchDateTime;
import com.huawei.gallery.util.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable, with no synchronisation; the list getters return the live field lists, so a caller that
 * adds to a returned list changes this condition.
 */
public class SearchCondition implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final String TAG = LogTags.getSearchTag("SearchCondition");

    /**
     * Chosen once at class load from the default locale's language, so a later locale change does
     * not alter it; splitting keywords, joining them in list2StringBuffer and indenting in
     * toString all use this same value.
     */
    public static final String ORIG_INTERVAL = Locale.getDefault().getLanguage().equals("zh") ? " "
            : "  ";

    private String mDeviceId = null;

    private String mHwSessionId = null;

    private int mHwMsgId;

    private int mErrorCode;

    private String mErrorMsg = null;

    private String mName = null;

    private String mOriginalText = null;

    private String mResponseText = null;

    private String mDomainCode = null;

    private String mIntent = null;

    private boolean mIsFinished;

    /**
     * One entry per dateTime object in the reply, in reply order; equals compares this list
     * element by element.
     */
    private ArrayList<SearchDateTime> mDateTimeList = new ArrayList<SearchDateTime>(10);

    /**
     * Trimmed, non-empty time phrases; during parsing each one also sets FLAG_DATE.
     */
    private ArrayList<String> mUserOrigTimeList = new ArrayList<String>(10);

    private ArrayList<Location> mLocationList = new ArrayList<Location>(10);

    /**
     * Holds single words, because each place name from the reply is split on whitespace before it
     * is added.
     */
    private ArrayList<String> mUserOrigLocationList = new ArrayList<String>(10);

    /**
     * Filled from the reply's customOrigTagList; removeUselessCustomWords can later shrink it.
     */
    private ArrayList<String> mCustomTagList = new ArrayList<String>(10);

    /**
     * Words from the typed keywords or from the reply's segmentText; it may contain empty strings,
     * which getOriginalList drops only in keyword mode.
     */
    private ArrayList<String> mSegmentTextList = new ArrayList<String>(10);

    /**
     * Raw pipe-separated string; mTagListArray holds its split form, or a single empty string when
     * it is empty.
     */
    private String mTagList;

    private String[] mTagListArray = null;

    private String mUserOrigTagList;

    /**
     * Empty rather than null when the reply's userOrigTagList is empty; getOriginalList and
     * getKeyword use it only when mLocalTagArray is empty.
     */
    private String[] mUserOrigTagListArray = null;

    /**
     * Stays Picture unless the reply carries picType; an unknown picType string maps to null
     * through PIC_TYPE_MAP.
     */
    private PicTye mPicType = PicTye.Picture;

    private String mSearchLocation = null;

    private String mUrl = null;

    private boolean mIsVoiceSearchCondition = false;

    /**
     * Selects which branch getKeyword and getOriginalList take; true means the segment words are
     * used as typed, and fromJsonStr leaves it at this default.
     */
    private boolean mIsKeyWordSearch = true;

    /**
     * Bit set of FLAG_DATE, FLAG_LOCATION and FLAG_FEATURES; only the low three bits are read back
     * through getFlag and the requested checks, though the value stored from the reply's flag
     * field, and printed by toString, may carry more bits.
     */
    private int mFlag;

    /**
     * Separate bits, so OR-ing all three gives 7, the mask used in getFlag and addFlag.
     */
    private static final int FLAG_DATE = 1;
    private static final int FLAG_LOCATION = 2;
    private static final int FLAG_FEATURES = 4;

    /**
     * Pipe-joined form of mLocalTagArray, as built by setLocalTags or read from the reply's
     * localTags.
     */
    private String mLocalTags;
    private String[] mLocalTagArray;

    /**
     * Used only by fromJsonStr, which clears the flag right after and builds it up again from what
     * the reply contains.
     */
    private SearchCondition() {
        mFlag = FLAG_DATE | FLAG_LOCATION | FLAG_FEATURES;
        mLocalTagArray = new String[0];
    }

    /**
     * Without a reply all three flags are set, since nothing marks which parts of the text are
     * dates, places or features.
     */
    public SearchCondition(String keyWords) {
        mFlag = FLAG_DATE | FLAG_LOCATION | FLAG_FEATURES;
        mLocalTagArray = new String[0];
        GalleryLog.d(TAG, "new SearchCondition from keyWords,keyWords:" + keyWords);
        // A null keyword string leaves the segment list empty and mOriginalText null.
        if (keyWords == null) {
            return;
        }
        // String.split keeps empty pieces between two separators in a row but drops trailing ones,
        // so the list can hold empty strings.
        String[] segmentTexts = keyWords.split(ORIG_INTERVAL);
        int size = segmentTexts.length;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                mSegmentTextList.add(segmentTexts[i]);
                GalleryLog.d(TAG, "new SearchCondition from keyWords,add to segmentTextList:"
                        + segmentTexts[i]);
            }
        }
        GalleryLog.d(TAG, "new SearchCondition from keyWords,segmentTextList:"
                + mSegmentTextList.toString());
        mOriginalText = keyWords;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setHwSessionId(String sessionId) {
        mHwSessionId = sessionId;
    }

    public void setHwMsgId(int msgId) {
        mHwMsgId = msgId;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        mErrorMsg = errorMsg;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getOriginalText() {
        return mOriginalText;
    }

    public void setOriginalText(String originalText) {
        mOriginalText = originalText;
    }

    public String getResponseText() {
        return mResponseText;
    }

    public void setResponseText(String responseText) {
        mResponseText = responseText;
    }

    public void setDomainCode(String domainCode) {
        mDomainCode = domainCode;
    }

    public void setIntent(String intent) {
        mIntent = intent;
    }

    public void setIsFinished(boolean isFinished) {
        mIsFinished = isFinished;
    }

    public ArrayList<SearchDateTime> getDateTimeList() {
        return mDateTimeList;
    }

    /**
     * Appends rather than replaces: each call adds one more entry, as do the other list setters
     * below.
     */
    public void setDateTimeList(SearchDateTime searchDateTime) {
        mDateTimeList.add(searchDateTime);
    }

    public ArrayList<String> getUserOrigTimeList() {
        return mUserOrigTimeList;
    }

    public void setUserOrigTimeList(String userOrigTimeText) {
        mUserOrigTimeList.add(userOrigTimeText);
    }

    public ArrayList<Location> getLocationList() {
        return mLocationList;
    }

    public void setLocationList(Location location) {
        mLocationList.add(location);
    }

    public ArrayList<String> getUserOrigLocationList() {
        return mUserOrigLocationList;
    }

    public void setUserOrigLocationList(String userOrigLocationText) {
        mUserOrigLocationList.add(userOrigLocationText);
    }

    public ArrayList<String> getCustomTagList() {
        return mCustomTagList;
    }

    public void setCustomTagList(String customText) {
        mCustomTagList.add(customText);
    }

    /**
     * Appends one word; fromJsonStr calls it once per piece of segmentText.
     */
    public void setSegmentTextList(String segmentText) {
        mSegmentTextList.add(segmentText);
    }

    public String getTagList() {
        return mTagList;
    }

    public void setTagList(String tagList) {
        mTagList = tagList;
    }

    public String getUserOrigTagList() {
        return mUserOrigTagList;
    }

    public void setUserOrigTagList(String userOrigTagList) {
        mUserOrigTagList = userOrigTagList;
    }

    public String[] getTagListArray() {
        return mTagListArray;
    }

    public void setTagListArray(String[] tagListArray) {
        mTagListArray = tagListArray;
    }

    public String[] getUserOrigTagListArray() {
        return mUserOrigTagListArray;
    }

    public void setUserOrigTagListArray(String[] userOrigTagListArray) {
        mUserOrigTagListArray = userOrigTagListArray;
    }

    /**
     * Accepts null, which fromJsonStr passes when the picType string is not in PIC_TYPE_MAP.
     */
    public void setPicType(PicTye picTye) {
        mPicType = picTye;
    }

    public String getSearchLocation() {
        return mSearchLocation;
    }

    public void setSearchLocation(String searchLocation) {
        mSearchLocation = searchLocation;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * fromJsonStr does not touch this value, so a parsed condition starts in keyword mode until it
     * is set here.
     */
    public boolean getIsKeyWordSearch() {
        return mIsKeyWordSearch;
    }

    public void setIsKeyWordSearch(boolean isKeyWordSearch) {
        mIsKeyWordSearch = isKeyWordSearch;
    }

    /**
     * Substring test of key against each location's admin area, country, locality and
     * sub-locality, stopping at the first hit; an empty list gives false. All four fields must be
     * non-null, since contains is called on each of them. For example, key York matches a locality
     * of New York.
     */
    boolean isLocationListHasData(String key) {
        int size = mLocationList.size();
        boolean hasData = false;
        for (int i = 0; i < size; i++) {
            Location location = mLocationList.get(i);
            if (location.getAdminArea().contains(key) || location.getCountry().contains(key)
                    || location.getLocality().contains(key)
                    || location.getSubLocality().contains(key)) {
                hasData = true;
                break;
            }
        }
        return hasData;
    }

    public void setVoiceSearchConditionType(boolean isVoiceSearchCondition) {
        mIsVoiceSearchCondition = isVoiceSearchCondition;
    }

    /**
     * Builds a nested, JSON-like dump for logging; it is not valid JSON, and fromJsonStr cannot
     * read it back.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(100);
        sb.append("{").append('\n');
        addSkip(sb, 1).append("cmd: {").append('\n');
        addSkip(sb, 2).append("name: ").append(mName).append('\n');
        addSkip(sb, 2).append("originalText: ").append(mOriginalText).append('\n');
        addSkip(sb, 2).append("responseText: ").append(mResponseText).append('\n');
        addSkip(sb, 2).append("nlpResults: {").append('\n');
        addSkip(sb, 3).append("domainCode: ").append(mDomainCode).append('\n');
        addSkip(sb, 3).append("intent: ").append(mIntent).append('\n');
        addSkip(sb, 3).append("isFinished: ").append(mIsFinished).append('\n');
        addSkip(sb, 3).append("params: {").append('\n');

        addSkip(sb, 4).append("dateTime: [").append('\n');
        // An empty date list prints only its opening and closing brackets.
        for (int i = 0, n = mDateTimeList.size(); i < n; i++) {
            SearchDateTime dateTime = mDateTimeList.get(i);
            addSkip(sb, 5).append("{").append('\n');
            addSkip(sb, 6).append("startDate: ").append(dateTime.getStartDate()).append('\n');
            addSkip(sb, 6).append("startTime: ").append(dateTime.getStartTime()).append('\n');
            addSkip(sb, 6).append("endDate: ").append(dateTime.getEndDate()).append('\n');
            addSkip(sb, 6).append("endTime: ").append(dateTime.getEndTime()).append('\n');
            addSkip(sb, 5).append("}").append('\n');
        }
        addSkip(sb, 4).append("],").append('\n');

        addSkip(sb, 4).append("userOrigTimeList: [").append('\n');
        for (int i = 0, n = mUserOrigTimeList.size(); i < n; i++) {
            addSkip(sb, 5).append("{time: ").append(mUserOrigTimeList.get(i)).append("}")
                    .append('\n');
        }
        addSkip(sb, 4).append("],").append('\n');

        addSkip(sb, 4).append("location: [").append('\n');
        for (int i = 0, n = mLocationList.size(); i < n; i++) {
            Location location = mLocationList.get(i);
            addSkip(sb, 5).append("{").append('\n');
            addSkip(sb, 6).append("confidence: ").append(location.getConfidence()).append('\n');
            addSkip(sb, 6).append("country: ").append(location.getCountry()).append('\n');
            addSkip(sb, 6).append("adminArea: ").append(location.getAdminArea()).append('\n');
            addSkip(sb, 6).append("locality: ").append(location.getLocality()).append('\n');
            addSkip(sb, 6).append("subLocality: ").append(location.getSubLocality()).append('\n');
            addSkip(sb, 6).append("featureString: [").append('\n');
            // Every Location has a non-null feature list and other feature, because both are
            // created in Location's field initialisers.
            for (int j = 0, m = location.getFeatureList().size(); j < m; j++) {
                Feature feature = location.getFeatureList().get(j);
                addSkip(sb, 7).append("{").append('\n');
                addSkip(sb, 8).append("featureText: ").append(feature.getFeatureText())
                        .append('\n');
                addSkip(sb, 8).append("segment: ").append(feature.getSegment()).append('\n');
                addSkip(sb, 8).append("pinyin: ").append(feature.getPinYin()).append('\n');
                addSkip(sb, 7).append("},").append('\n');
            }
            addSkip(sb, 6).append("],").append('\n');
            addSkip(sb, 6).append("other: {").append('\n');
            addSkip(sb, 7).append("featureText: ").append(location.getOtherFeature().getFeatureText())
                    .append('\n');
            addSkip(sb, 7).append("segment: ").append(location.getOtherFeature().getSegment())
                    .append('\n');
            addSkip(sb, 7).append("pinyin: ").append(location.getOtherFeature().getPinYin())
                    .append('\n');
            addSkip(sb, 6).append("}").append('\n');
            addSkip(sb, 5).append("}").append('\n');
        }
        addSkip(sb, 4).append("],").append('\n');

        addSkip(sb, 4).append("userOrigLocationList: [").append('\n');
        for (int i = 0, n = mUserOrigLocationList.size(); i < n; i++) {
            addSkip(sb, 5).append("{name: ").append(mUserOrigLocationList.get(i)).append("}")
                    .append('\n');
        }
        addSkip(sb, 4).append("],").append('\n');

        addSkip(sb, 4).append("tagList: ").append(mTagList).append('\n');
        addSkip(sb, 4).append("userOrigTagList: ").append(mUserOrigTagList).append('\n');

        // Prints the enum name, or null when the reply held an unknown picType.
        addSkip(sb, 4).append("picType: ").append(mPicType).append('\n');
        addSkip(sb, 4).append("searchLocation: ").append(mSearchLocation).append('\n');
        addSkip(sb, 4).append("url: ").append(mUrl).append('\n');

        // The flag is printed unmasked as eight hex digits, so 7 gives 0x00000007.
        addSkip(sb, 4).append("flag: ").append(String.format("0x%08x", mFlag)).append('\n');
        addSkip(sb, 4).append("localTags: ").append(mLocalTags).append('\n');

        addSkip(sb, 3).append("}").append('\n');
        addSkip(sb, 2).append("}").append('\n');
        addSkip(sb, 1).append("}").append('\n');
        sb.append("}");
        return sb.toString();
    }

    /**
     * Appends ORIG_INTERVAL skip times, so depth 3 indents with three separators; it returns the
     * same builder so calls can be chained.
     */
    private StringBuilder addSkip(StringBuilder sb, int skip) {
        for (int i = 0; i < skip; i++) {
            sb.append(ORIG_INTERVAL);
        }
        return sb;
    }

    /**
     * Two maps kept as inverses: text to type for parsing picType, and type to text for the
     * reverse lookup. Both are public and mutable.
     */
    public static final HashMap<String, PicTye> PIC_TYPE_MAP = new HashMap<String, PicTye>(10);
    public static final HashMap<PicTye, String> PIC_TYPE_STR_MAP = new HashMap<PicTye, String>(10);

    public static enum PicTye {
        Picture, Video, PictureAndVideo
    }

    static {
        PIC_TYPE_MAP.put("picture", PicTye.Picture);
        PIC_TYPE_MAP.put("video", PicTye.Video);
        PIC_TYPE_MAP.put("picture&video", PicTye.PictureAndVideo);

        PIC_TYPE_STR_MAP.put(PicTye.Picture, "picture");
        PIC_TYPE_STR_MAP.put(PicTye.Video, "video");
        PIC_TYPE_STR_MAP.put(PicTye.PictureAndVideo, "picture&video");
    }

    /**
     * Parses an NLP reply in stages: envelope fields, then cmd, then nlpResults with params, then
     * each params section in its own try. A malformed string throws JSONException. A missing or
     * mistyped key is logged and stops only the current stage, so the result holds whatever was
     * read before it. A missing cmd or nlpResults returns early with all later sections empty.
     */
    public static SearchCondition fromJsonStr(String jsonStr) throws JSONException {
        GalleryLog.i(TAG, "fromJsonStr，jsonStr is:" + jsonStr);
        JSONObject jsonObject = null;
        jsonObject = new JSONObject(jsonStr);

        SearchCondition cond = new SearchCondition();
        // Starts with no flags so that each flag marks data actually found: FLAG_DATE from time
        // words, FLAG_LOCATION from place words, FLAG_FEATURES from userOrigTagList.
        cond.mFlag = 0;
        // These five share one try, so a missing key skips the ones after it; for example, no
        // hwMsgId leaves errorCode at 0 and errorMsg null.
        try {
            cond.setDeviceId(jsonObject.getString("deviceId"));
            cond.setHwSessionId(jsonObject.getString("hwSessionId"));
            cond.setHwMsgId(jsonObject.getInt("hwMsgId"));
            cond.setErrorCode(jsonObject.getInt("errorCode"));
            cond.setErrorMsg(jsonObject.getString("errorMsg"));
        } catch (JSONException e) {
            GalleryLog.e(TAG, "jsonObject fromJsonStr error:" + e.toString());
        }

        JSONObject cmdJson = null;
        // A missing cmd object ends parsing here, and the returned condition then holds only the
        // envelope fields.
        try {
            cmdJson = jsonObject.getJSONObject("cmd");
            if (cmdJson == null) return cond;
            cond.setName(cmdJson.getString("name"));
            cond.setOriginalText(cmdJson.getString("originalText"));
            GalleryLog.d(TAG, "fromJsonStr originalText:" + cond.getOriginalText());
            cond.setResponseText(cmdJson.getString("responseText"));
            GalleryLog.d(TAG, "fromJsonStr originalText:" + cond.getResponseText());
        } catch (JSONException e) {
            GalleryLog.e(TAG, "cmdJson fromJsonStr error:" + e.toString() + ",so return");
            return cond;
        }

        JSONObject nlpResultJson = null;
        JSONObject paramJson = null;
        try {
            nlpResultJson = cmdJson.getJSONObject("nlpResults");
            if (nlpResultJson == null) return cond;
            cond.setDomainCode(nlpResultJson.getString("domainCode"));
            cond.setIntent(nlpResultJson.getString("intent"));
            cond.setIsFinished(nlpResultJson.getBoolean("isFinished"));
            // params is read in the same try as nlpResults, so when it is missing the method
            // returns with every params list empty.
            paramJson = nlpResultJson.getJSONObject("params");
        } catch (JSONException e) {
            GalleryLog.e(TAG, "nlpResultJson fromJsonStr error:" + e.toString() + ",so return");
            return cond;
        }

        if (paramJson == null) return cond;

        // Each dateTime entry needs all four keys; a missing key abandons the rest of the array
        // but keeps the entries already added.
        try {
            JSONArray dateTimeJson = paramJson.getJSONArray("dateTime");
            int size = dateTimeJson.length();
            for (int i = 0; i < size; i++) {
                JSONObject timeParam = dateTimeJson.getJSONObject(i);
                SearchDateTime data = new SearchDateTime();
                data.setStartDate(timeParam.getString("startDate"));
                data.setStartTime(timeParam.getString("startTime"));
                data.setEndDate(timeParam.getString("endDate"));
                data.setEndTime(timeParam.getString("endTime"));
                cond.setDateTimeList(data);
            }
            GalleryLog.d(TAG, "fromJsonStr dateTimeList:" + cond.getDateTimeList().toString());
        } catch (JSONException e) {
            GalleryLog.e(TAG, "dateTimeList fromJsonStr error:" + e.toString());
        }

        try {
            // segmentText is split first on the pipe and then on ORIG_INTERVAL; empty pipe pieces
            // are skipped, but empty pieces from the second split are still added.
            String split = paramJson.getString("segmentText");
            String[] tempSegement = split.split("\\|");
            for (String seg : tempSegement) {
                if (!seg.isEmpty()){
                    String[] segs = seg.split(ORIG_INTERVAL);
                    for (String s : segs) {
                        cond.setSegmentTextList(s);
                    }
                }
                GalleryLog.d(TAG, "fromJsonStr customTagList:" + cond.getCustomTagList().toString());
            }
        } catch (JSONException e) {
            GalleryLog.e(TAG, "userOrigTimeList fromJsonStr error:" + e.toString());
        }

        try {
            // Blank time strings are skipped and do not set FLAG_DATE.
            JSONArray userOrigTimeJson = paramJson.getJSONArray("userOrigTime");
            int size = userOrigTimeJson.length();
            for (int i = 0; i < size; i++) {
                JSONObject timeJson = userOrigTimeJson.getJSONObject(i);
                String time = timeJson.getString("time");
                if (!TextUtils.isEmpty(time)) {
                    cond.setUserOrigTimeList(time.trim());
                    // We got valid time information from NLP server.
                    cond.addFlag(FLAG_DATE);
                }
            }
            GalleryLog.d(TAG, "fromJsonStr userOrigTimeList:" + cond.getUserOrigTimeList()
                    .toString());
        } catch (JSONException e) {
            GalleryLog.e(TAG, "userOrigTimeList fromJsonStr error:" + e.toString());
        }

        try {
            JSONArray locationJson = paramJson.getJSONArray("location");
            int size = locationJson.length();
            for (int i = 0; i < size; i++) {
                JSONObject location = locationJson.getJSONObject(i);
                Location loca = new Location();
                // Confidence defaults to 1 when the string is empty, and 1 is also the fallback
                // handed to parseIntSafely for text that is not a number.
                String conf = location.getString("confidence");
                loca.setConfidence(TextUtils.isEmpty(conf) ? 1 : Utils.parseIntSafely(conf, 1));
                loca.setCountry(location.getString("country"));
                loca.setAdminArea(location.getString("adminArea"));
                loca.setLocality(location.getString("locality"));
                loca.setSubLocality(location.getString("subLocality"));

                // featureString and other are required for each location: if either is missing,
                // the exception leaves the loop, and this location and all later ones are dropped.
                JSONArray featureArray = location.getJSONArray("featureString");
                int size2 = featureArray.length();
                for (int j = 0; j < size2; j++) {
                    JSONObject featureJson = featureArray.getJSONObject(j);
                    Feature feature = new Feature();
                    feature.setFeatureText(featureJson.getString("featureText"));
                    feature.setSegment(featureJson.getString("segment"));
                    feature.setPinYin(featureJson.getString("pinyin"));
                    loca.setFeatureList(feature);
                }

                // The parsed values go into the Feature object the Location already owns, since
                // getOtherFeature returns that same instance.
                JSONObject otherJson = location.getJSONObject("other");
                loca.getOtherFeature().setFeatureText(otherJson.getString("featureText"));
                loca.getOtherFeature().setSegment(otherJson.getString("segment"));
                loca.getOtherFeature().setPinYin(otherJson.getString("pinyin"));

                cond.setLocationList(loca);
            }
            GalleryLog.d(TAG, "fromJsonStr locationList:" + cond.getLocationList().toString());
        } catch (JSONException e) {
            GalleryLog.e(TAG, "locationList fromJsonStr error:" + e.toString());
        }

        try {
            // Each non-empty name is split on runs of whitespace and every word is stored
            // separately, so north gate becomes two entries; removeSameDataSingle later matches
            // these single words against segment words.
            JSONArray userOrigLocation = paramJson.getJSONArray("userOrigLocation");
            int size = userOrigLocation.length();

            for (int i = 0; i < size; i++) {
                JSONObject userOrigLocationJson = userOrigLocation.getJSONObject(i);
                String name = userOrigLocationJson.getString("name");
                if (!TextUtils.isEmpty(name)) {
                    String[] tagListValue = name.split("\\s+");
                    if(tagListValue.length !=0 && tagListValue.length > 0){
                        for(int j = 0; j < tagListValue.length; j++){
                            cond.setUserOrigLocationList(tagListValue[j]);
                        }
                    }
                    // We got valid location information from NLP server.
                    cond.addFlag(FLAG_LOCATION);
                }
            }
            GalleryLog.d(TAG, "fromJsonStr userOrigLocationList:" + cond.getUserOrigLocationList()
                    .toString());
        } catch (JSONException e) {
            GalleryLog.e(TAG, "userOrigLocationList fromJsonStr error:" + e.toString());
        }

        // add for voice search.
        try {
            // This key is absent from some replies, so its failure is logged only at debug level.
            // Entries are split on the pipe, with empty pieces dropped.
            String customOrigTagList = paramJson.getString("customOrigTagList");
            String[] tempCustoms = customOrigTagList.split("\\|");
            for (String seg : tempCustoms) {
                if (!seg.isEmpty()){
                    cond.setCustomTagList(seg);
                }
            }
            GalleryLog.d(TAG, "fromJsonStr customTagList:" + cond.getCustomTagList().toString());
        } catch (JSONException e) {
            GalleryLog.d(TAG, "voice json has not this filed,so customTaglist fromJsonStr error:"
                    + e.toString());
        }

        try {
            // The raw string is kept alongside the array because equals and hashCode compare
            // mTagList, not the array. An empty value gives a one-element array holding an empty
            // string, while userOrigTagList below gives an empty array in that case.
            String tagList = paramJson.getString("tagList");
            cond.setTagList(tagList);

            if (!TextUtils.isEmpty(tagList)) {
                String[] tagListValue = tagList.split("\\|");
                cond.setTagListArray(tagListValue);
            } else {
                cond.setTagListArray(new String[] {
                    ""
                });
            }
            GalleryLog.d(TAG, "fromJsonStr tagListArray:" + Arrays.asList(cond.getTagListArray())
                    .toString());
        } catch (JSONException e) {
            GalleryLog.e(TAG, "tagList fromJsonStr error:" + e.toString());
        }

        try {
            // Only a non-empty userOrigTagList sets FLAG_FEATURES. picType, searchLocation and url
            // share this try, so a missing userOrigTagList also leaves them at Picture, null and
            // null.
            String userOrigTagList = paramJson.getString("userOrigTagList");
            cond.setUserOrigTagList(userOrigTagList);

            if (!TextUtils.isEmpty(userOrigTagList)) {
                String[] userOrigTagListValue = userOrigTagList.split("\\|");
                cond.setUserOrigTagListArray(userOrigTagListValue);
                cond.addFlag(FLAG_FEATURES);
            } else {
                cond.setUserOrigTagListArray(new String[] {});
            }

            // A picType outside the three known strings yields null from the map.
            String typeStr = paramJson.getString("picType");
            cond.setPicType(PIC_TYPE_MAP.get(typeStr));

            cond.setSearchLocation(paramJson.getString("searchLocation"));
            cond.setUrl(paramJson.getString("url"));
            GalleryLog.d(TAG, "fromJsonStr userOrigTagListArray:"
                    + Arrays.asList(cond.getUserOrigTagListArray()).toString());
            GalleryLog.d(TAG, "fromJsonStr searchLocation:" + cond.getSearchLocation());

        } catch (JSONException e) {
            GalleryLog.e(TAG, "userOrigTagList fromJsonStr error:" + e.toString());
        }

        try {
            // When the reply carries flag, it replaces every bit set above, unmasked. If flag is
            // missing, the exception also skips localTags, which leaves mLocalTags null and
            // mLocalTagArray empty.
            cond.mFlag = paramJson.getInt("flag");
            cond.mLocalTags = paramJson.getString("localTags");
            // An empty localTags gives an empty array, so getKeyword and getOriginalList fall back
            // to the user tag words.
            cond.mLocalTagArray = TextUtils.isEmpty(cond.mLocalTags) ? new String[0]
                    : cond.mLocalTags.split("\\|");

            GalleryLog.d(TAG, "fromJsonStr mLocalTags:"
                    + Arrays.asList(new String[]{cond.mLocalTags}).toString());
            GalleryLog.d(TAG, "fromJsonStr mLocalTagArray:"
                    + Arrays.asList(cond.mLocalTagArray).toString());
        } catch (JSONException e) {
            GalleryLog.e(TAG, "FLAG LOCAL_TAGS mLocalTags JSONException: " + e.getMessage());
        }

        return cond;
    }

    /**
     * Returns the words left after removing what other lists already account for. In keyword mode
     * it copies the non-empty segment words. Otherwise it takes all segment words and removes one
     * occurrence per time word, place word and tag word; the tag words are the local tags when
     * there are any, and the user tag words only when there are none.
     */
    public List<String> getOriginalList() {
        GalleryLog.d(TAG, "getOriginalList start");
        ArrayList<String> splitWords = new ArrayList<String>(10);
        if (mIsKeyWordSearch) {
            GalleryLog.d(TAG, "getOriginalList start mIsKeyWordSearch is true");
            GalleryLog.d(TAG, "getOriginalList,segmentTextList:" + mSegmentTextList.toString());
            // Empty strings from splitting are skipped here; the other branch keeps them, and
            // removeSameDataSingle drops them.
            for (int i = 0, size = mSegmentTextList.size(); i < size; i++) {

                if (!mSegmentTextList.get(i).isEmpty()) {
                    splitWords.add(mSegmentTextList.get(i));
                    GalleryLog.d(TAG,
                            "getOriginalList,get data from segmentTextList:" + mSegmentTextList.get(i));
                }
            }
            GalleryLog.d(TAG,
                    "getOriginalList start mIsKeyWordSearch is true,splitWords is:" + splitWords.toString());
        } else {
            for (int i = 0, size = mSegmentTextList.size(); i < size; i++) {
                splitWords.add(mSegmentTextList.get(i));
            }

            // Built in the order time, place, tags; when a word repeats, each entry removes one
            // more occurrence of it.
            ArrayList<String> deleteData = new ArrayList<String>(10);
            if (mUserOrigTimeList != null && mUserOrigTimeList.size() > 0) {
                deleteData.addAll(mUserOrigTimeList);
            }
            if (mUserOrigLocationList != null && mUserOrigLocationList.size() > 0) {
                deleteData.addAll(mUserOrigLocationList);
            }
            // mLocalTagArray is never null. Both constructors set an empty array, setLocalTags
            // ignores null, and fromJsonStr only assigns an empty array or the result of split.
            // That is why only the fallback array is null-checked.
            String[] tags = mLocalTagArray;
            if (tags.length > 0) {
                deleteData.addAll(Arrays.asList(tags));
            } else {
                tags = mUserOrigTagListArray;
                if (tags != null && tags.length > 0) {
                    deleteData.addAll(Arrays.asList(tags));
                }
            }
            // Copied into an ArrayList so the caller can change the result; getKeyword removes the
            // tag ID from it.
            splitWords = new ArrayList<String>(removeSameDataSingle(splitWords, deleteData));
            GalleryLog.i(TAG, "splitWords is " + splitWords.toString());
        }
        return splitWords;
    }

    /**
     * Returns a new, modifiable list and leaves both inputs unchanged, since it works only on
     * their toString copies.
     */
    private List<String> removeSameDataSingle(ArrayList<String> toBeDeletedList,
            ArrayList<String> deletingList) {
        // Whole words are taken out, each once: the lists' brackets and commas only separate them.
        String tobeDeleted = toBeDeletedList.toString();
        // A list's toString wraps it in brackets and joins elements with a comma and a space;
        // after stripping the brackets, an element that itself holds a comma or space splits into
        // several words here. An empty list gives one empty string.
        String[] chs = tobeDeleted.substring(1, tobeDeleted.length() - 1).split("[\\s,]+");
        String deleting = deletingList.toString();
        String[] chd = deleting.substring(1, deleting.length() - 1).split("[\\s,]+");
        int lengthChs = chs.length;
        int lengthChd = chd.length;
        // For example, a, b, a minus a: the first a is blanked to a space, the rejoined text
        // splits into an empty string, b and a, and the result is b, a.
        for (int x = 0; x < lengthChd; x++) {
            for (int y = 0; y < lengthChs; y++) {
                if (chs[y].equals(chd[x])) {
                    chs[y] = " ";
                    break;
                }
            }
        }
        StringBuffer sb = new StringBuffer(100);
        for (int v = 0; v < chs.length; v++) {
            sb.append(chs[v]).append(' ');
        }
        List<String> parts = Arrays.asList(sb.toString().split("\\s+"));
        List<String> partList = new ArrayList<String>(parts);
        // Removes every empty string, including the leading one that split produces when the first
        // word was blanked.
        partList.removeAll(Arrays.asList(null, ""));
        return partList;
    }

    /**
     * Builds the single separator-joined query string. Both branches start with the tag ID from
     * SearchUtil when it is non-empty. Keyword mode then adds the segment words. Otherwise the
     * order is custom tags, time words, place words, local tags or else user tag words, then the
     * getOriginalList leftovers with one copy of the tag ID removed. If that list ends up empty,
     * tags that SearchUtil matches from mOriginalText are used instead.
     */
    public String getKeyword() {
        StringBuilder keyWords = new StringBuilder(100);
        ArrayList<String> keywordList = new ArrayList<String>(10);
        if (mIsKeyWordSearch) {
            if (!TextUtils.isEmpty(SearchUtil.getTagID())) {
                keywordList.add(SearchUtil.getTagID());
            }
            keywordList.addAll(mSegmentTextList);
            keyWords = list2StringBuffer(keywordList);
            GalleryLog.d(TAG, "isKeyWordsSearch true,so search keyword  return value is : "
                    + keyWords.toString());
        } else {
            if (!TextUtils.isEmpty(SearchUtil.getTagID())) {
                keywordList.add(SearchUtil.getTagID());
            }
            if (!mCustomTagList.isEmpty()) {
                keywordList.addAll(mCustomTagList);
            }
            if (mUserOrigTimeList != null && mUserOrigTimeList.size() > 0) {
                keywordList.addAll(mUserOrigTimeList);
            }
            if (mUserOrigLocationList != null && mUserOrigLocationList.size() > 0) {
                keywordList.addAll(mUserOrigLocationList);
            }
            String[] tags = mLocalTagArray;
            if (tags.length > 0) {
                keywordList.addAll(Arrays.asList(tags));
            } else {
                tags = mUserOrigTagListArray;
                if (tags != null && tags.length > 0) {
                    keywordList.addAll(Arrays.asList(tags));
                }
            }
            // mIsKeyWordSearch is false in this branch, so getOriginalList takes its subtracting
            // path and returns a fresh list that can be edited here.
            List<String> originalList = getOriginalList();
            if (!TextUtils.isEmpty(SearchUtil.getTagID())){
                // List.remove with an object argument removes only the first occurrence.
                originalList.remove(SearchUtil.getTagID());
            }
            keywordList.addAll(originalList);
            // This fallback runs only when every source above gave nothing; a null result from
            // SearchUtil adds nothing, and the keyword string is then empty.
            if (keywordList.isEmpty()) {
                List<String> localTags = SearchUtil.getValidLocalTagList(
                        GalleryUtils.getContext(), mOriginalText);
                if (localTags != null) keywordList.addAll(localTags);
            }
            keyWords = list2StringBuffer(keywordList);
            GalleryLog.d(TAG, "isKeyWordsSearch false,return value is : " + keyWords.toString());
        }
        return keyWords.toString();
    }

    /**
     * Splits each entry on ORIG_INTERVAL, trims each piece, and joins all pieces with one
     * ORIG_INTERVAL, with no separator before the very first piece. For entries a and
     * b-separator-c, the output is a, b and c with a separator between each.
     */
    private StringBuilder list2StringBuffer(ArrayList<String> keywordList) {
        StringBuilder temp = new StringBuilder(100);
        for (int i = 0, size = keywordList.size(); i < size; i++) {
            String[] splits = keywordList.get(i).split(ORIG_INTERVAL);
            for (int j = 0, size2 = splits.length; j < size2; j++) {
                if (i == 0 && j == 0) {
                    temp.append(splits[j].trim());
                } else {
                    temp.append(ORIG_INTERVAL);
                    temp.append(splits[j].trim());
                }
            }
        }
        return temp;
    }

    /**
     * Only the three defined bits count; a stored value of 0x0D reads back as 5, meaning date plus
     * features.
     */
    public int getFlag() {
        return mFlag & 0x7;
    }

    /**
     * Bits above the low three are dropped, so addFlag(8) changes nothing.
     */
    public void addFlag(int flag) {
        mFlag |= (flag & 0x07);
    }

    /**
     * These test mFlag directly rather than going through getFlag, but each checks a single low
     * bit, so the result is the same.
     */
    public boolean dateRequested() {
        return (mFlag & FLAG_DATE) != 0;
    }

    public boolean locationRequested() {
        return (mFlag & FLAG_LOCATION) != 0;
    }

    public boolean featureRequested() {
        return (mFlag & FLAG_FEATURES) != 0;
    }

    /**
     * Null is ignored and keeps the current tags, while an empty list clears both forms. Otherwise
     * the array copies the list and the string joins it with a pipe, so cat and dog give cat|dog,
     * the same format fromJsonStr splits localTags with.
     */
    public void setLocalTags(List<String> tags) {
        if (tags == null) return;
        if (tags.size() == 0) {
            mLocalTagArray = new String[0];
            mLocalTags = null;
            return;
        }
        mLocalTagArray = tags.toArray(new String[tags.size()]);
        StringBuilder temp = new StringBuilder(tags.get(0));
        for (int i = 1, n = tags.size(); i < n; ++i) {
            temp.append("|").append(tags.get(i));
        }
        mLocalTags = temp.toString();
    }

    /**
     * Keeps only the custom words that occur as a substring of some tag-list entry, time phrase or
     * place word, and removes the rest with retainAll, which keeps duplicates of a kept word. For
     * example, customs cat and sea with tags cats and no time or place words leave only cat. When
     * mTagListArray is null nothing is filtered, even if time or place words would match.
     */
    public void removeUselessCustomWords() {
        if (mCustomTagList.isEmpty()) return;
        int size1 = mCustomTagList.size();
        ArrayList<String> tempList = new ArrayList<String>(10);

        if (mTagListArray == null) {
            return;
        }
        int size2 = mTagListArray.length;
        int size3 = mUserOrigTimeList.size();
        int size4 = mUserOrigLocationList.size();

        for (int i = 0; i < size1; i++) {
            for (int j = 0; j < size2; j++) {
                if (mTagListArray[j].contains(mCustomTagList.get(i))) {
                    if (!tempList.contains(mCustomTagList.get(i))) {
                        tempList.add(mCustomTagList.get(i));
                    }
                }
            }
            for (int m = 0; m < size3; m++) {
                if (mUserOrigTimeList.get(m).contains(mCustomTagList.get(i))) {
                    if (!tempList.contains(mCustomTagList.get(i))) {
                        tempList.add(mCustomTagList.get(i));
                    }
                }
            }
            for (int x = 0; x < size4; x++) {
                if (mUserOrigLocationList.get(x).contains(mCustomTagList.get(i))) {
                    if (!tempList.contains(mCustomTagList.get(i))) {
                        tempList.add(mCustomTagList.get(i));
                    }
                }
            }
        }
        mCustomTagList.retainAll(tempList);
    }

    /**
     * Two conditions are equal when their masked flags, original text, date list, location list
     * (both compared in order) and raw tag string match; spoken time and place words, custom words
     * and segment words are not compared.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof SearchCondition)) return false;
        SearchCondition other = (SearchCondition) object;
        if (getFlag() != other.getFlag()) return false;
        if (!StringHelper.equals(mOriginalText, other.mOriginalText)) return false;

        ArrayList<SearchDateTime> list = other.mDateTimeList;
        int size = mDateTimeList.size();
        if (size != list.size()) return false;
        for (int i = 0; i < size; ++i) {
            if (!mDateTimeList.get(i).equals(list.get(i))) return false;
        }

        ArrayList<Location> locationList = other.mLocationList;
        size = mLocationList.size();
        if (size != locationList.size()) return false;
        for (int i = 0; i < size; ++i) {
            if (!mLocationList.get(i).equals(locationList.get(i))) return false;
        }

        if (!StringHelper.equals(mTagList, other.mTagList)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the masked flag, original text, tag string and location list, all of which equals
        // also compares.
        return Arrays.hashCode(new Object[] {getFlag(), mOriginalText, mTagList, mLocationList});
    }

    /**
     * One location slot from the NLP reply: the place hierarchy, its feature words, and one extra
     * feature under other.
     */
    public static class Location implements Serializable {
        private static final long serialVersionUID = 1L;

        private int mConfidence;

        private String mCountry = null;

        private String mAdminArea = null;

        private String mLocality = null;

        private String mSubLocality = null;

        private ArrayList<Feature> mFeatureList = new ArrayList<Feature>(10);

        private Feature mOther = new Feature();

        public int getConfidence() {
            return mConfidence;
        }

        public void setConfidence(int confidence) {
            mConfidence = confidence;
        }

        public String getAdminArea() {
            return mAdminArea;
        }

        public void setAdminArea(String adminArea) {
            mAdminArea = adminArea;
        }

        public String getCountry() {
            return mCountry;
        }

        public void setCountry(String country) {
            mCountry = country;
        }

        public String getLocality() {
            return mLocality;
        }

        public void setLocality(String locality) {
            mLocality = locality;
        }

        public String getSubLocality() {
            return mSubLocality;
        }

        public void setSubLocality(String subLocality) {
            mSubLocality = subLocality;
        }

        public ArrayList<Feature> getFeatureList() {
            return mFeatureList;
        }

        public void setFeatureList(Feature feature) {
            mFeatureList.add(feature);
        }

        public Feature getOtherFeature() {
            return mOther;
        }

        /**
         * Confidence and the other feature are not compared, and hashCode leaves them out as well.
         */
        @Override
        public boolean equals(Object object) {
            if (!(object instanceof Location)) return false;
            Location other = (Location) object;
            return StringHelper.equals(mCountry, other.getCountry())
                    && StringHelper.equals(mAdminArea, other.getAdminArea())
                    && StringHelper.equals(mLocality, other.getLocality())
                    && StringHelper.equals(mSubLocality, other.getSubLocality())
                    && featureListEquals(other.getFeatureList());
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(new Object[] {mCountry, mAdminArea, mLocality, mSubLocality,
                mFeatureList});
        }

        /**
         * Order matters: the same features in a different order are not equal.
         */
        boolean featureListEquals(ArrayList<Feature> list) {
            int size = mFeatureList.size();
            if (size != list.size()) return false;
            for (int i = 0; i < size; ++i) {
                if (!mFeatureList.get(i).equals(list.get(i))) return false;
            }
            return true;
        }
    }

    /**
     * Holds one feature's text, segment and pinyin strings; all three take part in equals and
     * hashCode.
     */
    public static class Feature implements Serializable {
        private static final long serialVersionUID = 1L;

        private String mFeatureText = null;

        private String mSegment = null;

        private String mPinYin = null;

        public String getFeatureText() {
            return mFeatureText;
        }

        public void setFeatureText(String featureText) {
            mFeatureText = featureText;
        }

        public String getSegment() {
            return mSegment;
        }

        public void setSegment(String segment) {
            mSegment = segment;
        }

        public String getPinYin() {
            return mPinYin;
        }

        public void setPinYin(String pinYin) {
            mPinYin = pinYin;
        }

        @Override
        public boolean equals(Object object) {
            if (!(object instanceof Feature)) return false;
            Feature other = (Feature) object;
            return StringHelper.equals(mFeatureText, other.getFeatureText())
                    && StringHelper.equals(mSegment, other.getSegment())
                    && StringHelper.equals(mPinYin, other.getPinYin());
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(new Object[] {mFeatureText, mSegment, mPinYin});
        }
    }
}
