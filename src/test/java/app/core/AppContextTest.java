/*
 * Robolectric tests of the app-wide work that runs after a login, checked against a backend
 * helper: IM login, storage token, profile refetch on an event, network state as a sticky event,
 * and forced offline. Each test logs in and starts Main where needed. It then polls shared
 * singletons such as UserSession and EventBus until the expected state appears. The app context
 * singleton outlives each test, so it is unregistered from EventBus after every test.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import app.invite.event.IMLoginSucceededEvent;
import app.state.NetworkStatusEvent;
import app.state.ReFetchUserProfileEvent;
import app.util2.PrefUtils;

import com.britenix.ekou.activity.LoginActivity;
import com.britenix.ekou.activity.MainActivity;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.im.UserInfo;
import com.sevenblock.uekou.R;
import com.tencent.imsdk.v2.V2TIMManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AppTest;
import standin.Backend;

/** The background jobs that follow a login: IM login, OSS token refresh, profile refetch, network state, forced offline. */
public class AppContextTest extends AppTest {

    /** The host creates the Application for each test, the app registers its context once per process. */
    @After
    public void releaseApp() {
        // EventBus rejects registering the same subscriber twice, so leaving it registered would
        // break the next test's registration.
        EventBus.getDefault().unregister(AppContext.getInstance());
    }

    private static MainActivity startMain() {
        // setup() takes the activity through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int g = PackageManager.PERMISSION_GRANTED;
        // Answers the activity's permission request as if the user granted all three, so code that
        // waits on those permissions goes on.
        main.onRequestPermissionsResult(12288, new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, new int[]{g, g, g});
        return main;
    }

    private static void setNickname(String userId, String nickname) throws Exception {
        // Changes the nickname on the backend directly, not through the app, so only a refetch can
        // bring the new name into the session.
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.baseUrl() + "system/user/nickname").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Authenticates as the given user with the token the backend issues for them.
        c.setRequestProperty("Authorization", "bearer " + Backend.tokenFor(userId));
        try (OutputStream out = c.getOutputStream()) {
            out.write(("nickname=" + nickname).getBytes(StandardCharsets.UTF_8));
        }
        // Anything but 200 fails the test here, before the refetch is tried.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void imLoginOssTokenAndProfileRefetchAfterLogin() throws Exception {
        String userId = login("13800160501", "secret16");
        String loveId = Backend.loveId(userId);
        startMain();
        // The IM login below needs this profile, which Main's start loads.
        waitUntil(() -> UserSession.getProfile() != null && userId.equals(UserSession.getProfile().getUserId()));
        // The IM login flow retries once a second until the profile is there.
        advance(1000);
        // Both the IM SDK's login user and the app's own flag must show the login, with the love
        // id as the IM user.
        waitUntil(() -> loveId.equals(V2TIMManager.getInstance().getLoginUser()) && UserInfo.getInstance().loggedIn);
        assertEquals(Backend.userSig(loveId), UserSession.getTencentSig());
        assertTrue(UserSession.hasTencentSig());
        // Sticky, so a screen that subscribes after the login can still read it.
        assertNotNull(EventBus.getDefault().getStickyEvent(IMLoginSucceededEvent.class));
        waitUntil(() -> UserSession.getOssToken() != null);
        // The token is also persisted under the preference key, not only held in memory.
        assertFalse(PrefUtils.getString("aliyun.token").isEmpty());

        setNickname(userId, "Renamed");
        EventBus.getDefault().post(new ReFetchUserProfileEvent());
        waitUntil(() -> "Renamed".equals(UserSession.getProfile().getNickname()));
    }

    @Test
    public void networkStateReachesSubscribers() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The broadcast carries no data and the receiver reads the connectivity state, so the
        // shadow is changed before it is sent.
        shadowOf(cm).setDefaultNetworkActive(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Polls the latest sticky event until it reports disconnected.
        waitUntil(() -> !EventBus.getDefault().getStickyEvent(NetworkStatusEvent.class).isConnected());
        shadowOf(cm).setDefaultNetworkActive(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> EventBus.getDefault().getStickyEvent(NetworkStatusEvent.class).isConnected());
    }

    @Test
    public void forcedOfflineShowsToastAndLogsOut() {
        login("13800160502", "secret16");
        // Calls the shared session callback directly, as an offline notice from the IM side does.
        BaseActivity.sessionCallback.onForceOffline();
        Context app = RuntimeEnvironment.getApplication();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.repeat_login_tip), ShadowToast.getTextOfLatestToast());
        // Takes the next activity start the app requested after the toast.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK must be set, so the back stack keeps nothing from the logged-out session.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // An empty string is read back for the stored access token.
        assertEquals("", PrefUtils.getString("access.token"));
        assertFalse(UserSession.isLoggedIn());
    }
}
