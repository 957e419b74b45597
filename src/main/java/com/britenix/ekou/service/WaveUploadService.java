/*
 * Uploads waveform files named in start intents. Each onStartCommand reads the file name, hex
 * data, tag, duration and model extras and calls uploadWave, which picks a fresh OSS key and
 * uploads the file with its own WaveUploadCallback. Success there runs WaveUploadRunnable, which
 * reports the key and metadata to the server with uploadCallback. A successful report then fetches
 * the user profile into profileCallback. Commands do not wait for one another, so several uploads
 * can run at once, each holding its own data.
 */
package com.britenix.ekou.service;

import android.content.Intent;
import android.os.IBinder;

import androidx.lifecycle.LifecycleService;

import app.callback.SubscriberCallback;
import app.api.ApiClient;
import app.module.core.data.upload.UniqueNames;
import app.util2.Logger;

import com.britenix.ekou.common.alioss.AliyunOssManager;
import com.britenix.ekou.common.response.UserProfileBean;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;

import java.io.File;

public class WaveUploadService extends LifecycleService {
    public static final String TAG = WaveUploadService.class.getSimpleName();
    /**
     * Receives the profile fetched after a successful report; both outcomes are left without
     * action.
     */
    public SubscriberCallback<UserProfileBean> profileCallback = new SubscriberCallback<UserProfileBean>() {

        @Override
        public void onSuccess(UserProfileBean userProfileBean) {

        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable e) {

        }
    };

    public SubscriberCallback<Object> uploadCallback = new SubscriberCallback<Object>() {

        @Override
        public void onSuccess(Object t) {
            // The report's own file was deleted when it was sent (WaveUploadRunnable). The profile
            // is fetched only after a successful report.
            Logger.log(TAG, "上传波形成功，上报后台成功");
            ProgressSubscriberWrapper<UserProfileBean> profileSubscriber = new ProgressSubscriberWrapper<>(getBaseContext(), false, profileCallback, getLifecycle());
            ApiClient.getInstance().getMyProfile().subscribe(profileSubscriber);
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable e) {
            Logger.log(TAG, "上传波形成功，上报后台失败");
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        super.onBind(intent);
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uploadCallback = null;
        profileCallback = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android passes a null intent when it restarts the service with no pending commands;
        // nothing is uploaded then.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String waveDataHexString = intent.getStringExtra("EXTRA_WAVE_HEX_STRING");
        // Each upload deletes its own file (WaveUploadCallback, WaveUploadRunnable), so a later
        // command cannot have a running upload's file deleted.
        String fileName = intent.getStringExtra("EXTRA_WAVE_FILE_NAME");
        // Missing int extras default to 0.
        int tag = intent.getIntExtra("EXTRA_WAVE_TAG", 0);
        int duration = intent.getIntExtra("EXTRA_WAVE_DURATION", 0);
        String model = intent.getStringExtra("EXTRA_WAVE_MODEL");
        uploadWave(fileName, waveDataHexString, duration, tag, model);
        // Returns LifecycleService's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }


    public void uploadWave(String fileName, String waveDataHexString, long duration, int tag, String model) {
        // A new key per call keeps concurrent uploads from writing to the same object.
        String ossKey = UniqueNames.generateOssKey();
        AliyunOssManager.getInstance().upload(ossKey, fileName, false, new WaveUploadCallback(this, ossKey, waveDataHexString, tag, duration, model, fileName));
    }

    public final void deleteWaveFile(String fileName) {
        // A null name is skipped; the result of delete is ignored, so a missing file raises no
        // error.
        if (fileName != null) {
            new File(fileName).delete();
        }
    }


}
