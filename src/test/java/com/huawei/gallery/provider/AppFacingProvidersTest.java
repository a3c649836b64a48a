/*
 * Resolves four provider uris through the app's content resolver and exercises each with a query
 * or a call. The camera uri gets a capability query plus an unknown path that must be refused. The
 * cloud uri gets a mobile-data round trip plus an unknown method. The HDC uri gets an unbind
 * request with no known caller, and the meetime uri a query after the calling uid is mapped to an
 * unrelated package. All calls run directly on the test thread.
 */
package com.huawei.gallery.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The providers that other apps reach (camera, cloud settings, smart storage, meetime): each
 * answers its own requests and turns away callers it does not know.
 */
@RunWith(RobolectricTestRunner.class)
public class AppFacingProvidersTest {
    /**
     * These authorities and paths must match the providers' registrations, or the requests never
     * reach them.
     */
    private static final Uri CAMERA_CAPABILITY = Uri.parse(
            "content://com.huawei.gallery.provider.GalleryProviderForCamera/supportSecurityCameraLauncherTime");
    private static final Uri CLOUD = Uri.parse("content://com.huawei.gallery.provider.GalleryProviderForCloud");
    private static final Uri HDC = Uri.parse("content://com.huawei.gallery.provider.GalleryHdcProvider");
    private static final Uri MEETIME = Uri.parse("content://com.huawei.gallery.providerforthird/meetime/contacts");

    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
    }

    @Test
    public void cameraLearnsThatTheSecureLaunchTimeIsSupported() {
        // Expects at least one row, whose first column holds the text true.
        try (Cursor cursor = mResolver.query(CAMERA_CAPABILITY, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("true", cursor.getString(0));
        }
        // The query must throw IllegalArgumentException; if it returns, fail() ends the test.
        try {
            mResolver.query(Uri.parse("content://com.huawei.gallery.provider.GalleryProviderForCamera/other"),
                    null, null, null, null);
            fail("an unknown camera uri must be refused");
        } catch (IllegalArgumentException expected) {
            // the provider knows one uri only
        }
    }

    @Test
    public void mobileDataSwitchSetByTheCloudIsReportedBack() {
        Bundle extras = new Bundle();
        // The key must be written exactly as mobile_data_swich, since any other spelling is a
        // different Bundle key.
        extras.putBoolean("mobile_data_swich", true);
        mResolver.call(CLOUD, "setMobileData", null, extras);
        // getGalleryData returns the switch under another key, is_mobile_data_on, alongside the
        // app's localized OK string.
        Bundle data = mResolver.call(CLOUD, "getGalleryData", null, null);
        assertTrue(data.getBoolean("is_mobile_data_on"));
        assertEquals(mContext.getString(com.huawei.photos.R.string.ok), data.getString("string_ok"));
        // An unknown method yields an empty Bundle, not null.
        assertTrue(mResolver.call(CLOUD, "noSuchMethod", null, null).isEmpty());
    }

    @Test
    public void smartStorageRequestsFromUnknownAppsAreIgnored() {
        // No package is mapped to the caller here, and the request comes back as an empty Bundle.
        Bundle result = mResolver.call(HDC, "request_hdc_unbind", null, new Bundle());
        assertTrue(result.isEmpty());
    }

    @Test
    public void meetimeQueryFromAnUnknownCallerGetsNothing() {
        // On the test thread Binder.getCallingUid is this process's own uid, so mapping it to
        // com.example.other makes that package appear as the caller.
        shadowOf(mContext.getPackageManager()).setPackagesForUid(Binder.getCallingUid(), "com.example.other");
        try (Cursor cursor = mResolver.query(MEETIME, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }
}
