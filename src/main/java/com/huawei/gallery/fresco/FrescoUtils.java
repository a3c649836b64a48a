/*
 * Helpers for Fresco requests in the gallery. They add query parameters to source uris, work out
 * thumbnail kinds and cache keys, convert between bitmaps, byte arrays and Fresco encoded images,
 * and read or write thumbnails in the KV store. generateKvParameter puts a KvParameter and an
 * is_cacheable flag into a request builder's param map. getFromKv, insertAsync, generateWriteKey,
 * isUsingNewKey and shouldCleanCloudThumbnail later look up those same entries to choose between
 * the old Fresco-style key and a path or media-library key. initialize sets up Fresco with the
 * gallery executor supplier and cache key factory.
 */
package com.huawei.gallery.fresco;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Size;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.data.image.MtpImage;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferFactory;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.huawei.gallery.data.Cacheable;
import com.huawei.gallery.feature.distributeshare.DistributeUri;
import com.huawei.gallery.photoshare.kvdb.CustomKeyConverter;
import com.huawei.gallery.photoshare.kvdb.FrescoOldKeyGenerator;
import com.huawei.gallery.photoshare.kvdb.KvFactory;
import com.huawei.gallery.photoshare.kvdb.KvParameter;
import com.huawei.gallery.photoshare.kvdb.KvUtils;
import com.huawei.gallery.photoshare.kvdb.KvWrapper;
import com.huawei.gallery.photoshare.kvdb.MediaLibraryKeyGenerator;
import com.huawei.gallery.photoshare.kvdb.PathKeyGenerator;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.logutils.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Helper methods for building Fresco request uris, images and KV cache keys.
 */
public class FrescoUtils {

    public static final String FILE_SIZE = "FileSize";

    /**
     * Edge, in pixels, at which a request stops counting as a small thumbnail; calculateThumbKind
     * gives kind 1 only when both sides are below it.
     */
    public static final int THUMB_SIZE_THRESHOLD = 512;

    static final boolean IS_DEBUG = false;

    /**
     * Query parameter name written by appendRequestSize, with a value in WxH form such as 256x256.
     */
    public static final String PHOTO_REQUEST_SIZE = "PhotoRequestSize";

    private static final String TAG = LogTags.getAppTag(FrescoUtils.class.getSimpleName());

    /**
     * Size tags in the same WxH form as the request size parameter; reservedMemoryCachesOnly
     * removes the two that do not belong to the current time-bucket view.
     */
    private static final String DAY_SIZE = "256x256";

    private static final String MONTH_SIZE = "128x128";

    private static final String YEAR_SIZE = "64x64";

    private FrescoUtils() {
    }

    /**
     * A null item yields null, and MTP images are identified by their media path string instead of
     * a file path.
     */
    public static String getThumbnailPath(MediaItem item) {
        if (item == null) {
            return null;
        }

        if (item instanceof MtpImage) {
            return item.getPath().toString();
        }
        return item.getFilePath();
    }

    /**
     * Each append helper returns a null uri unchanged and otherwise returns a new uri; Uri.Builder
     * appends, so calling one twice on the same uri leaves two values under that name.
     */
    public static Uri appendModifiedTime(Uri uri, long modifiedTime) {
        if (uri == null) {
            return uri;
        }

        return uri.buildUpon()
                .appendQueryParameter("ModifiedTime", String.valueOf(modifiedTime))
                .build();
    }

    public static Uri appendRoundRadius(Uri uri, int roundRadius) {
        if (uri == null) {
            return uri;
        }

        return uri.buildUpon()
                .appendQueryParameter("RoundRadius", String.valueOf(roundRadius))
                .build();
    }

    public static Uri appendStartTime(Uri uri, long startTime) {
        if (uri == null) {
            return uri;
        }

        return uri.buildUpon()
                .appendQueryParameter("specify_frame_tag_2", String.valueOf(startTime))
                .build();
    }

    public static Uri appendRequestSize(Uri uri, int width, int height) {
        if (uri == null) {
            return uri;
        }

        // For 256 by 192 the query gets PhotoRequestSize=256x192.
        String whStr = width + "x" + height;
        return uri.buildUpon()
                .appendQueryParameter(PHOTO_REQUEST_SIZE, whStr)
                .build();
    }

    public static Uri appendStoryAlbumKey(Uri uri, String key) {
        if (uri == null) {
            return uri;
        }

        return uri.buildUpon()
                .appendQueryParameter("RoundRadius", String.valueOf(key))
                .build();
    }

    /**
     * Returns 0 when the request has no source uri, so every such request gets the same key.
     */
    static long generateBlobCacheKey(ImageRequest request) {
        Uri uri = request.getSourceUri();
        if (uri == null) {
            GalleryLog.warning(TAG, "generate cache key, uri is null.");
            return 0L;
        }

        // Include the thumb kind so that small and large thumbnails get different keys.
        int thumbKind = calculateThumbKind(request);
        // Example: a 200x200 request on uri U hashes U?ThumbKind=1, and a 1024x768 request hashes
        // U?ThumbKind=2, each through Utils.crc64Long.
        String keyString = uri.toString() + "?ThumbKind=" + thumbKind;
        return Utils.crc64Long(keyString);
    }

    /**
     * The key is the source uri with PhotoRequestSize=WxH appended; it is empty when the request
     * has no source uri.
     */
    public static Optional<String> generateKvKeyWithSize(ImageRequest request, int width, int height) {
        Uri uri = request.getSourceUri();
        if (uri == null) {
            return Optional.empty();
        }

        String keyWithSize = appendRequestSize(uri, width, height).toString();
        return Optional.ofNullable(keyWithSize);
    }

    /**
     * Passes height before width, which gives the same result because the size test treats both
     * sides alike.
     */
    static int calculateThumbKind(ImageRequest request) {
        return calculateThumbKind(request.getPreferredHeight(), request.getPreferredWidth());
    }

    /**
     * Get the default bitmap decode options.
     *
     * @return Default decode options
     */
    public static BitmapFactory.Options getDecodeDefaultOptions() {
        return BitmapUtils.getDefaultOptions();
    }

    /**
     * Wraps the bitmap as a full-quality static image with rotation 0, released through
     * SimpleBitmapReleaser when the last reference closes.
     */
    static CloseableReference<CloseableImage> buildCloseableImage(Bitmap bitmap) {
        return CloseableReference.of(bitmap == null ? null : new CloseableStaticBitmap(bitmap,
                SimpleBitmapReleaser.getInstance(), ImmutableQualityInfo.FULL_QUALITY, 0));
    }

    /**
     * Null or empty bytes, or no factory, give null. The bytes are copied into a pooled buffer,
     * and EncodedImage keeps its own clone of the reference, so closing the local one only drops
     * this method's share.
     */
    static EncodedImage buildEncodedImage(byte[] bytes, PooledByteBufferFactory byteBufferFactory) {
        EncodedImage encodedImage = null;
        if (bytes != null && bytes.length > 0 && byteBufferFactory != null) {
            CloseableReference<PooledByteBuffer> ref = CloseableReference.of(byteBufferFactory.newByteBuffer(bytes));
            encodedImage = new EncodedImage(ref);
            CloseableReference.closeSafely(ref);
        }
        return encodedImage;
    }

    /**
     * Compresses with BitmapUtils.compressToBytes and then takes the byte-array path, so it
     * returns null under the same conditions.
     */
    static EncodedImage buildEncodedImage(Bitmap bitmap, PooledByteBufferFactory byteBufferFactory) {
        byte[] bytes = BitmapUtils.compressToBytes(bitmap);
        return buildEncodedImage(bytes, byteBufferFactory);
    }

    /**
     * Wraps the array directly, with no pooled buffer; null or empty input gives null.
     */
    static EncodedImage buildEncodedImageForTimeBucket(byte[] bytes) {
        EncodedImage encodedImage = null;
        if (bytes != null && bytes.length > 0) {
            encodedImage = new EncodedImage(bytes);
        }
        return encodedImage;
    }

    /**
     * An invalid or null image gives an empty array, so the result is never null.
     */
    static byte[] parseEncodedImage(EncodedImage encodedImage) {
        byte[] byteArr = new byte[0];
        if (!EncodedImage.isValid(encodedImage)) {
            return byteArr;
        }
        // getByteBufferRef hands back a clone of the image's reference, so it is closed after
        // copying to release this method's hold on the pooled buffer.
        CloseableReference<PooledByteBuffer> byteBufferRef = encodedImage.getByteBufferRef();
        if (CloseableReference.isValid(byteBufferRef)) {
            byteArr = parsePooledByteBuffer(byteBufferRef.get());
            byteBufferRef.close();
        }
        return byteArr;
    }

    /**
     * Copies the whole buffer from offset 0 into a new array; a null buffer gives an empty array.
     */
    static byte[] parsePooledByteBuffer(PooledByteBuffer buffer) {
        byte[] byteArr;
        if (buffer != null) {
            int len = buffer.size();
            byteArr = new byte[len];
            buffer.read(0, byteArr, 0, len);
        } else {
            byteArr = new byte[0];
        }
        return byteArr;
    }

    /**
     * True only for small thumbnails (kind 1) whose request carries a non-zero local KV key.
     */
    static boolean isLocalKvRequest(ImageRequest request) {
        return request != null && calculateThumbKind(request) == 1
                && request.getLocalKvKey() != 0;
    }

    /**
     * viewMode must not be null, because switching on a null enum throws. Example: in MONTH view
     * the 256x256 and 64x64 memory caches are removed and 128x128 is kept; any other mode removes
     * nothing.
     */
    public static void reservedMemoryCachesOnly(TimeBucketPageViewMode viewMode) {
        ImagePipelineFactory imagePipelineFactory = Fresco.getImagePipelineFactory();
        ImagePipeline imagePipeline = imagePipelineFactory.getImagePipeline();
        switch (viewMode) {
            case DAY:
                imagePipeline.removeMemoryCaches(new String[]{MONTH_SIZE, YEAR_SIZE});
                break;
            case MONTH:
                imagePipeline.removeMemoryCaches(new String[]{DAY_SIZE, YEAR_SIZE});
                break;
            case YEAR:
                imagePipeline.removeMemoryCaches(new String[]{DAY_SIZE, MONTH_SIZE});
                break;
            default:
                break;
        }
    }

    /**
     * DistributeUri is tested before MtpImage, so an item that is both gets the distribute
     * builder; every other item, null included, gets the default builder.
     */
    static RequestUriBuilder createRequestUriBuilder(MediaItem item, String localPath) {
        if (item instanceof DistributeUri) {
            return new DistributeRequestUriBuilder((DistributeUri) item, localPath);
        }

        if (item instanceof MtpImage) {
            return new MtpUriBuilder((MtpImage) item);
        }

        return new DefaultRequestUriBuilder(item, localPath);
    }

    /**
     * A null or empty path gives an empty Optional; any other path gives a file uri for it.
     */
    static Optional<Uri> buildFileUri(String imagePath) {
        if (!TextUtils.isEmpty(imagePath)) {
            return Optional.ofNullable(Uri.fromFile(new File(imagePath)));
        }
        return Optional.empty();
    }

    static byte[] getFromKv(ImageRequest request) {
        byte[] bytes;

        // Without resize options there is no size to build the key from, so an empty array is
        // returned.
        if (request == null || request.getResizeOptions() == null) {
            return new byte[0];
        }

        ResizeOptions resizeOptions = request.getResizeOptions();
        int width = resizeOptions.width;
        int height = resizeOptions.height;
        Size loadThumbSize = new Size(width, height);
        // The read key is the old Fresco-style key built from the request and the requested size,
        // the same form insertAsync writes under.
        FrescoOldKeyGenerator keyGenerator = new FrescoOldKeyGenerator(request, loadThumbSize);
        String imageKeyString = keyGenerator.make(null);

        Object kvParams = request.getParamMap().get("KvParameter");
        // When generateKvParameter has put a KvParameter into the request, the newer write key is
        // passed to tryGetAndMigrateBytes together with the old key; otherwise only the old key is
        // used.
        if (kvParams instanceof KvParameter) {
            String writeKey = generateWriteKey(request, (KvParameter) kvParams);
            bytes = KvWrapper.getInstance().tryGetAndMigrateBytes(imageKeyString, writeKey);
        } else {
            bytes = KvWrapper.getInstance().tryGetAndMigrateBytes(imageKeyString);
        }

        return bytes;
    }

    /**
     * The builder must already have resize options, because their width and height are read
     * without a null check. Nothing is added when KvUtils produces no parameters.
     */
    static void generateKvParameter(ImageRequestBuilder builder, MediaItem item) {
        ResizeOptions options = builder.getResizeOptions();
        Optional<KvParameter> optionalParams =
                KvUtils.generateParams(item, options.width, options.height);
        KvParameter kvParams = optionalParams.orElse(null);
        if (kvParams == null) {
            return;
        }

        Map<String, Object> paramMap = builder.getParamMap();
        // A builder without a param map gets a new one, so the two entries are never lost.
        if (paramMap == null) {
            paramMap = new HashMap<>();
        }

        paramMap.put("KvParameter", kvParams);
        // Stored as a Boolean, because isUsingNewKey and shouldCleanCloudThumbnail accept only a
        // Boolean true.
        paramMap.put("is_cacheable", item instanceof Cacheable);
        builder.setParamMap(paramMap);
    }

    /**
     * Cacheable items get the media-library key; all other items get the path key passed through
     * CustomKeyConverter.
     */
    static String generateWriteKey(ImageRequest request, KvParameter kvParams) {
        boolean isCloudThumbnail = isUsingNewKey(request);
        if (isCloudThumbnail) {
            return new MediaLibraryKeyGenerator().make(kvParams);
        } else {
            return new CustomKeyConverter(new PathKeyGenerator().make(kvParams)).make(null);
        }
    }

    /**
     * False unless is_cacheable is present and holds Boolean true.
     */
    static boolean isUsingNewKey(ImageRequest request) {
        boolean isCloudThumbnail = false;
        Object cacheable = request.getParamMap().get("is_cacheable");
        if (cacheable instanceof Boolean && (boolean) cacheable) {
            isCloudThumbnail = true;
        }
        return isCloudThumbnail;
    }

    /**
     * True only when the media library is enabled, the request has a KvParameter, is_cacheable is
     * true, and the source path passes PhotoShareUtils.isThumbOrLcdFilePath and exists on disk. A
     * request without a source uri is checked against an empty path.
     */
    static boolean shouldCleanCloudThumbnail(ImageRequest request) {
        if (!KvFactory.isMediaLibraryEnabled()) {
            return false;
        }

        Object kvParams = request.getParamMap().get("KvParameter");
        Object cacheable = request.getParamMap().get("is_cacheable");
        if (!(kvParams instanceof KvParameter) || !(cacheable instanceof Boolean) || !(boolean) cacheable) {
            return false;
        }

        Uri uri = request.getSourceUri();
        String path = (uri == null) ? "" : uri.getPath();

        boolean isCloudThumbnail = PhotoShareUtils.isThumbOrLcdFilePath(path) && new File(path).exists();
        return isCloudThumbnail;
    }

    /**
     * bytes must not be null; an empty array, or a request without a source uri, writes nothing.
     */
    static void insertAsync(ImageRequest request, int width, int height, byte[] bytes) {
        if (request == null || bytes.length == 0) {
            return;
        }

        if (request.getSourceUri() == null) {
            return;
        }

        FrescoOldKeyGenerator keyGenerator = new FrescoOldKeyGenerator(request, new Size(width, height));
        String imageKeyString = keyGenerator.make(null);

        Object kvParams = request.getParamMap().get("KvParameter");
        if (kvParams instanceof KvParameter) {
            // Copies the parameters with this width and height, so the write key carries the size
            // actually being stored.
            KvParameter targetParams = new KvParameter.Builder((KvParameter) kvParams)
                    .withWidth(width).withHeight(height).build();
            String writeKey = generateWriteKey(request, targetParams);
            KvWrapper.getInstance().insertAsync(imageKeyString, writeKey, bytes);
        } else {
            // Without a KvParameter, only the old-style key is given to KvWrapper.
            KvWrapper.getInstance().insertAsyncKeyConverted(imageKeyString, bytes);
        }

        // Logs only keys that are file uris, with the path garbled by LogUtils.
        if (LogUtils.isFileUri(imageKeyString)) {
            GalleryLog.debug(TAG, String.format(Locale.ENGLISH, "key submit to insert: %s; %s",
                    LogUtils.garbleFileUri(imageKeyString), kvParams));
        }
    }

    /**
     * Starts the image pipeline for the application: Fresco with the gallery's executors, cache
     * keys and request listeners, its buffers on the Java heap, and then the gallery's producer
     * sequences, which read Fresco's own and so come second.
     */
    public static void initialize(GalleryApp app) {
        Context context = app.getAndroidContext();
        GalleryExecutorSupplier executorSupplier = new GalleryExecutorSupplier();
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
                .setExecutorSupplier(executorSupplier)
                .setCacheKeyFactory(new GalleryDefaultCacheKeyFactory())
                .setRequestListeners(createRequestListeners(executorSupplier))
                .setDownsampleEnabled(true)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .build();
        // No drawee config is passed, and the false flag skips drawee setup, so this call sets up
        // only the image pipeline.
        Fresco.initialize(context, config, null, false);
        GalleryProducerSequenceFactory.initialize(config, app, executorSupplier);
        GalleryLog.info(TAG, "image pipeline initialized");
    }

    /**
     * Each call builds a new set holding one RequestTimeCostListener, which shares the given
     * executor supplier.
     */
    public static Set<RequestListener> createRequestListeners(GalleryExecutorSupplier mExecutorSupplier) {
        Set<RequestListener> listeners = new HashSet<>();
        listeners.add(new RequestTimeCostListener(mExecutorSupplier));
        return listeners;
    }

    /**
     * Kind 1 when both sides are under 512, otherwise 2: 511x511 is kind 1 and 512x100 is kind 2.
     */
    static int calculateThumbKind(int width, int height) {
        return (width < THUMB_SIZE_THRESHOLD && height < THUMB_SIZE_THRESHOLD)
                ? 1 : 2;
    }

    /**
     * Returns 0 when level is 0, or when degree is non-zero and neither seeking nor rotation is
     * enabled; otherwise it returns level. Example: degree 90, level 3 and both flags false give
     * 0; with rotateEnable true the result is 3.
     */
    public static int getRotationTransformUse(int degree, int level, boolean seekEnable, boolean rotateEnable) {
        return degree != 0 && !seekEnable && !rotateEnable || level == 0 ? 0 : level;
    }

}
