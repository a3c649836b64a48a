/*
 * Provides the collages feature entry points for a host activity. prepare creates an
 * activity-scoped SelectMaterialViewModel and subscribes to its events, and apply hands it a
 * SelectionManager and triggers its apply step. prepare has to run first; without it, apply only
 * logs and returns. The observers turn the view model's events into actions: opening the collage
 * screen with file paths, showing a toast message, or starting an image download.
 */
package com.huawei.photos.feature.collages;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.feature.collages.ICollagesBundleFeature;

import java.util.List;

/**
 * Collages bundle feature implementation.
 */
public class CollagesBundleFeatureImpl implements ICollagesBundleFeature {
    private static final String TAG = "CollagesBundleFeatureImpl";

    /**
     * Set by prepare; it stays null until then.
     */
    private SelectMaterialViewModel mSelectMaterialViewModel;

    public CollagesBundleFeatureImpl() {
        // do nothing
    }

    @Override
    public void prepare(FragmentActivity activity) {
        // The activity has to implement GalleryContext, or this cast throws ClassCastException.
        GalleryContext context = (GalleryContext) activity;
        ThreadPool threadPool = context.getThreadPool();
        DataManager dataManager = context.getDataManager();
        SelectMaterialViewModelFactory factory = new SelectMaterialViewModelFactory(threadPool, dataManager);
        // ViewModelProviders scopes the model to the activity, so repeated prepare calls on the
        // same activity get the same instance.
        mSelectMaterialViewModel = ViewModelProviders.of(activity, factory).get(SelectMaterialViewModel.class);
        setupObservers(activity);
    }

    @Override
    public void apply(SelectionManager selectionManager) {
        if (mSelectMaterialViewModel == null) {
            GalleryLog.d(TAG, "mSelectMaterialViewModel is null, has not prepared ?");
            return;
        }
        mSelectMaterialViewModel.setSelectionManager(selectionManager);
        mSelectMaterialViewModel.apply();
    }

    @Override
    public void startSelectMaterialActivity(Activity activity) {
        CollagesUtils.startSelectMaterialActivity(activity);
    }

    private void setupObservers(final FragmentActivity activity) {
        // Each observer is added only if the LiveData has none yet, so calling prepare again does
        // not register duplicates.
        if (!mSelectMaterialViewModel.getApplyEvent().hasObservers()) {
            mSelectMaterialViewModel.getApplyEvent().observe(activity, new Observer<Event<List<String>>>() {
                @Override
                public void onChanged(Event<List<String>> event) {
                    // A null content means there is nothing to act on, and the event is ignored.
                    List<String> paths = EventUtils.getNotHandledEventContent(event);
                    if (paths != null && activity != null) {
                        CollagesUtils.startCollagesActivity(activity, paths);
                    }
                }
            });
        }

        if (!mSelectMaterialViewModel.getPromptMessage().hasObservers()) {
            mSelectMaterialViewModel.getPromptMessage().observe(activity, new Observer<Event<PromptMessage>>() {
                @Override
                public void onChanged(Event<PromptMessage> event) {
                    PromptMessage promptMessage = EventUtils.getNotHandledEventContent(event);
                    if (promptMessage != null) {
                        Context context;
                        try {
                            // The message text is resolved from the resources of the split named
                            // Collages. If that split cannot be found, NameNotFoundException is
                            // caught and only logged, and no toast is shown.
                            context = activity.createContextForSplit("Collages");
                            String message = PromptMessage.getString(context.getResources(), promptMessage);
                            if (!TextUtils.isEmpty(message)) {
                                // Empty messages show nothing; the toast is shown with the context
                                // from GalleryUtils, not with the split context.
                                ContextedUtils.showCustomLocationToastQuickly(
                                        GalleryUtils.getContext(), message, 0, 0);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            GalleryLog.e(TAG, "collages not found");
                        }
                    }
                }
            });
        }

        if (!mSelectMaterialViewModel.getDownloadEvent().hasObservers()) {
            mSelectMaterialViewModel.getDownloadEvent().observe(activity, new Observer<Event<List<MediaItem>>>() {
                @Override
                public void onChanged(Event<List<MediaItem>> event) {
                    List<MediaItem> mediaItems = EventUtils.getNotHandledEventContent(event);
                    if (mediaItems != null && activity != null) {
                        CollagesUtils.downloadCollageImages(activity, mSelectMaterialViewModel, mediaItems);
                    }
                }
            });
        }
    }
}
