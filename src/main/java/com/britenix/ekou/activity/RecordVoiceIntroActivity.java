/*
 * Records a spoken self-introduction while the user holds the record button, then uploads it and
 * hands it back to the caller. Pressing starts MediaRecorder writing AAC audio to a new file and
 * starts the countdown view; lifting the finger, or the countdown finishing, calls stopRecording,
 * which keeps the clip only if it lasted 10 to 60 seconds and deletes it otherwise. The confirm
 * button uploads the kept file to OSS under a fresh key, then on the main thread sends that key
 * and the duration to the server. On success the file path, key and duration go back as the
 * activity result and the screen closes.
 */
package com.britenix.ekou.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.core.DeviceFacade;
import app.action.AppHelper;
import app.callback.SubscriberCallback;
import app.api.ApiClient;
import app.callback.DownloadCallback;
import app.module.core.data.upload.UniqueNames;
import app.util2.ClickUtils;
import app.util2.StoragePaths;
import app.util2.ToastUtils;

import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.britenix.ekou.activity.base.BaseActivity;
import com.britenix.ekou.common.alioss.AliyunOssManager;
import com.britenix.ekou.common.api.ApiException;
import com.britenix.ekou.constants.IJoyDirType;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;
import com.britenix.ekou.ui.TitleBar;
import com.britenix.ekou.view.RecordingCountdownView;
import com.britenix.ekou.view.UserVoiceIntroView;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 录制语音介绍界面
 */
public class RecordVoiceIntroActivity extends BaseActivity implements View.OnClickListener {

    public ImageView confirmButton;
    public RecordingCountdownView countdownView;
    public View recordingMask;
    public UserVoiceIntroView voiceIntroView;

    /**
     * Created on demand and set back to null after each stop, so a null value means nothing is
     * recording and stopRecording returns early.
     */
    public MediaRecorder recorder;

    /**
     * The last kept clip; null when nothing valid has been recorded or the clip was cleared.
     */
    public File voiceFile;
    public String ossKey;
    /**
     * Starts false and is only ever set true, by the result for request code 12288; until then
     * every press is refused with a toast.
     */
    public boolean permissionGranted;
    /**
     * Whole seconds, set from countdown ticks; 0 marks a clip that is missing or was rejected.
     */
    public int voiceDuration;

    public final RecordingCountdownView.CountdownListener countdownListener = new RecordingCountdownView.CountdownListener() {
        @Override
        public void onTick(long elapsedTime) {
            // Rounds the time recorded so far up to whole seconds, e.g. 9100 ms gives 10 and 9000 ms
            // gives 9. stopRecording later keeps only values from 10 to 60.
            voiceDuration = (int) Math.ceil(elapsedTime / 1000f);
        }

        @Override
        public void onFinish() {
            // Reaching the end of the countdown stops the recording just as lifting the finger
            // would.
            stopRecording();
        }
    };

    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Quick repeated presses on the same button are swallowed here, before the
                // permission check or any recording starts.
                if(ClickUtils.isFastClick(v.getId())){
                    return true;
                }
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!permissionGranted) {
                    ToastUtils.showShortToastById(R.string.audio_permission_error);
                    return true;
                }

                startRecording();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Stops the countdown, then the recorder; if the press was refused and nothing is
                // recording, stopRecording returns at once because recorder is null.
                countdownView.stop();
                stopRecording();
            }

            // Returning true for every event keeps this view receiving the rest of the gesture, so
            // the ACTION_UP that stops recording arrives here.
            return true;
        }
    };

    public SubscriberCallback<Object> uploadCallback = new SubscriberCallback<Object>() {
        @Override
        public void onSuccess(Object result) {
            ToastUtils.showShortToastById(R.string.upload_success);

            Intent intent = new Intent();
            // The caller reads these three extras, under result code 1000, to get the local file,
            // the OSS key and the duration.
            intent.putExtra("extra.voice_intro.file_path", voiceFile.getAbsolutePath());
            intent.putExtra("extra.voice_intro.oss_key", ossKey);
            intent.putExtra("extra.voice_intro.duration", voiceDuration);
            setResult(1000, intent);
            finish();
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable error) {
            if (error instanceof ApiException) {
                ApiException exception = (ApiException) error;
                exception.showError();
            }
        }
    };

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_voice_intro);

        TitleBar titleBar =  findViewById(R.id.title_bar);
        ImageView recordButton = findViewById(R.id.record_btn);
        confirmButton = findViewById(R.id.confirm_button);
        recordingMask = findViewById(R.id.recording_mask);
        countdownView = findViewById(R.id.recording_countdown);
        voiceIntroView = findViewById(R.id.recording_voice);

        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0f)
                .titleBar(titleBar, false)
                .navigationBarColor(R.color.color_F0F0F0)
                .navigationBarDarkIcon(true)
                .init();

        recordButton.setOnTouchListener(touchListener);
        countdownView.setCountdownListener(countdownListener);

        // Asks for storage and microphone access as the screen opens; recording stays blocked
        // until the result sets permissionGranted.
        requestRecordPermission();

        findViewById(R.id.clear_btn).setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        uploadCallback = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 12288) {
            // AppHelper judges the grant results; permissionGranted is only switched on here and
            // never back off.
            if (AppHelper.allPermissionsGranted(this, permissions, grantResults)) {
                permissionGranted = true;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops playing the preview when the screen leaves the foreground.
        voiceIntroView.stopPlayback();
    }

    public final void requestRecordPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO
            }, 12288);
        } else {
            // Below API 23 the permissions are granted at install, so the result path runs at once.
            onRequestPermissionsResult(12288, new String[0], new int[0]);
        }
    }

    public final void uploadVoiceIntro() {
        // 检查录音文件路径是否有效
        if (voiceFile == null) {
            ToastUtils.showShortToast(getString(R.string.invalid_voice_intro));
            return;
        }

        // 开始上传录音文件
        ossKey = UniqueNames.generateOssKey();
        // A new OSS key is made on every confirm, so each upload lands under its own name; the
        // same key is then sent to setVoiceIntro.
        AliyunOssManager.getInstance().upload(ossKey, voiceFile.getAbsolutePath(), true, new DownloadCallback<Void>() {
            @Override
            public void onStart() {

            }
            @Override
            public void onSuccess(Void response) {
                // 切换到主线程以执行Http请求
                DeviceFacade.getInstance().runOn(ThreadMode.MAIN, new Runnable() {
                    @Override
                    public void run() {
                        // Runs inside the posted Runnable, so ossKey and voiceDuration are read at
                        // that moment, after the OSS upload has ended.
                        ProgressSubscriberWrapper<Object> wrapper = new ProgressSubscriberWrapper<>(RecordVoiceIntroActivity.this, true, uploadCallback, getLifecycle());
                        ApiClient.getInstance().setVoiceIntro(ossKey, voiceDuration).subscribe(wrapper);
                    }
                });
            }

            @Override
            public void onError(String msg) {
                // An OSS failure only shows a toast; the server call is never made, so confirm can
                // be tapped again.
                ToastUtils.showShortToastById(R.string.failed_to_upload);
            }

            @Override
            public void onProgress(long currentSize, long totalSize, int rate) {

            }
        });
    }

    public void startRecording() {
        if (recorder == null) {
            recorder = new MediaRecorder();
        }

        try {
            // MediaRecorder needs this order: audio source, output format, encoder, output file,
            // then prepare and start; calling these out of order makes the recorder throw an
            // IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Cleared so a duration left from an earlier clip is not kept if this one stops before
            // the first tick.
            voiceDuration = 0;

            String fileName = UniqueNames.generateFileName();
            try {
                voiceFile = StoragePaths.getFile(this, IJoyDirType.VOICE_INTRO, fileName);
            } catch (Exception e) {
                // A failure making the file ends in the outer catch, which shows a toast; the mask
                // and countdown are then never started.
                throw new IOException(e.getMessage());
            }

            recorder.setOutputFile(voiceFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();

            // Hides confirm while recording; stopRecording shows it again in its finally block.
            recordingMask.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.INVISIBLE);

            countdownView.start();
        } catch (Exception e) {
            ToastUtils.showShortToastById(R.string.operation_failed);
            e.printStackTrace();
        }
    }

    public void stopRecording() {
        if (recorder == null) {
            return;
        }

        try {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, as
            // after a very short press; the catch below handles that case.
            recorder.stop();
            recorder.release();
            recorder = null;

            // 录音时长不在10到60秒之间视为无效
            if (voiceDuration < 10 || voiceDuration > 60) {
                // E.g. a 5 second hold gives 5 and is reset to 0 here, so its file is deleted; a
                // 9.1 second hold rounds up to 10 and is kept.
                voiceDuration = 0;
            }
        } catch (RuntimeException stopException) {
            // A failed stop still releases the recorder and marks the clip invalid, so the finally
            // block deletes its file.
            recorder.release();
            recorder = null;
            voiceDuration = 0;
        } finally {
            // 无效录音删除文件
            if (voiceDuration == 0) {
                if (voiceFile != null) voiceFile.delete();
                voiceFile = null;
            }

            // Runs on every path, so after any stop the preview matches voiceFile and
            // voiceDuration.
            updateVoiceView();

            recordingMask.setVisibility(View.INVISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
        }
    }

    public final void updateVoiceView() {
        // Passes a null file and 0 when no clip is kept.
        voiceIntroView.setLocalVoice(voiceFile, voiceDuration);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_btn: {
                // Clearing drops the kept clip and its file, stops any playback, then redraws the
                // empty preview.
                if (voiceFile != null) voiceFile.delete();
                voiceFile = null;
                voiceDuration = 0;
                voiceIntroView.stopPlayback();
                updateVoiceView();
                break;
            }
            case R.id.confirm_button: {
                uploadVoiceIntro();
                break;
            }
            default:
                break;
        }
    }
}
