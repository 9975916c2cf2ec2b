/*
 * Wraps one ErrorCode so callers can read its number and message; both getters throw if the code
 * is null.
 */
package com.miui.zeus.mimo.sdk.utils.error;

public class AdError {
    public final ErrorCode errorCode;

    public AdError(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public int getCode() {
        return errorCode.code;
    }

    public String getMsg() {
        return errorCode.msg;
    }
}
