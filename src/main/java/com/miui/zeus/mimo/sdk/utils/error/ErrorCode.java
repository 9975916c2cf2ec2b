/*
 * Fixed ad failure reasons, each pairing the number callers see, such as 3000 in onAdLoadFailed,
 * with a short message.
 */
package com.miui.zeus.mimo.sdk.utils.error;

public enum ErrorCode {
    ERROR_2000(2000, "ad request failed"),
    ERROR_2001(2001, "no ad returned"),
    ERROR_3000(3000, "resource download failed");

    public final int code;
    public final String msg;

    ErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
