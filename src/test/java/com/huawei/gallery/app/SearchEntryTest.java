package com.huawei.gallery.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.huawei.gallery.feature.search.SearchFeatureWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The album list's search bar opens the search screen, which the manifest declares.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchEntryTest {
    @Test
    public void theSearchBarOpensTheSearchScreen() {
        Application application = RuntimeEnvironment.getApplication();
        SearchFeatureWrapper.getInstanceInAppProcess(application).startSearchMainActivity(application);
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(SearchMainActivity.class.getName(),
                application.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }
}
