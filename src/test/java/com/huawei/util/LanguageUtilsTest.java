/*
 * LanguageUtils caches the language in the static sLanguage. startIn sets the default locale and
 * clears that cache through reflection, so the next getLanguage reads the locale again. tearDown
 * puts back the locale that was in force before the test.
 */
package com.huawei.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

/**
 * The language rules: the language is read once from the default locale, simplified Chinese is
 * told from the traditional script, and some scripts get more line spacing.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageUtilsTest {
    /**
     * JUnit builds a new instance for each test, so this holds the locale from before the test
     * changed it.
     */
    private final Locale mDefault = Locale.getDefault();

    private static void startIn(Locale locale) {
        Locale.setDefault(locale);
        ReflectionHelpers.setStaticField(LanguageUtils.class, "sLanguage", null);
    }

    @After
    public void tearDown() {
        startIn(mDefault);
    }

    @Test
    public void simplifiedChineseIsToldFromTraditional() {
        startIn(Locale.forLanguageTag("zh-Hans-CN"));
        assertTrue(LanguageUtils.isSimpleChineseLanguage());
        assertTrue(LanguageUtils.isChineseLanguage());

        startIn(Locale.forLanguageTag("zh-Hant-TW"));
        assertFalse(LanguageUtils.isSimpleChineseLanguage());
        assertTrue(LanguageUtils.isChineseLanguage());
    }

    @Test
    public void burmeseGetsMoreLineSpacingAndAChangeIsSeen() {
        startIn(new Locale("my", "MM"));
        String language = LanguageUtils.getLanguage();
        // A delta of 0 means the multiplier has to be exactly 1.18.
        assertEquals(1.18f, LanguageUtils.getLineSpaceMultiplier(), 0f);
        assertFalse(LanguageUtils.isLanguageChanged(language));
        // The check compares against the cached language, so any other code counts as a change.
        assertTrue(LanguageUtils.isLanguageChanged("en_US"));

        startIn(Locale.FRANCE);
        // isFrenchLanguage does not fill the cleared cache itself: it stays false until
        // getLanguage has read the new locale.
        assertFalse(LanguageUtils.isFrenchLanguage());
        LanguageUtils.getLanguage();
        assertTrue(LanguageUtils.isFrenchLanguage());
        assertEquals(1.0f, LanguageUtils.getLineSpaceMultiplier(), 0f);
    }
}
