/*
 * Builds Fresco image requests for gallery media items and either binds them to drawee views or,
 * for the multi-image grid, decodes them into rounded drawables. A caller fills an
 * ImageLoader.Builder with a view, a media item or path, sizes, rounding, cache flags and
 * postprocessors, then calls build(). If no constructor set a file URI, build() derives one from
 * the item's file path. The loader keeps that same builder, and loadImage, loadImageList,
 * loadMultiImage and loadCoverImage all read their settings from it. Request URIs carry extra
 * query data such as modified time, radius, story key and start time. After a request is built, it
 * may be adjusted in place: reflection can rewrite its source URI type, and customizeRequest can
 * attach a producer sequence factory or a local key-value key.
 */
package com.huawei.gallery.fresco;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.data.BitmapPool;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.SafeKVDatabase;
import com.android.gallery3d.data.image.MtpImage;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.TraceControllerUtils;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.UriUtil;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.RoundedBitmapDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.huawei.gallery.ablumlist.widget.MultiImageView;
import com.huawei.gallery.displayengine.DisplayEngine;
import com.huawei.gallery.feature.distributeshare.DistributeUri;
import com.huawei.gallery.photoshare.kvdb.KvWrapper;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.UIUtils;
import com.huawei.photos.R;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

/**
 * Each load method reads mBuilder, so the builder must hold what that method needs. loadImage and
 * loadCoverImage need a simple drawee view. loadImageList needs a multi drawee view, a context and
 * both lists. loadMultiImage needs a multi image view and a context.
 */
public final class ImageLoader {
    private static final String TAG = "ImageLoader";
    /**
     * Upper bound, in seconds, for how long a synchronous load blocks a background thread.
     */
    private static final int WAIT_TIME = 5;

    /**
     * This is the caller's Builder instance itself, so setter calls made on it after build()
     * change what later loads use.
     */
    final Builder mBuilder;

    private ImageLoader(Builder builder) {
        mBuilder = builder;
    }

    /**
     * True when the last path segment of fileUri has non-empty text after its final dot. For
     * example, "clip.mp4" gives true, while "clip" and "clip." give false. fileUri is non-null
     * here because the only caller checks it first.
     */
    private boolean hasExtension() {
        String path = mBuilder.fileUri.getPath();
        return extractExtension(new File(path).getName()).isPresent();
    }

    /**
     * Returns the text after the last dot. A trailing dot yields empty, and a leading dot as in
     * ".nomedia" yields "nomedia".
     */
    private static Optional<String> extractExtension(String filename) {
        if (filename == null) {
            return Optional.empty();
        }

        int extensionPosition = filename.lastIndexOf('.');

        if (extensionPosition >= 0 && extensionPosition != filename.length() - 1) {
            return Optional.of(filename.substring(extensionPosition + 1));
        }

        return Optional.empty();
    }

    /**
     * Only for a local file with media type 4, no extension in its name and a built source URI
     * type of 3 does this rewrite the request's private mSourceUriType to 2 through reflection.
     * That changes how the pipeline classifies the source. Every other case leaves the request
     * untouched.
     */
    private void setLocalVideoType(ImageRequest request, int mediaType, boolean isLocal) {
        if (request == null) {
            return;
        }
        if (!isLocal) {
            return;
        }
        if (mediaType != 4) {
            return;
        }
        if (hasExtension()) {
            return;
        }
        if (request.getSourceUriType() != 3) {
            return;
        }

        try {
            // The lookup in Builder leaves the field null when ImageRequest has no such field;
            // then nothing is changed.
            if (Builder.sSourceUriTypeField == null) {
                return;
            }
            // The field is private in ImageRequest, so access must be opened before setInt;
            // failures are only logged.
            Builder.sSourceUriTypeField.setAccessible(true);
            Builder.sSourceUriTypeField.setInt(request, 2);
        } catch (IllegalAccessException e) {
            GalleryLog.error(TAG, "illegalAccessException error:" + e.getMessage());
        } catch (IllegalArgumentException e) {
            GalleryLog.error(TAG, "illegalArgumentException error:" + e.getMessage());
        }
    }

    /**
     * Asynchronous form: the drawee controller fetches and shows the image.
     */
    public void loadImage() {
        loadImage(false);
    }

    /**
     * Builds the request, applies rounding to the view's hierarchy and stores the request as a
     * view tag. It then either attaches a new drawee controller or, when isSync is true, fetches
     * the bitmap directly into the view. When loadImageCommon returns empty, the tag becomes null
     * and no load starts. simpleDraweeView must be set.
     */
    public void loadImage(boolean isSync) {
        TraceControllerUtils.beginSection("ImageLoader.loadImage " + isSync);

        ImageRequest imageRequest = loadImageCommon().orElse(null);

        // roundRadius defaults to -1, so rounding applies only after setRoundRadius with a
        // positive value; this branch sets rounding and never removes it.
        if (mBuilder.roundRadius > 0) {
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(mBuilder.roundRadius);
            GenericDraweeHierarchy hierarchy = mBuilder.simpleDraweeView.getHierarchy();
            hierarchy.setRoundingParams(roundingParams);
        }

        // Written on every call, even with null, so the tag always matches the latest call on this
        // view.
        mBuilder.simpleDraweeView.setTag(R.id.id_tag_image_request, imageRequest);

        if (imageRequest != null) {
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
            // Passing the old controller lets Fresco reuse it when the view is rebound instead of
            // building a fresh one.
            controllerBuilder.setOldController(mBuilder.simpleDraweeView.getController());
            controllerBuilder.setImageRequest(imageRequest);
            if (mBuilder.mIsDisableAnimation) {
                controllerBuilder.disableAnimation();
            }
            if (mBuilder.mIsDisableControllerCache) {
                controllerBuilder.disableReadCache();
            }
            if (mBuilder.controllerListener != null) {
                controllerBuilder.setControllerListener(mBuilder.controllerListener);
            }

            // In sync mode the controller built above is not attached. The bitmap goes straight
            // onto the view, so the listener, animation and controller cache settings have no
            // effect.
            if (!isSync) {
                controllerBuilder.setTapToRetryEnabled(false);
                AbstractDraweeController draweeController = controllerBuilder.build();
                mBuilder.simpleDraweeView.setController(draweeController);
            } else {
                imagePipelineDataScribeForSync(imageRequest);
            }
        }

        TraceControllerUtils.endSection();
    }

    /**
     * Builds one entry per media item and binds each non-null request to the matching slot of the
     * multi drawee view. An item whose own entry or URI was null stays in the list as null, so
     * slot i always matches item i, but that slot gets no controller.
     */
    public void loadImageList() {
        List<ImageRequest> imageRequestList = loadImageListCommon();
        // An empty list comes from null lists or an empty item list; then nothing is bound and the
        // view's request count is not touched.
        if (imageRequestList.size() == 0) {
            return;
        }

        TraceControllerUtils.beginSection("loadImageList");

        // The count includes null entries so that slot positions line up with item indices.
        mBuilder.multiDraweeView.setRequestCount(mBuilder.context, imageRequestList.size());

        for (int i = 0; i < imageRequestList.size(); i++) {
            if (imageRequestList.get(i) != null) {
                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                controllerBuilder.setOldController(mBuilder.multiDraweeView.getController(i));
                controllerBuilder.setImageRequest(imageRequestList.get(i));
                if (mBuilder.mIsDisableAnimation) {
                    controllerBuilder.disableAnimation();
                }
                if (mBuilder.mIsDisableControllerCache) {
                    controllerBuilder.disableReadCache();
                }
                if (mBuilder.controllerListener != null) {
                    controllerBuilder.setControllerListener(mBuilder.controllerListener);
                }
                controllerBuilder.setTapToRetryEnabled(false);

                AbstractDraweeController draweeController = controllerBuilder.build();

                mBuilder.multiDraweeView.setController(draweeController, i);
            }
        }

        TraceControllerUtils.endSection();
    }

    /**
     * Iterates over the item list's size and reads fileUriList at the same positions. Null lists
     * give an empty result.
     */
    private List<ImageRequest> loadImageListCommon() {
        List<MediaItem> mediaItemList = mBuilder.mediaItemList;
        List<Uri> fileUriList = mBuilder.fileUriList;
        List<ImageRequest> imageRequestList = new LinkedList<>();

        if (mediaItemList == null || fileUriList == null) {
            GalleryLog.error(TAG, "loadImageList error inputs.");
            return imageRequestList;
        }

        for (int i = 0; i < mediaItemList.size(); i++) {
            addImageRequest(imageRequestList, mediaItemList, fileUriList, i);
        }

        return imageRequestList;
    }

    /**
     * Apart from null lists, appends exactly one entry for the index: null when the item or URI
     * there is null, otherwise a built request. This keeps the list aligned with the items.
     */
    private void addImageRequest(List<ImageRequest> imageRequestList,
                                 List<MediaItem> mediaItemList, List<Uri> fileUriList, int index) {
        if (imageRequestList == null || mediaItemList == null || fileUriList == null) {
            GalleryLog.error(TAG, "addImageRequest error inputs.");
            return;
        }

        if (mediaItemList.get(index) == null || fileUriList.get(index) == null) {
            GalleryLog.error(TAG, "loadImage error inputs.");
            imageRequestList.add(null);
            return;
        }

        // The modified time is appended to the URI the request uses, while locality is judged on
        // the plain URI.
        Uri modifyUri = FrescoUtils.appendModifiedTime(fileUriList.get(index), mediaItemList.get(index).getDateModifiedInSec());
        boolean local = UriUtil.isLocalFileUri(fileUriList.get(index));
        ImageRequestBuilder requestBuilder = initImageRequestBuilder(mediaItemList.get(index), modifyUri, local);

        TraceControllerUtils.beginSection("imageRequest");

        // The pipeline does not rotate; any rotation comes from the postprocessor set in
        // initImageRequestBuilder.
        ImageRequest imageRequest = requestBuilder.setAutoRotateEnabled(false).build();

        TraceControllerUtils.endSection();
        // The larger requested side is passed on. For example, 200x300 gives 300, and with neither
        // side set it is -1.
        int reqSize = mBuilder.reqHeight > mBuilder.reqWidth ? mBuilder.reqHeight : mBuilder.reqWidth;

        customizeRequest(imageRequest, mediaItemList.get(index), reqSize);
        imageRequestList.add(imageRequest);
    }

    /**
     * Used for list loads. Unlike loadImageCommon, it passes the sample-size flag to
     * ResizeOptions, can enable key-value decode optimisation and sets a decode color space. It
     * does not add the round radius, story key or param map.
     */
    private ImageRequestBuilder initImageRequestBuilder(MediaItem mediaItem, Uri modifyUri, boolean local) {
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(modifyUri);

        //Set custom image rotate processor
        requestBuilder.setPostprocessor(new RotateProcessor(mediaItem, true));

        requestBuilder.setProgressiveRenderingEnabled(false);

        if (mBuilder.isSmall) {
            requestBuilder.setCacheChoice(ImageRequest.CacheChoice.SMALL);
        }

        // Resizing is requested only when both sides are positive; the default -1 leaves the
        // decode at full size.
        if (mBuilder.reqWidth > 0 && mBuilder.reqHeight > 0) {
            requestBuilder.setResizeOptions(new ResizeOptions(mBuilder.reqWidth, mBuilder.reqHeight, mBuilder.mIsOptimizeSampleSize));
        }

        // For local files, Fresco may show a thumbnail preview while the full image decodes.
        if (local) {
            requestBuilder.setLocalThumbnailPreviewsEnabled(true);
        }

        // A request holds a single postprocessor, so a caller's processor replaces the
        // RotateProcessor set above.
        if (mBuilder.processor != null) {
            requestBuilder.setPostprocessor(mBuilder.processor);
        }

        if (mBuilder.mIsDisableReadMemoryCache) {
            requestBuilder.disableReadMemoryCache();
        }

        if (mBuilder.mIsDisableCacheMemory) {
            requestBuilder.disableMemoryCache();
        }

        if (mBuilder.mIsOptimizeKvDecode) {
            requestBuilder.setKvDecodeOptimize(true);
        }

        //Set the decode color space by the display's color gamut support
        ImageDecodeOptions options = requestBuilder.getImageDecodeOptions();
        // The existing decode options are copied and only the color space is changed: Display P3
        // when the display engine reports wide color gamut, otherwise sRGB.
        if (options != null) {
            ImageDecodeOptionsBuilder<ImageDecodeOptionsBuilder> optionsBuilder = new ImageDecodeOptionsBuilder<>();
            optionsBuilder.setFrom(options);
            ColorSpace colorSpace = ColorSpace.get((DisplayEngine.isSupportWideColorGamut())
                    ? ColorSpace.Named.DISPLAY_P3 : ColorSpace.Named.SRGB);
            optionsBuilder.setColorSpace(colorSpace);
            requestBuilder.setImageDecodeOptions(optionsBuilder.build());
        }

        FrescoUtils.generateKvParameter(requestBuilder, mediaItem);

        return requestBuilder;
    }

    /**
     * Off the main thread, blocks the calling thread until the first result, a failure or WAIT_TIME
     * seconds, whichever comes first. On the main thread it does not wait, because the result is
     * delivered on that thread. A timeout or interrupt is only logged. A callback that arrives after the wait
     * has ended still sets the bitmap.
     */
    private void imagePipelineDataScribeForSync(ImageRequest imageRequest) {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource
                = imagePipeline.fetchDecodedImage(imageRequest, mBuilder.context);
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                if (bitmap != null) {
                    mBuilder.simpleDraweeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The subscriber's bitmap is only valid during this callback, so a mutable
                    // ARGB_8888 copy is what reaches the view.
                    mBuilder.simpleDraweeView.setImageBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));
                }
                // Counted down on both result and failure, so a waiting thread is released either
                // way.
                countDownLatch.countDown();
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                countDownLatch.countDown();
            }
        }, UiThreadImmediateExecutorService.getInstance());

        if (Looper.myLooper() == Looper.getMainLooper()) {
            return;
        }
        try {
            boolean isResult = countDownLatch.await(WAIT_TIME, TimeUnit.SECONDS);
            GalleryLog.debug(TAG, "wait isResult " + isResult);
        } catch (InterruptedException e) {
            GalleryLog.warning(TAG, "thread is interrupted.");
        }
    }

    /**
     * Returns empty when the media item or fileUri is missing. Otherwise it builds a request whose
     * URI carries the extras from getUri, with pipeline rotation disabled. It then applies the
     * reflective source type change and customizeRequest to the built request.
     */
    Optional<ImageRequest> loadImageCommon() {
        boolean hasErrors = false;

        final MediaItem mediaItem = mBuilder.mediaItem;
        if (mediaItem == null || mBuilder.fileUri == null) {
            GalleryLog.error(TAG, "loadImage null inputs.");
            hasErrors = true;
        }

        if (!hasErrors) {
            Uri modifyUri = getUri(mediaItem);

            ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(modifyUri);
            // The rotate postprocessor is set first and is replaced below when the builder has its
            // own processor.
            requestBuilder.setPostprocessor(new RotateProcessor(mediaItem));

            requestBuilder.setProgressiveRenderingEnabled(false);

            if (mBuilder.isSmall) {
                requestBuilder.setCacheChoice(ImageRequest.CacheChoice.SMALL);
            }

            if (mBuilder.reqWidth > 0 && mBuilder.reqHeight > 0) {
                requestBuilder.setResizeOptions(new ResizeOptions(mBuilder.reqWidth, mBuilder.reqHeight));
            }

            boolean local = UriUtil.isLocalFileUri(mBuilder.fileUri);
            if (local) {
                requestBuilder.setLocalThumbnailPreviewsEnabled(true);
            }

            if (mBuilder.processor != null) {
                requestBuilder.setPostprocessor(mBuilder.processor);
            }

            if (mBuilder.mIsDisableReadMemoryCache) {
                requestBuilder.disableReadMemoryCache();
            }

            if (mBuilder.mIsDisableCacheMemory) {
                requestBuilder.disableMemoryCache();
            }

            // Only this path passes the caller's param map to the request; list, grid and cover
            // loads do not.
            if (mBuilder.mParamMap != null) {
                requestBuilder.setParamMap(mBuilder.mParamMap);
            }

            FrescoUtils.generateKvParameter(requestBuilder, mediaItem);

            TraceControllerUtils.beginSection("imageRequest");

            // Pipeline rotation is disabled here, unlike loadCoverImage, which auto-rotates.
            ImageRequest imageRequest = requestBuilder.setRotationOptions(RotationOptions.disableRotation()).build();

            TraceControllerUtils.endSection();

            // Must run after build(), because it edits a field of the built request.
            setLocalVideoType(imageRequest, mediaItem.getMediaType(),
                    local);

            // The larger requested side is passed on, or -1 when no size was set.
            customizeRequest(imageRequest,
                    mediaItem,
                    (mBuilder.reqHeight > mBuilder.reqWidth) ? mBuilder.reqHeight : mBuilder.reqWidth);

            return Optional.of(imageRequest);
        } else {
            return Optional.empty();
        }
    }

    /**
     * Appends in this order: modified time, then the radius if positive, the story key if
     * non-empty, and the start time only for a playable play-media item whose start is positive.
     * For example, a start of 0 adds nothing.
     */
    private Uri getUri(MediaItem mediaItem) {
        Uri modifyUri = FrescoUtils.appendModifiedTime(mBuilder.fileUri, mediaItem.getDateModifiedInSec());
        if (mBuilder.roundRadius > 0) {
            modifyUri = FrescoUtils.appendRoundRadius(modifyUri, mBuilder.roundRadius);
        }
        if (!TextUtils.isEmpty(mBuilder.storyAlbumKey)) {
            modifyUri = FrescoUtils.appendStoryAlbumKey(modifyUri, mBuilder.storyAlbumKey);
        }

        if (mediaItem.isPlayMedia()) {
            if (mediaItem.canBePlay()) {
                if (mediaItem.getStartMsec() > 0) {
                    modifyUri = FrescoUtils.appendStartTime(modifyUri, mediaItem.getStartMsec());
                }
            }
        }
        return modifyUri;
    }

    /**
     * Tries a cached thumbnail before any pipeline decode and returns null when none is cached.
     * When a pool exists, a pooled bitmap may serve as the decode target.
     */
    private Bitmap getBitmapFromKv(MediaItem mediaItem, GalleryApp app) {
        int type = MediaItem.getTargetSize(2);
        BitmapPool pool = MediaItem.getMicroThumbPool(type);

        BitmapFactory.Options options = BitmapUtils.getDefaultOptions();
        Bitmap bitmap;
        if (pool == null) {
            bitmap = doGetBitmapFromKv(app, mediaItem, options, 2).orElse(null);
        } else {
            Optional<Bitmap> bitmapOptional = pool.getBitmap();
            Bitmap reuse = bitmapOptional.orElse(null);
            // The pooled bitmap is offered for reuse only with inSampleSize 1 and a pool that
            // hands out a single size. Otherwise it is not used and goes back to the pool below.
            if (options.inSampleSize != 1 || !pool.isOneSize()) {
                reuse = null;
            }
            options.inBitmap = reuse;
            bitmap = doGetBitmapFromKv(app, mediaItem, options, 2).orElse(null);
            // return the pooled bitmap when the decode did not reuse it
            if (bitmap != bitmapOptional.orElse(null)) {
                pool.recycle(bitmapOptional.orElse(null));
                options.inBitmap = null;
            }
        }
        return bitmap;
    }

    /**
     * A cloud-only gallery item is read from the key-value store by its local thumbnail path. Any
     * other item goes to the app's image cache service by its path and the given type. Without an
     * app, non-cloud items yield empty.
     */
    private static Optional<Bitmap> doGetBitmapFromKv(GalleryApp app, MediaItem item,
                                                      BitmapFactory.Options options, int type) {
        if (item instanceof GalleryMediaItem
                && item.isOnlyCloudItem()) {
            return KvWrapper.getInstance().tryGetAndCacheBitmap(
                    getLocalThumbPath((GalleryMediaItem) item), options);
        } else if (app != null) {
            return app.getImageCacheService().getImageBitmap(item.getPath(), type, options);
        }
        return Optional.empty();
    }

    //used for the multi image view
    public void loadMultiImage(String file, MediaItem item, int index, boolean useCache) {
        // Fills one grid slot. A cached thumbnail is shown at once when found. Otherwise the file
        // or network URI is fetched through the pipeline, center-cropped and delivered to
        // DataSubscriber on the UI thread. A null item does nothing.
        if (item == null) {
            return;
        }

        Bitmap bmp = null;
        Context context = mBuilder.context.getApplicationContext();
        if (context instanceof GalleryApp) {
            bmp = getBitmapFromKv(item, (GalleryApp) context);
        }
        // The corner radius comes from a system dimension resource; DataSubscriber reads the same
        // one, so both paths round alike.
        int radius = UIUtils.getSystemDimen(mBuilder.context, 33620213);
        if (bmp != null) {
            GalleryLog.debug(TAG, "use kv cache for multi image " + index);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(mBuilder.context.getResources(), bmp);
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawable
                    .fromBitmapDrawable(mBuilder.context.getResources(), bitmapDrawable);
            roundedBitmapDrawable.setRadius(radius);
            mBuilder.multiImageView.setGridDrawable(roundedBitmapDrawable, item.getRotation(), index);
            return;
        }

        GalleryLog.debug(TAG, "decode with fresco " + file);

        Uri uri = Uri.parse(file);
        // Any string without a network scheme is used as a path and rebuilt as a file-scheme URI.
        if (!UriUtil.isNetworkUri(uri)) {
            uri = new Uri.Builder().scheme("file").path(file).build();
        }
        ImagePipeline pipeline = Fresco.getImagePipeline();
        // Modified time and radius both go into the URI, so the same file requested after an edit
        // or with another radius gets a different URI.
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(
                FrescoUtils.appendRoundRadius(
                        FrescoUtils.appendModifiedTime(uri, item.getDateModifiedInSec()),
                        radius)
        );

        int reqWidth = mBuilder.reqWidth;
        int reqHeight = mBuilder.reqHeight;
        if (reqWidth > 0 && reqHeight > 0) {
            requestBuilder.setResizeOptions(ResizeOptions.forDimensions(reqWidth, reqHeight));
        }
        // CropCenterProcessor gets the raw requested size, which is -1 for a side that was never
        // set.
        requestBuilder.setPostprocessor(new CropCenterProcessor(reqWidth, reqHeight, item));

        FrescoUtils.generateKvParameter(requestBuilder, item);

        ImageRequest imageRequest = requestBuilder.build();
        DataSource<CloseableReference<CloseableImage>> dataSource = pipeline.fetchDecodedImage(imageRequest,
                mBuilder.context);
        // Results are handled on the UI thread, where DataSubscriber sets the grid drawable.
        dataSource.subscribe(new DataSubscriber(index, item), UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Unlike loadImage, this uses fileUri as given, with no modified time. It lets the pipeline
     * auto-rotate, always uses the small cache and attaches no listener or postprocessor. Rounding
     * is applied to both the URI and the view hierarchy only for a positive radius.
     */
    public void loadCoverImage() {
        Uri modifyUri = mBuilder.fileUri;
        if (mBuilder.roundRadius > 0) {
            modifyUri = FrescoUtils.appendRoundRadius(modifyUri, mBuilder.roundRadius);
        }

        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(modifyUri);
        requestBuilder.setRotationOptions(RotationOptions.autoRotate());
        requestBuilder.setProgressiveRenderingEnabled(false);

        requestBuilder.setCacheChoice(ImageRequest.CacheChoice.SMALL);

        if (mBuilder.reqWidth > 0 && mBuilder.reqHeight > 0) {
            requestBuilder.setResizeOptions(new ResizeOptions(mBuilder.reqWidth, mBuilder.reqHeight));
        }

        SimpleDraweeView albumSimpleDraweeView = mBuilder.simpleDraweeView;
        if (mBuilder.roundRadius > 0) {
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(mBuilder.roundRadius);
            albumSimpleDraweeView.getHierarchy().setRoundingParams(roundingParams);
        }

        if (UriUtil.isLocalFileUri(mBuilder.fileUri)) {
            requestBuilder.setLocalThumbnailPreviewsEnabled(true);
        }

        FrescoUtils.generateKvParameter(requestBuilder, mBuilder.mediaItem);

        ImageRequest imageRequest = requestBuilder.build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        controllerBuilder.setOldController(albumSimpleDraweeView.getController());
        controllerBuilder.setImageRequest(imageRequest);

        controllerBuilder.setTapToRetryEnabled(false);
        AbstractDraweeController draweeController = controllerBuilder.build();
        albumSimpleDraweeView.setController(draweeController);
    }

    /**
     * A request without a source URI or path, or without an item, is left alone. Distributed items
     * and items with a thumb type of 1 or more get the gallery producer sequence factory. Items of
     * thumb type 3 whose request path, with the query excluded, equals their file path also get a
     * local key-value key built from the item path.
     */
    private void customizeRequest(ImageRequest request, MediaItem mediaItem, int reqSize) {
        if (request.getSourceUri() == null || mediaItem == null) {
            return;
        }
        String path = request.getSourceUri().getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (mediaItem instanceof DistributeUri) {
            request.setProducerSequenceFactory(GalleryProducerSequenceFactory.getInstance());
        }
        if (mediaItem.getThumbType() >= 1) {
            request.setProducerSequenceFactory(GalleryProducerSequenceFactory.getInstance());
        }
        if (mediaItem.getThumbType() == 3 && path.equals(mediaItem.getFilePath())) {
            request.setLocalKvKey(SafeKVDatabase.generateKey(mediaItem.getPath(), 2));
        }
    }

    /**
     * Holds view, source and option settings. Width, height and radius start at -1, meaning unset.
     * Every constructor starts with empty item and URI lists and repeats the reflective field
     * lookup in case the static one failed.
     */
    public static class Builder {
        /**
         * Cached handle to ImageRequest's private mSourceUriType, shared by all loaders; it stays
         * null when the lookup fails.
         */
        static Field sSourceUriTypeField = null;
        private static final int INVALID = -1;
        private boolean mIsDisableReadMemoryCache = false;
        private boolean mIsDisableCacheMemory = false;
        private boolean mIsDisableControllerCache = false;
        private boolean mIsDisableAnimation = false;
        private boolean mIsOptimizeSampleSize = false;
        private boolean mIsOptimizeKvDecode = false;
        private Map<String, Object> mParamMap = null;
        private boolean isSmall;
        private BasePostprocessor processor;
        private Context context;
        private Uri fileUri;
        private MediaItem mediaItem;
        private String storyAlbumKey;
        private List<MediaItem> mediaItemList;
        private List<Uri> fileUriList;
        private MultiDraweeView multiDraweeView;
        private MultiImageView multiImageView;
        SimpleDraweeView simpleDraweeView;

        private int reqWidth = INVALID;
        private int reqHeight = INVALID;
        private int roundRadius = INVALID;

        private ControllerListener<ImageInfo> controllerListener;

        static {
            getSourceUriTypeField();
        }

        /**
         * For a distributed item, fileUri is its remote URI when present, else built from its file
         * path. A playable play-media item instead gets a file URI with its start time as
         * "specify_frame_tag_2", and this assignment wins if both cases apply. Otherwise fileUri
         * stays null until build() derives it. No view is set here.
         */
        public Builder(MediaItem mediaItem) {
            this.mediaItemList = new LinkedList<>();
            this.fileUriList = new LinkedList<>();
            getSourceUriTypeField();
            this.mediaItem = mediaItem;
            if (mediaItem instanceof DistributeUri) {
                this.fileUri = buildUri(mediaItem, mediaItem.getFilePath()).orElse(null);
            }
            if (mediaItem != null && mediaItem.isPlayMedia() && mediaItem.canBePlay()) {
                Uri.Builder uriBuilder = Uri.fromFile(new File(mediaItem.getFilePath())).buildUpon();
                uriBuilder.appendQueryParameter("specify_frame_tag_2", String.valueOf(mediaItem.getStartMsec()));
                this.fileUri = uriBuilder.build();
            }
        }

        /**
         * No media item is set, so loadCoverImage can use this form, but loadImageCommon returns
         * empty for it.
         */
        public Builder(SimpleDraweeView draweeView, Uri fileUri) {
            this.simpleDraweeView = draweeView;
            this.mediaItemList = new LinkedList<>();
            this.fileUriList = new LinkedList<>();
            this.fileUri = fileUri;
            getSourceUriTypeField();
        }

        /**
         * The URI comes from buildUri. For an ordinary item, a null or empty path leaves it null,
         * and build() then falls back to the item's own file path.
         */
        public Builder(SimpleDraweeView draweeView, MediaItem mediaItem, String path) {
            this.simpleDraweeView = draweeView;
            this.mediaItemList = new LinkedList<>();
            this.fileUriList = new LinkedList<>();
            this.mediaItem = mediaItem;
            this.fileUri = buildUri(mediaItem, path).orElse(null);
            getSourceUriTypeField();
        }

        public Builder(SimpleDraweeView draweeView, MediaItem mediaItem, String path, String storyAlbumKey) {
            this.simpleDraweeView = draweeView;
            this.mediaItemList = new LinkedList<>();
            this.fileUriList = new LinkedList<>();
            this.mediaItem = mediaItem;
            this.storyAlbumKey = storyAlbumKey;
            this.fileUri = buildUri(mediaItem, path).orElse(null);
            getSourceUriTypeField();
        }

        /**
         * Used for loadMultiImage: no drawee view or source is set, and items arrive with each
         * call.
         */
        public Builder(MultiImageView multiImageView, Context context) {
            this.multiImageView = multiImageView;
            this.mediaItemList = new LinkedList<>();
            this.fileUriList = new LinkedList<>();
            this.context = context;
            getSourceUriTypeField();
        }

        /**
         * Delegates with a null path. fileUri then comes from a distributed item's remote URI or
         * an MTP item's path, or else from the item's file path in build().
         */
        public Builder(SimpleDraweeView draweeView, MediaItem mediaItem) {
            this(draweeView, mediaItem, null);
        }

        /**
         * Returns at once once the field is cached, so the static block and constructors can all
         * call it.
         */
        private static void getSourceUriTypeField() {
            if (sSourceUriTypeField != null) {
                return;
            }
            try {
                Class<?> clazz = ImageRequest.class;
                sSourceUriTypeField = clazz.getDeclaredField("mSourceUriType");
            } catch (NoSuchFieldException e) {
                GalleryLog.error(TAG, "getSourceUriTypeField error:" + e.getMessage());
            }
        }

        public Builder setSize(int size) {
            reqWidth = size;
            reqHeight = size;
            return this;
        }

        /**
         * Expects at least two entries: width at index 0, height at index 1.
         */
        public Builder setSize(int[] size) {
            reqWidth = size[0];
            reqHeight = size[1];
            return this;
        }

        public Builder setReqWidth(int width) {
            this.reqWidth = width;
            return this;
        }

        public Builder setReqHeight(int height) {
            this.reqHeight = height;
            return this;
        }

        public Builder setOptimizeSampleSize(boolean isOptimizeSampleSize) {
            this.mIsOptimizeSampleSize = isOptimizeSampleSize;
            return this;
        }

        public Builder setOptimizeKvDecode(boolean isOptimizeKvDecode) {
            this.mIsOptimizeKvDecode = isOptimizeKvDecode;
            return this;
        }

        public Builder setParamMap(Map<String, Object> paramMap) {
            this.mParamMap = paramMap;
            return this;
        }

        public Builder setSmall(boolean isSmall) {
            this.isSmall = isSmall;
            return this;
        }

        public Builder setRoundRadius(int roundRadius) {
            this.roundRadius = roundRadius;
            return this;
        }

        public Builder disableReadMemoryCache(boolean zDisableReadMemoryCache) {
            this.mIsDisableReadMemoryCache = zDisableReadMemoryCache;
            return this;
        }

        public Builder disableMemoryCache(boolean zDisableCacheMemory) {
            this.mIsDisableCacheMemory = zDisableCacheMemory;
            return this;
        }

        public Builder disableControllerReadCache(boolean zDisableControllerCache) {
            this.mIsDisableControllerCache = zDisableControllerCache;
            return this;
        }

        public Builder disableAnimation(boolean zDisableAnimation) {
            this.mIsDisableAnimation = zDisableAnimation;
            return this;
        }

        public Builder setControllerListener(ControllerListener<ImageInfo> controllerListener) {
            this.controllerListener = controllerListener;
            return this;
        }

        public Builder setProcessor(BasePostprocessor processor) {
            this.processor = processor;
            return this;
        }

        public Builder setMultiDraweeView(MultiDraweeView multiDraweeView) {
            this.multiDraweeView = multiDraweeView;
            return this;
        }

        /**
         * The item list is always replaced. The URI list is rebuilt only when both lists are
         * non-null and the same size; otherwise the previous URI list is kept. Each URI comes from
         * buildUri, and a null entry marks an item without a usable URI.
         */
        public Builder setMediaItemAndFileUriList(List<MediaItem> mediaItemList,
                                                  List<String> fList) {
            this.mediaItemList = mediaItemList;
            if (mediaItemList != null && fList != null
                    && mediaItemList.size() == fList.size()) {
                List<Uri> uriList = new LinkedList<>();
                for (int i = 0; i < mediaItemList.size(); ++i) {
                    uriList.add(buildUri(mediaItemList.get(i), fList.get(i)).orElse(null));
                }

                this.fileUriList = uriList;
            }

            return this;
        }

        /**
         * Derives fileUri from the item's file path only when nothing set it earlier. It may stay
         * null, which loadImageCommon treats as invalid input.
         */
        public ImageLoader build() {
            if (fileUri == null) {
                fileUri = generateFileUri().orElse(null);
            }

            return new ImageLoader(this);
        }

        private Optional<Uri> generateFileUri() {
            if (mediaItem == null) {
                GalleryLog.error(TAG, "generateFileUri mediaItem is null.");
                return Optional.empty();
            }
            Optional<Uri> oUri = buildFileUri(mediaItem.getFilePath());
            if (!oUri.isPresent()) {
                GalleryLog.error(TAG,
                        "generateFileUri uri is null, path: " + mediaItem.getFilePath());
            }

            return oUri;
        }

        /**
         * A null or empty path gives empty; otherwise the result is a file URI for that path.
         */
        private static Optional<Uri> buildFileUri(String path) {
            if (!TextUtils.isEmpty(path)) {
                return Optional.ofNullable(Uri.fromFile(new File(path)));
            }
            return Optional.empty();
        }

        /**
         * A distributed item prefers its remote URI and falls back to the path. An MTP image
         * parses its media path string as the URI and ignores the path argument. Every other item
         * uses the path.
         */
        private static Optional<Uri> buildUri(MediaItem mediaItem, String path) {
            if (mediaItem instanceof DistributeUri) {
                return ((DistributeUri) mediaItem).getRemoteUri().map(uri -> Optional.of(uri))
                        .orElseGet(() -> buildFileUri(path));
            } else if (mediaItem instanceof MtpImage) {
                return Optional.ofNullable(Uri.parse(mediaItem.getPath().toString()));
            } else {
                return buildFileUri(path);
            }
        }
    }

    /**
     * Takes one grid slot's pipeline result and sets it on the multi image view as a rounded
     * drawable, with the item's rotation, at that slot.
     */
    private class DataSubscriber extends BaseDataSubscriber<CloseableReference<CloseableImage>> {
        private int mIndex;
        private MediaItem mItem;

        DataSubscriber(int index, MediaItem item) {
            this.mItem = item;
            this.mIndex = index;
        }

        @Override
        //run in Ui thread
        public void onNewResultImpl(final DataSource<CloseableReference<CloseableImage>> dataSource) {
            // Only a finished result is used; intermediate results are ignored.
            if (dataSource != null && dataSource.isFinished()) {
                CloseableReference<CloseableImage> closeableReference = dataSource.getResult();
                if (closeableReference != null) {
                    // getResult hands back a reference the caller owns, and a clone is held while
                    // reading. Both are closed in finally, including on the early returns.
                    CloseableReference<CloseableImage> reference = closeableReference.clone();
                    try {
                        CloseableImage closeableImage = reference.get();
                        if ( !(closeableImage instanceof CloseableBitmap)) {
                            return;
                        }
                        Bitmap bitmap = ((CloseableBitmap) closeableImage).getUnderlyingBitmap();
                        if (bitmap == null || bitmap.isRecycled()) {
                            return;
                        }
                        // Copied as an immutable bitmap with the same config, because the
                        // pipeline's bitmap is released once the references close.
                        bitmap = bitmap.copy(bitmap.getConfig(), false);
                        GalleryLog.debug(TAG, "multi image" + mIndex + "(" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");

                        int radius = UIUtils.getSystemDimen(mBuilder.context, 33620213);

                        BitmapDrawable bitmapDrawable = new BitmapDrawable(mBuilder.context.getResources(), bitmap);
                        RoundedBitmapDrawable roundedBitmapDrawable
                                = RoundedBitmapDrawable.fromBitmapDrawable(mBuilder.context.getResources(),
                                bitmapDrawable);
                        roundedBitmapDrawable.setRadius(radius);
                        mBuilder.multiImageView.setGridDrawable(roundedBitmapDrawable, mItem.getRotation(),
                                mIndex);
                    } finally {
                        closeableReference.close();
                        CloseableReference.closeSafely(reference);
                    }
                }
            }
        }

        @Override
        //run in Ui thread
        public void onFailureImpl(DataSource dataSource) {
            if (dataSource == null) {
                return;
            }
            Throwable throwable = dataSource.getFailureCause();
            if (throwable != null) {
                Log.e(TAG, "onFailureImpl = " + throwable.toString());
            }
        }
    }

    /**
     * Reads the local thumbnail path stored in the item's cloud values; getAsString gives null
     * when the key is absent.
     */
    private static String getLocalThumbPath(GalleryMediaItem item) {
        return item.getCloudValues().getAsString("localThumbPath");
    }
}
