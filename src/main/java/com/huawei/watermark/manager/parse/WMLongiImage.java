/*
 * Shows the whole-degree longitude of the latest reported address as watermark text, checking once
 * a second. Each refreshNumValue pauses the current poller and starts a new one, and pause stops
 * it. Only the first poller registers the location callback. Later address reports reach whichever
 * poller the shared field currently holds. The field mLongitude keeps the last shown value, so
 * content is redrawn only on a change.
 */
package com.huawei.watermark.manager.parse;

import android.location.Address;

import com.huawei.watermark.manager.parse.util.WMLocationService;
import com.huawei.watermark.wmutil.WMCollectionUtil;

import java.util.List;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;

public class WMLongiImage extends WMTextShowWithImageBaseLayout {
    public WMLongiImage(XmlPullParser parser) {
        super(parser);
    }

    DecoratorLocationRunnable mDecoratorLocationRunnable;

    @Override
    public void refreshNumValue() {
        if (mDecoratorLocationRunnable != null) {
            mDecoratorLocationRunnable.pause();
        }

        // run is called directly, so the first check happens at once; later checks come from its
        // own delayed reposts on mBaseview.
        mDecoratorLocationRunnable = new DecoratorLocationRunnable();
        mDecoratorLocationRunnable.run();
    }

    @Override
    public void pause() {
        super.pause();
        if (mDecoratorLocationRunnable != null) {
            mDecoratorLocationRunnable.pause();
        }
    }

    private class DecoratorLocationRunnable implements Runnable {
        private final static long sUpdateDuration = 1000;
        private boolean mCancel;
        private Address mCurrentAddress = null;
        private WMLocationService.LocationUpdateCallback mlocationUpdateCallback = new WMLocationService.LocationUpdateCallback() {
            @Override
            public void onAddressReport(@Nonnull List<Address> addressList) {
                if (!WMCollectionUtil.isEmptyCollection(addressList)) {
                    // The callback belongs to the first poller, so it reads the field to reach the
                    // newest one and falls back to itself only if that field is null.
                    DecoratorLocationRunnable target = mDecoratorLocationRunnable != null
                            ? mDecoratorLocationRunnable : DecoratorLocationRunnable.this;
                    target.mCurrentAddress = addressList.get(0);
                }
            }
        };

        private DecoratorLocationRunnable() {
            // The field is still set to the previous poller here, because the assignment follows
            // construction, so registration happens only once.
            if (mDecoratorLocationRunnable == null) {
                mLogicDelegate.addLocationUpdateCallback(mlocationUpdateCallback);
            }
        }

        @Override
        public void run() {

            if (mCurrentAddress != null) {
                if (mCurrentAddress.hasLongitude()) {
                    // The cast truncates toward zero, for example -73.9 gives -73, which is shown
                    // as "73".
                    int longitude = (int) mCurrentAddress.getLongitude();
                    text = Math.abs(longitude) + "";
                    if (longitude != mLongitude) {
                        showContent();
                        mLongitude = longitude;
                    }
                }
            }
            // After pause, a repost that is already pending still runs once more but does not
            // reschedule itself.
            if (!mCancel) {
                mBaseview.postDelayed(this, sUpdateDuration);
            }
        }

        public void pause() {
            mCancel = true;
            // out-of-range value so the next reported longitude is always shown
            mLongitude = 181;
        }
    }

}
