/*
 * Lets the user edit a people album: rename it, tag it with a relationship, and pick a new cover.
 * The album is resolved from the launching intent's "name-edit" path. Relationship tags come from
 * translated names, and any prior choice is restored from saved state or from the album. A chosen
 * cover is kept as a temporary path keyed by group id or tag string, then written to the database
 * only when OK is pressed; other actions and onDestroy clear it. A background thread loads the
 * cover, crops it to a circle and hands it to the handler, which shows it.
 */
package com.android.gallery3d.people;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.gallery3d.app.GalleryAppImpl;
import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DiscoverLocalCategoryFace;
import com.android.gallery3d.data.DiscoverLocalCategoryGroupFace;
import com.android.gallery3d.data.GalleryMediaTimegroupAlbum;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.RelationShip;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.util.DialogUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.ThreadPool;
import com.fyusion.sdk.R;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionMode;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.app.AbstractGalleryFragment;
import com.huawei.gallery.app.PeopleDetailAlbumActivity;
import com.huawei.gallery.photoshare.classify.GalleryFaceUtils;
import com.huawei.gallery.photoshare.classify.newsdk.CloudSDKSyncHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.UIUtils;

import java.util.HashSet;
import java.util.Set;

public class NameEditFragment extends AbstractGalleryFragment{
    private static final String TAG = LogTags.getAppTag("NameEditFragment");
    /**
     * Message code shared by the loader thread's sendMessage and the handler's check; both sides
     * must use this same value.
     */
    private int IMAGE_LOADED = 256;
    private Activity mContext;
    private View mChangeCover;
    private View mChangeName;
    private ImageView mImageView;
    private Thread mLoadImageThread;
    private GalleryActionBar mActionBar;
    private AlertDialog mDialog;
    private EditText mEditText;
    private TextView mNameText;
    private MediaSet mSet;
    private LinearLayout mSelectedll;
    private TextView mSelectedtv;
    private TagFlowLayout mFlowLayout;
    private TagAdapter<String> mAdapter;
    /**
     * Keys are relationship codes and values are display names. Tag positions in the flow layout
     * are indices into this array, so code uses valueAt/keyAt for positions and get/indexOfKey for
     * stored codes. The empty array is replaced in onViewCreated.
     */
    private SparseArray<String> mVals = new SparseArray<>();
    private Intent mIntent;
    private ActionMode mAcionMode;
    private Bitmap mThumbnail;
    private String mRelationship;
    private LayoutInflater mInflater;
    /**
     * Holds an index into mVals, not a relationship code. It survives recreation through
     * onSaveInstanceState and is restored in onCreateView.
     */
    private int mUserSelectedPos = -1;// -1 is not select
    private boolean mIsGroupPhoto = false;
    /**
     * Created at field initialisation with no looper argument, so it binds to the constructing
     * thread's looper. That lets the loader thread post the bitmap here. The null check covers a
     * result arriving when no image view was found.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == IMAGE_LOADED && mImageView != null){
                mImageView.setImageBitmap((Bitmap)msg.obj);
            }
        }
    };

    /**
     * Runs for both dialog buttons. On the positive button an invalid name returns before
     * dismissing, so the dialog stays open for correction. A valid name only updates the on-screen
     * text; it is not saved until the OK action. Any other button skips validation and just
     * dismisses.
     */
    private final DialogInterface.OnClickListener mOnNameChangeClickListener =
            new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                String name = mEditText.getText().toString().trim();
                if (!PhotoShareUtils.checkInputValid(
                        getActivity(), name, mSet.getName())) {
                    return;
                }
                mNameText.setText(name);
            }
            // Dismissability is restored first so the dismiss call that follows can close the
            // dialog.
            DialogUtils.setDialogDismissable(dialog, true);
            if (mDialog != null) {
                DialogUtils.dismissDialogSafely(mDialog, null);
                mDialog = null;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (inflater == null){
            GalleryLog.e(TAG, "onCreateView inflater is null");
            return null;
        }
        mInflater = inflater;
        View root = inflater.inflate(R.layout.activity_rename, container, false);
        setWindowPadding(256, root);
        if (savedInstanceState != null) {
            // A missing key falls back to -1, meaning no tag was selected.
            mUserSelectedPos = savedInstanceState.getInt("key-user-last-selected-position", -1);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getActivity();
        mActionBar = getGalleryActionBar();
        // This has to run before initUI, because the adapter and the selection restore both read
        // mVals.
        mVals = RelationShip.getTranslatedName(mContext);
        initUI();
    }

    @Override
    protected void createActionMode() {
        initActionBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new load starts on every resume, including on return from the cover picker.
        loadImageTask();
        requestFeature(256);
        UIUtils.setStatusBarTransFlagForCommonStoryPage(getActivity(), false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears any temporary cover choice still stored for this album. After an OK, the choice
        // was already written to the database, so only the unsaved temp entry is lost. Cover
        // listeners are then notified to reload.
        if (mSet instanceof DiscoverLocalCategoryFace) {
            GalleryUtils.clearChooseCoverPath(((DiscoverLocalCategoryFace) mSet).getGroupId(),mContext);
        } else if (mSet instanceof DiscoverLocalCategoryGroupFace) {
            GalleryUtils.clearChooseCoverPath(((DiscoverLocalCategoryGroupFace) mSet).getTagString(),mContext);
        }
        ((GalleryAppImpl) mContext.getApplication()).getDataManager()
                .notifyChange(ConstantUtils.RELOAD_DISCOVER_COVER);
    }

    /**
     * The order matters. initViews resolves mSet and the views, setAdapter reads mRelationship
     * from mSet and builds mAdapter, and initListener uses both to restore the selection.
     */
    private void initUI() {
        initViews();
        setAdapter(mInflater);
        initListener();
    }

    private void initViews() {
        mFlowLayout = (TagFlowLayout) mContext.findViewById(R.id.id_flowlayout);
        mSelectedll = (LinearLayout) mContext.findViewById(R.id.ll_select);
        LinearLayout ll_relation = (LinearLayout) mContext.findViewById(R.id.ll_relation);

        Intent intent = mContext.getIntent();
        if (intent != null) {
            // For group photos the relationship tags and their row are hidden.
            mIsGroupPhoto = mContext.getIntent().getBooleanExtra("name-group", false);
        }
        if (mIsGroupPhoto){
            mFlowLayout.setVisibility(View.GONE);
            ll_relation.setVisibility(View.GONE);
        }
        mImageView = (ImageView) mContext.findViewById(R.id.iv_rename);

        Path mediaSetPath = null;
        if (null != intent){
            String stringextra = intent.getStringExtra("name-edit");
            if (null != stringextra) {
                mediaSetPath = Path.fromString(stringextra);
            } else {
                GalleryLog.d(TAG,"path is null");
            }
        } else {
            GalleryLog.d(TAG,"intent is null");
        }
        if (null != mediaSetPath) {
            mSet = ((GalleryAppImpl) mContext.getApplication()).getDataManager().getMediaSet(mediaSetPath);
        } else {
            GalleryLog.d(TAG,"mediaSetPath is null");
        }
        // With no album the activity is finished and the remaining view lookups are skipped.
        if (mSet == null) {
            GalleryLog.d(TAG,"mSet is null");
            mContext.finish();
            return;
        }
        mSelectedtv = (TextView) mContext.findViewById(R.id.tv_select);
        mNameText = (TextView) mContext.findViewById(R.id.et_rename);
        mNameText.setText(mSet.getAblumName());
        mChangeCover = (View) mContext.findViewById(R.id.ll_cover);
        mChangeName = (View) mContext.findViewById(R.id.ll_rename);
    }

    private void initListener() {

        // Tapping the selected-tag chip clears the adapter selection, hides the chip and forgets
        // the saved position, so nothing is saved as the relation.
        mSelectedll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.setSelectedList(new HashSet<Integer>());
                mSelectedll.setVisibility(View.GONE);
                mUserSelectedPos = -1;
            }
        });
        // A restored user selection takes priority over the relationship already stored for the
        // album.
        if (mUserSelectedPos != -1) {
            mSelectedtv.setText(mVals.valueAt(mUserSelectedPos));
            mSelectedll.setVisibility(View.VISIBLE);
            setSelectedTagBackground();
        } else if (!TextUtils.isEmpty(mRelationship)) {
            // An unparseable stored value becomes 0. If the code has no display name,
            // SAME_RELATIONSHIP_STRING may map it to another code. For example, a stored "7"
            // mapped to 3 shows mVals.get(3) and selects the tag at indexOfKey(3).
            int relationship = Utils.parseIntSafely(mRelationship,0);
            String showRelation = mVals.get(relationship);
            if (showRelation == null && RelationShip.SAME_RELATIONSHIP_STRING.containsKey(relationship)) {
                relationship = RelationShip.SAME_RELATIONSHIP_STRING.get(relationship);
                showRelation = mVals.get(relationship);
            }
            if (showRelation != null) {
                mSelectedtv.setText(showRelation);
                mSelectedll.setVisibility(View.VISIBLE);
                setSelectedTagBackground();
                mAdapter.setSelectedList(new int[] { (mVals.indexOfKey(relationship)) });
            }
        }
        // The shared static map is emptied after this single lookup, so later readers see it empty
        // until something refills it.
        RelationShip.SAME_RELATIONSHIP_STRING.clear();

        mFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {

            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                if (selectPosSet == null) {
                    GalleryLog.e(TAG,"initListener onSelected is null");
                    return;
                }
                // Only the first position in the set is used, and it is both shown and remembered
                // as mUserSelectedPos.
                if (selectPosSet.size() > 0) {
                    mSelectedtv.setText(mVals.valueAt(selectPosSet
                            .iterator().next()));
                    mSelectedll.setVisibility(View.VISIBLE);
                    setSelectedTagBackground();
                    mUserSelectedPos = selectPosSet.iterator().next();
                } else {
                    mSelectedll.setVisibility(View.GONE);
                    mUserSelectedPos = -1;
                }
            }
        });

        // These early returns also skip every listener set up after this point.
        if (mChangeCover == null) {
            GalleryLog.e(TAG,"mChangeCover is null");
            return;
        }
        // Opens the people album in cover-choosing mode. Request code 100 is matched in
        // onActivityResult.
        mChangeCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putString("media-path", mSet.getPath().toString());
                data.putBoolean("is-choose-cover", true);
                data.putBoolean("get-content", true);
                Intent intent = new Intent(mContext, PeopleDetailAlbumActivity.class);
                intent.putExtras(data);
                startActivityForResult(intent, 100);
            }
        });

        if (mChangeName == null) {
            GalleryLog.e(TAG,"mChangeName is null");
            return;
        }
        mChangeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops a second rename dialog being stacked on one that is already showing.
                if ((mDialog != null) && mDialog.isShowing()) {
                    GalleryLog.e(TAG,"mChangeName  setOnClickListener is null");
                    return;
                }
                mEditText = GalleryUtils.createEditText(mContext);
                mEditText.setSingleLine(true);
                // The dialog is built with the album's current name, and
                // mOnNameChangeClickListener handles its buttons.
                mDialog = GalleryUtils.createDialog(mContext, mSet.getName(),
                        R.string.people_rename, mOnNameChangeClickListener,
                        null, mEditText);
                // The soft keyboard is requested 300 ms after the dialog is created rather than
                // straight away.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PhotoShareUtils.showSoftInput(mEditText);
                    }
                }, 300);
            }
        });
    }

    private void setSelectedTagBackground() {
        // The custom selected background is applied only on the NOVA_BRAND build flag; otherwise
        // the layout's default stays.
        if (GalleryUtils.NOVA_BRAND && getActivity().getResources() != null) {
            Drawable drawable = getActivity().getResources().getDrawable(R.drawable.rename_nova_selected_bg, getActivity().getTheme());
            mSelectedll.setBackground(drawable);
        }
    }

    private void setAdapter(final LayoutInflater inflater) {
        if (mSet != null) {
            // Assumes the album is a GalleryMediaTimegroupAlbum. The stored relationship string is
            // read here for initListener to turn into a tag selection.
            mRelationship = ((GalleryMediaTimegroupAlbum) mSet).getRelationShip();
        }
        // Each entry of mVals becomes a TextView inflated from rename_tv, in array order, so
        // adapter positions match mVals indices.
        mAdapter = new TagAdapter<String>(mVals) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) inflater.inflate(R.layout.rename_tv,
                        mFlowLayout, false);
                tv.setText(s);
                if (GalleryUtils.NOVA_BRAND && getActivity().getResources() != null) {
                    Drawable drawable = getActivity().getResources().getDrawable(R.drawable.tag_nova_bg, getActivity().getTheme());
                    tv.setBackground(drawable);
                }
                return tv;
            }
        };
        mFlowLayout.setAdapter(mAdapter);
    }

    /**
     * Each call starts a new thread. No cover item, or no circle produced, means no message is
     * sent and the image view keeps its current content. The thumbnail is rotated by the item's
     * rotation before cropping, and the result is also kept in mThumbnail.
     */
    private void loadImageTask(){
        mLoadImageThread = new Thread(new Runnable() {

            @Override
            public void run() {
                MediaItem item = null;
                if (mSet != null){
                    item = mSet.getCoverMediaItem();
                }
                if (item == null){
                    return ;
                }
                mThumbnail = BitmapUtils.rotateBitmap((Bitmap) item.requestImage(2)
                        .run(ThreadPool.JOB_CONTEXT_STUB), item.getRotation(), false);
                Bitmap circle = BitmapUtils.createCircleImage(mThumbnail).orElse(null);
                if (circle != null){
                    mHandler.sendMessage(mHandler.obtainMessage(IMAGE_LOADED, circle));
                }
            }
        });
        mLoadImageThread.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the reference is dropped. A load already running still posts its bitmap, which the
        // handler applies if the image view exists.
        mLoadImageThread = null;
    }

    private void initActionBar() {
        // Sets up a centred bar with cancel (NO) on the left and confirm (OK) on the right. Both
        // are handled in onActionItemClicked.
        mAcionMode = mActionBar.enterActionMode(false);
        mAcionMode.setLeftAction(Action.NO);
        mAcionMode.setRightAction(Action.OK);
        mAcionMode.setGravity(Gravity.CENTER);
        mAcionMode.setTitle(getResources().getString(
                R.string.people_info_edit));
        mAcionMode.setSupportDoubleFace(false);
        mAcionMode.show();
    }

    @Override
    public void onActionItemClicked(Action action) {
        switch (action) {
        // Cancel writes nothing to the database and falls through to finish the activity.
        case NO:
            mContext.setResult(Activity.RESULT_CANCELED);
            mUserSelectedPos = -1;// Not save
            break;
        case OK:
            // The same check as the rename dialog. On failure it returns without finishing, so the
            // user can keep editing.
            String name = mNameText.getText().toString().trim();
            if (!PhotoShareUtils.checkInputValid(getActivity(), name, mSet.getName())) {
                return;
            }
            mIntent = new Intent();
            // If the name equals the placeholder text portrait_album_rename, an empty rename is
            // returned instead.
            if (mContext.getString(R.string.portrait_album_rename).equals(
                    name)) {
                mIntent.putExtra("rename", "");
            } else {
                mIntent.putExtra("rename", mNameText.getText()
                        .toString().trim());
            }
            int selectedPos = -1;//No Select
            // The relation is saved as the code at the selected index, not the index itself. For
            // example, index 2 holding key 5 stores "5", and no selection stores "". This write
            // and the OK result both happen before the album type is checked below.
            if (mFlowLayout.getSelectedList().size() > 0) {
                selectedPos = (mFlowLayout.getSelectedList().iterator().next());
                ((GalleryMediaTimegroupAlbum) mSet)
                        .setRelationInDB(mVals.keyAt(selectedPos) + "",
                                mContext.getContentResolver());
            } else {
                ((GalleryMediaTimegroupAlbum) mSet)
                        .setRelationInDB("", mContext.getContentResolver());
            }
            mContext.setResult(Activity.RESULT_OK, mIntent);
            String relation = selectedPos == -1 ? "" : mVals.valueAt(selectedPos);

            // The key for the temporary cover is the group id for a face album or the tag string
            // for a group-face album. Any other type logs and returns without finishing.
            String tempCoverPath, groupTag = "";
            if (mSet instanceof DiscoverLocalCategoryFace) {
                groupTag = ((DiscoverLocalCategoryFace) mSet).getGroupId();
            } else if (mSet instanceof DiscoverLocalCategoryGroupFace) {
                groupTag = ((DiscoverLocalCategoryGroupFace) mSet).getTagString();
            } else {
                GalleryLog.e(TAG, "get Potrait or Group Set fail");
                return;
            }
            // A cover chosen in onActivityResult reaches the database only here, through the
            // portrait or group helper matching the album type.
            tempCoverPath = GalleryUtils.getChooseCoverPath(groupTag, mContext);
            if (tempCoverPath != null) {
                Path path = Path.fromString(tempCoverPath);
                if (mSet instanceof DiscoverLocalCategoryFace) {//portrait
                    GalleryFaceUtils.setEditPortraitCoverInDB(mContext
                            .getContentResolver(), groupTag, path);
                } else {//group
                    GalleryFaceUtils.setEditGroupCoverInDB(mContext
                            .getContentResolver(), groupTag, path);
                }
            }

            // The report carries whether the trimmed name is empty and the relation's display
            // text, or "" when no tag is selected.
            ReportToBigDataUtils.report(212,
                    String.format("{haveRename:%s, haveRelation:%s}",
                    TextUtils.isEmpty(name), relation));

            // After a confirmed edit, a classify sync is started.
            CloudSDKSyncHelper.startClassifySync(1);
            break;
        default:
            // Any other action discards the temporary cover and notifies cover listeners, as
            // onDestroy does.
            if (mSet instanceof DiscoverLocalCategoryFace) {
                GalleryUtils.clearChooseCoverPath(((DiscoverLocalCategoryFace) mSet).getGroupId(),mContext);
            } else if (mSet instanceof DiscoverLocalCategoryGroupFace) {
                GalleryUtils.clearChooseCoverPath(((DiscoverLocalCategoryGroupFace) mSet).getTagString(),mContext);
            } else {
                GalleryLog.e(TAG, "clear temp cover,get Potrait or Group Set fail");
            }
            ((GalleryAppImpl) mContext.getApplication()).getDataManager()
                    .notifyChange(ConstantUtils.RELOAD_DISCOVER_COVER);
            break;
        }
        // Every case that reaches here finishes the host activity; only the early returns above
        // keep it open.
        getActivity().finish();
    }

    @Override
    public boolean onBackPressed() {
        // Back discards the tag choice so it is not saved into instance state. The method returns
        // false.
        mUserSelectedPos = -1;// Not save
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreateView reads.
        outState.putInt("key-user-last-selected-position", mUserSelectedPos);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            GalleryLog.e(TAG,"onActivityResult failed for null Intent");
            return;
        }
        // Only the low 16 bits are compared, because a fragment's request code can arrive with
        // extra bits set above them. For example, 0x10064 & 0xFFFF gives 100.
        int reqCode = requestCode & 0xFFFF;
        if (reqCode == 100 && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("media-path");
            if (path == null) {
                GalleryLog.d(TAG,"path is null");
                return;
            }
            // The chosen path is stored as the temporary cover under the album's group id or tag
            // string, to be written in the OK action or cleared otherwise. Other album types
            // ignore the result.
            if (mSet instanceof DiscoverLocalCategoryFace) {
                ((GalleryAppImpl) mContext.getApplication()).getDataManager()
                        .notifyChange(ConstantUtils.RELOAD_DISCOVER_COVER);
                GalleryUtils.setChooseCoverPath(
                        ((DiscoverLocalCategoryFace) mSet).getGroupId(), path, mContext);
            } else if (mSet instanceof DiscoverLocalCategoryGroupFace) {
                ((GalleryAppImpl) mContext.getApplication()).getDataManager()
                        .notifyChange(ConstantUtils.RELOAD_DISCOVER_COVER);
                GalleryUtils.setChooseCoverPath(((DiscoverLocalCategoryGroupFace) mSet).getTagString(), path, mContext);
            }
        }
    }
}
