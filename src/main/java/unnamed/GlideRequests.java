/*
 * Request manager that hands out GlideRequest builders in place of plain RequestBuilders. Each
 * public override forwards to a named helper that calls the superclass and casts the result. The
 * casts hold because the base manager builds its requests through as(), which here returns
 * newRequest's GlideRequest. Default options that are replaced through the set path are stored by
 * setRequestOptions, which makes sure the stored object is a GlideOptions.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager {

    @Override
    public GlideRequests addDefaultRequestListener(RequestListener<Object> listener) {
        return withDefaultRequestListener(listener);
    }

    @Override
    public GlideRequests applyDefaultRequestOptions(RequestOptions requestOptions) {
        return applyRequestOptions(requestOptions);
    }

    /**
     * Every typed request starts here; asBitmapRequest, for example, reaches this method through
     * the base asBitmap, so every builder returned is a GlideRequest.
     */
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        return newRequest(resourceClass);
    }

    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return asBitmapRequest();
    }

    @Override
    public GlideRequest<GifDrawable> asGif() {
        return asGifRequest();
    }

    @Override
    public GlideRequest<Drawable> asDrawable() {
        return asDrawableRequest();
    }

    /**
     * Each load overload builds a Drawable request through asDrawable and then sets the model; the
     * cast only narrows the static type.
     */
    @Override
    public GlideRequest<Drawable> load(Bitmap bitmap) {
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    @Override
    public GlideRequest<Drawable> load(Drawable drawable) {
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    @Override
    public GlideRequest<Drawable> load(String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

    @Deprecated
    @Override
    public GlideRequest<Drawable> load(URL url) {
        return withUrl(url);
    }

    @Override
    public GlideRequest<Drawable> load(Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    @Override
    public GlideRequest<Drawable> load(File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }

    @Override
    public GlideRequest<Drawable> load(Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    @Deprecated
    public GlideRequest<Drawable> withUrl(URL url) {
        return (GlideRequest<Drawable>) super.load(url);
    }

    @Override
    public GlideRequest<Drawable> load(byte[] model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    @Override
    public GlideRequest<Drawable> load(Object model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    /**
     * downloadOnly gives a File request with download-only options and no model yet; download also
     * sets the model, and asFile adds no download options.
     */
    @Override
    public GlideRequest<File> downloadOnly() {
        return downloadOnlyRequest();
    }

    @Override
    public GlideRequest<File> download(Object model) {
        return downloadRequest(model);
    }

    @Override
    public GlideRequest<File> asFile() {
        return asFileRequest();
    }

    @Override
    public GlideRequests setDefaultRequestOptions(RequestOptions requestOptions) {
        return withDefaultRequestOptions(requestOptions);
    }

    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    public <ResourceType> GlideRequest<ResourceType> newRequest(
            Class<ResourceType> resourceClass) {
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    /**
     * Merges into the current defaults instead of replacing them; it is synchronized on this
     * manager, like the set form, so that concurrent updates don't interleave.
     */
    @SuppressWarnings("unchecked")
    public synchronized GlideRequests applyRequestOptions(
            RequestOptions requestOptions) {
        return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
    }

    /**
     * Replaces the defaults as a whole rather than merging into them.
     */
    public synchronized GlideRequests withDefaultRequestOptions(
            RequestOptions requestOptions) {
        return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
    }

    /**
     * The listener is added for every request from this manager, on top of each request's own
     * listeners.
     */
    public GlideRequests withDefaultRequestListener(RequestListener<Object> requestListener) {
        return (GlideRequests) super.addDefaultRequestListener(requestListener);
    }

    public GlideRequest<Bitmap> asBitmapRequest() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    public GlideRequest<GifDrawable> asGifRequest() {
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    public GlideRequest<Drawable> asDrawableRequest() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    public GlideRequest<File> downloadOnlyRequest() {
        return (GlideRequest<File>) super.downloadOnly();
    }

    public GlideRequest<File> downloadRequest(Object model) {
        return (GlideRequest<File>) super.download(model);
    }

    public GlideRequest<File> asFileRequest() {
        return (GlideRequest<File>) super.asFile();
    }

    /**
     * A plain RequestOptions is copied onto a new GlideOptions, e.g. new
     * RequestOptions().centerCrop() is stored as a GlideOptions with centerCrop, so the stored
     * defaults are always GlideOptions.
     */
    @Override
    protected void setRequestOptions(RequestOptions toSet) {
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new GlideOptions().applyOptions(toSet));
        }
    }
}
