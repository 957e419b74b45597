/*
 * Runs a timed training program on a connected device. The user picks a level, and a controller
 * walks through that level's steps; for each step it sends a motion command through the device
 * controller, animates the training view, shows text and plays sounds. Each controller is a
 * message handler. A step ends with a delayed completion message, which moves the index on, idles
 * the device and posts the next-step message 200 ms later, until the index passes the last step
 * and the program resets and shows a guide popup. Pausing adds up the time spent in the step and
 * drops all pending messages, and resuming reschedules only the remainder. The activity picks one
 * of three controller types from the model code in the intent, creates it in refreshUi before a
 * level is applied, and wires the start and mute check boxes to it.
 */
package com.britenix.ekou.activity;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import app.util.AppUtils;
import app.ui.handler.WeakHandler;
import app.bridge.NativeBleController;
import app.net.api.ApiService;
import app.util2.Logger;
import app.util2.ToastUtils;
import core.toolkit.app.common.dialog.ExitDialog;
import app.callback.SubscriberCallback;

import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.common.widget.TrainingGuidePopWindow;
import com.britenix.ekou.constants.HealthTrainingFlow;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;
import com.britenix.ekou.ui.TitleBar;
import com.britenix.ekou.view.DeviceBatteryView;
import com.britenix.ekou.view.HealthTrainingView;
import com.britenix.ekou.view.TrainingTypeSelector;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Owns the views the controllers write into directly (count-down text, repetition text, start box,
 * training view), so a controller only works together with the activity that created it.
 */
public class HealthTrainingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in refreshUi from the model code; stays null when onCreate closes the screen for a
     * missing or unknown model, which onDestroy checks for.
     */
    private TrainingController controller;

    private TrainingTypeSelector.TrainingType trainingType;
    private String trainingModel;
    private View rootView;
    private TitleBar titleBar;
    private HealthTrainingView trainingView;
    private TextView countDownText;
    private TextView repetitionText;
    private CheckBox startCheckBox;
    private CheckBox muteCheckBox;
    private View maskView;
    private TextView tipStartText;
    private View maskTipView;
    private TextView maskTipTitle;
    private TextView maskTipContent;
    private ImageView spinnerIcon;
    private AppCompatSpinner levelSpinner;
    private ExitDialog exitDialog;
    private boolean front;
    /**
     * Spinner position of the current level; the drop-down adapters compare each row against it to
     * tint the chosen row.
     */
    private int selectedLevel;
    private DeviceBatteryView batteryView;
    /**
     * Handles only the message that onCreate posts with what 12; it shows the mask and tip once
     * the main looper reaches it, after onCreate has returned.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 12) {
                setMaskVisible(true);
            }
        }
    };

    /**
     * Runs the cup program: each step has one of four actions, each mapped to its own device
     * command, an optional text resource and up to four sounds, each with its own delay from the
     * step start. The counter shows the raw step index against the last index.
     */
    public static class CupTrainingController extends TrainingController {
        private HealthTrainingFlow.CupStep[] cupSteps;

        public CupTrainingController(HealthTrainingActivity activity) {
            super(activity);
        }

        public void setSteps(HealthTrainingFlow.CupStep[] steps) {
            this.cupSteps = steps;
        }

        @Override
        public int getLastIndex() {
            // With 8 steps this is 7, so the counter runs from 0/7 to 7/7.
            return getStepCount() - 1;
        }

        @Override
        public void pauseTraining() {
            // Drops every pending completion, next-step and sound message. This is how the flow is
            // held still, and resumeTraining reschedules what is left from elapsedMillis, or starts
            // the next step when the pause came in the gap before it.
            nextStepDue = hasMessages(MSG_NEXT_FLOW);
            removeCallbacksAndMessages(null);
            if (player != null) {
                player.pause();
            }
            activity.trainingView.pauseAnimation();
            // Only the stretch since the last start or resume is added, so the total grows across
            // pauses: run 4 s, pause, run 2 s, pause gives 6000 ms.
            elapsedMillis += SystemClock.elapsedRealtime() - stepStartTime;
            // The device is told to stop moving while paused; resumeTraining sends the step's
            // command again.
            bleManager.sendIdleMotion();
        }

        @Override
        public void resumeTraining() {
            // A new timing stretch begins here; the next pause adds only the time from this point
            // on.
            stepStartTime = SystemClock.elapsedRealtime();
            if (player != null) {
                player.start();
            }

            activity.trainingView.resumeAnimation();
            if (nextStepDue) {
                sendEmptyMessage(MSG_NEXT_FLOW);
                return;
            }

            // The step's motion command is sent again because the pause put the device into idle.
            HealthTrainingFlow.CupStep currentStep = cupSteps[stepIndex];
            HealthTrainingFlow.CupTrainingAction action = currentStep.getAction();

            if (action == HealthTrainingFlow.CupTrainingAction.VIBRATION) {
                bleManager.sendFlapMotion(currentStep.getLevel());
            } else if (action == HealthTrainingFlow.CupTrainingAction.BURST) {
                bleManager.sendSuckMotion(true);
            } else if (action == HealthTrainingFlow.CupTrainingAction.SUCK) {
                bleManager.sendScaleMotion(currentStep.getLevel());
            } else if (action == HealthTrainingFlow.CupTrainingAction.DEEP_THROAT) {
                bleManager.sendSecondaryMotion(true);
            }

            int duration = currentStep.getDuration();
            if (duration > 0) {
                // Only the time left is waited: a 10 s step paused after 3400 ms completes 6600 ms
                // after resuming.
                sendEmptyMessageDelayed(MSG_COMPLETED, duration * 1000L - elapsedMillis);
            }

            // Sounds whose delay has already passed are not replayed; those still ahead are timed
            // against the time already spent.
            scheduleSoundIfDue(currentStep.getSoundIndex1(), currentStep.getSoundDelay1());
            scheduleSoundIfDue(currentStep.getSoundIndex2(), currentStep.getSoundDelay2());
            scheduleSoundIfDue(currentStep.getSoundIndex3(), currentStep.getSoundDelay3());
            scheduleSoundIfDue(currentStep.getSoundIndex4(), currentStep.getSoundDelay4());
        }

        @Override
        public void onSoundCompleted() {
            // The player is cleared first so that the next playSound can create a new one.
            releasePlayer();

            // A step with a negative duration gets no timer in startStep; it ends when its sound
            // finishes.
            if (cupSteps[stepIndex].getDuration() < 0) {
                sendEmptyMessage(MSG_COMPLETED);
            }
        }

        /**
         * Used on resume. Example: a 5 s delay with 3000 ms already spent plays after 2000 ms;
         * with 6000 ms spent it is skipped, since it was due before the pause. When the two values
         * are equal the sound plays at once.
         */
        public final void scheduleSoundIfDue(int soundIndex, int soundDelay) {
            // A negative index marks an unused sound slot.
            if (soundIndex < 0) {
                return;
            }
            long soundDelayMillis = soundDelay * 1000L;
            if (elapsedMillis > soundDelayMillis) {
                return;
            }
            sendMessageDelayed(obtainMessage(MSG_PLAY_SOUND, soundIndex, soundIndex), soundDelayMillis - elapsedMillis);
        }

        /**
         * Used at step start, when no time has been spent, so the full delay from the step start
         * applies; arg1 carries the sound index for the soundMap lookup.
         */
        public final void scheduleSound(int soundIndex, int soundDelay) {
            if (soundIndex < 0) {
                return;
            }
            sendMessageDelayed(obtainMessage(MSG_PLAY_SOUND, soundIndex, soundIndex), soundDelay * 1000L);
        }

        /**
         * Starts a step from its beginning: updates the counter, queues its sounds and completion,
         * sets the text, and sends the action's command together with an animation lasting the
         * step's duration.
         */
        public void startStep(int stepIndex) {
            HealthTrainingFlow.CupStep currentStep = cupSteps[stepIndex];
            Logger.debug("BleController", "开始流程：" + currentStep.toString());

            int duration = currentStep.getDuration();
            //已训练次数
            activity.repetitionText.setText(String.format(Locale.getDefault(), "%d/%d", stepIndex, getLastIndex()));

            scheduleSound(currentStep.getSoundIndex1(), currentStep.getSoundDelay1());
            scheduleSound(currentStep.getSoundIndex2(), currentStep.getSoundDelay2());
            scheduleSound(currentStep.getSoundIndex3(), currentStep.getSoundDelay3());
            scheduleSound(currentStep.getSoundIndex4(), currentStep.getSoundDelay4());

            if (duration > 0) {
                sendEmptyMessageDelayed(MSG_COMPLETED, duration * 1000L);
            }

            int textRes = currentStep.getTextRes();

            // A text resource of -1 marks a step without text, and the previous step's text is
            // cleared.
            if (textRes == -1) {
                activity.countDownText.setText("");
            } else {
                activity.countDownText.setText(textRes);
            }

            // VIBRATION and SUCK pass the step level to the device, while BURST and DEEP_THROAT
            // send a fixed on command.
            switch (currentStep.getAction()) {
                case VIBRATION:
                    Logger.debug("BleController", "开始震动");
                    bleManager.sendFlapMotion(currentStep.getLevel());
                    activity.trainingView.startAnimation(true,
                            duration * 1000);
                    break;
                case SUCK:
                    Logger.debug("BleController", "开始吮吸");
                    bleManager.sendScaleMotion(currentStep.getLevel());
                    activity.trainingView.startAnimation(false,
                            duration * 1000);
                    break;
                case BURST:
                    Logger.debug("BleController", "开始一键爆发");
                    bleManager.sendSuckMotion(true);
                    activity.trainingView.startAnimation(true,
                            duration * 1000);
                    break;
                case DEEP_THROAT:
                    Logger.debug("BleController", "开始一键深喉");
                    bleManager.sendSecondaryMotion(true);
                    activity.trainingView.startAnimation(false,
                            duration * 1000);
                    break;
            }
        }

        public int getStepCount() {
            // Zero before setSteps, so getLastIndex gives -1 until a level is applied.
            return cupSteps == null ? 0 : cupSteps.length;
        }

        @Override
        public void handleWeakMessage(HealthTrainingActivity activity, Message msg) {
            switch (msg.what) {
                case MSG_NEXT_FLOW:
                    Logger.debug("BleController", "开始下一流程:" + stepIndex);
                    // Each step starts with no time spent, so an earlier step's total cannot enter
                    // the new step's resume arithmetic.
                    elapsedMillis = 0;
                    stepStartTime = SystemClock.elapsedRealtime();

                    // An index equal to the array length means the last step has completed: the
                    // program resets to step 0 and shows the end-of-training guide.
                    if (stepIndex == cupSteps.length) {
                        reset();
                        activity.showGuidePopWindow();
                        return;
                    }

                    startStep(stepIndex);
                    break;
                case MSG_PLAY_SOUND:
                    Logger.debug("BleController", "开始播放声音：" + msg.arg1);
                    // A key missing from the map gives null, which playSound ignores.
                    playSound(soundMap.get(msg.arg1));
                    break;
                case MSG_COMPLETED:
                    Logger.debug("BleController", "流程完成，取消震动，即将开始下一流程");
                    // The index moves on before the next step is posted, so a pause in the 200 ms
                    // gap resumes into the next step through nextStepDue.
                    stepIndex++;
                    bleManager.sendIdleMotion();
                    // Any earlier pending next-step message is dropped, so only one stays queued
                    // and a step cannot be started twice.
                    removeMessages(MSG_NEXT_FLOW);
                    sendEmptyMessageDelayed(MSG_NEXT_FLOW, 200);
                    break;
            }
        }
    }

    /**
     * Runs the Uekou program: the counter counts pairs of steps, each step plays its one sound at
     * once, and COUNTDOWN steps tick the text down each second.
     */
    public static class UekouTrainingController extends TrainingController {
        private HealthTrainingFlow.UekouStep[] uekouSteps;

        public UekouTrainingController(HealthTrainingActivity activity) {
            super(activity);
        }

        public void setSteps(HealthTrainingFlow.UekouStep[] uekouSteps) {
            this.uekouSteps = uekouSteps;
        }

        @Override
        public int getLastIndex() {
            // After the first step, steps come in pairs, so 7 steps give 3 repetitions.
            return (getStepCount() - 1) / 2;
        }

        @Override
        public void pauseTraining() {
            // Same pause as the other controllers: remember a pending next step, drop all queued
            // messages, pause sound and animation, add the stretch to elapsedMillis and idle the
            // device.
            nextStepDue = hasMessages(MSG_NEXT_FLOW);
            removeCallbacksAndMessages(null);
            if (player != null) {
                player.pause();
            }
            activity.trainingView.pauseAnimation();
            elapsedMillis += SystemClock.elapsedRealtime() - stepStartTime;
            bleManager.sendIdleMotion();
        }

        @Override
        public void resumeTraining() {
            stepStartTime = SystemClock.elapsedRealtime();
            if (player != null) {
                player.start();
            }

            activity.trainingView.resumeAnimation();
            if (nextStepDue) {
                sendEmptyMessage(MSG_NEXT_FLOW);
                return;
            }

            // Only a VIBRATION step has a device command to restore. The step sound is not
            // scheduled again; only a player that was paused mid-sound continues.
            HealthTrainingFlow.UekouStep currentStep = uekouSteps[stepIndex];
            HealthTrainingFlow.UekouTrainingAction action = currentStep.getAction();
            if (action == HealthTrainingFlow.UekouTrainingAction.VIBRATION) {
                bleManager.sendFlapMotion(currentStep.getLevel());
            }
            int duration = currentStep.getDuration();
            if (duration > 0) {
                long durationMillis = duration * 1000L - elapsedMillis;
                if (action == HealthTrainingFlow.UekouTrainingAction.COUNTDOWN) {
                    // resume the countdown at the next full second
                    int seconds = (int) (durationMillis / 1000L);
                    // Example: a 10 s step paused at 3400 ms leaves 6600 ms. The tick showing 6
                    // fires after 600 ms, the later ticks follow each second, and completion comes
                    // at 6600 ms.
                    long millis = durationMillis % 1000;
                    sendMessageDelayed(obtainMessage(MSG_COUNT_DOWN, seconds, seconds), millis);
                }
                sendEmptyMessageDelayed(MSG_COMPLETED, durationMillis);
            }
        }

        @Override
        public void onSoundCompleted() {
            // Clears the player; a step with a negative duration has no timer and ends here.
            releasePlayer();

            if (uekouSteps[stepIndex].getDuration() < 0) {
                sendEmptyMessage(MSG_COMPLETED);
            }
        }

        public void startStep(int stepIndex) {
            HealthTrainingFlow.UekouStep currentStep = uekouSteps[stepIndex];

            int duration = currentStep.getDuration();
            //已训练次数
            int doneCount = stepIndex == 0 ? 0 : (stepIndex + 1) / 2;
            // doneCount is 0 on step 0 and then rises every second step: steps 1–2 show 1 and steps
            // 3–4 show 2. With 7 steps the last one shows 3/3.
            activity.repetitionText.setText(String.format(Locale.getDefault(), "%d/%d", doneCount, getLastIndex()));

            // The sound starts with the step, with no delay; if a player is still active the call
            // does nothing.
            int soundIndex = currentStep.getSoundIndex();
            Logger.debug("BleController", "soundIndex:" + soundIndex);
            playSound(soundMap.get(soundIndex));

            if (duration > 0) {
                sendEmptyMessageDelayed(MSG_COMPLETED, duration * 1000L);
            }

            // TIGHT shows its text and an animation but sends no device command; VIBRATION drives
            // the device at the step level. COUNTDOWN shows the full duration now and schedules
            // the first tick one second later.
            switch (currentStep.getAction()) {
                case TIGHT:
                    activity.trainingView.startAnimation(false, duration * 1000);
                    activity.countDownText.setText(R.string.tight);
                    break;
                case VIBRATION:
                    bleManager.sendFlapMotion(currentStep.getLevel());
                    activity.trainingView.startAnimation(true, duration * 1000);
                    activity.countDownText.setText(R.string.relax);
                    break;
                case COUNTDOWN:
                    activity.countDownText.setText(String.valueOf(duration));
                    // Example: a duration of 3 shows 3, then 2, 1 and 0 at one-second intervals;
                    // completion is also due at 3000 ms.
                    sendMessageDelayed(obtainMessage(MSG_COUNT_DOWN, duration - 1, duration - 1), 1000);
                    break;
            }
        }

        public int getStepCount() {
            return uekouSteps == null ? 0 : uekouSteps.length;
        }

        @Override
        public void handleWeakMessage(HealthTrainingActivity activity, Message msg) {
            switch (msg.what) {
                case MSG_NEXT_FLOW:
                    // A duplicate next-step message is removed at once, because MSG_COMPLETED here
                    // posts a new one without clearing older ones.
                    removeMessages(MSG_NEXT_FLOW);

                    elapsedMillis = 0L;
                    stepStartTime = SystemClock.elapsedRealtime();

                    if (stepIndex == uekouSteps.length) {
                        reset();
                        activity.showGuidePopWindow();
                        return;
                    }

                    startStep(stepIndex);
                    break;
                case MSG_COUNT_DOWN:
                    final int time = msg.arg1;
                    // Each tick schedules the next one until the tick showing 0, so the chain
                    // stops by itself.
                    if (time > 0) {
                        sendMessageDelayed(obtainMessage(MSG_COUNT_DOWN, time - 1, time - 1), 1000);
                    }
                    activity.countDownText.setText(String.valueOf(msg.arg1));
                    break;
                case MSG_COMPLETED:
                    // The index moves on first, so a pause in the following 200 ms gap resumes
                    // into the next step.
                    stepIndex++;
                    bleManager.sendIdleMotion();
                    sendEmptyMessageDelayed(MSG_NEXT_FLOW, 200);
                    break;
            }
        }
    }

    /**
     * Runs the simple program: only VIBRATION steps send a device command, and each step has an
     * optional text and up to two delayed sounds. The counter shows the raw step index against the
     * last index.
     */
    public static class SimpleTrainingController extends TrainingController {
        private HealthTrainingFlow.SimpleStep[] simpleSteps;

        public SimpleTrainingController(HealthTrainingActivity activity) {
            super(activity);
        }

        public void setSteps(HealthTrainingFlow.SimpleStep[] steps) {
            this.simpleSteps = steps;
        }

        @Override
        public int getLastIndex() {
            return getStepCount() - 1;
        }

        @Override
        public void pauseTraining() {
            // Same pause sequence as the cup controller.
            nextStepDue = hasMessages(MSG_NEXT_FLOW);
            removeCallbacksAndMessages(null);
            if (player != null) {
                player.pause();
            }
            activity.trainingView.pauseAnimation();
            elapsedMillis += SystemClock.elapsedRealtime() - stepStartTime;
            bleManager.sendIdleMotion();
        }

        @Override
        public void resumeTraining() {
            stepStartTime = SystemClock.elapsedRealtime();
            if (player != null) {
                player.start();
            }

            activity.trainingView.resumeAnimation();
            if (nextStepDue) {
                sendEmptyMessage(MSG_NEXT_FLOW);
                return;
            }

            // Only VIBRATION has a device command to send again after the pause idled the device.
            HealthTrainingFlow.SimpleStep currentStep = simpleSteps[stepIndex];
            HealthTrainingFlow.UekouTrainingAction action = currentStep.getAction();
            if (action == HealthTrainingFlow.UekouTrainingAction.VIBRATION) {
                bleManager.sendFlapMotion(currentStep.getLevel());
            }

            int duration = currentStep.getDuration();
            if (duration > 0) {
                // Waits only for the rest of the step: a 5 s step paused at 1200 ms completes 3800
                // ms after resuming.
                sendEmptyMessageDelayed(MSG_COMPLETED, duration * 1000L - elapsedMillis);
            }

            // Sounds already past their delay are skipped; see scheduleSoundIfDue.
            scheduleSoundIfDue(currentStep.getSoundIndex1(), currentStep.getSoundDelay1());
            scheduleSoundIfDue(currentStep.getSoundIndex2(), currentStep.getSoundDelay2());
        }

        @Override
        public void onSoundCompleted() {
            releasePlayer();

            if (simpleSteps[stepIndex].getDuration() < 0) {
                sendEmptyMessage(MSG_COMPLETED);
            }
        }

        /**
         * Works like the cup version: the wait is the sound delay minus the time spent, and
         * nothing is scheduled when the delay has already passed.
         */
        public final void scheduleSoundIfDue(int soundIndex, int soundDelay) {
            if (soundIndex < 0) {
                return;
            }
            long soundDelayMillis = soundDelay * 1000L;
            if (elapsedMillis > soundDelayMillis) {
                return;
            }
            sendMessageDelayed(obtainMessage(MSG_PLAY_SOUND, soundIndex, soundIndex), soundDelayMillis - elapsedMillis);
        }

        public final void scheduleSound(int soundIndex, int soundDelay) {
            if (soundIndex < 0) {
                return;
            }
            sendMessageDelayed(obtainMessage(MSG_PLAY_SOUND, soundIndex, soundIndex), soundDelay * 1000L);
        }

        public void startStep(int stepIndex) {
            HealthTrainingFlow.SimpleStep currentStep = simpleSteps[stepIndex];
            Logger.debug("BleController", "开始流程：" + currentStep.toString());

            int duration = currentStep.getDuration();

            // With 5 steps the counter runs from 0/4 to 4/4.
            activity.repetitionText.setText(String.format(Locale.getDefault(), "%d/%d", stepIndex, getLastIndex()));

            scheduleSound(currentStep.getSoundIndex1(), currentStep.getSoundDelay1());
            scheduleSound(currentStep.getSoundIndex2(), currentStep.getSoundDelay2());

            if (duration > 0) {
                sendEmptyMessageDelayed(MSG_COMPLETED, duration * 1000L);
            }

            int textRes = currentStep.getTextRes();
            if (textRes == -1) {
                activity.countDownText.setText("");
            } else {
                activity.countDownText.setText(textRes);
            }

            // Actions other than VIBRATION only show text, and the device stays idle as the
            // previous completion or reset left it.
            switch (currentStep.getAction()) {
                case VIBRATION:
                    Logger.debug("BleController", "开始震动");
                    bleManager.sendFlapMotion(currentStep.getLevel());
                    activity.trainingView.startAnimation(true,
                            duration * 1000);
                    break;
            }
        }

        public int getStepCount() {
            return simpleSteps == null ? 0 : simpleSteps.length;
        }

        @Override
        public void handleWeakMessage(HealthTrainingActivity activity, Message msg) {
            switch (msg.what) {
                case MSG_NEXT_FLOW:
                    Logger.debug("BleController", "开始下一流程:" + stepIndex);
                    elapsedMillis = 0;
                    stepStartTime = SystemClock.elapsedRealtime();

                    // Past the last step: reset and show the guide.
                    if (stepIndex == simpleSteps.length) {
                        reset();
                        activity.showGuidePopWindow();
                        return;
                    }

                    startStep(stepIndex);
                    break;
                case MSG_PLAY_SOUND:
                    Logger.debug("BleController", "开始播放声音：" + msg.arg1);
                    playSound(soundMap.get(msg.arg1));
                    break;
                case MSG_COMPLETED:
                    Logger.debug("BleController", "流程完成，取消震动，即将开始下一流程");
                    // Advances, idles the device and keeps exactly one next-step message queued
                    // 200 ms ahead.
                    stepIndex++;
                    bleManager.sendIdleMotion();
                    removeMessages(MSG_NEXT_FLOW);
                    sendEmptyMessageDelayed(MSG_NEXT_FLOW, 200);
                    break;
            }
        }
    }

    /**
     * Base for the three programs: a handler whose messages act as the flow's timers, holding the
     * step position, the pause timing and the single sound player. Subclasses supply the step
     * array and how each message is handled. The codes below are shared, so a pause can clear all
     * of them with one call.
     */
    public abstract static class TrainingController extends WeakHandler<HealthTrainingActivity> {
        // handler message codes
        static final int MSG_NEXT_FLOW = 0;
        static final int MSG_COUNT_DOWN = 1;
        static final int MSG_COMPLETED = 2;
        static final int MSG_PLAY_SOUND = 3;

        /**
         * Kept so that both message handling and public calls can write straight into the
         * activity's views.
         */
        HealthTrainingActivity activity;
        NativeBleController bleManager;
        /**
         * Index of the current step; it equals the step count once the last step completes, which
         * the next-step message treats as the end.
         */
        int stepIndex = 0;
        /**
         * True from the first start until reset. It decides whether starting begins a new run or
         * resumes, and whether pressing back asks for confirmation.
         */
        boolean running;
        /**
         * Realtime clock value at the latest step start or resume; pause subtracts it to find the
         * stretch just run.
         */
        long stepStartTime;
        /**
         * Time spent in the current step before the latest resume, summed over pauses and cleared
         * at each new step.
         */
        long elapsedMillis;
        /**
         * Set by a pause that came in the 200 ms gap between two steps: resuming then starts the
         * next step instead of continuing the one that has ended.
         */
        boolean nextStepDue;
        private boolean muted;

        /**
         * Maps a step's sound index to the raw resource handed to MediaPlayer.create.
         */
        Map<Integer, Integer> soundMap;
        /**
         * At most one sound plays at a time; the field is null whenever no sound is active.
         */
        MediaPlayer player;

        /**
         * A finished sound can end a step; see onSoundCompleted.
         */
        private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onSoundCompleted();
            }
        };

        public abstract int getLastIndex();

        public abstract void onSoundCompleted();

        public abstract void pauseTraining();

        public abstract void resumeTraining();

        public TrainingController(HealthTrainingActivity activity) {
            super(activity);
            this.activity = activity;
            bleManager = NativeBleController.getInstance();
        }

        public void setSoundMap(Map<Integer, Integer> soundMap) {
            this.soundMap = soundMap;
        }

        /**
         * Applies at once to a playing sound; later sounds pick it up because playSound calls
         * updateVolume.
         */
        public void setMuted(boolean muted) {
            this.muted = muted;
            updateVolume();
        }

        public void updateVolume() {
            if (player == null) {
                return;
            }
            // The player volume is set to the music stream's volume ratio, for example index 6 of
            // 15 gives 0.4 on both channels; when muted it is 0.
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            float currentVolumeIndex = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolumeIndex = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (muted) {
                player.setVolume(0, 0);
            } else {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setVolume(currentVolumeIndex / maxVolumeIndex, currentVolumeIndex / maxVolumeIndex);
            }
        }

        /**
         * The first call posts the next-step message with stepIndex at 0; later calls on a running
         * flow resume after the pause.
         */
        public void startTraining() {
            if (!running) {
                running = true;
                sendEmptyMessage(MSG_NEXT_FLOW);
            } else {
                resumeTraining();
            }
        }

        /**
         * Returns the flow to the state before step 0: clears counters, view text and animation,
         * drops all timers and sound, and idles the device. It runs after a level change, at the
         * end of a program, on confirmed exit and on destroy.
         */
        public void reset() {
            running = false;
            stepStartTime = 0L;
            stepIndex = 0;
            elapsedMillis = 0L;
            // When the box was checked, unchecking it runs its listener, which calls pauseTraining
            // before the clearing below; the time that pause adds to elapsedMillis is zeroed again
            // by the first next-step message of the next run.
            activity.startCheckBox.setChecked(false);
            activity.countDownText.setText("");
            activity.trainingView.startAnimation(true, 1);
            // Uses the current step array, so after applyLevel the counter shows 0 against the new
            // level's last index.
            activity.repetitionText.setText(String.format(Locale.getDefault(), "%d/%d", 0, getLastIndex()));

            // Drops every queued step, tick and sound message so that nothing from the old run
            // fires afterwards.
            removeCallbacksAndMessages(null);
            releasePlayer();
            bleManager.sendIdleMotion();
        }

        /**
         * Stop and release free the player; setting the field to null lets playSound create the
         * next one.
         */
        public void releasePlayer() {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        }

        /**
         * Creates and starts a player only when none exists, so a sound that falls due while
         * another is still playing is dropped. A null resource id, such as one for an index
         * missing from the sound map, is ignored.
         */
        public void playSound(Integer soundItem) {
            if (soundItem == null) {
                return;
            }

            if (player == null) {
                player = MediaPlayer.create(activity, soundItem);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Completion hands control to onSoundCompleted, which frees the player and may end
                // the step.
                player.setOnCompletionListener(completionListener);
                player.setOnErrorListener(null);
                updateVolume();
                player.start();
            }
        }
    }

    /**
     * Tapping either the mask or its tip hides both.
     */
    private void onMaskClick(View view) {
        maskView.setVisibility(View.GONE);
        maskTipView.setVisibility(View.GONE);
    }

    private void onMaskTipClick(View view) {
        maskView.setVisibility(View.GONE);
        maskTipView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Reads the training type and model from the intent and closes the screen when the model is
     * missing or has no program. It then themes the screen and builds the controller through
     * refreshUi before wiring the check boxes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kegel_training);

        rootView = findViewById(R.id.root_view);
        titleBar = findViewById(R.id.title_bar);
        trainingView = findViewById(R.id.training_view);
        countDownText = findViewById(R.id.count_down);
        countDownText.requestFocus();
        repetitionText = findViewById(R.id.left_count);
        startCheckBox = findViewById(R.id.btn_start);
        muteCheckBox = findViewById(R.id.mute_chekbox);
        maskView = findViewById(R.id.mask);
        maskTipView = findViewById(R.id.mask_tip);
        maskTipTitle = findViewById(R.id.mask_tip_title);
        maskTipContent = findViewById(R.id.mask_tip_content);
        levelSpinner = findViewById(R.id.level_spinner);
        spinnerIcon = findViewById(R.id.icon_spinner);
        tipStartText = findViewById(R.id.tip_start);
        batteryView = titleBar.findViewById(R.id.device_battery);
        batteryView.setProgressTextColor(getResources().getColor(R.color.black_font_color));

        trainingType = (TrainingTypeSelector.TrainingType) getIntent().getSerializableExtra("extra.training.type");
        trainingModel = getIntent().getStringExtra("extra.training.model");

        if (trainingModel == null) {
            ToastUtils.showShortToastById(R.string.device_not_connected);
            finish();
            return;
        }
        // A model without a training program gets no controller, so the screen closes too.
        if (createController() == null) {
            ToastUtils.showShortToastById(R.string.device_model_not_match);
            finish();
            return;
        }

        // front must be set before refreshUi, which themes every view from it.
        front = TrainingTypeSelector.TrainingType.FRONT.equals(trainingType);
        refreshUi();

        // The mask is shown through the handler, so it appears after onCreate has finished.
        messageHandler.sendEmptyMessage(12);

        maskView.setOnClickListener(this::onMaskClick);
        maskTipView.setOnClickListener(this::onMaskTipClick);
        startCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking hides the mask, sends the training request on a new start and starts
                // or resumes the flow. Unchecking pauses it.
                if (isChecked) {
                    setMaskVisible(false);
                    // running is read before startTraining sets it, so the training request is
                    // sent once per run and not on a resume.
                    if (!controller.running) submitTraining();
                    controller.startTraining();
                } else {
                    controller.pauseTraining();
                }
            }
        });
        muteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The controller holds the mute state and applies it to the current player and to
                // any later one.
                controller.setMuted(isChecked);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The flow's handler chain and sound player would outlive the screen: they are stopped and
        // released with it. There is no controller when onCreate closed the screen early.
        if (controller != null) {
            controller.reset();
        }
        super.onDestroy();
    }

    /**
     * The mask and its tip always change visibility together.
     */
    private void setMaskVisible(boolean visible) {
        if (visible) {
            maskView.setVisibility(View.VISIBLE);
            maskTipView.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.GONE);
            maskTipView.setVisibility(View.GONE);
        }
    }

    private void showGuidePopWindow() {
        // A program may end after the screen has started closing; no popup is shown then.
        if (isFinishing()) {
            return;
        }
        TrainingGuidePopWindow dialog = new TrainingGuidePopWindow(this, front ? TrainingGuidePopWindow.TrainingGuideType.FRONT :
                TrainingGuidePopWindow.TrainingGuideType.BACK);

        // Centered over the whole window.
        dialog.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, -1, -1);
        dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // With no run in progress, back leaves straight away; during a run it asks first.
        if (!controller.running) {
            super.onBackPressed();
            return;
        }
        // The dialog is built once and shown again on later presses.
        if (exitDialog == null) {
            exitDialog = new ExitDialog(this, front, new ExitDialog.Listener() {
                @Override
                public void onConfirm() {
                    // Stops the flow, sound and device before closing.
                    controller.reset();
                    finish();
                }
            });
        }

        exitDialog.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, -1, -1);
    }

    /**
     * Picks the controller class from the model code; any other code gives null, which onCreate
     * uses to close the screen.
     */
    TrainingController createController() {
        switch (trainingModel) {
            case "705000":
                return new CupTrainingController(this);
            case "703002":
                return new UekouTrainingController(this);
            case "703003":
                return new SimpleTrainingController(this);
        }
        return null;
    }

    /**
     * Chooses the sound table for the model and locale. An unknown model gets an empty map, so
     * every sound lookup returns null and nothing plays.
     */
    Map<Integer, Integer> createSoundMap() {
        boolean isChinese = AppUtils.isChineseLocale(this);
        switch (trainingModel) {
            case "705000":
                return isChinese ? HealthTrainingFlow.CUP_SOUNDS_ZH : HealthTrainingFlow.CUP_SOUNDS_DEFAULT;
            case "703002":
                return isChinese ? HealthTrainingFlow.UEKOU_SOUNDS_ZH : HealthTrainingFlow.UEKOU_SOUNDS_DEFAULT;
            case "703003":
                return isChinese ? HealthTrainingFlow.SIMPLE_SOUNDS_ZH : HealthTrainingFlow.SIMPLE_SOUNDS_DEFAULT;
        }
        Logger.debug(HealthTrainingActivity.class.getSimpleName(), "未获取到声音列表：" + trainingModel);
        return new HashMap<>();
    }

    /**
     * Puts the level's step array into the controller, choosing the Chinese or default array where
     * the model has both, then resets. Changing the level therefore stops a running flow and
     * starts over at step 0. The casts rely on createController having made the class that matches
     * the same model code.
     */
    public void applyLevel(TrainingLevel level) {
        boolean isChinese = AppUtils.isChineseLocale(this);
        if ("705000".equals(trainingModel)) {
            switch (level) {
                case HIGH:
                    ((CupTrainingController) controller).setSteps(isChinese ? HealthTrainingFlow.CUP_HIGH_ZH : HealthTrainingFlow.CUP_HIGH_DEFAULT);
                    break;
                case MEDIUM:
                    ((CupTrainingController) controller).setSteps(isChinese ? HealthTrainingFlow.CUP_MEDIUM_ZH : HealthTrainingFlow.CUP_MEDIUM_DEFAULT);
                    break;
                case LOW:
                    ((CupTrainingController) controller).setSteps(isChinese ? HealthTrainingFlow.CUP_LOW_ZH : HealthTrainingFlow.CUP_LOW_DEFAULT);
                    break;
            }
        } else if ("703002".equals(trainingModel)) {
            switch (level) {
                case HIGH:
                    ((UekouTrainingController) controller).setSteps(isChinese ? HealthTrainingFlow.UEKOU_HIGH_ZH : HealthTrainingFlow.UEKOU_HIGH_DEFAULT);
                    break;
                case MEDIUM:
                    ((UekouTrainingController) controller).setSteps(isChinese ? HealthTrainingFlow.UEKOU_MEDIUM_ZH : HealthTrainingFlow.UEKOU_MEDIUM_DEFAULT);
                    break;
                case LOW:
                    ((UekouTrainingController) controller).setSteps(isChinese ? HealthTrainingFlow.UEKOU_LOW_ZH : HealthTrainingFlow.UEKOU_LOW_DEFAULT);
                    break;
            }
        } else if ("703003".equals(trainingModel)) {
            switch (level) {
                case HIGH:
                    ((SimpleTrainingController) controller).setSteps(HealthTrainingFlow.SIMPLE_HIGH);
                    break;
                case MEDIUM:
                    ((SimpleTrainingController) controller).setSteps(HealthTrainingFlow.SIMPLE_MEDIUM);
                    break;
                case LOW:
                    ((SimpleTrainingController) controller).setSteps(HealthTrainingFlow.SIMPLE_LOW);
                    break;
            }
        }

        controller.reset();
    }

    public enum TrainingLevel {
        LOW, MEDIUM, HIGH
    }

    /**
     * Themes all views for front or back training, sets up the level spinner, then creates the
     * controller and its sound map and applies LOW. The controller must exist before applyLevel,
     * which casts and resets it.
     */
    private void refreshUi() {
        rootView.setBackgroundColor(front ? Color.parseColor("#F9F6FB") : Color.parseColor("#F4FBFC"));
        titleBar.setTitle(front ? R.string.training_type_front : R.string.training_type_back);
        titleBar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(front ? R.mipmap.icon_training_type_front : R.mipmap.icon_training_type_back, 0, 0, 0);
        startCheckBox.setBackgroundResource(front ? R.drawable.btn_training_front : R.drawable.btn_training_back);
        spinnerIcon.setImageResource(front ? R.mipmap.icon_training_front_spinner : R.mipmap.icon_training_back_spinner);
        maskTipTitle.setText(front ? R.string.mask_tip_title_front : R.string.mask_tip_title_back);
        maskTipContent.setText(front ? R.string.mask_tip_content_front : R.string.mask_tip_content_back);
        AppUtils.applyGradientText(tipStartText, front);

        String[] levels = getResources().getStringArray(R.array.training_level);
        ArrayAdapter<String> adapter;

        // Both adapters tint the drop-down row at selectedLevel, each in its own colour.
        adapter = front ? new ArrayAdapter<String>(HealthTrainingActivity.this, R.layout.training_front_spinner_text_item, levels) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                AppCompatTextView view = (AppCompatTextView) super.getDropDownView(position, convertView, parent);
                view.setBackgroundColor(selectedLevel == position ? Color.parseColor("#F9F6FB") : Color.WHITE);
                return view;
            }
        } : new ArrayAdapter<String>(HealthTrainingActivity.this, R.layout.training_back_spinner_text_item, levels) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                AppCompatTextView view = (AppCompatTextView) super.getDropDownView(position, convertView, parent);
                view.setBackgroundColor(selectedLevel == position ? Color.parseColor("#F2FEFF") : Color.WHITE);
                return view;
            }
        };
        levelSpinner.setAdapter(adapter);
        levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 give LOW and MEDIUM; any other position gives HIGH.
                if (position == 0) {
                    applyLevel(TrainingLevel.LOW);
                } else if (position == 1) {
                    applyLevel(TrainingLevel.MEDIUM);
                } else {
                    applyLevel(TrainingLevel.HIGH);
                }

                // Stored after applying so that the next drop-down highlights this row.
                selectedLevel = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ImmersionBar.with(this)
                .statusBarColor(R.color.transparent)
                .statusBarDarkFont(true, 0.0f)
                .titleBar(titleBar, false)
                .navigationBarColor(front ? "#F9F6FB" : "#F4FBFC")
                .navigationBarDarkIcon(true, 0.0f)
                .init();

        if (front) {
            trainingView.setColors(Color.parseColor("#4436A0"), Color.parseColor("#DE60AD"));
        } else {
            trainingView.setColors(Color.parseColor("#5AB9CF"), Color.parseColor("#6BCAC1"));
        }

        // The controller field is set only here; the null test in onCreate builds a separate
        // instance that is not kept.
        controller = createController();
        controller.setSoundMap(createSoundMap());

        // LOW is the starting level, matching spinner position 0 and the initial selectedLevel of
        // 0.
        applyLevel(TrainingLevel.LOW);
    }

    /**
     * Sends a training request with the model code once per run; both callbacks are empty, so the
     * result has no effect on the flow.
     */
    private void submitTraining() {
        SubscriberCallback<Object> requestListener = new SubscriberCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFailure(HttpFailedReason failedReason, Throwable e) {

            }
        };
        ProgressSubscriberWrapper<Object> subscriberWrapper = new ProgressSubscriberWrapper<>(this, false, requestListener, getLifecycle());
        ApiService.getInstance().requestTraining(trainingModel).subscribe(subscriberWrapper);
    }
}
