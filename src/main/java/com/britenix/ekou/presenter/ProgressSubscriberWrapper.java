/*
 * Wraps an HTTP subscriber so results reach a SubscriberCallback only while the owning lifecycle
 * lives. Some response types are also stored in the session or profile cache before the callback
 * sees them. The constructor registers the wrapper as a lifecycle observer, and ON_DESTROY clears
 * the callback. After that, success and cancel are dropped silently and errors are only logged.
 */
package com.britenix.ekou.presenter;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import app.util.ThreadUtil;
import app.core.AppContext;
import app.core.UserSession;
import app.core.cache.ProfileCache;
import app.callback.SubscriberCallback;
import app.util2.Logger;

import com.britenix.ekou.common.api.ApiException;
import com.britenix.ekou.common.api.ProgressSubscriber;
import com.britenix.ekou.common.response.AliyunOssToken;
import com.britenix.ekou.common.response.UserProfileBean;
import com.britenix.ekou.common.response.UserTokenBean;

public class ProgressSubscriberWrapper<T> extends ProgressSubscriber<T> {
    public SubscriberCallback<T> callback;

    public ProgressSubscriberWrapper(Context context, boolean showDialog,
                                     SubscriberCallback<T> callback, Lifecycle lifecycle) {
        super(context, showDialog);
        // A progress dialog needs the main thread, so showDialog true from any other thread fails
        // at construction with a RuntimeException.
        if (showDialog && !ThreadUtil.isMainThread()) {
            throw new RuntimeException("非主线程中调用http不能设置showDialog为true，因为这些线程一般没有调用用Looper.prepare()");
        }
        this.callback = callback;
        // lifecycle must be non-null, since it is dereferenced here to register the ON_DESTROY
        // handler.
        lifecycle.addObserver(this);
    }

    @Override
    public void onCancel() {
        super.onCancel();
        if (callback != null) {
            // A cancel is reported as USER_CANCEL with no throwable.
            callback.onFailure(HttpFailedReason.USER_CANCEL, null);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        callback = null;
    }


    @Override
    public void onError(Throwable e) {
        super.onError(e);
        // super.onError runs first; an ApiException maps to RESPONSE_CODE and any other throwable
        // to NETWORK.
        HttpFailedReason reason = HttpFailedReason.NETWORK;
        if (e instanceof ApiException) {
            reason = HttpFailedReason.RESPONSE_CODE;
        }
        if (callback != null) {
            callback.onFailure(reason, e);
        } else {
            Logger.warn("UekouContext", "callback未设置");
        }
    }

    @Override
    public void onNext(T response) {
        // These stores run even after the callback has been cleared. A profile marked as self goes
        // to the session and any other profile to ProfileCache. A new access token also restarts
        // token refresh.
        if (response instanceof UserProfileBean) {
            UserProfileBean bean = (UserProfileBean) response;
            if (bean.isSelf()) {
                UserSession.saveProfile(bean);
            } else {
                ProfileCache.put(bean);
            }
        } else if (response instanceof AliyunOssToken) {
            UserSession.saveOssToken((AliyunOssToken) response);
        } else if (response instanceof UserTokenBean) {
            UserSession.saveAccessToken((UserTokenBean) response);
            AppContext.getInstance().startTokenRefresh();
        }
        if (callback != null) {
            callback.onSuccess(response);
        }
    }
}
