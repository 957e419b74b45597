/*
 * Starts the app from its manifest's launcher intent, lets 1.5 s of looper time run, then follows
 * one started activity if there is one. It prints the class of the screen reached and its visible
 * texts.
 */
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's host here: with the stand-in servers running, starts the app from the manifest's
 * launcher as a phone would and prints the screen it reaches (activity and visible texts).
 * Run: mvn -B -ntp test -Dtest=AppHost
 */
public class AppHost extends AppTest {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when no launcher activity is declared, and
        // getComponent then throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        advance(1500);
        // Follows only one hop; if the launcher started nothing, the launcher screen itself is
        // printed.
        Activity next = follow(screen);
        if (next != null) {
            screen = next;
        }
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
