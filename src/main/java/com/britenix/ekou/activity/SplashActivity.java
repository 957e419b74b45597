/*
 * Launch screen that shows a cached full-screen image and, after one second, moves to the first
 * real screen. The image URL shown is the one saved by an earlier launch. At the same time this
 * launch fetches interstitials and stores the first one's image URL for the next start. The
 * delayed handler picks gesture lock, main or login from the login state and the gesture-lock
 * preference, then finishes the splash.
 */
package com.britenix.ekou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.api.ApiClient;
import app.callback.SubscriberCallback;
import app.util2.AppUtils;
import app.util2.ImageLoader;
import app.util2.PrefUtils;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.sevenblock.uekou.R;
import com.britenix.ekou.UekouApplication;
import com.britenix.ekou.common.response.InterstitialBean;
import com.britenix.ekou.presenter.HttpFailedReason;
import com.britenix.ekou.presenter.ProgressSubscriberWrapper;

import java.util.List;

public class SplashActivity extends AppCompatActivity {

    public ImageView adImage;
    public String imageUrl;

    /**
     * Saves only the first interstitial's image URL, and only when the list and the URL are
     * non-empty. An empty response or a failure keeps the URL already cached.
     */
    public SubscriberCallback<List<InterstitialBean>> interstitialCallback = new SubscriberCallback<List<InterstitialBean>>() {
        @Override
        public void onSuccess(List<InterstitialBean> interstitialBeans) {
            if (interstitialBeans.size() == 0) {
                return;
            }
            if (!AppUtils.isEmpty(interstitialBeans.get(0).getImageUrl())) {
                PrefUtils.putString("splash.image.url", interstitialBeans.get(0).getImageUrl());
            }
        }

        @Override
        public void onFailure(HttpFailedReason reason, Throwable e) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the window and layout are
        // created.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        adImage = findViewById(R.id.adv_img);
        // Reads the URL stored by a previous launch. On first run nothing is stored, so no image
        // loads.
        imageUrl = PrefUtils.getString("splash.image.url");
        if (!AppUtils.isEmpty(imageUrl)) {
            ImageLoader.loadImage(imageUrl, adImage);
        }
        // Navigation is scheduled before the network call, so the one-second delay does not wait
        // for the interstitial request.
        scheduleNavigation();
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
        // Unlike the other screens' requests, this wrapper passes false as its second argument.
        ProgressSubscriberWrapper<List<InterstitialBean>> wrapper = new ProgressSubscriberWrapper<>(this,
                false,
                interstitialCallback,
                getLifecycle());
        ApiClient.getInstance()
                .getInterstitials()
                .subscribe(wrapper);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        interstitialCallback = null;
    }

    public final void scheduleNavigation() {
        // The Handler binds to the main looper, so the Runnable runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Logged-in users go to gesture lock if "use.gesture.lock" is set, and to main
                // otherwise. Logged-out users go to login. Every branch finishes the splash so
                // back does not return to it.
                if (UekouApplication.isLoggedIn()) {
                    if (PrefUtils.getBoolean("use.gesture.lock")) {
                        openActivity(GestureLockActivity.class);
                    } else {
                        openActivity(MainActivity.class);
                    }
                    finish();
                } else {
                    openActivity(LoginActivity.class);
                    finish();
                }
            }
        }, 1000L);
    }

    public void openActivity(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

}
