/*
 * Sends one request's datagram on its connection and, when the request awaits a reply, blocks
 * until a matching datagram arrives, the connection drops, the timeout passes or the request is
 * cancelled. It registers itself as datagram and disconnect listener only for that wait; those
 * callbacks, running on other threads, release a one-count latch that sendAndWait awaits. A reply
 * is decoded by the request's parser into a ResponseResult. It runs as the Callable inside
 * Request2's future.
 */
package com.branoro.iot.sdk.local.transport;

import com.branoro.iot.sdk.common.Datagram;
import com.branoro.iot.sdk.common.utils.HexFormatter;
import com.branoro.iot.sdk.common.utils.Logger2;
import com.branoro.iot.sdk.local.Connection;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class SyncTask implements Connection.DatagramListener, Connection.DisconnectListener, Callable {
    private Request2 request;
    private CountDownLatch latch;
    private Datagram response;
    private volatile boolean listening;
    private volatile int timeout;
    private volatile boolean cancelled;

    SyncTask(Request2 request) {
        this.request = request;
    }

    /**
     * Without a reply or a parser the plain result is returned; a decode failure is wrapped in a
     * TransportException, which Request2 reports as code 4.
     */
    private ResponseResult buildResult(int code, String message, Datagram response) throws TransportException{
        if (response == null || request.getParser() == null){
            return new ResponseResult(code, message, response);
        }
        ResponseResult responseResult;
        try {
            responseResult = new ResponseResult(code, message, response);
            responseResult.setResult( request.getParser().decode(response));
        } catch (Exception e) {
            throw new TransportException(e);
        }
        return responseResult;
    }

    /**
     * Read only in the catch of sendAndWait.
     */
    void cancel() {
        this.cancelled = true;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public void onOpen(Connection connection) {
    }

    @Override
    public void onError(Connection connection, int i) {
    }

    @Override
    public void onDatagram(Connection connection, Datagram datagram) {
        // Only datagrams of the request's message type count, and only while waiting.
        // Local copies, because the finally block may null the fields at the same time.
        CountDownLatch latch = this.latch;
        Request2 request = this.request;
        if (listening && latch != null && request != null && datagram != null && datagram.getMessageType() == request.getMessageType()) {
            // Only the reply carrying the id assigned at submit counts.
            if (datagram.getMessageId() == request.getMessageId()) {
                this.response = datagram;
                Logger2.log("Receive device datagram: [" +HexFormatter.toHexString(datagram.toBytes())+ "] messageID: " + request.getMessageId());
                latch.countDown();
            } else if (datagram.getMessageType() == -32632) {
                this.response = datagram;
                Logger2.log("Receive device datagram: [" +HexFormatter.toHexString(datagram.toBytes())+ "] messageID: " + request.getMessageId());
                latch.countDown();
            } else {
                Logger2.log("Receive datagram message ID illegal!");
            }
        }
    }

    /**
     * Precondition: the request holds a connected connection, else IOException.
     */
    public ResponseResult sendAndWait() throws TransportException, IOException, InterruptedException, TimeoutException {
        Connection connection = null;
        try {
            connection = request.getConnection();
            if(connection == null || !connection.isConnected()) {
                throw new IOException("Socket closed");
            }

            Datagram datagram = Datagram.build(request.getPayload(), request.getDeviceType(), request.getMessageId(), request.getDeviceSn(), request.isEncrypt(), request.isWaitReply());
            if(datagram == null) {
                // Request2 reports this as code 1.
                throw new IllegalArgumentException("Datagram illegal");
            }
            // Listening starts before the send, so a reply that comes at once is not missed.
            if (request.isHighBitSet()) {
                latch = new CountDownLatch(1);
                connection.addDisconnectListener((Connection.DisconnectListener)this);
                connection.addDatagramListener((Connection.DatagramListener)this);
                listening = true;
            }
            int length = connection.send(datagram);
            // A non-positive length counts as a closed socket.
            if(length <= 0) {
                throw new IOException("Socket closed");
            }

            if (request.isHighBitSet()) {
                // Expiry of the millisecond timeout raises TimeoutException.
                if (!latch.await(timeout, TimeUnit.MILLISECONDS)) {
                    throw new TimeoutException();
                }
                // The latch is also released by onDisconnect, so the state is checked to tell a
                // dropped connection from a reply.
                if(!connection.isConnected()) {
                    throw new IOException("Socket disconnected");
                }
                return buildResult(0, "Success", response);
            }

            // With no reply to wait for, success is reported once the send returns, with no
            // datagram and no decoding.
            return buildResult(0, "Success!",null);
        } catch (Exception e) {
            // Cancel interrupts the waiting thread; the cancelled flag turns that failure into a
            // CancellationException.
            if (cancelled) {
                throw new CancellationException();
            } else {
                throw e;
            }
        } finally {
            // Listeners are removed and fields cleared on every exit, so datagrams arriving later
            // find listening false or a null latch and are ignored.
            listening = false;

            if(connection != null){
                connection.removeDisconnectListener((Connection.DisconnectListener)this);
                connection.removeDatagramListener((Connection.DatagramListener)this);
            }
            latch = null;
            request = null;
        }
    }

    @Override
    public void onDisconnect(Connection connection) {
        // Wakes the waiting thread early; sendAndWait then finds the connection closed and throws
        // an IOException.
        if (listening) {
            CountDownLatch latch = this.latch;
            if (latch != null) {
                latch.countDown();
            }
        }
    }

    @Override
    public Object call() throws TransportException, IOException, InterruptedException, TimeoutException {
        return sendAndWait();
    }
}
