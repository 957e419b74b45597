/*
 * Runs the health training flow against a shadowed device link: the weekly count on the training
 * tab, the guide popup, and a step program that writes motion frames to the Bluetooth link. Device
 * fields on DeviceNative are set and a shadow GATT is linked before any screen is built, so the
 * screens find a connected model. Private fields are read by reflection with field, text finds a
 * button by its label, and LinkWrites polls the last bytes written on the link. Each expected
 * frame is therefore checked in the order the program sends it, with advance moving the clock to
 * end each step.
 */
package app.game.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import app.ble2.GameSessionTest;
import app.core.UserSession;
import app.util.thread.ThreadPoolManager;

import ble.motion.MotionCommandsFactory;

import com.britenix.ekou.activity.HealthTrainingActivity;
import com.britenix.ekou.activity.MainHealthActivity;
import com.britenix.ekou.common.widget.TrainingGuidePopWindow;
import com.britenix.ekou.constants.HealthTrainingFlow;
import com.britenix.ekou.view.TrainingTypeSelector;
import com.sevenblock.hardware_lib.device.DeviceNative;
import com.sevenblock.uekou.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.AppTest;

public class HealthTrainingTest extends AppTest {

    /**
     * Reads a field declared on the object's own class; fields inherited from a superclass are not
     * found by getDeclaredField, which then throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static HealthTrainingFragment fragment(MainHealthActivity host) {
        // The training fragment is expected at index 0 of the host's list; the cast fails if
        // another fragment is there.
        return (HealthTrainingFragment) host.fragments.get(0);
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string;
     * contentEquals compares with any CharSequence, styled text included. Returns null when
     * nothing matches.
     */
    private static TextView text(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return (TextView) child;
            }
            if (child instanceof ViewGroup && text((ViewGroup) child, text) != null) {
                return text((ViewGroup) child, text);
            }
        }
        return null;
    }

    @Test
    public void weeklyCountGuideAndAStepProgramDrivingTheDevice() throws Exception {
        login("13800137008", "secret137");
        DeviceNative device = DeviceNative.getInstance();
        // Setting the serial and model byte by hand makes the app see a device; the first six
        // characters of the serial come back below as the training model extra.
        device.sn = "705000137008";
        device.modelByte = 2;
        device.battery = 60;
        // Every media source reports a 400 ms duration and no preparation delay, so sound playback
        // in the training screen neither fails nor waits.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(400, 0));
        BluetoothGatt gatt = GameSessionTest.serviceLinks("C8:47:8C:01:37:08", "METOME-MAX1", GameSessionTest.FF12);
        waitUntil(() -> UserSession.getDeviceInfo() != null);

        MainHealthActivity host = Robolectric.buildActivity(MainHealthActivity.class).setup().get();
        // The count starts at 0 for this user; the same check later reads 1 after one training.
        waitUntil(() -> "0".contentEquals(HealthTrainingFragment.getCountText(fragment(host)).getText()));
        // the guide opens by itself: four pages, the confirm button on the last one
        advance(400);
        TrainingGuidePopWindow guide = (TrainingGuidePopWindow) field(fragment(host), "guidePopup");
        assertTrue(guide.isShowing());
        // Three taps on next move from page 0 to page 3, the last of four pages.
        for (int i = 0; i < 3; i++) {
            guide.nextButton.performClick();
        }
        assertEquals(3, guide.viewPager.getCurrentItem());
        // Pages before the last hide the confirm button; page 1 is checked as an example.
        assertEquals(View.GONE, guide.viewPager.getChildAt(1).findViewById(R.id.btn_confirm).getVisibility());
        View confirm = guide.viewPager.getChildAt(3).findViewById(R.id.btn_confirm);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        assertFalse(guide.isShowing());

        // front training for the connected model
        ((ViewGroup) fragment(host).getView().findViewById(R.id.type_selector)).getChildAt(0).performClick();
        // Other activities may be started before the training screen, so intents are dropped until
        // its class appears.
        Intent start = shadowOf(host).getNextStartedActivity();
        while (!start.getComponent().getClassName().equals(HealthTrainingActivity.class.getName())) {
            start = shadowOf(host).getNextStartedActivity();
        }
        assertEquals(TrainingTypeSelector.TrainingType.FRONT, start.getSerializableExtra("extra.training.type"));
        // The model extra is the six-character prefix of the serial set above: 705000 from
        // 705000137008.
        assertEquals("705000", start.getStringExtra("extra.training.model"));
        // animations end at once (running them would move the test's clock)
        android.animation.ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
        HealthTrainingActivity training = Robolectric.buildActivity(HealthTrainingActivity.class, start).setup().get();
        ((Spinner) field(training, "levelSpinner")).setSelection(2);
        advance(100);
        // After picking level index 2, the left counter reads 0 of 25.
        assertEquals("0/25", ((TextView) training.findViewById(R.id.left_count)).getText().toString());

        LinkWrites frames = new LinkWrites(gatt);
        CheckBox startBox = training.findViewById(R.id.btn_start);
        startBox.setChecked(true);
        // Starting writes the first step's frame: a flap motion at the level of the first step of
        // CUP_HIGH_DEFAULT, built with the factory for model byte 2.
        frames.await(MotionCommandsFactory.create(true, (byte) 2).flapMotion(HealthTrainingFlow.CUP_HIGH_DEFAULT[0].getLevel()));
        ((CheckBox) training.findViewById(R.id.mute_chekbox)).setChecked(true);
        // Unchecking start pauses, which writes an idle frame; checking again restarts with the
        // first step's flap.
        startBox.setChecked(false);
        frames.await(MotionCommandsFactory.create(true, (byte) 2).idleMotion());
        startBox.setChecked(true);
        frames.await(MotionCommandsFactory.create(true, (byte) 2).flapMotion(HealthTrainingFlow.CUP_HIGH_DEFAULT[0].getLevel()));
        // the first step ends, the device idles for 200 ms and the second step (suck) starts
        advance(HealthTrainingFlow.CUP_HIGH_DEFAULT[0].getDuration() * 1000L);
        frames.await(MotionCommandsFactory.create(true, (byte) 2).idleMotion());
        advance(200);
        frames.await(MotionCommandsFactory.create(true, (byte) 2).scaleMotion(HealthTrainingFlow.CUP_HIGH_DEFAULT[1].getLevel()));
        // paused in the gap after a step, resuming runs the next step in full
        advance(HealthTrainingFlow.CUP_HIGH_DEFAULT[1].getDuration() * 1000L);
        frames.await(MotionCommandsFactory.create(true, (byte) 2).idleMotion());
        startBox.setChecked(false);
        // frames go out on the app's IO pool, so the pause's idle is let out before the next step
        ThreadPoolExecutor io = ThreadPoolManager.getInstance().getIoExecutor();
        // Waits until every submitted task on the IO pool has completed, so the idle written by
        // the pause cannot land after the next step's frame.
        waitUntil(() -> io.getCompletedTaskCount() == io.getTaskCount());
        startBox.setChecked(true);
        // Resuming from the gap starts the third step in full, with a flap at the third step's
        // level.
        advance(1000);
        frames.await(MotionCommandsFactory.create(true, (byte) 2).flapMotion(HealthTrainingFlow.CUP_HIGH_DEFAULT[2].getLevel()));

        // leaving asks first; confirming stops the program
        training.onBackPressed();
        Object exit = field(training, "exitDialog");
        text((ViewGroup) ((android.widget.PopupWindow) exit).getContentView(), training.getString(R.string.confirm)).performClick();
        assertTrue(training.isFinishing());
        // Confirming stops the program, which writes a last idle frame.
        frames.await(MotionCommandsFactory.create(true, (byte) 2).idleMotion());

        // one training this week, resumes included
        MainHealthActivity again = Robolectric.buildActivity(MainHealthActivity.class).setup().get();
        waitUntil(() -> "1".contentEquals(HealthTrainingFragment.getCountText(fragment(again)).getText()));

        // a screen destroyed during training (as on rotation) leaves the device idle
        ActivityController<HealthTrainingActivity> rotated = Robolectric.buildActivity(HealthTrainingActivity.class, start).setup();
        ((CheckBox) rotated.get().findViewById(R.id.btn_start)).setChecked(true);
        frames.await(MotionCommandsFactory.create(true, (byte) 2).flapMotion(HealthTrainingFlow.CUP_LOW_DEFAULT[0].getLevel()));
        rotated.pause().stop().destroy();
        // Waiting past the first step plus its 200 ms gap shows that no further step runs after
        // destroy; the latest frame stays idle.
        advance(HealthTrainingFlow.CUP_LOW_DEFAULT[0].getDuration() * 1000L + 200);
        frames.await(MotionCommandsFactory.create(true, (byte) 2).idleMotion());
        // a model without a training program closes the screen
        assertTrue(Robolectric.buildActivity(HealthTrainingActivity.class,
                new Intent(start).putExtra("extra.training.model", "703000")).setup().get().isFinishing());
        // Releases the link set up by serviceLinks at the start.
        GameSessionTest.release(gatt);
    }

    /** Waits for a motion frame written over the link. */
    private static final class LinkWrites {
        /**
         * Link whose shadow records the bytes written to it.
         */
        private final BluetoothGatt gatt;

        LinkWrites(BluetoothGatt gatt) {
            this.gatt = gatt;
        }

        /**
         * Only the latest write is seen, so each await must come before the app writes its next
         * frame; the assert repeats the check to report a byte mismatch.
         */
        void await(byte[] frame) {
            waitUntil(() -> Arrays.equals(frame, shadowOf(gatt).getLatestWrittenBytes()));
            assertArrayEquals(frame, shadowOf(gatt).getLatestWrittenBytes());
        }
    }
}
