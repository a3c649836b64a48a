package com.android.gallery3d.data;

import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.image.UriImage;
import com.android.gallery3d.data.video.UriVideo;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Optional;

/**
 * The pictures and videos given by any content or file URI that no other source knows, under
 * "/uri/<encoded uri>/<encoded mime type>". It answers findPathByUri last, so it must be added
 * after the other sources.
 */
public class UriSource extends MediaSource {
    private static final String TAG = LogTags.getAppTag("UriSource");
    private static final String CHARSET = "utf-8";
    private static final String IMAGE_TYPE_PREFIX = "image/";
    private static final int URI_INDEX = 1;
    private static final int TYPE_INDEX = 2;
    private static final int SEGMENT_COUNT = 3;
    // "/uri/album/<n>" holds the albums of handed-over URIs, which their screens create.
    private static final String ALBUM_SEGMENT = "album";

    private final GalleryApp mApplication;

    public UriSource(GalleryApp application) {
        super("uri");
        mApplication = application;
    }

    @Override
    public Optional<MediaObject> createMediaObject(Path path) {
        String[] segments = path.split();
        if (segments.length != SEGMENT_COUNT || ALBUM_SEGMENT.equals(segments[URI_INDEX])) {
            return Optional.empty();
        }
        try {
            String uri = URLDecoder.decode(segments[URI_INDEX], CHARSET);
            String type = URLDecoder.decode(segments[TYPE_INDEX], CHARSET);
            if (TextUtils.isEmpty(uri)) {
                return Optional.empty();
            }
            return type.startsWith(IMAGE_TYPE_PREFIX)
                    ? Optional.of(new UriImage(mApplication, path, Uri.parse(uri), type))
                    : Optional.of(new UriVideo(mApplication, path, Uri.parse(uri), type));
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            GalleryLog.warning(TAG, "bad uri path " + path);
            return Optional.empty();
        }
    }

    /**
     * The path of a content or file URI; the type defaults to what the resolver says of the URI.
     * Empty when the type can't be known.
     */
    @Override
    public Optional<Path> findPathByUri(Uri uri, String type) {
        if (uri == null) {
            return Optional.empty();
        }
        String mimeType = type;
        if (TextUtils.isEmpty(mimeType)) {
            try {
                mimeType = mApplication.getContentResolver().getType(uri);
            } catch (SecurityException | IllegalArgumentException e) {
                GalleryLog.warning(TAG, "no type of the uri: " + e.getMessage());
            }
        }
        if (TextUtils.isEmpty(mimeType)) {
            return Optional.empty();
        }
        try {
            return Optional.of(Path.fromString("/uri").getChild(URLEncoder.encode(uri.toString(), CHARSET))
                    .getChild(URLEncoder.encode(mimeType, CHARSET)));
        } catch (UnsupportedEncodingException e) {
            return Optional.empty();
        }
    }
}
