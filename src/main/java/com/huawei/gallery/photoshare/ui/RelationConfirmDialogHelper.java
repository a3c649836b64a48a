/*
 * Walks the user through a chain of dialogs, one for each album whose relationship text is empty,
 * so they can pick a relation tag and save it. createRenameDialog scans the loader and collects
 * those positions into posList. initDialogData then builds and shows an AlertDialog for
 * posList[currentIndex], with a cover thumbnail and a flow layout of tags fed by
 * RelationTagAdapter. When OK is pressed, RelationRenameListener saves the pick through
 * processRename and calls initDialogData again until the last position, then records the time.
 * Cancel records the time at once. All of this state lives in one shared singleton, so each
 * createRenameDialog call resets the index and lists for a new run.
 */
package com.huawei.gallery.photoshare.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.RelationShip;
import com.android.gallery3d.data.album.GalleryMediaTimegroupAlbum;
import com.android.gallery3d.data.discover.DiscoverLocalCategoryFace;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.huawei.gallery.ablumlist.dataloader.GridAlbumSetDataLoader;
import com.huawei.gallery.fresco.FrescoUtils;
import com.huawei.gallery.fresco.ImageLoader;
import com.huawei.gallery.people.TagAdapter;
import com.huawei.gallery.people.TagFlowLayout;
import com.huawei.gallery.photoshare.classify.newsdk.CloudSyncSdkSyncHelper;
import com.huawei.photos.R;
import com.huawei.util.DialogUtils;
import com.huawei.util.SystemPropertiesManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;

public class RelationConfirmDialogHelper {
    private static final float BUTTON_ALPHA = 0.3f;
    /**
     * Marks "no tag chosen" for mUserSelectedPos and keyValue, and is the starting value of
     * currentIndex.
     */
    private static final int INVALID_SELECT_POSITION = -1;
    private static final String TAG = LogTags.getAppTag("RelationConfirmDialogHelper");
    private static final int THUMB_SIZE = 512;
    /**
     * Declared volatile so the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile RelationConfirmDialogHelper sInstance;
    private AlertDialog alertDialog;
    private RelationRenameListener listener;
    private TagAdapter mAdapter;
    private GridAlbumSetDataLoader mAlbumSetDataLoader;
    private Context mContext;
    TagFlowLayout mFlowLayout;
    private SimpleDraweeView mImageView;
    private MediaSet mMediaSet;
    private String mRelationship;
    private TextView mSelectedRelation;
    private LinearLayout mSelectedRelationLayout;
    /**
     * Loader positions of the albums still needing a relation, in ascending scan order;
     * currentIndex indexes into this list.
     */
    private List<Integer> posList;
    /**
     * Tag labels keyed by relation key; flow-layout positions are indices into this array
     * (valueAt/keyAt), not keys.
     */
    private SparseArray<String> mVals = new SparseArray<>();
    /**
     * Index into mVals picked in the current dialog; initListener restores it when the dialog view
     * is rebuilt, and each button click resets it.
     */
    private int mUserSelectedPos = -1;
    /**
     * Starts at -1 so the first increment in initDialogData lands on posList[0].
     */
    private int currentIndex = -1;

    private RelationConfirmDialogHelper() {}

    /**
     * The outer null check skips locking once the instance exists, and the inner check stops two
     * threads from each creating one.
     */
    public static RelationConfirmDialogHelper getInstance() {
        if (sInstance == null) {
            synchronized (RelationConfirmDialogHelper.class) {
                if (sInstance == null) {
                    sInstance = new RelationConfirmDialogHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns without doing anything on a null context or loader or a zero count; count is how
     * many loader entries are scanned from index 0.
     */
    public void createRenameDialog(GridAlbumSetDataLoader loader, int count, Context context) {
        if (context == null || loader == null || count == 0) {
            return;
        }
        // Resets the chain so that a new run starts again from the first collected position.
        currentIndex = INVALID_SELECT_POSITION;
        mAlbumSetDataLoader = loader;
        mContext = context;
        posList = new ArrayList<>();
        mVals = RelationShip.getExcludeTranslateName(context);
        listener = new RelationRenameListener(context);
        initAlbumNames(count);
        initDialogData();
    }

    // Collects the positions of albums that have no relationship set yet.
    private void initAlbumNames(int size) {
        MediaSet mediaSet;
        for (int index = 0; index < size; index++) {
            // Face loaders expose sets through their album entries, and other loaders expose them
            // directly by index.
            if (mAlbumSetDataLoader.getLoadFace()) {
                mediaSet = mAlbumSetDataLoader.getEntry(index)
                        .map(GridAlbumSetDataLoader.AlbumEntry::getMediaSet)
                        .orElse(null);
            } else {
                mediaSet = mAlbumSetDataLoader.getMediaSet(index);
            }
            // A null set ends the scan early; positions collected before it are kept and still get
            // dialogs.
            if (mediaSet == null) {
                GalleryLog.debug(TAG, "index:" + index + " media set is null.");
                return;
            }
            String name = "";
            // Only face sets can carry a relation, so any other set keeps name "" and is counted
            // as needing one.
            if (mediaSet instanceof DiscoverLocalCategoryFace) {
                name = ((DiscoverLocalCategoryFace) mediaSet).getRelationShipInfo();
            }
            if (TextUtils.isEmpty(name)) {
                posList.add(index);
            } else {
                GalleryLog.doNothing();
            }
        }
        GalleryLog.debug(TAG, "initAlbumNames() posList size is " + posList.size());
        // The report event fires only when at least one dialog will follow.
        if (posList.size() > 0) {
            ReportToBigDataUtils.report(683);
        }
    }

    /**
     * A new dialog is built for every step of the chain, and both buttons share the single
     * listener.
     */
    private void initDialogData() {
        if (alertDialog != null) {
            alertDialog = null;
        }
        alertDialog = new AlertDialog.Builder(mContext)
                .setPositiveButton(R.string.ok, listener)
                .setNegativeButton(R.string.cancel, listener)
                .create();
        currentIndex++;
        // Stops once currentIndex runs past the list: with size 2, the third call has currentIndex
        // 2, and 2 < 3 returns; the dialog is built but never shown.
        if (posList.size() <= 0 || posList.size() < currentIndex + 1) {
            return;
        }
        GalleryLog.debug(TAG, "initDialogData() currentIndex is " + currentIndex);
        Optional<GridAlbumSetDataLoader.AlbumEntry> entry = mAlbumSetDataLoader
                .getEntry(posList.get(currentIndex));
        mMediaSet = entry.map(GridAlbumSetDataLoader.AlbumEntry::getMediaSet).orElse(null);
        // Without a face set or a cover item nothing is shown, and no further dialog follows from
        // this call.
        if (mMediaSet == null || !mMediaSet.getCoverMediaItem().isPresent()
                || !(mMediaSet instanceof DiscoverLocalCategoryFace)) {
            GalleryLog.warning(TAG, "initDialogData(), mMediaSet is not satisfied condition.");
            return;
        }
        // Must run before the image load, because it is what binds mImageView.
        View view = initRelationRenameDialog(mContext, entry);
        alertDialog.setView(view);
        MediaItem mediaItem = mMediaSet.getCoverMediaItem().orElse(null);
        String filePath = FrescoUtils.getThumbnailPath(mediaItem);
        if (mediaItem != null) {
            // The cover is loaded through a PortraitCropProcessor given the face group id and the
            // item's rotation, and is requested at THUMB_SIZE.
            new ImageLoader.Builder(mImageView, mediaItem, filePath)
                    .setProcessor(new PortraitCropProcessor(mediaItem,
                            ((DiscoverLocalCategoryFace) mMediaSet).getGroupId(),
                            mediaItem.getRotation()))
                    .setSize(THUMB_SIZE)
                    .build()
                    .loadImage();
        }
        // Shown before setButtonClickable, because AlertDialog creates its buttons only on show
        // and getButton would return null earlier.
        alertDialog.show();
        setButtonClickable(mFlowLayout.getSelectedList().size() > 0);
    }

    /**
     * Binds the view fields and reads the stored relation only for GalleryMediaTimegroupAlbum
     * sets; otherwise mRelationship keeps its previous value. initAdapter must precede
     * initListener, which uses mAdapter.
     */
    private View initRelationRenameDialog(Context context, Optional<GridAlbumSetDataLoader.AlbumEntry> albumEntry) {
        View view = LayoutInflater.from(context).inflate(R.layout.relation_confirm_dialog, null);
        mImageView = view.findViewById(R.id.album_imageview);
        mFlowLayout = view.findViewById(R.id.id_flowlayout);
        mSelectedRelationLayout = view.findViewById(R.id.ll_select);
        mSelectedRelation = view.findViewById(R.id.tv_select);
        MediaSet mediaSet = albumEntry.map(GridAlbumSetDataLoader.AlbumEntry::getMediaSet).orElse(null);
        if (mediaSet instanceof GalleryMediaTimegroupAlbum) {
            mRelationship = ((GalleryMediaTimegroupAlbum) mediaSet).getRelationShipInfo();
        }
        initAdapter(context);
        initListener(context);
        return view;
    }

    private void initListener(Context context) {
        // Tapping the selected-tag chip clears the selection, hides the chip and greys out OK.
        mSelectedRelationLayout.setOnClickListener(v -> {
            mAdapter.setSelectedList(new HashSet<Integer>());
            mSelectedRelationLayout.setVisibility(View.GONE);
            setButtonClickable(false);
        });
        // A pick already made in this dialog wins over the stored relation.
        if (mUserSelectedPos != -1) {
            mSelectedRelation.setText(mVals.valueAt(mUserSelectedPos));
            mSelectedRelationLayout.setVisibility(View.VISIBLE);
            setSelectedTagBackground(context);
        } else if (!TextUtils.isEmpty(mRelationship)) {
            // The stored relation is parsed as an int (0 if it can't be parsed) and mapped to a
            // key; if mVals has no label for that key, SAME_RELATIONSHIP_STRING supplies an alias
            // key to try instead.
            int key = RelationShip.getKey(Utils.parseIntSafely(mRelationship, 0));
            String value = mVals.get(key);
            if (value == null && RelationShip.SAME_RELATIONSHIP_STRING.containsKey(key)) {
                key = RelationShip.SAME_RELATIONSHIP_STRING.get(key);
                value = mVals.get(key);
            }
            if (value != null) {
                mSelectedRelation.setText(value);
                mSelectedRelationLayout.setVisibility(View.VISIBLE);
                setSelectedTagBackground(context);
                // Preselects the tag at the mVals index of the resolved key; the key is present
                // because its value was found.
                ArrayList<Integer> list = new ArrayList<>();
                list.add(mVals.indexOfKey(key));
                int[] selectePosArr = new int[list.size()];
                int index = 0;
                for (Integer item : list) {
                    if (item == null) {
                        selectePosArr[index] = INVALID_SELECT_POSITION;
                    } else {
                        selectePosArr[index] = item;
                    }
                    index++;
                }
                mAdapter.setSelectedList(selectePosArr);
            }
        }
        // Empties the static alias map, so the alias lookup above finds nothing after this point
        // in later dialogs.
        RelationShip.SAME_RELATIONSHIP_STRING.clear();
        initFlowLayoutListener(context);
    }

    private void initAdapter(Context context) {
        mAdapter = new RelationTagAdapter(this, mVals, context);
        mFlowLayout.setAdapter(mAdapter);
    }

    private void setSelectedTagBackground(Context context) {
        // Only Nova-brand devices get the alternate chip background; other devices keep the
        // layout's default.
        if (SystemPropertiesManager.getInstance().isNovaBrand()) {
            if (context.getResources() != null) {
                mSelectedRelationLayout.setBackground(context.getResources()
                        .getDrawable(R.drawable.rename_nova_selected_bg, context.getTheme()));
            }
        }
    }

    private void initFlowLayoutListener(Context context) {
        if (mFlowLayout == null) {
            GalleryLog.error(TAG, "mFlowLayout is null");
            return;
        }
        // Treats the first element of the selected set as the pick, shows it in the chip and keeps
        // its index in mUserSelectedPos.
        mFlowLayout.setOnSelectListener(onSelected -> {
            if (onSelected == null) {
                GalleryLog.error(TAG, "initListener onSelected is null");
                return;
            }
            if (onSelected.size() > 0) {
                mSelectedRelation.setText(mVals.valueAt(onSelected.iterator().next()));
                mSelectedRelationLayout.setVisibility(View.VISIBLE);
                setSelectedTagBackground(context);
                mUserSelectedPos = onSelected.iterator().next();
            } else {
                mSelectedRelationLayout.setVisibility(View.GONE);
            }
            setButtonClickable(onSelected.size() > 0);
        });
    }

    /**
     * Disables OK by blocking clicks and fading it to 0.3 alpha; the dialog must already be shown.
     */
    private void setButtonClickable(boolean flag) {
        Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setClickable(flag);
        button.setAlpha(flag ? 1 : BUTTON_ALPHA);
    }

    /**
     * Handles both buttons and drives the chain from one step to the next.
     */
    private class RelationRenameListener implements DialogInterface.OnClickListener {
        private Context mContext;

        RelationRenameListener(Context context) {
            mContext = context;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    mUserSelectedPos = INVALID_SELECT_POSITION;
                    // A failed save returns without advancing or recording the time, so the chain
                    // ends here.
                    if (!processRename()) {
                        return;
                    }
                    // Done when the shown entry is the last: with 3 positions, currentIndex 2
                    // gives 3 == 3, the time is recorded and no new dialog opens.
                    if (posList.size() == currentIndex + 1) {
                        GalleryLog.debug(TAG, "relation confirm finish \uff1b size is " + posList.size());
                        SharePreferenceUtils.putLong(mContext, "last_show_relation_dialog_time",
                                System.currentTimeMillis());
                    } else {
                        initDialogData();
                    }
                    break;
                // Cancel ends the whole chain, not only the current album, and records the time as
                // well.
                case DialogInterface.BUTTON_NEGATIVE:
                    mUserSelectedPos = INVALID_SELECT_POSITION;
                    SharePreferenceUtils.putLong(mContext, "last_show_relation_dialog_time",
                            System.currentTimeMillis());
                    GalleryLog.debug(TAG, "updateDialogShowTime");
                    break;
                default:
                    // Any other button id just makes the dialog dismissable.
                    DialogUtils.setDialogDismissable(dialogInterface, true);
                    break;
            }
        }

        /**
         * Returns false only when the current set isn't a GalleryMediaTimegroupAlbum, and true
         * after saving.
         */
        private boolean processRename() {
            if (!(mMediaSet instanceof GalleryMediaTimegroupAlbum)) {
                GalleryLog.error(TAG, "mMediaSet not instance of GalleryMediaTimeGroupAlbum");
                return false;
            }
            GalleryMediaTimegroupAlbum timeGroupAlbum = (GalleryMediaTimegroupAlbum) mMediaSet;
            String relation;
            int keyValue = INVALID_SELECT_POSITION;
            if (mFlowLayout.getSelectedList().size() > 0) {
                // The selected flow position is turned into a key by keyAt, and
                // RelationShip.getIndex turns that key into the index string stored in the
                // database.
                keyValue = mFlowLayout.getSelectedList().iterator().next();
                int relationIndex = RelationShip.getIndex(mVals.keyAt(keyValue));
                timeGroupAlbum.setRelationInDb(relationIndex + "", mContext.getContentResolver());
            } else if (!RelationShip.isRelationBaby(mRelationship)) {
                timeGroupAlbum.setRelationInDb("", mContext.getContentResolver());
            } else {
                GalleryLog.doNothing();
            }
            if (keyValue != INVALID_SELECT_POSITION) {
                relation = mVals.valueAt(keyValue);
            } else {
                relation = "";
            }
            // Reports the chosen label, or "" when nothing was chosen, and then starts a classify
            // sync.
            JsonObject obj = new JsonObject();
            obj.addProperty("haveRelation", relation);
            ReportToBigDataUtils.report(212, obj.toString());
            CloudSyncSdkSyncHelper.startClassifySync(1);
            return true;
        }
    }
}
