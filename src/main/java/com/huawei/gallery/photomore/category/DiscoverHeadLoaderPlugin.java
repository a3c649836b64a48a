/*
 * Shows one discover section of the photo info panel: a titled row of albums of the type the
 * subclass picks through getAlbumType. setCurrentItem hands the item's id info to the shared
 * DiscoverHeadDataLoader and decides whether the section may show. getView lazily inflates a
 * hidden root, and start then either fills it through updateDiscoverAlbum or hides it, so getView
 * must come first. updateDiscoverAlbum builds the view holder once and reuses it, hiding the
 * section when nothing is loaded. Tapping the label opens the album-set screen, tapping an item
 * opens that album, and tapping an item name can open a rename dialog.
 */
package com.huawei.gallery.photomore.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DataModifiedParams;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.album.GalleryMediaTimegroupAlbum;
import com.android.gallery3d.gadget.FACardManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.huawei.gallery.ablumlist.adapter.WrapGridLayoutManager;
import com.huawei.gallery.app.PeopleDetailAlbumActivity;
import com.huawei.gallery.feature.discover.DiscoverPolicy;
import com.huawei.gallery.photomore.GalleryMediaIdInfo;
import com.huawei.gallery.photomore.PhotoInfoManager;
import com.huawei.gallery.photomore.PhotoInfoPlugin;
import com.huawei.gallery.photomore.PhotoMoreUtils;
import com.huawei.gallery.photoshare.DiscoverHeadDataLoader;
import com.huawei.gallery.photoshare.classify.newsdk.CloudSyncSdkSyncHelper;
import com.huawei.gallery.photoshare.ui.IRelationRenameListener;
import com.huawei.gallery.photoshare.ui.PhotoShareDialogHelper;
import com.huawei.gallery.photoshare.ui.PluginRecyclerViewAdapter;
import com.huawei.gallery.photoshare.ui.RecyclerViewAdapter;
import com.huawei.gallery.photoshare.ui.RelationRenameDialogHelper;
import com.huawei.gallery.photoshare.ui.StoryRecyclerViewAdapter;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.logutils.LogUtils;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import java.util.Optional;

public abstract class DiscoverHeadLoaderPlugin extends PhotoInfoPlugin {
    /**
     * Prefix that wraps the media path of PHOTOMORE_PEOPLE sets in the label click handler.
     */
    private static final String COMBO_GROUP = "/combo/gallery/album/category/";
    private static final int DEFAULT_CACHE_SIZE = 0;
    /**
     * hasMore compares against this in landscape, but portrait uses the literal 3 rather than
     * PORT_DISPLAY_LIMIT.
     */
    private static final int LAND_DISPLAY_LIMIT = 5;
    private static final int PORT_DISPLAY_LIMIT = 3;
    private static final String TAG = LogTags.getPhotoMore("DiscoverHeadLoaderPlugin");
    /**
     * Last non-zero loaded count, kept so onConfigurationChanged can recompute the more label
     * without reloading.
     */
    private int mAlbumCount;
    /**
     * Set only when a story entry builds its grid; other entries leave it untouched.
     */
    protected int mCurrentSpanCount;
    private DiscoverHeadDataLoader mDataLoader;
    private boolean mIsPhone;
    private boolean mIsTahiti;
    protected WrapGridLayoutManager mLayoutManager;
    private View mView;
    /**
     * Built on the first successful update and reused afterwards; its album set stays the one it
     * was built with.
     */
    private ClassifyViewHolder mViewHolder;

    /**
     * Binds the title, the more text, the arrow and the album row inside the plugin root, and
     * serves as the click listener of the label area.
     */
    private static class ClassifyViewHolder implements View.OnClickListener {
        private final DiscoverHeadDataLoader.AlbumSet albumSet;
        private final ImageView arrow;
        private final RecyclerView classifyView;
        /**
         * Appended to the album set's media path on label click and replaced on every update
         * through setId.
         */
        private int id;
        private final View labelRoot;
        private final TextView more;
        private final View root;
        private RecyclerViewAdapter recyclerItemViewAdapter;
        private final TextView title;

        private ClassifyViewHolder(View root, DiscoverHeadDataLoader.AlbumSet albumSet, int id, boolean hasMore) {
            this.root = root;
            this.albumSet = albumSet;
            this.id = id;
            this.title = (TextView) root.findViewById(R.id.classify_title);
            this.more = (TextView) root.findViewById(R.id.classify_more);
            this.arrow = (ImageView) root.findViewById(R.id.classify_arrow);
            this.classifyView = (RecyclerView) root.findViewById(R.id.classify_content);
            this.labelRoot = root.findViewById(R.id.discover_classify_layout_label_root);
            setMoreAvailable(hasMore);
        }

        /**
         * Hiding the more text also removes the click listener, so the label is not tappable when
         * everything already fits.
         */
        private void setMoreAvailable(boolean isVisible) {
            if (isVisible) {
                this.labelRoot.setOnClickListener(this);
                this.more.setVisibility(View.VISIBLE);
                this.arrow.setVisibility(View.VISIBLE);
                return;
            }
            this.labelRoot.setOnClickListener(null);
            this.more.setVisibility(View.GONE);
            this.arrow.setVisibility(View.GONE);
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setVisible(boolean visible) {
            if (this.root != null) {
                this.root.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Builds the target path from the set path and the current id: a set path "X" with id 42
         * gives "X/42", and for PHOTOMORE_PEOPLE it becomes
         * "/combo/gallery/album/category/{X/42}".
         */
        public void onClick(View view) {
            if (view == null) {
                GalleryLog.error(DiscoverHeadLoaderPlugin.TAG, "[onClick] view is null.");
                return;
            }
            GalleryLog.debug(DiscoverHeadLoaderPlugin.TAG, "item clicked.");
            Bundle data = new Bundle();
            ReportToBigDataUtils.reportForDiscoverAlbumSet(this.albumSet);
            // Renaming is offered only for the PEOPLE entry, not for PHOTOMORE_PEOPLE.
            boolean isSupportRename = this.albumSet.entry == DiscoverHeadDataLoader.DiscoverAlbumSet.PEOPLE;
            data.putBoolean("support-rename", isSupportRename);
            data.putBoolean("local-only", !PhotoShareUtils.isSupportPhotoShare());
            boolean isTagTypePath = this.albumSet.entry == DiscoverHeadDataLoader.DiscoverAlbumSet.PHOTOMORE_PEOPLE;
            String mediaPath = this.albumSet.getMediaSetPath() + "/" + this.id;
            if (isTagTypePath) {
                mediaPath = COMBO_GROUP + "{" + mediaPath + "}";
            }
            data.putString("media-path", mediaPath);
            data.putInt("album-id", this.albumSet.getAlbumName());
            ReportToBigDataUtils.report(ReportToBigDataUtils.MORE_PHOTO_ALBUM_SET);
            Class<?> targetClass;
            if (isTagTypePath) {
                targetClass = DiscoverPolicy.getDiscoverFeatureInstance().getPhotoShareTagAlbumSetActivityClass().orElse(null);
            } else {
                targetClass = DiscoverPolicy.getDiscoverFeatureInstance().getDiscoverMoreAlbumActivityClass().orElse(null);
            }
            // The discover feature may supply no activity for this path type, in which case
            // nothing is launched.
            if (targetClass == null) {
                GalleryLog.debug(DiscoverHeadLoaderPlugin.TAG, "Target activity is not found.");
                return;
            }
            Intent intent = new Intent(view.getContext(), targetClass);
            intent.putExtras(data);
            GalleryUtils.startActivityCatchSecurityEx(view.getContext(), intent);
        }
    }

    /**
     * A new instance is attached on every update, so item clicks always use the album set passed
     * in the latest update.
     */
    private static class MyOnItemClickListener implements RecyclerViewAdapter.OnItemClickListener {
        DiscoverHeadDataLoader.AlbumSet album;
        Context context;

        private MyOnItemClickListener(DiscoverHeadDataLoader.AlbumSet album, Context context) {
            this.album = album;
            this.context = context;
        }

        public void onItemClick(View v, final int position) {
            if (v == null) {
                GalleryLog.error(DiscoverHeadLoaderPlugin.TAG, "[onItemClick] view is null.");
            } else if (this.album.getLoadedDataCount() != 0) {
                MediaSet set = this.album.getSubMediaSet(position).orElse(null);
                if (set == null) {
                    GalleryLog.warning(DiscoverHeadLoaderPlugin.TAG, "onItemClick set is null");
                    return;
                }
                ReportToBigDataUtils.reportForDiscoverAlbumSet(this.album, position);
                GalleryLog.debug(DiscoverHeadLoaderPlugin.TAG, "PhotoShareMainDataAdapter Path " + set.getPath());
                Bundle data = new Bundle();
                data.putBoolean("get-content", false);
                data.putString("media-path", set.getPath().toString());
                data.putBoolean("local-only", !PhotoShareUtils.isSupportPhotoShare());
                Class<?> targetClass;
                // PHOTOMORE_PEOPLE items open the people detail screen, while all other entries
                // open the photo share album screen.
                if (this.album.entry == DiscoverHeadDataLoader.DiscoverAlbumSet.PHOTOMORE_PEOPLE) {
                    targetClass = DiscoverPolicy.getDiscoverFeatureInstance().getPeopleDetailAlbumActivityClass().orElse(null);
                } else {
                    targetClass = DiscoverPolicy.getDiscoverFeatureInstance().getPhotoShareAlbumActivityClass().orElse(null);
                }
                if (targetClass == null) {
                    GalleryLog.debug(DiscoverHeadLoaderPlugin.TAG, "Target activity is not found.");
                    return;
                }
                Intent intent = new Intent(v.getContext(), targetClass);
                intent.putExtras(data);
                GalleryUtils.startActivityCatchSecurityEx(v.getContext(), intent);
                // When the host is itself a people detail screen, it is finished after the launch,
                // so the new screen replaces it rather than stacking on it.
                if (this.context instanceof PeopleDetailAlbumActivity) {
                    Utils.safeFinishActivity((Activity) this.context);
                }
            }
        }

        /**
         * Registers a rename callback on the shared RelationRenameDialogHelper, then opens the
         * dialog only for time-group albums. The callback looks up the set at the same position
         * again when the rename succeeds.
         */
        public void onItemNameClick(View v, final int position) {
            RelationRenameDialogHelper listener = RelationRenameDialogHelper.getInstance();
            listener.setRenameListener(new IRelationRenameListener() {
                public void onSuccess(String newName) {
                    if (MyOnItemClickListener.this.album.getLoadedDataCount() != 0) {
                        MediaSet set = MyOnItemClickListener.this.album.getSubMediaSet(position).orElse(null);
                        if (set == null) {
                            return;
                        }
                        // A rename is applied only when the name differs from the current one and
                        // passes validation. It is then followed by a classify sync and a card
                        // data-modified notice carrying the album tag suffix and the new name.
                        if (!set.getAblumName().equals(newName) && GalleryUtils.isAlbumNameValid(MyOnItemClickListener.this.context, newName)) {
                            set.rename(newName);
                            CloudSyncSdkSyncHelper.startClassifySync(1);
                            DataModifiedParams params = new DataModifiedParams();
                            params.buildAlbumTag(set.getPath().getSuffix()).buildUpdateText(newName);
                            FACardManager.getInstance().notifyDataModified(3, params);
                        }
                    }
                }

                public void onMerge(String newName, MediaSet album) {
                    PhotoShareDialogHelper helper = PhotoShareDialogHelper.getInstance();
                    // Merging a duplicate name needs a GalleryContext, so for other contexts it
                    // does nothing.
                    if (MyOnItemClickListener.this.context instanceof GalleryContext) {
                        helper.processDuplicateRenaming(newName, album, (GalleryContext) MyOnItemClickListener.this.context);
                    }
                }

                public void onCancel() {
                }
            });
            // The listener above is installed even when no dialog is created here.
            if (this.album.getLoadedDataCount() != 0) {
                MediaSet set = this.album.getSubMediaSet(position).orElse(null);
                if (set instanceof GalleryMediaTimegroupAlbum) {
                    listener.createRenameDialog(((GalleryMediaTimegroupAlbum) set).getRelationShipInfo(), set, this.context, 3);
                }
            }
        }
    }

    /**
     * Key passed to getAlbumSetByType to pick which album set this section shows.
     */
    protected abstract int getAlbumType();

    public DiscoverHeadLoaderPlugin(Context context, PhotoInfoManager manager) {
        super(context, manager);
        // Phone and large-foldable flags are read once and passed to the album adapter when the
        // holder is built.
        this.mIsPhone = !ProductShape.isTabletProduct(this.mContext);
        this.mIsTahiti = ProductShape.isLargeFoldableProduct();
    }

    public void setDataLoader(DiscoverHeadDataLoader dataLoader) {
        this.mDataLoader = dataLoader;
    }

    /**
     * When showing is not supported the root is hidden directly, which requires getView to have
     * created it.
     */
    public void start() {
        if (this.mIsSupportShow) {
            updateDiscoverAlbum(this.mDataLoader);
        } else {
            this.mView.setVisibility(View.GONE);
        }
    }

    /**
     * Inflated once and kept; it starts hidden and becomes visible only when updateDiscoverAlbum
     * finds loaded albums.
     */
    public View getView() {
        if (this.mView == null) {
            View view = View.inflate(this.mContext, R.layout.discover_classify_layout, null);
            view.setVisibility(View.GONE);
            this.mView = view;
        }
        return this.mView;
    }

    /**
     * Asks for a reload only when a loader is set and it reports isFirstSetId.
     */
    public void needReloadAlbumCover() {
        if (this.mDataLoader != null && this.mDataLoader.isFirstSetId()) {
            this.mDataLoader.needReload();
        }
    }

    /**
     * Null items return early without reaching the base class. Only GalleryMediaIdInfo items
     * enable showing, and without a loader mIsSupportShow keeps its previous value.
     */
    public void setCurrentItem(MediaItem item) {
        if (item == null) {
            GalleryLog.error(TAG, "[setsetCurrentItem] MediaItem is null.");
            return;
        }
        super.setCurrentItem(item);
        if (this.mDataLoader == null) {
            GalleryLog.warning(TAG, "[setCurrentItem] lack data loader for discover plugin");
        } else if (item instanceof GalleryMediaIdInfo) {
            this.mIsSupportShow = true;
            this.mDataLoader.setIdInfo((GalleryMediaIdInfo) item);
        } else {
            GalleryLog.warning(TAG, "unKnownMediaSet Path is " + item.getPath() + ":: Name is" + LogUtils.garbleFileName(item.getName()));
            this.mIsSupportShow = false;
        }
    }

    /**
     * Needs both a loader and an inflated root; the id for the holder comes from the plugin's own
     * loader field, which is the loader start passes in.
     */
    public final void updateDiscoverAlbum(DiscoverHeadDataLoader dataLoader) {
        if (dataLoader == null || this.mView == null) {
            GalleryLog.warning(TAG, "[updateDiscoverAlbum] lack data loader OR view for discover plugin");
            return;
        }
        DiscoverHeadDataLoader.AlbumSet album = dataLoader.getAlbumSetByType(getAlbumType()).orElse(null);
        if (album == null) {
            GalleryLog.error(TAG, "updateDiscoverAlbum: album is null");
            return;
        }
        int loadedDataCount = album.getLoadedDataCount();
        // The holder is built before the count check, so it exists even when the first update
        // finds nothing loaded.
        this.mViewHolder = checkViewHolder(this.mViewHolder, album, this.mDataLoader.getCurrentInfoId(), hasMore(loadedDataCount), showLabel(loadedDataCount)).orElse(null);
        // With nothing loaded the section is hidden, listeners are told it vanished, and any
        // running animation is cleared.
        if (loadedDataCount == 0) {
            notifyVisibilityChange(false);
            this.mView.setVisibility(View.GONE);
            this.mView.clearAnimation();
        } else if (this.mViewHolder != null) {
            this.mViewHolder.setMoreAvailable(hasMore(loadedDataCount));
            notifyVisibilityChange(true);
            this.mView.setVisibility(View.VISIBLE);
            this.mViewHolder.recyclerItemViewAdapter.setEntry(album, this.mViewHolder.classifyView);
            this.mAlbumCount = loadedDataCount;
        }
    }

    // Portrait shows up to 3 albums, landscape up to 5.
    protected boolean hasMore(int loadedDataCount) {
        boolean isMore = true;
        // Orientation 1 is portrait; every other value takes the landscape limit, so 4 albums give
        // true in portrait and false in landscape.
        if (1 == this.mContext.getResources().getConfiguration().orientation) {
            return loadedDataCount > 3;
        }
        if (loadedDataCount <= LAND_DISPLAY_LIMIT) {
            isMore = false;
        }
        return isMore;
    }

    /**
     * Read only when the holder is first built, and only the non-story adapter receives it.
     */
    protected boolean showLabel(int loadedDataCount) {
        return false;
    }

    /**
     * Recomputes the more label from the stored count and redraws the rows, since the display
     * limit depends on orientation.
     */
    protected void onConfigurationChanged() {
        if (this.mViewHolder != null) {
            this.mViewHolder.setMoreAvailable(hasMore(this.mAlbumCount));
            this.mViewHolder.recyclerItemViewAdapter.notifyDataSetChanged();
            GalleryLog.debug(TAG, "configuration changed, refresh recycler views");
        }
    }

    /**
     * Builds the holder on first use and only refreshes its id and item listener afterwards. It
     * returns empty only when a holder had to be built and the context was null.
     */
    private Optional<ClassifyViewHolder> checkViewHolder(ClassifyViewHolder viewHolder, DiscoverHeadDataLoader.AlbumSet album, int id, boolean hasMore, boolean showLabel) {
        ClassifyViewHolder classifyViewHolder = viewHolder;
        if (classifyViewHolder == null) {
            Context context = this.mContext;
            if (context == null) {
                return Optional.empty();
            }
            int mCurrentSpanCount;
            classifyViewHolder = new ClassifyViewHolder(this.mView, album, id, hasMore);
            RecyclerView classifyView = classifyViewHolder.classifyView;
            classifyView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.mContext);
            // Story entries use a grid whose span count comes from getStoryItemColumns. All other
            // entries use a horizontal list (orientation 0) with card spacing and horizontal
            // overscroll.
            if (album.entry == DiscoverHeadDataLoader.DiscoverAlbumSet.PHOTOMORE_STORY) {
                classifyViewHolder.recyclerItemViewAdapter = new StoryRecyclerViewAdapter(album, context);
                mCurrentSpanCount = PhotoMoreUtils.getStoryItemColumns();
                this.mCurrentSpanCount = mCurrentSpanCount;
                this.mLayoutManager = new WrapGridLayoutManager(context, mCurrentSpanCount);
                classifyView.setLayoutManager(this.mLayoutManager);
            } else {
                classifyViewHolder.recyclerItemViewAdapter = new PluginRecyclerViewAdapter(album, context, showLabel, this.mIsPhone, this.mIsTahiti);
                layoutManager.setOrientation(0);
                classifyView.addItemDecoration(new RecyclerViewAdapter.SpaceItemDecoration(UIUtils.getDimen(this.mContext, R.dimen.emui_dimens_card_middle)));
                classifyView.setLayoutManager(layoutManager);
                RecyclerView.RecycledViewPool pool = classifyView.getRecycledViewPool();
                // Views of type 1 are never kept in the recycled pool, so they are created anew
                // instead of being reused.
                pool.setMaxRecycledViews(1, 0);
            }
            classifyViewHolder.recyclerItemViewAdapter.notifyDataSetChanged();
            classifyView.setAdapter(classifyViewHolder.recyclerItemViewAdapter);
            if (album.entry != DiscoverHeadDataLoader.DiscoverAlbumSet.PHOTOMORE_STORY) {
                OverScrollDecoratorHelper.setUpOverScroll(classifyView, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);
            }
            String displayText = this.mContext.getString(album.getAlbumName());
            // The related plugin replaces the album name title with its own fixed string.
            if (this instanceof PhotoInfoRelatedPlugin) {
                displayText = this.mContext.getString(R.string.photomore_related_tile);
            }
            classifyViewHolder.title.setText(displayText);
        }
        // Runs for new and reused holders alike, so label clicks get the latest id and item clicks
        // the latest album set.
        classifyViewHolder.setId(id);
        classifyViewHolder.recyclerItemViewAdapter.setOnItemClickListener(new MyOnItemClickListener(album, this.mContext));
        return Optional.of(classifyViewHolder);
    }
}
