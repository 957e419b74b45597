/*
 * Stand-in for the zhangke websocket client (com.zhangke.websocket): why sending data failed.
 */
package com.zhangke.websocket.response;

public class ErrorResponse {
    public static final int ERROR_NO_CONNECT = 1;
    public static final int ERROR_SEND_FAILED = 2;

    private final int errorCode;
    private final String description;

    public ErrorResponse(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return errorCode + ": " + description;
    }
}
