/*
 * Resolves photo coordinates to cached admin-area, locality and sub-locality names, and picks a
 * dominant address from a set of counted addresses. Lookups read the GeoKnowledge content provider
 * using a location key built from latitude and longitude plus a language.
 * getAddressInfoByLatLngData groups URIs under matching addresses and gives up when too many
 * coordinates were never sent to the geo service. getPopularAddress coarsens a count map one level
 * at a time, merging entries that isSameAddress treats as one, until an address holds at least
 * three quarters of the total.
 */
package com.huawei.gallery.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReverseGeocoder;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GeoKnowledge;
import com.huawei.gallery.media.LocationFailedRecordUtils;
import com.huawei.hms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;

public class AddressInfo {
    /**
     * Levels run from finest (1, all three fields kept) to coarsest (3, admin area only);
     * generateNewAddr and the loop in getPopularAddress depend on these exact values.
     */
    public static final int ADMIN_AREA = 3;
    public static final int LOCALITY = 2;
    /**
     * Share of the total count an address must reach to win: 3 of 4 qualifies, 2 of 3 (about 0.67)
     * does not.
     */
    private static final double MOST_POPULAR_ADDRESS_PERCENTAGE = 0.750000;
    public static final int SUB_LOCALITY = 1;
    private static final String TAG = LogTags.getStoryTag(AddressInfo.class.getName());
    public String adminArea;
    public String locality;
    public String subLocality;

    public AddressInfo(String adminArea, String locality, String subLocality) {
        this.adminArea = adminArea;
        this.locality = locality;
        this.subLocality = subLocality;
    }

    public AddressInfo(String adminArea, String locality) {
        this(adminArea, locality, "");
    }

    public AddressInfo(String adminArea) {
        this(adminArea, "");
    }

    /**
     * Reads columns 0, 1 and 2 in that order, so the cursor's projection must list admin area,
     * locality and sub-locality, as queryAddressInfo does.
     */
    public AddressInfo(Cursor cursor) {
        this(cursor.getString(0), cursor.getString(1), cursor.getString(2));
    }

    /**
     * Tries levels 1, 2 and 3 in turn and returns the first winner, or null if none wins even at
     * admin-area level. The map passed in is rewritten on each pass, so afterwards it holds the
     * counts of the last level tried, not the caller's original entries.
     */
    public static AddressInfo getPopularAddress(Map<AddressInfo, Integer> distribution) {
        int level = 1;
        AddressInfo result = null;
        while (result == null) {
            result = getMostPopularAddressByLevel(distribution, level);
            level++;
            if (level > ADMIN_AREA) {
                break;
            }
        }
        return result;
    }

    /**
     * Replaces every entry with its address cut down to addrLevel, summing the counts of addresses
     * that isSameAddress treats as one; a merged entry keeps the key inserted first. Example:
     * {A:2, B:1, C:1}, where A and B share a locality but differ in sub-locality, has no winner at
     * level 1 (2/4), but at level 2 A and B merge to 3/4 = 0.75 and that merged key is returned.
     */
    private static AddressInfo getMostPopularAddressByLevel(Map<AddressInfo, Integer> distribution, int addrLevel) {
        Iterator<Entry<AddressInfo, Integer>> entryItor = distribution.entrySet().iterator();
        Map<AddressInfo, Integer> nextLevelDistribution = new HashMap<>();
        while (entryItor.hasNext()) {
            Entry<AddressInfo, Integer> entry = (Entry) entryItor.next();
            AddressInfo addressInfo = entry.getKey();
            int addrCount = entry.getValue().intValue();
            AddressInfo curAddr = generateNewAddr(addressInfo, addrLevel);
            boolean isAddrEqual = false;
            Iterator<Entry<AddressInfo, Integer>> nextEntryItor = nextLevelDistribution.entrySet().iterator();
            while (nextEntryItor.hasNext()) {
                Entry<AddressInfo, Integer> nextEntry = (Entry) nextEntryItor.next();
                AddressInfo nextAddr = nextEntry.getKey();
                int nextLevelCount = nextEntry.getValue().intValue();
                if (isSameAddress(nextAddr, curAddr)) {
                    nextLevelDistribution.put(nextAddr, Integer.valueOf(nextLevelCount + addrCount));
                    isAddrEqual = true;
                    break;
                }
            }
            if (!isAddrEqual) {
                nextLevelDistribution.put(curAddr, Integer.valueOf(addrCount));
            }
            // Removing through the iterator empties the map as it goes, so after putAll only the
            // coarsened entries remain.
            entryItor.remove();
        }
        distribution.putAll(nextLevelDistribution);
        int totalCount = 0;
        for (Integer cnt : distribution.values()) {
            totalCount += cnt.intValue();
        }
        if (totalCount == 0) {
            return null;
        }
        // Returns the first qualifying key in map iteration order; with non-negative counts at
        // most one key can reach 0.75.
        for (AddressInfo mostRepeatedAddress : distribution.keySet()) {
            float addrPercentage = ((float) distribution.get(mostRepeatedAddress).intValue()) / ((float) totalCount);
            if (addrPercentage >= ((float) MOST_POPULAR_ADDRESS_PERCENTAGE)) {
                return mostRepeatedAddress;
            }
        }
        return null;
    }

    /**
     * Keeps the fields up to the given level and blanks the finer ones with empty strings; any
     * other level yields an address with every field empty.
     */
    private static AddressInfo generateNewAddr(AddressInfo addr, int addrLevel) {
        switch (addrLevel) {
            case SUB_LOCALITY /*1*/:
                return new AddressInfo(addr.adminArea, addr.locality, addr.subLocality);
            case LOCALITY /*2*/:
                return new AddressInfo(addr.adminArea, addr.locality);
            case ADMIN_AREA /*3*/:
                return new AddressInfo(addr.adminArea);
            default:
                return new AddressInfo("");
        }
    }

    /**
     * Compares field by field, ignoring case; an empty or null field in addressInfo matches only
     * an empty or null field in nextAddr. Example: ("Ontario", "toronto", "") matches ("ONTARIO",
     * "Toronto", null), but ("Ontario", "", "") does not match ("Ontario", "Toronto", "").
     */
    public static boolean isSameAddress(AddressInfo addressInfo, AddressInfo nextAddr) {
        if (!TextUtils.isEmpty(addressInfo.adminArea) && !addressInfo.adminArea.equalsIgnoreCase(nextAddr.adminArea)) {
            return false;
        }
        if (TextUtils.isEmpty(addressInfo.adminArea) && !TextUtils.isEmpty(nextAddr.adminArea)) {
            return false;
        }
        if (!TextUtils.isEmpty(addressInfo.locality) && !addressInfo.locality.equalsIgnoreCase(nextAddr.locality)) {
            return false;
        }
        if (TextUtils.isEmpty(addressInfo.locality) && !TextUtils.isEmpty(nextAddr.locality)) {
            return false;
        }
        if (!TextUtils.isEmpty(addressInfo.subLocality) && !addressInfo.subLocality.equalsIgnoreCase(nextAddr.subLocality)) {
            return false;
        }
        if (TextUtils.isEmpty(addressInfo.subLocality) && !TextUtils.isEmpty(nextAddr.subLocality)) {
            return false;
        }
        return true;
    }

    /**
     * A coordinate with no cached address counts as not queried only when neither the current
     * language nor English has a non-zero preference value under its location key. If more than
     * 10% of coordinates are not queried the result is empty: 2 of 20 (0.1) still returns the map,
     * 3 of 20 (0.15) does not. Null input yields an Optional holding an empty map.
     */
    public static Optional<Map<AddressInfo, List<Uri>>> getAddressInfoByLatLngData(Map<LatLng, Uri> latLngDatas) {
        Map<AddressInfo, List<Uri>> addDatas = new HashMap();
        if (latLngDatas == null) {
            return Optional.of(addDatas);
        }
        String currentLanguage = Locale.getDefault().getLanguage();
        int geoDataNotQueryedCount = 0;
        for (Entry<LatLng, Uri> latLngData : latLngDatas.entrySet()) {
            Iterator<Entry<AddressInfo, List<Uri>>> itor;
            LatLng latLng = latLngData.getKey();
            AddressInfo addressInfo = queryAddressInfo(latLng).orElse(null);
            if (addressInfo == null) {
                long locationKey = ReverseGeocoder.genLocationKey(latLng.latitude, latLng.longitude);
                String currentLanguageKey = LocationFailedRecordUtils.getLocalLocationKey(locationKey, currentLanguage);
                String englishLanguageKey = LocationFailedRecordUtils.getLocalLocationKey(locationKey, Locale.ENGLISH.getLanguage());
                // A non-zero value under either key leaves the coordinate out of both the groups
                // and the not-queried count.
                if (LocationFailedRecordUtils.getPreferenceValue(currentLanguageKey) == 0
                        && LocationFailedRecordUtils.getPreferenceValue(englishLanguageKey) == 0) {
                    GalleryLog.debug(TAG, "[" + locationKey + "] " + Locale.getDefault().getLanguage()
                            + " not queryed in geoService");
                    geoDataNotQueryedCount++;
                }
            } else {
                boolean isSameAddLatLng2 = false;
                itor = addDatas.entrySet().iterator();
                while (itor.hasNext()) {
                    AddressInfo nextAddr2 = (AddressInfo) ((Entry) itor.next()).getKey();
                    // Groups by isSameAddress with a linear search rather than a map lookup; the
                    // URI joins the first matching group.
                    if (isSameAddress(addressInfo, nextAddr2)) {
                        ((List) addDatas.get(nextAddr2)).add(latLngDatas.get(latLng));
                        isSameAddLatLng2 = true;
                        break;
                    }
                }
                if (!isSameAddLatLng2) {
                    List<Uri> uris2 = new ArrayList(1);
                    uris2.add(latLngDatas.get(latLng));
                    addDatas.put(addressInfo, uris2);
                }
            }
        }
        int totalSize = latLngDatas.size();
        if (totalSize <= 0 || ((float) geoDataNotQueryedCount) / ((float) totalSize) <= 0.1f) {
            return Optional.of(addDatas);
        }
        return Optional.empty();
    }

    public static Optional<AddressInfo> queryAddressInfo(LatLng latLng) {
        return queryAddressInfo(latLng, Locale.getDefault().getLanguage());
    }

    public static Optional<AddressInfo> queryAddressInfo(LatLng latLng, String language) {
        return queryAddressInfo(latLng, GalleryDatabaseUtils.getContentResolver(), language);
    }

    /**
     * Reads only the first row for the coordinate's location key and language; a null coordinate
     * or resolver, no row, or a RuntimeException all give an empty result, and the finally block
     * closes the cursor on every path.
     */
    public static Optional<AddressInfo> queryAddressInfo(LatLng latLng, ContentResolver contentResolver,
            String language) {
        if (latLng == null || contentResolver == null) {
            GalleryLog.debug(TAG, "queryAddressInfo contentResolver is null.");
            return Optional.empty();
        }

        Cursor cursor = null;
        try {
            long locationKey = ReverseGeocoder.genLocationKey(latLng.latitude, latLng.longitude);
            cursor = contentResolver.query(GeoKnowledge.URI, new String[]{"admin_area", "locality", "sub_locality"}, "location_key = ? AND language = ?", new String[]{String.valueOf(locationKey), language}, null);
            if (cursor == null || !cursor.moveToNext()) {
                Optional empty = Optional.empty();
                return empty;
            }
            Optional of = Optional.of(new AddressInfo(cursor));
            return of;
        } catch (RuntimeException e) {
            GalleryLog.warning(TAG, "query address from knowledge fail . " + e.getMessage());
            Optional empty2 = Optional.empty();
            return empty2;
        } finally {
            Utils.closeSilently(cursor);
        }
    }
}
