package com.huawei.gallery.app;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.huawei.animation.physical.interpolator.SpringInterpolator;
import com.huawei.animation.physical.util.DynamicCurveRate;
import com.huawei.updatesdk.UpdateSdkAPI;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-ins of the app part: a check for updates finds none; the spring and the over-pull rate
 * behave as their users expect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckUpdateCallBackImplTest {
    @Test
    public void aCheckForUpdatesFindsNone() {
        Context context = RuntimeEnvironment.getApplication();
        List<Integer> statuses = new ArrayList<>();
        UpdateSdkAPI.checkClientOTAUpdate(context, new CheckUpdateCallBack() {
            @Override
            public void onUpdateInfo(Intent intent) {
                statuses.add(intent.getIntExtra("status", -1));
            }

            @Override
            public void onMarketInstallInfo(Intent intent) {
            }

            @Override
            public void onMarketStoreError(int responseCode) {
            }

            @Override
            public void onUpdateStoreError(int responseCode) {
            }
        }, false, 0, false);
        assertTrue(statuses.contains(UpdateSdkAPI.STATUS_NO_UPGRADE));

        CheckUpdateCallBackImpl callBack = new CheckUpdateCallBackImpl();
        callBack.checkClientOverTheAirUpdate(context, false, 0, false);
        callBack.onDestroy();
    }

    @Test
    public void theSpringEndsAtItsEnd() {
        SpringInterpolator spring = new SpringInterpolator(228f, 30f);
        assertTrue(Math.abs(spring.getInterpolation(0f)) < 0.01f);
        assertTrue(Math.abs(spring.getInterpolation(1f) - 1f) < 0.01f);
        assertTrue(spring.getDuration() > 0f);
    }

    @Test
    public void theFurtherPastTheLimitTheSlower() {
        DynamicCurveRate rate = new DynamicCurveRate(0.2f, 3.55f);
        assertTrue(rate.getRate(0f) == 1f);
        assertTrue(rate.getRate(0.5f) < 1f);
        assertTrue(rate.getRate(2f) < rate.getRate(0.5f));
    }
}
