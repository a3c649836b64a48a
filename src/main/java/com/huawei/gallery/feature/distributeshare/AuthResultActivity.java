/*
 * Shows the outcome of a distributed-share authorization for a code passed in the launching
 * intent, and finishes itself shortly after the user leaves. On a fresh start, doAuth sends the
 * grant through the auth manager. The result is stored in mAuthResult and drawn by showAuthResult,
 * which runs through the Handler, so an in-progress result can later be replaced by the final one.
 * When the manager reports ready, onManagerReady re-runs doAuth. The result and code survive
 * recreation through the saved instance state.
 */
package com.huawei.gallery.feature.distributeshare;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.StandardTitleActionMode;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.photos.R;
import com.huawei.util.BrandCustUtils;

public class AuthResultActivity extends AbstractGalleryActivity implements InterfaceAuthManager.OnManagerReadyListener {
    private static final String TAG = LogTags.getDistributeSharedTag("AuthResultActivity");
    /**
     * Milliseconds an in-progress result waits before it is drawn, so the progress state stays on
     * screen at least this long.
     */
    private static final int MIN_LOADING_TIME = 800;
    /**
     * Milliseconds after onPause before the activity finishes itself, unless onResume cancels it
     * first.
     */
    private static final int FINISH_DELAY = 3000;

    private static final int MSG_FINISH = 6;
    private static final int MSG_SHOW_AUTH_RESULT = 8;

    private static final String KEY_CODE_VALUE = "codevalue";
    private static final String KEY_AUTH_STATUS = "auth-status";
    private static final String KEY_AUTH_MESSAGE = "auth-message";
    private InterfaceAuthManager mAuthManager;
    /**
     * Volatile because a later doAuth can replace it while a delayed show message is pending, and
     * showAuthResult reads whatever value is current when it runs.
     */
    private volatile InterfaceAuthManager.AuthResult mAuthResult;
    private String mCodeValue;
    private Handler mHandler;

    @Override
    public void onManagerReady() {
        doAuth();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.distribute_share_auth_result);
        mHandler = new Handler(new Callback());
        // On recreation the result and code come from the saved state, and auth is not sent again;
        // a missing status leaves the result null, which shows as a failure.
        if (bundle != null) {
            String authResultStr = bundle.getString(KEY_AUTH_STATUS);
            if (authResultStr != null) {
                mAuthResult = InterfaceAuthManager.AuthResult.valueOf(authResultStr);
            }
            mCodeValue = bundle.getString(KEY_AUTH_MESSAGE);
        } else {
            Intent intent = getIntent();
            if (intent == null) {
                GalleryLog.warning(TAG, "onCreate: not intent args for auth");
                return;
            }
            // The code may be null if the extra is absent, and it is passed on unchanged to
            // sendGrantMessage.
            String codeValue = new SafeIntent(intent).getStringExtra(KEY_CODE_VALUE);
            GalleryLog.debug(TAG, "onCreate:grant " + codeValue);
            mCodeValue = codeValue;
            doAuth();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        StandardTitleActionMode actionMode = getGalleryActionBar()
                .enterStandardTitleActionMode(false).orElse(null);
        // If no title action mode is available, the method returns before drawing the result and
        // before cancelling a pending finish.
        if (actionMode != null) {
            actionMode.setTitle(R.string.distribute_share_auth_result_actionbar_title);
            actionMode.show();
        } else {
            return;
        }

        showAuthResult();
        // Cancels the finish scheduled by onPause, so returning within FINISH_DELAY keeps the
        // activity open.
        mHandler.removeMessages(MSG_FINISH);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.sendEmptyMessageDelayed(MSG_FINISH, FINISH_DELAY);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (mAuthResult != null) {
            bundle.putString(KEY_AUTH_STATUS, mAuthResult.name());
            // The code is stored under the message key, and onCreate reads it back from that same
            // key.
            bundle.putString(KEY_AUTH_MESSAGE, mCodeValue);
        }
    }

    private void doAuth() {
        // The manager is created lazily and reused, so the call from onManagerReady does not
        // create a second one.
        if (mAuthManager == null) {
            mAuthManager = DistributeSharePolicy.getDistributeShareFeatureInstance()
                    .createAuthManager(this);
        }
        if (mAuthManager == null) {
            GalleryLog.debug(TAG, "doAuth:don't support distribute share");
            return;
        }

        mAuthManager.resume();
        // The manager is resumed only around this call and is paused again at the end of doAuth.
        mAuthResult = mAuthManager.sendGrantMessage(mCodeValue);
        GalleryLog.debug(TAG, "doAuth:auth result: " + mAuthResult);
        // Example: the first call returns AUTHORING at 0 ms and schedules a show at 800 ms. If the
        // manager becomes ready at 300 ms with SUCCESS, the pending message exists and none is
        // added, so SUCCESS is drawn at 800 ms. If it becomes ready at 1200 ms, the result is
        // shown at once.
        if (mAuthResult == InterfaceAuthManager.AuthResult.AUTHORING) {
            mHandler.sendEmptyMessageDelayed(MSG_SHOW_AUTH_RESULT, MIN_LOADING_TIME);
            mAuthManager.waitManagerReady(this);
        } else if (!mHandler.hasMessages(MSG_SHOW_AUTH_RESULT)) {
            mHandler.sendEmptyMessage(MSG_SHOW_AUTH_RESULT);
        }
        mAuthManager.pause();
    }

    private void showAuthResult() {
        ImageView authResultIcon = (ImageView) findViewById(R.id.distribute_auth_result_icon);
        TextView authResultTitle = (TextView) findViewById(R.id.distribute_auth_result_title);
        TextView authResultMsg = (TextView) findViewById(R.id.distribute_auth_result_message);

        // Failure icon and title are the defaults; only the SUCCESS and AUTHORING branches replace
        // them.
        authResultIcon.setImageResource(R.drawable.ic_distribute_share_auth_fail);
        authResultTitle.setText(R.string.distribute_share_auth_result_title_failed);

        // With no result the view keeps its layout visibilities, and only the not-in-group message
        // is set.
        if (mAuthResult == null) {
            GalleryLog.warning(TAG, "showAuthResult:no auth result need show");
            authResultMsg.setText(BrandCustUtils.getStringId(R.string.distribute_share_auth_result_message_not_in_group));
            return;
        }

        // Restores the result layout first, so an earlier AUTHORING draw that hid these views is
        // undone when the final result arrives.
        authResultIcon.setVisibility(View.VISIBLE);
        authResultMsg.setVisibility(View.VISIBLE);
        findViewById(R.id.distribute_auth_doing_icon).setVisibility(View.GONE);

        switch (mAuthResult) {
            case SUCCESS:
                onSuccessResult(authResultIcon, authResultTitle, authResultMsg);
                break;
            case AUTHORING:
                authResultIcon.setVisibility(View.GONE);
                authResultMsg.setVisibility(View.GONE);
                findViewById(R.id.distribute_auth_doing_icon).setVisibility(View.VISIBLE);
                authResultTitle.setText(R.string.distribute_share_auth_doing_message);
                break;
            case NOT_IN_GROUP:
                authResultMsg.setText(BrandCustUtils.getStringId(R.string.distribute_share_auth_result_message_not_in_group));
                break;
            case NO_CALL_BACK:
            case MESSAGE_CHECK_FAILED://MESSAGE_CHECK_FAILED the same to NO_CALL_BACK
                authResultMsg.setText(R.string.distribute_share_auth_result_message_no_receiver);
                break;
            case NETWORK_ERROR:
                authResultMsg.setText(R.string.distribute_share_auth_result_message_network_error);
                break;
            default:
                GalleryLog.debug(TAG, "showAuthResult:unknown result " + mAuthResult);
                break;
        }
    }

    private void onSuccessResult(ImageView authResultIcon,
            TextView authResultTitle, TextView authResultMsg) {
        authResultIcon.setImageResource(R.drawable.ic_distribute_share_auth_success);
        authResultTitle.setText(R.string.distribute_share_auth_result_title_success);
        authResultMsg.setText(BrandCustUtils.getStringId(R.string.distribute_share_auth_result_message_success));
    }

    private class Callback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Other message codes return false and are left unhandled by this callback.
            if (msg.what == MSG_SHOW_AUTH_RESULT) {
                showAuthResult();
                return true;
            } else if (msg.what == MSG_FINISH) {
                finish();
                return true;
            }
            return false;
        }
    }

}
