/*
 * The error value handed to onError, such as the scanner's find-device timeout. The shorter
 * constructors chain to the three-argument one with a null message and null data. Only the code
 * can change after construction, and toString leaves out errorData.
 */
package com.branoro.iot.sdk.entity;

/**
 * 配网错误：错误码、说明和附带数据
 */
public class MideaErrorMessage {
    private int errorCode;
    private String errorMessage;
    private Object errorData;

    public MideaErrorMessage(int errorCode) {
        this(errorCode, null, null);
    }

    public MideaErrorMessage(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, null);
    }

    public MideaErrorMessage(int errorCode, String errorMessage, Object errorData) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorData = errorData;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Object getErrorData() {
        return errorData;
    }

    @Override
    public String toString() {
        return "MideaErrorMessage{errorCode=" + errorCode + ", errorMessage='" + errorMessage + "'}";
    }
}
