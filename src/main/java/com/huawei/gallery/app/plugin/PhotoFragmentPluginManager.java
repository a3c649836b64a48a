/*
 * Builds a fixed, ordered list of plug-ins from the device's feature policies and gives each one a
 * reference back to this manager, through which it can reach the host. A tap on an extra button,
 * an action click or a back press is offered to the plug-ins one by one until one consumes it,
 * while life-cycle calls reach every plug-in. init must run before events can reach any plug-in.
 * The security session id may be set before or after init, since it is stored and handed to each
 * plug-in that init creates.
 */
package com.huawei.gallery.app.plugin;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.feature.autobeauty.AutoBeautyPolicy;
import com.huawei.gallery.feature.burst.BurstPolicy;
import com.huawei.gallery.feature.fovmode.FovModePolicy;
import com.huawei.gallery.feature.livephoto.LivePhotoPolicy;
import com.huawei.gallery.feature.panorama.Panorama3DPolicy;
import com.huawei.gallery.feature.photorectify.PhotoRectifyPolicy;
import com.huawei.gallery.feature.refocus.RefocusPolicy;
import com.huawei.gallery.feature.threedmodel.ThreeDModelPolicy;
import com.huawei.gallery.feature.voiceimage.VoiceImagePolicy;
import com.huawei.gallery.share.SnapChatShareManager;
import com.huawei.gallery.view.app.singlephoto.AbsPhotoBrowser;
import com.huawei.gallery.view.app.singlephoto.video.VideoScreenShotManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Holds the plug-ins of one photo browser (the host) and passes the browser's life cycle, its
 * extra-button taps and its action clicks on to them in order; the first plug-in that consumes an
 * event ends the round.
 */
public class PhotoFragmentPluginManager {
    private static final String TAG = LogTags.getAppTag("PhotoFragmentPluginManager");

    /**
     * The order of this list is the priority order: whatever init adds first gets the first chance
     * at a button or event. For example, if the live photo and burst plug-ins both claimed the
     * same button, live photo would keep it.
     */
    private final List<PhotoFragmentPlugin> mPlugins = new ArrayList<>();
    private PluginHost mHost;
    /**
     * Kept so that plug-ins created by a later init still receive an id that was set earlier; it
     * stays null until setSecuritySessionId is called.
     */
    private String mSecuritySessionId;

    /**
     * The browser that hosts the plug-ins.
     */
    public interface PluginHost {
        GalleryActionBar getGalleryActionBar();

        /**
         * A plug-in that took over the screen gives it back.
         */
        void onLeavePluginMode(int requestCode, Intent data);
    }

    /**
     * Loads the plug-ins of the features that this device has. Calling it again replaces them.
     */
    public void init(ViewGroup root, AbstractGalleryActivity activity, PluginHost host,
            AbsPhotoBrowser.ActionBarProgressActionListener listener) {
        // Destroys the previous plug-ins before the list is cleared, so a second init releases
        // them; on the first call the list is empty and nothing happens.
        onDestroy();
        mPlugins.clear();
        // The host is stored even when activity is null, so getHost returns the new host while the
        // list stays empty and every event round returns false.
        mHost = host;
        if (activity == null) {
            GalleryLog.error(TAG, "init: activity is null");
            return;
        }
        addPlugin(LivePhotoPolicy.getLivePhotoFeatureInstance().loadLivePhotoPluginManager(activity));
        addPlugin(BurstPolicy.getBurstFeatureInstance().createBurstPhotoManager(root, activity, host));
        addPlugin(RefocusPolicy.getRefocusFeatureInstance().createRefocusPhotoMorePlugin(activity));
        addPlugin(RefocusPolicy.getRefocusFeatureInstance().createWideAperture3DPhotoMorePlugin(activity));
        addPlugin(AutoBeautyPolicy.getAutoBeautyFeatureInstance().loadAutoBeautyPluginManager(activity));
        addPlugin(FovModePolicy.getFovModeInstance().loadFovModePluginManager(activity));
        addPlugin(PhotoRectifyPolicy.getPhotoRectifyFeatureInstance().loadPhotoRectifyPluginManager(activity));
        addPlugin(VoiceImagePolicy.getVoiceImageFeatureInstance().loadVoiceImageManager(activity, listener));
        // The results of these two factories are wrapped with ofNullable, so a null result adds no
        // plug-in.
        addPlugin(Optional.ofNullable(
                Panorama3DPolicy.getPanorama3DFeatureInstance().createPanorama3DManager(activity)));
        addPlugin(Optional.ofNullable(
                ThreeDModelPolicy.getThreeDModelFeatureInstance().createThreeDModelImageManager(activity)));
        // These two are added on every device, and because they come last they have the lowest
        // priority.
        addPlugin(Optional.of(new SnapChatShareManager(activity)));
        addPlugin(Optional.of(new VideoScreenShotManager(activity)));
        // Hands the stored session id to the freshly created plug-ins.
        for (PhotoFragmentPlugin plugin : mPlugins) {
            plugin.setSecuritySessionId(mSecuritySessionId);
        }
        GalleryLog.debug(TAG, "init plugins: " + mPlugins.size());
    }

    private void addPlugin(Optional<PhotoFragmentPlugin> plugin) {
        plugin.ifPresent(item -> {
            // The back-reference lets a plug-in reach getHost, as the download dialog listener
            // does to start a download of the original.
            item.setPluginManager(this);
            mPlugins.add(item);
        });
    }

    public PluginHost getHost() {
        return mHost;
    }

    public void setSecuritySessionId(String sessionId) {
        mSecuritySessionId = sessionId;
        for (PhotoFragmentPlugin plugin : mPlugins) {
            plugin.setSecuritySessionId(sessionId);
        }
    }

    /**
     * Gives the button to the first plug-in that takes it; false leaves the button hidden.
     */
    public boolean updatePhotoExtraButton(PhotoExtraButton button, MediaItem item) {
        // A null button returns false at once, without asking any plug-in.
        if (button == null) {
            return false;
        }
        for (PhotoFragmentPlugin plugin : mPlugins) {
            // The first plug-in that returns true owns the button, and the plug-ins after it are
            // not asked.
            if (plugin.updateExtraButton(button, item)) {
                return true;
            }
        }
        return false;
    }

    public boolean onEventsHappens(MediaItem item, View view) {
        for (PhotoFragmentPlugin plugin : mPlugins) {
            if (plugin.onEventsHappens(item, view)) {
                // Only the plug-in that consumed the event is logged.
                GalleryLog.debug(TAG, "event consumed by " + plugin.getClass().getSimpleName());
                return true;
            }
        }
        return false;
    }

    public boolean onInterceptActionItemClick(Action action) {
        for (PhotoFragmentPlugin plugin : mPlugins) {
            if (plugin.onInterceptActionItemClick(action)) {
                return true;
            }
        }
        return false;
    }

    public boolean onBackPressed() {
        for (PhotoFragmentPlugin plugin : mPlugins) {
            if (plugin.onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Life-cycle calls have no short circuit: every plug-in is called in list order.
     */
    public void onPhotoChanged() {
        mPlugins.forEach(PhotoFragmentPlugin::onPhotoChanged);
    }

    public void onResume() {
        mPlugins.forEach(PhotoFragmentPlugin::onResume);
    }

    public void onPause() {
        mPlugins.forEach(PhotoFragmentPlugin::onPause);
    }

    /**
     * Destroys the plug-ins but keeps them in the list, so they stay in place until the next init
     * replaces them.
     */
    public void onDestroy() {
        mPlugins.forEach(PhotoFragmentPlugin::onDestroy);
    }

    public void onConfigurationChanged(Configuration config) {
        for (PhotoFragmentPlugin plugin : mPlugins) {
            plugin.onConfigurationChanged(config);
        }
    }
}
