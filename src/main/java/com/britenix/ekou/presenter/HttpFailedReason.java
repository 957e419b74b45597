/*
 * Distinguishes user cancellation, network failure and a bad response code.
 */
package com.britenix.ekou.presenter;

/**
 * 网络请求失败原因
 */
public enum HttpFailedReason {
    USER_CANCEL,
    NETWORK,
    RESPONSE_CODE
}
