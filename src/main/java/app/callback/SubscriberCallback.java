/*
 * Receives either the typed result of a request or its failure reason and cause.
 */
package app.callback;

import com.britenix.ekou.presenter.HttpFailedReason;

/**
 * 网络请求结果回调，由 ProgressSubscriberWrapper 调用
 */
public interface SubscriberCallback<T> {

    void onSuccess(T result);

    void onFailure(HttpFailedReason reason, Throwable e);
}
