/*
 * Offers burst handling in the photo browser, keyed on whether a panel is shown. Only a burst
 * cover tapped through the plugin button builds its BurstPhotoSet, which fills the item and check
 * lists in the same order and adds a panel at the bottom of the container. The panel's buttons, or
 * the action bar while the panel is up, collect the ticked items by index. The panel is then
 * removed and the matching BurstActionFactory action runs on a background thread. When it ends,
 * the host is told on the main looper to leave plugin mode.
 */
package com.huawei.gallery.burst;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.LocalMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.app.plugin.PhotoExtraButton;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.app.plugin.PhotoFragmentPluginManager;
import com.huawei.photos.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Photo browser plug-in of burst photos. On a burst's cover the extra button shows the burst
 * icon; tapping it lays the burst's photos out over the browser to be ticked, with the actions
 * that keep the ticked ones as photos of their own or make a GIF of them. Back leaves the burst.
 */
public class BurstPhotoManager extends PhotoFragmentPlugin {
    private static final String TAG = LogTags.getAppTag("BurstPhotoManager");
    private static final String BURST_SET_PATH = "/gallery/burst";
    /**
     * An alpha of 0xCC is 204 of 255, so the panel is black at about 80% opacity.
     */
    private static final int PANEL_COLOR = Color.argb(0xCC, 0, 0, 0);

    private final ViewGroup mContainer;
    private final PhotoFragmentPluginManager.PluginHost mHost;
    /**
     * These two lists run in parallel: the check at index i belongs to the item at index i, and
     * runAction depends on that.
     */
    private final List<MediaItem> mBurstItems = new ArrayList<>();
    private final List<CheckBox> mChecks = new ArrayList<>();
    /**
     * Non-null exactly while a burst is laid out; the back and action bar handlers use it to tell
     * whether burst mode is on.
     */
    private View mPanel;

    public BurstPhotoManager(ViewGroup container, GalleryContext context, PhotoFragmentPluginManager.PluginHost host) {
        super(context);
        mContainer = container;
        mHost = host;
    }

    @Override
    public boolean updateExtraButton(PhotoExtraButton button, MediaItem item) {
        // Anything other than the plugin button of a burst cover gets false, and the button is not
        // touched.
        if (isButtonDisabled(item, button)) {
            return false;
        }
        button.setPhotoExtraButtonOverlay(null);
        button.setImageResource(R.drawable.ic_gallery_frame_overlay_burst);
        button.setContentDescription(mContext.getString(R.string.action_save_burst));
        button.setEnabled(true);
        return true;
    }

    @Override
    public boolean onEventsHappens(MediaItem item, View view) {
        // The container is checked because enterBurst adds the panel to it.
        if (isButtonDisabled(item, view) || mContainer == null) {
            return false;
        }
        enterBurst(item);
        return true;
    }

    private boolean isButtonDisabled(MediaItem item, View button) {
        return item == null || button == null || button.getId() != R.id.plugin_button || !item.isBurstCover();
    }

    /**
     * Builds the burst of the cover: the photos of its bucket that carry its label.
     */
    static BurstPhotoSet createBurstSet(GalleryContext context, MediaItem cover) {
        // getLabel strips a trailing "_COVER.JPG" down to ".JPG", so the cover and its burst
        // members give the same label.
        String label = BurstAction.getLabel(new File(cover.getFilePath()).getName());
        // Non-local covers get an empty bucket, which is used both as a path segment and as the
        // set's bucket argument.
        String bucket = cover instanceof LocalMediaItem ? String.valueOf(((LocalMediaItem) cover).getBucketId()) : "";
        return new BurstPhotoSet(Path.fromString(BURST_SET_PATH).getChild(bucket).getChild(label),
                context.getGalleryApplication(), false, MediaItem.MEDIA_TYPE_IMAGE, bucket, true);
    }

    private void enterBurst(MediaItem cover) {
        // Clears any earlier panel and lists first, so a second tap neither stacks panels nor
        // appends to stale lists.
        leaveBurst();
        BurstPhotoSet burstSet = createBurstSet(mContext, cover);
        // Takes every item of the set, from index 0 up to its item count.
        mBurstItems.addAll(burstSet.getMediaItem(0, burstSet.getMediaItemCount()));
        GalleryLog.debug(TAG, "burst of " + mBurstItems.size() + " photos");
        Context context = mContext.getActivityContext();
        LinearLayout checks = new LinearLayout(context);
        for (MediaItem item : mBurstItems) {
            CheckBox check = new CheckBox(context);
            check.setText(item.getDisplayName());
            check.setTextColor(Color.WHITE);
            mChecks.add(check);
            checks.addView(check);
        }
        HorizontalScrollView strip = new HorizontalScrollView(context);
        strip.addView(checks);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(PANEL_COLOR);
        panel.addView(strip);
        LinearLayout buttons = new LinearLayout(context);
        // Width 0 with weight 1.0 on both buttons splits the row evenly between them.
        buttons.addView(createActionButton(context, Action.SAVE_BURST, R.string.action_save_burst),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        buttons.addView(createActionButton(context, Action.TOGIF, R.string.action_togif),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        panel.addView(buttons);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        mContainer.addView(panel, params);
        mPanel = panel;
    }

    private Button createActionButton(Context context, Action action, int textId) {
        Button button = new Button(context);
        button.setText(textId);
        button.setOnClickListener(view -> runAction(action));
        return button;
    }

    @Override
    public boolean onInterceptActionItemClick(Action action) {
        // Only SAVE_BURST and TOGIF are taken over, and only while the panel shows; any other
        // action returns false and goes on.
        if (mPanel == null || (action != Action.SAVE_BURST && action != Action.TOGIF)) {
            return false;
        }
        runAction(action);
        return true;
    }

    /**
     * Runs the action on the ticked photos and leaves the burst; with none ticked it only says so.
     */
    private void runAction(Action action) {
        List<MediaItem> chosen = new ArrayList<>();
        // The same index picks both the check and its item, which relies on the two lists staying
        // in parallel.
        for (int index = 0; index < mChecks.size(); index++) {
            if (mChecks.get(index).isChecked()) {
                chosen.add(mBurstItems.get(index));
            }
        }
        // With nothing ticked, the panel stays up so the user can still tick photos.
        if (chosen.isEmpty()) {
            ContextedUtils.showToastQuickly(mContext.getActivityContext(), R.string.burst_none_chosen,
                    Toast.LENGTH_SHORT);
            return;
        }
        // chosen is a separate list, so clearing the burst lists here does not empty what the
        // thread works on.
        leaveBurst();
        // The file writing runs off the main thread; afterwards the host is told to leave plugin
        // mode, whatever count was written.
        new Thread(() -> {
            int written = BurstActionFactory.createAction(mContext, action).execute(chosen);
            GalleryLog.debug(TAG, action + " wrote " + written);
            new Handler(mContext.getMainLooper()).post(() -> {
                if (mHost != null) {
                    mHost.onLeavePluginMode(0, null);
                }
            });
        }, TAG).start();
    }

    /**
     * Also works when no panel shows; it then only clears the two lists.
     */
    private void leaveBurst() {
        if (mPanel != null) {
            mContainer.removeView(mPanel);
            mPanel = null;
        }
        mBurstItems.clear();
        mChecks.clear();
    }

    @Override
    public boolean onBackPressed() {
        // Returning false lets back reach the browser when no burst is laid out.
        if (mPanel == null) {
            return false;
        }
        leaveBurst();
        return true;
    }

    @Override
    public void onDestroy() {
        // Removes a panel still shown from the container when the plug-in goes away.
        leaveBurst();
    }
}
