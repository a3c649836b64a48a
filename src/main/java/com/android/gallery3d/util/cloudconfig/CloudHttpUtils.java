/*
 * Performs HTTP exchanges with the cloud config service. request sends a call and returns the
 * response body as text, and download streams a response body into a file. Both get a configured
 * connection from createHttpConnection, which adds either JSON and authorization headers or an
 * octet-stream content type. They then connect, check the status and release streams and the
 * connection in finally blocks. Failures are logged and become an empty string or false instead of
 * being thrown.
 */
package com.android.gallery3d.util.cloudconfig;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.photoshare.utils.LoginAccountUtils;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.FileOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;
import java.util.Optional;

/**
 * HTTP process tool.
 */
public class CloudHttpUtils {
    /**
     * Part of the Authorization value built in createHttpConnection.
     */
    public static final String SERVICE_APP_ID = "com.huawei.photos";
    private static final String TAG = LogTags.getAppTag("CloudHttpUtils");
    private static final String UUID_TYPE = "6";
    private static final String AUTH_VERSION = "1";
    private static final String COLON = ":";
    private static final int DEFAULT_SIZE = 10;
    /**
     * Both timeouts are in milliseconds: one second to connect, ten seconds between reads.
     */
    private static final int CONNECT_TIMEOUT = 1000;
    private static final int READ_TIMEOUT = 10000;
    /**
     * Size in bytes of the copy buffer used by download.
     */
    private static final int SECOND_POWER_TEN = 1024;
    /**
     * End-of-stream marker returned by read.
     */
    private static final int INVALID_VALUE = -1;

    private CloudHttpUtils() {
    }

    /**
     * Returns the body for any status: a non-200 body read from the error stream comes back just
     * like a 200 body. Connection or IO failures give an empty string, so a caller cannot tell an
     * error response or failure apart from the return value alone.
     */
    @SuppressWarnings("StringBufferMayBeStringBuilder")
    public static String request(String urlString, String method, String content) {
        HttpURLConnection conn = null;
        InputStream input = null;
        InputStreamReader inputReader = null;
        BufferedReader reader = null;
        try {
            Optional<HttpURLConnection> connection = createHttpConnection(urlString, method, false);
            if (!connection.isPresent()) {
                GalleryLog.error(TAG, "connection is null in request");
                return "";
            }
            conn = connection.get();
            conn.connect();
            // setDoOutput(true) was already set in createHttpConnection, which must happen before
            // connect. Here only the body is written.
            if ("POST".equals(method)) {
                postRequest(conn, content);
            }
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                input = conn.getInputStream();
            } else {
                GalleryLog.debug(TAG, "response Code: " + responseCode);
                GalleryLog.debug(TAG, "response Message: " + conn.getResponseMessage());
                // getErrorStream can return null when the server sent no body, which the next
                // check turns into an empty string.
                input = conn.getErrorStream();
            }
            if (input == null) {
                return "";
            }
            inputReader = new InputStreamReader(input, "utf-8");
            reader = new BufferedReader(inputReader);
            // readLine strips line terminators, so a multi-line body is returned joined without
            // newlines.
            String tempLine = reader.readLine();
            StringBuffer resultBuffer = new StringBuffer(DEFAULT_SIZE);
            while (tempLine != null) {
                resultBuffer.append(tempLine);
                tempLine = reader.readLine();
            }
            return resultBuffer.toString();
        } catch (IOException e) {
            GalleryLog.error(TAG, "request: IOException " + e.getMessage());
            return "";
        } finally {
            // Closed from the outermost wrapper inward; the connection is released last.
            Utils.closeSilently(reader);
            Utils.closeSilently(inputReader);
            Utils.closeSilently(input);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Writes the body as UTF-8. A write failure is only logged, so request still goes on to read
     * the response code.
     */
    private static void postRequest(HttpURLConnection conn, String content) {
        OutputStream out = null;
        OutputStreamWriter outWriter = null;
        BufferedWriter writer = null;
        try {
            out = conn.getOutputStream();
            outWriter = new OutputStreamWriter(out, "UTF-8");
            writer = new BufferedWriter(outWriter);
            writer.write(content);
            // Closing here flushes the buffered text before the response is read. The later close
            // in finally does nothing more on an already closed writer.
            writer.close();
        } catch (IOException e) {
            GalleryLog.error(TAG, "request: IOException " + e.getMessage());
        } finally {
            Utils.closeSilently(writer);
            Utils.closeSilently(outWriter);
            Utils.closeSilently(out);
        }
    }

    /**
     * Removes a partly written temp file after a failed download, falling back to deleteOnExit
     * when immediate deletion fails. A null file means the failure came before the temp file was
     * created.
     */
    private static void progressException(File file) {
        if (file == null) {
            return;
        }
        if (!file.delete()) {
            file.deleteOnExit();
        }
    }

    /**
     * Moves the finished temp file onto its final name. If the rename fails, the temp file is
     * deleted instead, or scheduled for deletion on exit.
     */
    private static void notRename(File file, File reFile) {
        if (!file.renameTo(reFile) && !file.delete()) {
            file.deleteOnExit();
        }
    }

    /**
     * Download from cloud center.
     * @param urlString The URL string.
     * @param method The HTTP method
     * @param filePath The local file path
     * @return Download is True or False
     */
    public static boolean download(String urlString, String method, String filePath) {
        // Data is written to filePath + "tmp" and renamed only after the full copy. An interrupted
        // transfer therefore leaves no truncated file at filePath; for example "/data/a.xml" is
        // first written as "/data/a.xmltmp".
        FileOutputStream out = null;
        InputStream input = null;
        BufferedInputStream bis = null;
        HttpURLConnection conn = null;
        File tmpFile = null;
        try {
            Optional<HttpURLConnection> connection = createHttpConnection(urlString, method, true);
            if (!connection.isPresent()) {
                GalleryLog.error(TAG, "connection is null in download");
                return false;
            }
            conn = connection.get();
            conn.connect();
            // A non-200 status returns before any file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                GalleryLog.debug(TAG, "download rsp code:" + conn.getResponseCode());
                return false;
            }
            File file = new File(filePath);
            // A mkdirs failure is only logged; opening the output stream is still attempted.
            if (file.getParentFile() != null && !file.getParentFile().exists()
                    && !file.getParentFile().mkdirs()) {
                GalleryLog.debug(TAG, "file ParentFile mkdirs failed");
            }
            tmpFile = new File(filePath + "tmp");
            out = new FileOutputStream(tmpFile);

            input = conn.getInputStream();
            bis = new BufferedInputStream(input);
            byte[] buffer = new byte[SECOND_POWER_TEN];
            int length = bis.read(buffer);
            while (length != INVALID_VALUE) {
                out.write(buffer, 0, length);
                length = bis.read(buffer);
            }
            notRename(tmpFile, file);
            return true;
        } catch (IOException e) {
            GalleryLog.error(TAG, "request: IOException");
            // Removes whatever was partly copied into the temp file.
            progressException(tmpFile);
            return false;
        } finally {
            Utils.closeSilently(bis);
            Utils.closeSilently(input);
            Utils.closeSilently(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }


    /**
     * Returns empty when the URL does not give an HTTP connection or any setup step throws
     * IOException. That includes a malformed URL and an unsupported method name rejected by
     * setRequestMethod.
     */
    private static Optional<HttpURLConnection> createHttpConnection(String urlString, String method,
                                                              boolean isDownload) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);
            URLConnection urlConnection = url.openConnection();
            // A URL with a non-HTTP scheme, such as file:, produces a connection of another type
            // and leads to the empty result below.
            if (urlConnection instanceof HttpURLConnection) {
                conn = (HttpURLConnection) urlConnection;
            }
            if (conn == null) {
                GalleryLog.error(TAG, "connection is null in createHttpConnection");
                return Optional.empty();
            }
            if ("POST".equals(method)) {
                conn.setDoOutput(true);
            }
            if (!isDownload) {
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("x-hw-auth-version", AUTH_VERSION);
                // With user id "123" the value is "6:123:com.huawei.photos::". It is sent as the
                // Base64 of its UTF-8 bytes.
                String value = UUID_TYPE + COLON + LoginAccountUtils.getUserId()
                        + COLON + SERVICE_APP_ID + COLON + COLON;
                conn.setRequestProperty("Authorization",
                            Base64.getEncoder().encodeToString(value.getBytes("utf-8")));
            } else {
                conn.setRequestProperty("Content-Type", "application/octet-stream");
            }
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod(method);
        } catch (IOException e) {
            GalleryLog.error(TAG, "createHttpConnection: IOException");
            if (conn != null) {
                conn.disconnect();
            }
            return Optional.empty();
        }
        // conn is non-null at this point, because the null case returned earlier.
        return Optional.ofNullable(conn);
    }
}
