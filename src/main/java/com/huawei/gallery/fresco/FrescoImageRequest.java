/*
 * Wraps a Fresco ImageRequest built for a gallery MediaItem. Builder.build picks the source URI,
 * from the options or from a URI builder for the item, and passes it through URI customizers in
 * order. It then configures an ImageRequestBuilder with a rotation postprocessor and the caller's
 * Options, builds the request and adjusts the built request. That last step can change its source
 * URI type by reflection, set the gallery producer sequence factory, or attach a local KV key.
 * When inputs or the URI are missing, the wrapper is returned with a null request. Options is a
 * fluent holder read during build.
 */
package com.huawei.gallery.fresco;

import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.SafeKVDatabase;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.facebook.common.util.UriUtil;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.huawei.gallery.feature.distributeshare.DistributeUri;
import com.huawei.gallery.util.File;
import com.huawei.gallery.view.GalleryImageRequest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class FrescoImageRequest extends GalleryImageRequest {
    private static final String TAG = LogTags.getAppTag(FrescoImageRequest.class.getSimpleName());
    /**
     * Stays null when build stops early on null inputs or an unresolvable URI.
     */
    public ImageRequest request;

    /**
     * Private, so instances come only from Builder.build.
     */
    private FrescoImageRequest() {
    }

    public static class Builder extends GalleryImageRequest.Builder<FrescoImageRequest, Options> {

        // field used to change the source uri type of an ImageRequest.
        private static Field sSourceUriTypeField;

        static {
            // Resolves the reflective field once when the class loads.
            getSourceUriTypeField();
        }

        private List<RequestUriCustomizer> mUriCustomizers = new ArrayList<>();

        public Builder(MediaItem item, Options options) {
            // Returns at once when the field is already cached; if the static lookup failed, each
            // new Builder tries again.
            getSourceUriTypeField();
            this.item = item;
            this.options = options;
        }

        private static void getSourceUriTypeField() {
            if (sSourceUriTypeField != null) {
                return;
            }
            try {
                // Reads a private field of ImageRequest by name; when it is absent, the field
                // stays null and setLocalVideoType does nothing.
                sSourceUriTypeField = ImageRequest.class.getDeclaredField("mSourceUriType");
            } catch (NoSuchFieldException e) {
                GalleryLog.error(TAG, "getSourceUriTypeField error:" + e.getMessage());
            }
        }

        public void addCustomizer(RequestUriCustomizer customizer) {
            // Null customizers and ones equal to an already added customizer are ignored, so each
            // runs at most once.
            if (customizer != null && !mUriCustomizers.contains(customizer)) {
                mUriCustomizers.add(customizer);
            }
        }

        private void customizeRequest(ImageRequest request) {
            Uri uri = request.getSourceUri();
            // Runs after the request is built, because it changes the ImageRequest itself rather
            // than the builder.
            if (uri == null || item == null) {
                return;
            }
            // Local video files without an extension are marked as local video sources.
            if (UriUtil.isLocalFileUri(uri) && isVideoWithoutExtension(item, uri)) {
                setLocalVideoType(request);
            }
            // extra operation like changing producer should be processed only if there is real uri
            String uriPath = uri.getPath();
            if (TextUtils.isEmpty(uriPath)) {
                return;
            }
            // Distributed items and items with a thumb type of 1 or more go through the gallery
            // producer sequence; thumb type 0 keeps the default sequence.
            if (item instanceof DistributeUri || item.getThumbType() >= 1) {
                request.setProducerSequenceFactory(GalleryProducerSequenceFactory.getInstance());
            }
            // A KV key is attached only when the thumb type is 3 and the request URI path is
            // exactly the item's file path.
            boolean isLocalMicro = item.getThumbType() == 3
                    && uriPath.equals(item.getFilePath());
            if (isLocalMicro) {
                request.setLocalKvKey(SafeKVDatabase.generateKey(item.getPath(), 2));
            }
        }

        @Override
        public FrescoImageRequest build() {
            FrescoImageRequest requestWrapper = new FrescoImageRequest();
            // With no item or options, a wrapper with a null request is returned.
            if (item == null || options == null) {
                GalleryLog.error(TAG, "loadImage null inputs.");
                return requestWrapper;
            }
            // An explicit URI in the options takes precedence; filePath is used only when that URI
            // is null.
            Uri uri = options.uri != null ? options.uri : FrescoUtils.createRequestUriBuilder(item, options.filePath)
                .build().orElse(null);
            if (uri == null) {
                GalleryLog.error(TAG, "invalid uri className:" + item.getClass().getSimpleName()
                        + ", options.filePath is null:" + (options.filePath == null));
                return requestWrapper;
            }
            List<RequestUriCustomizer> uriCustomizers = createCustomizers();
            // Order matters: each customizer receives the previous one's output, starting with
            // modified time, then round radius, start time and finally caller-added customizers.
            for (RequestUriCustomizer uriCustomizer : uriCustomizers) {
                if (uriCustomizer == null) {
                    continue;
                }
                uri = uriCustomizer.customize(uri);
            }
            TraceControllerUtils.beginSection("build imageRequest");
            // RotateProcessor is the default postprocessor and Fresco's own rotation is disabled;
            // a processor set in Options replaces it in customizeBuilder.
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri)
                .setPostprocessor(new RotateProcessor(item))
                .setRotationOptions(RotationOptions.disableRotation())
                .setProgressiveRenderingEnabled(false);
            // Runs after the defaults above so option values override them.
            customizeBuilder(builder, uri);
            FrescoUtils.generateKvParameter(builder, item);
            ImageRequest imageRequest = builder.build();
            customizeRequest(imageRequest);
            TraceControllerUtils.endSection();
            requestWrapper.request = imageRequest;
            return requestWrapper;
        }

        private void customizeBuilder(ImageRequestBuilder builder, Uri uri) {
            if (options.isSmall) {
                builder.setCacheChoice(ImageRequest.CacheChoice.SMALL);
            }
            // Resizing applies only when both sizes are positive; for example, width 300 with
            // height 0 leaves the image at decoded size.
            if (options.width > 0 && options.height > 0) {
                builder.setResizeOptions(new ResizeOptions(
                        options.width, options.height, options.isOptimizeSampleSize));
            }
            // Local thumbnail previews are enabled only for local file URIs.
            if (UriUtil.isLocalFileUri(uri)) {
                builder.setLocalThumbnailPreviewsEnabled(true);
            }
            if (options.processor != null) {
                builder.setPostprocessor(options.processor);
            }
            if (options.isDisableReadMemoryCache) {
                builder.disableReadMemoryCache();
            }
            if (options.isDisableMemoryCache) {
                builder.disableMemoryCache();
            }
            if (options.isOptimizeKvDecode) {
                builder.setKvDecodeOptimize(true);
            }
        }

        private List<RequestUriCustomizer> createCustomizers() {
            List<RequestUriCustomizer> uriCustomizers = new ArrayList<>();
            // Modified time is always appended, so a changed file gets a different URI.
            uriCustomizers.add(uri -> FrescoUtils.appendModifiedTime(uri, item.getDateModifiedInSec()));
            // The two-argument Options constructor sets a radius of -1, so no rounding customizer
            // is added.
            if (options.roundRadius > 0) {
                uriCustomizers.add(uri -> FrescoUtils.appendRoundRadius(uri, options.roundRadius));
            }
            // Playable media with a start offset carries its start time in the uri
            if (item.isPlayMedia() && item.canBePlay() && item.getStartMsec() > 0) {
                uriCustomizers.add(uri -> FrescoUtils.appendStartTime(uri, item.getStartMsec()));
            }
            uriCustomizers.addAll(mUriCustomizers);
            return uriCustomizers;
        }

        private static boolean isVideoWithoutExtension(MediaItem item, Uri uri) {
            // True only for media type 4 whose URI path has no usable extension.
            return item != null && item.getMediaType() == 4 && !hasExtension((uri));
        }

        private static boolean hasExtension(Uri uri) {
            String path = uri.getPath();
            Optional<String> extension = extractExtension(new File(path).getName());
            return extension.isPresent();
        }

        private static Optional<String> extractExtension(String fileName) {
            if (fileName == null) {
                return Optional.empty();
            }
            int idx = fileName.lastIndexOf('.');
            // "clip.mp4" gives "mp4"; "clip" and "clip." give empty; ".hidden" gives "hidden",
            // because the dot at index 0 is not the last character.
            return idx < 0 || idx == fileName.length() - 1 ? Optional.empty() :
                    Optional.of(fileName.substring(idx + 1));
        }

        private void setLocalVideoType(ImageRequest request) {
            // Only a request whose current source URI type is 3 is rewritten to 2; any other
            // request is left unchanged.
            if (request != null && request.getSourceUriType() == 3) {
                if (sSourceUriTypeField != null) {
                    try {
                        // mark the request as a local video source.
                        sSourceUriTypeField.setAccessible(true);
                        sSourceUriTypeField.setInt(request, 2);
                    } catch (IllegalAccessException e) {
                        GalleryLog.error(TAG, "illegalAccessException error" + e.getMessage());
                    } catch (IllegalArgumentException e) {
                        GalleryLog.error(TAG, "illegalArgumentException error:" + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Every setter returns this for chaining; fields are package-private and read directly by
     * Builder.
     */
    public static class Options extends GalleryImageRequest.Options {
        Uri uri;
        String filePath;
        boolean isSmall;
        BasePostprocessor processor;
        boolean isDisableReadMemoryCache = false;
        boolean isDisableMemoryCache = false;
        boolean isOptimizeSampleSize = false;
        boolean isOptimizeKvDecode = false;

        public Options(int width, int height, int roundRadius) {
            this.width = width;
            this.height = height;
            this.roundRadius = roundRadius;
        }

        public Options(int width, int height) {
            // A radius of -1 means no round-radius customizer is added.
            this(width, height, -1);
        }

        public Options setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Options setFilePath(String path) {
            this.filePath = path;
            return this;
        }

        public Options setSmall(boolean isSmall) {
            this.isSmall = isSmall;
            return this;
        }

        public Options disableReadMemoryCache(boolean isDisable) {
            this.isDisableReadMemoryCache = isDisable;
            return this;
        }

        public Options disableMemoryCache(boolean isDisable) {
            this.isDisableMemoryCache = isDisable;
            return this;
        }

        public Options setOptimizeSampleSize(boolean isOptimizeSampleSize) {
            this.isOptimizeSampleSize = isOptimizeSampleSize;
            return this;
        }

        public Options setOptimizeKvDecode(boolean isOptimizeKvDecode) {
            this.isOptimizeKvDecode = isOptimizeKvDecode;
            return this;
        }

        /**
         * A processor set here replaces the default RotateProcessor on the request.
         */
        public Options setProcessor(BasePostprocessor processor) {
            this.processor = processor;
            return this;
        }
    }
}
