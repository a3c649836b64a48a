package com.huawei.gallery.util.logutils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogUtilsTest {
    /**
     * A bare file name is logged masked alone, without its name in clear before it.
     */
    @Test
    public void aBareFileNameIsLoggedOnlyMasked() {
        assertEquals("***ay.jpg***", LogUtils.garbleFilePath("holiday.jpg"));
    }
}
