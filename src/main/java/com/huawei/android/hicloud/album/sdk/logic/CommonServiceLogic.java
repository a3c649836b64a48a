/*
 * Receives result messages on one background looper thread and turns each into calls on the
 * ICloudAlbumSdkCallback given to the constructor. A sender gets the handler from getHandler,
 * which starts the thread on first use, and posts a Message whose what is the result ID and whose
 * obj is a Bundle. The handler sets the Bundle's class loader, then dealCommonServiceMessage tries
 * its own IDs, passes the rest to dealShareAlbumMessage, always runs dealCommonMessage, and
 * finally calls onHttpResult and onResponse. The three ID sets do not overlap, so a message gets
 * at most one specific callback plus the two generic ones. stopThread ends the thread, and the
 * next getHandler starts a new one.
 */
package com.huawei.android.hicloud.album.sdk.logic;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.android.hicloud.album.sdk.ICloudAlbumSdkCallback;
import com.huawei.android.hicloud.album.sdk.util.CommonUtil;
import com.huawei.android.hicloud.album.sdk.util.LogUtil;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.HttpResult;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;

import java.util.ArrayList;

public class CommonServiceLogic {
    private static final String TAG = "CommonServiceLogic";
    /**
     * Used without a null check on every dispatch, so a null passed to the constructor fails at
     * the first handled message, on the handler thread.
     */
    private ICloudAlbumSdkCallback mCloudAlbumCallback;
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    public CommonServiceLogic(ICloudAlbumSdkCallback cloudAlbumSdkCallback) {
        mCloudAlbumCallback = cloudAlbumSdkCallback;
    }

    /**
     * Returns the same handler on every call until stopThread clears it; the call after that
     * builds a new thread and handler.
     */
    public Handler getHandler() {
        if (mHandler == null) {
            mHandlerThread = new HandlerThread("CommonService");
            mHandlerThread.start();
            // HandlerThread.getLooper blocks until the started thread has prepared its looper, so
            // the handler is bound to a live looper before it is returned.
            mHandler = new CommonServiceHandler(mHandlerThread.getLooper());
        }
        return mHandler;
    }

    /**
     * Bound to the background looper, so handleMessage and every callback it reaches run on that
     * thread, one message at a time.
     */
    private class CommonServiceHandler extends Handler {
        public CommonServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int msgID = msg.what;
            // msg.obj must be a Bundle; a null one is logged and dropped, so that message produces
            // no callback at all, not even onResponse.
            Bundle data = (Bundle) msg.obj;
            if (data == null) {
                LogUtil.e(TAG, "Receive bundle is null, id: " + msgID);
                return;
            }
            // The Bundle may hold the SDK's Parcelable types such as HttpResult and FileData;
            // setting this class loader lets getParcelable unmarshal them instead of failing to
            // find the classes.
            data.setClassLoader(CloudAlbumSdk.class.getClassLoader());
            dealCommonServiceMessage(msgID, data);
        }
    }

    private void dealCommonServiceMessage(int msgID, Bundle data) {
        // Read once for every ID and handed on unchanged; it is null when the sender put no
        // HttpResult in the Bundle.
        HttpResult httpResult = data.getParcelable("HttpResult");
        int resultCode;
        ShareReceiverData shareReceiverData;
        switch (msgID) {
            case 9045:
            case 9145:
                resultCode = data.getInt("Code");
                shareReceiverData = data.getParcelable("ShareReceiver");
                mCloudAlbumCallback.onDownloadAvatarResult(resultCode, shareReceiverData);
                break;
            case 9207:
                LogUtil.i(TAG, "onSyncFailure bundle: " + CommonUtil.getBundleDetail(data));
                // Passes the whole Bundle on instead of single fields, after logging its contents.
                mCloudAlbumCallback.onSyncFailure(37, data);
                break;
            case 9076:
                String shareId = data.getString("shareId");
                String shortLink = data.getString("ShortLink");
                mCloudAlbumCallback.onShortLinkCreated(httpResult, shareId, shortLink);
                break;
            case 9072:
                ShareAlbumData shareAlbumData = data.getParcelable("ShareInfo");
                ArrayList<ShareReceiverData> receiverList = data.getParcelableArrayList("UpdataShareReceiver");
                int modifyShareType = data.getInt("modifyShareType");
                // Bundle.getInt returns 0 for a missing key, so a Bundle without modifyShareType
                // is treated as an add; any value other than 0 or 1 gets neither callback but
                // still reaches the generic ones below.
                if (modifyShareType == 0) {
                    mCloudAlbumCallback.onShareReceiverAdded(httpResult, shareAlbumData, receiverList);
                } else if (modifyShareType == 1) {
                    mCloudAlbumCallback.onShareReceiverRemoved(httpResult, shareAlbumData, receiverList);
                }
                break;
            case 9061:
            case 9161:
                mCloudAlbumCallback.onReportTagStatusResult(httpResult);
                break;
            case 9062:
            case 9162:
                String status = data.getString("TagTransferStatus");
                mCloudAlbumCallback.onGetTagStatusResult(httpResult, status);
                break;
            case 9080:
                String[] snsGroupID = data.getStringArray("SnsGroups");
                mCloudAlbumCallback.onSnsGroupIDResult(snsGroupID);
                break;
            case 9074:
                String update_share_id = data.getString("shareId");
                String ownerID = data.getString("ownerID");
                int shareConfirmResult = data.getInt("ShareConfirmResult");
                mCloudAlbumCallback.onShareResultConfirmed(httpResult, update_share_id, ownerID,
                    shareConfirmResult);
                break;
            case 9086:
                ArrayList<String> accountList = data.getStringArrayList("AccountList");
                ArrayList accountUidList = data.getParcelableArrayList("AccountUidList");
                mCloudAlbumCallback.onAccountCheckResult(httpResult, accountList, accountUidList);
                break;
            case 9078:
                ArrayList avatarInfoList = data.getParcelableArrayList("avatarInfoList");
                // Reuses the shareId local from the 9076 case, since all cases of a switch share
                // one scope; it is assigned here before use.
                shareId = data.getString("shareId");
                mCloudAlbumCallback.onAvatarInfoResult(httpResult, shareId, avatarInfoList);
                break;
            case 9075:
                shareAlbumData = data.getParcelable("ShareInfo");
                mCloudAlbumCallback.onReceivedShareCanceled(httpResult, shareAlbumData);
                break;
            default:
                dealShareAlbumMessage(msgID, data, httpResult);
                break;
        }
        // Runs for every ID, even one the switch above handled; none of its IDs appear in that
        // switch, so nothing is dispatched twice.
        dealCommonMessage(msgID, data, httpResult);
        // Both generic callbacks follow the specific one, in this order, for every message with a
        // non-null Bundle.
        mCloudAlbumCallback.onHttpResult(msgID, httpResult, data);
        mCloudAlbumCallback.onResponse(msgID, data);
    }

    private void dealShareAlbumMessage(int msgID, Bundle data, HttpResult httpResult) {
        switch (msgID) {
            case 9071:
                ShareAlbumData shareAlbumData = data.getParcelable("ShareInfo");
                mCloudAlbumCallback.onShareAlbumCreated(httpResult, shareAlbumData);
                break;
            case 9077:
                data.putParcelable("HttpResult", httpResult);
                String shareId = data.getString("shareId");
                int privilege = data.getInt("privilege");
                mCloudAlbumCallback.onShareAlbumPrivilegeModified(httpResult, shareId, privilege);
                break;
            case 9206:
            case 9306:
                shareAlbumData = data.getParcelable("ShareInfo");
                mCloudAlbumCallback.onSingleShareAlbumUpdateResult(httpResult, shareAlbumData);
                break;
            default:
                break;
        }
    }

    private void dealCommonMessage(int msgID, Bundle data, HttpResult httpResult) {
        int resultCode;
        int shareType;
        switch (msgID) {
            case 9006:
            case 9106:
                long serverTime = data.getLong("ServerTime");
                mCloudAlbumCallback.onGetServerTimeResult(httpResult, serverTime);
                break;
            case 9099:
                // The first argument is read from key SyncState and the second from key State;
                // each is 0 when its key is absent.
                shareType = data.getInt("SyncState");
                int syncState = data.getInt("State");
                // 同步策略发生改变时回调
                mCloudAlbumCallback.onSyncStrategyStateChanged(shareType, syncState);
                break;
            case 9199:
                resultCode = data.getInt("Code");
                LogUtil.i(TAG, "stopDownloadTask code: " + resultCode);
                mCloudAlbumCallback.stopDownloadTask(resultCode);
                break;
            case 9201:
                // Calls toString on httpResult directly, so messages 9201, 9205 and 9202 must
                // carry an HttpResult or the handler thread throws.
                LogUtil.i(TAG, "dealCommonMessage code: " + msgID + ", httpResult: " + httpResult.toString());
                FileData fileData = data.getParcelable("FileInfo");
                String playUrl = data.getString("PlayUrl");
                mCloudAlbumCallback.onPlayUrlResult(httpResult, fileData, playUrl);
                break;
            case 9205:
                LogUtil.i(TAG, "dealCommonMessage code: " + msgID + ", httpResult: " + httpResult.toString());
                mCloudAlbumCallback.onReportRisksResult(httpResult);
                break;
            case 9202:
                LogUtil.i(TAG, "dealCommonMessage code: " + msgID + ", httpResult: " + httpResult.toString());
                ArrayList deviceInfoList = data.getParcelableArrayList("DeviceInfoList");
                mCloudAlbumCallback.onGetDeviceInfoListResult(httpResult, deviceInfoList);
                break;
            case 9098:
                // Reuses the shareType local to hold the userConfirm value.
                shareType = data.getInt("userConfirm");
                mCloudAlbumCallback.onSyncUserConfirm(shareType);
                break;
            case 9203:
                LogUtil.d(TAG, "dealCommonMessage updateShareAlbum");
                ArrayList<ShareAlbumData> ownShareList = data.getParcelableArrayList("OwnShareList");
                ArrayList<ShareAlbumData> recShareList = data.getParcelableArrayList("RecShareList");
                // The same HttpResult is reported twice, first with the owned list and type 1,
                // then with the received list and type 2; these values equal
                // ShareAlbumType.TYPE_SHARE and TYPE_RECEIVE.
                mCloudAlbumCallback.onShareAlbumListUpdated(httpResult, ownShareList, 1);
                mCloudAlbumCallback.onShareAlbumListUpdated(httpResult, recShareList, 2);
                break;
            default:
                break;
        }
    }

    /**
     * Looper.quit drops messages still queued without handling them. Nulling both fields makes the
     * next getHandler start a fresh thread, and a handler fetched earlier stays tied to the quit
     * looper, so senders must fetch it again.
     */
    public void stopThread() {
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
            mHandler = null;
        }
    }
}
