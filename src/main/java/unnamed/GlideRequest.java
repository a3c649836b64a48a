/*
 * Typed Glide request builder that re-declares each chainable option of RequestBuilder so that it
 * returns GlideRequest rather than the base type, letting callers chain without casts. Every
 * public override forwards to a matching with* method, which calls the superclass method and casts
 * the result. The cast holds because the base builder returns either this instance or a copy made
 * through clone, which is overridden below and keeps the runtime class. Instances are created by
 * the package-private constructors: fresh from GlideRequests.newRequest, or by copying another
 * builder's state under a new transcode class.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

/**
 * TranscodeType is the type finally delivered to targets and listeners, for example Drawable,
 * Bitmap or File.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    @Override
    public GlideRequest<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
        return withAddListener(listener);
    }

    @Override
    public GlideRequest<TranscodeType> centerCrop() {
        return withCenterCrop();
    }

    @Override
    public GlideRequest<TranscodeType> centerInside() {
        return withCenterInside();
    }

    @Override
    public GlideRequest<TranscodeType> circleCrop() {
        return withCircleCrop();
    }

    @Override
    public GlideRequest<TranscodeType> decode(Class<?> resourceClass) {
        return withDecode(resourceClass);
    }

    @Override
    public GlideRequest<TranscodeType> disallowHardwareConfig() {
        return withDisallowHardwareConfig();
    }

    @Override
    public GlideRequest<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return withDiskCacheStrategy(strategy);
    }

    @Override
    public GlideRequest<TranscodeType> dontAnimate() {
        return withDontAnimate();
    }

    @Override
    public GlideRequest<TranscodeType> dontTransform() {
        return withDontTransform();
    }

    @Override
    public GlideRequest<TranscodeType> downsample(DownsampleStrategy strategy) {
        return withDownsample(strategy);
    }

    @Override
    public GlideRequest<TranscodeType> encodeFormat(Bitmap.CompressFormat format) {
        return withEncodeFormat(format);
    }

    @Override
    public GlideRequest<TranscodeType> encodeQuality(int quality) {
        return withEncodeQuality(quality);
    }

    @Override
    public GlideRequest<TranscodeType> error(RequestBuilder<TranscodeType> builder) {
        return withErrorBuilder(builder);
    }

    @Override
    public GlideRequest<TranscodeType> error(int resourceId) {
        return withErrorId(resourceId);
    }

    @Override
    public GlideRequest<TranscodeType> error(Drawable drawable) {
        return withErrorDrawable(drawable);
    }

    @Override
    public GlideRequest<TranscodeType> fallback(int resourceId) {
        return withFallbackId(resourceId);
    }

    @Override
    public GlideRequest<TranscodeType> fallback(Drawable drawable) {
        return withFallbackDrawable(drawable);
    }

    @Override
    public GlideRequest<TranscodeType> fitCenter() {
        return withFitCenter();
    }

    @Override
    public GlideRequest<TranscodeType> format(DecodeFormat format) {
        return withFormat(format);
    }

    @Override
    public GlideRequest<TranscodeType> frame(long frameTimeMicros) {
        return withFrame(frameTimeMicros);
    }

    /**
     * Glide's base builder calls this hook when it needs a download-only request; routing it to
     * createDownloadOnlyRequest keeps that request a GlideRequest as well.
     */
    @Override
    protected GlideRequest<File> getDownloadOnlyRequest() {
        return createDownloadOnlyRequest();
    }

    @Override
    public GlideRequest<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        return withListener(requestListener);
    }

    /**
     * Keeps the deprecated URL overload working for existing callers, and routes it through
     * withUrl so that it also returns GlideRequest.
     */
    @Deprecated
    @Override
    public GlideRequest<TranscodeType> load(URL url) {
        return withUrl(url);
    }

    @Override
    public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return withOnlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    public GlideRequest<TranscodeType> optionalCenterCrop() {
        return withOptionalCenterCrop();
    }

    @Override
    public GlideRequest<TranscodeType> optionalCenterInside() {
        return withOptionalCenterInside();
    }

    @Override
    public GlideRequest<TranscodeType> optionalCircleCrop() {
        return withOptionalCircleCrop();
    }

    @Override
    public GlideRequest<TranscodeType> optionalFitCenter() {
        return withOptionalFitCenter();
    }

    @Override
    public GlideRequest<TranscodeType> optionalTransform(Transformation<Bitmap> transformation) {
        return withOptionalTransform(transformation);
    }

    @Override
    public <Y> GlideRequest<TranscodeType> optionalTransform(Class<Y> resourceClass,
                                                             Transformation<Y> transformation) {
        return withOptionalTransformFor(resourceClass, transformation);
    }

    @Override
    public GlideRequest<TranscodeType> override(int width) {
        return withOverride(width);
    }

    @Override
    public GlideRequest<TranscodeType> override(int width, int height) {
        return withOverrideSize(width, height);
    }

    @Override
    public GlideRequest<TranscodeType> placeholder(int resourceId) {
        return withPlaceholderId(resourceId);
    }

    @Override
    public GlideRequest<TranscodeType> placeholder(Drawable drawable) {
        return withPlaceholderDrawable(drawable);
    }

    @Override
    public GlideRequest<TranscodeType> priority(Priority priority) {
        return withPriority(priority);
    }

    @Override
    public <Y> GlideRequest<TranscodeType> set(Option<Y> option, Y value) {
        return withOption(option, value);
    }

    @Override
    public GlideRequest<TranscodeType> signature(Key key) {
        return withSignature(key);
    }

    @Override
    public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return withSizeMultiplier(sizeMultiplier);
    }

    @Override
    public GlideRequest<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return withSkipMemoryCache(skipMemoryCache);
    }

    @Override
    public GlideRequest<TranscodeType> theme(Resources.Theme theme) {
        return withTheme(theme);
    }

    @Override
    public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
        return withThumbnail(sizeMultiplier);
    }

    @Override
    public GlideRequest<TranscodeType> thumbnail(RequestBuilder<TranscodeType> thumbnailRequest) {
        return withThumbnailBuilder(thumbnailRequest);
    }

    @SafeVarargs
    @Override
    public final GlideRequest<TranscodeType> thumbnail(RequestBuilder<TranscodeType>... thumbnailRequests) {
        return withThumbnailBuilders(thumbnailRequests);
    }

    @Override
    public GlideRequest<TranscodeType> timeout(int timeout) {
        return withTimeout(timeout);
    }

    @Override
    public GlideRequest<TranscodeType> transform(Transformation<Bitmap> transformation) {
        return withTransform(transformation);
    }

    @Override
    public <Y> GlideRequest<TranscodeType> transform(Class<Y> resourceClass,
                                                     Transformation<Y> transformation) {
        return withTransformFor(resourceClass, transformation);
    }

    /**
     * The array is passed straight through as the varargs argument of withTransforms, so the
     * transformations run in array order, combined into one when there is more than one.
     */
    @Override
    public GlideRequest<TranscodeType> transform(Transformation<Bitmap>[] transformations) {
        return withTransforms(transformations);
    }

    @Deprecated
    @Override
    public GlideRequest<TranscodeType> transforms(Transformation<Bitmap>[] transformations) {
        return withLegacyTransforms(transformations);
    }

    @Override
    public GlideRequest<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return withTransition(transitionOptions);
    }

    @Override
    public GlideRequest<TranscodeType> useAnimationPool(boolean useAnimationPool) {
        return withAnimationPool(useAnimationPool);
    }

    @Override
    public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
        return withUnlimitedSourceGeneratorsPool(flag);
    }

    /**
     * Copies the other builder's settings and model onto a new builder typed for transcodeClass;
     * createDownloadOnlyRequest uses this to switch the result type to File.
     */
    GlideRequest(Class<TranscodeType> transcodeClass,
                 RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Creates a fresh builder bound to a request manager; GlideRequests.newRequest calls this with
     * its own glide instance, itself and its context.
     */
    GlideRequest(Glide glide,
                         RequestManager requestManager,
                         Class<TranscodeType> transcodeClass,
                         Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * The new File-typed request first takes on this builder's state, and the inherited
     * DOWNLOAD_ONLY_OPTIONS are applied after that, so they override any conflicting settings
     * copied from here.
     */
    protected GlideRequest<File> createDownloadOnlyRequest() {
        return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    /**
     * Scales the target size before loading, e.g. 0.5 on a 400x300 target requests 200x150; Glide
     * rejects values outside 0 to 1.
     */
    public GlideRequest<TranscodeType> withSizeMultiplier(final float sizeMultiplier) {
        return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    public GlideRequest<TranscodeType> withUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideRequest<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    public GlideRequest<TranscodeType> withAnimationPool(boolean useAnimationPool) {
        return (GlideRequest<TranscodeType>) super.useAnimationPool(useAnimationPool);
    }

    /**
     * When true, a miss in both the memory and disk caches fails the request instead of fetching
     * from the source.
     */
    public GlideRequest<TranscodeType> withOnlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideRequest<TranscodeType>) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    public GlideRequest<TranscodeType> withDiskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    /**
     * Orders this load against others that are waiting in Glide's executors.
     */
    public GlideRequest<TranscodeType> withPriority(Priority priority) {
        return (GlideRequest<TranscodeType>) super.priority(priority);
    }

    /**
     * Shown while the load is running; setting the drawable form clears any resource-id form set
     * earlier, and the reverse is also true.
     */
    public GlideRequest<TranscodeType> withPlaceholderDrawable(Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.placeholder(drawable);
    }

    public GlideRequest<TranscodeType> withPlaceholderId(int resourceId) {
        return (GlideRequest<TranscodeType>) super.placeholder(resourceId);
    }

    /**
     * Shown when the model passed to load is null, which is a different case from error, which
     * covers loads that fail.
     */
    public GlideRequest<TranscodeType> withFallbackDrawable(Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.fallback(drawable);
    }

    public GlideRequest<TranscodeType> withFallbackId(int resourceId) {
        return (GlideRequest<TranscodeType>) super.fallback(resourceId);
    }

    public GlideRequest<TranscodeType> withErrorDrawable(Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.error(drawable);
    }

    public GlideRequest<TranscodeType> withErrorId(int resourceId) {
        return (GlideRequest<TranscodeType>) super.error(resourceId);
    }

    public GlideRequest<TranscodeType> withTheme(Resources.Theme theme) {
        return (GlideRequest<TranscodeType>) super.theme(theme);
    }

    /**
     * When true, the result is neither read from nor written to the memory cache; the disk cache
     * is still governed by the disk cache strategy.
     */
    public GlideRequest<TranscodeType> withSkipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequest<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    public GlideRequest<TranscodeType> withOverrideSize(int width, int height) {
        return (GlideRequest<TranscodeType>) super.override(width, height);
    }

    /**
     * A single value is used as both width and height, so withOverride(200) asks for a 200x200
     * result.
     */
    public GlideRequest<TranscodeType> withOverride(int size) {
        return (GlideRequest<TranscodeType>) super.override(size);
    }

    /**
     * The key becomes part of the cache key, so changing it makes earlier cached results miss for
     * this model.
     */
    public GlideRequest<TranscodeType> withSignature(Key key) {
        return (GlideRequest<TranscodeType>) super.signature(key);
    }

    /**
     * Stores a typed Option value that decoders and encoders read later; Y ties the type of the
     * value to the type of the option.
     */
    public <Y> GlideRequest<TranscodeType> withOption(Option<Y> option, Y value) {
        return (GlideRequest<TranscodeType>) super.set(option, value);
    }

    public GlideRequest<TranscodeType> withDecode(Class<?> clazz) {
        return (GlideRequest<TranscodeType>) super.decode(clazz);
    }

    /**
     * The format and quality set here are used when a transformed bitmap is written to the disk
     * cache; quality is on the 0 to 100 scale that Bitmap.compress uses.
     */
    public GlideRequest<TranscodeType> withEncodeFormat(Bitmap.CompressFormat format) {
        return (GlideRequest<TranscodeType>) super.encodeFormat(format);
    }

    public GlideRequest<TranscodeType> withEncodeQuality(int quality) {
        return (GlideRequest<TranscodeType>) super.encodeQuality(quality);
    }

    /**
     * Selects the frame at this time, in microseconds, when the source is a video.
     */
    public GlideRequest<TranscodeType> withFrame(long frameTimeMicros) {
        return (GlideRequest<TranscodeType>) super.frame(frameTimeMicros);
    }

    /**
     * Preferred bitmap config; for example, PREFER_RGB_565 uses 2 bytes per pixel, while ARGB_8888
     * uses 4.
     */
    public GlideRequest<TranscodeType> withFormat(DecodeFormat format) {
        return (GlideRequest<TranscodeType>) super.format(format);
    }

    /**
     * Keeps decoded bitmaps out of the hardware config so that their pixels stay readable from
     * software.
     */
    public GlideRequest<TranscodeType> withDisallowHardwareConfig() {
        return (GlideRequest<TranscodeType>) super.disallowHardwareConfig();
    }

    public GlideRequest<TranscodeType> withDownsample(DownsampleStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.downsample(strategy);
    }

    /**
     * Time limit in milliseconds, applied by the fetchers that honour it, such as the HTTP URL
     * loader.
     */
    public GlideRequest<TranscodeType> withTimeout(int timeout) {
        return (GlideRequest<TranscodeType>) super.timeout(timeout);
    }

    /**
     * The optional crop, fit and circle forms skip resource types that have no matching
     * transformation instead of failing the load.
     */
    public GlideRequest<TranscodeType> withOptionalCenterCrop() {
        return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
    }

    /**
     * The non-optional forms mark the transformation as required, so a load whose resource type
     * can't take it fails rather than passing through untransformed.
     */
    public GlideRequest<TranscodeType> withCenterCrop() {
        return (GlideRequest<TranscodeType>) super.centerCrop();
    }

    public GlideRequest<TranscodeType> withOptionalFitCenter() {
        return (GlideRequest<TranscodeType>) super.optionalFitCenter();
    }

    public GlideRequest<TranscodeType> withFitCenter() {
        return (GlideRequest<TranscodeType>) super.fitCenter();
    }

    public GlideRequest<TranscodeType> withOptionalCenterInside() {
        return (GlideRequest<TranscodeType>) super.optionalCenterInside();
    }

    public GlideRequest<TranscodeType> withCenterInside() {
        return (GlideRequest<TranscodeType>) super.centerInside();
    }

    public GlideRequest<TranscodeType> withOptionalCircleCrop() {
        return (GlideRequest<TranscodeType>) super.optionalCircleCrop();
    }

    public GlideRequest<TranscodeType> withCircleCrop() {
        return (GlideRequest<TranscodeType>) super.circleCrop();
    }

    public GlideRequest<TranscodeType> withTransform(
            Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.transform(transformation);
    }

    /**
     * The unchecked warning is suppressed because generic varargs create a
     * Transformation<Bitmap>[] array.
     */
    @SuppressWarnings("unchecked")
    public GlideRequest<TranscodeType> withTransforms(
            Transformation<Bitmap>... transformations) {
        return (GlideRequest<TranscodeType>) super.transform(transformations);
    }


    @Deprecated
    @SuppressWarnings("unchecked")
    public GlideRequest<TranscodeType> withLegacyTransforms(
            Transformation<Bitmap>... transformations) {
        return (GlideRequest<TranscodeType>) super.transforms(transformations);
    }

    public GlideRequest<TranscodeType> withOptionalTransform(
            Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.optionalTransform(transformation);
    }

    /**
     * The class-keyed forms register the transformation only for resources of the given class,
     * e.g. GifDrawable.class, and leave other resource types unchanged.
     */
    public <Y> GlideRequest<TranscodeType> withOptionalTransformFor(Class<Y> clazz,
                                                                            Transformation<Y> transformation) {
        return (GlideRequest<TranscodeType>) super.optionalTransform(clazz, transformation);
    }

    public <Y> GlideRequest<TranscodeType> withTransformFor(Class<Y> resourceClass,
                                                                    Transformation<Y> transformation) {
        return (GlideRequest<TranscodeType>) super.transform(resourceClass, transformation);
    }

    /**
     * Removes every transformation set on this builder so far, including the crop and fit options.
     */
    public GlideRequest<TranscodeType> withDontTransform() {
        return (GlideRequest<TranscodeType>) super.dontTransform();
    }

    public GlideRequest<TranscodeType> withDontAnimate() {
        return (GlideRequest<TranscodeType>) super.dontAnimate();
    }

    /**
     * Merges the given options into this builder, and values in options replace those already set;
     * createDownloadOnlyRequest depends on this.
     */
    public GlideRequest<TranscodeType> apply(BaseRequestOptions<?> options) {
        return (GlideRequest<TranscodeType>) super.apply(options);
    }

    /**
     * ? super TranscodeType lets a transition written for a supertype animate this request's
     * result, for example a Drawable transition.
     */
    public GlideRequest<TranscodeType> withTransition(
            TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
    }

    /**
     * listener replaces any listeners already set, whereas withAddListener appends to them, so
     * both kinds end up notified.
     */
    public GlideRequest<TranscodeType> withListener(RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.listener(requestListener);
    }

    public GlideRequest<TranscodeType> withAddListener(RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.addListener(requestListener);
    }

    /**
     * The given builder is started only if this request fails, and its result takes the place of
     * the failed one.
     */
    public GlideRequest<TranscodeType> withErrorBuilder(RequestBuilder<TranscodeType> builder) {
        return (GlideRequest<TranscodeType>) super.error(builder);
    }

    /**
     * @see RequestBuilder#thumbnail(com.bumptech.glide.RequestBuilder)
     */
    public GlideRequest<TranscodeType> withThumbnailBuilder(RequestBuilder<TranscodeType> builder) {
        return (GlideRequest<TranscodeType>) super.thumbnail(builder);
    }

    @SafeVarargs
    public final GlideRequest<TranscodeType> withThumbnailBuilders(
            RequestBuilder<TranscodeType>... builders) {
        return (GlideRequest<TranscodeType>) super.thumbnail(builders);
    }

    /**
     * Loads the same model a second time at this fraction of the target size, and shows it as a
     * thumbnail until the full request finishes.
     */
    public GlideRequest<TranscodeType> withThumbnail(
            float sizeMultiplier) {
        return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    /**
     * Sets the model to load; the overloads below differ only in the static type they accept, and
     * each casts the base result back to GlideRequest.
     */
    @Override
    public GlideRequest<TranscodeType> load(Object model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    /**
     * For in-memory Bitmap and Drawable models, the base implementation also turns off disk
     * caching.
     */
    @Override
    public GlideRequest<TranscodeType> load(Bitmap bitmap) {
        return (GlideRequest<TranscodeType>) super.load(bitmap);
    }

    @Override
    public GlideRequest<TranscodeType> load(Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.load(drawable);
    }

    @Override
    public GlideRequest<TranscodeType> load(String string) {
        return (GlideRequest<TranscodeType>) super.load(string);
    }

    @Override
    public GlideRequest<TranscodeType> load(Uri uri) {
        return (GlideRequest<TranscodeType>) super.load(uri);
    }

    @Override
    public GlideRequest<TranscodeType> load(File file) {
        return (GlideRequest<TranscodeType>) super.load(file);
    }

    @Override
    public GlideRequest<TranscodeType> load(Integer resourceId) {
        return (GlideRequest<TranscodeType>) super.load(resourceId);
    }

    @Deprecated
    public GlideRequest<TranscodeType> withUrl(URL url) {
        return (GlideRequest<TranscodeType>) super.load(url);
    }

    @Override
    public GlideRequest<TranscodeType> load(byte[] model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    /**
     * Returns a copy whose later option changes leave this builder untouched, which is useful for
     * deriving several variants from one base request.
     */
    @Override
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }
}
