/*
 * Checks the first-start welcome page. WelcomePage.isNeedShow is true on a fresh application and
 * must turn false once the continue button is tapped. The same tap must set RESULT_OK, start
 * GalleryMain with the INTENT_FROM_WELCOME extra set to true, and finish the page.
 */
package com.huawei.gallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.huawei.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The welcome page of the first start: continuing records the agreement and opens the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomePageTest {
    @Test
    public void continuingOpensTheGalleryAndIsRemembered() {
        Application application = RuntimeEnvironment.getApplication();
        // A fresh test application has no agreement recorded yet, so the page is needed before the
        // tap.
        assertTrue(WelcomePage.isNeedShow(application));
        WelcomePage page = Robolectric.buildActivity(WelcomePage.class,
                new Intent(application, WelcomePage.class)).setup().get();

        page.findViewById(R.id.welcome_page_btn_continue).performClick();
        assertFalse(WelcomePage.isNeedShow(application));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(GalleryMain.class.getName(), next.getComponent().getClassName());
        // Because the extra is read with a default of false, this passes only if the page put
        // true.
        assertTrue(next.getBooleanExtra(WelcomePage.INTENT_FROM_WELCOME, false));
        assertTrue(page.isFinishing());
    }
}
