/*
 * Builds HttpResult objects the way they arrive from the service, by writing fields into a Parcel
 * and reading them back through CREATOR. It then checks isSuccess and the error code that
 * CommonUtil reads from a bundle holding the result. The fields are written in the order code,
 * info and response code, which is the order the test expects CREATOR to read them.
 */
package com.huawei.android.hicloud.album.service.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.huawei.android.hicloud.album.sdk.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpResultTest {
    /**
     * The cloud album service hands its results over in a bundle, through a parcel.
     */
    private static HttpResult received(int code, String info, int responseCode) {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(code);
        parcel.writeString(info);
        parcel.writeInt(responseCode);
        // Rewinding is needed before reading, otherwise createFromParcel would start after the
        // last value written.
        parcel.setDataPosition(0);
        HttpResult result = HttpResult.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return result;
    }

    private static int errorCodeOf(HttpResult result) {
        Bundle bundle = new Bundle();
        // The key "HttpResult" is where getErrorCode looks for the result, and a bundle without it
        // yields 151.
        bundle.putParcelable("HttpResult", result);
        return CommonUtil.getErrorCode(bundle);
    }

    @Test
    public void successNeedsBothTheTransportAndTheBusinessCode() {
        assertTrue(received(0, "ok", 200).isSuccess());
        // A response code of 0 still passes when the business code is 0, while 404 with business
        // code 0 fails.
        assertTrue(received(0, "", 0).isSuccess());
        assertFalse(received(5, "album exists", 200).isSuccess());
        assertFalse(received(0, "", 404).isSuccess());
    }

    @Test
    public void theSyncReadsTheBusinessCodeOrElseTheTransportCode() {
        assertEquals(0, errorCodeOf(received(0, "ok", 200)));
        assertEquals(5, errorCodeOf(received(5, "album exists", 200)));
        // With business code 0 the transport code 404 is returned, while with 5 and 200 the
        // business code 5 wins.
        assertEquals(404, errorCodeOf(received(0, "", 404)));
        assertEquals(151, CommonUtil.getErrorCode(new Bundle()));
    }
}
