/*
 * Shows a screen for editing a people album: its name, a relationship tag picked from a flow
 * layout of labels, and its cover image. The album comes from the hosting activity's intent and is
 * resolved once in initViews; the adapter and listeners built after it share that album, the label
 * map mVals and the selected position. A chosen cover is kept through GalleryUtils, keyed by group
 * id or tag, until OK writes it to the database, and is cleared on destroy. OK validates the name,
 * may hand off to a merge dialog, then saves relation and cover and finishes.
 */
package com.huawei.gallery.people;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gallery3d.app.GalleryAppImpl;
import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.RelationShip;
import com.android.gallery3d.data.album.GalleryMediaTimegroupAlbum;
import com.android.gallery3d.data.discover.DiscoverLocalCategoryFace;
import com.android.gallery3d.data.discover.DiscoverLocalCategoryGroupFace;
import com.android.gallery3d.data.image.FaceImage;
import com.android.gallery3d.gadget.FaCardInfoNotify;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.ThreadPool;
import com.google.gson.JsonObject;
import com.huawei.gallery.accessibility.AccessibilityUtils;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionMode;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.app.AbstractGalleryFragment;
import com.huawei.gallery.app.PeopleDetailAlbumActivity;
import com.huawei.gallery.feature.discover.DiscoverPolicy;
import com.huawei.gallery.photoshare.classify.GalleryFaceUtils;
import com.huawei.gallery.photoshare.classify.newsdk.CloudSyncSdkSyncHelper;
import com.huawei.gallery.photoshare.ui.IRenameWithMergeListener;
import com.huawei.gallery.photoshare.ui.PhotoShareDialogHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.gallery.util.UIUtils;
import com.huawei.photos.R;
import com.huawei.util.DialogUtils;
import com.huawei.util.SystemPropertiesManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves as its own merge listener: isRenameSuccess registers this fragment with
 * PhotoShareDialogHelper, which later calls onMerge or onCancel.
 */
public class NameEditFragment extends AbstractGalleryFragment implements IRenameWithMergeListener {
    /**
     * Used as the handler message code for a loaded cover bitmap, and also passed to
     * setWindowPadding and requestFeature.
     */
    private static final int IMAGE_LOADED = 256;
    private static final int INVALID_SELECT_POSITION = -1;
    /**
     * Bundle key under which onSaveInstanceState stores mUserSelectedPos, so onCreateView can
     * restore the selected relationship tag.
     */
    private static final String KEY_USER_LAST_SELECTED_POSITION = "key-user-last-selected-position";
    private static final String RENAME = "rename";
    /**
     * Request code for the cover picker; onActivityResult compares it against the low 16 bits of
     * the returned code.
     */
    private static final int REQUEST_SETCOVER = 100;
    static final String TAG = LogTags.getAppTag("NameEditFragment");
    private GalleryActionBar mActionBar;
    private ActionMode mActionMode;
    TagAdapter<String> mAdapter;
    private View mChangeCover;
    private View mChangeName;
    Activity mContext;
    ImageButton mDeleteButton;
    AlertDialog mDialog;
    EditText mEditText;
    TagFlowLayout mFlowLayout;
    ImageView mImageView;
    private LayoutInflater mInflater;
    private Intent mIntent;
    private Thread mLoadImageThread;
    /**
     * Relationship value read from the album in setAdapter; initListener uses it to preselect a
     * tag, and processOk checks it before clearing the stored relation.
     */
    private String mRelationship;
    TextView mNameText;
    LinearLayout mSelectedll;
    TextView mSelectedtv;
    MediaSet mSet;
    Bitmap mThumbnail;
    /**
     * Relationship labels keyed by relationship key. Tag positions in the flow layout are indices
     * into this array, so valueAt and keyAt turn a position into a label or key, and indexOfKey
     * turns a key back into a position.
     */
    SparseArray<String> mVals = new SparseArray<>();
    /**
     * Index into mVals of the tag the user picked, or -1 when none; kept across recreation through
     * the saved bundle.
     */
    int mUserSelectedPos = INVALID_SELECT_POSITION;
    /**
     * True when the intent extra name-group is set; hides the relationship tags and changes how a
     * name clash is handled in isRenameSuccess.
     */
    private boolean mIsGroupPhoto = false;
    private AccessibilityManager.AccessibilityStateChangeListener mAccessibilityListener;

    /**
     * Handles the rename dialog's buttons. Only the positive button
     * (DialogInterface.BUTTON_POSITIVE, -1) copies the trimmed text into mNameText; nothing is
     * stored yet, because the name is validated and returned only when OK is pressed in the action
     * bar.
     */
    final DialogInterface.OnClickListener mOnNameChangeClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface d, int which) {
            if (which == -1) {
                String str = mEditText.getText().toString().trim();

                // When the check returns -1 the listener returns before the dismissal steps,
                // leaving the dialog up and mNameText unchanged.
                if (PhotoShareUtils.checkInputValid(getActivity(), str, mSet.getName()) == -1) {
                    return;
                }
                mNameText.setText(str);
            }
            // Any other button, or accepted input, re-enables dismissal and dismisses the dialog,
            // then clears mDialog so the rename row can open a new one.
            DialogUtils.setDialogDismissable(d, true);
            if (mDialog != null) {
                DialogUtils.dismissDialogSafely(mDialog, null);
                mDialog = null;
            }
        }
    };

    /**
     * Created on the thread that builds the fragment, so handleMessage runs there and the worker
     * in loadImageTask can hand the circular cover bitmap to mImageView through it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            // Ignores messages whose code or payload does not match, and does nothing while
            // mImageView is null.
            if (NameEditFragment.IMAGE_LOADED == message.what && mImageView != null
                    && (message.obj instanceof Bitmap)) {
                mImageView.setImageBitmap((Bitmap) message.obj);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle saveInstanceState) {
        mInflater = inflater;
        View rootView;
        // Uses a separate layout when the system font scale reaches the limit checked by
        // FontScaleUtils.
        if (FontScaleUtils.isScaleHitLimit(viewGroup.getContext())) {
            rootView = inflater.inflate(R.layout.activity_rename_bigfont, viewGroup, false);
        } else {
            rootView = inflater.inflate(R.layout.activity_rename, viewGroup, false);
        }
        setWindowPadding(IMAGE_LOADED, rootView);
        // Restores the selected tag position before initUi, because initListener reads
        // mUserSelectedPos to show the saved selection.
        if (saveInstanceState != null) {
            mUserSelectedPos = saveInstanceState.getInt(KEY_USER_LAST_SELECTED_POSITION, INVALID_SELECT_POSITION);
        }
        mContext = getActivity();
        // mVals must be filled before initUi, since setAdapter wraps this array and the listeners
        // index into it.
        mVals = RelationShip.getExcludeTranslateName(mContext);

        initUi(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActionBar = getGalleryActionBar();
    }

    @Override
    protected void createActionMode() {
        initActionBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a new cover-loading thread on every resume, including after returning from the
        // cover picker.
        loadImageTask();
        requestFeature(IMAGE_LOADED);
        UIUtils.setStatusBarTransFlagForCommonStoryPage(getActivity(), false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the accessibility listener added in initAccessibilityListner, then drops any
        // cover chosen but not saved: the temporary path is keyed by group id for a person set and
        // by tag string for a group set.
        Object accessibilityObject = mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (mAccessibilityListener != null && accessibilityObject instanceof AccessibilityManager) {
            ((AccessibilityManager) accessibilityObject).removeAccessibilityStateChangeListener(mAccessibilityListener);
            mAccessibilityListener = null;
        }
        if (mSet instanceof DiscoverLocalCategoryFace) {
            DiscoverLocalCategoryFace set = (DiscoverLocalCategoryFace) mSet;
            GalleryUtils.clearChooseCoverPath(set.getGroupId(), mContext);
        } else if (mSet instanceof DiscoverLocalCategoryGroupFace) {
            DiscoverLocalCategoryGroupFace group = (DiscoverLocalCategoryGroupFace) mSet;
            GalleryUtils.clearChooseCoverPath(group.getTagString(), mContext);
        } else {
            GalleryLog.debug(TAG, "invalid media set");
        }
        // Notifies observers of RELOAD_DISCOVER_COVER so discover covers reload after the
        // temporary choice is cleared.
        Application app = mContext.getApplication();
        if (app instanceof GalleryAppImpl) {
            ((GalleryAppImpl) app).getDataManager().notifyChange(ConstantUtils.RELOAD_DISCOVER_COVER);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        setWindowPadding(IMAGE_LOADED);
    }

    /**
     * Order matters: initViews resolves mSet and the views, setAdapter reads the relationship from
     * mSet and creates mAdapter, and initListener needs both.
     */
    private void initUi(View view) {
        if (view == null) {
            GalleryLog.debug(TAG, "onCreateView.initUi, view is null.");
            return;
        }
        initViews(view);
        setAdapter(mInflater);
        initListener();
    }

    private void initViews(View view) {
        mFlowLayout = (TagFlowLayout) view.findViewById(R.id.id_flowlayout);
        mSelectedll = (LinearLayout) view.findViewById(R.id.ll_select);
        mSelectedtv = (TextView) view.findViewById(R.id.tv_select);
        mDeleteButton = (ImageButton) view.findViewById(R.id.iv_rename_left);
        if (mDeleteButton != null && AccessibilityUtils.isTouchExplorationEnabled(mContext)) {
            mDeleteButton.setClickable(true);
        }
        mImageView = (ImageView) view.findViewById(R.id.iv_rename);
        mChangeCover = view.findViewById(R.id.ll_cover);
        mChangeName = view.findViewById(R.id.ll_rename);

        Path mediaSetPath = null;

        // The album path arrives as the string extra name-edit and is parsed into a Path; when the
        // intent or the extra is missing, mediaSetPath stays null and the activity is finished
        // below.
        Intent intent = mContext.getIntent();
        SafeIntent safeIntent = new SafeIntent(intent);
        if (intent != null) {
            mIsGroupPhoto = safeIntent.getBooleanExtra("name-group", false);
            String mediaPath = safeIntent.getStringExtra("name-edit");
            if (!TextUtils.isEmpty(mediaPath)) {
                mediaSetPath = Path.fromString(mediaPath);
            } else {
                GalleryLog.debug(TAG, "path is null");
            }
        } else {
            GalleryLog.debug(TAG, "intent is null");
        }

        LinearLayout llRelation = (LinearLayout) view.findViewById(R.id.ll_relation);
        // Group albums carry no relationship, so the tag list and its section are hidden.
        if (mIsGroupPhoto) {
            mFlowLayout.setVisibility(View.GONE);
            llRelation.setVisibility(View.GONE);
        }
        if (mediaSetPath != null) {
            Application app = mContext.getApplication();
            if (app instanceof GalleryAppImpl) {
                mSet = ((GalleryAppImpl) app).getDataManager().getMediaSet(mediaSetPath).orElse(null);
            }
        } else {
            GalleryLog.debug(TAG, "mediaSetPath is null");
        }

        // Without an album nothing on the screen can work, so the activity is finished and the
        // method returns before mNameText is looked up.
        if (mSet == null) {
            GalleryLog.debug(TAG, "mSet is null");
            Utils.safeFinishActivity(mContext);
            return;
        }
        mNameText = (TextView) view.findViewById(R.id.et_rename);
        // Starts with the album's current name; the rename dialog and the OK action both read this
        // text.
        mNameText.setText(mSet.getAblumName());
    }

    private void initListener() {
        // Tapping the selected-tag bar or its delete button clears the adapter's selection, hides
        // the bar and resets mUserSelectedPos.
        mSelectedll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.setSelectedList(new HashSet<Integer>());
                mSelectedll.setVisibility(View.GONE);
                mUserSelectedPos = INVALID_SELECT_POSITION;
            }
        });
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAdapter.setSelectedList(new HashSet<Integer>());
                mSelectedll.setVisibility(View.GONE);
                mUserSelectedPos = INVALID_SELECT_POSITION;
            }
        });
        // A saved user choice takes priority over the relationship stored in the album.
        if (mUserSelectedPos != INVALID_SELECT_POSITION) {
            // The restored position indexes mVals directly.
            mSelectedtv.setText(mVals.valueAt(mUserSelectedPos));
            mSelectedll.setVisibility(View.VISIBLE);
            setSelectedTagBackground();
        } else if (!TextUtils.isEmpty(mRelationship)) {
            // Otherwise the stored relationship is parsed as an int (0 when unparseable), mapped
            // to a key of mVals by RelationShip.getKey and looked up; when no label has that key,
            // SAME_RELATIONSHIP_STRING may map it to another key that does.
            int position = RelationShip.getKey(Utils.parseIntSafely(mRelationship, 0));
            String relation = mVals.get(position);
            if (relation == null && RelationShip.SAME_RELATIONSHIP_STRING.containsKey(position)) {
                position = RelationShip.SAME_RELATIONSHIP_STRING.get(position);
                relation = mVals.get(position);
            }
            if (relation != null) {
                mSelectedtv.setText(relation);
                mSelectedll.setVisibility(View.VISIBLE);
                setSelectedTagBackground();
                // The adapter selects by position, so the key is converted with indexOfKey.
                int intIndex = mVals.indexOfKey(position);
                mAdapter.setSelectedList(intIndex);
            }
        }
        // The shared alias map is emptied after this single lookup, whichever branch ran.
        RelationShip.SAME_RELATIONSHIP_STRING.clear();
        initFlowLayoutListener();
        initChangeCoverListener();
        initChangeNameListener();
        initAccessibilityListner();
    }

    /**
     * The delete button is made clickable while accessibility is on and not clickable when it
     * turns off; the listener is removed in onDestroy.
     */
    private void initAccessibilityListner() {
        Object accessibilityObject = mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityObject instanceof AccessibilityManager) {
            mAccessibilityListener = new AccessibilityManager.AccessibilityStateChangeListener() {
                        @Override
                        public void onAccessibilityStateChanged(boolean enabledMode) {
                            if (enabledMode) {
                                mDeleteButton.setClickable(true);
                            } else {
                                mDeleteButton.setClickable(false);
                            }
                        }};
            ((AccessibilityManager) accessibilityObject).addAccessibilityStateChangeListener(mAccessibilityListener);
        }
    }

    private void initFlowLayoutListener() {
        if (null == mFlowLayout) {
            GalleryLog.error(TAG, "mFlowLayout is null");
            return;
        }

        // Mirrors the tapped tag in the selected bar. Only the first position in the set is used;
        // an empty set means the tag was deselected, so the bar is hidden and the position reset
        // to -1.
        mFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                if (null == selectPosSet) {
                    GalleryLog.error(TAG, "initListener onSelected is null");
                    return;
                } else {
                    if (selectPosSet.size() > 0) {
                        mSelectedtv.setText(mVals.valueAt(selectPosSet.iterator().next()));
                        mSelectedll.setVisibility(View.VISIBLE);
                        setSelectedTagBackground();
                        mUserSelectedPos = selectPosSet.iterator().next();
                    } else {
                        mSelectedll.setVisibility(View.GONE);
                        mUserSelectedPos = INVALID_SELECT_POSITION;
                    }
                }
            }
        });
    }

    private void initChangeCoverListener() {
        if (null == mChangeCover) {
            GalleryLog.error(TAG, "mChangeCover is null");
            return;
        }
        // Opens the people album in choose-cover mode for this album's path; the picked item comes
        // back in onActivityResult under media-path.
        mChangeCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle data = new Bundle();
                data.putString("media-path", mSet.getPath().toString());
                data.putBoolean("is-choose-cover", true);
                data.putBoolean("get-content", true);
                Intent intent = new Intent(mContext, PeopleDetailAlbumActivity.class);
                intent.putExtras(data);
                startActivityForResult(intent, REQUEST_SETCOVER);
            }
        });
    }

    private void initChangeNameListener() {
        if (mChangeName == null) {
            GalleryLog.error(TAG, "mChangeName is null");
            return;
        }
        mChangeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prevents a second rename dialog while one is showing.
                if (mDialog != null && mDialog.isShowing()) {
                    GalleryLog.error(TAG, "mChangeName setOnClickListener is null");
                    return;
                }
                // A fresh EditText is created for each dialog and kept in mEditText for the click
                // listener to read.
                mEditText = GalleryUtils.createEditText(mContext).orElse(null);
                if (mEditText == null) {
                    return;
                }
                mEditText.setSingleLine(true);
                String nameText = mNameText.getText().toString().trim();

                // The dialog is prefilled with the currently displayed name rather than the stored
                // album name.
                mDialog = DialogUtils.createDialog(mContext, new DialogUtils.DialogParam(nameText,
                        R.string.people_rename, mEditText), mOnNameChangeClickListener, null).orElse(null);
                // Show the soft input shortly after the dialog has been created.
                mHandler.postDelayed(new Runnable() {@Override public void run() {
                    PhotoShareUtils.showSoftInput(mEditText);
                }}, 250);
            }
        });
    }

    /**
     * Applies the brand-specific background to the selected bar only when isNovaBrand reports
     * true; otherwise the layout's own background stays.
     */
    final void setSelectedTagBackground() {
        if (SystemPropertiesManager.getInstance().isNovaBrand() && getActivity().getResources() != null) {
            mSelectedll.setBackground(getActivity().getResources().getDrawable(
                    R.drawable.rename_nova_selected_bg, getActivity().getTheme()));
        }
    }

    private void setAdapter(final LayoutInflater inflater) {
        if (mSet != null) {
            // Reads the stored relationship before the adapter is built, so initListener can
            // preselect it.
            GalleryMediaTimegroupAlbum set = (GalleryMediaTimegroupAlbum) mSet;
            mRelationship = set.getRelationShipInfo();
        }

        // Each tag view is inflated from rename_tv with its label and an accessibility action
        // labelled with the confirm string.
        mAdapter = new TagAdapter<String>(mVals) {
            @Override public View getView(FlowLayout parent, int position, String s) {
                View view = inflater.inflate(R.layout.rename_tv, mFlowLayout, false);
                if (view instanceof TextView) {
                    ((TextView) view).setText(s);
                    AccessibilityUtils.setCustomizationAction(mContext, (TextView) view,
                            mContext.getResources().getString(R.string.confirm));
                }
                if (SystemPropertiesManager.getInstance().isNovaBrand() && getActivity().getResources() != null) {
                    view.setBackground(getActivity().getResources().getDrawable(
                            R.drawable.tag_nova_bg, getActivity().getTheme()));
                }
                return view;
            }
        };
        mFlowLayout.setAdapter(mAdapter);
    }

    /**
     * Runs off the main thread: loads the album's cover item, rotates it by its stored rotation,
     * crops it to a circle and posts the result with IMAGE_LOADED to mHandler. If the album or its
     * cover item is missing, or the circle step yields nothing, no message is sent and the image
     * view keeps its content.
     */
    private void loadImageTask() {
        mLoadImageThread = new Thread(new Runnable() {
            @Override public void run() {
                MediaItem coverItem = null;
                if (mSet != null) {
                    coverItem = mSet.getCoverMediaItem().orElse(null);
                }
                if (coverItem == null) {
                    return;
                }
                // mThumbnail keeps the rotated bitmap, while only the circular copy is shown.
                mThumbnail = coverItem.requestImage(2).run(ThreadPool.JOB_CONTEXT_STUB);
                mThumbnail = BitmapUtils.rotateBitmap(mThumbnail, coverItem.getRotation(), false);
                Bitmap mbtThumbnail = BitmapUtils.createCircleImage(mThumbnail).orElse(null);
                if (mbtThumbnail != null) {
                    mHandler.sendMessage(mHandler.obtainMessage(IMAGE_LOADED, mbtThumbnail));
                }
            }
        }, "Thread for Load Image");
        mLoadImageThread.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        mLoadImageThread = null;
    }

    /**
     * Sets up a centered action mode with NO on the left and OK on the right; taps arrive in
     * onActionItemClicked. If enterActionMode yields nothing, no bar is shown.
     */
    private void initActionBar() {
        mActionMode = mActionBar.enterActionMode(false).orElse(null);
        if (mActionMode == null) {
            return;
        }
        mActionMode.setLeftAction(Action.NO);
        mActionMode.setRightAction(Action.OK);
        mActionMode.setGravity(Gravity.CENTER);
        mActionMode.setTitle(getResources().getString(R.string.people_info_edit));
        mActionMode.setSupportDoubleFace(false);
        mActionMode.show();
    }

    /**
     * NO returns RESULT_CANCELED and finishes. OK finishes only when isRenameSuccess and processOk
     * both return true; otherwise the screen stays open, for example while the merge dialog
     * decides. Any other action drops the temporary cover choice, requests a cover reload and
     * finishes.
     */
    @Override
    public void onActionItemClicked(Action action) {
        switch (action) {
            case NO: mContext.setResult(Activity.RESULT_CANCELED);
                mUserSelectedPos = INVALID_SELECT_POSITION;
                break;
            case OK:
                if (!isRenameSuccess()) {
                    return;
                }
                if (!processOk()) {
                    return;
                }
                break;
            default:
                if (mSet instanceof DiscoverLocalCategoryFace) {
                    DiscoverLocalCategoryFace faceSet = (DiscoverLocalCategoryFace) mSet;
                    GalleryUtils.clearChooseCoverPath(faceSet.getGroupId(), mContext);
                } else if (mSet instanceof DiscoverLocalCategoryGroupFace) {
                    DiscoverLocalCategoryGroupFace faceSet = (DiscoverLocalCategoryGroupFace) mSet;
                    GalleryUtils.clearChooseCoverPath(faceSet.getTagString(), mContext);
                } else {
                    GalleryLog.error(TAG, "clear temp cover,get Potrait or Group Set fail");
                }
                Application app = mContext.getApplication();
                if (app instanceof GalleryAppImpl) {
                    ((GalleryAppImpl) app).getDataManager().notifyChange(ConstantUtils.RELOAD_DISCOVER_COVER);
                }
                break;
        }
        Utils.safeFinishActivity(getActivity());
    }

    /**
     * Puts the trimmed name into mIntent and sets it as RESULT_OK before validating, so onMerge
     * and onCancel can tell a rename was attempted. The placeholder text portrait_album_rename is
     * returned as an empty name.
     */
    private boolean isRenameSuccess() {
        if (null == mNameText || null == mNameText.getText()) {
            GalleryLog.warning(TAG, "input name is null");
            return false;
        }
        if (mContext == null || mSet == null) {
            GalleryLog.warning(TAG, "mContext: " + mContext + ", mSet:" + mSet);
            return false;
        }
        String mName = mNameText.getText().toString().trim();
        mIntent = new Intent();
        if (mContext.getString(R.string.portrait_album_rename).equals(mName)) {
            mIntent.putExtra(RENAME, "");
        } else {
            mIntent.putExtra(RENAME, mName);
        }
        mContext.setResult(Activity.RESULT_OK, mIntent);

        // A check result of 1 is handled as a name clash and returns false so OK does not finish;
        // any other result returns true. On a clash, a person album whose name is not among the
        // group tag names goes to PhotoShareDialogHelper, which answers through onMerge or
        // onCancel; otherwise the old name is restored, a toast shown and the result set to
        // RESULT_CANCELED.
        int checkResult = PhotoShareUtils.checkInputValid(getActivity(), mName, mSet.getName());
        boolean valid = checkResult == 1;
        if (valid) {
            List<String> allGroupTagName = DiscoverPolicy.getDiscoverFeatureInstance()
                    .getAllGroupTagName(getGalleryContext().getGalleryApplication());
            if (!mIsGroupPhoto && !allGroupTagName.contains(mName)) {
                GalleryLog.debug(TAG, "current page from PersonalPhotoAlbum, rename duplicated");
                PhotoShareDialogHelper instance = PhotoShareDialogHelper.getInstance();
                instance.setMergeListener(this);
                instance.processDuplicateRenaming(mName, mSet, getGalleryContext());
            } else {
                GalleryLog.debug(TAG, "current page from GroupPhotoAlbum, rename duplicated");
                mNameText.setText(mSet.getAblumName());
                ContextedUtils.showToastQuickly(mContext, R.string.create_album_file_exist_Toast,
                    Toast.LENGTH_SHORT);
                mContext.setResult(Activity.RESULT_CANCELED);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back discards the tag selection; false is returned in every case.
        mUserSelectedPos = INVALID_SELECT_POSITION;
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(KEY_USER_LAST_SELECTED_POSITION, mUserSelectedPos);
    }

    /**
     * Accepts only a successful result for REQUEST_SETCOVER. The request code is compared on its
     * low 16 bits, so for example 0x10064 masks to 0x64, which is 100, and matches.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (intent == null) {
            GalleryLog.error(TAG, "onActivityResult failed for null Intent");
            return;
        }

        if ((requestCode & 0xFFFF) == REQUEST_SETCOVER && resultCode == Activity.RESULT_OK) {
            SafeIntent safeIntent = new SafeIntent(intent);
            String path = safeIntent.getStringExtra("media-path");
            if (path == null) {
                GalleryLog.debug(TAG, "path is null");
                return;
            }
            String groupId;
            // The chosen item path is stored under the person's group id or the group's tag string
            // and a cover reload is requested; other set types keep nothing. processOk reads this
            // path back and onDestroy clears it.
            if (mSet instanceof DiscoverLocalCategoryFace) {
                DiscoverLocalCategoryFace faceSet = (DiscoverLocalCategoryFace) mSet;
                groupId = faceSet.getGroupId();
                Application app = mContext.getApplication();
                if (app instanceof GalleryAppImpl) {
                    ((GalleryAppImpl) app).getDataManager().notifyChange(
                            ConstantUtils.RELOAD_DISCOVER_COVER);
                }
            } else if (mSet instanceof DiscoverLocalCategoryGroupFace) {
                DiscoverLocalCategoryGroupFace faceSet = (DiscoverLocalCategoryGroupFace) mSet;
                groupId = faceSet.getTagString();
                Application app = mContext.getApplication();
                if (app instanceof GalleryAppImpl) {
                    ((GalleryAppImpl) app).getDataManager().notifyChange(
                            ConstantUtils.RELOAD_DISCOVER_COVER);
                }
            } else {
                return;
            }
            GalleryUtils.setChooseCoverPath(groupId, path, mContext);
        }
    }

    /**
     * Saves the edits for a GalleryMediaTimegroupAlbum: the relationship, then the chosen cover,
     * then reports and starts a classify sync. Returns false, leaving the screen open, when the
     * album is not that type or is neither a person nor a group set.
     */
    private boolean processOk() {
        if (!(mSet instanceof GalleryMediaTimegroupAlbum)) {
            GalleryLog.error(TAG, "mSet not instance of GalleryMediaTimeGroupAlbum");
            return false;
        }
        GalleryMediaTimegroupAlbum timeGroupAlbum = (GalleryMediaTimegroupAlbum) mSet;

        int relation = -1;
        String relationName = "";
        // The selected position is turned into a relationship key with keyAt, then into a stored
        // value with RelationShip.getIndex, and written as its decimal string. For example,
        // selected position 2 writes getIndex(mVals.keyAt(2)) as text.
        if (mFlowLayout.getSelectedList().size() > 0) {
            relation = mFlowLayout.getSelectedList().iterator().next();
            int selctedPosition = mVals.keyAt(relation);
            selctedPosition = RelationShip.getIndex(selctedPosition);
            timeGroupAlbum.setRelationInDb(selctedPosition + "", mContext.getContentResolver());

        } else {
            // With no selection the stored relation is cleared, unless isRelationBaby is true for
            // the current value, in which case it is left as is.
            if (!RelationShip.isRelationBaby(mRelationship)) {
                timeGroupAlbum.setRelationInDb("", mContext.getContentResolver());
            } else {
                GalleryLog.doNothing();
            }
        }

        if (relation != -1) {
            relationName = mVals.valueAt(relation);
        }
        String groupId;

        if (mSet instanceof DiscoverLocalCategoryFace) {
            DiscoverLocalCategoryFace faceSet = (DiscoverLocalCategoryFace) mSet;
            groupId = faceSet.getGroupId();
        } else if (mSet instanceof DiscoverLocalCategoryGroupFace) {
            DiscoverLocalCategoryGroupFace faceSet = (DiscoverLocalCategoryGroupFace) mSet;
            groupId = faceSet.getTagString();
        } else {
            GalleryLog.error(TAG, "get Potrait or Group Set fail");
            return false;

        }
        // A cover is written only when the picker stored one for this group; a person set also
        // updates its in-memory cover path.
        String chooseCoverPath = GalleryUtils.getChooseCoverPath(groupId, mContext);
        if (!TextUtils.isEmpty(chooseCoverPath)) {
            Path path = Path.fromString(chooseCoverPath);
            if (mSet instanceof DiscoverLocalCategoryFace) {
                GalleryFaceUtils.setEditPortraitCoverInDatabase(mContext.getContentResolver(), groupId, path, true);
                updateCoverPath(groupId, path);
            } else if (mSet instanceof DiscoverLocalCategoryGroupFace) {
                GalleryFaceUtils.setEditGroupCoverInDatabase(mContext.getContentResolver(), groupId, path);
            }
            FaCardInfoNotify.notifyPortraitCoverChanged(groupId);
        }

        // Reports the relation label (empty when none) and the album's item count, then starts a
        // classify sync.
        String albumName = mNameText.getText().toString().trim();
        JsonObject jsonObj = new JsonObject();
        jsonObj.addProperty("haveRename", Boolean.valueOf(TextUtils.isEmpty(albumName)));
        jsonObj.addProperty("haveRelation", relationName);
        ReportToBigDataUtils.report(ReportToBigDataUtils.PORTRAIT_ALBUM_RENAME_ID, jsonObj.toString());
        ReportToBigDataUtils.reportPeopleAblumRenameConfirm(4, relationName, mSet.getMediaItemCount());
        CloudSyncSdkSyncHelper.startClassifySync(1);
        return true;
    }

    /**
     * Rebuilds the cover path under FaceImage.FACE_COVER from the last three segments of the
     * picked item's path. For an item whose grandparent, parent and own suffixes are y, m and i,
     * the new path is FACE_COVER, then groupId, y, m and i. Only person sets reach here, which
     * makes the cast hold.
     */
    private void updateCoverPath(String groupId, Path path) {
        String yearFolder = path.getParent().getParent().getSuffix();
        String monthFinder = path.getParent().getSuffix();
        String itemName = path.getSuffix();
        Path currentCoverPath = FaceImage.FACE_COVER.getChild(groupId).getChild(yearFolder)
                .getChild(monthFinder).getChild(itemName);
        ((DiscoverLocalCategoryFace) mSet).setCoverPath(currentCoverPath);
    }

    /**
     * Called by PhotoShareDialogHelper when the user chooses to merge: saves relation and cover
     * with processOk and finishes, keeping the RESULT_OK set in isRenameSuccess.
     */
    @Override
    public void onMerge() {
        GalleryLog.debug(TAG, "rename duplicate and click merge.");
        if (!isIntentInitSuccess()) {
            return;
        }
        processOk();
        Utils.safeFinishActivity(mContext);
    }

    /**
     * Called when the merge is declined: returns RESULT_CANCELED and puts the album's stored name
     * back in the text view, leaving the screen open.
     */
    @Override
    public void onCancel() {
        GalleryLog.debug(TAG, "rename duplicate and click cancel merge.");
        if (!isIntentInitSuccess()) {
            return;
        }
        mContext.setResult(Activity.RESULT_CANCELED);
        mNameText.setText(mSet.getAblumName());
    }

    /**
     * mIntent is set only by isRenameSuccess, so a false result means no rename was attempted in
     * this fragment.
     */
    private boolean isIntentInitSuccess() {
        boolean isNull = mIntent == null;
        GalleryLog.debug(TAG, "Intent is null : " + isNull);
        return !isNull;
    }
}
