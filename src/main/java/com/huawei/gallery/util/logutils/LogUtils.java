/*
 * Static helpers that turn objects, paths and thread pools into log-ready text. parseObj dumps
 * only fields marked with the Print annotation, read through reflection and optionally passed
 * through a named no-argument method. The garble methods mask file names, the last two path
 * segments and file URIs before they reach logs. The thread-pool methods report job contexts and
 * executor load as JSON or as debug lines.
 */
package com.huawei.gallery.util.logutils;

import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.ThreadPool;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 该工具类主要处理Photos中各种格式的日志信息
 */
public class LogUtils {

    /**
     * Initial StringBuffer capacity for rebuilding a path; it grows as needed.
     */
    private static final int DEFAULT_SIZE = 16;

    private static final String FILE_URI_PREFIX = "file://";

    private LogUtils() { }

    /**
     * Reads only fields declared on the object's runtime class, not inherited ones. Static fields
     * are read with a null target and private ones through setAccessible. A class Foo with one
     * printed field count holding 3 yields "Foo {  count:3 } ". An access failure is written
     * inline instead of thrown.
     */
    public static String parseObj(Object bean) {
        if (bean == null) {
            return "null";
        }
        Class<?> cls = bean.getClass();
        StringBuilder sb = new StringBuilder(cls.getSimpleName());
        sb.append(" { ");
        Field[] fields = cls.getDeclaredFields();
        for (Field field : fields) {
            Print print = field.getAnnotation(Print.class);
            if (print == null) {
                continue;
            }
            sb.append(" ").append(field.getName()).append(":");
            boolean isStatic = Modifier.isStatic(field.getModifiers());
            try {
                field.setAccessible(true);
                Object fieldValue = field.get(isStatic ? null : bean);
                Object value = getFieldValue(fieldValue, print.valueMethod());
                sb.append(value);
            } catch (IllegalAccessException ex) {
                sb.append("FieldError:").append(ex);
            }
        }
        return sb.append(" } ").toString();
    }

    /**
     * Looks up a public no-argument method of that name, inherited ones included, and returns its
     * result; if the lookup or call fails, the raw field value is returned and later appended
     * through its own toString.
     */
    private static Object getFieldValue(Object fieldValue, String methodName) {
        if (fieldValue == null) {
            return "null";
        }
        Object value = fieldValue;
        Class<?> fieldCls = fieldValue.getClass();
        try {
            Method declaredMethod = fieldCls.getMethod(methodName);
            value = declaredMethod.invoke(fieldValue);
        } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            // ignore exception, use fieldValue.toString as default
        }
        return value;
    }

    /**
     * Names with the camera and screenshot prefixes pass through unchanged. Otherwise the
     * extension is kept and only the tail of the base name shows, wrapped in asterisks. Names over
     * 8 chars lose the first 8 ("holiday_photo.jpg" gives "**photo.jpg**"), 4 to 8 chars keep the
     * last 2 ("report.pdf" gives "***rt.pdf***"), and 1 to 3 chars keep the last 1.
     */
    public static String garbleFileName(String oldName) {
        if (TextUtils.isEmpty(oldName)) {
            return oldName;
        }
        if (oldName.startsWith("Screenshot_") || oldName.startsWith("IMG_")
                || oldName.startsWith("VID_") || oldName.startsWith("SVID_")) {
            return oldName;
        }
        String nameSuffix = "";
        String fileName = oldName;
        int dotIndex = oldName.lastIndexOf(".");
        // A dot at index 0, as in a hidden file name, is not treated as an extension, so the whole
        // name is masked.
        if (dotIndex > 0) {
            nameSuffix = oldName.substring(dotIndex, oldName.length());
            fileName = oldName.substring(0, dotIndex);
        }
        int idx;
        int fileNameLength = fileName.length();
        if (fileNameLength > 8) {
            idx = 8;
            fileName = "**" + fileName.substring(idx) + nameSuffix + "**";
        } else if (fileNameLength <= 3) {
            idx = fileNameLength - 1;
            fileName = "****" + fileName.substring(idx) + nameSuffix + "****";
        } else {
            idx = fileNameLength - 2;
            fileName = "***" + fileName.substring(idx) + nameSuffix + "***";
        }
        return fileName;
    }

    public static String garbleFilePath(String filePath) {
        // 分别对文件路径,和文件名的前8个字符进行脱敏处理
        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        String[] fileInfo = filePath.split("/");
        int length = fileInfo.length;
        // String.split drops trailing empty strings, so a path made only of slashes gives no
        // segments and is returned as is.
        if (length < 1) {
            return filePath;
        }
        String name = garbleFileName(fileInfo[length - 1]);
        String path;
        if (length > 2) {
            StringBuffer buffer = new StringBuffer(DEFAULT_SIZE);
            String secName = garbleFileName(fileInfo[length - 2]);
            for (int idx = 0; idx < length - 2; idx++) {
                buffer.append(File.separator + fileInfo[idx]);
            }
            path = buffer.toString() + File.separator + secName + File.separator + name;
        } else {
            path = length == 1 ? name : File.separator + fileInfo[0] + File.separator + name;
        }
        return path;
    }

    public static String garbleFileUri(String uriString) {
        if (!TextUtils.isEmpty(uriString) && uriString.startsWith(FILE_URI_PREFIX)) {
            return garbleFileUri(Uri.parse(uriString));
        }
        return String.valueOf(uriString);
    }

    /**
     * Only the decoded path is masked; the rest of the Uri is kept by rebuilding from the
     * original.
     */
    public static String garbleFileUri(Uri uri) {
        // 分别对Uri的路径,和文件名的前8个字符进行脱敏处理
        if (uri != null && uri.toString().startsWith(FILE_URI_PREFIX)) {
            String path = garbleFilePath(uri.getPath());
            return uri.buildUpon().path(path).toString();
        }
        return String.valueOf(uri);
    }

    public static boolean isFileUri(String uriString) {
        return !TextUtils.isEmpty(uriString) && uriString.startsWith(FILE_URI_PREFIX);
    }

    /**
     * Copies the map before iterating, skips null contexts and collects each context's info() into
     * a JSON array string; a null app yields "".
     */
    public static String getThreadPoolInfo(GalleryApp app) {
        if (app == null) {
            return "";
        }
        Map<ThreadPool.JobLimiter, ThreadPool.JobContext> contexts = new HashMap<>(app.getJobContextMap());
        JsonArray infos = new JsonArray();
        contexts.values().forEach(context -> Optional.ofNullable(context)
                .ifPresent(context1 -> infos.add(context1.info())));
        return infos.toString();
    }

    /**
     * Logs each context's info between START and END marker lines, plus the pool's own summary, at
     * debug level; it returns without logging if the app, its job map or its pool is null.
     */
    public static void printThreadPoolInfo(String tag, String method, GalleryApp app) {
        if (app == null || app.getJobContextMap() == null || app.getThreadPool() == null) {
            return;
        }
        Map<ThreadPool.JobLimiter, ThreadPool.JobContext> contexts = new HashMap<>(app.getJobContextMap());
        GalleryLog.debug(tag, "printThreadPoolInfo " + method + "() =======================START=======================");
        contexts.values().forEach(context -> Optional.ofNullable(context)
                .ifPresent(context1 -> GalleryLog.debug(tag, "printThreadPoolInfo " + method + "() "
                        + context1.info())));
        GalleryLog.debug(tag, "printThreadPoolInfo " + app.getThreadPool().getPoolInfo());
        GalleryLog.debug(tag, "printThreadPoolInfo " + method + "() ========================END========================");
    }

    /**
     * Reports queue length and active thread count; any other executor type, or null, yields an
     * empty object.
     */
    public static JsonObject parseExecutorState(Executor executor) {
        JsonObject job = new JsonObject();
        if (!(executor instanceof ThreadPoolExecutor)) {
            return job;
        }
        ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor)executor;
        job.addProperty("queue", threadPoolExecutor.getQueue().size());
        job.addProperty("active", threadPoolExecutor.getActiveCount());
        return job;
    }

}
