/*
 * Maps a bundle name to a concrete BundleFeatureWrapper subclass and keeps a process-wide
 * singleton cache of wrappers per name. The build methods go through loadBundleFeatureInstance,
 * which reuses a cached wrapper or creates one on the application context.
 * newCollagesFeatureWrapperWithCurrentContext skips the cache and builds a fresh wrapper on the
 * given context on every call. Choosing the class ignores case, so "Maps" and "maps" select the
 * same wrapper type.
 */
package com.huawei.gallery.feature;

import android.content.Context;
import android.util.Log;

import com.huawei.gallery.feature.collages.CollagesFeatureWrapper;
import com.huawei.gallery.feature.editor.EditorFeatureWrapper;
import com.huawei.gallery.feature.map.MapsBundleFeatureWrapper;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.feature.story.StoryAlbumFeatureWrapper;
import com.huawei.gallery.feature.tv.TvFeatureWrapper;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class BundleFeatureLoader {
    private static final String TAG = "BundleFeatureLoader";

    private static BundleFeatureLoader sBundleFeatureLoader;

    /**
     * Keyed by the exact name passed in. Lookup is case-sensitive even though
     * getFeatureEntryDynamic lowercases, so "Tv" and "tv" would get separate wrappers.
     */
    private Map<String, BundleFeatureWrapper> mBundleFeatureWrapperContainer = new ConcurrentHashMap<>();

    private BundleFeatureLoader() {

    }

    /**
     * Lazily creates the single loader; synchronized so concurrent first calls cannot create two.
     */
    public static synchronized BundleFeatureLoader getInstance() {
        if (sBundleFeatureLoader == null) {
            sBundleFeatureLoader = new BundleFeatureLoader();
        }
        return sBundleFeatureLoader;
    }

    /**
     * Builds a new wrapper on every call, using the context exactly as given, and returns null for
     * an unknown name. Nothing is cached here.
     */
    public BundleFeatureWrapper newBundleFeatureInstanceWithCurrentContext(final Context context,
            final String bundleName) {
        BundleFeatureWrapper bundleFeatureWrapper = getFeatureEntryDynamic(context, bundleName)
                .orElse(null);
        if (bundleFeatureWrapper == null) {
            Log.i(TAG, "loadBundleFeature fail, bundle is null");
        }
        return bundleFeatureWrapper;
    }

    // may return null if no wrapper was exist and context is null
    private synchronized BundleFeatureWrapper loadBundleFeatureInstance(final Context context,
            final String bundleName) {
        BundleFeatureWrapper bundleFeatureWrapper = mBundleFeatureWrapperContainer
                .get(bundleName);
        // New wrappers get the application context, so the cached wrapper does not keep the
        // caller's own context.
        if (bundleFeatureWrapper == null && context != null) {
            bundleFeatureWrapper = newBundleFeatureInstanceWithCurrentContext(
                    context.getApplicationContext(), bundleName);
            // The method is synchronized, so two callers asking for the same name at once share
            // one wrapper.
            mBundleFeatureWrapperContainer.put(bundleName, bundleFeatureWrapper);
        }
        return bundleFeatureWrapper;
    }

    private static Optional<BundleFeatureWrapper> getFeatureEntryDynamic(final Context context,
            final String bundleName) {
        // Lowercasing with Locale.ROOT keeps the match independent of the device language; for
        // example "Highlight" becomes "highlight" and selects StoryAlbumFeatureWrapper. Any other
        // name falls through to an empty result.
        switch (bundleName.toLowerCase(Locale.ROOT)) {
            case "highlight":
                return Optional.of(new StoryAlbumFeatureWrapper(context));
            case "editor":
                return Optional.of(new EditorFeatureWrapper(context));
            case "search":
                return Optional.of(new SearchFeatureWrapper(context));
            case "maps":
                return Optional.of(new MapsBundleFeatureWrapper(context));
            case "tv":
                return Optional.of(new TvFeatureWrapper(context));
            case "collages":
                return Optional.of(new CollagesFeatureWrapper(context));
            default:
                break;
        }
        return Optional.empty();
    }

    // get maps wrapper
    public static MapsBundleFeatureWrapper buildMapsBundleFeatureWrapperWithAppContext(
            final Context context) {
        BundleFeatureWrapper wrapper = BundleFeatureLoader.getInstance()
                .loadBundleFeatureInstance(context, "Maps");
        // The cast depends on "Maps" mapping to MapsBundleFeatureWrapper in
        // getFeatureEntryDynamic; each build method below relies on the same pairing for its own
        // name.
        return (MapsBundleFeatureWrapper) wrapper;
    }

    // get story album wrapper
    public static StoryAlbumFeatureWrapper buildStoryAlbumFeatureWrapperWithAppContext(
            final Context context) {
        return (StoryAlbumFeatureWrapper) BundleFeatureLoader.getInstance()
                .loadBundleFeatureInstance(context, "Highlight");
    }

    // get search wrapper
    public static SearchFeatureWrapper buildSearchBundleFeatureWrapperWithAppContext(
            final Context context) {
        return (SearchFeatureWrapper) BundleFeatureLoader.getInstance()
                .loadBundleFeatureInstance(context, "Search");
    }

    public static EditorFeatureWrapper buildEditorFeatureWrapperWithAppContext(
            final Context context) {
        return (EditorFeatureWrapper) BundleFeatureLoader.getInstance()
                .loadBundleFeatureInstance(context, "Editor");
    }

    public static CollagesFeatureWrapper newCollagesFeatureWrapperWithCurrentContext(
            final Context context) {
        return (CollagesFeatureWrapper) BundleFeatureLoader.getInstance()
                .newBundleFeatureInstanceWithCurrentContext(context,
                        "Collages");
    }

    /**
     * Returns the base type, so callers needing TvFeatureWrapper methods must cast.
     */
    public static BundleFeatureWrapper buildTvFeatureWrapperWithAppContext(final Context context) {
        return BundleFeatureLoader.getInstance().loadBundleFeatureInstance(context,
                "Tv");
    }
}
