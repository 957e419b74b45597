package com.britenix.ekou.activity;

import app.api.ApiClient;

import com.britenix.ekou.presenter.ProgressSubscriberWrapper;

/**
 * Sends the new key for the slot to the server after the OSS upload succeeds. galleryCallback then
 * saves the profile and shows the image.
 */
public class EditUserProfileActivity$GalleryUploadCallback$SubmitRunnable implements Runnable {

    public final EditUserProfileActivity$GalleryUploadCallback callback;

    public EditUserProfileActivity$GalleryUploadCallback$SubmitRunnable(EditUserProfileActivity$GalleryUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ProgressSubscriberWrapper wrapper = new ProgressSubscriberWrapper(callback.activity, true, callback.activity.galleryCallback, callback.activity.getLifecycle());
        ApiClient.getInstance().updateProfileField(callback.slot, callback.ossKey)
                .subscribe(wrapper);
    }
}
