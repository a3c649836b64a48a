/*
 * Works out where extracted frame JPEGs are stored on disk. Each video path maps to its own folder
 * under the directory returned by VideoAppGlideModule.a() plus /videoPic/, named from the path's
 * last segment and its hashCode. Each frame file in that folder is named from size flags and a
 * position. getDecodeFileDir creates the folder on demand, buildTargetFileUri and
 * isTargetFileExist build per-frame paths inside it, and createNoMediaFile puts a .nomedia marker
 * there.
 */
package com.huawei.himovie.fastpreviewframe.impl.utils;

import com.huawei.himovie.fastpreviewframe.abilityutils.FileUtils;
import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;
import com.huawei.himovie.fastpreviewframe.abilityutils.StringUtils;
import com.huawei.vswidget.image.VideoAppGlideModule;

import java.io.File;
import java.io.IOException;

/**
 * Gif Utils
 *
 */
public class GifUtils {
    private static final String TAG = "<PREVIEW>GifUtils";

    private static final String SAVEFOLDERNAME = "/videoPic/";

    /**
     * getSaveDir
     * 
     * @return String
     */
    public static String getSaveDir() {
        return VideoAppGlideModule.a() + SAVEFOLDERNAME;
    }

    /**
     * 获取视频文件路径，fileDir
     * @param videoPath videoPath
     * @return fileDir
     */
    public static String getDecodeFileDir(String videoPath) {
        String decodeFileDir = generateFileDir(videoPath);
        if (decodeFileDir == null) {
            return null;
        }
        File fileDir = new File(decodeFileDir);
        // A mkdirs failure is only logged; the path is returned whether or not the folder now
        // exists.
        if (!fileDir.exists()) {
            boolean res = fileDir.mkdirs();
            if (res) {
                LoggerEx.d(TAG, "mkdir normal for decode video file!");
            } else {
                LoggerEx.e(TAG, "can not mkdir for decode video file!");
            }
        }
        return decodeFileDir;
    }

    /**
     * 生成ImageLoader的tag
     * @param videoPath videoPath
     * @param position position
     * @return ImageLoaderTag
     */
    public static String makeImageLoadTag(String videoPath, int position) {
        // The tag is the path, an underscore and the position: /sdcard/a.mp4 and 12 give
        // /sdcard/a.mp4_12, and a null path gives null_12.
        return videoPath + "_" + position;
    }

    /**
     * 文件路径
     * @param targetDir targetDir
     * @param sizeW sizeW
     * @param sizeH sizeH
     * @param position position
     * @return fileUri
     */
    public static String buildTargetFileUri(String targetDir, int sizeW, int sizeH, int position) {
        // Goes through getDecodeFileDir, so building a path also creates the video's folder if it
        // is missing.
        String decodeFileDir = getDecodeFileDir(targetDir);
        if (StringUtils.isEmpty(decodeFileDir)) {
            return "";
        }
        // Only zero versus nonzero matters, and any nonzero size is written as 44: sizeW 320,
        // sizeH 0, position 7 give <dir>/44x0_7.jpg.
        int targetWidth = sizeW == 0 ? 0 : 44;
        int targetHeight = sizeH == 0 ? 0 : 44;
        return decodeFileDir + '/' + targetWidth + 'x' + targetHeight + '_' + position + ".jpg";
    }

    /**
     * check file exists or not
     * @param fileName fileName
     * @param sizeW sizeW
     * @param sizeH sizeH
     * @param position position
     * @return fileExists or not
     */
    public static boolean isTargetFileExist(String fileName, int sizeW, int sizeH, int position) {
        // Uses the same path rule, so an existence check also creates the video's folder.
        return FileUtils.isFileExists(buildTargetFileUri(fileName, sizeW, sizeH, position));
    }

    /**
     * 生成存放文件路径
     * @param videoPath videoPath
     * @return fileDir
     */
    public static String generateFileDir(String videoPath) {
        if (videoPath == null || videoPath.isEmpty()) {
            return null;
        }
        // The kept segment starts at the last slash, so /sdcard/movies/a.mp4 keeps /a.mp4 and then
        // gets _ plus the full path's hashCode, which may be negative. The hash gives same-named
        // files in different folders separate directories.
        String tmp = StringUtils.cutString(videoPath, videoPath.lastIndexOf("/"), videoPath.length());
        return getSaveDir() + tmp + "_" + videoPath.hashCode();
    }

    /**
     * createNoMediaFile
     * @param videoFilePath videoPath
     */
    public static void createNoMediaFile(String videoFilePath) {
        // A null or empty path does nothing; otherwise the folder is created first and an existing
        // marker is left as it is.
        String decodeFileDir = getDecodeFileDir(videoFilePath);
        if (decodeFileDir == null) {
            return;
        }
        String noMediaFilePath = decodeFileDir + "/.nomedia";
        File noMediaFile = new File(noMediaFilePath);
        if (!noMediaFile.exists()) {
            try {
                // A false result or an IOException is only logged; callers are not told.
                boolean isSuccess = noMediaFile.createNewFile();
                if (!isSuccess) {
                    LoggerEx.w(TAG, "create noMediaFile failed.");
                }
            } catch (IOException e) {
                LoggerEx.e(TAG, "<PREVIEW>GifUtils", e);
            }
        }
    }
}
