/*
 * Shows a voice intro's duration and plays it when the view is tapped. setVoiceIntro stores a
 * remote URL and clears any local file; a tap calls downloadAndPlay, which plays a known local
 * file or downloads the URL through AliyunOssManager. On success the path is applied on the main
 * thread and played, unless the view has been given another URL meanwhile. startPlayback creates a
 * MediaPlayer only when none exists, and completion, error and stopPlayback release it and restore
 * the idle icon.
 */
package com.britenix.ekou.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.DeviceFacade;
import app.callback.DownloadCallback;
import app.util2.AppUtils;

import com.sevenblock.uekou.R;
import com.britenix.ekou.common.alioss.AliyunOssManager;
import com.britenix.ekou.constants.IJoyDirType;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

public class UserVoiceIntroView extends LinearLayout {
    /**
     * Once set, taps play this file and skip the download; setVoiceIntro clears it so a new URL is
     * downloaded again.
     */
    public File localFile;
    public String voiceUrl;
    public ImageView statusView;
    public TextView durationView;
    /**
     * Non-null only while a clip is playing; startPlayback creates it and stopPlayback releases
     * it.
     */
    public MediaPlayer player;

    public UserVoiceIntroView(Context context) {
        this(context, null);
    }

    /**
     * When a clip ends, the player is released so the next tap starts a new one.
     */
    public final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            statusView.setImageResource(R.mipmap.icon_voice_intro);
            stopPlayback();
        }
    };

    public final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            statusView.setImageResource(R.mipmap.icon_voice_intro);
            stopPlayback();
            // Returning false lets MediaPlayer also call the completion listener, whose
            // stopPlayback then does nothing because the player is already null.
            return false;
        }
    };

    public UserVoiceIntroView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.user_voice_intro, this);
        statusView = findViewById(R.id.voice_status_view);
        durationView = findViewById(R.id.voice_duration);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    downloadAndPlay();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Formats seconds with double primes, e.g. 15 becomes "15''".
     */
    public final String formatDuration(int seconds) {
        return String.format(Locale.getDefault(), "%d''", seconds);
    }

    public void downloadAndPlay() throws IOException {
        // A local file that is set but missing on disk returns without playing and without
        // downloading again.
        if (this.localFile != null) {
            if (this.localFile.exists()) {
                startPlayback();
            }
            return;
        }

        if (TextUtils.isEmpty(this.voiceUrl)) {
            return;
        }

        // The URL is captured so the download result can be checked against the view's URL when it
        // arrives.
        final String url = this.voiceUrl;
        // Only success is handled; start, progress and error are ignored, so a failed download
        // leaves the view idle and a later tap retries.
        AliyunOssManager.getInstance().download(IJoyDirType.VOICE_INTRO, url, false, new DownloadCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long currentSize, long totalSize, int progress) {
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(final String path) {
                // The result is applied on the main thread because startPlayback touches views and
                // the player. A view rebound to another URL meanwhile drops it.
                DeviceFacade.getInstance().runOn(ThreadMode.MAIN, new Runnable() {
                    @Override
                    public void run() {
                        if (!url.equals(voiceUrl)) {
                            return;
                        }
                        try {
                            localFile = new File(path);
                            startPlayback();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public final void startPlayback() throws IOException {
        // While a player exists, this does nothing, so taps during playback neither restart nor
        // stack clips.
        if (this.localFile == null) return;

        if (player == null) {
            player = new MediaPlayer();
            player.setOnCompletionListener(completionListener);
            player.setOnErrorListener(errorListener);

            // The play animation starts before prepare, and the catch block restores the idle icon
            // if preparing fails.
            statusView.setImageResource(R.drawable.icon_voice_play_anim);
            AnimationDrawable voicePlayAnim = (AnimationDrawable) statusView.getDrawable();
            voicePlayAnim.start();

            this.player.reset();
            try {
                this.player.setDataSource(this.localFile.getAbsolutePath());
                // prepare() is synchronous and throws IOException on a bad file. The player is
                // released first, so the next tap tries again, then the exception goes to the caller.
                this.player.prepare();
                this.player.start();
            } catch (IOException e) {
                this.player.release();
                this.player = null;
                statusView.setImageResource(R.mipmap.icon_voice_intro);
                throw e;
            }
        }
    }

    public void setLocalVoice(File localFile, int duration) {
        // Sets a file to play directly without a URL; the duration is shown as given.
        this.localFile = localFile;
        durationView.setText(formatDuration(duration));
    }

    public void setVoiceIntro(String voiceIntro, int duration) {
        this.voiceUrl = voiceIntro;
        this.localFile = null;
        // An empty URL shows a duration of 0.
        durationView.setText(formatDuration(AppUtils.isEmpty(voiceIntro) ? 0 : duration));
    }

    public void stopPlayback() {
        // Calling this while idle does nothing; otherwise the player is stopped, released and
        // cleared so the next tap creates a fresh one.
        if (player != null) {
            player.stop();
            player.release();
            player = null;

            statusView.setImageResource(R.mipmap.icon_voice_intro);
        }
    }

}
