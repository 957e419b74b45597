/*
 * Exercises MainActivity's startup after the permission result, where block actions and the
 * profile are loaded from Backend and loaded again when connectivity returns. The helpers post
 * forms as a user, start Main with all permissions granted or all denied, and wait for the loaded
 * session; other tests reuse startMain, ready and post. The test blocks chat first. It then clears
 * the nickname and adds a follow block without going through Main, toggles the network, and
 * expects the new block to load and Main to move on to CreateUserInfoActivity.
 */
package com.britenix.ekou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.britenix.ekou.constants.UserBlockAction;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.core.UserSession;
import standin.AppTest;
import standin.Backend;

public class MainStartupTest extends AppTest {

    /**
     * Sent in this order as the permission request answered in startMain; every entry gets the
     * same grant value.
     */
    static final String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    /** Posts a form to the backend stand-in as the user (changes made elsewhere, e.g. another device). */
    static void post(String userId, String path, String form) throws Exception {
        // The request carries the user's Backend token, so the change is made as that user without
        // the app's session; any answer other than 200 fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "bearer " + Backend.tokenFor(userId));
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    static MainActivity startMain(boolean grant) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] grants = new int[PERMISSIONS.length];
        // With grant false every entry is PERMISSION_DENIED; there is no mixed case.
        java.util.Arrays.fill(grants, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The answer is fed straight to the callback instead of coming through a permission
        // dialog.
        main.onRequestPermissionsResult(12288, PERMISSIONS, grants);
        return main;
    }

    /** Main as a logged-in user reaches it, once it has loaded the profile and the storage token. */
    static MainActivity ready() {
        MainActivity main = startMain(true);
        // Both the profile and the storage token must be loaded; either one alone does not end the
        // wait.
        waitUntil(() -> UserSession.getProfile() != null && UserSession.getOssToken() != null);
        return main;
    }

    @Test
    public void profileGateAndBlockActionsAfterPermissionsAndOnNetworkReturn() throws Exception {
        String userId = login("13800131002", "secret1");
        // The expiry lies far in the future, so the block stays in force for the whole test.
        Backend.blockAction(userId, UserBlockAction.CHAT.getValue(), "2099-01-01 00:00:00");
        MainActivity main = startMain(true);
        waitUntil(() -> UserSession.getBlockAction(UserBlockAction.CHAT) != null);
        // While the profile still has its nickname, Main stays open.
        assertFalse(main.isFinishing());

        // The profile loses its nickname elsewhere; the connection drops and comes back.
        post(userId, "system/user/nickname", "nickname=");
        // The follow block is added after Main's first load, so it can only reach UserSession
        // through the reload when the network returns.
        Backend.blockAction(userId, UserBlockAction.FOLLOW.getValue(), "2099-01-01 00:00:00");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is marked down and the main looper is idled before it is marked up again.
        // Main therefore handles a drop followed by a return, not two broadcasts that both see the
        // network up.
        shadowOf(cm).setDefaultNetworkActive(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(cm).setDefaultNetworkActive(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> UserSession.getBlockAction(UserBlockAction.FOLLOW) != null);
        // The profile now lacks a nickname, so Main finishes and starts CreateUserInfoActivity.
        waitUntil(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Other activities may have been started first. The loop skips them until
        // CreateUserInfoActivity turns up; if the queue runs out, next is null and the assertion
        // fails.
        while (next != null && !next.getComponent().getClassName().equals(CreateUserInfoActivity.class.getName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(next);
    }
}
