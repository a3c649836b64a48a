/*
 * Receives notifications from the power-management service. State changes are ignored. An over-use
 * report is logged, and when it names this app's own package, PowerAndThermalKit is asked to try
 * applying for power use again.
 */
package com.huawei.gallery.powerthermalkit;

import android.content.Context;
import android.text.TextUtils;

import com.android.gallery3d.util.LogTags;
import com.huawei.android.powerkit.Sink;
import com.huawei.gallery.util.logutils.MyPrinter;

public class ResourceAbnormalCallback implements Sink {
    private static final MyPrinter LOG = new MyPrinter(LogTags.getPowerKitTag("AbnormalSink"));

    private Context mContext = null;

    public ResourceAbnormalCallback(Context context) {
        mContext = context;
    }

    @Override
    public void onStateChanged(int power, int display, int status, String hwPrivateData,
                               int reserve) {
        // Nothing to do; required by the Sink interface.
    }

    @Override
    public void onPowerOverUsing(String pkgName, int resourceType, long durringTime,
                                 long limitedTime, String limitedReason) {
        LOG.i("onPowerOverUsing module:" + pkgName + ", resourceType:" + resourceType + ", duration:"
                + durringTime + ", time:" + limitedTime + ", extend:" + limitedReason);

        if (mContext == null) {
            return;
        }

        // TextUtils.equals handles a null pkgName and returns false, so reports for other packages
        // are logged and nothing else happens.
        if (TextUtils.equals(mContext.getPackageName(), pkgName)) {
            PowerAndThermalKit.getInstance().tryApplyPowerUsing();
        }
    }
}
