/*
 * Checks the launcher screen. It saves the interstitial image URL from Backend for the next launch
 * and shows the saved image. After about a second it routes to Login when no token is saved, to
 * Main when one is, and to the gesture lock when that is enabled as well. route starts the screen,
 * advances 1100 ms and returns the class it started.
 */
package com.britenix.ekou.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.util2.PrefUtils;

import org.junit.After;
import org.greenrobot.eventbus.EventBus;
import app.core.AppContext;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.AppTest;
import standin.Backend;

public class SplashActivityTest extends AppTest {

    /** The host creates the Application for each test, the app registers its context once per process. */
    @After
    public void releaseApp() {
        EventBus.getDefault().unregister(AppContext.getInstance());
    }

    /** Starts the launcher and returns the screen it routes to after its second. */
    private static String route() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The 1100 ms run just past the screen's one-second delay before it routes.
        advance(1100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void showsSavedImageThenRoutesByTokenAndGestureLock() {
        Backend.interstitial("http://127.0.0.1:9/splash.png");
        assertEquals(LoginActivity.class.getName(), route());
        // The first launch saves the image URL asynchronously, so a second launch can show it.
        waitUntil(() -> !PrefUtils.getString("splash.image.url").isEmpty());

        PrefUtils.putString("access.token", "bearer t1");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The shown image's view is tagged with the saved URL.
        assertEquals("http://127.0.0.1:9/splash.png", splash.adImage.getTag());
        advance(1100);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // With the gesture lock on, it takes the route even though a token is saved.
        PrefUtils.putBoolean("use.gesture.lock", true);
        assertEquals(GestureLockActivity.class.getName(), route());
    }
}
