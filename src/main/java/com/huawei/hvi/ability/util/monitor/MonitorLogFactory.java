/*
 * Builds a standalone ILog that writes under the root log workspace in a MonitorLog folder with
 * the caller's tag. It fills a LogConfig and a LogSizeConfig and hands them to
 * HVIAbilitySDK.initThirdLogger. Files are capped at 4,718,592 bytes (4.5 × 1024 × 1024), with at
 * most five backups.
 */
package com.huawei.hvi.ability.util.monitor;

import com.huawei.hvi.ability.component.init.HVIAbilitySDK;
import com.huawei.hvi.ability.component.init.LogConfig;
import com.huawei.hvi.ability.component.init.LogSizeConfig;
import com.huawei.hvi.ability.component.log.ILog;
import com.huawei.hvi.ability.component.log.Logger;

import java.io.File;

/**
 * <p>
 * 静态工具类，创建自定义的独立日志文件对象ILog，配置日志文件路径、tag、大小和备份个数。
 * <p>
 * 日志文件大小设置为4.5MB。
 */
@Deprecated
public class MonitorLogFactory {

    /**
     * 统一管理文件大小，4.5MB
     */
    private static final int MAX_FILE_SIZE = (int) (4.5 * 1024 * 1024);

    /**
     * 统一管理备份文件个数，5个
     */
    private static final int MAX_INDEX_SIZE = 5;

    /**
     * <p>
     * 创建自定义的独立日志文件对象ILog。<br>
     * 日志路径为：日志根目录/MonitorLog，日志tag为tag。
     * <p>
     * 对MonitorLog日志文件大小设置为4.5MB，备份文件最多5个。
     *
     * @param tag 日志tag
     * @return 对应的监控日志ILog对象
     */
    public static ILog get(String tag) {
        /* 日志路径 */
        String absoluteLogPath = Logger.getRootLogWorkspace() + File.separator + "MonitorLog";

        LogConfig thirdLogConfig = LogConfig.buildThird(); // 自定义日志配置
        thirdLogConfig.setLogPath(absoluteLogPath);
        thirdLogConfig.setLogTag(tag);

        // The size limits only reach the logger because they are attached to the log config
        // through setThirdLogSize before initThirdLogger reads it.
        LogSizeConfig thirdLogSizeConfig = LogSizeConfig.build();
        thirdLogSizeConfig.setMaxFileSize(MAX_FILE_SIZE);
        thirdLogSizeConfig.setMaxBackupIndex(MAX_INDEX_SIZE);
        thirdLogConfig.setThirdLogSize(thirdLogSizeConfig);

        // Each call builds a fresh configuration and returns whatever logger initThirdLogger
        // produces for it.
        return HVIAbilitySDK.initThirdLogger(thirdLogConfig); // 初始化新的Logger部分
    }
}
