/*
 * Turns a search keyword into Lucene queries and date ranges for the gallery search index.
 * getTimeKeyword maps the localized time suggestion strings, plus a year.month pattern, to fixed
 * English labels. getTimePeriod and getDateQueryForTextSearch switch on those labels to build a
 * range from the current date, and isSuggestTimeTag tests a keyword against the same strings.
 * getAppendQuery builds a visibility filter, and getQueryParseAll requires one substring match per
 * token, optionally joined with an extra query. The class keeps no mutable state; each call
 * creates its own Calendar, formatters and query builders.
 */
package com.huawei.gallery.search.service;

import android.content.Context;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.fyusion.sdk.R;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.SearchDateTime;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.ListUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.WildcardQuery;

public class SearchTools {
    private static final String TAG = LogTags.getSearchTag("SearchTools");

    /**
     * Address levels from contry_name down to thoroughfare, in both the plain and the local_
     * variants; unlike LOCATION_FIELDS it stops before sub_thoroughfare and feature_name.
     */
    private static final String[] ADDRESS_FIELDS = {
            "contry_name", "admin_area", "sub_admin_area", "locality", "sub_locality", "thoroughfare",
            "local_contry_name", "local_admin_area", "local_sub_admin_area", "local_locality",
            "local_sub_locality", "local_thoroughfare",
    };
    /**
     * Read by position against CATEGORY_TYPE_INDEX_FIELDS, tag_type sits beside tag_feature and
     * tag_name sits beside tag_type.
     */
    private static final String[] CATEGORY_TYPE_QUERY_FIELDS = {
            "tag_type", "tag_name"
    };
    private static final String[] LOCATION_FIELDS = {
            "contry_name", "admin_area", "sub_admin_area", "locality", "sub_locality",
            "thoroughfare", "sub_thoroughfare", "feature_name", "local_contry_name",
            "local_admin_area", "local_sub_admin_area", "local_locality", "local_sub_locality",
            "local_thoroughfare", "local_sub_thoroughfare", "local_feature_name",
    };
    /**
     * This array and GROUP_TYPE_INDEX_FIELDS both hold 14 entries; read by position, each entry
     * here sits beside a coarser level, e.g. locality beside admin_area and thoroughfare beside
     * sub_locality. Names repeat in the index list because several query levels sit beside the
     * same index field.
     */
    private static final String[] GROUP_TYPE_QUERY_FIELDS = {
            "admin_area", "sub_admin_area", "locality", "sub_locality", "thoroughfare",
            "sub_thoroughfare", "feature_name", "local_admin_area", "local_sub_admin_area",
            "local_locality", "local_sub_locality", "local_thoroughfare",
            "local_sub_thoroughfare", "local_feature_name"};
    private static final String[] GROUP_TYPE_INDEX_FIELDS = {
            "contry_name", "admin_area", "admin_area", "locality", "sub_locality", "sub_locality",
            "sub_locality", "local_contry_name", "local_admin_area", "local_admin_area",
            "local_locality", "local_sub_locality", "local_sub_locality", "local_sub_locality"};
    private static final String[] CATEGORY_TYPE_INDEX_FIELDS = {
            "tag_feature", "tag_type"
    };
    /**
     * Matches GROUP_FIELD_RESULT entry for entry: both hold 18 names, and each result name is the
     * field at the same position with "_group" appended, so keeping that correspondence means
     * editing both arrays at the same position.
     */
    private static final String[] GROUP_FIELD_QUERY_FIELDS = {
            "people_name", "album_name", "contry_name", "admin_area", "sub_admin_area",
            "locality", "sub_locality", "thoroughfare", "sub_thoroughfare", "feature_name",
            "local_contry_name", "local_admin_area", "local_sub_admin_area","local_locality",
            "local_sub_locality", "local_thoroughfare", "local_sub_thoroughfare", "local_feature_name"
    };
    private static final String[] GROUP_FIELD_RESULT = {
            "people_name_group", "album_name_group", "contry_name_group", "admin_area_group",
            "sub_admin_area_group", "locality_group", "sub_locality_group", "thoroughfare_group",
            "sub_thoroughfare_group","feature_name_group","local_contry_name_group",
            "local_admin_area_group", "local_sub_admin_area_group", "local_locality_group",
            "local_sub_locality_group", "local_thoroughfare_group", "local_sub_thoroughfare_group",
            "local_feature_name_group"
    };

    /**
     * Returns the range of a time suggestion as start and end strings whose precision follows the
     * period: yyyy for the year cases, yyyy.MM for the month cases and yyyy.MM.dd for last week.
     * An empty keyword gives an empty Optional, while a keyword mapped to "Other" still gives a
     * present SearchDateTime with both strings empty. Example on 2024-03-15: "Last Year" gives
     * 2023 to 2023 and "Last Month" gives 2024.02 to 2024.02.
     */
    public static Optional<SearchDateTime> getTimePeriod(Context context, String keyString) {
        if (TextUtils.isEmpty(keyString)) {
            return Optional.ofNullable(null);
        }
        SearchDateTime searchDateTime = new SearchDateTime();
        // With an English locale the formatters emit ASCII digits whatever the device language;
        // Calendar.getInstance below still uses the default time zone and locale.
        Locale locale = new Locale("en");
        String timeFrame = getTimeKeyword(context, keyString);
        SimpleDateFormat sdfYearOnly = new SimpleDateFormat("yyyy", locale);
        SimpleDateFormat sdfMonthOnly = new SimpleDateFormat("yyyy.MM", locale);
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy.MM.dd", locale);
        String startDate = "";
        String endDate = "";
        Calendar c = Calendar.getInstance();
        // There is no default branch, so "Other" leaves both dates empty.
        switch (timeFrame) {
            case "Last Year":
                c.add(Calendar.YEAR, -1);
                c.set(c.get(Calendar.YEAR), Calendar.JANUARY, 1);
                startDate = sdfYearOnly.format(c.getTime());
                // The day argument is evaluated before set runs, while the calendar is on 1
                // January, so it is 31 and the end lands on 31 December; only the year is
                // formatted here.
                c.set(c.get(Calendar.YEAR), Calendar.DECEMBER,
                        c.getActualMaximum(Calendar.DAY_OF_MONTH));
                endDate = sdfYearOnly.format(c.getTime());
                break;
            case "This Year":
                c.add(Calendar.YEAR, 0);
                c.set(c.get(Calendar.YEAR), Calendar.JANUARY, 1);
                startDate = sdfYearOnly.format(c.getTime());
                c.set(c.get(Calendar.YEAR), Calendar.DECEMBER,
                        c.getActualMaximum(Calendar.DAY_OF_MONTH));
                endDate = sdfYearOnly.format(c.getTime());
                break;
            case "Last Month":
                c.add(Calendar.MONTH, -1);
                c.set(Calendar.DAY_OF_MONTH, 1);
                startDate = sdfMonthOnly.format(c.getTime());
                c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
                endDate = sdfMonthOnly.format(c.getTime());
                break;
            case "Last Week":
                c.add(Calendar.DAY_OF_MONTH, -8);
                // DAY_OF_WEEK 2 is Calendar.MONDAY, eight days back from today; the week it
                // resolves within follows the calendar's first day of week, which is still the
                // default locale's here because setFirstDayOfWeek runs only afterwards.
                c.set(Calendar.DAY_OF_WEEK, 2);
                startDate = sdfDate.format(c.getTime());
                c.setFirstDayOfWeek(Calendar.MONDAY);
                c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek() + 6);
                endDate = sdfDate.format(c.getTime());
                break;
            // Reached only through the year.month pattern in getTimeKeyword; the range comes from
            // the current date, and the digits typed in the keyword are not read here. Example on
            // 2024-03-15: 2024.03 to 2024.03.
            case "This Month":
                c.set(Calendar.DAY_OF_MONTH, 1);
                startDate = sdfMonthOnly.format(c.getTime());
                c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
                endDate = sdfMonthOnly.format(c.getTime());
                break;
        }
        searchDateTime.setStartDate(startDate);
        searchDateTime.setEndDate(endDate);
        return Optional.of(searchDateTime);
    }

    /**
     * Uses the same date cases as getTimePeriod, but every bound is a full day and the result is
     * an inclusive TermRangeQuery on "date". It returns null for an empty keyword or for one that
     * maps to "Other".
     */
    public static Query getDateQueryForTextSearch(Context context, String keyString) {
        if (TextUtils.isEmpty(keyString)) {
            return null;
        }
        Query query = null;
        Locale locale = new Locale("en");
        // The index keeps "date" as zero-padded yyyy.MM.dd (SearchService.IndexTime), which sorts
        // lexically in date order; the string range on "date" relies on that.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", locale);
        String timeKeyword = getTimeKeyword(context, keyString);
        String startDate = "";
        String endDate = "";
        Calendar calendar = Calendar.getInstance();
        switch(timeKeyword) {
            case "Last Year":
                calendar.add(Calendar.YEAR, -1);
                calendar.set(calendar.get(Calendar.YEAR), Calendar.JANUARY, 1);
                startDate = sdf.format(calendar.getTime());
                // As in getTimePeriod, the day argument is read while the calendar is on 1
                // January, giving 31, so "Last Year" on 2024-03-15 spans 2023.01.01 to 2023.12.31.
                calendar.set(calendar.get(Calendar.YEAR), Calendar.DECEMBER,
                        calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                endDate = sdf.format(calendar.getTime());
                break;
            case "This Year":
                calendar.add(Calendar.YEAR, 0);
                calendar.set(calendar.get(Calendar.YEAR), Calendar.JANUARY, 1);
                startDate = sdf.format(calendar.getTime());
                calendar.set(calendar.get(Calendar.YEAR), Calendar.DECEMBER,
                        calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                endDate = sdf.format(calendar.getTime());
                break;
            case "Last Month":
                // Example on 2024-03-15: this step gives 2024-02-15, day 1 gives 2024.02.01, and
                // the actual maximum 29 gives 2024.02.29, both ends included.
                calendar.add(Calendar.MONTH, -1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                startDate = sdf.format(calendar.getTime());
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                endDate = sdf.format(calendar.getTime());
                break;
            case "Last Week":
                calendar.add(Calendar.DAY_OF_MONTH, -8);
                calendar.set(Calendar.DAY_OF_WEEK, 2);
                startDate = sdf.format(calendar.getTime());
                calendar.setFirstDayOfWeek(Calendar.MONDAY);
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek() + 6);
                endDate = sdf.format(calendar.getTime());
                break;
            case "This Month":
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                startDate = sdf.format(calendar.getTime());
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                endDate = sdf.format(calendar.getTime());
                break;
        }
        // Every named case sets both bounds, so only "Other" fails this check and leaves query
        // null.
        if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
            query = TermRangeQuery.newStringRange("date", startDate, endDate, true, true);
        }
        return query;
    }

    /**
     * Looks the keyword up among four localized suggestion strings (last year, this year, last
     * month, last week) and returns the matching fixed label; anything else is "Other". "This
     * Month" is not in the map and comes only from the pattern check below. If two localized
     * strings were equal, the later put would win.
     */
    public static String getTimeKeyword(Context context, String keyword) {
        Map<String, String> keywordMap = new HashMap<>();
        keywordMap.put(context.getResources().getString(R.string.search_suggestion_timeitem_lastyear),
                "Last Year");
        keywordMap.put(context.getResources().getString(R.string.search_suggestion_timeitem_thisyear),
                "This Year");
        keywordMap.put(context.getResources().getString(R.string.search_suggestion_timeitem_lastmonth),
                "Last Month");
        keywordMap.put(context.getResources().getString(R.string.search_suggestion_timeitem_lastweek),
                "Last Week");
        String timeKeyword = keywordMap.getOrDefault(keyword, "Other");
        // The pattern is four digits not starting with 0, a dot, then one or two digits: "2024.3"
        // and "2024.03" match, while "2024" and "0999.1" do not.
        if (timeKeyword.equals("Other") && keyword.matches("[1-9][0-9]{3}\\.[0-9]{1,2}")) {
            timeKeyword = "This Month";
        }
        return timeKeyword;
    }

    /**
     * True for a keyword equal to one of the four localized time suggestions, or for a year.month
     * keyword whose month equals the current month. Only the month is compared, so "2019.3" counts
     * in any March. A null context or keyword logs an error and returns false.
     */
    public static boolean isSuggestTimeTag(Context context, String keyword) {
        boolean result = false;
        if (context == null || keyword == null) {
            GalleryLog.e(TAG, "context or keyword is null");
            return false;
        }

        boolean isCurrentMonth = false;
        if (keyword.matches("[1-9][0-9]{3}\\.[0-9]{1,2}")){
            Calendar calendar = Calendar.getInstance();
            int month = calendar.get(Calendar.MONTH) + 1;
            // Calendar.MONTH is zero-based, hence the +1. The text after the dot, e.g. "03", goes
            // to Utils.parseIntSafely with default 0, so a month text such as 13 can never equal
            // the current month.
            isCurrentMonth = (month == Utils.parseIntSafely(keyword.split("\\.")[1],0));
        }

        if (!TextUtils.isEmpty(keyword) && (context.getResources().getString(
                R.string.search_suggestion_timeitem_lastyear).equals(keyword)
                || context.getResources().getString(
                R.string.search_suggestion_timeitem_thisyear).equals(keyword)
                || context.getResources().getString(
                R.string.search_suggestion_timeitem_lastmonth).equals(keyword)
                || context.getResources().getString(
                R.string.search_suggestion_timeitem_lastweek).equals(keyword)
                || isCurrentMonth)) {
            result = true;
        }
        GalleryLog.i(TAG,"judge is Suggest Time Tag or not for the search keyword: " +
                keyword + ", result is: " + result);
        return result;
    }

    /**
     * Removes every hyphen, e.g. "2024-03-15" becomes "20240315"; null or empty input returns "".
     */
    public static String getAbbreviationDate(String dayStr) {
        if (TextUtils.isEmpty(dayStr)) {
            return "";
        }
        return dayStr.replaceAll("-", "");
    }

    /**
     * Builds the filter that requires display_status to be the term "0". When the cloud photo
     * switch is off, it also requires relation_status 1 or 3. The switch is read on each call, so
     * the filter follows its current state.
     */
    public static Query getAppendQuery() {
        BooleanQuery.Builder queryBuilder = new BooleanQuery.Builder();
        Query displayFilter = new TermQuery(new Term("display_status", "0"));
        queryBuilder.add(displayFilter, BooleanClause.Occur.MUST);
        if (!PhotoShareUtils.isCloudPhotoSwitchOpen()) {
            // cloud switch off: only items whose relation_status is 1 or 3
            BooleanQuery.Builder builder = new BooleanQuery.Builder();
            TermQuery ownerQuery = new TermQuery(new Term("relation_status", String.valueOf(1)));
            TermQuery sharedQuery = new TermQuery(new Term("relation_status", String.valueOf(3)));
            builder.add(ownerQuery, BooleanClause.Occur.SHOULD);
            builder.add(sharedQuery, BooleanClause.Occur.SHOULD);
            queryBuilder.add(builder.build(), BooleanClause.Occur.MUST);
        }
        return queryBuilder.build();
    }

    /**
     * Requires every token to appear as a substring of a term in mix_all_value; e.g. tokens "sea"
     * and "dog" match only documents holding terms that contain each. When queryWithAdditionalInfo
     * is not null, it is required too. If ListUtil.isEmpty judges the array empty, the result is a
     * BooleanQuery with no clauses, which matches no documents.
     */
    public static Query getQueryParseAll(String[] tokens, Query queryWithAdditionalInfo) {
        if (ListUtil.isEmpty(tokens)) {
            GalleryLog.d(TAG, "getQueryParseAll invalid token list.");
            return new BooleanQuery.Builder().build();
        }
        BooleanQuery.Builder tokensQueryBuilder = new BooleanQuery.Builder();
        BooleanQuery.Builder tokensBooleanBuilderAll = new BooleanQuery.Builder();

        for (String keyword: tokens) {
            // After trimming, an empty token becomes the pattern "**", which matches any term in
            // the field. A '*' or '?' inside a token also acts as a wildcard, because the token
            // text goes into the pattern unchanged.
            keyword = keyword.trim();
            BooleanQuery.Builder tokenQueryBuilder = new BooleanQuery.Builder();
            WildcardQuery wildcardQuery = new WildcardQuery(new Term("mix_all_value", "*" + keyword + "*"));
            tokenQueryBuilder.add(wildcardQuery, BooleanClause.Occur.SHOULD);
            // Each token gets its own one-clause sub-query joined with MUST, so all tokens are
            // required together and the single SHOULD inside each is in effect required.
            tokensBooleanBuilderAll.add(tokenQueryBuilder.build(), BooleanClause.Occur.MUST);
        }
        tokensQueryBuilder.add(tokensBooleanBuilderAll.build(), BooleanClause.Occur.MUST);

        if (queryWithAdditionalInfo != null) {
            tokensQueryBuilder.add(queryWithAdditionalInfo, BooleanClause.Occur.MUST);
        }
        return tokensQueryBuilder.build();
    }
}
