/*
 * Covers the settings screens after a login: the masked account row, the gesture lock switch, the
 * About and legal pages, and the change-mobile and unregister entries. It also covers logout and a
 * second IM login, language switching with a restart of Main, and the share and generic web page
 * screens. startMain opens Main as after login, answers its permission request and waits for the
 * profile. open clicks a view and follows to the screen it starts. releaseApp undoes AppContext's
 * EventBus registration after each test.
 */
package com.britenix.ekou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.core.UserSession;
import app.util2.PrefUtils;

import com.sevenblock.uekou.R;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.After;
import org.greenrobot.eventbus.EventBus;
import app.core.AppContext;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import standin.AppTest;

public class SettingsActivityTest extends AppTest {

    /** The host creates the Application for each test, the app registers its context once per process. */
    @After
    public void releaseApp() {
        EventBus.getDefault().unregister(AppContext.getInstance());
    }

    /** Opens Main as after login, with its permissions answered, and waits for the user's profile. */
    static MainActivity startMain(String userId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The answer uses request code 12288 and these three permissions, all granted; the wait
        // below then shows that the profile loads.
        String[] asked = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"};
        main.onRequestPermissionsResult(12288, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Matching the user id makes sure the profile belongs to this login and not to one left
        // from an earlier login in the same process.
        waitUntil(() -> UserSession.getProfile() != null && userId.equals(UserSession.getProfile().getUserId()));
        return main;
    }

    private static String loadedUrl(Activity page, int webViewId) {
        // The id must belong to a WebView; the shadow gives the last URL loaded into it.
        return shadowOf((WebView) page.findViewById(webViewId)).getLastLoadedUrl();
    }

    private static Activity open(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        return follow(from);
    }

    @Test
    public void settingsAboutLegalPagesAndLogout() {
        startMain(login("13800160301", "secret16"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The account row shows the mobile with its middle digits masked; the wait covers the
        // profile reaching the screen.
        waitUntil(() -> "138****0301".equals(settings.accountBindingItem.rightTextView.getText().toString()));

        // Turning the switch on opens GestureLockActivity with action 0, and a cancelled result
        // leaves the switch off.
        settings.gestureSwitch.performClick();
        ShadowActivity.IntentForResult lock = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(GestureLockActivity.class.getName(), lock.intent.getComponent().getClassName());
        assertEquals(0, lock.intent.getIntExtra("extra.gesture.action", -1));
        shadowOf(settings).receiveResult(lock.intent, Activity.RESULT_CANCELED, null);
        assertFalse(settings.gestureSwitch.isChecked());
        // This takes the lock screen's intent off the started queue, so the opens below follow
        // their own screens.
        shadowOf(settings).getNextStartedActivity();

        // About shows the version name; its legal entries open the same agreement page with
        // different bundled assets.
        Activity about = open(settings, R.id.about_us);
        assertTrue(visibleTexts(about.getWindow().getDecorView()).contains("V0.7.0"));
        Activity agreement = open(about, R.id.user_agreement);
        assertEquals("file:///android_asset/www/uekou_user_agreement.html", loadedUrl(agreement, R.id.agreement_webview));
        // The agreement page opened from About hides its button group.
        assertEquals(View.GONE, agreement.findViewById(R.id.button_group).getVisibility());
        assertEquals("file:///android_asset/www/uekou_privacy.html",
                loadedUrl(open(about, R.id.privacy_agreement), R.id.agreement_webview));
        assertEquals("file:///android_asset/www/community_prompt.html",
                loadedUrl(open(about, R.id.community_manual), R.id.agreement_webview));

        assertTrue(open(settings, R.id.change_mobile) instanceof ChangeMobileActivity);
        assertTrue(open(settings, R.id.unregister_account) instanceof UnregisterAccountWarningActivity);

        // Logout starts the logged-out screen, logs out of the IM asynchronously, clears the
        // profile and empties the saved user info.
        settings.findViewById(R.id.log_out).performClick();
        AccountSmsActivitiesTest.assertLoggedOut(shadowOf(settings).getNextStartedActivity());
        waitUntil(() -> V2TIMManager.getInstance().getLoginUser() == null);
        assertNull(UserSession.getProfile());
        assertEquals("", PrefUtils.getString("user_base_info"));

        // A second login in the same process logs in to the IM again.
        while (shadowOf(settings).getNextStartedActivity() != null) {
            // the pages opened above
        }
        String next = login("13800160303", "secret16");
        startMain(next);
        // Each poll advances a second until the IM's login user is the new account's love id.
        waitUntil(() -> {
            advance(1000);
            return standin.Backend.loveId(next).equals(V2TIMManager.getInstance().getLoginUser());
        });
    }

    @Test
    public void languageRowsSwitchAndRestartMain() {
        startMain(login("13800160302", "secret16"));
        LanguageSettingsActivity language = Robolectric.buildActivity(LanguageSettingsActivity.class).setup().get();
        language.findViewById(R.id.japanese).performClick();
        // Choosing a language saves its code and restarts Main with CLEAR_TASK. Main built from
        // that intent uses the saved locale, which shows in a visible label in that language.
        Intent restart = shadowOf(language).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("ja", PrefUtils.getString("language.type"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("ja", main.getResources().getConfiguration().locale.getLanguage());
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("年齢不明"));

        language = Robolectric.buildActivity(LanguageSettingsActivity.class).setup().get();
        language.findViewById(R.id.chinese).performClick();
        // Switching back to Chinese restarts Main again, and the same label appears in the Chinese
        // text.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(language).getNextStartedActivity()).setup().get();
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("年龄未知"));
    }

    @Test
    public void shareAndWebPageScreens() {
        // The share screen only has to show some text.
        AppShareActivity share = Robolectric.buildActivity(AppShareActivity.class).setup().get();
        assertFalse(visibleTexts(share.getWindow().getDecorView()).isEmpty());
        Intent page = new Intent().putExtra("key_h5_url", "file:///android_asset/www/community_prompt.html")
                .putExtra("key_h5_title", "Rules");
        // WebViewActivity loads key_h5_url, shows key_h5_title in its bar, and never allows mixed
        // content.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("file:///android_asset/www/community_prompt.html", shadowOf(web.webView).getLastLoadedUrl());
        assertTrue(visibleTexts(web.getWindow().getDecorView()).contains("Rules"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.webView.getSettings().getMixedContentMode());
        // without a title extra the bar shows the page's title
        web = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("key_h5_url", "file:///android_asset/www/community_prompt.html")).setup().get();
        // With no title extra, the title the page reports through the WebChromeClient is shown
        // instead.
        shadowOf(web.webView).getWebChromeClient().onReceivedTitle(web.webView, "Community");
        assertTrue(visibleTexts(web.getWindow().getDecorView()).contains("Community"));
    }
}
