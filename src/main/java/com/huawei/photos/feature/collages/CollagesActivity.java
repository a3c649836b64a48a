/*
 * Runs the collage editor screen. It picks a layout for the device shape and gets a
 * CollagesViewModel that it shares with CollagesView and the template adapter. If the view model
 * holds no piece bitmaps, it asks the view model to auto-crop the image paths from the launching
 * intent; otherwise it shows the collage straight away. After that, LiveData observers drive the
 * screen: auto-crop results call showCollages, border and piece-selection events update the icon
 * and the popup tool, and save results are written to MediaStore on the thread pool before the
 * saved file is opened. Saving draws CollagesView into a bitmap scaled to 1440 pixels wide.
 */
package com.huawei.photos.feature.collages;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.util.ProductShape;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.android.content.IntentExEx;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionMode;
import com.huawei.gallery.actionbar.StatusNaviBarColorController;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.SinglePhotoActivity;
import com.huawei.gallery.displayengine.DisplayEngine;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.UIUtils;
import com.huawei.photos.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Relies on AbstractGalleryActivity for mActionBar, the thread pool, the data manager and the
 * onActionItemClicked hook that this class overrides.
 */
public class CollagesActivity extends AbstractGalleryActivity {
    private static final String TAG = LogTags.getAppTag("CollagesActivity");

    /**
     * Template list. The layout methods set its orientation, and it gets its adapter only on the
     * first showCollages call.
     */
    private RecyclerView mCollagesRecyclerView;

    private RelativeLayout mCollagesArea;

    private CollagesView mCollagesView;

    /**
     * Obtained through ViewModelProviders, so it outlives configuration recreation. initData
     * relies on this to skip auto-crop when bitmaps are already held.
     */
    private CollagesViewModel mViewModel;

    private ImageView mCollagesSelectBorderIcon;

    /**
     * Floating rotate/mirror tool placed next to the selected piece. The methods that use it check
     * for null first.
     */
    private LinearLayout mPopupTool;

    /**
     * Wall-clock time at onCreate, used to report how long editing lasted when SAVE is pressed.
     */
    private long mStartTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GalleryLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        mStartTime = System.currentTimeMillis();
        // The factory passes the activity's thread pool and data manager to the view model. It
        // must exist before the init steps below, because initCollagesView and initData read it.
        mViewModel = ViewModelProviders.of(this, new CollagesViewModelFactory(getThreadPool(), getDataManager()))
                .get(CollagesViewModel.class);

        // Window flags are set before the content view, and views are looked up before initLayout
        // and initCollagesView use them. Observers are attached last, so the auto-crop requested
        // in initData reaches getAutoCropResult's observer once it is registered.
        this.initStatusAndNavigation();
        this.setContentViewByDeviceStatus();
        this.initViews();
        this.initActionBar();

        this.initLayout();
        this.initCollagesView();
        this.initData();
        this.setupObservers();

        GalleryLog.d(TAG, "onCreate ended");
    }

    /**
     * Chooses orientation and layout. The TAHITI_UNFOLD_STATUS device and portrait tablets get the
     * unfold layout with sensor rotation, and landscape tablets get the default layout. Every
     * other device is locked to portrait with the fold layout. Whichever layout is inflated must
     * contain all the ids that initViews and initLayout look up.
     */
    private void setContentViewByDeviceStatus() {
        if (ProductShape.judgeDeviceStatus(this, GalleryUtils.DeviceStatus.TAHITI_UNFOLD_STATUS)) {
            GalleryLog.d(TAG, "setContentViewForTahiti unfold");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            setContentView(R.layout.activity_collages_for_unfold);
        } else if (ProductShape.isTabletProduct(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            if (LayoutHelper.isPort()) {
                GalleryLog.d(TAG, "setContentViewForTablet port");
                setContentView(R.layout.activity_collages_for_unfold);
            } else {
                GalleryLog.d(TAG, "setContentViewForTablet land");
                setContentView(R.layout.activity_collages);
            }
        } else {
            GalleryLog.d(TAG, "phone or Tahiti fold");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_collages_for_fold);
        }
    }

    private void initViews() {
        mCollagesView = findViewById(R.id.photo_showing_panel_view);
        mCollagesRecyclerView = findViewById(R.id.scheme_list);
        mCollagesSelectBorderIcon = findViewById(R.id.collages_select_border_icon);
        mCollagesArea = findViewById(R.id.photo_showing_panel);
        mPopupTool = findViewById(R.id.tool_pop_window);
    }

    private void initActionBar() {
        GalleryLog.d(TAG, "initActionBar");
        ActionMode actionMode = mActionBar.enterActionMode(false).orElse(null);
        mActionBar.setStatusNaviBarColorMode(StatusNaviBarColorController.MODE.TRANSPARENT);
        // BACK and SAVE are both handled in onActionItemClicked.
        actionMode.setBothAction(Action.BACK, Action.SAVE);
        actionMode.setTitle(getString(R.string.jigsaw_menu));
        actionMode.show();

        // set the color of title and button to white
        int white = Color.argb((int) (0.6 * 255), Color.red(Color.WHITE), Color.green(Color.WHITE),
                Color.blue(Color.WHITE));
        // The alpha is 0.6 × 255 = 153 after the int cast, so the title and both buttons are drawn
        // in 60%-opaque white over the transparent bar.
        actionMode.setDoubleFaceColor(0.6F, white, white);
        actionMode.updateTitleColor(white);
    }

    /**
     * Makes both system bars transparent and lets content run under the navigation bar. The layout
     * methods then add the bar heights to their margins so the controls stay clear of the bars.
     */
    private void initStatusAndNavigation() {
        GalleryLog.d(TAG, "initStatusAndNavigation");

        // Translucent navigation and fullscreen are cleared so that the layout flags and
        // transparent colors set below decide how the bars look.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // lay content out behind the navigation bar
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        UIUtils.setNavigationBarColor(getWindow(), Color.TRANSPARENT);
        UIUtils.setStatusBarColor(getWindow(), Color.TRANSPARENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied here, not only in onCreate, so the bar setup holds each time the activity
        // returns to the foreground.
        initStatusAndNavigation();
    }

    /**
     * Chooses the margin setup from the device status. These checks use PAD_PORT_STATUS and
     * PAD_LAND_STATUS, while setContentViewByDeviceStatus uses isTabletProduct and isPort, so the
     * two must agree on which layout was inflated.
     */
    private void initLayout() {
        if (ProductShape.judgeDeviceStatus(this, GalleryUtils.DeviceStatus.TAHITI_UNFOLD_STATUS) || ProductShape
                .judgeDeviceStatus(this, GalleryUtils.DeviceStatus.PAD_PORT_STATUS)) {
            this.initPortLayout();
        } else if (ProductShape.judgeDeviceStatus(this, GalleryUtils.DeviceStatus.PAD_LAND_STATUS)) {
            this.initLandLayout();
        } else {
            this.initNormalLayout();
        }
    }

    /**
     * Landscape tablet setup: the collage area sits below the status bar, the action bar and a 24
     * dp gap, and above the navigation bar, and the template list scrolls vertically.
     */
    private void initLandLayout() {
        ViewGroup.LayoutParams layoutParams = mCollagesArea.getLayoutParams();
        // If the parent is not a RelativeLayout, the method returns here and the list and
        // container adjustments below are never applied.
        if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams collagesAreaParams = (RelativeLayout.LayoutParams) layoutParams;
        // For example, an action bar of 168 px, a status bar of 72 px and 24 dp that dp2Px
        // converts to 72 px give a top margin of 312 px. The existing bottom margin grows by the
        // navigation bar height.
        collagesAreaParams.setMargins(0,
                getGalleryActionBar().getActionBarHeight() + UIUtils.getStatusBarHeight(this)
                        + CollagesUtils.dp2Px(this, 24),
                0, collagesAreaParams.bottomMargin + GalleryUtils.getNavigationBarHeight(this));
        mCollagesArea.setLayoutParams(collagesAreaParams);

        // Reverse layout fills the vertical template list from its bottom end.
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, true);
        mCollagesRecyclerView.setLayoutManager(manager);
        RelativeLayout collagesContainer = findViewById(R.id.collages_container);
        layoutParams = collagesContainer.getLayoutParams();
        if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) layoutParams;
        // The container gets the bar heights but not the 24 dp gap used for the collage area.
        int topMargin = getGalleryActionBar().getActionBarHeight() + UIUtils.getStatusBarHeight(this);
        int bottomMargin = containerParams.bottomMargin + GalleryUtils.getNavigationBarHeight(this);
        containerParams
                .setMargins(containerParams.leftMargin, topMargin, containerParams.rightMargin, bottomMargin);
        collagesContainer.setLayoutParams(containerParams);
    }

    /**
     * Portrait tablet or unfolded setup. It starts from the phone setup (horizontal list and base
     * margins), then narrows the template list to its content and overrides some margins.
     */
    private void initPortLayout() {
        this.initNormalLayout();
        RelativeLayout collagesContainer = findViewById(R.id.collages_container);
        View templateList = collagesContainer.findViewById(R.id.scheme_list);

        ViewGroup.LayoutParams layoutParams = templateList.getLayoutParams();
        if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams templateListParams = (RelativeLayout.LayoutParams) layoutParams;
        templateListParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        templateList.setLayoutParams(templateListParams);

        // This replaces, rather than adds to, the bottom margin initNormalLayout just set. The
        // result is the navigation bar height plus 32 dp, whatever the layout's own bottom margin
        // was.
        int bottomMargin = LayoutHelper.getNavigationBarHeight() + CollagesUtils.dp2Px(this, 32);
        layoutParams = collagesContainer.getLayoutParams();
        if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams containerLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
        containerLayoutParams.setMargins(containerLayoutParams.leftMargin, containerLayoutParams.topMargin,
                containerLayoutParams.rightMargin, bottomMargin);
        collagesContainer.setLayoutParams(containerLayoutParams);

        layoutParams = mCollagesArea.getLayoutParams();
        if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
            return;
        }

        RelativeLayout.LayoutParams collagesAreaParams = (RelativeLayout.LayoutParams) layoutParams;
        int left = CollagesUtils.dp2Px(this, 32);
        int right = CollagesUtils.dp2Px(this, 32);
        // Replaces the top margin set by initNormalLayout with the action bar plus 24 dp, leaving
        // out the status bar height that the phone setup included.
        int top = getGalleryActionBar().getActionBarHeight() + CollagesUtils.dp2Px(this, 24);
        collagesAreaParams.setMarginStart(left);
        collagesAreaParams.setMarginEnd(right);
        collagesAreaParams
                .setMargins(collagesAreaParams.leftMargin, top, collagesAreaParams.rightMargin, collagesAreaParams.bottomMargin);
        mCollagesArea.setLayoutParams(collagesAreaParams);
    }

    /**
     * Phone setup: the template list is horizontal. The collage area's top margin stacks the
     * action bar, the status bar and a system dimension. The container's bottom margin grows by
     * the navigation bar height so the list clears the transparent bar.
     */
    private void initNormalLayout() {
        mCollagesArea = findViewById(R.id.photo_showing_panel);
        ViewGroup.LayoutParams layoutParams = mCollagesArea.getLayoutParams();
        if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams collagesAreaParams = (RelativeLayout.LayoutParams) layoutParams;
        // 33620171 is a system dimension resource id
        collagesAreaParams.setMargins(0,
                getGalleryActionBar().getActionBarHeight() + UIUtils.getStatusBarHeight(this) + UIUtils
                        .getSystemDimen(this, 33620171),
                0, collagesAreaParams.bottomMargin);
        mCollagesArea.setLayoutParams(collagesAreaParams);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        mCollagesRecyclerView.setLayoutManager(layoutManager);

        RelativeLayout collagesContainer = findViewById(R.id.collages_container);
        layoutParams = collagesContainer.getLayoutParams();
        if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams containerLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
        int bottomMargin = containerLayoutParams.bottomMargin + LayoutHelper.getNavigationBarHeight();
        containerLayoutParams
                .setMargins(containerLayoutParams.leftMargin, containerLayoutParams.topMargin,
                        containerLayoutParams.rightMargin, bottomMargin);
        collagesContainer.setLayoutParams(containerLayoutParams);
    }

    /**
     * Binds the view to the shared view model and applies the current border state once directly.
     * After that, the border toggle only changes the view model, and the IsShowBorder observer
     * updates both the icon and the view.
     */
    private void initCollagesView() {
        GalleryLog.d(TAG, "initCollagesView");

        mCollagesView.setViewModel(mViewModel);
        mCollagesSelectBorderIcon.setSelected(mViewModel.isShowBorder());
        mCollagesView.updateBorder(mViewModel.isShowBorder());

        LinearLayout selectBorder = findViewById(R.id.collages_select_border);
        selectBorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isShowBorder = mViewModel.isShowBorder();
                mViewModel.showBorder(!isShowBorder);
            }
        });

        ImageView rotate = findViewById(R.id.collages_rotate);
        ImageView mirror = findViewById(R.id.collages_mirror);

        // Rotate and mirror act on CollagesView directly, not through the view model; each click
        // is reported first.
        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportToBigDataUtils.report(ReportToBigDataUtils.COLLAGES_ROTATE_ID);
                mCollagesView.rotate();
            }
        });

        mirror.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportToBigDataUtils.report(ReportToBigDataUtils.COLLAGES_MIRROR_ID);
                mCollagesView.mirror();
            }
        });
    }

    /**
     * On a fresh start, reads the path list extra and asks the view model to auto-crop it; the
     * result arrives through getAutoCropResult. If the view model already holds bitmaps, it shows
     * the collage instead.
     */
    private void initData() {
        GalleryLog.d(TAG, "initData");

        List<Bitmap> selectedPieceBitmaps = mViewModel.getPieceBitmaps();
        if (GalleryUtils.listIsEmpty(selectedPieceBitmaps)) {
            List<String> imagePaths = null;
            Intent intent = getIntent();
            if (intent != null) {
                try {
                    // An ArrayIndexOutOfBoundsException here is treated like a missing extra, so
                    // it ends in the empty-list branch below, which finishes the activity.
                    imagePaths = intent.getStringArrayListExtra("select-item-list");
                } catch (ArrayIndexOutOfBoundsException e) {
                    GalleryLog.d(TAG, "Failed to get imagePaths");
                    imagePaths = new ArrayList<>();
                }
            }
            if (imagePaths == null) {
                imagePaths = new ArrayList<>();
            }
            if (imagePaths.size() == 0) {
                GalleryLog.w(TAG, "image paths are empty!");
                this.finish();
                return;
            }
            mViewModel.requestAutoCrop(imagePaths);
        } else {
            // Posted to the collage area's queue rather than called inline, so showCollages runs
            // after onCreate returns and the first layout has been scheduled.
            mCollagesArea.post(new Runnable() {
                @Override
                public void run() {
                    showCollages();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including recreation after a configuration change, while the view
        // model survives.
        mCollagesView.clear();
    }

    private void setupObservers() {
        GalleryLog.d(TAG, "setupObservers");

        setupPieceSelectionObservers();

        setupSwapAnimationObserver();

        setupSaveResultObserver();

        // Each Event observer reads its content through EventUtils.getNotHandledEventContent and
        // ignores null. Prompts that resolve to an empty string produce no toast.
        mViewModel.getPromptMessage().observe(this, new Observer<Event<PromptMessage>>() {
            @Override
            public void onChanged(Event<PromptMessage> promptMessageEvent) {
                PromptMessage message = EventUtils.getNotHandledEventContent(promptMessageEvent);
                if (message == null) {
                    return;
                }
                String responseMessage = PromptMessage.getString(getResources(), message);
                if (!TextUtils.isEmpty(responseMessage)) {
                    ContextedUtils.showCustomLocationToastQuickly(GalleryUtils.getContext(), responseMessage, 0, 0);
                }
            }
        });

        // A result with 0 or 1 pieces finishes the activity; 2 or more show the collage after
        // layout. The integer pair in the second half of the result is not read here.
        mViewModel.getAutoCropResult().observe(this, new Observer<Pair<List<Pair<Bitmap, RectF>>, Pair<Integer, Integer>>>() {
            @Override
            public void onChanged(Pair<List<Pair<Bitmap, RectF>>, Pair<Integer, Integer>> listPair) {
                if (listPair == null) {
                    return;
                }
                List<Pair<Bitmap, RectF>> result = listPair.first;
                if (result.size() < 2) {
                    finish();
                } else {
                    mCollagesArea.post(new Runnable() {
                        @Override
                        public void run() {
                            showCollages();
                        }
                    });
                }
            }
        });

        mViewModel.getIsShowBorderLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean show) {
                if (null == show) {
                    return;
                }
                mCollagesSelectBorderIcon.setSelected(show);
                mCollagesView.updateBorder(show);
            }
        });
    }

    /**
     * The adapter and the spacing decoration are attached only on the first call, because
     * addItemDecoration would stack another decoration on each repeat. Later calls only show the
     * collage again and scroll the list.
     */
    private void showCollages() {
        GalleryLog.d(TAG, "showCollages");

        if (mCollagesRecyclerView.getAdapter() == null) {
            CollagesAdapter adapter = new CollagesAdapter(mViewModel, mCollagesView);
            mCollagesRecyclerView.setAdapter(adapter);
            mCollagesRecyclerView.addItemDecoration(new TemplateItemDecoration(this));
        }

        mCollagesView.setBackgroundColor(Color.WHITE);
        mCollagesView.show(mCollagesArea);

        // CollagesUtils.selectPosition turns the current template id pair into the list position
        // to scroll to.
        mCollagesRecyclerView.scrollToPosition(CollagesUtils.selectPosition(mViewModel.getTemplateId()));
    }

    /**
     * When the view model reports a saved file, registers it in MediaStore with its path, name,
     * JPEG type and pixel size. The insert runs on the thread pool, and then the file is opened in
     * SinglePhotoActivity and the editor closes. A null path or a missing file ends the flow
     * quietly and leaves the editor open.
     */
    private void setupSaveResultObserver() {
        mViewModel.getSaveResult().observe(this, new Observer<Event<Pair<String, Pair<Integer, Integer>>>>() {
            @Override
            public void onChanged(Event<Pair<String, Pair<Integer, Integer>>> event) {
                Pair<String, Pair<Integer, Integer>> result = EventUtils.getNotHandledEventContent(event);
                if (result == null) {
                    return;
                }
                String path = result.first;
                Pair<Integer, Integer> size = result.second;

                if (path == null) {
                    return;
                }
                final File file = new File(path);
                if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, path);
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.Images.Media.WIDTH, size.first);
                    values.put(MediaStore.Images.Media.HEIGHT, size.second);

                    ContentResolver resolver = getContentResolver();
                    getThreadPool().submit(new InsertImageInfoJob(resolver, values), new FutureListener<Boolean>() {
                        @Override
                        public void onFutureDone(Future<Boolean> future) {
                            // A null or false result counts as failure: only a log line is written
                            // and the editor stays open.
                            if (future.get() == null || !future.get()) {
                                GalleryLog.d(TAG, "Failed to insert image info.");
                                return;
                            }
                            Intent intent = new Intent(getActivityContext(), SinglePhotoActivity.class);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(file), "image/*");
                            IntentExEx.addHwFlags(intent, 16);
                            startActivity(intent);
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Forwards the view model's swap event to CollagesView.startSwapScale.
     */
    private void setupSwapAnimationObserver() {
        mViewModel.getStartSwapAnimationEvent().observe(this, new Observer<Event<Object>>() {
            @Override
            public void onChanged(Event<Object> event) {
                Object content = EventUtils.getNotHandledEventContent(event);
                if (content != null) {
                    mCollagesView.startSwapScale();
                }
            }
        });
    }

    /**
     * Selecting a piece shows the popup tool next to it, and deselecting hides it.
     */
    private void setupPieceSelectionObservers() {
        mViewModel.getPieceSelectedEvent().observe(this, new Observer<Event<Object>>() {
            @Override
            public void onChanged(Event<Object> event) {
                Object content = EventUtils.getNotHandledEventContent(event);
                if (content != null) {
                    showPopupToolWindow();
                }
            }
        });

        mViewModel.getPieceDeSelectedEvent().observe(this, new Observer<Event<Object>>() {
            @Override
            public void onChanged(Event<Object> event) {
                Object content = EventUtils.getNotHandledEventContent(event);
                if (content != null) {
                    hidePopupToolWindow();
                }
            }
        });
    }

    /**
     * Reports the back action with the piece count, as in {Num:3}. The action bar BACK item
     * reports the same id separately from onActionItemClicked.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mViewModel != null) {
            ReportToBigDataUtils.report(ReportToBigDataUtils.COLLAGES_BACK_ID, String
                    .format("{Num:%d}", mViewModel.getPieceBitmaps().size()));
        }
    }

    @Override
    public void onActionItemClicked(Action action) {
        super.onActionItemClicked(action);

        // SAVE reports a record such as {Duration:42000, Num:3, ID:5, Frame:1, Width:1080,
        // Height:1440}. These are milliseconds since onCreate, the piece count, the first half of
        // the template id, the border flag and the view's size.
        switch (action) {
            case SAVE:
                if (mViewModel != null) {
                    ReportToBigDataUtils.report(ReportToBigDataUtils.COLLAGES_SAVE_ID,
                            String.format("{Duration:%d, Num:%d, ID:%d, Frame:%d, Width:%d, Height:%d}",
                                    System.currentTimeMillis() - mStartTime, mViewModel.getPieceBitmaps().size(),
                                    mViewModel.getTemplateId().first, mViewModel.isShowBorder() ? 1 : 0,
                                    mCollagesView.getWidth(), mCollagesView.getHeight()));
                }
                // The popup is hidden before the collage is drawn into the bitmap that the view
                // model saves.
                this.hidePopupToolWindow();
                mViewModel.save(this.createBitmap());
                break;
            case BACK:
                if (mViewModel != null) {
                    ReportToBigDataUtils.report(ReportToBigDataUtils.COLLAGES_BACK_ID, String
                            .format("{Num:%d}", mViewModel.getPieceBitmaps().size()));
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Positions the popup with top-left margins worked out by getPopupLocation. Only the width and
     * height of the visible area rectangle are used.
     */
    private void showPopupToolWindow() {
        if (mPopupTool == null) {
            return;
        }
        Rect areaRect = new Rect();
        mCollagesView.getGlobalVisibleRect(areaRect);

        int popwidth = getResources().getDimensionPixelSize(R.dimen.collages_popup_width);
        int popHeight = getResources().getDimensionPixelSize(R.dimen.collages_popup_height);

        Pair<Integer, Integer> location = getPopupLocation(areaRect, mCollagesView.getSelectedPiecePosition(),
                popwidth, popHeight, mCollagesView.getBorderWidth());
        mPopupTool.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPopupTool.getLayoutParams();
        layoutParams.setMargins(location.first, location.second, 0, 0);
        mPopupTool.setLayoutParams(layoutParams);
    }

    private void hidePopupToolWindow() {
        if (mPopupTool != null) {
            mPopupTool.setVisibility(View.GONE);
        }
    }

    /**
     * The popup goes above the piece unless the piece's top sits on the border (within 1 px)
     * without the piece also spanning the full area height (within 2 px); in that case it goes
     * below. For example, in a 1000×1000 area with a 10 px border, piece (10,10,490,490) has top −
     * border = 0 and a height mismatch of 500, so the popup goes below.
     */
    private Pair<Integer, Integer> getPopupLocation(Rect areaRect, Rect selectedPosition, int popWidth, int popHeight,
      int borderWidth) {
        boolean isAboveArea = Math.abs(selectedPosition.top - borderWidth) > 1 || Math.abs(
                selectedPosition.bottom - selectedPosition.top + 2 * borderWidth - areaRect.bottom + areaRect.top)
                <= 2;
        int adjustValue = this.getResources().getDimensionPixelSize(R.dimen.collage_piece_border_width);
        // Continuing the example with an adjust value of 4 and a popHeight of 120: the offset is
        // +64, so the centre Y is 490 + 64 = 554. That stays under the limit of 1000 − 60 = 940.
        int areaAdjust = isAboveArea ? (-adjustValue - popHeight / 2) : (adjustValue + popHeight / 2);
        int popLocationY = (isAboveArea ? selectedPosition.top : selectedPosition.bottom) + areaAdjust;

        // 调整到显示区域内
        popLocationY = isAboveArea ? Math.max(popLocationY, popHeight / 2) : Math.min(popLocationY, areaRect.bottom - areaRect.top - popHeight / 2);
        int popLocationX = (selectedPosition.left + selectedPosition.right) / 2; // 中心点
        popLocationX = Math.min(Math.max(popLocationX, popWidth / 2), areaRect.right - areaRect.left - popWidth / 2); // 调整到显示区域内

        // Turns the clamped centre into the top-left corner used as margins. In the example, a
        // popWidth of 300 and centre (250, 554) give (100, 494).
        int popTopLeftY = popLocationY - popHeight / 2;
        int popTopLeftX = popLocationX - popWidth / 2;
        return new Pair<>(popTopLeftX, popTopLeftY);
    }

    /**
     * Draws CollagesView at its on-screen size and converts the pixels to sRGB in place, then
     * scales the result to 1440 pixels wide. For example, a 1080×1440 view gets a scale of 1.333
     * and becomes 1440×1920. clearHandling and invalidate run first; draw paints onto the canvas
     * right away and does not wait for the invalidate.
     */
    private Bitmap createBitmap() {
        this.mCollagesView.clearHandling();
        this.mCollagesView.invalidate();

        Bitmap resultBitmap;

        resultBitmap = Bitmap.createBitmap(mCollagesView.getWidth(), mCollagesView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        mCollagesView.draw(canvas);

        float scale = 1440.0F / (float)mCollagesView.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        DisplayEngine.transformColorSpaceToSrgb(resultBitmap, resultBitmap);
        // Height is scaled by the same factor, which keeps the aspect ratio; filter=true smooths
        // the resampling.
        return Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight(), matrix, true);
    }

    /**
     * Sets fontScale to 1 on the incoming configuration and builds the base context from it, so
     * text on this screen ignores the user's font size setting.
     */
    @Override
    protected void attachBaseContext(Context cxt) {
        if (cxt == null) {
            return;
        }
        Resources res = cxt.getResources();
        Configuration configuration = res.getConfiguration();
        if (res.getConfiguration().fontScale != 1) {
            res.getConfiguration().fontScale = 1;
        }
        super.attachBaseContext(cxt.createConfigurationContext(configuration));
    }

    /**
     * Inserts the saved collage's MediaStore row on the thread pool. It returns false only when
     * given a null resolver or null values, and true after the insert, whatever uri the insert
     * returns.
     */
    private static class InsertImageInfoJob extends BaseJob<Boolean> {

        private ContentResolver mContentResolver;

        private ContentValues mValues;

        InsertImageInfoJob(ContentResolver resolver, ContentValues values) {
            this.mContentResolver = resolver;
            this.mValues = values;
        }

        @Override
        public Boolean run(ThreadPool.JobContext jobContext) {
            if (mContentResolver == null || mValues == null) {
                return false;
            }
            mContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mValues);
            return true;
        }

        @Override
        public String workContent() {
            return "insert image info";
        }
    }
}
