/*
 * Static entry points that set up the SDK's shared services: application context, network,
 * loggers, crash handling, the AES encrypter, database filter config, HTTP settings and the REST
 * client. Each successful step records a flag in one shared AbilityInitStatus, and callers query
 * that flag through the matching is...Init method. A flag is set only after its component call
 * returns, so an exception thrown earlier leaves it unset. initRestClient reads AppContext, so
 * initContext must first succeed with a context that has an application context. Several init
 * methods build a default config when passed null.
 */
package com.huawei.hvi.ability.component.init;

import android.content.Context;

import com.huawei.hms.framework.network.restclient.hwhttp.HttpClientGlobalInstance;
import com.huawei.hms.framework.network.restclient.hwhttp.okhttp.OkHttpClientGlobal;
import com.huawei.hvi.ability.component.encrypt.aes.AES128Encrypter;
import com.huawei.hvi.ability.component.exception.UnHandleException;
import com.huawei.hvi.ability.component.http.transport.beans.HttpGlobalConfig;
import com.huawei.hvi.ability.component.log.CrashLogConfig;
import com.huawei.hvi.ability.component.log.ICrashIsDebugListener;
import com.huawei.hvi.ability.component.log.ICrashListener;
import com.huawei.hvi.ability.component.log.ILog;
import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.component.log.LoggerImp;
import com.huawei.hvi.ability.component.log.custom.GetCrashExtInfoCallback;
import com.huawei.hvi.ability.util.AppContext;
import com.huawei.hvi.ability.util.concurrent.ThreadPoolUtil;
import com.huawei.hvi.foundation.db.greendao.DBConfig;
import com.huawei.hvi.ability.component.db.manager.base.config.ConfigMgr;
import com.huawei.hvi.ability.util.network.NetworkStartup;
import com.huawei.hvi.foundation.store.sp.SPStoreUtil;
import com.huawei.hvi.foundation.utils.log.Log;

import java.util.concurrent.TimeUnit;

/**
 * HVI能力SDK提供类
 */
public final class HVIAbilitySDK {

    private static final String TAG = "HVIAbilitySDK";

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * CPU_COUNT is read once at class load; for example 4 processors give 9, which is passed with
     * a 10-minute keep-alive to the REST client's global setup.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE_TIME = 10;

    /**
     * Single status holder shared by every init and query method here; nothing in this class
     * resets it.
     */
    private static AbilityInitStatus initStatus = new AbilityInitStatus();

    /**
     * HVI能力SDK初始化<br>
     * 注意：初始化仅能做一次
     *
     * @param context
     *            应用上下文参数
     */
    public static void initContext(Context context) {
        if (context == null) {
            throw new UnHandleException("invalid app context, it is null...");
        }

        Context appContext = context.getApplicationContext();
        // Without an application context, only the files directory is recorded and the context
        // flag stays unset, so isContextInit still reports false.
        if (appContext == null) {
            // 无应用上下文时仅记录文件目录
            AppContext.setFileDirPath(context.getFilesDir().getPath());
        } else {
            AppContext.init(appContext);
            // Both AppContext holders receive the same application context before the flag is set.
            com.huawei.hvi.foundation.utils.AppContext.init(appContext);
            initStatus.triggerContextInit();
        }
    }

    /**
     * 判断上下文是否已经完成初始化
     * 
     * @return true:已初始化，false:未初始化
     */
    public static boolean isContextInit() {
        return initStatus.isContextInit();
    }

    /**
     * 集中初始化需要手动初始化的网络
     */
    public static void initNetwork() {
        NetworkStartup.init();
        initStatus.triggerNetworkInit();
    }

    /**
     * 判断network是否完成初始化，对外开放
     * 
     * @return true:已完成初始化；false:未完成初始化
     */
    public static boolean isNetworkInit() {
        return initStatus.isNetworkInit();
    }

    /**
     * 初始化日志
     * 
     * @param config 日志配置
     */
    public static void initLogger(LogConfig config) {
        if (config == null) {
            // A null config falls back to the default built by LogConfig.build().
            config = LogConfig.build();
        }

        Logger.initialize(config);
        initStatus.triggerLoggerInit();

        // foundation中的Log输出交由LoggerImp实现
        Log.setImp(new LoggerImp());
    }

    /**
     * 初始化crashLog，同时缓存路径地址
     *
     * @param savePath 保存路径
     * @param callback 额外增加的信息
     * @param listener 崩溃监听，未使用
     */
    public static void initCrashLog(String savePath, GetCrashExtInfoCallback callback,
            ICrashIsDebugListener listener) {
        // The listener argument is not forwarded; null is passed as the crash listener. No
        // initialization flag is recorded for crash logging.
        Logger.initializeCrashHandler(new CrashLogConfig.Builder().setSavePath(savePath).builder(), callback, null);
    }

    /**
     * 初始化crashLog，同时缓存路径地址
     *
     * @param savePath 保存路径
     * @param callback 额外增加的信息
     * @param listener 崩溃监听，不建议使用
     */
    public static void initCrashLog(String savePath, GetCrashExtInfoCallback callback, ICrashListener listener) {
        Logger.initializeCrashHandler(new CrashLogConfig.Builder().setSavePath(savePath).builder(), callback, listener);
    }

    /**
     * 初始化crashLog，由调用端指定立即参数
     * 
     * @param logConfig 日志参数
     * @param callback 额外增加的信息
     * @param listener 崩溃监听，不建议使用
     */
    public static void initCrashLog(CrashLogConfig logConfig, GetCrashExtInfoCallback callback, ICrashListener listener) {
        Logger.initializeCrashHandler(logConfig, callback, listener);
    }

    /**
     * crash发生后，您可以收到崩溃信息
     * 
     * @param listener 崩溃监听
     */
    public static void addCrashListener(ICrashListener listener) {
        Logger.addCrashListener(listener);
    }

    /**
     * 移除注册的监听器
     * 
     * @param listener 崩溃监听
     */
    public static void removeCrashListener(ICrashListener listener) {
        Logger.removeCrashListener(listener);
    }

    /**
     * 初始化第三方日志记录器
     *
     * @param config 日志配置
     * @return 返回一个新的日志记录器
     */
    public static ILog initThirdLogger(LogConfig config) {
        if (config == null) {
            // The third-party default comes from buildThird, not from the build used by
            // initLogger.
            config = LogConfig.buildThird();
        }
        ILog thirdLogger = Logger.initializeThird(config);
        initStatus.triggerThirdLoggerInit();
        return thirdLogger;
    }

    /**
     * 初始化日志
     * 
     * @param otherLogUtils 第三方日志
     */
    public static void initLogger(ILog otherLogUtils) {
        Logger.setOtherLogUtils(otherLogUtils);
        // Sets the same logger flag as initLogger(LogConfig), so isLoggerInit cannot tell which
        // overload ran.
        initStatus.triggerLoggerInit();
    }

    /**
     * 判断logger是否完成初始化 ，对外开放
     * 
     * @return true:logger已完成初始化；false:logger未完成初始化
     */
    public static boolean isLoggerInit() {
        return initStatus.isLoggerInit();
    }

    public static boolean isThirdLoggerInit() {
        return initStatus.isThirdLoggerInit();
    }

    /**
     * AES加密初始化
     * 
     * @param config AES参数配置
     */
    public static void initAESEncrypter(AESConfig config) {
        if (config == null) {
            config = AESConfig.build();
        }
        // Validation runs before AES128Encrypter.init, so a null IV or one whose length is not 512
        // throws and leaves the AES flag unset. A default from build() always has 512 bytes.
        if (!config.isValid()) {
            throw new IllegalArgumentException("invalid  AES Config!");
        }
        AES128Encrypter.init(config.getAesInitIV());
        initStatus.triggerAESEncrypterInit();
    }

    /**
     * AES加密是否完成初始化 ，对外开放
     * 
     * @return true：已完成初始化；false：未完成初始化
     */
    public static boolean isAESEncrypterInit() {
        return initStatus.isAESEncrypterInit();
    }

    /**
     * DB参数配置
     * 
     * @param config DB配置参数
     */
    public static void initDBConfig(DBConfig config) {
        if (config == null) {
            config = DBConfig.build();
        }
        // Only the filtered-DB setting is taken from the DBConfig.
        ConfigMgr.getInstance().setFilteredDB(config.getFilteredDB());
        initStatus.triggerDBConfInit();
    }

    /**
     * DB参数是否完成初始化 ，对外开放
     * 
     * @return true：已完成初始化；false：未完成初始化
     */
    public static boolean isDBConfigInit() {
        return initStatus.isDBConfInit();
    }

    /**
     * httpConfig服务参数配置
     * 
     * @param config httpConfig服务参数配置
     */
    public static void initHttpConfig(HttpConfig config) {
        if (config == null) {
            // Unlike the other init methods, null is a no-op rather than a default, and this
            // method never sets a status flag.
            return;
        }
        HttpGlobalConfig.getInstance().setCusHostNameVerifier(config.getCusHostNameVerifier());
        HttpGlobalConfig.getInstance().setDynamicConfig(config.getDynamicConfig());
    }

    /**
     * 初始化httpv2组件
     */
    public static void initRestClient() {
        // Depends on AppContext.getContext(), so initContext must have succeeded before this runs.
        HttpClientGlobalInstance.getInstance().init(AppContext.getContext());
        OkHttpClientGlobal.init(MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.MINUTES);
        initStatus.triggerRestClientInit();
    }

    /**
     * 异步初始化RestClient
     */
    public static void initRestClientAsync(final String haTag) {
        // Runs on the thread pool. isRestClientInit stays false until the task reaches
        // triggerRestClientInit, and the tag is set only after initialization finishes.
        ThreadPoolUtil.submit(() -> {
            HVIAbilitySDK.initRestClient();
            HttpClientGlobalInstance.getInstance().setHaTag(haTag);
        });
    }

    /**
     * 判断httpv2组件是否完成初始化，对外开放
     *
     * @return true:已完成初始化；false:未完成初始化
     */
    public static boolean isRestClientInit() {
        return initStatus.isRestClientInit();
    }

    /**
     * 初始化受保护的上下文
     */
    @Deprecated
    public static void initDeviceProtectedStorageContext(Context context) {
        if (context == null) {
            throw new UnHandleException("HVIAbility SDK not init correctly,DeviceProtectedStorageContext is null");
        }
        AppContext.initDeviceProtectedStorageContext(context);
        // SPStoreUtil.init runs after the protected-storage context is registered; this method
        // sets no status flag.
        SPStoreUtil.init();
    }

    /**
     *  直接引导完成
     */
    @Deprecated
    public static void notifyDirectBootComplete() {
        AppContext.notifyDirectBootComplete();
    }

    /**
     * 获取当前版本号
     * 
     * @return 当前版本号
     */
    public static String getVersion() {
        // Returned as a fixed literal rather than read from build metadata.
        return "2.1.4.102";
    }
}
