/*
 * Wraps an RxJava Subscriber so a progress dialog spans the request: onStart shows it when
 * showDialog is set, onCompleted and onError dismiss it, and cancelling the dialog unsubscribes.
 * Subclasses implement onNext, and an override of onCompleted or onError must call super or the
 * dialog stays up.
 */
package com.britenix.ekou.common.api;

import android.content.Context;
import android.content.DialogInterface;

import androidx.lifecycle.LifecycleObserver;

import com.britenix.ekou.common.widget.ProgressDialog;

import rx.Subscriber;

/**
 * 带进度框的订阅者：showDialog 为 true 时请求期间显示进度框，返回键取消请求
 */
public abstract class ProgressSubscriber<T> extends Subscriber<T> implements LifecycleObserver {
    public Context context;
    public boolean showDialog;
    public ProgressDialog progressDialog;

    public ProgressSubscriber(Context context, boolean showDialog) {
        this.context = context;
        this.showDialog = showDialog;
    }

    @Override
    public void onStart() {
        if (!showDialog) {
            return;
        }
        // A failure to build or show the dialog is only logged, so the subscription goes ahead
        // without it.
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ProgressSubscriber.this.onCancel();
                }
            });
            progressDialog.show();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        // Cleared in every case, so a later dismiss does nothing and the dialog is not kept once
        // the request ends.
        progressDialog = null;
    }

    /**
     * 用户取消：退订请求并关闭进度框
     */
    public void onCancel() {
        if (!isUnsubscribed()) {
            unsubscribe();
        }
        dismissDialog();
    }

    @Override
    public void onCompleted() {
        dismissDialog();
    }

    @Override
    public void onError(Throwable e) {
        dismissDialog();
    }

    @Override
    public abstract void onNext(T t);
}
