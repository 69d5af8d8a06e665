/*
 * Runs a four-step setup of a device on the local network: find it by broadcast scan, open a
 * connection, write a device ID if it lacks one, then query its type information. Each step is an
 * ApConfigStep linked to the next. A message with what 1 carrying the step is posted to a handler
 * on a dedicated thread, and ConfigHandler dispatches it by step name. Each step's asynchronous
 * callback then calls runNext, which posts the next step or completes the task, or it uses up a
 * retry, or it reports an error. The task state, scan result, shared connection and the device
 * being filled in are shared between the config thread and the callbacks, and success, error and
 * stop all end in release.
 */
package com.branoro.iot.sdk.config.a;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.iot.sdk.MideaDataCallback;
import com.branoro.iot.sdk.MideaProgressCallback;
import com.branoro.iot.sdk.common.CryptoKeys;
import com.branoro.iot.sdk.common.ErrorCodes;
import com.branoro.iot.sdk.common.RandomBytes;
import com.branoro.iot.sdk.common.utils.DeviceTypeUtils;
import com.branoro.iot.sdk.common.utils.HexFormatter;
import com.branoro.iot.sdk.common.utils.Logger2;
import com.branoro.iot.sdk.config.BaseConfigTask;
import com.branoro.iot.sdk.config.ConfigState;
import com.branoro.iot.sdk.config.DeviceConfigParams;
import com.branoro.iot.sdk.config.DeviceConfigStep;
import com.branoro.iot.sdk.config.scan.DeviceScanner;
import com.branoro.iot.sdk.entity.MideaConfigStepName;
import com.branoro.iot.sdk.entity.MideaDevice;
import com.branoro.iot.sdk.entity.MideaErrorMessage;
import com.branoro.iot.sdk.local.Connection;
import com.branoro.iot.sdk.local.broadcast.DeviceBroadcastManager;
import com.branoro.iot.sdk.local.broadcast.DeviceScanResult;
import com.branoro.iot.sdk.local.reply.QueryA0Response;
import com.branoro.iot.sdk.local.reply.WriteIdResponse;
import com.branoro.iot.sdk.local.request.QueryA0Request;
import com.branoro.iot.sdk.local.request.WriteIdRequest;
import com.branoro.iot.sdk.local.transport.ReflectiveParser;
import com.branoro.iot.sdk.local.transport.Request2;
import com.branoro.iot.sdk.local.transport.ResponseCallback;
import com.branoro.iot.sdk.local.transport.ResponseResult;

import java.util.concurrent.CountDownLatch;

/**
 * Relies on BaseConfigTask for state, mainHandler, getCallback, setCallback and the base release.
 */
public class ApConfigTask extends BaseConfigTask {

    /**
     * Application context taken from the params in startConfig and handed to the scanner.
     */
    private Context context;
    /**
     * Handler on the ConfigThread looper; every step runs there as a what-1 message, and release
     * quits its looper.
     */
    private Handler handler;

    /**
     * Result passed to onComplete: it starts with SSID, ID and SN from the params, and the scan,
     * the ID write and the A0 query then overwrite those fields.
     */
    private MideaDevice device;
    /**
     * Set by the find step; later steps read the device IP and port from it, and the A0 query
     * reads the device type, so they assume the find step succeeded.
     */
    private DeviceScanResult scanResult;
    private ApConfigParams config;
    /**
     * Shared connection, set when connectDevice succeeds or by awaitConnection; reused by the
     * write and query requests and disconnected in release.
     */
    private Connection connection;
    /**
     * Volatile because the config thread writes it while scanner, connection and request callbacks
     * on other threads read it.
     */
    private volatile ApConfigStep currentStep;

    /**
     * Starts a dedicated thread at construction, so each instance owns one thread until release
     * quits its looper.
     */
    public ApConfigTask() {
        HandlerThread configThread = new HandlerThread("ConfigThread");
        configThread.start();
        handler = new Handler(configThread.getLooper(), new ConfigHandler());
        this.state = ConfigState.STATE_IDLE;
    }

    @Override
    public void notSupported() {
        throw new IllegalStateException("Not support method!");
    }

    @Override
    public void startConfig(DeviceConfigParams configParams, MideaProgressCallback<MideaDevice, DeviceConfigStep> callback) {
        // Only an idle task may start; this method moves the state to running, so a second call on
        // the same instance throws.
        if (ConfigState.STATE_IDLE != state) {
            throw new IllegalStateException("Config task has been stopped and destroyed!");
        }
        Logger2.info("Start ap configuration: " + configParams.toString());
        context = configParams.getContext().getApplicationContext();
        // The cast requires the params to be an ApConfigParams; any other DeviceConfigParams
        // subclass fails here with ClassCastException.
        config = (ApConfigParams) configParams;
        setCallback(callback);
        device = new MideaDevice();
        device.setDeviceSSID(config.ssid);
        device.setDeviceID(config.deviceId);
        device.setDeviceSN(config.deviceSn);
        state = ConfigState.STATE_RUNNING;

        // Only the find step gets a retry budget (2); the others start at 0, so their first
        // hasRetriesLeft call returns false.
        ApConfigStep findStep = new ApConfigStep(MideaConfigStepName.FIND_DEVICE_IN_ROUTER, 2);
        ApConfigStep connectStep = new ApConfigStep(MideaConfigStepName.CONNECT_DEVICE, 0);
        ApConfigStep writeStep = new ApConfigStep(MideaConfigStepName.WRITE_DEVICE_ID, 0);
        ApConfigStep queryStep = new ApConfigStep(MideaConfigStepName.GET_DEVICE_BASIC_INFO, 0);
        // Links are set from the tail back, so the chain runs find, connect, write, query.
        writeStep.next = queryStep;
        connectStep.next = writeStep;
        findStep.next = connectStep;
        currentStep = findStep;
        // computeTotal numbers the steps 1 to 4 along the chain and returns 4. propagateTotal then
        // stores 4 as the total on every step, so progress reads 1 of 4 up to 4 of 4.
        int total = currentStep.computeTotal(0);
        currentStep.propagateTotal(total);
        // The first step runs on the config thread, not the caller's, so startConfig returns at
        // once.
        Message message = handler.obtainMessage(1, currentStep);
        handler.sendMessage(message);
    }

    @Override
    public void stopConfig() {
        Logger2.info("Stop add lan device");
        // Callbacks still in flight act only while state.isActive holds, so the state is changed
        // before release tears down the thread and connection.
        state = ConfigState.STATE_STOPPED;
        release();
    }

    @Override
    protected void release() {
        if (handler != null) {
            // Pending step messages are dropped and the looper quit, so no later step message is
            // processed on this instance.
            handler.removeMessages(1);
            handler.getLooper().quit();
        }
        if (connection != null) {
            connection.disconnect();
        }
        super.release();
    }

    /**
     * Synchronized on the task, the same monitor used by runNext and notifyError. The callback is
     * read now and invoked through mainHandler, so listeners receive progress on that handler's
     * thread.
     */
    private synchronized void notifyProgress(final DeviceConfigStep step) {
        Logger2.info("Add lan device config step update: " + step.getStepName());
        final MideaProgressCallback progressCallback = getCallback();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressCallback != null) {
                    progressCallback.onProgressUpdate(step);
                }
            }
        });
    }

    /**
     * Marks the task errored, posts onError through mainHandler, then releases. The log line reads
     * currentStep, so a step must already have been set.
     */
    private synchronized void notifyError(final MideaErrorMessage message) {
        Logger2.info("Add lan device config step " + currentStep.getStepName() + "failed: " + message.toString());
        state = ConfigState.STATE_ERROR;

        final MideaProgressCallback progressCallback = getCallback();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressCallback != null) {
                    progressCallback.onError(message);
                }
            }
        });
        release();
    }

    /**
     * Called only from runNext on the last step, inside its synchronized block; posts the
     * filled-in device to onComplete and then releases.
     */
    private void notifyComplete() {
        Logger2.info("Add lan device config step complete ");
        state = ConfigState.STATE_COMPLETE;

        final MideaProgressCallback progressCallback = getCallback();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressCallback != null) {
                    progressCallback.onComplete(device);
                }
            }
        });
        release();
    }


    /**
     * Runs on the config thread. Each step method starts asynchronous work whose callback decides
     * whether to advance, retry or fail.
     */
    private class ConfigHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Messages are ignored once the task is no longer active, which covers messages queued
            // before a stop or error. The carried step becomes currentStep and is reported before
            // it runs, on retries as well.
            if (state.isActive() && 1 == msg.what) {
                currentStep = (ApConfigStep) msg.obj;
                notifyProgress(currentStep);
                switch (currentStep.getStepName()) {
                    case FIND_DEVICE_IN_ROUTER:
                        findDeviceInRouter();
                        break;
                    case CONNECT_DEVICE:
                        connectDevice();
                        break;
                    case WRITE_DEVICE_ID:
                        writeDeviceId();
                        break;
                    case GET_DEVICE_BASIC_INFO:
                        queryBasicInfo();
                        break;
                }
            }
            return true;
        }

        /**
         * Scans for a device whose broadcast SSID equals the configured one, ignoring case, for up
         * to 50 seconds. The broadcast receive port is opened before the scan and closed in both
         * callbacks.
         */
        private void findDeviceInRouter() {
            DeviceScanner deviceScanner = new DeviceScanner();
            deviceScanner.setFilter(new DeviceScanner.ScanFilter() {
                @Override
                public boolean matches(DeviceScanResult result) {
                    return result.getDeviceSSID().equalsIgnoreCase(device.getDeviceSSID());
                }
            }).setContext(context).setTimeout(50 * 1000).setCallback(new MideaDataCallback() {
                @Override
                public void onComplete(Object result) {
                    handleScanResult((DeviceScanResult) result);
                }

                // Copies SN and ID from the broadcast into both the device and the config, so
                // later steps use what the device itself announced.
                public void handleScanResult(DeviceScanResult result) {
                    // The port is closed before the state check, so it is released even if the
                    // task was stopped during the scan.
                    DeviceBroadcastManager.getInstance().stopListenReceivePort();
                    if (state.isActive()) {
                        scanResult = result;
                        device.setDeviceSN(result.getDeviceSN());
                        device.setDeviceID(result.getDeviceID());
                        config.setSsid(result.getDeviceSSID());
                        config.setDeviceSn(result.getDeviceSN());
                        // A type already set is kept. A broadcast type of 0 falls back to deriving
                        // the type from the SSID; any other value is stored as hex text.
                        if (TextUtils.isEmpty(device.getDeviceType())) {
                            if (result.getDeviceType() == 0) {
                                String type = DeviceTypeUtils.getTypeFromSsid(device.getDeviceSSID());
                                device.setDeviceType(type);
                            } else {
                                device.setDeviceType(HexFormatter.toHex(result.getDeviceType()));
                            }
                        }
                        if (TextUtils.isEmpty(device.getDeviceSubtype())) {
                            // The subtype is stored as the decimal text of the broadcast short,
                            // and only when none is set yet.
                            device.setDeviceSubtype(Short.toString(result.getDeviceSubType()));
                        }
                        device.setDeviceProtocolVersion(result.getProtocolVersion());
                        // A configured SSID that is empty or ends in "xxxx" (checked in lower
                        // case) is replaced with the broadcast SSID.
                        if (TextUtils.isEmpty(device.getDeviceSSID()) || device.getDeviceSSID().toLowerCase().endsWith("xxxx")) {
                            device.setDeviceSSID(result.getDeviceSSID());
                        }
                        Logger2.info("Find device in router success");
                        currentStep.runNext();
                    }
                }

                @Override
                public void onError(MideaErrorMessage errorMessage) {
                    DeviceBroadcastManager.getInstance().stopListenReceivePort();
                    if (state.isActive()) {
                        // With a budget of 2, the same step is re-posted twice. On the third
                        // failure hasRetriesLeft returns false and the find-timeout error ends the
                        // task.
                        if (currentStep.hasRetriesLeft()) {
                            Logger2.warn("Find device in router failed,retry it!");
                            handler.sendMessage(handler.obtainMessage(1, currentStep));
                        } else {
                            MideaErrorMessage message = new MideaErrorMessage(ErrorCodes.ErrorCode.FIND_DEVICE_TIMEOUT,
                                    "Find device in router timeout!", null);
                            notifyError(message);
                        }
                    }
                }
            });
            DeviceBroadcastManager.getInstance().startListenReceivePort();
            deviceScanner.run();
        }

        private void connectDevice() {
            // This local Connection shadows the field; it reaches the field only in onConnected,
            // so later steps never pick up a connection that failed.
            Connection connection = new Connection(device.getDeviceSN(), device.getDeviceID());
            connection.addListener(new Connection.DisconnectListener() {
                @Override
                public void onConnected(Connection connection) {
                    // Only an active task keeps the new connection; otherwise it is unregistered
                    // and disconnected at once, so nothing stays open after a stop.
                    if (state.isActive()) {
                        Logger2.info("Connect device success!");
                        ApConfigTask.this.connection = connection;
                        ApConfigTask.this.connection.removeListener(this);
                        currentStep.runNext();
                    } else {
                        connection.removeListener(this);
                        connection.disconnect();
                    }
                }

                @Override
                public void onConnectFailed(Connection connection, int code) {
                    if (state.isActive()) {
                        connection.removeListener(this);
                        // This step starts with 0 retries, so the first failure goes to the error
                        // branch: code -2 maps to the connect-exception error, any other code to
                        // connect-failed.
                        if (currentStep.hasRetriesLeft()) {
                            Logger2.warn("Connect device failed,retry it!");
                        } else {
                            MideaErrorMessage message;
                            if (-2 == code) {
                                Logger2.error("Connect device exception!");
                                message = new MideaErrorMessage(ErrorCodes.ErrorCode.CONNECT_EXCEPTION,
                                        "MideaDevice connect exception!", null);

                            } else { //连接失败
                                Logger2.error("Connect device failed!");
                                message = new MideaErrorMessage(ErrorCodes.ErrorCode.CONNECT_FAILED,
                                        "MideaDevice connect failed!", null);
                            }
                            notifyError(message);
                        }
                    }
                }

                @Override
                public void onDisconnected(Connection connection) {

                }
            });
            // Connects to the IP and port found by the scan.
            connection.connect(scanResult.getDeviceIP(), scanResult.getDevicePort());
        }

        private void writeDeviceId() {
            // The ID is written only when it is empty, twelve zeros or "0"; any other ID skips
            // straight to the next step.
            if (TextUtils.isEmpty(device.getDeviceID()) || "000000000000".equals(device.getDeviceID()) || device.getDeviceID().equals("0")) {
                // Without an open connection, awaitConnection blocks this thread until the connect
                // succeeds or fails. A failure reports an IO error, since this step's budget is 0.
                if (null == connection || !connection.isConnected()) {
                    boolean isConnected = awaitConnection();
                    if (!isConnected) {
                        if (currentStep.hasRetriesLeft()) {
                            Logger2.info("Write device ID failed ,retry it!");
                        } else {
                            MideaErrorMessage message = new MideaErrorMessage(ErrorCodes.ErrorCode.IO_EXCEPTION,
                                    "Write device id IO Exception", null);
                            notifyError(message);
                        }
                        return;
                    }
                    // Rechecked after the blocking wait, because the task may have been stopped
                    // while this thread waited.
                    if (!state.isActive()) {
                        return;
                    }
                }
                // The payload carries the SN together with the value formatSn builds from the SN
                // and device type.
                WriteIdRequest writeIdRequest = new WriteIdRequest(device.getDeviceSN(), DeviceTypeUtils.formatSn(device.getDeviceSN(), device.getDeviceType()));
                Request2 request = new Request2(device.getDeviceID(), (short) 0x43, (short) -32701, writeIdRequest.getPayload());
                // The request goes over the shared connection, encrypted with the shared key,
                // waits up to 6 seconds for a reply, and is parsed into WriteIdResponse.
                request.setConnection(connection);
                request.setHighBitSet(true);
                request.setEncrypt(true);
                request.setWaitReply(true);
                request.setTimeout(6 * 1000);
                request.setParser(new ReflectiveParser(WriteIdResponse.class));
                request.submit(CryptoKeys.getKey(), new ResponseCallback() {
                    @Override
                    protected void onResponse(Request2 request, ResponseResult result) {
                        if (state.isActive()) {
                            int code = result.getCode();
                            // Code 0 is success; codes 1 to 4 and any other value each map to
                            // their own write-ID error below.
                            if (0 == code) {
                                String deviceId = ((WriteIdResponse) result.getResponse()).getDeviceId();
                                Logger2.info("Write device id success: " + deviceId);
                                // A returned ID of exactly 12 characters is converted by
                                // convertDeviceId; any other length is kept as returned. The
                                // result goes to both the device and the connection.
                                if (12 == deviceId.length()) {
                                    deviceId = HexFormatter.convertDeviceId(deviceId);
                                }
                                device.setDeviceID(deviceId);
                                connection.setDeviceId(deviceId);
                                currentStep.runNext();
                            } else {
                                MideaErrorMessage message;
                                if (1 == code) {
                                    message = new MideaErrorMessage(ErrorCodes.ErrorCode.WRITE_ID_DATAGRAM_ILLEGAL,
                                            "Write device id datagram illegal", null);
                                } else if (2 == code) {
                                    // With this step's budget of 0, hasRetriesLeft returns false,
                                    // the && skips awaitConnection, and the IO error is reported.
                                    if (currentStep.hasRetriesLeft() && awaitConnection()) { // 重连后重试
                                        Logger2.info("Write device id failed ,retry it!");
                                        return;
                                    }
                                    message = new MideaErrorMessage(ErrorCodes.ErrorCode.WRITE_ID_IO_EXCEPTION,
                                            "Write device id IO Exception", null);
                                } else if (3 == code) {
                                    if (currentStep.hasRetriesLeft()) {
                                        Logger2.info("Write device id failed ,retry it!");
                                        return;
                                    }
                                    message = new MideaErrorMessage(ErrorCodes.ErrorCode.WRITE_ID_TIMEOUT,
                                            "Write device id timeout", null);
                                } else if (4 == code) {
                                    message = new MideaErrorMessage(ErrorCodes.ErrorCode.WRITE_ID_RESPONSE_ILLEGAL,
                                            "Write device id response illegal", null
                                    );
                                } else {
                                    message = new MideaErrorMessage(ErrorCodes.ErrorCode.WRITE_ID_FAILED,
                                            "Write device id failed", null);
                                }
                                notifyError(message);
                            }
                        }
                    }
                });
            } else {
                // An ID already present still advances through runNext, so the query step runs
                // next as usual.
                Logger2.info("No need to write device: " + device.getDeviceID());
                currentStep.runNext();
            }
        }

        /**
         * Repeats writeDeviceId's connection check, then asks the device for its type information.
         */
        private void queryBasicInfo() {
            if (null == connection || !connection.isConnected()) {
                boolean isConnected = awaitConnection();
                if (!isConnected) {
                    if (currentStep.hasRetriesLeft()) {
                        Logger2.info("Query A0 failed ,retry it!");
                    } else {
                        MideaErrorMessage message = new MideaErrorMessage(ErrorCodes.ErrorCode.IO_EXCEPTION,
                                "Get device A0 IO Exception", null);
                        notifyError(message);
                    }
                    return;
                }
                if (!state.isActive()) {
                    return;
                }
            }

            // The query is built from the scan's device type, fresh random bytes, the byte 0xA0
            // and a zero-filled 19-byte array.
            QueryA0Request a0Request = new QueryA0Request(scanResult.getDeviceType(), RandomBytes.generate(),
                    (byte) 0xA0, new byte[19]);
            Request2 request = new Request2();
            // The request is addressed with the device ID, which after the write step may be the
            // newly written one.
            request.setDeviceSn(device.getDeviceID()).setDeviceType((short) 0x20);
            request.setMessageType((short) -32736);
            request.setTimeout(6 * 1000).setWaitReply(true).setEncrypt(true);
            request.setHighBitSet(true).setPayload(a0Request.getPayload());
            request.setConnection(connection);
            request.setParser(new ReflectiveParser(QueryA0Response.class));
            request.submit(CryptoKeys.getKey(), new ResponseCallback() {

                @Override
                protected void onResponse(Request2 request, ResponseResult result) {
                    if (state.isActive()) {
                        int code = result.getCode();
                        if (0 == code) {
                            QueryA0Response response = (QueryA0Response) result.getResponse();
                            // The response type is rendered as hex, but a type derived from the
                            // SSID wins whenever it differs. For example, an SSID type of "0x12"
                            // against response hex "34" strips to "12" and replaces it; "0x34"
                            // leaves "34" as is.
                            String tempType = HexFormatter.toHex(response.getTypeBytes());
                            short subType = response.getSubType();
                            String realType = DeviceTypeUtils.getTypeFromSsid(device.getDeviceSSID());
                            if (!TextUtils.isEmpty(realType)) {
                                realType = realType.replace("0x", "");
                                if (!TextUtils.isEmpty(realType) && !realType.equalsIgnoreCase(tempType)) {
                                    tempType = realType;
                                }
                            }
                            device.setDeviceType(tempType);
                            device.setDeviceSubtype(Short.toString(subType));
                            Logger2.info(String.format("Get device a0 info success, device type: %s subType: %s", device.getDeviceType(), device.getDeviceSubtype()));
                            currentStep.runNext();
                        } else {
                            MideaErrorMessage message;
                            // Codes map as in the write step: 1 datagram, 2 IO, 3 timeout, 4
                            // illegal response, anything else a generic failure. With a budget of
                            // 0, codes 2 and 3 go straight to their errors.
                            if (1 == code) {
                                message = new MideaErrorMessage(ErrorCodes.ErrorCode.QUERY_A0_DATAGRAM_ILLEGAL,
                                        "Query A0 datagram illegal", null);
                            } else if (2 == code) {
                                if (currentStep.hasRetriesLeft()) {
                                    Logger2.info("Get device a0 info failed ,retry it!");
                                    return;
                                }
                                message = new MideaErrorMessage(ErrorCodes.ErrorCode.IO_EXCEPTION,
                                        "Query A0 IO Exception", null);
                            } else if (3 == code) {
                                if (currentStep.hasRetriesLeft()) {
                                    Logger2.info("Get device a0 info failed ,retry it!");
                                    return;
                                }
                                message = new MideaErrorMessage(ErrorCodes.ErrorCode.QUERY_A0_TIMEOUT,
                                        "Query A0 timeout", null);
                            } else if (4 == code) {
                                Logger2.info("Get device a0 info failed as response result illegal");
                                message = new MideaErrorMessage(ErrorCodes.ErrorCode.QUERY_A0_RESPONSE_ILLEGAL,
                                        "Query A0 response illegal", null);
                            } else {
                                message = new MideaErrorMessage(ErrorCodes.ErrorCode.QUERY_A0_FAILED,
                                        "Query A0 failed", null);
                            }
                            notifyError(message);
                        }
                    }
                }
            });
        }

        /**
         * Blocks the calling thread until the shared connection reports connected or failed, then
         * returns whether it is connected. The one-shot listener removes itself on either outcome,
         * and the wait ends only when one of those two callbacks fires.
         */
        boolean awaitConnection() {
            final CountDownLatch latch = new CountDownLatch(1);
            Connection.DisconnectListener listener = new Connection.DisconnectListener() {
                @Override
                public void onDisconnected(Connection connection) {

                }

                @Override
                public void onConnected(Connection connection) {
                    connection.removeListener(this);
                    latch.countDown();
                }

                @Override
                public void onConnectFailed(Connection connection, int code) {
                    connection.removeListener(this);
                    latch.countDown();
                }
            };
            // Creates the field's connection from the current SN and ID when none exists; an
            // existing one is reused and connected again.
            if (null == ApConfigTask.this.connection) {
                ApConfigTask.this.connection = new Connection(device.getDeviceSN(), device.getDeviceID());
            }
            ApConfigTask.this.connection.addListener(listener);
            ApConfigTask.this.connection.connect(scanResult.getDeviceIP(), scanResult.getDevicePort());
            try {
                // An interrupt is only logged; the method then returns the connection's current
                // state.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return ApConfigTask.this.connection.isConnected();
        }
    }

    /**
     * Node in the singly linked step chain; adds a retry budget and a next link to the number and
     * total kept by DeviceConfigStep.
     */
    private class ApConfigStep extends DeviceConfigStep {
        int retries;
        ApConfigStep next;

        private ApConfigStep(MideaConfigStepName stepName, int retries) {
            // Number and total start at 0 and are filled in later by computeTotal and
            // propagateTotal.
            super(0, 0, stepName);
            this.retries = retries;
        }

        /**
         * Recursively numbers each step one past its predecessor and returns the last number,
         * which equals the chain length when started from 0.
         */
        int computeTotal(int step) {
            this.step = step + 1;
            if (null == next) {
                return this.step;
            }
            return next.computeTotal(this.step);
        }

        /**
         * Uses up one retry and reports whether one was available; the count never stays below 0.
         * Starting from 2 it returns true, true, then false and stays false.
         */
        boolean hasRetriesLeft() {
            retries -= 1;
            if (retries < 0) {
                retries = 0;
                return false;
            } else {
                return true;
            }
        }

        /**
         * Synchronized on the task, so advancing does not interleave with notifyProgress or
         * notifyError. The last step completes the task; any other step posts its successor to the
         * config thread.
         */
        void runNext() {
            synchronized (ApConfigTask.this) {
                if (null == next) {
                    notifyComplete();
                } else {
                    Message msg = handler.obtainMessage(1, next);
                    handler.sendMessage(msg);
                }
            }
        }

        /**
         * Copies the same total down the whole chain, from this step to the tail.
         */
        void propagateTotal(int total) {
            this.total = total;
            if (null != next) {
                next.propagateTotal(total);
            }
        }
    }
}
