/*
 * Carries a server business error code and message as an unchecked exception; handle() toasts the
 * message only when it is non-empty, and showError, showMessage and handleError all just delegate
 * to it.
 */
package com.britenix.ekou.common.api;

import android.text.TextUtils;

import app.util2.ToastUtils;

/**
 * 服务器返回的业务错误（code 不为成功）
 */
public class ApiException extends RuntimeException {
    //验证码获取过于频繁
    public static final int SMS_CODE_TOO_FREQUENT = 4024;

    public int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * 提示服务器返回的错误信息
     */
    public void handle() {
        if (!TextUtils.isEmpty(getMessage())) {
            ToastUtils.showShortToast(getMessage());
        }
    }

    public void showError() {
        handle();
    }

    public void showMessage() {
        handle();
    }

    public void handleError() {
        handle();
    }
}
