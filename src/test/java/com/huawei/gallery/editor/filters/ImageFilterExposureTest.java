package com.huawei.gallery.editor.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The exposure filter's settings: a slider from -100 to 100 that starts at 0, changes nothing at
 * its default, and keeps its value in a copy taken for an edit step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageFilterExposureTest {
    @Test
    public void defaultRepresentationIsTheSliderAtItsDefault() {
        FilterBasicRepresentation representation =
                (FilterBasicRepresentation) new ImageFilterExposure().getDefaultRepresentation();
        assertEquals(-100, representation.getMinimum());
        assertEquals(0, representation.getValue());
        assertEquals(100, representation.getMaximum());
        assertTrue(representation.isNil());
        assertEquals(ImageFilterExposure.class, representation.getFilterClass());

        representation.setValue(30);
        assertFalse(representation.isNil());
        FilterRepresentation copy = representation.copy();
        assertNotSame(representation, copy);
        assertTrue(representation.equals(copy));
        assertEquals(30, ((FilterBasicRepresentation) copy).getValue());
        assertEquals(8, copy.getFilterType());

        representation.reset();
        assertTrue(representation.isNil());
        assertFalse(representation.equals(copy));
    }
}
