/*
 * Checks Utils helpers. Number parsing returns the given default for malformed, empty or null
 * text. URI parameter reads cope with opaque URIs. Day counts run in the default time zone.
 * Durations convert between seconds and their shown h:m:s text. parseExpand pulls the description
 * field out of a JSON string.
 */
package com.android.gallery3d.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

/**
 * Safe parsing, day counts, durations and the cloud description.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilsTest {
    @Test
    public void parsingFallsBackToTheDefault() {
        // Spaces around the digits are tolerated, but one trailing letter makes the whole string
        // fall back to the default.
        assertEquals(12, Utils.parseIntSafely(" 12 ", -1));
        assertEquals(-1, Utils.parseIntSafely("12a", -1));
        assertEquals(-1, Utils.parseIntSafely(null, -1));
        // The three-argument form takes a radix: "101" in base 2 is 4 + 0 + 1 = 5.
        assertEquals(5, Utils.parseIntSafely("101", 2, 0));
        assertEquals(7L, Utils.parseLongSafely("x", 7L));
        assertEquals(1.5f, Utils.parseFloatSafely("1.5", 0f), 0f);
        assertEquals(2d, Utils.parseDoubleSafely("", 2d), 0d);
    }

    @Test
    public void uriParametersAreReadSafely() {
        assertEquals("3", Utils.getSafeUriParameter(Uri.parse("content://a/b?id=3"), "id"));
        // A mailto URI is opaque, and for such URIs android.net.Uri.getQueryParameter throws. The
        // safe form gives null here, and the boolean form gives its default, true.
        assertNull(Utils.getSafeUriParameter(Uri.parse("mailto:x@y.z"), "id"));
        assertTrue(Utils.getSafeBooleanUriParameter(Uri.parse("mailto:x@y.z"), "id", true));
    }

    @Test
    public void calendarDaysAreCountedBetweenDates() {
        TimeZone saved = TimeZone.getDefault();
        // Pins UTC so that 23:00 and 25:00 after the epoch fall on consecutive calendar days on
        // any machine. The finally block restores the zone for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            long lateEvening = 23L * 3600 * 1000;
            long nextMorning = 25L * 3600 * 1000;
            // The two times are two hours apart but cross midnight. With the flag true the count
            // is 1, with it false the count is 0, and swapping the arguments gives -1.
            assertEquals(1, Utils.severalDaysFromNow(lateEvening, nextMorning, true));
            assertEquals(0, Utils.severalDaysFromNow(lateEvening, nextMorning, false));
            assertEquals(-1, Utils.severalDaysFromNow(nextMorning, lateEvening, true));
            long threeDaysLater = lateEvening + 3L * 24 * 3600 * 1000 + 1;
            // Three days plus 1 ms apart gives 3 in either argument order.
            assertEquals(3, Utils.getGapDays(threeDaysLater, lateEvening));
            assertEquals(3, Utils.getGapDays(lateEvening, threeDaysLater));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void shownDurationsAreReadBack() {
        // "1:15" is 1·60 + 15 = 75 seconds and "01:02:03" is 3600 + 120 + 3 = 3723. A part that
        // isn't a number makes the result 0.
        assertEquals(75, Utils.convertDisplayTimeToDuration("1:15"));
        assertEquals(3723, Utils.convertDisplayTimeToDuration("01:02:03"));
        assertEquals(0, Utils.convertDisplayTimeToDuration("1:xx"));
        // Going the other way, 3723 seconds with the "hh:mm:ss" pattern formats back to the
        // zero-padded "01:02:03".
        assertEquals("01:02:03", Utils.getFormatTime(3723, null, "hh:mm:ss"));
    }

    @Test
    public void expandGivesTheCloudDescription() {
        assertEquals("Sunset", Utils.parseExpand("{\"rotate\":90,\"description\":\"Sunset\"}"));
        // A missing description, text that isn't JSON, and null all give the empty string, never
        // null.
        assertEquals("", Utils.parseExpand("{\"rotate\":90}"));
        assertEquals("", Utils.parseExpand("not json"));
        assertEquals("", Utils.parseExpand(null));
    }
}
