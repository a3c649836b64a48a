/*
 * Runs a background pass over gallery media that have coordinates. For each one it does a
 * reverse-geocode search and stores the nearby points of interest, areas of interest and business
 * areas in the location analysis table. Handler messages drive the work: a batch of up to 200 rows
 * is queried, then rows are resolved one at a time, and the geocoder answers through
 * onRegeocodeSearched, which advances mCurrentIndex and asks for the next row. When the batch runs
 * out, the collected results are written as inserts or updates and the next batch is queried,
 * until a query returns nothing. Before each message, the phone must be charging, have enough
 * battery, be idle and be cool enough; otherwise pending results are written and the service
 * stops.
 */
package com.huawei.gallery.media;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.google.gson.Gson;
import com.huawei.featurelayer.sharedfeature.map.HwOnGeocodeSearchWMListener;
import com.huawei.featurelayer.sharedfeature.map.services.HwAoiItem;
import com.huawei.featurelayer.sharedfeature.map.services.HwBusinessAreaItem;
import com.huawei.featurelayer.sharedfeature.map.services.HwGeocodeResult;
import com.huawei.featurelayer.sharedfeature.map.services.HwGeocodeSearchWM;
import com.huawei.featurelayer.sharedfeature.map.services.HwLatLonPoint;
import com.huawei.featurelayer.sharedfeature.map.services.HwPoiItemWM;
import com.huawei.featurelayer.sharedfeature.map.services.HwRegeocodeResultWM;
import com.huawei.gallery.phonestatus.GalleryThermalCallback;
import com.huawei.gallery.phonestatus.PhoneState;
import com.huawei.gallery.provider.GalleryProvider;
import com.huawei.gallery.service.AsyncService;
import com.huawei.gallery.util.LocationStoryUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.vision.server.common.DbUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Get geoCodeAddress from server.
 *
 */
public class LocationService extends AsyncService implements HwOnGeocodeSearchWMListener
{

    static final String TAG = LogTags.getAppTag("LocationService");

    /**
     * Message codes handled by handleMessage: resolve the current row, write the results and
     * requery, and fetch a new batch.
     */
    private static final int MSG_ANALYZE_LOCATIONINFO = 1;
    private static final int MSG_UPDATE_LOCATION_TO_DB = 2;
    private static final int MSG_GET_ANALYZE_DATA = 3;

    /**
     * Value of the isInsert column when the media row has no t_location_analyze row yet, so its
     * result must be inserted instead of updated.
     */
    private static final int LOCATION_NEED_INSERT = 0;
    /**
     * Result code from onRegeocodeSearched that marks a row as resolved with status 1; any other
     * code marks it -1.
     */
    private static final int SUCCESS_CODE = 1000;
    /**
     * Used as the query page size, as the starting capacity of the result list and as the number
     * of queued database operations that triggers a flush.
     */
    private static final int BATCH_PROCESS_MAX_NUM = 200;
    /**
     * Radius passed to every reverse-geocode request.
     */
    private static final float RADIUS = 500f;
    /**
     * Cap on how many POIs, AOIs and business areas are kept for one photo.
     */
    private static final int POI_MAX_NUM = 20;

    /**
     * Selects rows never analyzed, reset to status 0, or stamped with a version other than 10002;
     * rows marked -1 are left out, so failed lookups are not retried while analysis is not
     * permitted.
     */
    private static final String SELECTION_NOT_PROCESSED = "(t_location_analyze.location_status is null "
            + "OR t_location_analyze.location_status = 0 OR t_location_analyze.location_version != 10002)";
    /**
     * Same as the selection above but also reselects rows marked -1; used while analysis is
     * permitted, with mRetryOffset skipping rows that already failed in this run.
     */
    private static final String SELECTION_ALL = "(t_location_analyze.location_status is null "
            + "OR t_location_analyze.location_status = 0 OR t_location_analyze.location_status = -1 OR t_location_analyze.location_version != 10002)";

    /**
     * Matches "(" up to the next ")" so that replaceAll removes each bracketed part, for example
     * "a(b)c(d)" becomes "ac".
     */
    private static final String SPLITP_ARENTHESES_REGEX = "\\([^)]*\\)";
    public static final String QUERY_MEDIA_HAS_LOCATION_DATA = "query_media_has_location_data";
    /**
     * Content URI that queryAllMediaHasLocation reads its batches from.
     */
    static final Uri QUERY_MEDIA_HAS_LOCATION_DATA_URI = Uri.withAppendedPath(GalleryProvider.BASE_URI,
            QUERY_MEDIA_HAS_LOCATION_DATA);

    /**
     * Rows of the batch being analyzed, replaced on each MSG_GET_ANALYZE_DATA query and cleared by
     * release.
     */
    private List<LocationMediaFile> mMediaFileList;
    /**
     * Results waiting to be written by updateResultToDb; entries are added both in the handler and
     * in the geocode callback.
     */
    private List<LocationMediaResult> mMediaResultList;

    private HwGeocodeSearchWM mGeocodeSearch;
    /**
     * Pipe-separated POI type codes handed to setPoiType in onCreate.
     */
    private static final String POI_TYPE_FILTER =
            "080000|080100|080101|080102|080103|080104|080105|080106|080107|080108|080109|080110|080111|080112|080113"
                    + "|080114|080115|080116|080117|080118|080119|080200|080201|080202|080300|080301|080302|080303|080304"
                    + "|080305|080306|080307|080308|080400|080401|080402|080500|080501|080502|080503|080504|080505|080600"
                    + "|080601|080602|080603|100101|100102|100103|110000|110100|110101|110102|110103|110104|110105|110200"
                    + "|110201|110202|110203|110204|110205|110206|110208|110209|110210|120100|120201|120300|120301|120302"
                    + "|140000|140100|140101|140102|140200|140300|140400|140500|140600|140700|140800|140900|141000"
                    + "|141200|141201|141202|141203|141204|141300|150104|150200|150300|150400|151000|151002|151003";
    /**
     * Position in mMediaFileList of the row being resolved; reset to 0 by release after each batch
     * write.
     */
    private int mCurrentIndex = 0;
    /**
     * Number of rows marked -1 in this run, used as the query offset under SELECTION_ALL. It is
     * kept across batches and reset only when a query returns no rows. For example, three failures
     * in the first batch make the next query use "limit 3,200".
     */
    private int mRetryOffset = 0;

    private static LocationService sInstance;
    private Context sContext;

    /**
     * Creates the instance lazily under the class lock, so concurrent callers get the same object.
     */
    public static synchronized LocationService getInstance() {
        if (sInstance == null) {
            sInstance = new LocationService();
        }
        return sInstance;
    }

    /**
     * Starts this service through an explicit intent handed to startAsyncService.
     */
    public void startLocationServiceSync(Context context) {
        Intent localIntent = new Intent();
        localIntent.setClass(context, LocationService.class);
        startAsyncService(localIntent);
    }

    public void stopLocationServiceSync(Context context) {
        GalleryLog.debug(TAG, "stopLocationServiceSync");
        // A null context leaves the service running; otherwise it unbinds and stops itself.
        if (context == null) {
            return;
        }
        unbindAsyncService();
        stopSelf();
    }

    /**
     * Writes the results gathered so far before stopping, so rows already resolved in an
     * interrupted batch are not lost.
     */
    private void stopLocationService() {
        GalleryLog.debug(TAG, "stop location service");
        updateResultToDb();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        GalleryLog.debug(TAG, "onDestroy");
        // Pending messages are dropped first so no analysis step or batch write is handled after
        // destroy, then the handler thread is quit.
        if (isHandlerThreadRunning() && mServiceHandler != null) {
            try {
                mServiceHandler.removeCallbacksAndMessages(null);
                mHandlerThread.quitSafely();
            } catch (Exception ex) {
                GalleryLog.error(TAG, "HandlerThread quit exception.");
            }
        }
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        GalleryLog.debug(TAG, "schedule : LocationService onCreate");
        // The application context is kept for content resolver queries and phone state checks.
        sContext = getApplicationContext();
        // A synchronized wrapper, so adds from the geocode callback and the reads and clear in
        // updateResultToDb and release each take the list lock.
        mMediaResultList = Collections.synchronizedList(new ArrayList<>(BATCH_PROCESS_MAX_NUM));
        // The search is set up here, before any message can ask for a lookup.
        mGeocodeSearch = new HwGeocodeSearchWM(this);
        // Restrict the POI types returned by the geocode search
        mGeocodeSearch.setPoiType(POI_TYPE_FILTER);
        mGeocodeSearch.setOnGeocodeSearchListener1(this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GalleryLog.debug(TAG, "schedule : LocationService onStartCommand");
        // A null intent is ignored and no analysis is scheduled.
        if (intent == null) {
            GalleryLog.debug(TAG, "null intent, return sticky");
            return START_NOT_STICKY;
        }
        // Each batch is queried from offset 0, or past the rows that failed lookup in this run under
        // SELECTION_ALL. This works because written rows with status 1 and version 10002 fall out of
        // both selections. Under SELECTION_ALL, rows marked -1 are selected again.
        sendHandlerMessage(MSG_GET_ANALYZE_DATA, 0, null);
        return START_NOT_STICKY;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Checked before every message, so a batch halts between two rows as soon as a condition
        // fails.
        boolean canRun = getRunningPermission();
        if (!canRun) {
            GalleryLog.debug(TAG, "Running permission is not achieve, stop service.");
            stopLocationService();
            return true;
        }
        switch (msg.what) {
            case MSG_GET_ANALYZE_DATA:
                // Uses mRetryOffset only when analysis is permitted, which is also when
                // queryAllMediaHasLocation picks SELECTION_ALL; the other selection never returns
                // -1 rows, so it starts at 0.
                mMediaFileList = queryAllMediaHasLocation(
                        LocationStoryUtils.isLocationAnalyzePermissible(getApplication()) ? mRetryOffset : 0);
                // An empty batch means the work is done: the retry offset is cleared for the next
                // run and the service stops.
                if (ListUtil.isEmpty(mMediaFileList)) {
                    GalleryLog.debug(TAG, "MSG_GET_ANALYZE_DATA mMediaFileList is null");
                    mRetryOffset = 0;
                    stopSelf();
                    return false;
                }
                sendHandlerMessage(MSG_ANALYZE_LOCATIONINFO, 0, null);
                break;
            case MSG_ANALYZE_LOCATIONINFO:
                // If the batch list is empty when an analysis step runs, pending results are
                // written and the service stops.
                if (ListUtil.isEmpty(mMediaFileList)) {
                    GalleryLog.warning(TAG, "No data to read.");
                    stopLocationService();
                    return true;
                }
                analyzeNextMediaFileLocationInfo();
                break;
            case MSG_UPDATE_LOCATION_TO_DB:
                // Results must be written before the next query, because the query selection
                // depends on the status and version just stored; otherwise the same rows would be
                // returned again.
                updateResultToDb();
                sendHandlerMessage(MSG_GET_ANALYZE_DATA, 0, null);
                break;
        }
        return true;
    }


    private List<LocationMediaFile> queryAllMediaHasLocation(int offset) {
        // Newest rows come first, and offset is how many rows to skip; offset 0 gives " order by
        // showDateToken DESC limit 0,200".
        String queryParameter = " order by showDateToken DESC limit " + offset + "," + BATCH_PROCESS_MAX_NUM;
        final String selection = LocationStoryUtils.isLocationAnalyzePermissible(getApplication())
                ? SELECTION_ALL : SELECTION_NOT_PROCESSED;
        return GalleryDatabaseUtils
                .query(sContext.getContentResolver(),new GalleryDatabaseUtils.QueryContent<LocationMediaFile>(){
                    @Override
                    public Uri getUri() {
                        return QUERY_MEDIA_HAS_LOCATION_DATA_URI;
                    }
                    @Override
                    public Optional<LocationMediaFile> createObjectByCursor(Cursor cursor) {
                        // Each cursor row becomes one LocationMediaFile; an empty projection is
                        // passed, so the columns come from the provider query behind the URI.
                        if(cursor == null) {
                            GalleryLog.warning(TAG, "queryFeaturedHighLightData cursor is null");
                            return Optional.empty();
                        }
                        return Optional.of(new LocationMediaFile(cursor));
                    }
                    @Override
                    public String[] getProjections() {
                        return new String[0];
                    }
                },selection,null,queryParameter);
    }


    static public Cursor rawQueryAllMediaHasLocation(SQLiteDatabase db, final GalleryProvider.QueryInfo queryInfo,
                                                   final String queryParameter) {
        // Left-joins media with the analysis table, so isInsert is 0 for media not yet in the
        // table and 1 otherwise. A null queryInfo selects every row through "1=1". Rows whose
        // recycleFlag is 2, -1, 1, -2 or -4 are excluded, while a null recycleFlag is kept.
        // queryParameter is appended as is, so it must start with a space and hold the order and
        // limit clauses.
        return GalleryDatabaseUtils.rawQuery(db, "select gallery_media."
                + "_id,"
                + " gallery_media.latitude"
                + ", gallery_media.LONGITUDE"
                + ", (case when t_location_analyze._id"
                + " is null then 0"
                + " else 1 end) as isInsert"
                + " FROM gallery_media"
                + " LEFT JOIN t_location_analyze"
                + " ON gallery_media._id"
                + " = t_location_analyze._id"
                + " WHERE " + (null == queryInfo ? "1=1" : queryInfo.getSelection())
                + " AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)" +
                queryParameter,null);
    }

    private void analyzeNextMediaFileLocationInfo() {
        // Handles one row per call: coordinates of 0,0 get status 1 with no lookup, and a
        // permitted lookup is sent to the geocoder. A row whose lookup is not permitted gets -1.
        // Past the end of the batch, the results are written.
        GalleryLog.debug(TAG, "!--- begin analyze location info , mIndex = " + mCurrentIndex);
        if (mCurrentIndex < mMediaFileList.size()) {
            LocationMediaFile locationMediaFile = mMediaFileList.get(mCurrentIndex);
            // Both coordinates at zero are treated as having no location, so the row is closed
            // without a search.
            if (locationMediaFile.getLatitude() == 0 && locationMediaFile.getLongitude() == 0) {
                updateLocationStatus(locationMediaFile.getId(), locationMediaFile.getIsInsert(), 1);
            } else {
                if(LocationStoryUtils.isLocationAnalyzePermissible(getApplication())
                ) {
                    // Only the request is sent here; mCurrentIndex advances when the callback
                    // arrives.
                    HwLatLonPoint latLonPoint = new HwLatLonPoint(locationMediaFile.getLatitude(),
                            locationMediaFile.getLongitude());
                    // Result is delivered asynchronously to onRegeocodeSearched
                    mGeocodeSearch.getFromLocationAsyn(latLonPoint, RADIUS, 2);
                } else {
                    updateLocationStatus(locationMediaFile.getId(), locationMediaFile.getIsInsert(), -1);
                }
            }
        } else {
            GalleryLog.warning(TAG, "No data to read for this loop");
            // All rows of the batch have been handled, so the results are written and the next
            // batch follows.
            sendHandlerMessage(MSG_UPDATE_LOCATION_TO_DB, 0, null);
        }
    }

    /**
     * Records a result with no place data, then moves straight on to the next row within the same
     * handler call. Consecutive rows that need no lookup are therefore handled through nested
     * calls, until a row that needs a search or the end of the batch.
     */
    private void updateLocationStatus(int id, int isInsert, int status) {
        LocationMediaResult locationMediaResult = new LocationMediaResult();
        locationMediaResult.setId(id);
        locationMediaResult.setLocationStatus(status);
        // isInsert of 0 means the analysis row is missing, so an insert is queued; any other value
        // queues an update.
        locationMediaResult.setInsert(isInsert == LOCATION_NEED_INSERT);
        locationMediaResult.setVersion(10002);
        mMediaResultList.add(locationMediaResult);
        // Next
        mCurrentIndex++;
        analyzeNextMediaFileLocationInfo();
    }

    /**
     * Left empty because only reverse geocoding is requested.
     */
    @Override
    public void onGeocodeSearched(HwGeocodeResult hwGeocodeResult, int resultCode) {
    }


    @Override
    public void onRegeocodeSearched(HwRegeocodeResultWM hwRegeocodeResult, int resultCode) {
        // With no result object the row is recorded as failed (-1) and counted in mRetryOffset;
        // the next step is still scheduled, so the batch keeps moving.
        if (hwRegeocodeResult == null) {
            GalleryLog.error(TAG, "hwRegeocodeResult is null");
            // Guards against a callback arriving after release reset the index or cleared the
            // list.
            if (Utils.isInRange(mMediaFileList, mCurrentIndex)) {
                LocationMediaFile failedFile = mMediaFileList.get(mCurrentIndex);
                LocationMediaResult failedResult = new LocationMediaResult();
                failedResult.setId(failedFile.getId());
                failedResult.setVersion(10002);
                failedResult.setLocationStatus(-1);
                failedResult.setInsert(failedFile.getIsInsert() == LOCATION_NEED_INSERT);
                mMediaResultList.add(failedResult);
                mRetryOffset++;
                mCurrentIndex++;
            }
            sendHandlerMessage(MSG_ANALYZE_LOCATIONINFO, 0, null);
            return;
        }
        GalleryLog.debug(TAG, "onRegeocodeSearched result code is " + resultCode);
        LocationMediaResult result = new LocationMediaResult();
        // An out-of-range index ends the chain here, and no further step is scheduled.
        if (!Utils.isInRange(mMediaFileList, mCurrentIndex)) {
            GalleryLog.debug(TAG, "onRegeocodeSearched:index is Out of bounds");
            return;
        }
        LocationMediaFile locationMediaFile = mMediaFileList.get(mCurrentIndex);
        result.setId(locationMediaFile.getId());
        result.setVersion(10002);
        // Any code but 1000 marks the row -1 and bumps mRetryOffset, so a later query under
        // SELECTION_ALL skips it.
        if (resultCode == SUCCESS_CODE) {
            result.setLocationStatus(1);
        } else {
            result.setLocationStatus(-1);
            mRetryOffset++;
        }

        result.setInsert(locationMediaFile.getIsInsert() == LOCATION_NEED_INSERT);
        // Also called for failed codes; saveSearchedresults adds the result to mMediaResultList
        // either way.
        saveSearchedresults(hwRegeocodeResult, result);
        // Next
        mCurrentIndex++;
        GalleryLog.debug(TAG, "!--- end analyze location info");
        sendHandlerMessage(MSG_ANALYZE_LOCATIONINFO, 0, null);
    }

    private void saveSearchedresults(HwRegeocodeResultWM hwRegeocodeResult, LocationMediaResult result) {
        // Fills result from the geocode answer and queues it. POIs are mapped first, because the
        // AOI step reads the poiInfoList built by the POI step to borrow categories.
        if (hwRegeocodeResult == null || null == result) {
            GalleryLog.error(TAG, "hwRegeocodeResult or result is null");
            return;
        }
        GalleryLog.info(TAG, "saveSearchedresults() begin ----- ");
        // Map POI
        List<HwPoiItemWM> poiItems = hwRegeocodeResult.getPoiItems();
        List<LocationInfo> poiInfoList = new ArrayList<>();
        if (!ListUtil.isEmpty(poiItems)) {
            getPoiGsonStr(poiItems, poiInfoList).ifPresent(result::setPoi);
            // The upper limit is POI_MAX_NUM.
            for (LocationInfo poiItem : poiInfoList) {
                // The first POI whose title still has text after brackets are removed becomes
                // firstPoi. A title like "(x)" yields "", so the next POI is tried, and its
                // category JSON replaces the earlier one.
                if (TextUtils.isEmpty(result.getFirstPoi())) {
                    result.setFirstPoi(splitParentheses(poiItem.getTitle()).orElse(""));
                    result.setFirstPoiCategory(new Gson().toJson(poiItem));
                }
            }
        }

        // Map AOI
        List<HwAoiItem> aoiItems = hwRegeocodeResult.getAoiItems();
        List<LocationInfo> aoiInfoList = new ArrayList<>();
        if (!ListUtil.isEmpty(aoiItems)) {
            // The AOI step receives poiInfoList so each AOI can take the categories of a matching
            // POI.
            getAoiGsonStr(aoiItems, poiInfoList, aoiInfoList).ifPresent(result::setAoi);
            // The upper limit is POI_MAX_NUM.
            for (LocationInfo aoiInfo : aoiInfoList) {
                // Chosen the same way as firstPoi: the first AOI with a non-empty title after
                // brackets are removed.
                if (TextUtils.isEmpty(result.getFirstAoi())) {
                    result.setFirstAoi(splitParentheses(aoiInfo.getTitle()).orElse(""));
                    result.setFirstAoiCategory(new Gson().toJson(aoiInfo));
                }
            }
        }

        // Map Business area
        List<HwBusinessAreaItem> hwBusinessAreaItems = hwRegeocodeResult.getBusinessAreaItems();
        if (!ListUtil.isEmpty(hwBusinessAreaItems)) {
            getBusinessGsonStr(hwBusinessAreaItems).ifPresent(result::setBusinessArea);
            // The first business area is taken as the primary one
            ListUtil.getElement(hwBusinessAreaItems, 0)
                    .ifPresent(item -> result.setFirstBusinessArea(item.getName()));
        }

        mMediaResultList.add(result);
        GalleryLog.info(TAG, "saveSearchedresults() end ----- ");
    }

    // Remove every parenthesized part including the brackets, like anhui(nanqiao)
    public static Optional<String> splitParentheses(String name) {
        // A null or empty name yields an empty Optional, which callers turn into "".
        if (TextUtils.isEmpty(name)) {
            return Optional.empty();
        } else {
            return Optional.of(name.replaceAll(SPLITP_ARENTHESES_REGEX, ""));
        }
    }

    private Optional<String> getPoiGsonStr(List<HwPoiItemWM> poiItems, List<LocationInfo> poiInfoList) {
        // Builds up to 20 entries into poiInfoList, which the caller reuses, and returns that list
        // as JSON.
        if (ListUtil.isEmpty(poiItems) || null == poiInfoList) {
            return Optional.empty();
        }

        int poiItemSize = poiItems.size();
        for (int i = 0; i < poiItemSize && i < POI_MAX_NUM; i++) {
            ListUtil.getElement(poiItems, i).ifPresent(poiItem -> {
                String typeDes = poiItem.getTypeDes();
                LocationInfo locationInfo = new LocationInfo();
                // Categories are set only when typeDes holds a ";". For example "a;b;c" gives big
                // a, mid b, sub c, while "a;b" leaves sub "".
                if (!TextUtils.isEmpty(typeDes) && typeDes.contains(";")) {
                    String[] typeDescription = typeDes.split(";");
                    locationInfo.setBigCategory(
                            typeDescription.length > 0 ? typeDescription[0] : "");
                    locationInfo.setMidCategory(
                            typeDescription.length > 1 ? typeDescription[1] : "");
                    locationInfo.setSubCategory(
                            typeDescription.length > 2 ? typeDescription[2] : "");
                }
                locationInfo.setTitle(poiItem.getTitle());
                poiInfoList.add(locationInfo);
            });
        }
        return Optional.of(new Gson().toJson(poiInfoList));
    }

    private Optional<String> getAoiGsonStr(List<HwAoiItem> aoiItems, List<LocationInfo> poiInfoList,
                                           List<LocationInfo> aoiInfoList) {
        // Keeps up to 20 AOIs and skips those with empty names, so the returned JSON can be "[]".
        if (ListUtil.isEmpty(aoiItems) || null == aoiInfoList) {
            return Optional.empty();
        }
        int aoiCount = aoiItems.size();
        for (int i = 0; i < aoiCount && i < POI_MAX_NUM; i++) {
            ListUtil.getElement(aoiItems, i).ifPresent(aois -> {
                buildAoiInfo(aois.getAoiName(), poiInfoList).ifPresent(aoiInfoList::add);
            });
        }
        return Optional.of(new Gson().toJson(aoiInfoList));
    }

    private Optional<LocationInfo> buildAoiInfo(String aoiName, List<LocationInfo> poiInfoList) {
        // Copies the categories of the first POI whose title contains the AOI name; for example
        // AOI "Park" matches POI "Park Gate". With no match, only the title is set.
        if (TextUtils.isEmpty(aoiName)) {
            GalleryLog.info(TAG, "buildAoiInfos() aoiName isEmpty.");
            return Optional.empty();
        }
        LocationInfo aoiInfo = new LocationInfo();
        aoiInfo.setTitle(aoiName);
        if (ListUtil.isEmpty(poiInfoList)) {
            GalleryLog.info(TAG, "buildAoiInfos() poiInfoList isEmpty isEmpty");
            return Optional.of(aoiInfo);
        }
        for (LocationInfo locationInfo : poiInfoList) {
            String title = locationInfo.getTitle();
            if (!TextUtils.isEmpty(title) && title.contains(aoiName)) {
                aoiInfo.setBigCategory(locationInfo.getBigCategory());
                aoiInfo.setMidCategory(locationInfo.getMidCategory());
                aoiInfo.setSubCategory(locationInfo.getSubCategory());
                return Optional.of(aoiInfo);
            }
        }
        return Optional.of(aoiInfo);
    }

    private Optional<String> getBusinessGsonStr(List<HwBusinessAreaItem> businessAreaItems) {
        // Keeps the names of up to 20 business areas, with no categories, and returns them as
        // JSON.
        if (ListUtil.isEmpty(businessAreaItems)) {
            GalleryLog.error(TAG, "getBusinessAreaItems is null");
            return Optional.empty();
        }
        List<LocationInfo> businessAreaInfoList = new ArrayList<>();
        int size = businessAreaItems.size();
        for (int i = 0; i < size && i < POI_MAX_NUM; i++) {
            ListUtil.getElement(businessAreaItems, i).ifPresent(businessAreaItem -> {
                String name = businessAreaItem.getName();
                LocationInfo locationInfo = new LocationInfo();
                locationInfo.setTitle(name);
                businessAreaInfoList.add(locationInfo);
            });
        }
        return Optional.of(new Gson().toJson(businessAreaInfoList));
    }

    private void updateResultToDb() {
        // Turns each pending result into an insert or update. Operations are flushed whenever 200
        // have queued and once more after the loop. release then clears both lists and resets the
        // index.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        int mediaResultSize = ListUtil.size(mMediaResultList);
        for (int i = 0; i < mediaResultSize; i++) {
            LocationMediaResult locationMediaData = mMediaResultList.get(i);
            ContentValues values = new ContentValues();
            values.put("poi", locationMediaData.getPoi());
            values.put("aoi", locationMediaData.getAoi());
            values.put("first_poi", locationMediaData.getFirstPoi());
            values.put("first_aoi", locationMediaData.getFirstAoi());
            values.put("first_business_area", locationMediaData.getFirstBusinessArea());
            values.put("business_area", locationMediaData.getBusinessArea());
            values.put("location_status", locationMediaData.getLocationStatus());
            values.put("location_version", locationMediaData.getVersion());
            values.put("first_poi_category", locationMediaData.getFirstPoiCategory());
            values.put("first_aoi_category", locationMediaData.getFirstAoiCategory());
            operationsAdd(values, operations, locationMediaData);
            GalleryLog.info(TAG, "operations size(): " + operations.size());
            if (operations.size() >= BATCH_PROCESS_MAX_NUM) {
                DbUtils.applyBatchWithClear(this, operations);
            }
        }
        // There are remaining data after loop
        DbUtils.applyBatchWithClear(this, operations);
        release();
    }

    private void operationsAdd(ContentValues values, ArrayList<ContentProviderOperation> operations,
                               LocationMediaResult locationMediaData) {
        ContentProviderOperation.Builder builder;
        // An insert must carry _id, which links the analysis row to its media row; an update
        // instead selects the existing row by that _id.
        if (locationMediaData.isInsert()) {
            builder = ContentProviderOperation
                    .newInsert(LocationAnalyzeResult.URI);
            values.put("_id", locationMediaData.getId());
        } else {
            builder = ContentProviderOperation
                    .newUpdate(LocationAnalyzeResult.URI);
            builder.withSelection("_id = ?",
                    new String[]{String.valueOf(locationMediaData.getId())});
        }
        builder.withValues(values);
        GalleryLog.debug(TAG, "aes builder toString:" + builder.toString());
        operations.add(builder.build());
    }

    /**
     * mRetryOffset is left as is, so the next query in this run still skips rows that already
     * failed.
     */
    private void release() {
        GalleryLog.info(TAG, "release---");
        if (!ListUtil.isEmpty(mMediaResultList)) {
            mMediaResultList.clear();
        }
        if (!ListUtil.isEmpty(mMediaFileList)) {
            mMediaFileList.clear();
        }
        mCurrentIndex = 0;
    }

    private boolean getRunningPermission() {
        // All four conditions must hold; a screen that is off or dreaming counts as idle.
        boolean isCharging = PhoneState.isChargeIn(sContext);
        boolean batteryLevel = PhoneState.isBatteryLevelOk(sContext);
        boolean isIdle = PhoneState.isScreenOff(sContext) || PhoneState.isScreenDreaming(sContext);
        boolean temperatureLevelOk = GalleryThermalCallback.getsInstance().isTemperatureLevelOk();
        return isCharging && batteryLevel && isIdle && temperatureLevelOk;
    }

    @Override
    protected void decorateMsg(Message msg, Intent intent, int what) {
        msg.what = what;
        msg.obj = intent;
    }

    @Override
    protected String getServiceTag() {
        return "location service thread";
    }

}
