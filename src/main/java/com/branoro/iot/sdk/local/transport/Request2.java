/*
 * Describes one message to a device and runs it once in the background. submit assigns a fresh
 * message id, wraps a SyncTask in a RequestFuture and hands it to an executor, the caller's or a
 * lazily built shared pool. When the task ends, done maps its outcome, a reply or an exception, to
 * a ResponseResult and passes it to the callback given at submit. The timeout is copied into the
 * task at submit, while the other fields are read by the task as it runs.
 */
package com.branoro.iot.sdk.local.transport;

import com.branoro.iot.sdk.common.Datagram;
import com.branoro.iot.sdk.local.Connection;

import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeoutException;

public class Request2 implements Serializable {
    private byte[] payload;
    private Connection connection;
    private ResponseCallback callback;
    private ResponseParser2<?> parser;
    private String deviceSn;
    private short deviceType;
    private short messageType;
    private int messageId;
    private boolean encrypt;
    private boolean waitReply;
    private boolean highBitSet;
    /**
     * Reply wait in milliseconds; 10000 by default.
     */
    private int timeout;
    /**
     * Guards submit so a request runs only once.
     */
    private volatile boolean submitted;
    private volatile RequestFuture future;

    /**
     * Built on first use by obtainSharedExecutor and reused by every request submitted without an
     * executor.
     */
    private static volatile ExecutorService sharedExecutor;


    /**
     * Future around the SyncTask that reports the outcome to the callback once it completes.
     */
    private class RequestFuture extends FutureTask<ResponseResult> {
        private final SyncTask task;

        private RequestFuture(SyncTask task) {
            super(task);
            this.task = task;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Flags the task first, so the interrupted wait in SyncTask surfaces as a
            // CancellationException rather than an InterruptedException.
            task.cancel();
            return super.cancel(true);
        }

        @Override
        public void done() {
            // A cancelled request never reaches the callback.
            if(isCancelled()){
                return;
            }
            if (callback == null) {
                return;
            }
            Exception exception = null;
            ResponseResult response = null;
            try {
                // A failed task makes get throw an ExecutionException whose cause is the task's
                // own exception, which toResult then maps to a code.
                response = get();
            } catch (Exception e) {
                exception = e;
                e.printStackTrace();
            }

            if (exception != null) {
                Throwable caused = exception.getCause();
                response = toResult(caused);
                response.setException(exception);
            }

            // Checked again in case cancel ran while the result was being built.
            if(isCancelled() || callback == null){
                return;
            }

            if(response != null){
                ResponseCallback callback = Request2.this.callback;
                if(callback != null){
                    callback.onResult(Request2.this,response);
                }
            }
        }
    }

    /**
     * Codes: 1 illegal argument, 2 I/O, 3 timeout, 4 TransportException, 5 cancelled, 6 anything
     * else; e.g. a reply wait that expires yields code 3.
     */
    private ResponseResult toResult(Throwable caused) {
        ResponseResult result;
        if (caused instanceof IllegalArgumentException) {
            result = new ResponseResult(1, caused.getMessage(), null);
        } else if (caused instanceof IOException) {
            result = new ResponseResult(2, caused.getMessage(), null);
        } else if (caused instanceof TimeoutException) {
            result = new ResponseResult(3, caused.getMessage(), null);
        } else if (caused instanceof TransportException) {
            result = new ResponseResult(4, caused.getMessage(), null);
        } else if(caused instanceof CancellationException){
            result = new ResponseResult(5, "Request canceled", null);
        } else {
            result = new ResponseResult(6, "System error:" + caused.getMessage(), null);
        }
        return result;
    }

    /**
     * Synchronized so concurrent first calls build one pool; with 4 processors it holds 4*2+1 = 9
     * daemon threads, which do not keep the JVM alive.
     */
    private static synchronized ExecutorService obtainSharedExecutor() {
        if (sharedExecutor == null) {
            sharedExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2 + 1, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "Transport_Request_Thread");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return sharedExecutor;
    }

    /**
     * Defaults: encrypted, reply wanted and reply awaited, 10-second timeout.
     */
    public Request2() {
        this.timeout = 10000;
        this.encrypt = true;
        this.highBitSet = true;
        this.waitReply = true;
    }

    /**
     * E.g. message type (short) 0x8001 is 32769 unsigned, so SyncTask waits for a reply; type
     * 0x0001 is 1, so it only sends.
     */
    public Request2(String deviceSn, short deviceType, short messageType, byte[] payload) {
        this.deviceSn = deviceSn;
        this.deviceType = deviceType;
        this.messageType = messageType;
        this.payload = payload;
        this.timeout = 10000;
        // a reply is awaited when the unsigned message type is at or above 0x8000
        this.highBitSet = ((0xffff & messageType) >= 32768);
        this.encrypt = true;
        this.waitReply = true;
    }

    public Connection getConnection() {
        return connection;
    }

    public Request2 setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public Request2 setConnection(Connection connection) {
        this.connection = connection;
        return this;
    }

    public Request2 setParser(ResponseParser2<?> parser) {
        this.parser = parser;
        return this;
    }

    public Request2 setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
        return this;
    }

    public Request2 setMessageType(short messageType) {
        this.messageType = messageType;
        return this;
    }

    public Request2 setHighBitSet(boolean highBitSet) {
        this.highBitSet = highBitSet;
        return this;
    }

    public Request2 setPayload(byte[] payload) {
        this.payload = payload;
        return this;
    }

    /**
     * Throws IllegalStateException on a second call. The message id is taken here, so getMessageId
     * is meaningful only afterwards, and SyncTask matches replies against it. A null callback
     * means the outcome is not reported; a null executor means the shared pool.
     */
    public void submit(ExecutorService executor, ResponseCallback callback) {
        if (this.submitted) {
            throw new IllegalStateException("Request has been submit!");
        }
        this.submitted = true;
        this.messageId = Datagram.nextMessageId();
        if (callback != null) {
            this.callback = callback;
        }
        SyncTask task = new SyncTask(this);
        // Copied now, so later setTimeout calls do not change this run.
        task.setTimeout(this.timeout);
        RequestFuture future = new RequestFuture(task);
        if (executor == null) {
            executor = obtainSharedExecutor();
        }
        executor.execute(future);
        this.future = future;
    }

    public Request2 setDeviceType(short deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public Request2 setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
        return this;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public Request2 setWaitReply(boolean waitReply) {
        this.waitReply = waitReply;
        return this;
    }

    public short getDeviceType() {
        return deviceType;
    }

    public short getMessageType() {
        return messageType;
    }

    public int getMessageId() {
        return messageId;
    }

    public byte[] getPayload() {
        return payload;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public boolean isWaitReply() {
        return waitReply;
    }

    public boolean isHighBitSet() {
        return highBitSet;
    }

    public ResponseParser2<?> getParser() {
        return parser;
    }
}
