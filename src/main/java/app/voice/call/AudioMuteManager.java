/*
 * Keeps one process-wide mute controller over the system AudioManager and remembers which of the
 * two mutes it applied, so release restores only those. getInstance creates it lazily under the
 * class lock, and release clears it so the next getInstance builds a new one.
 */
package app.voice.call;

import android.content.Context;
import android.media.AudioManager;

/**
 * Mutes the game's voice: local is the microphone, remote is the call audio heard. release
 * undoes both and forgets the instance.
 */
public class AudioMuteManager {

    private static AudioMuteManager instance;

    private final AudioManager audioManager;
    private boolean localMuted;
    private boolean remoteMuted;

    private AudioMuteManager(Context context) {
        // The service is taken from the application context, so the singleton does not depend on a
        // short-lived activity context.
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized AudioMuteManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioMuteManager(context);
        }
        return instance;
    }

    public void setLocalMuted(boolean muted) {
        localMuted = muted;
        audioManager.setMicrophoneMute(muted);
    }

    public void setRemoteMuted(boolean muted) {
        remoteMuted = muted;
        // Flags 0 asks for no volume UI. The voice-call stream is muted or unmuted, and its volume
        // level is not set.
        audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                muted ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
    }

    public void release() {
        if (localMuted) {
            setLocalMuted(false);
        }
        if (remoteMuted) {
            setRemoteMuted(false);
        }
        synchronized (AudioMuteManager.class) {
            instance = null;
        }
    }
}
