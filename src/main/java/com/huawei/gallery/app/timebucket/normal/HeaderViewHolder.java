/*
 * Binds the timeline header that shows sync messages for a cloud album and an hdc album. A
 * LiveData flag on the activity-scoped SyncMsgViewModel drives it: showing re-reads the message,
 * the two-entry summary and link lists and both sync states, then fills seven views. It chooses
 * which album's lines sit in the upper slot and posts the resulting header height back to that
 * view model. Link clicks and clickable spans lead to relogin, continue, resume or storage dialogs
 * and pages. Dialogs and height updates are skipped when the TimelineViewModel's mode differs from
 * the mode this holder was built for.
 */
package com.huawei.gallery.app.timebucket.normal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.app.timebucket.TimelineViewModel;
import com.huawei.gallery.app.timeline.viewmodel.SyncMsgViewModel;
import com.huawei.gallery.photoloadstatus.HdcSyncControlPolicy;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudSyncState;
import com.huawei.gallery.photoshare.powercontroll.DataSyncPowerManager;
import com.huawei.gallery.photoshare.utils.CloudDisableManager;
import com.huawei.gallery.photoshare.utils.HdcUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.GalleryCloudUtils;
import com.huawei.photos.R;
import com.huawei.util.BrandCustUtils;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

    static final String TAG = LogTags.getAppTag(HeaderViewHolder.class.getSimpleName());

    /**
     * Index of the cloud entry in the summary and link lists. HDC_INDEX picks the hdc entry, so
     * both lists need at least two elements.
     */
    private static final int CLOUD_INDEX = 0;

    private static final int HDC_INDEX = 1;

    /**
     * Top line of the header, shown only when the message text is non-empty.
     */
    private TextView mMessageView;

    /**
     * cloud album summary
     */
    private TextView mSummaryView;

    /**
     * hdc album summary
     */
    private TextView mExtraSummaryView;

    /**
     * cloud album button
     */
    private TextView mLinkTextView;

    /**
     * hdc album button
     */
    private TextView mExtraLinkTextView;

    /**
     * Paired with whichever summary sits in the upper slot, so in the swapped layout it tracks the
     * hdc summary.
     */
    private ProgressBar mProgressView;

    /**
     * Paired with the lower summary slot, so it tracks the cloud summary when hdc is shown on top.
     */
    private ProgressBar mHdcProgressView;

    private SyncMsgViewModel mSyncMsgViewModel;

    private TimelineViewModel mViewModel;

    /**
     * Non-null from creation in showUploadDialog until its dismiss listener clears it.
     */
    private AlertDialog mDialog;

    /**
     * Held while the space dialog exists. Its dismiss listener clears it and records the dismissal
     * time.
     */
    private AlertDialog mInsufficientDialog;

    // 防止重复弹窗
    private boolean mIsPreparingShow = false;

    /**
     * Each change re-runs the whole show or hide path, so the header is rebuilt from the view
     * model's current values, not from the flag alone.
     */
    private Observer<Boolean> mSyncMsgObserver = isShown -> {
        if (!isShown) {
            hideHeaderView();
        } else {
            showHeaderView();
        }
    };

    /**
     * Page mode this holder was built for. It is compared with TimelineViewModel.getMode() so a
     * holder of the other mode neither shows dialogs nor writes the shared message height.
     */
    private TimeBucketPageViewMode mMode;

    FragmentActivity mActivity;

    public HeaderViewHolder(View view, FragmentActivity activity, TimeBucketPageViewMode mode) {
        super(view);
        mMessageView = (TextView)view.findViewById(R.id.time_bucket_message);
        mSummaryView = (TextView)view.findViewById(R.id.time_bucket_summary);
        mExtraSummaryView = (TextView)view.findViewById(R.id.time_bucket_hdc_summary);
        mLinkTextView = (TextView)view.findViewById(R.id.time_bucket_link_text);
        mExtraLinkTextView = (TextView)view.findViewById(R.id.time_bucket_hdc_link_text);
        mProgressView = (ProgressBar)view.findViewById(R.id.loading_progressbar);
        mHdcProgressView = (ProgressBar)view.findViewById(R.id.hdc_loading_progressbar);
        mActivity = activity;
        mMode = mode;
        // Both view models come from the activity's ViewModelProvider, so every holder in the same
        // activity shares one instance of each. requireNonNull makes a null activity throw here.
        mSyncMsgViewModel = ViewModelProviders.of(Objects.requireNonNull(activity)).get(SyncMsgViewModel.class);
        // With the activity as lifecycle owner, LiveData drops this observer when the activity is
        // destroyed.
        mSyncMsgViewModel.getIsShownLive().observe(mActivity, mSyncMsgObserver);
        mViewModel = ViewModelProviders.of(Objects.requireNonNull(activity)).get(TimelineViewModel.class);
    }

    /**
     * remove observers when activity finish
     */
    void removeObservers() {
        // Detaches before the activity's own teardown; until then every flag change keeps updating
        // this holder's views.
        mSyncMsgViewModel.getIsShownLive().removeObserver(mSyncMsgObserver);
    }

    /**
     * The space dialog check runs first, then the views are refilled, then the height is posted,
     * so the posted height reflects the new texts.
     */
    private void showHeaderView() {
        // 905: cloud space is full
        if (mSyncMsgViewModel.getCloudSyncState() == 905
                && GalleryCloudUtils.isValidShowCloudDialog(mActivity)) {
            showInsufficientCloudSpaceDialog();
        }
        // updateHeaderMessage reads both lists at indexes 0 and 1.
        updateHeaderMessage(mSyncMsgViewModel.getMessage(), mSyncMsgViewModel.getSummary(),
                mSyncMsgViewModel.getLinkText(), mSyncMsgViewModel.getCloudSyncState(),
                mSyncMsgViewModel.getHdcSyncState());

        updateMsgHeight();
        GalleryLog.debug(TAG, "showHeaderView");
    }

    /**
     * Reading getHeight() synchronously would return the size from before the visibility changes
     * just made. Posting to the view's queue reads it later instead.
     */
    private void updateMsgHeight() {
        if (mViewModel != null && mViewModel.getMode() != mMode) {
            GalleryLog.error(TAG, "updateMsgHeight: mode dissatisfaction");
            return;
        }
        // 布局完成后再读取高度
        itemView.post(() -> mSyncMsgViewModel.setMsgHeight(itemView.getHeight()));
    }

    private void showUploadDialog(boolean isHdc, int curSyncState) {
        if (mViewModel != null && mViewModel.getMode() != mMode) {
            return;
        }

        // Returns early only while a created dialog has not yet reached its show callback.
        if (mDialog != null && mIsPreparingShow) {
            GalleryLog.debug(TAG, "UploadDialog is preparing to show!");
            return;
        }

        mIsPreparingShow = true;
        // The stopped state comes from the source that matches isHdc and picks both the message
        // and the button text.
        int stoppedState = isHdc ? mSyncMsgViewModel.getHdcStoppedState() :
                mSyncMsgViewModel.getCloudStoppedState();
        // Example: isHdc true, curSyncState 106 and stoppedState 2 gives
        // wait_dialog_device_continue_upload. isHdc false with any stoppedState other than 2 gives
        // wait_dialog_sync_pause_message.
        int msgId;
        // stopped state 2: upload was paused
        if (isHdc && curSyncState == 106) {
            msgId = stoppedState == 2 ?
                    R.string.wait_dialog_device_continue_upload : R.string.wait_dialog_device_continue_update;
        } else {
            msgId = stoppedState == 2 ?
                    R.string.wait_dialog_upload_pause_message : R.string.wait_dialog_sync_pause_message;
        }
        // The null negative listener leaves cancel to the dialog's default dismissal.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setMessage(msgId)
                .setNegativeButton(R.string.wait_dialog_upload_sync_cancel, null);
        int msgBtn = stoppedState == 2 ?
                R.string.wait_dialog_upload_continue : R.string.wait_dialog_update_continue;
        // The positive button runs the continue call on a new thread, off the UI thread.
        mDialog = builder.setPositiveButton(msgBtn, (dialog, which) -> {
            new Thread("continue sync or upload") {
                @Override
                public void run() {
                    handleContinueSync(isHdc, stoppedState, curSyncState);
                }
            }.start();
        }).create();

        // Clearing the flag on show and the field on dismiss resets the guard above for the next
        // call.
        mDialog.setOnShowListener(dialog -> mIsPreparingShow = false);
        mDialog.setOnDismissListener(dialog -> mDialog = null);
        mDialog.show();
    }

    /**
     * Cloud path: an invalid token shows the login prompt but does not stop the continue call, and
     * stopped state 2 also sets the upload-continue flag before continueSyncOrUpload. Hdc path:
     * passes the current sync state to resetControlPolicyAndStartSync.
     */
    final void handleContinueSync(boolean isHdc, int stoppedState, int curSyncState) {
        if (!isHdc) {
            if (PhotoShareUtils.isServiceTokenInvalid()) {
                // 登出、踢出等状态再进行提示
                PhotoShareUtils.showLoginInvalidDialog(mActivity, R.string.message_sync_metadata_fail,
                        BrandCustUtils.getStringId(R.string.sync_st_error_info), R.string.not_this_time);
            }

            if (stoppedState == 2) {
                CloudSyncState.setUploadContinue(true);
            }
            CloudSyncState.continueSyncOrUpload();
        } else {
            HdcSyncControlPolicy.getInstance().resetControlPolicyAndStartSync(curSyncState);
        }
    }

    private void showInsufficientCloudSpaceDialog() {
        if (mViewModel != null && mViewModel.getMode() != mMode) {
            return;
        }

        // Skips a second dialog only while one is on screen. A held dialog that is not showing
        // gets replaced.
        if (mInsufficientDialog != null && mInsufficientDialog.isShowing()) {
            GalleryLog.debug(TAG, "insufficient dialog is preparing to show!");
            return;
        }

        // Tip code 30 is reported before the dialog is built, 32 on the upgrade button, and 31 on
        // the other button or a touch.
        GalleryCloudUtils.reportCloudEnhanceTip(30);
        // 扩容
        DialogInterface.OnClickListener positiveListener = (v, i) -> {
            GalleryCloudUtils.reportCloudEnhanceTip(32);
            PhotoShareUtils.startUpdateCloudStorage(mActivity);
            // Dismissing here also runs the dismiss listener below, which clears the field and
            // stores the timestamp.
            if (mInsufficientDialog != null) {
                mInsufficientDialog.dismiss();
            }
        };
        // 不用了
        DialogInterface.OnClickListener negeAndTouchListener = (v, i) -> GalleryCloudUtils
                .reportCloudEnhanceTip(31);

        // An empty Optional means nothing is shown, and neither the show count nor the timestamp
        // changes.
        Optional<AlertDialog> insufficientDialog =
                GalleryCloudUtils.createInsufficientCloudDialog(mActivity, negeAndTouchListener, positiveListener);
        if (!insufficientDialog.isPresent()) {
            return;
        }
        mInsufficientDialog = insufficientDialog.get();
        // Runs on every dismissal, whether by either button or a touch outside.
        mInsufficientDialog.setOnDismissListener(dialog -> {
            mInsufficientDialog = null;
            SharePreferenceUtils.putLong(mActivity, "key-cloud-space-full-time-stamp",
                    System.currentTimeMillis());
        });
        // The show count goes up just before show(), and only for dialogs that were actually
        // built.
        GalleryCloudUtils.updateCloudFullShowCount(mActivity);
        mInsufficientDialog.show();
    }

    /**
     * Sets the message, then places the cloud and hdc summaries and links into the upper slot
     * (mSummaryView, mLinkTextView) and the lower slot (the extra views).
     */
    private void updateHeaderMessage(String message, List<String> summary, List<String> link,
            int syncState, int hdcState) {
        updateTextIntoTextView(mMessageView, message);

        String cloudSummary = summary.get(CLOUD_INDEX);
        String hdcSummary = summary.get(HDC_INDEX);
        String cloudLink = link.get(CLOUD_INDEX);
        String hdcLink = link.get(HDC_INDEX);

        // Example: syncState 904 and hdcState 101 give isCloudReady true and isHdcUp true, so hdc
        // goes on top. With syncState 902, isCloudReady is false and cloud stays on top.
        boolean isCloudReady = syncState != 902 && syncState != 903;
        // 判断哪一个album的消息需要展示在上面
        boolean isHdcUp = hdcState == 101 || hdcState == 103;
        boolean hdcNeedShowAtHeader = isHdcUp && isCloudReady;
        // The normal order is kept whenever either summary is empty, even if hdc would otherwise
        // go on top.
        if (TextUtils.isEmpty(cloudSummary) || TextUtils.isEmpty(hdcSummary) || !hdcNeedShowAtHeader) {
            updateSummaryTextIntoTextView(mSummaryView, mProgressView, cloudSummary, syncState);
            updateTextIntoTextView(mLinkTextView, cloudLink);
            updateHdcSummaryTextIntoTextView(mExtraSummaryView, mHdcProgressView, hdcSummary, hdcState);
            updateTextIntoTextView(mExtraLinkTextView, hdcLink);
            // In the normal layout both links get listeners. In the swapped layout the upper link
            // gets the HDC listener and the lower link the cloud one.
            setCloudLinkTextClickListener(mLinkTextView, syncState);
            setHdcLinkTextClickListener(hdcState);
        } else {
            // 这种情况hdc需上展示
            updateHdcSummaryTextIntoTextView(mSummaryView, mProgressView, hdcSummary, hdcState);
            // Each source keeps its own state for the span and progress rules, whichever slot it
            // lands in.
            updateTextIntoTextView(mLinkTextView, hdcLink);
            updateSummaryTextIntoTextView(mExtraSummaryView, mHdcProgressView, cloudSummary, syncState);
            updateTextIntoTextView(mExtraLinkTextView, cloudLink);
            setCloudLinkTextClickListener(mExtraLinkTextView, syncState);
            setHdcLinkTextClickListener(mLinkTextView, hdcState);
        }

        GalleryLog.debug(TAG, "updateHeaderMessage");
    }

    /**
     * syncState is the value captured at bind time. The 914 branch is the exception: it reads the
     * current cloud state from the view model. The next updateHeaderMessage replaces this listener
     * with one holding the new state.
     */
    private void setCloudLinkTextClickListener(TextView linkTextView, int syncState) {
        linkTextView.setOnClickListener(v -> {
            // The token check wins over the disabled check, which wins over every state branch.
            if (PhotoShareUtils.isServiceTokenInvalid()) {
                CloudAlbumSdkHelper.reLogin();
            } else if (CloudDisableManager.getInstance().isCloudDisabled()) {
                // Falls back to the context from GalleryUtils when no activity is held.
                CloudDisableManager.getInstance()
                        .handleHeaderMessageClick(mActivity == null ? GalleryUtils.getContext() : mActivity);
            } else {
                // Cloud states: 904 opens the continue dialog, 905 the storage upgrade page, and
                // 908 or 909 retries.
                if (syncState == 904) {
                    showUploadDialog(false, syncState);
                } else if (syncState == 905) {
                    PhotoShareUtils.startUpdateCloudStorage(mActivity);
                } else if (syncState == 908
                        || syncState == 909) {
                    CloudSyncState.retrySyncOrUpload();
                } else if (mSyncMsgViewModel.getCloudSyncState() == 914) {
                    // 跳转恢复同步对话框
                    DataSyncPowerManager.getInstance()
                            .showResumeSyncDialog(mActivity, 50);
                } else {
                    GalleryLog.doNothing();
                }
            }
        });
    }

    /**
     * Attaches to the extra link by default. The token check comes first; state 7 opens the resume
     * dialog, and states 2 and 106 open the continue dialog. The state is the one captured at bind
     * time.
     */
    private void setHdcLinkTextClickListener(int hdcState) {
        setHdcLinkTextClickListener(mExtraLinkTextView, hdcState);
    }

    /**
     * setOnClickListener replaces whatever listener the view held, so after a layout swap the
     * earlier listener on that view is gone.
     */
    private void setHdcLinkTextClickListener(TextView linkTextView, int hdcState) {
        linkTextView.setOnClickListener(v -> {
            if (PhotoShareUtils.isServiceTokenInvalid()) {
                CloudAlbumSdkHelper.reLogin();
            } else if (hdcState == 7) {
                DataSyncPowerManager.getInstance()
                        .showResumeSyncDialog(mActivity, 50);
            } else if (hdcState == 2 || hdcState == 106) {
                showUploadDialog(true, hdcState);
            } else {
                GalleryLog.doNothing();
            }
        });
    }

    /**
     * Empty or null text sets GONE, so the view takes no space and adds nothing to
     * getVisibleViewHeight.
     */
    private void updateTextIntoTextView(TextView textView, String info) {
        if (!TextUtils.isEmpty(info)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(info);
            GalleryLog.debug(TAG, "info not empty");
        } else {
            GalleryLog.debug(TAG, "info is empty");
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * For state 905 the given text is dropped and replaced with the space-full string carrying a
     * clickable upgrade link. LinkMovementMethod is what lets that span receive taps.
     */
    private void updateSummaryTextIntoTextView(TextView summaryView, ProgressBar progressBar, String info, int syncState) {
        if (summaryView == null) {
            return;
        }
        if (!TextUtils.isEmpty(info)) {
            summaryView.setVisibility(View.VISIBLE);
            if (syncState == 905) {
                SpannableStringBuilder lowSpace = new SpannableStringBuilder();
                setCloudLowMsgSpan(lowSpace, mActivity.getString(R.string.gallery_cloud_go_upgrade));
                summaryView.setText(lowSpace);
                summaryView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                summaryView.setText(info);
            }
            // progress is shown only while the cloud is transferring
            if (syncState == 902 || syncState == 903) {
                // The progress bar is switched on only if it is not already visible.
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            // With no text the progress bar is hidden too, whatever the state.
            progressBar.setVisibility(View.GONE);
            summaryView.setVisibility(View.GONE);
        }
    }

    /**
     * Same shape as the cloud variant, using hdc states. Empty text hides both views and returns
     * before any state is checked.
     */
    private void updateHdcSummaryTextIntoTextView(TextView summaryView, ProgressBar progressBar, String info, int syncState) {
        if (summaryView == null) {
            return;
        }
        if (TextUtils.isEmpty(info)) {
            progressBar.setVisibility(View.GONE);
            summaryView.setVisibility(View.GONE);
            return;
        }
        summaryView.setVisibility(View.VISIBLE);
        // States 5, 1 and 105 get a clickable span built by setHdcMsgSpan; any other state shows
        // the plain text.
        if (syncState == 5 || syncState == 1
                || syncState == 105) {
            SpannableStringBuilder hdcSpannableInfo = new SpannableStringBuilder();
            setHdcMsgSpan(hdcSpannableInfo, syncState);
            summaryView.setText(hdcSpannableInfo);
            summaryView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            summaryView.setText(info);
        }

        // These are the same states that put hdc in the upper slot in updateHeaderMessage.
        if (syncState == 101 || syncState == 103) {
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Hides all seven views, including both progress bars, then posts the height so the view model
     * sees the collapsed header.
     */
    private void hideHeaderView() {
        mMessageView.setVisibility(View.GONE);
        mSummaryView.setVisibility(View.GONE);
        mExtraSummaryView.setVisibility(View.GONE);
        mProgressView.setVisibility(View.GONE);
        mHdcProgressView.setVisibility(View.GONE);
        mLinkTextView.setVisibility(View.GONE);
        mExtraLinkTextView.setVisibility(View.GONE);

        updateMsgHeight();
        GalleryLog.debug(TAG, "hideHeaderView");
    }

    /**
     * Sums the heights of the visible text views only. Progress bars are left out, and each height
     * reads 0 before the first layout.
     */
    int getVisibleViewHeight() {
        return getTextViewShowHeight(mMessageView)
                + getTextViewShowHeight(mSummaryView)
                + getTextViewShowHeight(mExtraSummaryView)
                + getTextViewShowHeight(mLinkTextView)
                + getTextViewShowHeight(mExtraLinkTextView);
    }

    private int getTextViewShowHeight(TextView textView) {
        if (textView == null || textView.getVisibility() != View.VISIBLE) {
            return 0;
        }
        return textView.getHeight();
    }

    /**
     * Builds the space-full text with func substituted and turns the first occurrence of func into
     * a tappable, recoloured link. Example: if func has 5 characters and starts at index 12, both
     * spans cover [12, 17).
     */
    private void setCloudLowMsgSpan(SpannableStringBuilder spannable, String func) {
        if (spannable == null || TextUtils.isEmpty(func)) {
            GalleryLog.debug(TAG, "setCloudLowFunction: parameter is null no need operate.");
            return;
        }
        final String content = GalleryUtils.getContext().getString(R.string.gallery_cloud_space_full, func);
        int indexOfFunc = content.indexOf(func);
        if (indexOfFunc < 0) {
            GalleryLog.debug(TAG, "setCloudLowFunction: not found operate content");
            return;
        }
        int endPosOfFunc = indexOfFunc + func.length();
        // Appended only after the index check passes.
        spannable.append(content);

        // A tap opens the storage upgrade page, the same target as state 905 on the cloud link.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PhotoShareUtils.startUpdateCloudStorage(mActivity);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // super applies the default link colour and underline; the underline is then
                // switched off.
                ds.setUnderlineText(false);
            }
        };
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the link.
        spannable.setSpan(clickableSpan, indexOfFunc, endPosOfFunc, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Same colour resource id as the hdc span below.
        spannable.setSpan(new ForegroundColorSpan(GalleryUtils.getContext().getColor(33882525)),
                indexOfFunc, endPosOfFunc, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void setHdcMsgSpan(SpannableStringBuilder spannable, int syncState) {
        if (spannable == null) {
            GalleryLog.debug(TAG, "setHdcFunction: parameter is null no need operate.");
            return;
        }
        String func, content;
        // State 5, 1 or 105 picks the link word and its surrounding string; any other state
        // returns with the builder still empty.
        if (syncState == 5) {
            func = mActivity.getString(R.string.gallery_hdc_go_optimize);
            content = GalleryUtils.getContext().getString(R.string.gallery_hdc_space_full, func);
        } else if (syncState == 1) {
            func = mActivity.getString(R.string.gallery_hdc_go_setting);
            content = GalleryUtils.getContext().getString(R.string.gallery_hdc_account_quit, func);
        } else if (syncState == 105) {
            func = mActivity.getString(R.string.gallery_hdc_go_check);
            content = GalleryUtils.getContext().getString(R.string.gallery_hdc_exception, func);
        } else {
            return;
        }
        // Only the first occurrence of func is linked.
        int indexOfFunc = content.indexOf(func);
        if (indexOfFunc < 0) {
            GalleryLog.debug(TAG, "setHdcFunction: not found operate content");
            return;
        }
        int endPosOfFunc = indexOfFunc + func.length();
        spannable.append(content);

        ClickableSpan clickableSpan = getClickableSpan(syncState);
        spannable.setSpan(clickableSpan, indexOfFunc, endPosOfFunc, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(GalleryUtils.getContext().getColor(33882525)),
                indexOfFunc, endPosOfFunc, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Each span keeps the state it was built for.
     */
    private ClickableSpan getClickableSpan(int syncState) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // State 5 and states 1 or 105 pass different codes to jumpToHomeStorage, and only
                // state 5 reports the clear-space event. Any other state only logs a warning.
                if (syncState == 5) {
                    HdcUtils.jumpToHomeStorage(mActivity, "0x03");
                    ReportToBigDataUtils.reportHdcSyncClearSpace();
                } else if (syncState == 1) {
                    HdcUtils.jumpToHomeStorage(mActivity, "0x01");
                } else if (syncState == 105) {
                    HdcUtils.jumpToHomeStorage(mActivity, "0x01");
                } else {
                    GalleryLog.w(TAG, "hdc sync state is not clickable, sync state : " + syncState);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
    }
}
