/*
 * Handles the outcome of one OSS upload of a waveform file and holds the data needed to report it
 * afterwards. On error it deletes the file and shows a toast. On success it has DeviceFacade run a
 * WaveUploadRunnable on the main thread, which reports the stored key and metadata.
 */
package com.britenix.ekou.service;

import app.core.DeviceFacade;
import app.callback.DownloadCallback;
import app.util2.Logger;
import app.util2.ToastUtils;

import com.sevenblock.uekou.R;

import org.greenrobot.eventbus.ThreadMode;

public class WaveUploadCallback implements DownloadCallback<Void> {

    public final WaveUploadService service;
    /**
     * OSS object key the file was uploaded under, later sent in the report.
     */
    public final String key;
    public final String hexString;
    public final int tag;
    public final long duration;
    public final String model;
    public final String fileName;

    public WaveUploadCallback(WaveUploadService service, String key, String hexString, int tag, long duration, String model, String fileName) {
        this.service = service;
        this.key = key;
        this.hexString = hexString;
        this.tag = tag;
        this.duration = duration;
        this.model = model;
        this.fileName = fileName;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onError(String errorMsg) {
        service.deleteWaveFile(fileName);
        ToastUtils.showShortToast(service.getString(R.string.failed_to_upload_waveform));
        Logger.log(WaveUploadService.TAG, "上传波形失败，网络错误");
    }

    @Override
    public void onProgress(long currentSize, long totalSize, int progress) {

    }

    @Override
    public void onSuccess(Void result) {
        Logger.log(WaveUploadService.TAG, "上传波形成功，开始上报后台");
        // The file is kept here; WaveUploadRunnable deletes it after starting the report.
        DeviceFacade.getInstance().runOn(ThreadMode.MAIN, new WaveUploadRunnable(this));
    }
}
