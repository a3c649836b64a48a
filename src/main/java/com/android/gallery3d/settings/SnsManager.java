/*
 * Opens a social-service friend selector or main screen from an activity, doing a silent account
 * sign-in first when none has succeeded yet. One shared instance holds a lazily created SnsClient
 * and a flag recording sign-in success. Each jump method checks the flag and either launches at
 * once or runs the silent sign-in, which shows a wait dialog and, on success, sets the flag and
 * calls back into the matching start method. A start method asks the client for a task yielding an
 * intent and starts that intent when the task succeeds with a non-null one; failures are only
 * logged.
 */
package com.android.gallery3d.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.android.gallery3d.R;
import com.android.gallery3d.ui.MenuExecutorFactoryUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.entity.sns.internal.FriendSelectorIntentReq;
import com.huawei.hms.support.api.entity.sns.internal.UiIntentReq;
import com.huawei.hms.support.api.entity.sns.json.SnsOutIntent;
import com.huawei.hms.support.api.sns.json.Sns;
import com.huawei.hms.support.api.sns.json.SnsClient;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.util.DialogUtils;

public class SnsManager {
    static final String TAG = LogTags.getCloudTag("SnsManager");

    /**
     * Lazily created in getInstance, whose class-level lock keeps two first calls from building
     * two instances.
     */
    private static SnsManager mSnsManager;
    /**
     * Wait dialog for the sign-in; replaced on each showProgressDialog call and dismissed by
     * whichever sign-in listener fires.
     */
    Dialog mProgressDialog;
    /**
     * Volatile so a write from a sign-in listener is seen by later jump calls on any thread. Set
     * true on success and false on failure, so after one success every later jump skips sign-in
     * until a sign-in fails.
     */
    volatile boolean mHasAccessed = false;
    /**
     * Built once from the first context passed in; later calls reuse it whatever activity they are
     * given.
     */
    private SnsClient mClient;

    public static synchronized SnsManager getInstance() {
        if (mSnsManager == null) {
            mSnsManager = new SnsManager();
        }
        return mSnsManager;
    }

    /**
     * Synchronized so concurrent first calls cannot each create a client.
     */
    private synchronized SnsClient getClient(Context context) {
        if (mClient == null) {
            mClient = Sns.getSnsClient(context,null);
        }
        return mClient;
    }

    /**
     * The request code is handed to the selector launch so the activity can match the returned
     * result.
     */
    public void jumpToSnsFriendSelectActivity(Activity activity, int requestCode) {
        if (mHasAccessed) {
            startSnsFriendSelectActivity(activity, requestCode);
            return;
        }
        signInBackWithOutAuthorize(activity, new SignInCallback() {
            @Override
            public void onSignInSuccess() {
                startSnsFriendSelectActivity(activity, requestCode);
            }
        });
    }

    final void startSnsFriendSelectActivity(Activity activity, int requestCode) {
        SnsClient client = getClient(activity);
        FriendSelectorIntentReq mReq = new FriendSelectorIntentReq();
        // False lets the user pick more than one friend.
        mReq.setSingleChoice(false);
        Task<SnsOutIntent> mTask = client.getFriendSelectorIntent(mReq, new SnsClient.Callback() {
            @Override
            public void notify(String s) {
                GalleryLog.info(TAG, "notify : " + s);
            }
        });

        // With no task there is nothing to attach listeners to, so the selector is simply not
        // opened.
        if (mTask == null) {
            GalleryLog.error(TAG, "fail to get taskIntent");
            return;
        }

        mTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only ApiException carries a status code; any other failure is dropped without a
                // log line.
                if (e instanceof ApiException) {
                    GalleryLog.info(TAG, "Task  onFailure errorCode:" + ((ApiException) e).getStatusCode());
                }
            }
        }).addOnSuccessListener(new OnSuccessListener<SnsOutIntent>() {
            @Override
            public void onSuccess(SnsOutIntent snsOutIntent) {
                // Both the result and its intent may be absent; either case ends quietly with
                // nothing started.
                if (snsOutIntent != null) {
                    Intent intent = snsOutIntent.getIntent();
                    if (intent != null) {
                        GalleryUtils.startActivityForResultCatchSecurityEx(activity, intent, requestCode);
                    }
                }
            }
        });

    }

    /**
     * Uses the default auth parameters and silentSignIn, so no authorization screen is shown. The
     * callback runs only on success; on failure nothing is launched and the caller gets no signal.
     */
    private void signInBackWithOutAuthorize(Activity activity, SignInCallback callback) {
        final Task<AuthHuaweiId> task = HuaweiIdAuthManager.getService(activity,
                new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM).createParams())
                .silentSignIn();
        // Start time for the sign-in duration logged on success.
        final long start = System.currentTimeMillis();
        // Shown before the listeners are attached, so each listener's dismiss covers this dialog.
        showProgressDialog(activity);
        task.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
            @Override
            public void onSuccess(AuthHuaweiId accountInfo) {
                GalleryLog.info(TAG, "sign in cost : " + (System.currentTimeMillis() - start));
                DialogUtils.dismissDialogSafely(mProgressDialog, activity);
                mHasAccessed = true;
                callback.onSignInSuccess();
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Cleared so the next jump retries sign-in instead of launching directly.
                mHasAccessed = false;
                DialogUtils.dismissDialogSafely(mProgressDialog, activity);
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    GalleryLog.error(TAG, "fail to sign in：" + apiException.getMessage());
                }
            }
        });
    }

    public void jumpToSnsMainActivity(Activity activity) {
        if (mHasAccessed) {
            startSnsMainActivity(activity);
            return;
        }
        signInBackWithOutAuthorize(activity, new SignInCallback() {
            @Override
            public void onSignInSuccess() {
                startSnsMainActivity(activity);
            }
        });
    }

    final void startSnsMainActivity(Activity activity) {
        SnsClient client = getClient(activity);
        UiIntentReq mReq = new UiIntentReq();
        mReq.setType(1);
        Task<SnsOutIntent> snsOutIntentTask = client.getUiIntent(mReq, new SnsClient.Callback() {
            @Override
            public void notify(String s) {
                GalleryLog.info(TAG, "notify : " + s);
            }
        });

        if (snsOutIntentTask == null) {
            GalleryLog.error(TAG, "fail to get snsOutIntentTask");
            return;
        }

        snsOutIntentTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    GalleryLog.info(TAG, "Task onFailure errorCode:" + ((ApiException) e).getStatusCode());
                }
            }
        }).addOnSuccessListener(new OnSuccessListener<SnsOutIntent>() {
            @Override
            public void onSuccess(SnsOutIntent snsOutIntent) {
                if (snsOutIntent != null) {
                    Intent intent = snsOutIntent.getIntent();
                    if (intent != null) {
                        // Started without a request code, so unlike the friend selector no result
                        // comes back.
                        GalleryUtils.startActivityCatchSecurityEx(activity, intent);
                    }
                }
            }
        });
    }

    interface SignInCallback {
        void onSignInSuccess();
    }

    private void showProgressDialog(Activity activity) {
        // Dismisses any dialog from an earlier call before the field is overwritten, so it is not
        // left on screen.
        DialogUtils.dismissDialogSafely(mProgressDialog, activity);
        MenuExecutorFactoryUtils.createWaitDialog(activity,
            null, activity.getString(R.string.loading), true, false)
            .ifPresent(mProgressDialog -> {
                this.mProgressDialog = mProgressDialog;
                mProgressDialog.setCanceledOnTouchOutside(false);
                this.mProgressDialog.show();
            });
    }
}
