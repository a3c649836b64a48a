/*
 * Hosts a photo picker fragment above a dock that shows the chosen items, and lets the user apply
 * 2 to 9 of them or cancel. A SelectMaterialViewModel owns the selection and all events. The
 * activity builds views and then observes the view model's LiveData for selected paths, prompts,
 * downloads, cancel and apply. Each selected-paths update is diffed against the adapter's list and
 * dispatched through PathListUpdateCallback, while the counter, empty tip and apply button follow
 * the new size. onCreate must create the view model before initViews and setupObservers, since
 * both read it.
 */
package com.huawei.photos.feature.collages;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.gallery3d.data.albumset.GalleryCommonVirtualAlbumSet;
import com.android.gallery3d.data.GallerySource;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.ui.EmptySupportRecyclerView;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.UIUtils;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectMaterialActivity extends AbstractGalleryActivity {
    private static final String TAG = LogTags.getAppTag("SelectMaterialActivity");

    private TextView mApplyTextView;

    private TextView mEmptyTipsTextView;

    private RelativeLayout mSelectedDockLayout;

    private RelativeLayout mActionsLayout;

    private TextView mSelectedCountTextView;

    private EmptySupportRecyclerView mSelectedMediaView;

    private SelectMaterialAdapter mSelectedMediaAdapter;

    private SelectMaterialViewModel mSelectMaterialViewModel;

    /**
     * Wall-clock time in ms of the last accepted apply tap, 0 until the first one. It is used to
     * ignore taps less than 500 ms apart.
     */
    private long mLastApplyClickedTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GalleryLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_collage_material_activity);
        // Portrait orientation (1) is requested unless the device defaults to landscape.
        if (!LayoutHelper.isDefaultLandOrientationProduct()) {
            setRequestedOrientation(1);
        }
        ThreadPool threadPool = getThreadPool();
        // The factory passes the thread pool and data manager into the view model.
        // ViewModelProviders returns the same instance after a configuration change, so the
        // selection survives rotation.
        this.mSelectMaterialViewModel = ViewModelProviders.of(this, new SelectMaterialViewModelFactory(threadPool, getDataManager())).get(SelectMaterialViewModel.class);
        startFragment(savedInstanceState);
        initViews();
        setupObservers();
        GalleryLog.d(TAG, "onCreate end");
    }

    private void startFragment(Bundle savedInstanceState) {
        GalleryLog.d(TAG, "startFragment");
        Bundle extras = getIntentExtras(savedInstanceState);
        // On first launch a new SelectPhotoFragment is added under the class-name tag. After
        // recreation the fragment manager has already restored it, so it is looked up by that tag
        // instead of being added a second time.
        if (savedInstanceState == null) {
            this.mContent = new SelectPhotoFragment();
            this.mContent.setArguments(extras);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.albumpicker, this.mContent, getClass().getSimpleName());
            transaction.commit();
            return;
        }
        this.mContent = GalleryUtils.getContentFragment(getSupportFragmentManager(), getClass().getSimpleName());
    }

    /**
     * Turns the launching intent into picker arguments. A null intent finishes the activity and
     * yields an empty bundle. Otherwise the all-images virtual album is used as media-path only if
     * the caller gave none, and the multi-pick flags and the limit of 9 are always set.
     */
    private Bundle getIntentExtras(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return new Bundle();
        }
        // The child index is the ordinal of VIRTUAL_ALL_IMAGE, so reordering that enum changes
        // which album opens.
        Path restoreSetPath = Path.fromString("/gallery/album/virtual/common/*");
        String encodedSet = GallerySource.encodeGalleryAlbumSet(restoreSetPath.getChild(GalleryCommonVirtualAlbumSet.VirtualAlbumType.VIRTUAL_ALL_IMAGE.ordinal()).toString(), GallerySource.determineType(this, intent));
        if (!intent.hasExtra("media-path")) {
            intent.putExtra("media-path", encodedSet);
        }
        intent.putExtra("get-content", true);
        intent.putExtra("max-select-count", 9);
        intent.putExtra("support-multipick-items", true);
        intent.putExtra("return-uris-for-multipick", true);
        return intent.getExtras();
    }

    /**
     * Sizes the dock and wires up the selected-items strip, the counter, and the cancel and apply
     * buttons.
     */
    private void initViews() {
        this.mSelectedDockLayout = (RelativeLayout) findViewById(R.id.select_collage_material_view);
        ViewGroup.LayoutParams layoutParams = this.mSelectedDockLayout.getLayoutParams();
        // If the dock's params are not RelativeLayout params, the method returns before any other
        // view is looked up.
        if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
        // Dock height is the sum of two system dimensions and 72 dp converted to pixels. The
        // bottom margin keeps the dock above the navigation bar.
        params.height = (UIUtils.getSystemDimen(this, 33620185) + CollagesUtils.dp2Px(this, 72)) + UIUtils.getSystemDimen(this, 33620173);
        params.setMargins(0, 0, 0, GalleryUtils.getNavigationBarHeight(this));
        this.mSelectedDockLayout.setLayoutParams(params);
        this.mEmptyTipsTextView = (TextView) findViewById(R.id.jigsaw_drag_tips_text);
        // The tip is formatted with 2 and 9, the same bounds that updateApply enforces.
        this.mEmptyTipsTextView.setText(getString(R.string.jigsaw_drag_tips_content, new Object[]{Integer.valueOf(2), Integer.valueOf(9)}));
        this.mActionsLayout = (RelativeLayout) findViewById(R.id.action_buttons);
        this.mApplyTextView = (TextView) findViewById(R.id.jigsaw_apply_material);
        this.mApplyTextView.setText(getString(R.string.jigsaw_apply).toUpperCase(Locale.getDefault()));
        this.mSelectedCountTextView = (TextView) findViewById(R.id.material_selected_count);
        this.mSelectedMediaView = (EmptySupportRecyclerView) findViewById(R.id.selected_images);
        // Horizontal orientation (0), not reversed, so chosen items appear in list order.
        this.mSelectedMediaView.setLayoutManager(new LinearLayoutManager(this, 0, false));
        // The adapter gets the view model so that each thumbnail's delete mark can toggle its
        // path.
        this.mSelectedMediaAdapter = new SelectMaterialAdapter(getDataManager(), this.mSelectMaterialViewModel);
        this.mSelectedMediaView.setAdapter(this.mSelectedMediaAdapter);
        this.mSelectedMediaView.setItemAnimator(new DefaultItemAnimator());
        this.mSelectedMediaView.addItemDecoration(new SelectedMediaItemDecoration(this));
        TextView cancelImageView = (TextView) findViewById(R.id.jigsaw_cancel_material);
        cancelImageView.setText(getString(R.string.jigsaw_cancel).toUpperCase(Locale.getDefault()));
        cancelImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel only notifies the view model. The activity finishes when the cancel event
                // comes back through setupNavigationObservers.
                SelectMaterialActivity.this.mSelectMaterialViewModel.cancel();
            }
        });
        this.mApplyTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SelectMaterialActivity.this.onApplyClicked();
            }
        });
    }

    /**
     * Ignores repeated taps. A tap is accepted if 500 ms or more have passed since the last
     * accepted one, or if the clock reads at or before that time. For example, with the last tap
     * at 10000, a tap at 10300 (difference 300) is logged and ignored, and a tap at 10600 is
     * accepted.
     */
    private void onApplyClicked() {
        long nowTimestamp = System.currentTimeMillis();
        if (nowTimestamp <= this.mLastApplyClickedTime || nowTimestamp - this.mLastApplyClickedTime >= 500) {
            // An accepted tap is still dropped while the view model reports an apply in progress.
            // The timestamp is recorded only when apply() is actually called.
            if (this.mSelectMaterialViewModel.isHandlingApply()) {
                GalleryLog.d(TAG, "SelectMaterialViewModel is handling one apply request");
                return;
            }
            this.mLastApplyClickedTime = System.currentTimeMillis();
            this.mSelectMaterialViewModel.apply();
            return;
        }
        GalleryLog.d(TAG, "Apply Clicked too fast:" + (nowTimestamp - this.mLastApplyClickedTime));
    }

    private void updateApply(int selectedCount) {
        // Apply is enabled only for 2 to 9 items inclusive, so 1 or 10 disables it.
        if (selectedCount < 2 || selectedCount > 9) {
            disableApply();
        } else {
            enableApply();
        }
    }

    private void enableApply() {
        this.mApplyTextView.setClickable(true);
        this.mApplyTextView.setAlpha(1.0f);
    }

    private void disableApply() {
        // Clickable is turned off as well as dimmed, so a disabled button ignores taps rather than
        // only looking faded.
        this.mApplyTextView.setClickable(false);
        this.mApplyTextView.setAlpha(0.5f);
    }

    private void setupObservers() {
        setupNavigationObservers();
        setupDataEventObservers();
        // Observers are tied to this activity's lifecycle, so they stop with it and receive the
        // latest value again after recreation.
        this.mSelectMaterialViewModel.getPromptMessage().observe(this, new Observer<Event<PromptMessage>>() {
            public void onChanged(Event<PromptMessage> event) {
                PromptMessage promptMessage = EventUtils.getNotHandledEventContent(event);
                if (promptMessage != null) {
                    String message = PromptMessage.getString(SelectMaterialActivity.this.getResources(), promptMessage);
                    // Only non-null event content is shown, and a message that resolves to an
                    // empty string shows no toast.
                    if (!TextUtils.isEmpty(message)) {
                        // The toast's vertical offset is the dock height plus the actions layout
                        // height plus a system dimension, which places it above both.
                        ContextedUtils.showCustomLocationToastQuickly(GalleryUtils.getContext(), message, 0, ((SelectMaterialActivity.this.mSelectedDockLayout.getHeight() + SelectMaterialActivity.this.mActionsLayout.getHeight()) + UIUtils.getSystemDimen(SelectMaterialActivity.this, 33620184)));
                    }
                }
            }
        });
        this.mSelectMaterialViewModel.getDownloadEvent().observe(this, new Observer<Event<List<MediaItem>>>() {
            public void onChanged(Event<List<MediaItem>> event) {
                List<MediaItem> noEmptyItems = (List) EventUtils.getNotHandledEventContent(event);
                if (noEmptyItems != null) {
                    // Items from the download event are passed to CollagesUtils together with the
                    // view model.
                    CollagesUtils.downloadCollageImages(SelectMaterialActivity.this, SelectMaterialActivity.this.mSelectMaterialViewModel, noEmptyItems);
                }
            }
        });
    }

    private void setupDataEventObservers() {
        // The current value is applied once before observing, so a retained selection fills the
        // strip at once. The observer's first call then diffs equal lists.
        List<Path> initialPaths = (List) this.mSelectMaterialViewModel.getSelectedPaths().getValue();
        // A null value counts as empty. With zero paths the adapter is left unchanged, and only
        // the counter and apply state are set.
        if (initialPaths == null) {
            initialPaths = new ArrayList<>();
        }
        if (initialPaths.size() > 0) {
            this.mSelectedMediaAdapter.getItemList().clear();
            this.mSelectedMediaAdapter.getItemList().addAll(initialPaths);
            this.mSelectedMediaAdapter.notifyDataSetChanged();
        }
        // The counter shows the size over 9, for example 3 and 9 passed to the fraction string.
        this.mSelectedCountTextView.setText(getString(R.string.fraction, new Object[]{Integer.valueOf(initialPaths.size()), Integer.valueOf(9)}));
        updateApply(initialPaths.size());
        this.mSelectMaterialViewModel.getSelectedPaths().observe(this, new Observer<List<Path>>() {
            public void onChanged(List<Path> selectedMediaItems) {
                if (selectedMediaItems == null) {
                    selectedMediaItems = new ArrayList();
                }
                // The diff must be computed before the list is replaced, because the callback is
                // given the adapter's current list. detectMoves is true, so reorders arrive as
                // move events.
                DiffUtil.DiffResult result = DiffUtil.calculateDiff(new PathDiffCallback(SelectMaterialActivity.this.mSelectedMediaAdapter.getItemList(), selectedMediaItems), true);
                SelectMaterialActivity.this.mSelectedMediaAdapter.getItemList().clear();
                SelectMaterialActivity.this.mSelectedMediaAdapter.getItemList().addAll(selectedMediaItems);
                // Updates are dispatched after the swap, so the notify calls see the new contents.
                // A single insert also scrolls the strip to it.
                result.dispatchUpdatesTo(new PathListUpdateCallback(SelectMaterialActivity.this.mSelectedMediaAdapter, SelectMaterialActivity.this.mSelectedMediaView));
                SelectMaterialActivity.this.mSelectedCountTextView.setText(SelectMaterialActivity.this.getString(R.string.fraction, new Object[]{Integer.valueOf(selectedMediaItems.size()), Integer.valueOf(9)}));
                // An empty selection makes the strip INVISIBLE (4), which keeps its space, and
                // shows the tip. A non-empty one does the reverse.
                if (selectedMediaItems.size() == 0) {
                    SelectMaterialActivity.this.mSelectedMediaView.setVisibility(4);
                    SelectMaterialActivity.this.mEmptyTipsTextView.setVisibility(0);
                    SelectMaterialActivity.this.updateApply(0);
                    return;
                }
                SelectMaterialActivity.this.mSelectedMediaView.setVisibility(0);
                SelectMaterialActivity.this.mEmptyTipsTextView.setVisibility(4);
                SelectMaterialActivity.this.updateApply(selectedMediaItems.size());
            }
        });
    }

    private void setupNavigationObservers() {
        // Cancel finishes the activity whenever the event fires. Apply starts the collages
        // activity only when the path list is non-null.
        this.mSelectMaterialViewModel.getCancelEvent().observe(this, new Observer<Event<Object>>() {
            public void onChanged(Event<Object> event) {
                SelectMaterialActivity.this.finish();
            }
        });
        this.mSelectMaterialViewModel.getApplyEvent().observe(this, new Observer<Event<List<String>>>() {
            public void onChanged(Event<List<String>> event) {
                List<String> selectedPaths = (List) EventUtils.getNotHandledEventContent(event);
                if (selectedPaths != null) {
                    CollagesUtils.startCollagesActivity(SelectMaterialActivity.this, selectedPaths);
                }
            }
        });
    }
}
