/*
 * Reads and writes single keys in setting.properties under the app's files directory, creating the
 * file first if needed. getProperty returns null for a missing key, a null context or any failure.
 * setProperty loads every existing pair and then rewrites the whole file with the new pair added,
 * so other keys are kept. Errors are logged and swallowed.
 */
package com.huawei.wisevideo.util.common;

import android.content.Context;

import com.huawei.wisevideo.util.log.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PropertiesUtil {
    public static String getProperty(Context context, String key) {
        Properties properties = new Properties();
        FileInputStream fileInputStream = null;
        if (context != null) {
            try {
                String canonicalPath = context.getFilesDir().getCanonicalPath();
                fileInputStream = new FileInputStream(FileUtil.createFile(canonicalPath + "/setting.properties"));
                properties.load(fileInputStream);
                String property = properties.getProperty(key);
                if (property != null) {
                    CloseUtils2.closeQuietly(fileInputStream);
                    return property;
                }
            } catch (IOException e) {
                Logger.e("PropertiesUtil", "getProperties e:" + e.getMessage());
            } catch (Exception e) {
                Logger.e("PropertiesUtil", "getProperties:" + e.getMessage());
            } catch (Throwable th) {
                CloseUtils2.closeQuietly(fileInputStream);
                throw th;
            }
        }
        CloseUtils2.closeQuietly(fileInputStream);
        return null;
    }

    public static void setProperty(Context context, String key, String value) {
        Properties properties = new Properties();
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        if (context != null) {
            try {
                String canonicalPath = context.getFilesDir().getCanonicalPath();
                fileInputStream = new FileInputStream(FileUtil.createFile(canonicalPath + "/setting.properties"));
                properties.load(fileInputStream);
                // The output stream is opened only after loading, because opening it truncates the
                // file and would lose the existing pairs.
                fileOutputStream = new FileOutputStream(canonicalPath + "/setting.properties");
                properties.setProperty(key, value);
                // Writes every loaded pair back, so a repeated key is overwritten rather than
                // duplicated.
                properties.store(fileOutputStream, null);
            } catch (IOException e) {
                Logger.e("PropertiesUtil", "setProperties e:" + e.getMessage());
            } catch (Exception e) {
                Logger.e("PropertiesUtil", "setProperties:" + e.getMessage());
            } catch (Throwable th) {
                CloseUtils2.closeQuietly(fileInputStream);
                CloseUtils2.closeQuietly(fileOutputStream);
                throw th;
            }
        }
        CloseUtils2.closeQuietly(fileInputStream);
        CloseUtils2.closeQuietly(fileOutputStream);
    }
}
