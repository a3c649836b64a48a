/*
 * Shows a picture known only by a content URI, reading its bytes through the content resolver each
 * time a job runs. Thumbnail jobs decode it twice, first for bounds and then sampled, with the
 * cache entry keyed by the URI string. The large-image job builds a region decoder from a fresh
 * stream. The file path is derived from the URI when it can be.
 */
package com.android.gallery3d.data.image;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.CacheInfo;
import com.android.gallery3d.data.ImageCacheRequest;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.util.DataUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

/**
 * A picture given by a content URI, such as one another app asks the gallery to show. It is read
 * through the content resolver; an item opened for editing may carry the directory its result is
 * saved to.
 */
public class UriImage extends MediaItem {
    private static final String TAG = LogTags.getAppTag("UriImage");
    private static final long OPERATIONS = 0x4L | 0x40L | 0x400L;

    protected final GalleryApp mApplication;
    private final Uri mUri;
    private final String mContentType;
    private String mDestinationDirectory;
    private boolean mIsFromMeetime;

    public UriImage(GalleryApp application, Path path, Uri uri, String contentType) {
        super(path, nextVersionNumber());
        mApplication = application;
        mUri = uri;
        mContentType = contentType;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        mDestinationDirectory = destinationDirectory;
    }

    public void setIsFromMeetime(boolean isFromMeetime) {
        mIsFromMeetime = isFromMeetime;
    }

    @Override
    public String getMimeType() {
        return mContentType;
    }

    @Override
    public String getName() {
        // The last path segment of the URI serves as the name; it is null for a URI without path
        // segments.
        return mUri.getLastPathSegment();
    }

    @Override
    public Optional<Uri> getContentUri() {
        // Always present, holding the URI given at construction.
        return Optional.of(mUri);
    }

    @Override
    public String getFilePath() {
        // Empty string rather than null when the URI cannot be mapped to a file path, so callers
        // must test for emptiness.
        return DataUtils.convertUriToPath(mApplication.getAndroidContext(), mUri).orElse("");
    }

    @Override
    public long getSupportedOperations() {
        return OPERATIONS;
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        return new UriImageRequest(mApplication, this, type);
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        return new BaseJob<BitmapRegionDecoder>() {
            @Override
            public BitmapRegionDecoder run(ThreadPool.JobContext jc) {
                InputStream in = null;
                // A new stream is opened for every job. openInputStream can return null, which is
                // treated as no picture, and a missing read permission surfaces as
                // SecurityException, which is logged and turned into null.
                try {
                    in = mApplication.getContentResolver().openInputStream(mUri);
                    return in == null ? null : BitmapRegionDecoder.newInstance(in, false);
                } catch (IOException | SecurityException e) {
                    GalleryLog.warning(TAG, "cannot decode " + mUri + ": " + e.getMessage());
                    return null;
                } finally {
                    // Runs on every exit, so the stream is closed whether decoding succeeded,
                    // failed or threw.
                    Utils.closeSilently(in);
                }
            }

            @Override
            public String workContent() {
                return "create region decoder of a uri";
            }
        };
    }

    /**
     * Decodes the picture from the content resolver, sampled close to the type's target size.
     */
    private static class UriImageRequest extends ImageCacheRequest {
        private final Uri mUri;

        UriImageRequest(GalleryApp application, UriImage image, int type) {
            // The cache entry is identified by the URI string with a date of 0 rather than a
            // content date.
            super(application, new CacheInfo(image, image.mUri.toString(), 0, type,
                    getTargetSize(type)));
            mUri = image.mUri;
        }

        @Override
        public Bitmap onDecodeOriginal(ThreadPool.JobContext jc, int type) {
            ContentResolver resolver = mApplication.getContentResolver();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions into options and consumes the stream, which
            // is why decode opens a fresh stream for the second pass.
            options.inJustDecodeBounds = true;
            decode(resolver, options);
            // Hands the bounds from the first pass to setSampleSize before the real decode, so the
            // sampling can depend on the picture's size.
            setSampleSize(options);
            // Cancellation is checked between the two passes, skipping the costly full decode.
            return jc.isCancelled() ? null : decode(resolver, options);
        }

        private Bitmap decode(ContentResolver resolver, BitmapFactory.Options options) {
            InputStream in = null;
            try {
                in = resolver.openInputStream(mUri);
                return in == null ? null : BitmapFactory.decodeStream(in, null, options);
            } catch (IOException | SecurityException e) {
                GalleryLog.warning(TAG, "cannot open " + mUri + ": " + e.getMessage());
                return null;
            } finally {
                Utils.closeSilently(in);
            }
        }

        @Override
        public String workContent() {
            return "decode uri image thumbnail";
        }
    }
}
