package com.britenix.ekou.activity;

import app.base.core.common.oss.DownloadCallback;
import app.util2.Logger;
import app.util2.ToastUtils;

import com.sevenblock.uekou.R;

/**
 * 上传图片到oss结果监听器
 */
public class EditUserProfileActivity$GalleryUploadCallback implements DownloadCallback<Void> {

    public final int slot;
    public final String ossKey;
    public final EditUserProfileActivity activity;

    /**
     * Carries the slot and key fixed at upload time through to the submit step.
     */
    public EditUserProfileActivity$GalleryUploadCallback(EditUserProfileActivity activity, int slot, String key) {
        this.activity = activity;
        this.slot = slot;
        this.ossKey = key;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(long complete, long total, int progress) {

    }

    @Override
    public void onFailed(String error) {
        ToastUtils.showShortToast(activity.getString(R.string.failed_to_upload_avatar));

    }

    @Override
    public void onSuccess(Void response) {
        Logger.debug("EditUserProfileActivity", "上传用户gallery到oss成功");
        // Posted to the UI thread because the submit step and galleryCallback touch views.
        activity.runOnUiThread(new EditUserProfileActivity$GalleryUploadCallback$SubmitRunnable(this));
    }

}
