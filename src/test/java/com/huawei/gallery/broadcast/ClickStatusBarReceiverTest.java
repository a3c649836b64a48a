package com.huawei.gallery.broadcast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A tap on the status bar, which the system UI broadcasts, sends the screen registered last back
 * to its top; the one below it stays where it is.
 */
@RunWith(RobolectricTestRunner.class)
public class ClickStatusBarReceiverTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final boolean[] mBackToTop = new boolean[2];
    private final ClickStatusBarCallBack mLower = () -> mBackToTop[0] = true;
    private final ClickStatusBarCallBack mUpper = () -> mBackToTop[1] = true;

    @After
    public void tearDown() {
        ClickStatusBarReceiver.getInstance().releaseAllClickStatusBarRec(mContext);
        ClickStatusBarReceiver.releaseInstance();
    }

    @Test
    public void statusBarTapReachesTheScreenRegisteredLast() {
        // Here the test sends what the system UI sends, with the permission the system UI holds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("huawei.permission.CLICK_STATUSBAR_BROADCAST");
        ClickStatusBarReceiver receiver = ClickStatusBarReceiver.getInstance();
        receiver.registerClickStatusBarRecToSystem(mContext);
        receiver.registerClickStatusBarRec(mLower);
        receiver.registerClickStatusBarRec(mUpper);

        mContext.sendBroadcast(new Intent("com.huawei.intent.action.CLICK_STATUSBAR"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mBackToTop[1]);
        assertFalse(mBackToTop[0]);

        receiver.unRegisterClickStatusBarRec(mUpper);
        mContext.sendBroadcast(new Intent("com.huawei.intent.action.CLICK_STATUSBAR"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mBackToTop[0]);
    }
}
