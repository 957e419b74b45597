/*
 * Builds fixed step arrays at class load for three device families and three levels, plus maps
 * from sound index to raw prompt resource. Each builder adds an opening step, repeats a block of
 * steps, and for cup and simple adds a closing step, copying one level constant into every step.
 * The ZH and DEFAULT step arrays are the same instances, so only the sound maps differ by
 * language. A step's sound index is a key into those maps, and NO_SOUND has no entry.
 */
package com.britenix.ekou.constants;

import com.sevenblock.uekou.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The step programs of the health training, per device family (cup 705000, 703002, 703003) and
 * level. A step has an action (the device motion), a motion level, a duration in seconds, a label
 * (-1: none) and sound indexes with their offsets in seconds (-1: no sound). The sound maps give
 * the R.raw prompt of each index, Chinese or default.
 */
public class HealthTrainingFlow {

    /** Motion levels of LOW, MEDIUM and HIGH. */
    public static final int LEVEL_LOW = 20;
    public static final int LEVEL_MEDIUM = 50;
    public static final int LEVEL_HIGH = 80;

    /** Sound indexes: start, tighten, relax, hold, end. */
    public static final int SOUND_START = 1;
    public static final int SOUND_TIGHT = 2;
    public static final int SOUND_RELAX = 3;
    public static final int SOUND_HOLD = 4;
    public static final int SOUND_END = 5;
    /**
     * Marks an empty sound slot; it is not a key of any sound map, and sound() returns it for a
     * slot beyond the varargs.
     */
    public static final int NO_SOUND = -1;

    public enum CupTrainingAction {
        VIBRATION, BURST, SUCK, DEEP_THROAT
    }

    /**
     * Shared by UekouStep and SimpleStep; COUNTDOWN appears only as the opening step of
     * uekouSteps.
     */
    public enum UekouTrainingAction {
        VIBRATION, TIGHT, COUNTDOWN
    }

    /**
     * Step of the cup program; the sounds varargs alternate index and offset, so slot i reads
     * positions 2i and 2i+1 of the array, which is stored as passed.
     */
    public static class CupStep {
        private final CupTrainingAction action;
        private final int level;
        private final int duration;
        private final int textRes;
        private final int[] sounds;

        /**
         * sounds: up to four pairs of index and offset.
         */
        public CupStep(CupTrainingAction action, int level, int duration, int textRes, int... sounds) {
            this.action = action;
            this.level = level;
            this.duration = duration;
            this.textRes = textRes;
            this.sounds = sounds;
        }

        public CupTrainingAction getAction() {
            return action;
        }

        public int getLevel() {
            return level;
        }

        public int getDuration() {
            return duration;
        }

        public int getTextRes() {
            return textRes;
        }

        /**
         * Slots 1 to 4 map to i = 0 to 3; a slot the varargs did not fill returns NO_SOUND with a
         * delay of 0.
         */
        public int getSoundIndex1() {
            return sound(0);
        }

        public int getSoundDelay1() {
            return delay(0);
        }

        public int getSoundIndex2() {
            return sound(1);
        }

        public int getSoundDelay2() {
            return delay(1);
        }

        public int getSoundIndex3() {
            return sound(2);
        }

        public int getSoundDelay3() {
            return delay(2);
        }

        public int getSoundIndex4() {
            return sound(3);
        }

        public int getSoundDelay4() {
            return delay(3);
        }

        /**
         * Example: sounds {2, 0, 4, 3} gives sound(1) = sounds[2] = 4, and sound(2) = NO_SOUND
         * because the length 4 is not above 4.
         */
        private int sound(int i) {
            return sounds.length > i * 2 ? sounds[i * 2] : NO_SOUND;
        }

        /**
         * Example: with sounds {2, 0, 4, 3}, delay(1) = sounds[3] = 3 seconds; with an odd length
         * such as {1}, sound(0) is 1 but delay(0) falls back to 0.
         */
        private int delay(int i) {
            return sounds.length > i * 2 + 1 ? sounds[i * 2 + 1] : 0;
        }

        @Override
        public String toString() {
            // Leaves out textRes and sounds, so two steps that differ only there print alike.
            return "CupStep{" + action + ", level=" + level + ", duration=" + duration + "}";
        }
    }

    /**
     * Step of the 703002 program: one sound index and no text or offset; the COUNTDOWN step
     * carries the start sound.
     */
    public static class UekouStep {
        private final UekouTrainingAction action;
        private final int level;
        private final int duration;
        private final int soundIndex;

        public UekouStep(UekouTrainingAction action, int level, int duration, int soundIndex) {
            this.action = action;
            this.level = level;
            this.duration = duration;
            this.soundIndex = soundIndex;
        }

        public UekouTrainingAction getAction() {
            return action;
        }

        public int getLevel() {
            return level;
        }

        public int getDuration() {
            return duration;
        }

        public int getSoundIndex() {
            return soundIndex;
        }
    }

    /**
     * Step of the 703003 program with a text and two fixed sound slots; a slot is empty when its
     * index is NO_SOUND.
     */
    public static class SimpleStep {
        private final UekouTrainingAction action;
        private final int level;
        private final int duration;
        private final int textRes;
        private final int soundIndex1;
        private final int soundDelay1;
        private final int soundIndex2;
        private final int soundDelay2;

        public SimpleStep(UekouTrainingAction action, int level, int duration, int textRes,
                          int soundIndex1, int soundDelay1, int soundIndex2, int soundDelay2) {
            this.action = action;
            this.level = level;
            this.duration = duration;
            this.textRes = textRes;
            this.soundIndex1 = soundIndex1;
            this.soundDelay1 = soundDelay1;
            this.soundIndex2 = soundIndex2;
            this.soundDelay2 = soundDelay2;
        }

        public UekouTrainingAction getAction() {
            return action;
        }

        public int getLevel() {
            return level;
        }

        public int getDuration() {
            return duration;
        }

        public int getTextRes() {
            return textRes;
        }

        public int getSoundIndex1() {
            return soundIndex1;
        }

        public int getSoundDelay1() {
            return soundDelay1;
        }

        public int getSoundIndex2() {
            return soundIndex2;
        }

        public int getSoundDelay2() {
            return soundDelay2;
        }

        @Override
        public String toString() {
            return "SimpleStep{" + action + ", level=" + level + ", duration=" + duration + "}";
        }
    }

    // region sounds

    private static Map<Integer, Integer> sounds(int start, int tight, int relax, int hold, int end) {
        // Keys are the SOUND_ constants 1 to 5; the unmodifiable wrapper makes the result
        // read-only, so put on it throws UnsupportedOperationException.
        Map<Integer, Integer> map = new HashMap<>();
        map.put(SOUND_START, start);
        map.put(SOUND_TIGHT, tight);
        map.put(SOUND_RELAX, relax);
        map.put(SOUND_HOLD, hold);
        map.put(SOUND_END, end);
        return Collections.unmodifiableMap(map);
    }

    /**
     * Looking up 3 (SOUND_RELAX) here gives R.raw.training_relax_zh; NO_SOUND gives null, as it is
     * no key.
     */
    public static final Map<Integer, Integer> SOUNDS_ZH = sounds(R.raw.training_start_zh,
            R.raw.training_tight_zh, R.raw.training_relax_zh, R.raw.training_hold_zh, R.raw.training_end_zh);
    public static final Map<Integer, Integer> SOUNDS_DEFAULT = sounds(R.raw.training_start_en,
            R.raw.training_tight_en, R.raw.training_relax_en, R.raw.training_hold_en, R.raw.training_end_en);

    /**
     * All six family maps alias the two shared maps, so every family plays the same prompts.
     */
    public static final Map<Integer, Integer> CUP_SOUNDS_ZH = SOUNDS_ZH;
    public static final Map<Integer, Integer> CUP_SOUNDS_DEFAULT = SOUNDS_DEFAULT;
    public static final Map<Integer, Integer> UEKOU_SOUNDS_ZH = SOUNDS_ZH;
    public static final Map<Integer, Integer> UEKOU_SOUNDS_DEFAULT = SOUNDS_DEFAULT;
    public static final Map<Integer, Integer> SIMPLE_SOUNDS_ZH = SOUNDS_ZH;
    public static final Map<Integer, Integer> SIMPLE_SOUNDS_DEFAULT = SOUNDS_DEFAULT;

    // endregion

    // region cup (705000)

    /**
     * A relaxed start, then per repetition: suck, relax, burst, relax, deep throat, relax; a relaxed
     * end.
     */
    private static CupStep[] cupSteps(int level, int repetitions) {
        // Step count is 2 + 6 × repetitions, and one repetition lasts 6 + 5 + 4 + 5 + 4 + 5 = 29
        // seconds; e.g. 3 repetitions give 20 steps and 5 + 87 + 3 = 95 seconds.
        List<CupStep> steps = new ArrayList<>();
        // The opening step has no text (-1) and plays the start prompt at offset 0.
        steps.add(new CupStep(CupTrainingAction.VIBRATION, level, 5, -1, SOUND_START, 0));
        for (int i = 0; i < repetitions; i++) {
            // The suck step plays the tighten prompt at once and the hold prompt 3 seconds into
            // its 6.
            steps.add(new CupStep(CupTrainingAction.SUCK, level, 6, R.string.tight, SOUND_TIGHT, 0, SOUND_HOLD, 3));
            steps.add(new CupStep(CupTrainingAction.VIBRATION, level, 5, R.string.relax, SOUND_RELAX, 0));
            steps.add(new CupStep(CupTrainingAction.BURST, level, 4, R.string.tight, SOUND_TIGHT, 0));
            steps.add(new CupStep(CupTrainingAction.VIBRATION, level, 5, R.string.relax, SOUND_RELAX, 0));
            steps.add(new CupStep(CupTrainingAction.DEEP_THROAT, level, 4, R.string.tight, SOUND_TIGHT, 0));
            steps.add(new CupStep(CupTrainingAction.VIBRATION, level, 5, R.string.relax, SOUND_RELAX, 0));
        }
        // The closing step lasts 3 seconds and plays the end prompt.
        steps.add(new CupStep(CupTrainingAction.VIBRATION, level, 3, -1, SOUND_END, 0));
        // Passing a zero-length array lets toArray allocate one of the exact size and type.
        return steps.toArray(new CupStep[0]);
    }

    /**
     * Repetitions grow with level: 2, 3 and 4 give 14, 20 and 26 steps.
     */
    public static final CupStep[] CUP_LOW_ZH = cupSteps(LEVEL_LOW, 2);
    public static final CupStep[] CUP_MEDIUM_ZH = cupSteps(LEVEL_MEDIUM, 3);
    public static final CupStep[] CUP_HIGH_ZH = cupSteps(LEVEL_HIGH, 4);
    /**
     * The DEFAULT names alias the ZH arrays, so both languages share one step list and a change to
     * an element of one shows in the other.
     */
    public static final CupStep[] CUP_LOW_DEFAULT = CUP_LOW_ZH;
    public static final CupStep[] CUP_MEDIUM_DEFAULT = CUP_MEDIUM_ZH;
    public static final CupStep[] CUP_HIGH_DEFAULT = CUP_HIGH_ZH;

    // endregion

    // region 703002

    /**
     * A countdown, then per repetition a tighten step (no motion) and a vibration step to relax.
     */
    private static UekouStep[] uekouSteps(int level, int repetitions, int seconds) {
        // No closing step here: the list is 1 + 2 × repetitions long and its last step is a relax
        // vibration.
        List<UekouStep> steps = new ArrayList<>();
        // The countdown always lasts 5 seconds, whatever the seconds argument.
        steps.add(new UekouStep(UekouTrainingAction.COUNTDOWN, level, 5, SOUND_START));
        for (int i = 0; i < repetitions; i++) {
            // Tighten and relax steps both last the given seconds, each with its one prompt.
            steps.add(new UekouStep(UekouTrainingAction.TIGHT, level, seconds, SOUND_TIGHT));
            steps.add(new UekouStep(UekouTrainingAction.VIBRATION, level, seconds, SOUND_RELAX));
        }
        return steps.toArray(new UekouStep[0]);
    }

    /**
     * LOW gives 7 steps and 5 + 3 × 10 = 35 seconds; MEDIUM 11 steps and 65 seconds; HIGH 17 steps
     * and 133 seconds.
     */
    public static final UekouStep[] UEKOU_LOW_ZH = uekouSteps(LEVEL_LOW, 3, 5);
    public static final UekouStep[] UEKOU_MEDIUM_ZH = uekouSteps(LEVEL_MEDIUM, 5, 6);
    public static final UekouStep[] UEKOU_HIGH_ZH = uekouSteps(LEVEL_HIGH, 8, 8);
    /**
     * Same instances as the ZH arrays.
     */
    public static final UekouStep[] UEKOU_LOW_DEFAULT = UEKOU_LOW_ZH;
    public static final UekouStep[] UEKOU_MEDIUM_DEFAULT = UEKOU_MEDIUM_ZH;
    public static final UekouStep[] UEKOU_HIGH_DEFAULT = UEKOU_HIGH_ZH;

    // endregion

    // region 703003

    /**
     * A vibration start, then per repetition a tighten step (no motion) and a vibration step.
     */
    private static SimpleStep[] simpleSteps(int level, int repetitions) {
        // Length is 2 + 2 × repetitions, and each repetition lasts 6 + 5 = 11 seconds.
        List<SimpleStep> steps = new ArrayList<>();
        // Unlike the uekou program, it opens with a vibration carrying the start prompt and ends
        // with a closing end step.
        steps.add(new SimpleStep(UekouTrainingAction.VIBRATION, level, 5, -1, SOUND_START, 0, NO_SOUND, 0));
        for (int i = 0; i < repetitions; i++) {
            // The second slot plays the hold prompt 3 seconds into the 6-second tighten step.
            steps.add(new SimpleStep(UekouTrainingAction.TIGHT, level, 6, R.string.tight, SOUND_TIGHT, 0, SOUND_HOLD, 3));
            steps.add(new SimpleStep(UekouTrainingAction.VIBRATION, level, 5, R.string.relax, SOUND_RELAX, 0, NO_SOUND, 0));
        }
        steps.add(new SimpleStep(UekouTrainingAction.VIBRATION, level, 3, -1, SOUND_END, 0, NO_SOUND, 0));
        return steps.toArray(new SimpleStep[0]);
    }

    /**
     * LOW gives 8 steps and 5 + 3 × 11 + 3 = 41 seconds; MEDIUM 12 steps and 63 seconds; HIGH 18
     * steps and 96 seconds; there are no language variants.
     */
    public static final SimpleStep[] SIMPLE_LOW = simpleSteps(LEVEL_LOW, 3);
    public static final SimpleStep[] SIMPLE_MEDIUM = simpleSteps(LEVEL_MEDIUM, 5);
    public static final SimpleStep[] SIMPLE_HIGH = simpleSteps(LEVEL_HIGH, 8);

    // endregion
}
