/*
 * A Robolectric test that the splash screen, with nobody signed in, starts LoginActivity and
 * finishes itself.
 */
package com.hyphenate.curtainups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.hyphenate.curtainups.ui.LoginActivity;
import com.hyphenate.curtainups.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: nobody signed in, the splash screen leads to sign-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashWithNobodySignedInOpensLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The login screen is then built from that intent to check that it starts without error.
        Robolectric.buildActivity(LoginActivity.class, next).setup();
    }
}
