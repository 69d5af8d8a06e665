package com.branoro.iot.sdk.local.transport;

/**
 * A reply that arrived but could not be decoded.
 */
public class TransportException extends Exception {
    public TransportException(Throwable cause) {
        super(cause);
    }
}
