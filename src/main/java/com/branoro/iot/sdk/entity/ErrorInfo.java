/*
 * A plain holder. Nothing here checks the values: errorCode stays 0 and the type and message stay
 * null until they are set.
 */
package com.branoro.iot.sdk.entity;

/**
 * 上报的最后一个错误：来源、错误码、说明
 */
public class ErrorInfo {
    private ErrorType errorType;
    private int errorCode;
    private String msg;

    public ErrorType getErrorType() {
        return errorType;
    }

    public void setErrorType(ErrorType errorType) {
        this.errorType = errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
