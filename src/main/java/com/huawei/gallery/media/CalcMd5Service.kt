/*
 * Computes MD5 hashes for gallery media files, stores them in the hash column, and then marks
 * videos as HDR or not HDR. calcSingleFile and calcAllFile build an Intent and start the singleton
 * service. onStartCommand turns that Intent into a handler message: an empty action means a full
 * scan and any other action means a single file. handleMessage does the work, checking the
 * volatile mIsForceStop flag (set by onDestroy) between batches of 32 rows. mCalcedDataMap,
 * guarded by LOCK_CALCED_DATA, drops repeat single-file requests for the same path that arrive
 * within 500 ms.
 */
package com.huawei.gallery.media

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Message
import android.os.SystemClock
import android.provider.MediaStore
import android.text.TextUtils
import com.android.gallery3d.util.GalleryUtils
import com.android.gallery3d.util.LogTags
import com.huawei.gallery.fullclone.FullCloneUtils
import com.huawei.gallery.photoloadstatus.BackupServicesManager
import com.huawei.gallery.photoloadstatus.GalleryLoadControlManager
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper
import com.huawei.gallery.photoshare.utils.Md5Utils
import com.huawei.gallery.service.AsyncService
import com.huawei.gallery.util.File
import com.huawei.gallery.util.logutils.LogUtils
import com.huawei.gallery.util.logutils.MyPrinter
import com.huawei.util.PlayVideoUtils
import com.huawei.util.ProductShape
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class CalcMd5Service : AsyncService() {
    /**
     * Written from onStartCommand and onDestroy, but read on the handler thread and inside IO
     * coroutines, so it is volatile to make changes visible across threads.
     */
    @Volatile
    private var mIsForceStop = false

    /**
     * Runs the per-video HDR checks, with up to BATCH_SIZE of them at once on the IO dispatcher.
     */
    private val mCoroutineScope = CoroutineScope(Dispatchers.IO)

    override fun getServiceTag(): String {
        return "CalcMd5 service thread"
    }

    /**
     * A null intent queues nothing. Otherwise exactly one message is queued and the stop flag is
     * cleared so the scan loops can run. START_NOT_STICKY keeps the system from recreating the
     * service with a null intent after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LOG.d("--schedule-- [onStartCommand] start CalcMd5Service.")
        if (intent == null) {
            LOG.d("null intent, return sticky")
            return START_NOT_STICKY
        }
        val action = intent.action
        val msg: Message = mServiceHandler.obtainMessage()
        if (TextUtils.isEmpty(action)) {
            LOG.d("empty action")
            decorateMsg(msg, intent, MSG_SCAN_ALL)
        } else {
            decorateMsg(msg, intent, MSG_SCAN_SINGLE)
        }
        mServiceHandler.sendMessage(msg)
        mIsForceStop = false
        mHasJob.set(true)
        return START_NOT_STICKY
    }

    /**
     * When load control says to stop, the service name is recorded in the stopped-services set and
     * nothing is started.
     */
    override fun startAsyncService(context: Context, intent: Intent) {
        if (GalleryLoadControlManager.getInstance().isNeedToStop(context)) {
            BackupServicesManager.getInstance().addToStoppedServicesSet("CalcMd5Service")
            LOG.d("load is over high, services top: CalcMd5Service")
            return
        }
        super.startAsyncService(context, intent)
    }

    /**
     * Every branch clears mHasJob and returns true, including unknown message codes.
     */
    override fun handleMessage(msg: Message): Boolean {
        val what = msg.what
        if (what == MSG_SCAN_ALL) {
            val start = System.currentTimeMillis()
            val medias = GalleryMediaUtils.query(CALC_ALL_SELECTION_CLAUSE, null,
                    "showDateToken DESC")
            LOG.d("MSG_SCAN_ALL size is ${medias.size}")
            var calcResult = false
            // With 70 rows, i takes the values 0, 32 and 64, and the last batch holds min(70 - 64,
            // 32) = 6 rows.
            for (i in medias.indices step BATCH_SIZE) {
                if (mIsForceStop) {
                    LOG.d("--schedule-- CalcMd5Service stopself")
                    // On an early stop, a sync is requested only if at least one batch already ran
                    // and reported results.
                    if (i > 0 && calcResult) {
                        CloudAlbumSyncHelper.getsInstance().startGeneralAlbumSyncDelay(19)
                    }
                    stopSelf()
                    mHasJob.set(false)
                    return true
                }
                // runBlocking holds the handler thread until the batch's async finishes, so
                // batches run one after another while the hashing itself runs on IO threads.
                runBlocking {
                    val coroutineScope = CoroutineScope(Dispatchers.IO)
                    val endIndex = min(medias.size - i, BATCH_SIZE)
                    val currentMedias = medias.subList(i, i + endIndex)
                    val newMd5 = coroutineScope.async { batchCalcMd5(currentMedias) }
                    // The result accumulates by OR, so one successful batch is enough to trigger
                    // the sync at the end.
                    calcResult = newMd5.await() || calcResult
                }
            }
            if (medias.size > 0 && calcResult) {
                CloudAlbumSyncHelper.getsInstance().startGeneralAlbumSyncDelay(19)
            }
            // HDR checking follows only the full scan, never a single-file request.
            checkHdrVideo(applicationContext)
            stopSelf()
            val time = System.currentTimeMillis() - start
            LOG.d("MSG_SCAN_ALL size [${medias.size}] takes time $time ms")
            mHasJob.set(false)
            return true
        } else if (what == MSG_SCAN_SINGLE) {
            // decorateMsg stores the original Intent in obj, which is where the "_data" path comes
            // from.
            val intent = msg.obj as Intent
            val data = intent.getStringExtra("_data")
            LOG.d("MSG_SCAN_SINGLE data is ${LogUtils.garbleFilePath(data)}")
            if (!TextUtils.isEmpty(data)) {
                val medias = GalleryMediaUtils.query(CALC_SINGLE_SELECTION_CLAUSE, arrayOf(data), null)
                if (medias.size > 0) {
                    val newMd5 = calcMd5(medias[0])
                    // Removing the entry lets the next calcSingleFile call for this path start at
                    // once instead of waiting out the 500 ms window.
                    synchronized(LOCK_CALCED_DATA) {
                        mCalcedDataMap.remove(data)
                    }
                    if (newMd5) {
                        CloudAlbumSyncHelper.getsInstance().startGeneralAlbumSyncDelay(19)
                    }
                }
            }
            stopSelf()
            mHasJob.set(false)
            return true
        }
        mHasJob.set(false)
        return true
    }

    // video hdr default need calculate
    private fun checkHdrVideo(context: Context) {
        // Covers videos still at is_hdr 0. It launches one coroutine per row in groups of 32 and
        // joins each group before starting the next. Results are flushed to the database whenever
        // a list reaches 500 ids, and once more at the end. For example, 75 rows run as groups of
        // 32, 32 and 11.
        runBlocking {
            val mediaList = GalleryMediaUtils.query(CHECK_HDR_SELECTION_CLAUSE, null, null)
            val mediaLen = mediaList.size
            val hdrIds = ArrayList<Int>()
            val notHdrIds = ArrayList<Int>()
            val stringBuilder = StringBuilder()
            var i = 0
            while (i < mediaLen) {
                // This return also skips the final flushes, so ids collected since the last flush
                // are not written.
                if (mIsForceStop) return@runBlocking
                // When i + 32 equals mediaLen exactly, the else branch still launches 32 jobs,
                // because mediaLen - i = 32.
                val jobList = if (i + BATCH_SIZE < mediaLen) {
                    List(BATCH_SIZE) {
                        mCoroutineScope.launch { checkHdrVideo(mediaList[i + it], context, hdrIds, notHdrIds) }
                    }
                } else {
                    List(mediaLen - i) {
                        mCoroutineScope.launch { checkHdrVideo(mediaList[i + it], context, hdrIds, notHdrIds) }
                    }
                }
                jobList.forEach { it.join() }
                i += BATCH_SIZE
                // All jobs in the group have joined by this point, so clearing the lists does not
                // race with any add.
                if (hdrIds.size >= 500) {
                    updateVideoHdr(hdrIds, stringBuilder, 1)
                    hdrIds.clear()
                }
                if (notHdrIds.size >= 500) {
                    updateVideoHdr(notHdrIds, stringBuilder, -1)
                    notHdrIds.clear()
                }
            }
            updateVideoHdr(hdrIds, stringBuilder, 1)
            updateVideoHdr(notHdrIds, stringBuilder, -1)
        }
    }

    /**
     * Up to 32 of these run at once on IO threads, which is why each add locks the list it writes
     * to.
     */
    private fun checkHdrVideo(media: GalleryMedia, context: Context,
                              hdrIds: MutableList<Int>, notHdrIds: MutableList<Int>) {
        val uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                media.localMediaId.toLong())
        val isHdr = PlayVideoUtils.isVideoHdr(uri, media.data, context)
        if (isHdr) {
            synchronized(hdrIds) {
                hdrIds.add(media.localMediaId)
            }
        } else {
            synchronized(notHdrIds) {
                notHdrIds.add(media.localMediaId)
            }
        }
    }

    /**
     * Ids [5, 9, 12] become "local_media_id IN (5,9,12)". The value 1 or -1 moves those rows out
     * of the is_hdr = 0 selection, so the next scan does not check them again. An empty list makes
     * no update, and a NullPointerException is logged rather than thrown.
     */
    private fun updateVideoHdr(hdrIds: List<Int>, stringBuilder: StringBuilder, isHdr: Int) {
        try {
            // the builder is shared between calls
            stringBuilder.clear()
            if (hdrIds.isNotEmpty()) {
                for (i in hdrIds.indices) {
                    stringBuilder.append("${hdrIds[i]}")
                    if (i < hdrIds.size - 1) {
                        stringBuilder.append(",")
                    }
                }
                val values = ContentValues()
                values.put("is_hdr", isHdr)
                GalleryDatabaseUtils.update(GalleryMedia.URI, values, "local_media_id IN ($stringBuilder)", null)
            }
        } catch (e: NullPointerException) {
            LOG.w("updateVideoHdr error ${e.message}")
        }
    }

    /**
     * Returns true only when the computed hash is non-empty, differs from the stored one, and the
     * update changed at least one row.
     */
    private fun calcMd5(media: GalleryMedia?): Boolean {
        var newMd5 = false
        if (isGalleryMediaAvailable(media)) {
            val md5Value = Md5Utils.getMd5(File(media!!.data))
            if (!TextUtils.isEmpty(md5Value) && md5Value != media.hash) {
                val value = ContentValues()
                value.put("hash", md5Value)
                if (media.update(value) > 0) {
                    newMd5 = true
                }
            }
        }
        return newMd5
    }

    /**
     * Builds one update per row whose hash changed and applies them all in a single batchUpdate.
     * It then calls updateDistributedData on every available media, changed or not. The result is
     * true when batchUpdate returns any results, and an empty input list also yields true.
     */
    private fun batchCalcMd5(mediaList: List<GalleryMedia?>): Boolean {
        if (mediaList.isEmpty()) {
            return true
        }
        val operationList = ArrayList<GalleryDatabaseUtils.ProviderOperation>(mediaList.size)
        for (media in mediaList) {
            if (!isGalleryMediaAvailable(media)) {
                continue
            }
            val md5Value = Md5Utils.getMd5(File(media!!.data))
            if (!TextUtils.isEmpty(md5Value) && md5Value != media.hash) {
                val value = ContentValues()
                value.put("hash", md5Value)
                operationList.add(GalleryDatabaseUtils.ProviderOperation(GalleryMedia.URI, value, "_id = ?",
                        arrayOf("${media.id}")))
            }
        }
        val operationResults = GalleryDatabaseUtils.batchUpdate(operationList)
        for (media in mediaList) {
            if (!isGalleryMediaAvailable(media)) continue
            media!!.updateDistributedData()
        }
        return operationResults.isNotEmpty()
    }

    /**
     * Null media, a null path and an empty path are all treated as unavailable and skipped.
     */
    private fun isGalleryMediaAvailable(media: GalleryMedia?): Boolean {
        return media != null && media.data != null
                && !TextUtils.isEmpty(media.data)
    }

    override fun decorateMsg(msg: Message, intent: Intent, msgType: Int) {
        msg.what = msgType
        msg.obj = intent
    }

    /**
     * The stop flag is set before anything else, so a running scan exits at its next batch or
     * group boundary. The handler thread is then quit.
     */
    override fun onDestroy() {
        LOG.d("--schedule-- CalcMd5Service onDestroy")
        mIsForceStop = true
        super.onDestroy()
        if (mHandlerThread != null) {
            mHandlerThread!!.quit()
        }
    }

    /**
     * Unbinds and clears mHasJob but leaves mIsForceStop unchanged.
     */
    override fun stopAsyncService() {
        unbindAsyncService()
        mHasJob.set(false)
    }

    companion object {

        private val LOG = MyPrinter(LogTags.getCalcMd5Tag())
        private const val MSG_SCAN_ALL = 0
        private const val MSG_SCAN_SINGLE = 1
        private const val BATCH_SIZE = 32
        val ACTION_CALC_MD5 = "com.huawei.gallery.action.CALC_MD5"
        /**
         * Selects rows that have a local media id, no hash yet and a non-zero size.
         */
        private val CALC_ALL_SELECTION_CLAUSE = "local_media_id !=-1 AND (" +
                "hash IS NULL OR hash ='') AND " +
                "_size !=0"
        private val CALC_SINGLE_SELECTION_CLAUSE = "_data =? AND " +
                "_size !=0"
        private val CHECK_HDR_SELECTION_CLAUSE = "local_media_id > 0 AND " +
                "media_type =3 AND is_hdr =0"
        @Volatile
        private var sInstance: CalcMd5Service? = null
        /**
         * Maps a file path to the uptime in milliseconds of its last accepted request.
         */
        private var mCalcedDataMap = ConcurrentHashMap<String, Long>()
        val LOCK_CALCED_DATA = Object()
        val SERVICE_RESTART_MIN_TIME = 500

        /**
         * Synchronized so that concurrent callers share one lazily created instance.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): AsyncService {
            if (sInstance == null) {
                LOG.d("[getInstance] new CalcMd5Service instance.")
                sInstance = CalcMd5Service()
            }
            return sInstance as CalcMd5Service
        }

        @JvmStatic
        fun calcSingleFile(data: String) {
            if (ProductShape.isHomeVision()) {
                return
            }
            if (TextUtils.isEmpty(data)) {
                return
            }
            synchronized(LOCK_CALCED_DATA) {
                if (mCalcedDataMap.containsKey(data)) {
                    val lastTime = mCalcedDataMap[data]
                    val currentTime = SystemClock.uptimeMillis()
                    if (currentTime - lastTime!! < SERVICE_RESTART_MIN_TIME) {
                        LOG.d("calcSingleFile is now calculating data : " +
                                LogUtils.garbleFilePath(data))
                        return
                    }
                }
                mCalcedDataMap[data] = SystemClock.uptimeMillis()
            }

            if (FullCloneUtils.isFullCloneRestoring()) {
                LOG.d("calcSingleFile failed by full clone!")
                return
            }
            val context = GalleryUtils.getContext()
            val it = Intent(context, CalcMd5Service::class.java)
            // A non-empty action is what routes this request to MSG_SCAN_SINGLE in onStartCommand.
            it.action = ACTION_CALC_MD5
            it.putExtra("_data", data)
            getInstance().startAsyncService(it)
        }

        @JvmStatic
        fun calcAllFile() {
            if (ProductShape.isHomeVision()) {
                return
            }
            if (FullCloneUtils.isFullCloneRestoring()) {
                LOG.d("calcAllFile failed by full clone!")
                return
            }
            val context = GalleryUtils.getContext()
            val intent = Intent(context, CalcMd5Service::class.java)
            getInstance().startAsyncService(intent)
        }
    }
}
