package com.branoro.iot.sdk.local.transport;

import com.branoro.iot.sdk.common.Datagram;

/**
 * Outcome of a Request2: a code (0 success; see Request2 for the others), a message, the reply
 * datagram and the decoded reply.
 */
public class ResponseResult {
    private final int code;
    private final String message;
    private final Datagram datagram;
    private Object result;
    private Exception exception;

    public ResponseResult(int code, String message, Datagram datagram) {
        this.code = code;
        this.message = message;
        this.datagram = datagram;
    }

    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Datagram getDatagram() {
        return datagram;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public Object getResponse() {
        return result;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }
}
