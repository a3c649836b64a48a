/*
 * Looks up each listed activity and service in the package manager by a ComponentName built from
 * the application and the class. getActivityInfo and getServiceInfo throw
 * PackageManager.NameNotFoundException for a component the manifest does not declare. The
 * exception fails the test through the throws clause, so no assertion is needed: a lookup that
 * returns means the component is declared.
 */
package com.huawei.gallery.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.huawei.gallery.about.ThirdPartySdkActivity;
import com.huawei.gallery.cinemagraph.CinemaGraphService;
import com.huawei.gallery.materialselect.MaterialSelectActivity;
import com.huawei.gallery.photoshare.cloudsdk.ClearCloudDataService;
import com.huawei.gallery.photoshare.homestorage.ClearHdcDataService;
import com.huawei.gallery.photoshare.kvdb.PhotoShareKvClearService;
import com.huawei.gallery.photoshare.ui.DiscoverMoreAlbumActivity;
import com.huawei.gallery.recycle.app.RecycleAlbumActivity;
import com.huawei.gallery.view.app.SlideshowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The screens and services that the code starts or binds by class are declared, so the device
 * starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class DeclaredComponentsTest {
    private final Application mApplication = RuntimeEnvironment.getApplication();

    @Test
    public void componentsStartedByClassAreDeclared() throws Exception {
        PackageManager manager = mApplication.getPackageManager();
        for (Class<?> activity : new Class<?>[] {SlideshowActivity.class, RecycleAlbumActivity.class,
                DiscoverMoreAlbumActivity.class, MaterialSelectActivity.class, ThirdPartySdkActivity.class}) {
            // The returned info is ignored; only the exception on a missing declaration matters.
            manager.getActivityInfo(new ComponentName(mApplication, activity), 0);
        }
        for (Class<?> service : new Class<?>[] {CinemaGraphService.class, ClearCloudDataService.class,
                ClearHdcDataService.class, PhotoShareKvClearService.class}) {
            // Services get the same check through the service lookup.
            manager.getServiceInfo(new ComponentName(mApplication, service), 0);
        }
    }
}
