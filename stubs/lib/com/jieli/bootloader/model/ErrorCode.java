// Stand-in for the JieLi bootloader SDK's ErrorCode: the result of opening the bootloader device.
package com.jieli.bootloader.model;

public class ErrorCode {
    public static final ErrorCode SUCCESS = new ErrorCode(0, "success");
    public static final ErrorCode OPEN_FAILED = new ErrorCode(1, "open device failed");
    public static final ErrorCode NO_OUT_ENDPOINT = new ErrorCode(2, "no OUT endpoint");

    public final int code;
    public final String message;

    public ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
