/*
 * Wraps HttpURLConnection for small JSON requests, reachability checks and file downloads through
 * static methods that report failure by returning null or false rather than throwing checked
 * exceptions. Each public method builds its connection with one of the two createHttpConnection
 * variants, which share the same timeouts and cache setting. The body-carrying variant also
 * applies headers and writes the request body before it hands the connection back. The caller then
 * connects, checks the status code, reads the stream and disconnects in a finally block. Response
 * text is gathered line by line, and readResponseData hands over to readHiVoiceData when it meets
 * the boundary line.
 */
package com.android.gallery3d.util;

import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.FileOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * the main use of this class is to request http data from server.
 */
public class Http {
    private static final String TAG = LogTags.getAppTag("Http");

    private static final String HIVOICE_RESPONSE_HEAD = "--hivoice-boundary";

    /**
     * Number of lines read after the boundary line; only the last of them is kept.
     */
    private static final int HIVOICE_PAYLOAD_INDEX = 5;

    public static final String METHOD_POST = "POST";

    public static final String METHOD_GET = "GET";

    /**
     * Size in bytes of the chunk buffer used when copying a download to disk.
     */
    private static final int SECOND_POWER_TEN = 1024;

    /**
     * Connect timeout in milliseconds, the unit HttpURLConnection expects, so the connection must
     * be set up within one second.
     */
    private static final int CONNECT_TIMEOUT = 1000;

    /**
     * Read timeout in milliseconds: a read that blocks for more than ten seconds fails with an
     * IOException.
     */
    private static final int READ_TIMEOUT = 10000;

    /**
     * Initial capacity of the response buffers; StringBuffer grows past it as lines are appended.
     */
    private static final int DEFAULT_SIZE = 10;

    /**
     * Only static helpers are offered, so no instance is created.
     */
    private Http() {
    }

    /**
     * request json data from server.
     *
     * @param urlStr request url.
     * @param method request method.
     * @return the json object.
     */
    public static JSONObject request(String urlStr, String method) {
        BufferedReader reader = null;
        HttpURLConnection con = null;
        InputStream is = null;
        InputStreamReader isReader = null;
        JSONObject jsonObject = null;
        try {
            // Null here means the URL could not be opened as HTTP or the method was rejected, and
            // the factory has already logged why.
            con = createHttpConnection(urlStr, method).orElse(null);

            if (con == null) {
                GalleryLog.error(TAG, "connection is null in request");
                return null;
            }
            con.connect();
            int responseCode = con.getResponseCode();
            // Any status other than 200, even another 2xx such as 204, yields null without reading
            // the body.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                GalleryLog.debug(TAG, "response Code: " + responseCode);
                GalleryLog.debug(TAG, "response Message: " + con.getResponseMessage());
                return null;
            }
            is = con.getInputStream();
            // No charset is passed, so bytes are decoded with the platform default charset, unlike
            // the UTF-8 reader in the overload below.
            isReader = new InputStreamReader(is);
            reader = new BufferedReader(isReader);
            StringBuffer strBufferIn = new StringBuffer(DEFAULT_SIZE);
            String ss;
            // readLine strips line terminators, so the lines are joined with no separator between
            // them.
            while ((ss = reader.readLine()) != null) {
                strBufferIn.append(ss);
            }
            // An empty body gives an empty string, which JSONObject rejects; the JSONException is
            // caught and null is returned.
            jsonObject = new JSONObject(strBufferIn.toString());
        } catch (IOException | JSONException e) {
            GalleryLog.error(TAG, "request: IOException or JSONException");
        } catch (Exception e) {
            GalleryLog.warning(TAG, "request, unknown exception: ");
        } finally {
            // Wrappers are closed before the raw stream they wrap, and the connection is released
            // last on every path, early returns included.
            Utils.closeSilently(reader);
            Utils.closeSilently(isReader);
            Utils.closeSilently(is);
            if (con != null) {
                con.disconnect();
            }
        }
        return jsonObject;
    }

    /**
     * request json data from server.
     *
     * @param urlStr                 request url.
     * @param method                 request method.
     * @param jsonStringRequestParam request parameter.
     * @param requestProperties      request header.
     * @return the json object.
     */
    public static JSONObject request(String urlStr, String method, String jsonStringRequestParam,
            Map<String, String> requestProperties) {
        InputStream is = null;
        InputStreamReader isReader = null;
        HttpURLConnection con = null;
        BufferedReader reader = null;
        JSONObject jsonObject = null;
        try {
            // This factory has already sent the headers and the request body, so connect() below
            // has nothing left to open.
            con = createHttpConnection(
                    urlStr, method, jsonStringRequestParam, requestProperties).orElse(null);
            if (con == null) {
                GalleryLog.error(TAG, "connection is null in request");
                return null;
            }

            con.connect();
            int responseCode = con.getResponseCode();
            // On 200 the reader is only set up here and read after the branch; every other code
            // takes the error stream.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = con.getInputStream();
                isReader = new InputStreamReader(is, StandardCharsets.UTF_8);
                reader = new BufferedReader(isReader);
            } else {
                is = con.getErrorStream();
                // getErrorStream returns null when the server sent no error body, so there is
                // nothing to parse.
                if (is == null) {
                    GalleryLog.debug(TAG, "response Code: " + responseCode);
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(is,
                        StandardCharsets.UTF_8));
                // A non-JSON error body makes the parse throw JSONException, which the catch turns
                // into a null result instead of an error object.
                StringBuffer errorStream = readResponseData(reader);
                // the error body is parsed and returned as well
                jsonObject = new JSONObject(errorStream.toString());
                GalleryLog.debug(TAG, "response Code: " + responseCode);
                GalleryLog.debug(TAG, "response Message: " + con.getResponseMessage());
                GalleryLog.debug(TAG, "errorStream:" + errorStream.toString());
                return jsonObject;
            }
            // readResponseData either joins all lines or, once it meets the boundary line, returns
            // only the payload line.
            StringBuffer strBufferIn = readResponseData(reader);
            jsonObject = new JSONObject(strBufferIn.toString());
        } catch (IOException | JSONException e) {
            GalleryLog.error(TAG, "request: IOException or JSONException");
        } finally {
            Utils.closeSilently(reader);
            Utils.closeSilently(isReader);
            Utils.closeSilently(is);
            if (con != null) {
                con.disconnect();
            }
        }
        return jsonObject;
    }

    /**
     * ping urlStr, try to connect.
     *
     * @param urlStr request url.
     * @return true when success connection, false else.
     */
    public static boolean ping(String urlStr) {
        HttpURLConnection con = null;
        try {
            // POST marks the connection as writable, yet no body is written; only the status code
            // is used.
            con = createHttpConnection(urlStr, Http.METHOD_POST).orElse(null);
            if (con == null) {
                GalleryLog.error(TAG, "connection is null in ping");
                return false;
            }
            con.connect();
            int responseCode = con.getResponseCode();
            // Only 404 counts as failure: 200 and 500 both make ping return true, as long as a
            // status line arrives.
            if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                GalleryLog.info(TAG, "ping fail, response code " + responseCode);
                return false;
            }
        } catch (IOException e) {
            // Unreachable hosts and timeouts surface here as IOException from connect or
            // getResponseCode and give false.
            GalleryLog.error(TAG, "ping: IOException");
            return false;
        } catch (Exception e) {
            GalleryLog.warning(TAG, "ping, unknown exception: ");
            return false;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return true;
    }

    /**
     * Cleanup after a failed download: the partial temp file is deleted, or marked for deletion at
     * exit if delete fails. Null is accepted because the failure may come before the temp file
     * exists.
     */
    private static void progressException(File file) {
        GalleryLog.error(TAG, "download request, " + "progressException ");
        if (file == null) {
            return;
        }
        if (!file.delete()) {
            file.deleteOnExit();
        }
    }

    /**
     * Moves the finished temp file onto the target; if the rename fails the temp file is deleted
     * or marked for deletion at exit, and the caller then detects the failure from the files on
     * disk.
     */
    private static void notRename(File file, File photoFile) {
        if (!file.renameTo(photoFile)) {
            if (!file.delete()) {
                file.deleteOnExit();
            }
        }
    }

    /**
     * download file from url, and save in file of path.
     *
     * @param urlStr request url
     * @param method request method
     * @param path   file path
     * @return true if success save file, false else.
     */
    public static boolean download(String urlStr, String method, String path) {
        HttpURLConnection con = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        File tempFile = null;
        try {
            // Null arguments are rejected before any network work starts.
            if (urlStr == null || path == null) {
                return false;
            }
            con = createHttpConnection(urlStr, method).orElse(null);
            if (con == null) {
                GalleryLog.error(TAG, "connection is null in download");
                return false;
            }
            con.connect();
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            File file = new File(path);
            // A failed mkdirs is only logged, so the write below decides whether the download
            // fails.
            if (null != file.getParentFile() && !file.getParentFile().exists()
                    && !file.getParentFile().mkdirs()) {
                GalleryLog.debug(TAG, "photo ParentFile mkdirs failed");
            }
            // Data goes to a sibling path with "tmp" appended, e.g. /a/b.jpg is written as
            // /a/b.jpgtmp, so path only receives the file through the rename.
            tempFile = new File(path + "tmp");
            fos = new FileOutputStream(tempFile);
            is = con.getInputStream();
            bis = new BufferedInputStream(is);

            byte[] buffer = new byte[SECOND_POWER_TEN];
            int count;
            // read returns -1 only at end of stream; each chunk of up to 1024 bytes is written
            // with its real count, so a short last chunk adds no stale bytes.
            while ((count = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
            // True is returned only once the body is fully read and this rename succeeds.
            notRename(tempFile, file);
            // A leftover temp file means the rename failed, and a missing target means nothing
            // usable arrived; both report false.
            if (tempFile.exists() || !file.exists()) {
                return false;
            }
        } catch (IOException e) {
            // A failure during the copy leaves a partial temp file, which is removed before false
            // is returned.
            progressException(tempFile);
            return false;
        } catch (Exception e) {
            progressException(tempFile);
            return false;
        } finally {
            Utils.closeSilently(bis);
            Utils.closeSilently(is);
            Utils.closeSilently(fos);
            if (con != null) {
                con.disconnect();
            }
        }
        return true;
    }

    private static Optional<HttpURLConnection> createHttpConnection(String urlStr, String method) {
        HttpURLConnection con = null;
        try {
            // A malformed URL raises MalformedURLException, an IOException, and gives an empty
            // result.
            URL rul = new URL(urlStr);
            URLConnection urlConnection = rul.openConnection();
            // Schemes that do not open an HttpURLConnection, such as file:, are turned away here.
            if (urlConnection instanceof HttpURLConnection) {
                con = (HttpURLConnection) urlConnection;
            }
            if (con == null) {
                GalleryLog.error(TAG, "connection is null in createHttpConnection");
                return Optional.empty();
            }
            // Only GET is left without an output stream; POST and any other method are marked as
            // sending a body.
            con.setDoOutput(!METHOD_GET.equals(method));
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setConnectTimeout(CONNECT_TIMEOUT);
            con.setReadTimeout(READ_TIMEOUT);
            // An unsupported method name makes setRequestMethod throw ProtocolException, caught
            // below as an IOException.
            con.setRequestMethod(method);
        } catch (IOException e) {
            GalleryLog.error(TAG, "createHttpConnection: IOException");
            if (con != null) {
                con.disconnect();
            }
            return Optional.empty();
        } catch (Exception e) {
            GalleryLog.error(TAG, "createHttpConnection, unknown exception: ");
            if (con != null) {
                con.disconnect();
            }
            return Optional.empty();
        }
        return Optional.ofNullable(con);
    }

    private static Optional<HttpURLConnection> createHttpConnection(
            String urlStr, String method, String jsonStringRequestParam,
            Map<String, String> requestProperties) {
        HttpURLConnection con = null;
        OutputStream outputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        try {
            URL rul = new URL(urlStr);
            URLConnection urlConnection = rul.openConnection();
            if (urlConnection instanceof HttpURLConnection) {
                con = (HttpURLConnection) urlConnection;
            }
            if (con == null) {
                GalleryLog.error(TAG, "connection is null in createHttpConnection");
                return Optional.empty();
            }
            // Output is enabled for every method, since a body is always written below.
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setConnectTimeout(CONNECT_TIMEOUT);
            con.setReadTimeout(READ_TIMEOUT);
            con.setRequestMethod(method);

            // Headers must be set here, before getOutputStream connects and fixes the request
            // headers.
            if (requestProperties != null && !requestProperties.isEmpty()) {
                con = prepareConnection(con, requestProperties);
            }

            // Opening the output stream connects implicitly, so the request line, headers and body
            // all go out here, before the caller's connect.
            outputStream = con.getOutputStream();
            outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
            outputStreamWriter.write(jsonStringRequestParam);
            outputStreamWriter.flush();
        } catch (IOException e) {
            GalleryLog.error(TAG, "createHttpConnection: IOException");
            if (con != null) {
                con.disconnect();
            }
            return Optional.empty();
        } finally {
            // Closing the writer and stream ends the request body; the connection stays open so
            // the caller can read the response.
            Utils.closeSilently(outputStreamWriter);
            Utils.closeSilently(outputStream);
        }
        return Optional.ofNullable(con);
    }

    /**
     * Applies each header to the given connection and returns the same object; a null connection
     * is passed straight back.
     */
    private static HttpURLConnection prepareConnection(HttpURLConnection con,
            Map<String, String> requestProperties) {
        if (con == null) {
            return con;
        }

        requestProperties.forEach((key, value) -> {
            // Null or empty header names are skipped and never reach setRequestProperty.
            if (!TextUtils.isEmpty(key)) {
                con.setRequestProperty(key, value);
            }
        });
        return con;
    }

    /**
     * Joins lines without separators until end of stream; once the boundary line appears, whatever
     * was read before it is dropped and only the payload from readHiVoiceData is returned.
     */
    private static StringBuffer readResponseData(BufferedReader reader) throws IOException {
        String ss;
        StringBuffer strBufferIn = new StringBuffer(DEFAULT_SIZE);
        while ((ss = reader.readLine()) != null) {
            // Example: lines x, --hivoice-boundary, h1, h2, h3, h4, {"r":0} return just {"r":0},
            // dropping x and the four lines before the payload.
            if (HIVOICE_RESPONSE_HEAD.equals(ss)) {
                return readHiVoiceData(reader);
            }
            strBufferIn.append(ss);
        }
        return strBufferIn;
    }

    /**
     * Reads past the lines that follow the boundary and wraps the single payload line in a buffer.
     */
    private static StringBuffer readHiVoiceData(BufferedReader reader) throws IOException {
        StringBuffer strBufferIn = new StringBuffer(DEFAULT_SIZE);
        String ss = null;
        // the payload is the fifth line after the boundary
        for (int i = 0; i < HIVOICE_PAYLOAD_INDEX; i++) {
            // Each read overwrites ss, so only the last of the five reads is kept and the four
            // before it are skipped.
            ss = reader.readLine();
        }
        strBufferIn.append(ss);
        return strBufferIn;
    }
}
