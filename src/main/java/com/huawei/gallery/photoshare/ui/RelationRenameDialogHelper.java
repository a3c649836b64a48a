/*
 * Shows a full-screen rename dialog for a people album, where the user edits the album name and
 * can pick one relationship tag from a flow layout. createRenameDialog stores the caller's
 * relationship and source type, loads the tag names, and builds and shows the dialog. The name
 * field, tag layout and selected-tag banner are wired up and preselected from the stored
 * relationship. On OK, RelationRenameListener first checks the new name, which may redirect to a
 * merge, then writes the chosen relation to the database, reports statistics and starts a classify
 * sync before notifying the registered IRelationRenameListener. All of this state lives on one
 * shared singleton, so each new dialog overwrites the fields used by the previous one.
 */
package com.huawei.gallery.photoshare.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.RelationShip;
import com.android.gallery3d.data.album.GalleryMediaTimegroupAlbum;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.feature.discover.DiscoverPolicy;
import com.huawei.gallery.people.FlowLayout;
import com.huawei.gallery.people.TagAdapter;
import com.huawei.gallery.people.TagFlowLayout;
import com.huawei.gallery.photoshare.classify.newsdk.CloudSyncSdkSyncHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.photos.R;
import com.huawei.util.DialogUtils;
import com.huawei.util.SystemPropertiesManager;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

/**
 * Lazily created singleton; its view and selection fields are reassigned on every
 * createRenameDialog call and read later by the button listener.
 */
public class RelationRenameDialogHelper {
    static final String TAG = LogTags.getAppTag("RelationRenameDialogHelper");

    private static final int INVALID_SELECT_POSITION = -1;

    private static final float BUTTON_ALPHA = 0.3f;

    private static volatile RelationRenameDialogHelper sInstance;

    /**
     * Holds only the most recent dialog; the text watcher reads its positive button.
     */
    AlertDialog alertDialog;

    TagAdapter mAdapter;

    TagFlowLayout mFlowLayout;

    LinearLayout mSelectedRelationLayout;

    /**
     * Maps relation keys to display names; the flow layout works in positions, so code converts
     * with valueAt/keyAt/indexOfKey rather than get.
     */
    SparseArray<String> mVals = new SparseArray<>();

    /**
     * A position within mVals, not a relation key; -1 means nothing has been picked in the tag
     * layout.
     */
    int mUserSelectedPos = INVALID_SELECT_POSITION;

    TextView mSelectedRelation;

    private EditText mSetNameEditText;

    private IRelationRenameListener mRenameListener;

    /**
     * Numeric string from the caller, used to preselect a tag and to decide whether an unselected
     * relation is cleared in the database.
     */
    private String mRelationship;

    /**
     * Source type, passed to both the "rename opened" and "rename confirmed" reports.
     */
    private int mFromType;

    private RelationRenameDialogHelper() {
    }

    /**
     * 返回实例.
     *
     * @return 实例
     */
    public static RelationRenameDialogHelper getInstance() {
        // Double-checked locking; the volatile field makes the instance fully visible to other
        // threads once it is assigned.
        if (sInstance == null) {
            synchronized (RelationRenameDialogHelper.class) {
                if (sInstance == null) {
                    sInstance = new RelationRenameDialogHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 创建重命名弹框,显示完成.
     *
     * @param relationship relationship
     * @param set          set
     * @param context      context
     * @param fromType     fromType
     */
    public void createRenameDialog(String relationship, MediaSet set, Context context, int fromType) {
        // A missing context or album silently shows nothing, and the previous dialog's fields stay
        // as they were.
        if (context == null || set == null) {
            return;
        }
        ReportToBigDataUtils.reportPeopleAblumRenameSource(fromType);
        mRelationship = relationship;
        mFromType = fromType;
        mVals = RelationShip.getExcludeTranslateName(context);
        // Reset before building the view so that initListener falls through to preselecting from
        // mRelationship instead of a stale position.
        mUserSelectedPos = INVALID_SELECT_POSITION;
        // The same listener instance handles OK, Cancel and any other button id.
        init(context, set, new RelationRenameListener(set, context));
    }

    /**
     * 初始化方法,建立dialog,dialog显示完成.
     *
     * @param context  context
     * @param set      set
     * @param listener listener
     */
    private void init(Context context, MediaSet set, DialogInterface.OnClickListener listener) {
        alertDialog = new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.people_rename))
                .setPositiveButton(R.string.ok, listener).setNegativeButton(R.string.cancel, listener).create();
        // The content view must be set before show(), since show() creates the window content.
        alertDialog.setView(initRelationRenameDialog(context, set));
        Optional.ofNullable(alertDialog.getWindow()).ifPresent(window -> {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        });
        alertDialog.show();
    }

    /**
     * 初始化重命名窗口,显示窗口.
     *
     * @param context 上下文
     * @param set     set
     * @return view
     */
    private View initRelationRenameDialog(Context context, MediaSet set) {
        // Inflated with no parent, so the dialog sizes it; lookups below assume these ids exist in
        // the layout.
        View view = LayoutInflater.from(context).inflate(R.layout.relation_rename_dialog, null);
        mSetNameEditText = (EditText) view.findViewById(R.id.editText_content);
        mFlowLayout = (TagFlowLayout) view.findViewById(R.id.id_flowlayout);
        mSelectedRelationLayout = (LinearLayout) view.findViewById(R.id.ll_select);
        mSelectedRelation = (TextView) view.findViewById(R.id.tv_select);
        mSetNameEditText.setText(set.getAblumName());
        mSetNameEditText.requestFocus();
        // Selecting the whole current name lets typing replace it in one step.
        mSetNameEditText.selectAll();
        // Caps input at 82 characters; afterTextChanged warns when this same limit is reached.
        InputFilter[] filterArray = new InputFilter[]{new InputFilter.LengthFilter(82)};
        mSetNameEditText.setFilters(filterArray);
        initAdapter(context);
        initListener(context);
        // The keyboard request is delayed by 250 ms so the dialog window has time to gain focus
        // first.
        mHandler.postDelayed(() -> PhotoShareUtils.showSoftInput(mSetNameEditText), 250L);
        return view;
    }

    /**
     * 初始化mAdapter.
     *
     * @param context 上下文
     */
    private void initAdapter(Context context) {
        // The adapter is built from the current mVals; if the adapter does not copy it,
        // reassigning mVals in a later call gives that call's adapter the new map.
        mAdapter = new TagAdapter<String>(mVals) {
            @Override
            public View getView(FlowLayout parent, int position, String name) {
                View view = LayoutInflater.from(context).inflate(R.layout.rename_tv, mFlowLayout, false);
                if (view instanceof TextView) {
                    ((TextView) view).setText(name);
                }
                // On Nova-branded devices each tag gets the Nova background in place of the
                // layout's default.
                if (SystemPropertiesManager.getInstance().isNovaBrand() && context.getResources() != null) {
                    view.setBackgroundResource(R.drawable.tag_nova_bg);
                }
                return view;
            }
        };
        mFlowLayout.setAdapter(mAdapter);
    }

    /**
     * 设置选中的关系所在的区域背景颜色.
     *
     * @param context 上下文
     */
    final void setSelectedTagBackground(Context context) {
        // Only Nova devices restyle the banner; others keep the background set in the layout.
        if (SystemPropertiesManager.getInstance().isNovaBrand() && context.getResources() != null) {
            mSelectedRelationLayout.setBackground(
                    context.getResources().getDrawable(R.drawable.rename_nova_selected_bg, context.getTheme()));
        }
    }

    /**
     * 绑定数据.进行各个事件的侦听
     *
     * @param context 上下文
     */
    private void initListener(Context context) {
        // Tapping the selected-relation banner clears the tag selection and hides the banner,
        // leaving no relation chosen.
        mSelectedRelationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAdapter.setSelectedList(new HashSet<>());
                mSelectedRelationLayout.setVisibility(View.GONE);
            }
        });
        if (mUserSelectedPos != INVALID_SELECT_POSITION) {
            mSelectedRelation.setText(mVals.valueAt(mUserSelectedPos));
            mSelectedRelationLayout.setVisibility(View.VISIBLE);
            setSelectedTagBackground(context);
        } else if (!TextUtils.isEmpty(mRelationship)) {
            // The string is parsed with a fallback of 0, then mapped through RelationShip.getKey
            // to the key space used by mVals.
            int result = RelationShip.getKey(Utils.parseIntSafely(mRelationship, 0));
            String resultName = mVals.get(result);
            // If the key has no display name, an alternate key from SAME_RELATIONSHIP_STRING is
            // tried once.
            if (resultName == null && RelationShip.SAME_RELATIONSHIP_STRING.containsKey(result)) {
                result = RelationShip.SAME_RELATIONSHIP_STRING.get(result);
                resultName = mVals.get(result);
            }
            if (resultName != null) {
                mSelectedRelation.setText(resultName);
                mSelectedRelationLayout.setVisibility(View.VISIBLE);
                setSelectedTagBackground(context);
                // The adapter selects by position, so the key is converted with indexOfKey; this
                // also makes processRename see the tag as chosen.
                mAdapter.setSelectedList(new int[]{mVals.indexOfKey(result)});
            }
        }
        // The shared alternate-key map is emptied right after this lookup, so later dialogs find
        // only entries added after this point.
        RelationShip.SAME_RELATIONSHIP_STRING.clear();
        initEdittextListener(context);
        initFlowLayoutListener(context);
    }

    /**
     * 输入框长度改变的侦听.
     *
     * @param context 上下文
     */
    private void initEdittextListener(Context context) {
        mSetNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // 无需操作
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // 无需操作
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so OK reflects the current text; it is looked up here
                // because the button exists only after show().
                Button ok = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // Length counts the raw text, so a name of only spaces still enables OK, even
                // though the name is trimmed when it is confirmed.
                boolean isEnable = editable != null && editable.length() > 0;
                // Only clickability and alpha change; at 0.3 alpha the button looks disabled while
                // staying enabled.
                ok.setClickable(isEnable);
                ok.setAlpha(isEnable ? 1 : BUTTON_ALPHA);

                // With the 82-character filter the text can never be longer, so this toast fires
                // whenever the field is full.
                if (editable != null && editable.length() >= 82) {
                    ContextedUtils.showToastQuickly(context, R.string.exceed_max_length_Toast, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 初始化flowlayout的侦听.
     *
     * @param context 上下文
     */
    private void initFlowLayoutListener(Context context) {
        // Without the layout, no selection callback is registered and the banner only changes
        // through the preselection above.
        if (mFlowLayout == null) {
            GalleryLog.error(TAG, "mFlowLayout is null");
            return;
        }
        mFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> list) {
                if (list == null) {
                    GalleryLog.error(TAG, "initListener onSelected is null");
                    return;
                }
                if (list.size() > 0) {
                    // Only the first position in the set is used; it is both shown and stored as
                    // mUserSelectedPos.
                    mSelectedRelation.setText(mVals.valueAt(list.iterator().next()));
                    mSelectedRelationLayout.setVisibility(View.VISIBLE);
                    setSelectedTagBackground(context);
                    mUserSelectedPos = list.iterator().next();
                } else {
                    mSelectedRelationLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 绑定handler.
     */
    private final Handler mHandler = new Handler() {
        // No messages are ever sent; the handler is used only to post the delayed keyboard request
        // on the thread that created this singleton.
        @Override
        public void handleMessage(Message msg) {
            // 无需操作
        }
    };

    /**
     * 点击取消/确定后设置重命名成功与失败.
     */
    private class RelationRenameListener implements DialogInterface.OnClickListener {
        /**
         * Captured per dialog, while the text field and layout are read from the singleton's
         * current fields.
         */
        private MediaSet mSet;

        private Context mContext;

        RelationRenameListener(MediaSet set, Context context) {
            mSet = set;
            mContext = context;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Each check stops the sequence, so onSuccess is called only when the name
                    // check passes and the relation has been saved.
                    if (!isRenameSuccess()) {
                        return;
                    }
                    if (!processRename()) {
                        return;
                    }
                    if (mRenameListener != null) {
                        mRenameListener.onSuccess(mSetNameEditText.getText().toString().trim());
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    if (mRenameListener != null) {
                        mRenameListener.onCancel();
                    }
                    break;
                default:
                    // Buttons other than OK and Cancel only make the dialog dismissable again.
                    DialogUtils.setDialogDismissable(dialog, true);
                    break;
            }
        }

        private boolean isRenameSuccess() {
            // Returns true only when the name can be applied as it is; false stops the rename,
            // including after the duplicate handling below.
            if (mSetNameEditText == null || mSetNameEditText.getText() == null) {
                GalleryLog.warning(TAG, "input name is null");
                return false;
            }
            if (mContext == null || mSet == null) {
                GalleryLog.warning(TAG, "mContext: " + mContext + ", mSet:" + mSet);
                return false;
            }
            String newName = mSetNameEditText.getText().toString().trim();
            Context galleryContext = mContext.getApplicationContext();
            // If the application context is not a GalleryApp, no check runs and the method returns
            // false, so OK does nothing.
            if (galleryContext instanceof GalleryApp) {
                GalleryApp application = (GalleryApp) galleryContext;
                // A non-Activity context skips validation and approves the name; any check result
                // other than 1 also approves it, and 1 leads into the duplicate handling.
                if (!(mContext instanceof Activity)
                        || PhotoShareUtils.checkInputValid((Activity) mContext, newName, mSet.getName()) != 1) {
                    return true;
                }
                // 处理相册名字重复问题
                if (DiscoverPolicy.getDiscoverFeatureInstance().getAllGroupTagName(application).contains(newName)) {
                    GalleryLog.debug(TAG, "GroupPhotoAlbum rename duplicated");
                    mSetNameEditText.setText(mSet.getAblumName());
                    ContextedUtils.showToastQuickly(mContext, R.string.create_album_file_exist_Toast,
                            Toast.LENGTH_SHORT);
                } else {
                    GalleryLog.debug(TAG, "current page from PersonalPhotoAlbum, rename duplicated");
                    if (mRenameListener != null) {
                        mRenameListener.onMerge(newName, mSet);
                    }
                }
            }
            return false;
        }

        private boolean processRename() {
            // Relations can only be stored on time-group albums; for any other album OK does
            // nothing after the name check.
            if (!(mSet instanceof GalleryMediaTimegroupAlbum)) {
                GalleryLog.error(TAG, "mSet not instance of GalleryMediaTimeGroupAlbum");
                return false;
            }
            GalleryMediaTimegroupAlbum album = (GalleryMediaTimegroupAlbum) mSet;
            String relation = "";
            int realPos = INVALID_SELECT_POSITION;
            // With a tag chosen, its key is converted by RelationShip.getIndex and stored as a
            // string. With none chosen, the relation is cleared, except that a baby relation is
            // kept.
            if (mFlowLayout.getSelectedList().size() > 0) {
                realPos = mFlowLayout.getSelectedList().iterator().next();
                album.setRelationInDb("" + RelationShip.getIndex(mVals.keyAt(realPos)), mContext.getContentResolver());
            } else {
                if (!RelationShip.isRelationBaby(mRelationship)) {
                    album.setRelationInDb("", mContext.getContentResolver());
                } else {
                    GalleryLog.doNothing();
                }
            }
            // relation stays empty when no tag is selected, so the reports then send an empty
            // relation.
            if (realPos != INVALID_SELECT_POSITION) {
                relation = mVals.valueAt(realPos);
            }
            // Only the relation is written here; the trimmed name goes to the caller through
            // onSuccess.
            String name = mSetNameEditText.getText().toString().trim();
            JsonObject json = new JsonObject();
            json.addProperty("haveRename", TextUtils.isEmpty(name));
            json.addProperty("haveRelation", relation);
            ReportToBigDataUtils.report(212, json.toString());
            ReportToBigDataUtils.reportPeopleAblumRenameConfirm(mFromType, relation, mSet.getMediaItemCount());

            //发起云空间， 进行同步
            CloudSyncSdkSyncHelper.startClassifySync(1);
            return true;
        }
    }

    /**
     * 设置重命名监听.
     *
     * @param relation listener
     */
    public void setRenameListener(IRelationRenameListener relation) {
        mRenameListener = relation;
    }
}
