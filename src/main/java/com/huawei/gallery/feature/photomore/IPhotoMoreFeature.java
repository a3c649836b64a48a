/*
 * Declares the link between the photo page and a separately loaded photo-more feature. The page
 * forwards lifecycle events, touch and scroll gestures, configuration and navigation-bar changes,
 * and the current item with its bitmap. The feature reports back through an outer delegate that
 * the page sets. CLASS_PATH and FEATURE_ENTRY_CLASS_PATH are the two names PhotoMorePolicy hands
 * to the loader.
 */
package com.huawei.gallery.feature.photomore;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.ui.MoveState;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.feature.IFeature;

import java.util.Optional;

public interface IPhotoMoreFeature extends IFeature {
    public static final String CLASS_PATH = "com.huawei.gallery.feature.photomore.IPhotoMoreFeature";
    public static final String FEATURE_ENTRY_CLASS_PATH = "com.huawei.gallery.photomore.featurelayer.PhotoMoreFeatureEntry";
    public static final int SCROLL_Y_ORI = 1;

    /**
     * Callbacks the feature uses to query and drive its host. Because most methods have defaults,
     * a host must implement only five: the mode query, quit, download-origin, status change and
     * cinemagraph hooks.
     */
    public interface IPhotoMoreFeatureOuterDelegate {
        default void onDown(float x, float y) {
        }

        default void onUp() {
        }

        boolean isInPhotoMoreMode();

        void onQuitPhotoMoreMode(boolean z, int i);

        /**
         * Both snap checks default to false, so a host that does not override them never reports
         * snapping to a neighbour image.
         */
        default boolean isSnapToNeighborImage() {
            return false;
        }

        default boolean isSnapToNeighborImage(boolean toRight, boolean snap) {
            return false;
        }

        /**
         * The default is empty, meaning the scroll produces no move state.
         */
        default Optional<MoveState> onScrollHorizontal(int scrollX) {
            return Optional.empty();
        }

        boolean onDownloadOrigin();

        default boolean isCommentEnable() {
            return false;
        }

        default void onEditCommentClicked() {
        }

        void changePhotoMoreStatus();

        /**
         * The default is an empty string rather than null, so the result can be used directly.
         */
        default String getCurrentCommentInfo() {
            return "";
        }

        void onCinemaGraphSelected(String fileUri);
    }

    void beginToEnterPhotoMore();

    /**
     * Keyed lookup typed as Object, so callers must cast the result to the type they expect for
     * that key.
     */
    Object get(String key);

    void initPhotoMoreFeatureManager(AbstractGalleryActivity activity, Context context, ViewGroup viewGroup, int rootPadding);

    boolean isInPhotoMoreMode();

    void leavePhotoMore(boolean withAnimation, int moveDirection);

    void onConfigurationChanged(Configuration configuration);

    void onCreate();

    void onDestroy();

    void onNavigationBarChanged(boolean isVisible, int height);

    void onPause();

    void onPhotoPageDown(float x, float y);

    void onPhotoPageUp();

    void onResume();

    boolean scroll(float x, float y, float distanceX, float distanceY);

    void setBitmap(Bitmap bitmap);

    void setCurrentItem(MediaItem mediaItem, Bitmap bitmap);

    void setDefaultVisibility();

    void setInitStateForStateMachine();

    /**
     * The delegate is the feature's only route back to the page, so it is set through this method
     * rather than through initialisation.
     */
    void setPhotoMoreFeatureOuterDelegate(IPhotoMoreFeatureOuterDelegate iPhotoMoreFeatureOuterDelegate);
}
