/*
 * Sends the report for one uploaded waveform through publishWave and then deletes its local file;
 * it runs on the main thread from WaveUploadCallback.onSuccess.
 */
package com.britenix.ekou.service;

import app.api.ApiClient;

import com.britenix.ekou.presenter.ProgressSubscriberWrapper;

public class WaveUploadRunnable implements Runnable {

    public final WaveUploadCallback callback;

    public WaveUploadRunnable(WaveUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ProgressSubscriberWrapper<Object> subscriber = new ProgressSubscriberWrapper<>(callback.service.getApplicationContext(), false, callback.service.uploadCallback,
                callback.service.getLifecycle());
        // duration began as an int extra widened to long, so this cast loses nothing.
        ApiClient.getInstance().publishWave(callback.key, callback.hexString, callback.tag, (int) callback.duration,
                callback.model).subscribe(subscriber);
        // Deleted as soon as the request is started, whatever the report's outcome.
        callback.service.deleteWaveFile(callback.fileName);
    }
}
