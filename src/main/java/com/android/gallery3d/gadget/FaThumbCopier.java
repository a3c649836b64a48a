/*
 * Streams image files to readers of a content provider through a pipe. getParcelFileDescriptor
 * asks the provider to open a pipe backed by the shared PipeWriter, which maps the requested URI
 * path to a file and copies that file into the pipe. Paths under cloud/thumb/ resolve to cloud
 * thumbnails, and paths under story/front/ resolve to story cover images in the app's style
 * folder. Each resolved file must lie inside its folder after canonical resolution, or nothing is
 * written. A missing story cover asks the story feature to generate it and returns no data for
 * that request.
 */
package com.android.gallery3d.gadget;

import android.content.ContentProvider;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.story.StoryAlbumFeatureWrapper;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.FileInputStream;
import com.huawei.gallery.util.FileOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Optional;

public class FaThumbCopier {
    private static final String TAG = LogTags.getAppTag("FaThumbCopier");

    private static FaThumbCopier sInstance = null;

    public static final String THUMB_COPY_URI = "cloud/thumb/";

    public static final String STORY_COPY_URI = "story/front/";

    private static final String STYLE_SP_NAME = "story_album_styles";

    private static final int BUFF_LENGTH = 1024;

    private static final int INVALID_RESULT = -1;

    private PipeWriter mPipeWriter;

    private FaThumbCopier(Context context) {
        mPipeWriter = new PipeWriter(context);
    }

    /**
     * Only the context from the first call is kept, inside the PipeWriter. Later calls return the
     * same instance whatever context they pass.
     */
    public static synchronized FaThumbCopier getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FaThumbCopier(context);
        }
        return sInstance;
    }

    public ParcelFileDescriptor getParcelFileDescriptor(ContentProvider provider, Uri uri) {
        ParcelFileDescriptor descriptor = null;
        if (provider == null || uri == null) {
            GalleryLog.error(TAG, "getParcelFileDescriptor fail by provider:" + provider + ", uri:" + uri);
            return null;
        }
        try {
            GalleryLog.info(TAG, "getParcelFileDescriptor uri:" + uri);
            // The framework runs PipeWriter.writeDataToPipe on a background thread with the write
            // end and returns the read end here. An exception yields null, as do null arguments.
            descriptor = provider.openPipeHelper(uri, null, null, null, mPipeWriter);
        } catch (IOException e) {
            GalleryLog.error(TAG, "openPipeHelper file IO exception");
        } catch (Exception e) {
            GalleryLog.error(TAG, "openPipeHelper file exception");
        }
        return descriptor;
    }

    private static class PipeWriter implements ContentProvider.PipeDataWriter<Cursor> {

        private Context mContext;

        public PipeWriter(Context context) {
            mContext = context;
        }

        @Override
        public void writeDataToPipe(
                ParcelFileDescriptor output,
                Uri uri,
                String mimeType,
                Bundle opts,
                Cursor args) {
            GalleryLog.info(TAG, "writeDataToPipe  " + uri.toString() + ", " + mimeType + ", " + opts);
            // Uri.getPath() gives the decoded path with a leading slash, which getFilePath matches
            // against "/cloud/thumb/" and "/story/front/".
            Optional<String> optionalFilePath = getFilePath(uri.getPath());
            if (!optionalFilePath.isPresent()) {
                GalleryLog.warning(TAG, "error thumb path for copy");
                return;
            }
            File file = new File(optionalFilePath.get());
            // A missing file leaves the pipe empty, so the reader gets no bytes rather than an
            // error.
            if (!file.exists()) {
                GalleryLog.warning(TAG, "thumb file for copy not exists " + file.getAbsoluteFile());
                return;
            }
            BufferedInputStream in = null;
            BufferedOutputStream out = null;

            try {
                in = new BufferedInputStream(new FileInputStream(file));
                out = new BufferedOutputStream(
                        new FileOutputStream(output.getFileDescriptor()));
                copyFileByStream(in, out);
            } catch (IOException ioException) {
                GalleryLog.error(TAG, "copy cloud thumb " +
                        file.getAbsoluteFile() + " to out: " + output.toString() + " io exception");
            } finally {
                // Both streams are closed whether the copy succeeds or throws.
                Utils.closeSilently(in);
                Utils.closeSilently(out);
            }
        }

        private Optional<String> getFilePath(String uri) {
            // Any other prefix yields empty, so only these two URI families can reach a file.
            if (uri.startsWith("/" + THUMB_COPY_URI)) {
                return getCloudThumbPath(uri);
            } else if (uri.startsWith("/" + STORY_COPY_URI)) {
                return getStoryCoverPath(uri);
            } else {
                return Optional.empty();
            }
        }

        private Optional<String> getCloudThumbPath(String uri) {
            if (uri == null) {
                return Optional.empty();
            }
            // For "/cloud/thumb/x", indexOf gives 1, and adding the 12-character prefix gives 13,
            // so the file path is "x". A path that ends right after the prefix fails the length
            // check.
            int thumbBeginPosition = uri.indexOf(THUMB_COPY_URI) + THUMB_COPY_URI.length();
            if (thumbBeginPosition < 0 || thumbBeginPosition >= uri.length()) {
                GalleryLog.warning(TAG, "error uri for copy");
                return Optional.empty();
            }
            String thumbPath = uri.substring(thumbBeginPosition);
            // The remainder must resolve inside the cloud thumb folder, so ".." segments or links
            // that lead out are refused.
            if (!isInFolder(thumbPath, PhotoShareUtils.getPhotoSharePath() + "/thumb")) {
                GalleryLog.warning(TAG, "thumb path for copy is outside the cloud thumb folder");
                return Optional.empty();
            }
            return Optional.ofNullable(thumbPath);
        }

        private Optional<String> getStoryCoverPath(String uri) {
            if (uri == null) {
                return Optional.empty();
            }
            int coverBeginPosition = uri.indexOf(STORY_COPY_URI) + STORY_COPY_URI.length();
            if (coverBeginPosition < 0 || coverBeginPosition >= uri.length()) {
                GalleryLog.warning(TAG, "error uri for copy");
                return Optional.empty();
            }

            String fileName;
            // Names containing _featured already carry their suffix and map to name.png. Other
            // names get the _fa suffix, so "abc" becomes story_album_styles/abc_fa.png under the
            // app's files directory.
            if (uri.substring(coverBeginPosition).contains("_featured")) {
                fileName = mContext.getFilesDir().getPath() + java.io.File.separator + STYLE_SP_NAME
                        + java.io.File.separator + uri.substring(coverBeginPosition) + ".png";
            } else {
                fileName = mContext.getFilesDir().getPath() + java.io.File.separator + STYLE_SP_NAME
                        + java.io.File.separator + uri.substring(coverBeginPosition)
                        + FAHighlightsHelper.SUFFIX_FA + ".png";
            }

            // Checked after the name is built, so a name such as "../x" that escapes the style
            // folder is refused before any file check or cover generation.
            if (!isInFolder(fileName,
                    mContext.getFilesDir().getPath() + java.io.File.separator + STYLE_SP_NAME)) {
                GalleryLog.warning(TAG, "cover path for copy is outside the style folder");
                return Optional.empty();
            }
            File file = new File(fileName);
            if (!file.exists()) {
                // A missing cover starts generation under the bare album name, without the suffix.
                // This request still returns empty, so the reader gets nothing until a later
                // request finds the file.
                handleStoryNotExists(mContext, uri.substring(coverBeginPosition));
                return Optional.empty();
            } else {
                return Optional.of(fileName);
            }
        }

        /**
         * Whether the path, with its links and "." and ".." segments resolved, lies inside the folder.
         */
        private boolean isInFolder(String path, String folder) {
            // The separator appended to the folder stops sibling names from matching. For folder
            // /a/thumb, the path /a/thumbs/x fails because it does not start with /a/thumb/, and
            // the folder itself fails too. Canonicalization errors count as outside.
            try {
                return new java.io.File(path).getCanonicalPath()
                        .startsWith(new java.io.File(folder).getCanonicalPath() + java.io.File.separator);
            } catch (IOException e) {
                GalleryLog.error(TAG, "canonical path for copy io exception");
                return false;
            }
        }

        private void copyFileByStream(InputStream in, OutputStream out)
                throws IOException {
            // The buffer is 1024 × 1024 = 1,048,576 bytes. Each pass writes exactly the bytes
            // read, until read returns -1 at end of stream.
            int requestSize = BUFF_LENGTH * BUFF_LENGTH;
            byte[] buffer = new byte[requestSize];
            int readSize = 0;
            while ((readSize = in.read(buffer)) != INVALID_RESULT) {
                out.write(buffer, 0, readSize);
            }
            GalleryLog.debug(TAG, "copyFileByStream readCount:" + readSize);
        }

        private void handleStoryNotExists(Context context, String albumName) {
            StoryAlbumFeatureWrapper.getInstanceInAppProcess(context).generateFAStyleCover(context, albumName);
        }
    }
}
