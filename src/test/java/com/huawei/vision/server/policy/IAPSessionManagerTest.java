/*
 * The manager is a process-wide singleton, so the @After step clears both tags for later tests.
 * The test checks that a tag with no priority still gets its own session next to another tag's. It
 * also checks that each tag's token returns the session created for it.
 */
package com.huawei.vision.server.policy;

import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The vision service's sessions, kept with the highest priority first.
 */
@RunWith(RobolectricTestRunner.class)
public class IAPSessionManagerTest {
    private final IAPSessionManager mManager = IAPSessionManager.getInstance();

    @After
    public void clearSessions() {
        mManager.clearSessionByTag("ClassifyBg");
        mManager.clearSessionByTag("Unlisted");
    }

    @Test
    public void aTagWithoutPriorityGetsASessionBesideAnother() throws Exception {
        IAPSession background = mManager.createSession("ClassifyBg");
        IAPSession unlisted = mManager.createSession("Unlisted");

        assertSame(background, mManager.getSessionTokenByTag("ClassifyBg").getSession());
        assertSame(unlisted, mManager.getSessionTokenByTag("Unlisted").getSession());
    }
}
