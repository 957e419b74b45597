/*
 * initialize and bindDevice each store the current version and lifecycle, with bindDevice also
 * storing the serial number, and then call loadData. loadData sends the request and hands the
 * reply to versionCallback, which decides whether to show the popup. The type given to the
 * constructor is sent unchanged with every request.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.lifecycle.Lifecycle;

import app.api.ApiClient;
import app.callback.SubscriberCallback;
import app.popup.NewFirmwarePopup;

import com.britenix.ekou.common.response.FirmwareResultBean;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;

/**
 * Version check of the main screen (GET system/firmware): type 1 checks the app, type 0 the bound
 * device's firmware. A version other than the current one shows NewFirmwarePopup; confirming
 * opens the download url.
 */
public class MainPresenter {

    private final Activity activity;
    private final int type;
    /**
     * Stays null until bindDevice runs, so requests made after initialize alone carry no serial
     * number.
     */
    private String deviceSn;
    private String currentVersion;
    private Lifecycle lifecycle;

    public MainPresenter(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public void initialize(String version, Lifecycle lifecycle) {
        this.currentVersion = version;
        this.lifecycle = lifecycle;
        loadData();
    }

    public void bindDevice(String address, String deviceSn, String version, Lifecycle lifecycle) {
        this.deviceSn = deviceSn;
        this.currentVersion = version;
        this.lifecycle = lifecycle;
        loadData();
    }

    public void loadData() {
        // No request is sent before a version is known, which covers a call to loadData before
        // initialize or bindDevice.
        if (currentVersion == null) {
            return;
        }
        ProgressSubscriberWrapper<FirmwareResultBean> wrapper = new ProgressSubscriberWrapper<>(activity, false, versionCallback, lifecycle);
        ApiClient.getInstance().getFirmwareResult(type, deviceSn, currentVersion).subscribe(wrapper);
    }

    /**
     * Instance field initializers run before the constructor body, so this is set before any call
     * to loadData.
     */
    private final SubscriberCallback<FirmwareResultBean> versionCallback = new SubscriberCallback<FirmwareResultBean>() {
        @Override
        public void onSuccess(final FirmwareResultBean result) {
            // No popup for a missing reply, an empty version, the same version as the current one,
            // or an activity that is already finishing.
            if (result == null || TextUtils.isEmpty(result.getVersion()) || result.getVersion().equals(currentVersion)
                    || activity.isFinishing()) {
                return;
            }
            new NewFirmwarePopup(activity, result, new NewFirmwarePopup.FirmwarePopupListener() {
                @Override
                public void onConfirm() {
                    // With an empty url, confirming does nothing.
                    if (!TextUtils.isEmpty(result.getUrl())) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.getUrl())));
                    }
                }

                @Override
                public void onCloseRequested(boolean ignoreCurrent) {
                }
            }).showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable e) {
        }
    };
}
