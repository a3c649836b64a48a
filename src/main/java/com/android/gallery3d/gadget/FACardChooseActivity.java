/*
 * Lets the user pick what a photo card shows, either an album or a single photo, and optionally
 * edit three card settings: refresh interval, album-name display and app lock. Launch extras
 * supply the form id and the current settings. When the interval extra is present, the settings
 * rows are shown and edited copies are kept beside the received values. Picking starts a picker
 * for a result, and onActivityResult packs the choice plus any changed settings into ContentValues
 * and hands them to FACardManager on a one-thread executor before finishing. If the user leaves
 * without picking, onStop sends only the changed settings on that executor, and onDestroy shuts it
 * down.
 */
package com.android.gallery3d.gadget;

import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.android.gallery3d.R;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.android.app.WallpaperManagerEx;
import com.huawei.android.view.ExtDisplaySizeUtilEx;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.ProductFeature;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnRelativeLayout;

import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Implements the interval dialog's listener so onFinish receives the chosen interval.
 */
public class FACardChooseActivity extends AbstractGalleryActivity implements
        RefreshIntervalDialog.CallBackListener {
    /**
     *  refresh setting.
     */
    public static final int REFRESH_INTERVAL_FIVE = 5;

    /**
     *  refresh setting.
     */
    public static final int REFRESH_INTERVAL_TEN = 10;

    /**
     *  refresh setting.
     */
    public static final int REFRESH_INTERVAL_FIFTEEN = 15;

    private static final String TAG = LogTags.getAppTag(FACardChooseActivity.class.getSimpleName());

    private static final String CLASS_ALBUM_PICK = "com.android.gallery3d.app.AlbumPicker";

    /**
     * Request codes for the two pickers; onActivityResult dispatches on them, and the click
     * handlers also report them as the chosen type.
     */
    private static final int REQUEST_CHOOSE_ALBUM = 1;

    private static final int REQUEST_CHOOSE_IMAGE = 2;

    /**
     * Choose-type values written into the result ContentValues. They are the reverse of the
     * request codes: an album is sent as 2 here but requested and reported as 1.
     */
    private static final int CHOOSE_IMAGE = 1;

    private static final int CHOOSE_ALBUM = 2;

    private static final String FORM_ID_KEY = "form_id";

    private static final String CHOOSE_TYPE = "chooseType";

    /**
     * Extra names read in parseParams, reused as ContentValues keys when a changed setting is sent
     * back.
     */
    private static final String KEY_ALBUM_NAME_SETTING = "key_album_name_setting";

    protected static final String KEY_APP_LOCK_SETTING = "key_app_lock_setting";

    protected static final String KEY_REFRESH_INTERVAL_SETTING = "key_refresh_interval_setting";

    /**
     * Card id from the launch extra, -1 when absent; copied into the result values with each
     * choice.
     */
    protected long mFormId = -1L;

    /**
     * Interval in milliseconds as received, -1 when the extra is missing; mNewRefreshInterval
     * starts equal and differs only after the dialog reports a new value.
     */
    protected long mOldRefreshInterval;

    protected long mNewRefreshInterval;

    /**
     * Old/new pairs for the two switches: the old value is what the card sent, the new one follows
     * the switch, and only a differing pair is sent back.
     */
    protected boolean mIsOldAppLockSetting;

    protected boolean mIsNewAppLockSetting;

    protected boolean mIsOldAlbumNameSetting;

    protected boolean mIsNewAlbumNameSetting;

    /**
     * Set by parseParams only when an interval extra is present; it gates both showing the
     * settings rows and sending settings at all.
     */
    protected boolean mIsNeedShowSettings = false;

    /**
     * Tells onStop whether to push changed settings; cleared when a picker is launched, because
     * the settings then travel with the choice, and set again in onResume.
     */
    protected boolean mIsNeedNotifyUpdateSettings = false;

    private RefreshIntervalDialog mRefreshIntervalDialog;

    /**
     * update tasks run on a separate single thread; the queue holds at most one
     * waiting task and further tasks are discarded.
     */
    final ExecutorService mExecutors = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(1),
            new ThreadPoolExecutor.DiscardPolicy());

    /**
     * With one thread and a one-slot queue, a third task arriving while one runs and one waits is
     * dropped silently. After shutdown any new task is dropped too, since DiscardPolicy also
     * handles tasks rejected after shutdown.
     */
    private void runUpdateTask(Runnable runnable) {
        mExecutors.execute(runnable);
    }

    private ImageView mBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Display mode and theme are set before super.onCreate so the window and views created
        // later use them.
        ProductFeature.setDisplaySideMode(this);
        setTheme(R.style.FaCardTheme);
        super.onCreate(savedInstanceState);
        SafeIntent intent = new SafeIntent(getIntent());
        // Parsing comes before the views are built because initListView reads mIsNeedShowSettings.
        parseParams(intent);
        // Must precede setContentView in loadView, as the platform rejects window features
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // Lets the layout extend into the display cutout on the short edges.
        attr.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(attr);
        loadView();
        FAUtils.setNavigationBarTransparent(this);
        initActionBar();
        initBackground();
        initListView();
    }

    /**
     * Subclasses can override this to supply another layout; the view ids looked up later are
     * expected in it, and most lookups return early when one is missing.
     */
    protected void loadView() {
        setContentView(R.layout.layout_card_choose_activity);
    }

    /**
     * init params from intent.
     *
     * @param safeIntent intent that started this activity
    */
    protected void parseParams(SafeIntent safeIntent) {
        if (safeIntent == null) {
            return;
        }
        // Missing extras fall back to -1 for the id and interval and to true for both switches.
        mFormId = safeIntent.getLongExtra(FORM_ID_KEY, -1L);
        GalleryLog.debug(TAG, "form id is " + mFormId);
        mOldRefreshInterval = safeIntent.getLongExtra(KEY_REFRESH_INTERVAL_SETTING, -1L);
        mIsOldAppLockSetting = safeIntent.getBooleanExtra(KEY_APP_LOCK_SETTING, true);
        mIsOldAlbumNameSetting = safeIntent.getBooleanExtra(KEY_ALBUM_NAME_SETTING, true);

        //if refresh interval value is -1,
        // it means an old version facard opened this activity without the settings params,
        // else the settings are shown and may be updated.
        mNewRefreshInterval = mOldRefreshInterval;
        mIsNewAppLockSetting = mIsOldAppLockSetting;
        mIsNewAlbumNameSetting = mIsOldAlbumNameSetting;
        if (mOldRefreshInterval == -1) {
            GalleryLog.error(TAG, "old facard version, no valid param!");
            return;
        }
        // Both flags are set only on this path, so without an interval extra no settings are shown
        // or sent.
        mIsNeedShowSettings = true;
        mIsNeedNotifyUpdateSettings = true;
    }

    /**
     * init actionbar view.
     */
    private void initActionBar() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * use the blurred wallpaper as background.
     */
    protected void initBackground() {
        // Only a LinearLayout root gets the wallpaper; any other view type keeps its layout
        // background.
        View campaignImageView = findViewById(R.id.card_choose_layout);
        if (campaignImageView instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) campaignImageView;
            linearLayout.setBackground(getBackgroundLargeLight(this).orElse(null));
        }
    }

    /**
     * Large wallpaper getter.
     *
     * @param context Context
     * @return Drawable
     */
    protected Optional<BitmapDrawable> getBackgroundLargeLight(Context context) {
        if (context == null) {
            return Optional.empty();
        }
        WallpaperManager wallpaperManager = context.getSystemService(WallpaperManager.class);
        // The blur area is display width by usable height, plus the navigation bar height when
        // that bar shows, since onCreate makes the bar transparent and the background shows
        // through it. For example, width 1080, height 2200 and a 120 bar give a 1080 by 2320
        // rectangle.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = LayoutHelper.isNavigationBarShow()
                ? FAUtils.getHeight(this) + GalleryUtils.getNavigationBarHeight(this)
                : FAUtils.getHeight(this);
        Bitmap mBlurBitmap = WallpaperManagerEx
                .getBlurBitmap(wallpaperManager, new Rect(0, 0, width, height));
        // Empty only when context is null; otherwise wraps whatever bitmap the blur call returns.
        return Optional.ofNullable(
                new BitmapDrawable(context.getResources(), mBlurBitmap));
    }

    /**
     * show the setting list views.
     */
    protected void initListView() {
        HwColumnRelativeLayout albumChooseTypeView =
                (HwColumnRelativeLayout) findViewById(R.id.card_choose_type_album);
        // A missing album row ends setup early, so the photo row, the back button description and
        // the settings rows are all skipped.
        if (albumChooseTypeView == null) {
            GalleryLog.error(TAG, "albumChooseTypeView is null");
            return;
        }
        adaptCurved(albumChooseTypeView);
        albumChooseTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // settings are sent along with the choose result
                mIsNeedNotifyUpdateSettings = false;
                // Clearing the flag first keeps onStop from sending the settings separately while
                // the picker covers this screen.
                startChooseAlbum();
                JsonObject json = new JsonObject();
                int choose = REQUEST_CHOOSE_ALBUM;
                json.addProperty("Choose", choose);
                // Reports the request code, 1 for album, under the Choose key; the photo row below
                // reports 2.
                ReportToBigDataUtils.report(632, json.toString());
            }
        });

        HwColumnRelativeLayout pictureChooseTypeView =
                (HwColumnRelativeLayout) findViewById(R.id.card_choose_type_picture);
        if (pictureChooseTypeView == null) {
            GalleryLog.error(TAG, "pictureChooseTypeView is null");
            return;
        }
        adaptCurved(pictureChooseTypeView);
        pictureChooseTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsNeedNotifyUpdateSettings = false;
                startChooseSinglePhoto();
                JsonObject json = new JsonObject();
                int choose = REQUEST_CHOOSE_IMAGE;
                json.addProperty("Choose", choose);
                ReportToBigDataUtils.report(632, json.toString());
            }
        });

        mBack = (ImageView) findViewById(R.id.back);
        // The back button's content description comes from the platform's up-navigation string,
        // looked up by name in system resources.
        mBack.setContentDescription(this.getString(
                Resources.getSystem().getIdentifier(
                        "android:string/action_bar_up_description", null, null)));

        // Settings rows stay hidden unless parseParams found an interval extra.
        if (mIsNeedShowSettings) {
            initRefreshIntervalSetting(this);
            initAlbumNameSetting();
            initAppLockSetting();
        }
    }

    /**
     * init app lock setting view.
    */
    protected void initAppLockSetting() {
        HwColumnRelativeLayout hwColumnAppLockView =
                (HwColumnRelativeLayout) findViewById(R.id.app_lock_setting);
        if (hwColumnAppLockView == null) {
            return;
        }
        adaptCurved(hwColumnAppLockView);
        // The row is made visible only here, so it stays hidden for cards launched without
        // settings.
        hwColumnAppLockView.setVisibility(View.VISIBLE);
        Switch appLockButton = (Switch) findViewById(R.id.app_lock_switch_button);

        if (appLockButton == null) {
            return;
        }
        // Starts from the received value; the listener updates only the new value, leaving the old
        // one for the change comparison.
        appLockButton.setChecked(mIsOldAppLockSetting);
        appLockButton.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        mIsNewAppLockSetting = isChecked;
                        JsonObject json = new JsonObject();
                        json.addProperty("LOCK", isChecked ? 1 : 0);
                        ReportToBigDataUtils.report(639, json.toString());
                    }
                }
        );
    }

    /**
     * init album name setting view.
     */
    private void initAlbumNameSetting() {
        HwColumnRelativeLayout hwColumnAlbumNameView =
                (HwColumnRelativeLayout) findViewById(R.id.album_name_setting);
        if (hwColumnAlbumNameView == null) {
            return;
        }
        adaptCurved(hwColumnAlbumNameView);
        hwColumnAlbumNameView.setVisibility(View.VISIBLE);
        Switch albumNameButton = (Switch) findViewById(R.id.album_name_switch_button);

        if (albumNameButton == null) {
            return;
        }
        // Same pattern as the app lock switch: the old value seeds the switch, and each toggle
        // overwrites mIsNewAlbumNameSetting and reports 1 or 0.
        albumNameButton.setChecked(mIsOldAlbumNameSetting);
        albumNameButton.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        mIsNewAlbumNameSetting = isChecked;
                        JsonObject json = new JsonObject();
                        json.addProperty("ALBUM", isChecked ? 1 : 0);
                        ReportToBigDataUtils.report(640, json.toString());
                    }
                }
        );
    }

    /**
     * show the refresh interval setting view.
     */
    protected void initRefreshIntervalSetting(Context context) {
        if (context == null) {
            return;
        }
        HwColumnRelativeLayout description =
                (HwColumnRelativeLayout) findViewById(R.id.general_setting_description);
        if (description == null) {
            return;
        }
        adaptCurved(description);
        // Visibility is set before the later lookups, so if one of them is missing the description
        // row can show without the interval row.
        description.setVisibility(View.VISIBLE);

        HwColumnRelativeLayout hwColumnRelativeLayout =
                (HwColumnRelativeLayout) findViewById(R.id.refresh_interval_setting);
        if (hwColumnRelativeLayout == null) {
            return;
        }
        adaptCurved(hwColumnRelativeLayout);
        hwColumnRelativeLayout.setVisibility(View.VISIBLE);

        TextView textView =
                (TextView) findViewById(R.id.refresh_interval_text);
        if (textView == null) {
            return;
        }
        String refreshIntervalText = null;
        // Only 5000 and 10000 milliseconds get their own label; any other value, for example
        // 20000, is shown as 15 seconds.
        if (mOldRefreshInterval == 5000L) {
            refreshIntervalText = context.getResources().
                    getQuantityString(R.plurals.seconds,
                            REFRESH_INTERVAL_FIVE, REFRESH_INTERVAL_FIVE);
        } else if (mOldRefreshInterval == 10000L) {
            refreshIntervalText = context.getResources().
                    getQuantityString(R.plurals.seconds,
                            REFRESH_INTERVAL_TEN, REFRESH_INTERVAL_TEN);
        } else {
            refreshIntervalText = context.getResources().
                    getQuantityString(R.plurals.seconds,
                            REFRESH_INTERVAL_FIFTEEN, REFRESH_INTERVAL_FIFTEEN);
        }
        textView.setText(refreshIntervalText);
        // Tapping the row opens the interval dialog, and its result comes back through onFinish.
        hwColumnRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportToBigDataUtils.report(637);
                showRefreshIntervalDialog();
            }
        });
    }

    /**
     * listener of refresh interval dialog.
    */
    @Override
    public void onFinish(Context context, long refreshInterval) {
        // Stored before the null checks, so the new interval is still sent later even if the label
        // cannot be updated.
        mNewRefreshInterval = refreshInterval;
        TextView textView =
                (TextView) findViewById(R.id.refresh_interval_text);
        if (textView == null || context == null) {
            return;
        }
        String refreshIntervalText = null;
        // Same mapping as initRefreshIntervalSetting: 10000 shows 10 seconds, and anything other
        // than 5000 or 10000 shows 15.
        if (mNewRefreshInterval == 5000L) {
            refreshIntervalText = context.getResources().
                    getQuantityString(R.plurals.seconds,
                            REFRESH_INTERVAL_FIVE, REFRESH_INTERVAL_FIVE);
        } else if (mNewRefreshInterval == 10000L) {
            refreshIntervalText = context.getResources().
                    getQuantityString(R.plurals.seconds,
                            REFRESH_INTERVAL_TEN, REFRESH_INTERVAL_TEN);
        } else {
            refreshIntervalText = context.getResources().
                    getQuantityString(R.plurals.seconds,
                            REFRESH_INTERVAL_FIFTEEN, REFRESH_INTERVAL_FIFTEEN);
        }
        textView.setText(refreshIntervalText);

        JsonObject json = new JsonObject();
        long interval = refreshInterval;
        // Reports the raw millisecond value, such as 5000, not the seconds shown.
        json.addProperty("INTERVAL", interval);
        ReportToBigDataUtils.report(638, json.toString());
    }

    /**
     * show the interval dialog.
     */
    final void showRefreshIntervalDialog() {
        // A new dialog is built on each tap and replaces the previous reference.
        mRefreshIntervalDialog = new RefreshIntervalDialog(FACardChooseActivity.this);
        mRefreshIntervalDialog.setListener(this);
        // Opens with the edited interval, so reopening shows the last choice rather than the
        // received one.
        mRefreshIntervalDialog.show(mNewRefreshInterval);
    }

    /**
     * adapt curved screen.
     *
     * @param layout need set layout param
     */
    protected void adaptCurved(RelativeLayout layout) {
        // Only layouts whose params are LinearLayout params get the inset; others are left
        // unchanged.
        if (layout != null && layout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) layout.getLayoutParams();
            // The left safe inset is added to both start and end margins, so a 16 px margin and a
            // 40 px inset give 56 px on each side. The addition stacks, so each view should pass
            // through here once.
            params.setMarginStart(params.getMarginStart()
                    + ExtDisplaySizeUtilEx.getDisplaySafeInsets().left);
            params.setMarginEnd(params.getMarginEnd()
                    + ExtDisplaySizeUtilEx.getDisplaySafeInsets().left);
            layout.setLayoutParams(params);
        }
    }

    /**
     * choose album activity open.
     */
    final void startChooseAlbum() {
        // Explicit component in this app's own package; its result is read in handleChooseAlbum
        // through the album_relative_bucket_id extra.
        Intent intent = new Intent(Intent.ACTION_PICK)
                .setClassName(getApplicationContext().getPackageName(), CLASS_ALBUM_PICK);
        intent.putExtra("get-album-include-virtual", false);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("choosed_album_path", "");
        // The result comes back in onActivityResult under REQUEST_CHOOSE_ALBUM.
        GalleryUtils.startActivityForResultCatchSecurityEx(this, intent, REQUEST_CHOOSE_ALBUM);
    }

    /**
     * choose photo activity open.
     */
    final void startChooseSinglePhoto() {
        // Implicit pick for an image directory type, limited to this app by setPackage;
        // handleChoosePhoto reads the result from the returned data URI.
        Intent intent = new Intent(Intent.ACTION_PICK).setType("vnd.android.cursor.dir/image");
        intent.setPackage(getApplicationContext().getPackageName());
        intent.putExtra("get-album-include-virtual", false);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.putExtra("is_support_distribute", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        GalleryUtils.startActivityForResultCatchSecurityEx(this, intent, REQUEST_CHOOSE_IMAGE);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves the activity open and sends nothing here. Because
        // onResume sets the notify flag again, onStop will later send any changed settings.
        if (resultCode != RESULT_OK) {
            GalleryLog.error(TAG, "result code is not oK");
            return;
        }
        if (data == null) {
            GalleryLog.error(TAG, "data is null, can not get data from it. ");
            return;
        }
        // One ContentValues carries both the choice and the changed settings, so the receiver gets
        // them in a single call.
        final ContentValues values = new ContentValues();

        switch (reqCode) {
            case REQUEST_CHOOSE_ALBUM:
                handleChooseAlbum(data, values);
                break;
            case REQUEST_CHOOSE_IMAGE:
                handleChoosePhoto(data, values);
                break;
            default:
                // Unknown request codes go to the superclass, yet the settings below are still
                // collected and sent and the activity still finishes.
                super.onActivityResult(reqCode, resultCode, data);
        }

        // Only settings that differ from the received values are added; an unchanged setting is
        // left out.
        if (mIsNeedShowSettings) {
            if (mIsNewAlbumNameSetting != mIsOldAlbumNameSetting) {
                values.put(KEY_ALBUM_NAME_SETTING, mIsNewAlbumNameSetting);
            }
            if (mIsOldAppLockSetting != mIsNewAppLockSetting) {
                values.put(KEY_APP_LOCK_SETTING, mIsNewAppLockSetting);
            }
            if (mNewRefreshInterval != mOldRefreshInterval) {
                values.put(KEY_REFRESH_INTERVAL_SETTING, mNewRefreshInterval);
            }
        }
        // The call runs on the worker thread. The task then shuts down the executor, which lets
        // already queued work finish but drops any task submitted later.
        runUpdateTask(new Runnable() {
            @Override
            public void run() {
                FACardManager.getInstance().callHmPhotos(FACardManager
                        .UPDATE_FROM_ANDROID_URI, values);
                if (mExecutors != null) {
                    mExecutors.shutdown();
                }
            }
        });
        // Finishing does not wait for the update, which runs on the executor thread.
        Utils.safeFinishActivity(this);
    }

    private void handleChooseAlbum(Intent data, ContentValues values) {
        // An empty or missing bucket id leaves values without a choice, but onActivityResult still
        // sends whatever settings changed.
        String path = new SafeIntent(data).getStringExtra("album_relative_bucket_id");
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // args holds the album bucket id here and the photo id in handleChoosePhoto; CHOOSE_TYPE
        // tells which.
        values.put("args", path);
        values.put(CHOOSE_TYPE, CHOOSE_ALBUM);
        values.put(FORM_ID_KEY, mFormId);
    }

    private void handleChoosePhoto(Intent data, ContentValues values) {
        Uri uri = data.getData();
        if (uri == null) {
            return;
        }
        String[] uriTemps = uri.toString().split("/");
        if (uriTemps.length <= 0) {
            return;
        }
        String uniqueId = uriTemps[uriTemps.length - 1];
        values.put("args", uniqueId);
        values.put(CHOOSE_TYPE, CHOOSE_IMAGE);
        values.put(FORM_ID_KEY, mFormId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applied after each configuration change the activity handles itself, keeping the
        // navigation bar transparent.
        FAUtils.setNavigationBarTransparent(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume, including the return from a picker, so a later stop sends
        // changed settings unless a new pick clears the flag.
        mIsNeedNotifyUpdateSettings = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, including when a picker covers this screen, which is why the click
        // handlers clear mIsNeedNotifyUpdateSettings first.
        if (mIsNeedShowSettings && mIsNeedNotifyUpdateSettings) {
            final ContentValues values = new ContentValues();
            if (mIsNewAlbumNameSetting != mIsOldAlbumNameSetting) {
                values.put(KEY_ALBUM_NAME_SETTING, mIsNewAlbumNameSetting);
            }
            if (mIsOldAppLockSetting != mIsNewAppLockSetting) {
                values.put(KEY_APP_LOCK_SETTING, mIsNewAppLockSetting);
            }
            if (mNewRefreshInterval != mOldRefreshInterval) {
                values.put(KEY_REFRESH_INTERVAL_SETTING, mNewRefreshInterval);
            }
            // Nothing changed, so no task is queued.
            if (values.size() == 0) {
                GalleryLog.debug(TAG, "settings not change, no need notify");
                return;
            }
            // Unlike the result path, this task leaves the executor running, so a later choice can
            // still be sent; onDestroy shuts it down.
            runUpdateTask(new Runnable() {
                @Override
                public void run() {
                    FACardManager.getInstance().callHmPhotos(FACardManager
                            .UPDATE_FROM_ANDROID_URI, values);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shutdown lets a queued update still run, but any task submitted afterwards is discarded.
        mExecutors.shutdown();
    }
}
