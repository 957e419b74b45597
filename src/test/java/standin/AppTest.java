/*
 * Shared base of the app's tests: servers are started once per class, process-wide state is
 * released after each test, and helpers log in through the real login screen, pump the main looper
 * until a condition holds, advance looper time, start the last started activity and gather visible
 * texts. Tests combine them as: act on a view, then waitUntil a result read from a screen,
 * UserSession or Backend.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.britenix.ekou.activity.LoginActivity;
import com.britenix.ekou.activity.MainActivity;
import com.britenix.ekou.view.HookCheckBox;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.EventBus;

import app.core.AppContext;
import app.core.UserSession;
import com.sevenblock.uekou.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the app's Robolectric tests: the stand-in servers run on this machine before the
 * application is created, and the main looper is driven while the app's background calls finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServers() throws Exception {
        // Runs once per test class, before any application is created in it.
        Backend.start();
        ObjectStore.start();
        GameChannel.start();
        // Crash reports go to this machine too.
        CrashReport.setServerUrl(Backend.baseUrl() + "crash");
    }

    /**
     * A phone runs one application per process; the tests run one per test in one JVM, so the
     * process-wide state that an application sets up is released after each.
     */
    @After
    public void releaseProcessState() {
        // EventBus and UserSession are process-wide, so without this an AppContext and a session
        // from one test would still be there in the next.
        EventBus.getDefault().unregister(AppContext.getInstance());
        UserSession.clearSession();
    }

    /**
     * Adds a user (area code 86) to the backend stand-in and logs in through the login screen, as a
     * person would; returns the user id. The started MainActivity is left to the caller.
     */
    public static String login(String mobile, String password) {
        // The nickname takes the mobile from index 7: "13800131007" gives "Tester1007"; the mobile
        // must be at least 7 characters.
        String userId = Backend.addUser(86, mobile, password, "Tester" + mobile.substring(7));
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_edit_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.login_edit_password)).setText(password);
        ((HookCheckBox) login.findViewById(R.id.login_img_select)).setChecked(true);
        // The button is pressed only after both fields are filled and the checkbox is set.
        login.findViewById(R.id.login_button_group).performClick();
        // peek leaves the intent queued, so callers can still drain or follow it.
        waitUntil(() -> {
            Intent next = shadowOf(login).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
        });
        return userId;
    }

    /** Runs the main looper until the condition holds, for at most thirty seconds. */
    public static void waitUntil(Callable<Boolean> condition) {
        // The 30 s deadline is wall clock. Each round idles the looper, then sleeps 20 ms so
        // background threads can post their results.
        long end = System.currentTimeMillis() + 30_000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not reached in 30 s");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper's clock run on, so that delayed posts fire. */
    public static void advance(long millis) {
        // Only tasks due within the window on the looper's clock run; unlike waitUntil it gives
        // background threads no time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Starts the activity that the given one started last, as the system would. */
    public static Activity follow(Activity from) {
        // Removes the intent it returns and gives null when nothing was started. The component's
        // class must be an Activity, or asSubclass throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            Class<? extends Activity> type =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the visible text views below the root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible hides its whole subtree; empty texts are skipped, and the
        // walk is depth-first.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
