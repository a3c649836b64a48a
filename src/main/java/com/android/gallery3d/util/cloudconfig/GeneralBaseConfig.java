/*
 * Keeps one named cloud configuration file up to date on the device, with subclasses supplying the
 * key, the local file name and a post-download hook. startUpdateCloudConfig is the entry point: it
 * checks a stored next-update time, asks the server for the current version of the key, and
 * compares it with the stored local version. Only when the server version is newer does it post a
 * request with the stored entity tag and device/app details, then download the file and check its
 * SHA-256 hash. After a good download it records version, entity tag and a new schedule through
 * GeneralConfigSpUtils. All per-key state lives in those preferences, so several subclasses can
 * share the same code without clashing.
 */
package com.android.gallery3d.util.cloudconfig;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.cloudconfig.data.Client;
import com.android.gallery3d.util.cloudconfig.data.Config;
import com.android.gallery3d.util.cloudconfig.data.Device;
import com.android.gallery3d.util.cloudconfig.data.ErrorResp;
import com.android.gallery3d.util.cloudconfig.data.FileInfo;
import com.android.gallery3d.util.cloudconfig.data.GetLatestConfigReq;
import com.android.gallery3d.util.cloudconfig.data.GetLatestConfigResp;
import com.android.gallery3d.util.cloudconfig.data.GetVersionResp;
import com.android.gallery3d.util.cloudconfig.data.Snapshot;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.huawei.android.os.BuildEx;
import com.huawei.gallery.photoshare.utils.LoginAccountUtils;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.GrsUtils;
import com.huawei.gallery.util.LabelUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.util.GalleryFileUtils;
import com.huawei.util.LanguageUtils;
import com.huawei.util.ProductShape;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;

public abstract class GeneralBaseConfig {
    private static final String TAG = "GeneralBaseConfig";

    private static final String CONFIG_VERSION_GET_REQUEST = "/changes?key=";

    private static final String UTF_8 = "UTF-8";

    private static final String GALLERY_CONFIG_PRODUCT = "/configserver/v1/PhotoGallery/configs";

    private static final String THUMB = ".thumb";

    /**
     * Bytes whose masked value is below this get a leading zero, so each byte becomes exactly two
     * hex digits.
     */
    private static final int BIT_NUM = 16;

    private static final String DATA_PATH = "/data/data/";

    private static final String FILE_PATH = "/files/";

    private static final Gson GSON = new Gson();

    /**
     * The only config type getLatestConfig accepts; any other type makes it fail before
     * downloading.
     */
    private static final int CONFIG_TYPE_FILE = 0;

    private static final int ERROR_VALUE = -1;

    /**
     * Sentinel for an unset preference and for a failed version lookup.
     */
    private static final long LONG_INVALID_VALUE = -1;

    /**
     * Base delay for a normal reschedule; EIGHT_HOURS_TO_SECOND is the random spread added to it.
     */
    private static final long SIXTEEN_HOURS_TO_SECOND = 16 * 60 * 60;

    private static final int EIGHT_HOURS_TO_SECOND = 8 * 60 * 60 + 1;

    /**
     * refreshRetryTime adds a random 0..2400 to this, giving a delay of 1800 to 4200 seconds.
     */
    private static final int RETRY_MIN_SECOND = 30 * 60;

    private static final int RETRY_MAX_SECOND = 40 * 60 + 1;

    /**
     * Multiplies seconds by 1000 to get the milliseconds used by System.currentTimeMillis.
     */
    private static final int SECOND_TO_MICRO_SECOND = 1000;

    /**
     * Only the starting capacity of the read buffer; larger files still read fully.
     */
    private static final int FILE_SIZE = 1024 * 4;

    private static final int MAX_VALUE_CHAR = 255;

    private Context mContext;

    GeneralBaseConfig(Context context) {
        mContext = context;
    }

    /**
     * 是否需要更新
     *
     * @return boolean
     */
    private boolean isNeedUpdate(String keyPoint) {
        // Returns true only when a schedule exists and its time has passed. If no time is stored,
        // it writes a random first schedule and returns false, so the very first call never
        // downloads.
        long downloadTime = GeneralConfigSpUtils.getNextUpdateTime(keyPoint, LONG_INVALID_VALUE);

        long currentTime = System.currentTimeMillis();

        if (downloadTime != LONG_INVALID_VALUE && currentTime < downloadTime) {
            GalleryLog.debug(TAG, " cur:" + currentTime +
                    " download time:" + downloadTime);
            return false;
        }

        if (downloadTime == LONG_INVALID_VALUE) {
            refreshUpdateTime(keyPoint, true);
            return false;
        }

        return true;
    }

    /**
     * refreshUpdateTime
     *
     * @param isFirstDl 是否首次下载
     */
    public void refreshUpdateTime(String keyPoint, boolean isFirstDl) {
        Random r = new Random();
        // First schedule is 0..86400 seconds away (nextInt excludes its bound). Later ones are
        // 57600 plus 0..28800, so 16 to 24 hours; e.g. random 60000 moves the time 60,000,000 ms
        // ahead.
        long random = (isFirstDl) ? r.nextInt(
                24 * 60 * 60 + 1) :
                (SIXTEEN_HOURS_TO_SECOND + r.nextInt(EIGHT_HOURS_TO_SECOND));

        long nextUpdateTime = System.currentTimeMillis() +
                (random * SECOND_TO_MICRO_SECOND);

        GalleryLog.debug(TAG, "nextDownloadTime" + nextUpdateTime +
                " random:" + random * SECOND_TO_MICRO_SECOND);
        GeneralConfigSpUtils.setNextUpdateTime(keyPoint, nextUpdateTime);
    }

    /**
     * 更新下次重试下载的时间
     */
    public void refreshRetryTime(String keyPoint) {
        Random r = new Random();
        // nextInt(2401) gives 0..2400, plus 1800, so 1800..4200 seconds. This overwrites the same
        // next-update key the normal schedule uses.
        int random = r.nextInt(RETRY_MAX_SECOND) + RETRY_MIN_SECOND;
        long nextRetryTime = System.currentTimeMillis() + (random * SECOND_TO_MICRO_SECOND);

        GalleryLog.debug(TAG, "next retry Time" + nextRetryTime +
                " next:" + random * SECOND_TO_MICRO_SECOND);

        GeneralConfigSpUtils.setNextUpdateTime(keyPoint, nextRetryTime);
    }

    /**
     * Returns 0 when no update is due, the local copy is current, or the update succeeded, and 1
     * when the version lookup or the fetch fails. On failure, the stored time is left as it was,
     * so isNeedUpdate stays true for the next call.
     */
    protected int startUpdateCloudConfig() {
        String keyPoint = getKeyPoint();
        if (!isNeedUpdate(keyPoint)) {
            GalleryLog.debug(TAG, " no need download cloud config");
            return 0;
        }

        long newVersion = getCfgVersion(keyPoint);
        if (newVersion == -1) {
            GalleryLog.debug(TAG, " get new version failed!");
            return 1;
        }

        long localVersion = GeneralConfigSpUtils.getLocalVersion(keyPoint, LONG_INVALID_VALUE);
        // An unset local version always proceeds to the fetch. Equal or older server versions just
        // push the schedule out 16 to 24 hours.
        if ((localVersion != LONG_INVALID_VALUE) && (localVersion >= newVersion)) {
            refreshUpdateTime(keyPoint, false);
            GalleryLog.debug(TAG, keyPoint + " local version:" + localVersion +
                    " newVersion" + newVersion);
            return 0;
        }

        if (!getLatestConfig(keyPoint)) {
            GalleryLog.debug(TAG, keyPoint + " getLatestConfig fail!");
            return 1;
        }

        return 0;
    }

    /**
     * Returns 0 when the body has no code field or does not parse, which callers treat as success.
     * An eight-character code is read from its last four characters, e.g. "XXXX1234" gives 1234
     * and "XXXX0000" gives 0, also success. Any other length gives ERROR_VALUE.
     */
    private int getErrorCode(String content) {
        int errCode = ERROR_VALUE;
        ErrorResp errResp = fromJson(content, ErrorResp.class);
        if (errResp != null && errResp.getCode() != null) {
            String code = errResp.getCode();
            GalleryLog.debug(TAG, " code:" + code + " msg:");
            if (code.length() != 8) {
                return ERROR_VALUE;
            }
            // Characters at indexes 4 to 7. A non-numeric tail falls back to ERROR_VALUE through
            // the default passed to parseIntSafely.
            String numErrCode = code.substring(4, 8);
            errCode = Utils.parseIntSafely(numErrCode, ERROR_VALUE);
        } else {
            return 0;
        }

        return errCode;
    }

    /**
     * 获取云端版本号
     */
    private long getCfgVersion(String keyPoint) {
        String versionUrl = getGeneralConfigVersionAddress();
        if (TextUtils.isEmpty(versionUrl)) {
            GalleryLog.debug(TAG, "getCfgVersion get url failed!");
            return LONG_INVALID_VALUE;
        }

        // An empty body, whether no response or a failed request, is treated as a lookup failure.
        String rspContent = CloudHttpUtils.request(versionUrl, "GET", "");
        if (TextUtils.isEmpty(rspContent)) {
            GalleryLog.debug(TAG, "getCfgVersion, http rsp is null");
            return LONG_INVALID_VALUE;
        }

        int errCode = getErrorCode(rspContent);
        if (errCode != 0) {
            GalleryLog.debug(TAG, "getCfgVersion, err:" + errCode + " resp:" + rspContent);
            return LONG_INVALID_VALUE;
        }

        long version = LONG_INVALID_VALUE;
        String key;
        GetVersionResp getVersionResp = fromJson(rspContent, GetVersionResp.class);
        if (getVersionResp == null) {
            return version;
        }

        Snapshot[] changes = getVersionResp.getChanges();
        if (changes != null && changes.length > 0) {
            // Returns the version of the first non-null snapshot whose key equals keyPoint. Other
            // keys are skipped, and no match leaves LONG_INVALID_VALUE.
            for (Snapshot snapshot : changes) {
                if (snapshot == null) {
                    continue;
                }
                key = snapshot.getKey();
                if (!TextUtils.isEmpty(key) && key.equals(keyPoint)) {
                    version = snapshot.getVersion();
                    return version;
                }
            }
            GalleryLog.debug(TAG, "snapshot not match err!");
        } else {
            GalleryLog.debug(TAG, " no snapshot err!");
        }

        return version;
    }

    /**
     * 获取最新的云端版本
     */
    private boolean getLatestConfig(String keyPoint) {
        String configUrl = getLatestConfigAddress();
        if (TextUtils.isEmpty(configUrl)) {
            GalleryLog.debug(TAG, "getLatestConfig get url failed!");
            return false;
        }

        GetLatestConfigReq configReq = new GetLatestConfigReq();
        Client client = getClient();

        // The stored tag, or an empty string before the first successful download, is sent with
        // the request.
        String entityTag = GeneralConfigSpUtils.getEntityTag(keyPoint, "");
        configReq.setEntityTag(entityTag);
        configReq.setClient(client);

        // The request body is the string form of configReq, so its toString decides what the
        // server receives.
        String rspContent = CloudHttpUtils.request(configUrl, "POST", configReq.toString());
        if (TextUtils.isEmpty(rspContent)) {
            GalleryLog.debug(TAG, "getLatestConfig, http rsp is null");
            return false;
        }

        int errCode = getErrorCode(rspContent);
        if (errCode != 0) {
            GalleryLog.debug(TAG, "getLatestConfig, err:" + errCode);
            return false;
        }

        GetLatestConfigResp latestConfigResp = fromJson(rspContent, GetLatestConfigResp.class);
        // A parse failure yields null here and is reported as a missing config.
        Config config = latestConfigResp != null ? latestConfigResp.getConfig() : null;
        if (config == null) {
            GalleryLog.error(TAG, "config is null");
            return false;
        }

        int type = config.getType();
        if (type != CONFIG_TYPE_FILE) {
            GalleryLog.error(TAG, "config type is err:" + type);
            return false;
        }

        FileInfo fileInfo = config.getFile();
        if (fileInfo == null) {
            GalleryLog.error(TAG, "fileInfo is null");
            return false;
        }

        boolean result = download(fileInfo);
        GalleryLog.debug(TAG, "getLatestConfig download ret:" + result);
        // Bookkeeping happens only after the file has been renamed into place. A failed download
        // leaves version, tag and schedule untouched.
        if (result) {
            GeneralConfigSpUtils.setLocalVersion(keyPoint, latestConfigResp.getVersion());
            GeneralConfigSpUtils.setEntityTag(keyPoint, config.getEntityTag());
            refreshUpdateTime(keyPoint, false);
            // 更新后对下载的文件进行特定操作
            processAfterDownload();
            GeneralConfigSpUtils.setFailCount(keyPoint, 0);
            String realPath = getRealConfigFilePath();
            LabelUtils.setLabelWithHighLevel(mContext, realPath);
        }

        return result;
    }

    /**
     * Returns null instead of throwing when the text is not valid JSON for tClass.
     */
    private <T> T fromJson(String json, Class<T> tClass) {
        try {
            return GSON.fromJson(json, tClass);
        } catch (JsonSyntaxException e) {
            GalleryLog.error(TAG, "json err " + json);
        }

        return null;
    }

    private Client getClient() {
        Device device = prepareDevice();
        com.android.gallery3d.util.cloudconfig.data.App app = prepareApp();
        Client client = new Client();
        client.setDevice(device);
        client.setApp(app);

        return client;
    }

    /**
     * Only model, OS, language, device type, platform, screen size and API level are filled in.
     * The identifying fields are set to null explicitly.
     */
    private Device prepareDevice() {
        Device device = new Device();

        device.setModel(Build.MODEL);
        device.setEmuiVersion(String.valueOf(BuildEx.VERSION.EMUI_SDK_INT));

        device.setRomVersion(null);

        device.setOsVersion(Build.VERSION.RELEASE);

        device.setHomeCountry(null);
        device.setLang(LanguageUtils.getLanguage());

        if (ProductShape.isTablet()) {
            device.setDeviceType("tablet");
        } else {
            device.setDeviceType("phone");
        }
        device.setPlatform("android");
        device.setUdid(null);
        device.setImei(null);
        device.setDeliveryPlace(null);
        device.setPlmn(null);
        device.setOaid(null);
        device.setSn(null);

        int screenWidth = LayoutHelper.getScreenWidth();
        int screenHeight = LayoutHelper.getScreenHeight();
        device.setScreenWidth(screenWidth);
        device.setScreenHeight(screenHeight);
        device.setNetwork(null);
        device.setAndroidApiLevel(Build.VERSION.SDK_INT);

        return device;
    }

    /**
     * Returns an empty string when no context is available or the package lookup throws
     * NameNotFoundException.
     */
    private String getAppVersion() {
        Context context = GalleryUtils.getContext();
        if (context == null) {
            return "";
        }

        String versionName;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            GalleryLog.warning(TAG, "couldn't get version code for " + context);
            versionName = "";
        }

        return versionName;
    }

    private com.android.gallery3d.util.cloudconfig.data.App prepareApp() {
        com.android.gallery3d.util.cloudconfig.data.App app = new com.android.gallery3d.util
                .cloudconfig.data.App();
        app.setId("com.huawei.photos");
        app.setVersion(getAppVersion());

        String uid = LoginAccountUtils.getUserId();
        app.setUserId(uid);

        return app;
    }

    /**
     * Returns an upper-case hex string, two characters per byte; null gives "". Masking with 255
     * turns a signed byte into 0..255, e.g. -1 becomes 255 and then "FF", and 10 becomes "0A".
     */
    private static String byteArrayToHexString(final byte[] b) {
        if (b == null) {
            return "";
        }

        final int length = b.length;
        final StringBuffer result = new StringBuffer();
        for (int i = 0; i < length; i++) {
            if ((b[i] & MAX_VALUE_CHAR) < BIT_NUM) {
                result.append("0" + Integer.toHexString(b[i] & MAX_VALUE_CHAR));
            } else {
                result.append(Integer.toHexString(b[i] & MAX_VALUE_CHAR));
            }
        }
        return result.toString().toUpperCase(Locale.ENGLISH);
    }

    private boolean download(FileInfo fileInfo) {
        // 下载到本地临时文件
        String downloadTmp = getLocalTmpPath();
        // Removes any leftover temporary file first, so a stale partial download is not hashed.
        GalleryFileUtils.deleteFile(new File(downloadTmp));

        GalleryLog.info(TAG, "download begin:");
        if (!CloudHttpUtils.download(fileInfo.getUrl(), "GET", downloadTmp)) {
            GalleryLog.error(TAG, "download file failed!");
            return false;
        }

        // 校验下载文件的哈希值
        File tmpFile = new File(downloadTmp);
        if (!tmpFile.exists()) {
            GalleryLog.debug(TAG, downloadTmp + " not exist!");
        }

        // A read failure returns null. doHash turns null into an empty array and the hex string
        // into "", which then fails the hash check below.
        String content = readFileToString(tmpFile, UTF_8);
        byte[] sha256Hash = doHash(content);
        String fileHash = byteArrayToHexString(sha256Hash);

        String wantedHash = fileInfo.getHash();
        // The comparison ignores case, since the local hex is upper case. Only a match moves the
        // temporary file to the real config path. A mismatch deletes it and returns false.
        if (!TextUtils.isEmpty(fileHash) && fileHash.equalsIgnoreCase(wantedHash)) {
            String configFile = getConfigFilePath();

            // The result of the rename becomes the download result, so a failed rename counts as a
            // failed update.
            return GalleryFileUtils.renameTo(downloadTmp, configFile);
        } else {
            GalleryLog.error(TAG, "file hash error :local:" + fileHash +
                    " service hash:" + wantedHash);
            if (!tmpFile.delete()) {
                GalleryLog.info(TAG, "tmp config file is delete failed");
            }
        }

        return false;
    }

    /**
     * Hashes the UTF-8 bytes of the text with SHA-256, giving 32 bytes (64 hex characters). Null
     * text or a missing algorithm gives an empty array.
     */
    public static byte[] doHash(String text) {
        if (text == null) {
            return new byte[0];
        }
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(text.getBytes(StandardCharsets.UTF_8));
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            GalleryLog.info(TAG, "Unable to compute hash while signing request" + e.getMessage());
            return new byte[0];
        }
    }

    /**
     * readFileToString
     *
     * @param file     File
     * @param encoding String
     * @return String, null if reading failed
     */
    private String readFileToString(File file, String encoding) {

        // A missing file gives "", which hashes to the SHA-256 of empty input rather than to an
        // empty array.
        if (!file.exists()) {
            GalleryLog.debug(TAG, file.getName() + " not exist!");
            return "";
        }

        String result = null;
        StringBuilder content = new StringBuilder(FILE_SIZE);
        FileInputStream in = null;
        InputStreamReader inReader = null;
        BufferedReader bufReader = null;
        try {
            in = new FileInputStream(file);
            inReader = new InputStreamReader(in, encoding);
            bufReader = new BufferedReader(inReader);
            String line;
            // readLine drops line terminators, so the result is all lines joined with no
            // separators between them.
            while ((line = bufReader.readLine()) != null) {
                content.append(line);
            }
            result = content.toString();
        } catch (FileNotFoundException fe) {
            GalleryLog.error(TAG, "local hash file is invalid.");
        } catch (IOException ioe) {
            GalleryLog.error(TAG, "local hash file read IOException.");
        } finally {
            // Each stream is closed separately, and closeSilently keeps a close failure from
            // replacing the result.
            Utils.closeSilently(in);
            Utils.closeSilently(inReader);
            Utils.closeSilently(bufReader);
        }

        return result;
    }

    /**
     * getCloudServerUrl
     *
     * @return String
     */
    private String getCloudServerUrl() {
        // An empty base address empties every URL built from it, and both request methods stop
        // before any network call.
        String serviceUrl = GrsUtils.getCloudConfigUrl();
        if (TextUtils.isEmpty(serviceUrl)) {
            return "";
        }

        return serviceUrl + GALLERY_CONFIG_PRODUCT;
    }

    /**
     * 获取拼装版本号查询的地址
     *
     * @return String
     */
    private String getGeneralConfigVersionAddress() {
        String serviceUrl = getCloudServerUrl();
        if (TextUtils.isEmpty(serviceUrl)) {
            return "";
        }

        // Version lookups use a GET on the base address plus "/changes?key=" and this config's
        // key.
        return serviceUrl + CONFIG_VERSION_GET_REQUEST + getKeyPoint();
    }

    /**
     * Names this config on the server and prefixes every preference key kept for it.
     */
    protected abstract String getKeyPoint();

    /**
     * Local file name; the temporary download adds ".thumb" to it in the same folder.
     */
    protected abstract String getFileName();

    /**
     * Runs after each verified download is in place and the new version and tag are stored.
     */
    protected abstract void processAfterDownload();

    /**
     * getLocalTmpPath
     *
     * @return String
     */
    private String getLocalTmpPath() {
        // Same folder as getConfigFilePath, so the final rename stays inside one directory.
        return DATA_PATH + mContext.getPackageName() + FILE_PATH +
                getFileName() + THUMB;
    }

    private String getConfigFilePath() {
        return DATA_PATH + mContext.getPackageName() + FILE_PATH + getFileName();
    }

    private String getRealConfigFilePath() {
        // Built from getDataDir rather than the fixed /data/data/ prefix. It is used only for the
        // label set after a successful update.
        return mContext.getDataDir().getPath() + FILE_PATH + getFileName();
    }

    /**
     * 获取下载最新云端配置文件的url
     */
    private String getLatestConfigAddress() {
        String serviceUrl = getCloudServerUrl();
        if (TextUtils.isEmpty(serviceUrl)) {
            return "";
        }

        // The config is fetched by a POST to the base address, the separator constant of the
        // imported File class, and the key.
        return serviceUrl + File.separator + getKeyPoint();
    }
}
