/*
 * Runs a phone-side access-point provisioning session as a linked chain of eleven steps on its own
 * HandlerThread. The steps turn Wi-Fi on, join the router to learn its BSSID, join the device's
 * network and find the device there, and open a connection to it. They then send the device its
 * identity and the router credentials, switch it to station mode, rejoin the router and find the
 * device on it. Each step advances by posting its successor to the handler. A recoverable failure
 * parks the task in a waiting state with a condition that resume() re-checks, while a fatal one
 * releases everything. After discovery, later steps go to one of two handlers chosen by the
 * device's UDP version.
 */
package com.branoro.iot.sdk.config.ap;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.iot.sdk.MideaDataCallback;
import com.branoro.iot.sdk.MideaProgressCallback;
import com.branoro.iot.sdk.MideaSDK;
import com.branoro.iot.sdk.ResultCallback;
import com.branoro.iot.sdk.common.ErrorCodes;
import com.branoro.iot.sdk.common.RandomBytes;
import com.branoro.iot.sdk.common.utils.DeviceTypeUtils;
import com.branoro.iot.sdk.common.utils.HexFormatter;
import com.branoro.iot.sdk.common.utils.Logger2;
import com.branoro.iot.sdk.common.utils.TimeUtils;
import com.branoro.iot.sdk.common.utils.WifiUtils;
import com.branoro.iot.sdk.config.BaseConfigTask;
import com.branoro.iot.sdk.config.ConfigState;
import com.branoro.iot.sdk.config.DeviceConfigParams;
import com.branoro.iot.sdk.config.DeviceConfigStep;
import com.branoro.iot.sdk.config.RandomCodeGenerator;
import com.branoro.iot.sdk.config.scan.DeviceFindEvents;
import com.branoro.iot.sdk.config.scan.DeviceFinder;
import com.branoro.iot.sdk.config.scan.DeviceScanner;
import com.branoro.iot.sdk.config.scan.WifiEnabler;
import com.branoro.iot.sdk.entity.ErrorInfo;
import com.branoro.iot.sdk.entity.ErrorType;
import com.branoro.iot.sdk.entity.MideaConfigStepName;
import com.branoro.iot.sdk.entity.MideaDevice;
import com.branoro.iot.sdk.entity.MideaErrorMessage;
import com.branoro.iot.sdk.local.Connection;
import com.branoro.iot.sdk.local.RouterStore;
import com.branoro.iot.sdk.local.broadcast.DeviceBroadcastManager;
import com.branoro.iot.sdk.local.broadcast.DeviceScanResult;
import com.branoro.iot.sdk.local.request.QueryA0Request;
import com.branoro.iot.sdk.local.request.SwitchStaRequest;
import com.branoro.iot.sdk.local.request.WriteIdRequest;
import com.branoro.iot.sdk.local.request.WriteWifiExtRequest;
import com.branoro.iot.sdk.local.request.WriteWifiRequest;
import com.branoro.iot.sdk.local.reply.QueryA0Response;
import com.branoro.iot.sdk.local.reply.SwitchStaResponse;
import com.branoro.iot.sdk.local.reply.WriteIdResponse;
import com.branoro.iot.sdk.local.reply.WriteWifiExtResponse;
import com.branoro.iot.sdk.local.reply.WriteWifiResponse;
import com.branoro.iot.sdk.local.transport.ReflectiveParser;
import com.branoro.iot.sdk.local.transport.Request2;
import com.branoro.iot.sdk.local.transport.ResponseCallback;
import com.branoro.iot.sdk.local.transport.ResponseResult;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * One-shot task: start() runs only from STATE_IDLE and release() quits the looper, so each
 * provisioning attempt needs a new instance. State changes are made under the instance lock. Most
 * callbacks re-check state.isRunning() because stop() can arrive between a blocking call and the
 * code that continues after it.
 */
public class DeviceApConfigTask extends BaseConfigTask {

    private static final String TAG = "DeviceApConfigTask";

    /**
     * Carries in msg.obj the ApConfigStep to make current; each step's onSuccess sends one for its
     * successor, and start() sends the first.
     */
    private static final int MSG_STEP_UPDATE = 1;
    /**
     * Sent by resume() with no payload; it re-evaluates the current step's condition, or advances
     * past the step if none was attached.
     */
    private static final int MSG_EXECUTE_STEP = 2;

    /**
     * Written on the config thread when a MSG_STEP_UPDATE is handled, but read from scanner,
     * connection and request callbacks that may run on other threads, hence volatile.
     */
    private volatile ApConfigStep currentStep;

    /**
     * Cast from the params given to start() and changed while the task runs: later steps overwrite
     * the router BSSID and the random code array, and for a wildcard SSID the device SSID too.
     */
    private DeviceApConfigParams configParams;

    /**
     * Bound to the ConfigThread looper; step bodies, condition outcomes and posted response
     * continuations all run on it, one at a time.
     */
    private Handler handler;
    private Context appContext;
    /**
     * Collects what is learned about the device across the steps and is the object passed to
     * onComplete; every ApConfigStep holds this same reference.
     */
    private MideaDevice device;

    /**
     * Set by the AP scan; later steps take the device's IP, port and capability flags from it, so
     * they depend on findDeviceInAp having succeeded.
     */
    private DeviceScanResult scanResult;
    /**
     * Opened by connectDevice or connectChannel and reused by the write, query and switch steps;
     * closed by reconnectRouter and by release().
     */
    private Connection deviceChannel;
    private DeviceFinder deviceFinder;
    /**
     * Volatile because release() may read it on a thread other than the config thread that assigns
     * it.
     */
    private volatile DeviceScanner apScanner;

    /**
     * Each instance starts its own HandlerThread, which runs until release() quits its looper.
     */
    public DeviceApConfigTask() {
        super();
        HandlerThread workThread = new HandlerThread("ConfigThread");
        workThread.start();
        handler = new Handler(workThread.getLooper(), new StepHandler());
        state = ConfigState.STATE_IDLE;
    }

    /**
     * Any state other than idle throws, including the state left by a finished, failed or stopped
     * run.
     */
    @Override
    public synchronized void start(DeviceConfigParams params,
                                   MideaProgressCallback<MideaDevice, DeviceConfigStep> progressCallback) {
        if (ConfigState.STATE_IDLE != state) {
            throw new IllegalStateException("Config task has been stopped and destroyed!");
        }

        //开始AP配置任务
        Logger2.info(TAG, "Start ap configuration: " + params.toString());
        appContext = params.getContext().getApplicationContext();
        configParams = (DeviceApConfigParams) params;
        // With a non-empty router password, a random code array is derived now from the given
        // BSSID and password. connectRouter derives it again once it learns the real BSSID. A null
        // or empty password is normalised to the empty string for the later connect and write
        // calls.
        if (!TextUtils.isEmpty(configParams.routerPassword)) {
            configParams.setRandomCodeArray(RandomCodeGenerator.getInstance().generate(configParams.routerBSSID,
                    configParams.routerPassword));
        } else {
            configParams.routerPassword = "";
        }
        // The device must exist before the steps are built, because each ApConfigStep constructor
        // copies this reference into its mideaDevice field.
        device = new MideaDevice();
        device.setDeviceSSID(configParams.deviceSSID);
        setProgressCallback(progressCallback);
        scanResult = null;
        // Cleared so that nothing from an earlier value is used before this run's scan and connect
        // steps set them.
        deviceChannel = null;
        state = ConfigState.STATE_RUNNING;

        // The second argument is the retry budget: 0 makes the first failure on a retry path
        // final, and 2 allows two extra attempts (see consumeRetry).
        ApConfigStep enableWifi = new ApConfigStep(MideaConfigStepName.ENABLE_WIFI, 0);
        ApConfigStep connectRouter = new ApConfigStep(MideaConfigStepName.CONNECT_ROUTER, 0);
        ApConfigStep connectDeviceWlan = new ApConfigStep(MideaConfigStepName.CONNECT_DEVICE_AP, 0);
        ApConfigStep findDeviceApNet = new ApConfigStep(MideaConfigStepName.FIND_DEVICE_IN_AP, 2);

        ApConfigStep connectDevice = new ApConfigStep(MideaConfigStepName.CONNECT_DEVICE, 2);
        ApConfigStep writeDeviceId = new ApConfigStep(MideaConfigStepName.WRITE_DEVICE_ID, 2);
        ApConfigStep queryBasicInfo = new ApConfigStep(MideaConfigStepName.GET_DEVICE_BASIC_INFO, 2);
        ApConfigStep writeWifiInfo = new ApConfigStep(MideaConfigStepName.WRITE_WIFI_CONFIGURATION, 2);
        ApConfigStep switchStaMode = new ApConfigStep(MideaConfigStepName.SWITCH_STA, 2);

        ApConfigStep reconnectRouter = new ApConfigStep(MideaConfigStepName.RECONNECT_ROUTER, 0);
        ApConfigStep findDeviceInRouter = new ApConfigStep(MideaConfigStepName.FIND_DEVICE_IN_ROUTER, 0);

        // The steps form a singly linked list; the tail has no next, which is how onSuccess knows
        // the whole task is done.
        enableWifi.next = connectRouter;
        connectRouter.next = connectDeviceWlan;
        connectDeviceWlan.next = findDeviceApNet;
        findDeviceApNet.next = connectDevice;
        connectDevice.next = writeDeviceId;

        writeDeviceId.next = queryBasicInfo;

        queryBasicInfo.next = writeWifiInfo;
        writeWifiInfo.next = switchStaMode;
        switchStaMode.next = reconnectRouter;
        reconnectRouter.next = findDeviceInRouter;

        currentStep = enableWifi;
        // assignIndex numbers the chain from 1 and returns the last number, which setTotal then
        // writes into every node. With eleven steps, enableWifi becomes 1 of 11 and
        // findDeviceInRouter becomes 11 of 11.
        currentStep.setTotal(currentStep.assignIndex(0));
        // The first step is queued instead of run inline, so it executes on the config thread and
        // start() returns without blocking.
        Message message = handler.obtainMessage(MSG_STEP_UPDATE, currentStep);
        handler.sendMessage(message);
    }

    /**
     * Valid only after a recoverable error has put the task in STATE_WAITING. The execute message
     * then runs the condition that the failing step left on currentStep.
     */
    @Override
    public synchronized void resume() {
        if (ConfigState.STATE_WAITING != state) {
            throw new IllegalStateException("MideaDevice ap config is not waiting,can not resume it!");
        }
        Logger2.info(TAG, "Resume ap configuration!");
        state = ConfigState.STATE_RUNNING;
        handler.sendEmptyMessage(MSG_EXECUTE_STEP);
    }

    /**
     * Callable in any state; STATE_STOPPED makes pending callbacks and queued runnables return
     * early at their isRunning checks.
     */
    @Override
    public synchronized void stop() {
        Logger2.info(TAG, "Stop ap configuration!");
        state = ConfigState.STATE_STOPPED;
        release();
    }

    /**
     * Drops queued step messages and quits the looper, so runnables posted to handler afterwards
     * do not run. It then closes the device connection, the router finder, the AP scanner and the
     * broadcast receive port. Called from stop(), from a fatal reportError and from
     * onConfigComplete.
     */
    @Override
    protected void release() {
        if (handler != null) {
            handler.removeMessages(MSG_STEP_UPDATE);
            handler.removeMessages(MSG_EXECUTE_STEP);
            // Quitting ends the ConfigThread; no step can run on this task afterwards.
            handler.getLooper().quit();
        }
        if (deviceChannel != null) {
            deviceChannel.disconnect();
        }
        if (deviceFinder != null) {
            deviceFinder.stop();
        }
        // Stopped before the port closes, or its next probe opens the port again.
        if (apScanner != null) {
            apScanner.stop();
        }
        DeviceBroadcastManager.getInstance().stopListenReceivePort();
        super.release();
    }

    /**
     * A check that decides whether a waiting step may proceed when resume() is called. callback
     * must be set before dispatch(), since both outcomes invoke it.
     */
    private abstract class StepCondition {

        protected ResultCallback callback;

        /**
         * Runs check() on the calling thread and posts the outcome to handler, so callback code
         * runs on the config thread. A failed check gives the callback an error with
         * ErrorCodes.ApConfig.RECONNECT_ROUTER_FAILED, and each callback's onError chooses what to
         * report.
         */
        public final void dispatch() {
            if (check()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(new MideaErrorMessage(ErrorCodes.ApConfig.RECONNECT_ROUTER_FAILED));
                    }
                });
            }
        }

        public void setCallback(ResultCallback callback) {
            this.callback = callback;
        }

        public abstract boolean check();
    }

    /**
     * One node of the step chain. step and total start at 0 and are filled in by assignIndex and
     * setTotal once the chain is linked.
     */
    private class ApConfigStep extends DeviceConfigStep {

        /**
         * Remaining retries for this step; changed only through consumeRetry.
         */
        int retriesLeft;
        ApConfigStep next;
        /**
         * Set by a failing step just before it reports a continued error; when it is null,
         * resume() simply advances to the next step.
         */
        StepCondition condition;

        ApConfigStep(MideaConfigStepName stepName, int retries) {
            super(0, 0, stepName);
            this.retriesLeft = retries;
            mideaDevice = DeviceApConfigTask.this.device;
        }

        @Override
        public String toString() {
            return "ApConfigStep{" +
                    "step=" + step +
                    ", total=" + total +
                    ", stepName=" + stepName +
                    "}";
        }

        /**
         * Assigns step index ignoring the current status of the task.
         *
         * @param lastStep incremental index of the last step.
         * @return the last assigned step index.
         */
        int assignIndex(int lastStep) {
            // Recursion walks the list once: with lastStep 0 this node gets 1, its successor 2,
            // and so on, and the tail's index comes back to the caller.
            step = lastStep + 1;
            return next == null ? step : next.assignIndex(step);
        }

        void execute() {
            // Reached through MSG_EXECUTE_STEP after resume(); a step with no condition counts as
            // passed.
            if (condition == null) {
                onSuccess();
            } else {
                condition.dispatch();
            }
        }

        /**
         * Pushes the same total down every following node, so one call on the head covers the
         * chain.
         */
        void setTotal(int total) {
            this.total = total;
            if (next != null) {
                next.setTotal(total);
            }
        }

        /**
         * Use one of the retries, if any left.
         *
         * @return {@code true} if at least 1 retry is left, {@code false} otherwise.
         */
        boolean consumeRetry() {
            // Decrements first, then checks. With retriesLeft at 2, successive calls return true,
            // true, then false. The counter is then clamped back to 0, so every further call keeps
            // returning false.
            if (--retriesLeft < 0) {
                retriesLeft = 0;
                return false;
            }
            return true;
        }

        /**
         * Holds the task lock so that advancing cannot interleave with stop() or reportError
         * changing state. The tail completes the task. Any other step queues its successor as
         * MSG_STEP_UPDATE, and handleMessage drops it if the task is no longer running by then.
         */
        void onSuccess() {
            synchronized (DeviceApConfigTask.this) {
                Logger2.info(TAG, "Ap config step " + getStepName() + " success");
                if (next == null) {
                    onConfigComplete();
                } else {
                    Message message = handler.obtainMessage(MSG_STEP_UPDATE, next);
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Handles the config thread's messages and holds the step bodies. It runs the four steps
     * common to all devices itself and forwards later steps to delegate. The subclasses share the
     * outer task's fields, so their step methods work on the same device, channel and current
     * step.
     */
    private class StepHandler implements Handler.Callback {

        /**
         * Null until findDeviceInAp classifies the device; handleMessage throws
         * IllegalStateException if a later step arrives while it is still null.
         */
        private Handler.Callback delegate;

        /**
         * Passes at once if Wi-Fi is already on. Otherwise it tries to enable Wi-Fi, and on
         * failure it waits with a condition that Wi-Fi is now enabled, so the caller can turn it
         * on and resume.
         */
        void enableWifi() {
            if (wifiHelper.isWifiEnabled()) {
                currentStep.onSuccess();
                return;
            }
            // The call blocks the config thread for up to five seconds; a result of 0 is treated
            // as Wi-Fi on, anything else as a timeout.
            int result = new WifiEnabler(appContext).setTimeout(5 * 1000).execute();
            if (result == 0) {
                // Nothing is reported if stop() came while WifiEnabler was blocking.
                if (!state.isRunning()) {
                    return;
                }
                currentStep.onSuccess();
            } else {
                if (state.isRunning()) {
                    Logger2.info(TAG, "Enable WiFi failed");
                    final MideaErrorMessage error = new MideaErrorMessage
                            (ErrorCodes.ApConfig.ENABLE_WIFI_TIMEOUT, "Enable wifi timeout");
                    StepCondition enableWifiCheck = new StepCondition() {
                        @Override
                        public boolean check() {
                            return wifiHelper.isWifiEnabled();
                        }
                    };
                    enableWifiCheck.setCallback(new ResultCallback() {
                        @Override
                        public void onSuccess() {
                            if (state.isRunning()) {
                                currentStep.onSuccess();
                            }
                        }

                        @Override
                        public void onError(MideaErrorMessage message) {
                            if (state.isRunning()) {
                                reportError(error, true);
                            }
                        }
                    });
                    // The condition is attached before reportError, because once the state is
                    // WAITING a resume() can run execute() on this step.
                    currentStep.condition = enableWifiCheck;
                    reportError(error, true);
                }
            }
        }

        /**
         * Passes when the phone's current SSID matches the target after surrounding quotes are
         * stripped and both sides are lower-cased.
         */
        private class SsidMatchCheck extends StepCondition {

            private final String ssid;

            SsidMatchCheck(String ssid) {
                super();
                this.ssid = ssid;
            }

            @Override
            public boolean check() {
                WifiInfo wifiInfo = wifiHelper.getConnectionInfo();
                // Missing connection info, or an empty SSID, counts as no match.
                if (wifiInfo == null || TextUtils.isEmpty(wifiInfo.getSSID())) {
                    return false;
                }
                String currSSID = DeviceTypeUtils.stripQuotes(wifiInfo.getSSID()).toLowerCase();
                String filterSSID = DeviceTypeUtils.stripQuotes(ssid).toLowerCase();
                boolean result = false;
                // A target ending in xxxx matches by prefix, up to and including its last
                // underscore. For dev_ab_xxxx the prefix is dev_ab_, so dev_ab_1f2e passes and
                // dev_ac_1f2e fails. With no underscore, lastIndexOf gives -1 and the prefix is
                // empty, so any non-empty current SSID passes.
                if (filterSSID.endsWith("xxxx")) {
                    String prefixSSID = filterSSID.substring(0, filterSSID.lastIndexOf("_") + 1);
                    result = currSSID.startsWith(prefixSSID);
                } else {
                    result = currSSID.equals(filterSSID);
                }
                return result;
            }
        }

        /**
         * Joins the router with the caller's credentials and records the BSSID it reports, which
         * also feeds the random code. Result 0 passes the step and -3 (wrong password) ends the
         * task. -2 (timeout) and any other value leave the task waiting with an SSID check, so
         * resuming while on the router network passes the step.
         */
        void connectRouter() {
            // An empty security string, or one containing eap in any case, ends the task without
            // attempting a connection.
            if (TextUtils.isEmpty(configParams.routerSecurityParams) ||
                    configParams.routerSecurityParams.toLowerCase().contains("eap")) {
                Logger2.warn(TAG, "Router security type unsupported: " + configParams.routerSecurityParams);
                MideaErrorMessage error = new MideaErrorMessage(ErrorCodes.ApConfig.ROUTER_SECURITY_UNSUPPORTED,
                        "Router security type unsupported", null);
                reportError(error, false);
                return;
            }

            // State is checked before and after the blocking connect, because stop() may arrive
            // during it.
            if (!state.isRunning()) {
                return;
            }
            int result = wifiHelper.connect(configParams.routerSSID, configParams.routerSecurityParams,
                    configParams.routerPassword, null);
            if (!state.isRunning()) {
                return;
            }
            if (result == 0) {
                WifiInfo wifiInfo = wifiHelper.getConnectionInfo();
                String routerBSSID = wifiInfo != null ? wifiInfo.getBSSID() : null;
                // The BSSID from the params is kept when the connection info has none.
                if (!TextUtils.isEmpty(routerBSSID)) {
                    configParams.routerBSSID = routerBSSID;
                }
                // Regenerated even when start() already did it, because the BSSID may have just
                // changed; with an empty password this is the first time it is generated.
                configParams.setRandomCodeArray(RandomCodeGenerator.getInstance().generate(configParams.routerBSSID,
                        configParams.routerPassword));
                currentStep.onSuccess();
                return;
            }

            // Built for every failure code, but the -3 branch reports a fatal error and never
            // attaches it.
            final SsidMatchCheck check = new SsidMatchCheck(configParams.routerSSID);
            check.setCallback(new ResultCallback() {
                @Override
                public void onSuccess() {
                    // On resume, a passing check refreshes the BSSID just as a direct success
                    // does.
                    WifiInfo wifiInfo = wifiHelper.getConnectionInfo();
                    String routerBSSID = wifiInfo != null ? wifiInfo.getBSSID() : null;
                    if (!TextUtils.isEmpty(routerBSSID)) {
                        configParams.routerBSSID = routerBSSID;
                    }
                    currentStep.onSuccess();
                }

                @Override
                public void onError(MideaErrorMessage error) {
                    reportError(error, true);
                }
            });

            MideaErrorMessage error;
            if (-3 == result) {
                error = new MideaErrorMessage(ErrorCodes.ApConfig.ROUTER_PASSWORD_WRONG, "Router password wrong", null);
                reportError(error, false);
            } else if (-2 == result) {
                error = new MideaErrorMessage(ErrorCodes.ApConfig.ROUTER_CONNECT_TIMEOUT, "Router connect timeout",
                        null);
                currentStep.condition = check;
                reportError(error, true);
            } else {
                error = new MideaErrorMessage(ErrorCodes.ApConfig.ROUTER_CONNECT_FAILED, "Router connect failed",
                        null);
                currentStep.condition = check;
                reportError(error, true);
            }
        }

        /**
         * Joins the device's own network. A wildcard SSID ending in xxxx is never passed to
         * wifiHelper.connect; instead the step waits at once with a prefix check. The caller joins
         * a matching network by hand and resumes, and the SSID actually joined replaces
         * configParams.deviceSSID for the scan filter and later reconnects.
         */
        void connectDeviceAp() {
            if (configParams.deviceSSID.endsWith("xxxx")) {
                Logger2.info(TAG, "device ap is endwith xxxx");
                final SsidMatchCheck check = new SsidMatchCheck(configParams.deviceSSID);
                check.setCallback(new ResultCallback() {
                    @Override
                    public void onSuccess() {
                        //配置手机连接此wifi名称作为设备ssid
                        WifiManager wifiManager = (WifiManager) appContext.getApplicationContext().
                                getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        // WifiInfo wraps SSIDs that decode as UTF-8 in double quotes; the quotes
                        // are removed so the stored value can equal the SSID seen by the scan
                        // filter in findDeviceInAp.
                        String phoneSsid = wifiInfo.getSSID();
                        if (phoneSsid.startsWith("\"") && phoneSsid.endsWith("\"")) {
                            phoneSsid = phoneSsid.substring(1, phoneSsid.length() - 1);
                        }
                        configParams.deviceSSID = phoneSsid;
                        currentStep.onSuccess();
                    }

                    @Override
                    public void onError(MideaErrorMessage error) {
                        reportError(error, true);
                    }
                });

                currentStep.condition = check;
                MideaErrorMessage error = new MideaErrorMessage(ErrorCodes.ApConfig.DEVICE_AP_CONNECT_FAILED,
                        "MideaDevice ap connect failed", null);
                reportError(error, true);

                return;
            }

            // Unlike connectRouter, every failure code here, including -3, leaves the task waiting
            // with an SSID check rather than ending it.
            int result = wifiHelper.connect(configParams.deviceSSID, configParams.deviceSecurityParams,
                    configParams.devicePassword, null);
            if (!state.isRunning()) {
                return;
            }

            if (result == 0) {
                currentStep.onSuccess();
                return;
            }
            final SsidMatchCheck check = new SsidMatchCheck(configParams.deviceSSID);
            check.setCallback(new ResultCallback() {
                @Override
                public void onSuccess() {
                    currentStep.onSuccess();
                }

                @Override
                public void onError(MideaErrorMessage error) {
                    reportError(error, true);
                }
            });

            MideaErrorMessage error;
            if (-3 == result) {
                error = new MideaErrorMessage(ErrorCodes.ApConfig.DEVICE_AP_PASSWORD_WRONG,
                        "MideaDevice ap password wrong", null);
                currentStep.condition = check;
                reportError(error, true);
            } else if (-2 == result) {
                error = new MideaErrorMessage(ErrorCodes.ApConfig.DEVICE_AP_CONNECT_TIMEOUT,
                        "MideaDevice ap connect timeout", null);
                currentStep.condition = check;
                reportError(error, true);
            } else {
                error = new MideaErrorMessage(ErrorCodes.ApConfig.DEVICE_AP_CONNECT_FAILED,
                        "MideaDevice ap connect failed", null);
                currentStep.condition = check;
                reportError(error, true);
            }
        }

        /**
         * Opens the broadcast receive port and scans for up to 30 seconds for a single device
         * whose reported SSID equals deviceSSID, ignoring case. The first match fills the device
         * fields and chooses the delegate by UDP version. Versions 2 or 3 use
         * ThirdGenConfigHandler, 0 or 1 use NormalConfigHandler, and any other version ends the
         * task.
         */
        void findDeviceInAp() {
            final DeviceScanner scanner = new DeviceScanner();
            // Stored in a field so release() can stop a scan that is still in progress.
            apScanner = scanner;
            scanner.setContext(appContext).setTimeout(30 * 1000)
                    .setFilter(new DeviceScanner.Filter() {
                        @Override
                        public boolean accept(DeviceScanResult deviceScanResult) {
                            return configParams.deviceSSID.equalsIgnoreCase(deviceScanResult.getDeviceSSID());
                        }
                    }).setFindOnce(true);

            //开始监听设备主动上报信息
            DeviceBroadcastManager.getInstance().startListenReceivePort();

            scanner.setCallback(new MideaDataCallback() {
                public void onScanResult(DeviceScanResult result) {
                    if (state.isRunning()) {
                        // The receive port is closed as soon as a match arrives, before the
                        // delegate is chosen.
                        DeviceBroadcastManager.getInstance().stopListenReceivePort();
                        scanResult = result;
                        device.setUdpVersion(result.getUdpVersion());
                        device.setDeviceSN(result.getDeviceSN());
                        device.setDeviceID(result.getDeviceID());
                        device.setDeviceSSID(result.getDeviceSSID());
                        // A reported type of 0 leaves device type unset so that later steps can
                        // fill it.
                        if (result.getDeviceType() != 0) {
                            device.setDeviceType(HexFormatter.toHexString(result.getDeviceType()));
                        }
                        device.setDeviceSubtype(Short.toString(result.getDeviceSubType()));
                        if (result.getUdpVersion() == 2 || result.getUdpVersion() == 3) {
                            Logger2.info(TAG, "MideaDevice ap configuration type is third " + "and four generation!");
                            delegate = new ThirdGenConfigHandler();
                            currentStep.onSuccess();
                        } else if (result.getUdpVersion() == 0 || result.getUdpVersion() == 1) {
                            Logger2.info(TAG, "MideaDevice ap configuration type is normal!");
                            delegate = new NormalConfigHandler();
                            currentStep.onSuccess();
                        } else {
                            MideaErrorMessage error = new MideaErrorMessage(
                                    ErrorCodes.ApConfig.PROTOCOL_VERSION_UNSUPPORTED,
                                    "Ap config protocol version not support", null);
                            reportError(error, false);
                        }
                    }

                    /**
                     * SDK 在收到广播后，判断设备是否支持上报模组故障，如果支持，则执行
                     * 模组故障错误上报
                     */
                    if (result.isEnableExtra() && result.isSupportExtraLastErrorCode() &&
                            result.getErrorCode() != 0) {
                        // Runs even when the task is no longer running and is delivered through
                        // mainHandler; the SN and timestamp come from the broadcast, not from the
                        // task.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getProgressCallback() != null) {
                                    Map<String, Object> log = device.getMap();
                                    log.put("wifiinfo", WifiUtils.getWifiInfo());
                                    ErrorInfo errorInfo = new ErrorInfo();
                                    errorInfo.setErrorType(ErrorType.MODULE);
                                    errorInfo.setErrorCode(result.getErrorCode());
                                    errorInfo.setMsg("module report error");
                                    getProgressCallback().onLastErrorReport(result.getDeviceSN(),
                                            result.getTimeStamp(), errorInfo, log);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onComplete(Object o) {
                    // A completed scan hands over its match, which is then treated exactly like a
                    // single scan result.
                    onScanResult((DeviceScanResult) o);
                }

                @Override
                public void onError(MideaErrorMessage error) {
                    // With a retry left, the device network is rejoined and the same scanner
                    // reruns on the config thread. Otherwise the task waits, and a resume that
                    // finds the phone back on the device network reruns the scanner.
                    if (state.isRunning()) {
                        DeviceBroadcastManager.getInstance().stopListenReceivePort();
                        if (currentStep.consumeRetry()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Logger2.warn(TAG, "Find device in AP timeout,retry it!");
                                    // The connect result is not checked here; the rerun scan
                                    // decides whether the step passes.
                                    wifiHelper.connect(configParams.deviceSSID, configParams.deviceSecurityParams,
                                            configParams.devicePassword, null);
                                    scanner.run();
                                }
                            });
                        } else {
                            final SsidMatchCheck check = new SsidMatchCheck(configParams.deviceSSID);
                            check.setCallback(new ResultCallback() {
                                @Override
                                public void onSuccess() {
                                    scanner.run();
                                }

                                @Override
                                public void onError(MideaErrorMessage error) {
                                    reportError(error, true);
                                }
                            });
                            error = new MideaErrorMessage(ErrorCodes.ApConfig.FIND_DEVICE_IN_AP_TIMEOUT,
                                    "Find device in AP timeout!", null);
                            currentStep.condition = check;
                            reportError(error, true);
                        }
                    }
                }
            });
            scanner.run();
        }

        /**
         * Opens a new Connection to the address found in the AP scan, with auto-reconnect off, so
         * a failure surfaces as onConnectFailed. Each retry pauses 1.5 seconds, rejoins the device
         * network and calls connectDevice again with a fresh Connection. Once retries run out the
         * task waits, and a resume while on the device network starts over.
         */
        void connectDevice() {
            Connection connection = new Connection(device.getDeviceSN(), device.getDeviceID());
            connection.setAutoReconnect(false);
            connection.addListener(new Connection.DisconnectListener() {
                @Override
                public void onConnected(Connection channel) {
                    if (state.isRunning()) {
                        Logger2.info(TAG, "Connect device success!");
                        deviceChannel = channel;
                        // The listener removes itself, so later events on this connection cannot
                        // advance the step a second time.
                        deviceChannel.removeListener(this);
                        currentStep.onSuccess();
                    }
                }

                @Override
                public void onConnectFailed(Connection channel, int result) {
                    if (state.isRunning()) {
                        channel.removeListener(this);
                        if (currentStep.consumeRetry()) {
                            Logger2.warn(TAG, "Connect device failed,retry it!");
                            // The pause blocks whichever thread delivered onConnectFailed; state
                            // is checked again afterwards because stop() may arrive during it.
                            try {
                                Thread.sleep(1500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (state.isRunning()) {
                                wifiHelper.connect(configParams.deviceSSID, configParams.deviceSecurityParams,
                                        configParams.devicePassword, null);
                                connectDevice();
                            }
                        } else {
                            MideaErrorMessage error;
                            final SsidMatchCheck check = new SsidMatchCheck(configParams.deviceSSID);
                            check.setCallback(new ResultCallback() {
                                @Override
                                public void onSuccess() {
                                    connectDevice();
                                }

                                @Override
                                public void onError(MideaErrorMessage error) {
                                    reportError(error, true);
                                }
                            });

                            // A result of -2 is reported as a connection exception and any other
                            // value as a plain failure; both leave the task waiting.
                            if (-2 == result) {
                                Logger2.error(TAG, "Connect device exception!");
                                error = new MideaErrorMessage(ErrorCodes.ApConfig.DEVICE_CONNECT_EXCEPTION,
                                        "MideaDevice connect exception!", null);
                            } else {
                                Logger2.error(TAG, "Connect device failed!");
                                error = new MideaErrorMessage(ErrorCodes.ApConfig.DEVICE_CONNECT_FAILED,
                                        "MideaDevice connect failed!", null);
                            }
                            currentStep.condition = check;
                            reportError(error, true);
                        }
                    }
                }

                @Override
                public void onDisconnected(Connection connection) {
                    Logger2.debug(TAG, "disconnected devicechannel=" + connection.getChannelId());
                }
            });
            // scanResult must already be set by findDeviceInAp when this step runs.
            connection.connect(scanResult.getDeviceIP(), scanResult.getDevicePort());
        }

        /**
         * Skips the write when the scan already gave a usable ID; an empty ID, twelve zeros or 0
         * count as unset. Otherwise it ensures a connection and sends an encrypted WriteIdRequest
         * built from the SN and an ID derived from SN and type. It then waits up to 6 seconds for
         * the reply.
         */
        void writeDeviceId() {
            if (!TextUtils.isEmpty(device.getDeviceID()) &&
                    !"000000000000".equals(device.getDeviceID()) && !"0".equals(device.getDeviceID())) {
                Logger2.info(TAG, "No need to write device: " + device.getDeviceID());
                currentStep.onSuccess();
                return;
            }

            Logger2.info(TAG, "Device id is empty,need write");
            // connectChannel blocks the config thread until the connect attempt resolves.
            if (deviceChannel == null || !deviceChannel.isConnected()) {
                Logger2.info(TAG, "Device channel not connected");
                if (!connectChannel()) {
                    // Retries recurse with one retry fewer; when none are left the error is fatal,
                    // unlike the waiting error used by connectDevice.
                    if (currentStep.consumeRetry()) {
                        Logger2.info(TAG, "Write device ID failed ,retry it!");
                        wifiHelper.connect(configParams.deviceSSID, configParams.deviceSecurityParams,
                                configParams.devicePassword, null);
                        writeDeviceId();
                    } else {
                        Logger2.info(TAG, "Write device ID failed");
                        MideaErrorMessage error = new MideaErrorMessage(ErrorCodes.ApConfig.WRITE_DEVICE_ID_IO_EXCEPTION,
                                "Write device id IO Exception", null);
                        reportError(error, false);
                    }
                    return;
                }
                if (!state.isRunning()) {
                    Logger2.info(TAG, "Device state not running.");
                    return;
                }
            }

            WriteIdRequest payloadRequest = new WriteIdRequest(device.getDeviceSN(),
                    DeviceTypeUtils.deriveDeviceId(device.getDeviceSN(), device.getDeviceType()));

            Request2 request = new Request2(device.getDeviceID(), (short) 0x43, (short) 0x8043,
                    payloadRequest.toBytes());
            request.setConnection(deviceChannel);
            request.setHighBitSet(true);
            request.setEncrypt(true);
            request.setWaitReply(true);
            request.setTimeout(6000);
            request.setParser(new ReflectiveParser(WriteIdResponse.class));
            // The reply arrives off the config thread, so state is checked before posting and
            // again inside the runnable, since stop() may come in between.
            request.submit(null, new ResponseCallback() {
                @Override
                protected void onResponse(Request2 request, final ResponseResult result) {
                    if (state.isRunning()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (state.isRunning()) {
                                    int errorCode = result.getErrorCode();
                                    if (errorCode == 0) {
                                        WriteIdResponse response = (WriteIdResponse) result.getResponse();
                                        String deviceId = response.getDeviceId();
                                        Logger2.info(TAG, "Write device id success: " + deviceId);
                                        // A 12-character ID is reformatted with
                                        // HexFormatter.formatDeviceId before it is stored; IDs of
                                        // other lengths are kept as returned.
                                        if (deviceId.length() == 12) {
                                            deviceId = HexFormatter.formatDeviceId(deviceId);
                                        }
                                        device.setDeviceID(deviceId);
                                        // The open channel is given the same ID, so it and device
                                        // agree from here on.
                                        deviceChannel.setDeviceId(deviceId);
                                        currentStep.onSuccess();
                                        return;
                                    }

                                    MideaErrorMessage error;
                                    // Codes 2 and 3 retry by rejoining the device network and
                                    // calling writeDeviceId again while retries last; codes 1 and
                                    // 4, any other code, and exhausted retries end the task.
                                    if (1 == errorCode) {
                                        error = new MideaErrorMessage(ErrorCodes.ApConfig.WRITE_DEVICE_ID_DATAGRAM_ILLEGAL,
                                                "Write device id datagram illegal", null);
                                    } else if (2 == errorCode) {
                                        //socket
                                        if (currentStep.consumeRetry()) {
                                            Logger2.info(TAG, "Write device id socket failed ,retry it!");
                                            wifiHelper.connect(configParams.deviceSSID, configParams.deviceSecurityParams,
                                                    configParams.devicePassword, null);
                                            writeDeviceId();
                                            return;
                                        }
                                        error = new MideaErrorMessage(ErrorCodes.ApConfig.WRITE_DEVICE_ID_IO_EXCEPTION,
                                                "Write device id IO Exception", null);
                                    } else if (3 == errorCode) {
                                        //超时
                                        if (currentStep.consumeRetry()) {
                                            wifiHelper.connect(configParams.deviceSSID, configParams.deviceSecurityParams,
                                                    configParams.devicePassword, null);
                                            writeDeviceId();
                                            Logger2.info(TAG, "Write device id failed ,retry it!");
                                            return;
                                        }
                                        error = new MideaErrorMessage(ErrorCodes.ApConfig.WRITE_DEVICE_ID_TIMEOUT,
                                                "Write device id timeout", null);
                                    } else if (4 == errorCode) {
                                        //回应结果有问题
                                        error = new MideaErrorMessage(ErrorCodes.ApConfig.WRITE_DEVICE_ID_RESPONSE_ILLEGAL,
                                                "Write device id response illegal", null);
                                    } else {
                                        error = new MideaErrorMessage(ErrorCodes.ApConfig.WRITE_DEVICE_ID_FAILED,
                                                "Write device id failed", null);
                                    }
                                    reportError(error, false);
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * Connects deviceChannel, creating it from the device SN and ID if absent, to the scanned
         * address. It blocks on a latch until either onConnected or onConnectFailed fires, then
         * returns the channel's connected state. The await has no time limit, so it relies on
         * Connection delivering one of those two callbacks. An interrupt is printed and the
         * current state is returned.
         */
        boolean connectChannel() {
            final CountDownLatch connectLatch = new CountDownLatch(1);
            Connection.DisconnectListener deviceDisconnectTask =
                    new Connection.DisconnectListener() {
                        @Override
                        public void onConnected(Connection connection) {
                            // Both outcomes remove the listener before releasing the latch, so a
                            // reused channel does not collect listeners across calls.
                            connection.removeListener(this);
                            connectLatch.countDown();
                        }

                        @Override
                        public void onConnectFailed(Connection connection, int result) {
                            connection.removeListener(this);
                            connectLatch.countDown();
                        }

                        @Override
                        public void onDisconnected(Connection connection) {
                        }
                    };

            //连接设备channel
            if (deviceChannel == null) {
                deviceChannel = new Connection(device.getDeviceSN(), device.getDeviceID());
            }
            deviceChannel.addListener(deviceDisconnectTask);
            deviceChannel.connect(scanResult.getDeviceIP(), scanResult.getDevicePort());
            try {
                connectLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return deviceChannel.isConnected();
        }

        /**
         * Ensures a connection, then sends an encrypted query and waits up to 10 seconds. The
         * query is built from the scanned device type, fresh random bytes, a 0xa0 byte and 19 zero
         * bytes. The reply sets device type and subtype, and the type named in the SSID takes
         * precedence when the two differ.
         */
        void queryBasicInfo() {
            if (!state.isRunning()) {
                return;
            }

            if (deviceChannel == null || !deviceChannel.isConnected()) {
                if (!connectChannel()) {
                    // Checked again because connectChannel may block long enough for stop() to
                    // arrive.
                    if (!state.isRunning()) {
                        return;
                    }
                    if (currentStep.consumeRetry()) {
                        Logger2.info(TAG, "Query A0 failed ,retry it!");
                        wifiHelper.connect(configParams.deviceSSID, configParams.deviceSecurityParams,
                                configParams.devicePassword, null);
                        queryBasicInfo();
                    } else {
                        Logger2.info(TAG, "Get dev basic info failed as connect device failed........");
                        MideaErrorMessage error = new MideaErrorMessage(ErrorCodes.ApConfig.QUERY_A0_IO_EXCEPTION,
                                "Get device A0 IO Exception", null);
                        reportError(error, false);
                    }
                    return;
                }
                if (!state.isRunning()) {
                    return;
                }
            }

            QueryA0Request payloadRequest = new QueryA0Request(scanResult.getDeviceType(),
                    RandomBytes.generate(), (byte) 0xa0, new byte[19]);

            Request2 request = new Request2();
            request.setDeviceSn(device.getDeviceID()).setDeviceType((short) 32);
            request.setMessageType((short) 0x8020);
            request.setTimeout(10000).setWaitReply(true).setEncrypt(true);
            request.setHighBitSet(true).setPayload(payloadRequest.toBytes());
            request.setConnection(deviceChannel);
            request.setParser(new ReflectiveParser(QueryA0Response.class));
            request.submit(null, new ResponseCallback() {
                @Override
                protected void onResponse(Request2 request, final ResponseResult result) {
                    if (state.isRunning()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (state.isRunning()) {
                                    String message;
                                    int errorCode = result.getErrorCode();
                                    if (errorCode == 0) {
                                        QueryA0Response response = (QueryA0Response) result.getResponse();
                                        String deviceType = HexFormatter.toHexString(response.getDeviceType());
                                        short deviceSubtype = response.getDeviceSubtype();
                                        // 设备类型与SSID中的设备类型不一致时，以SSID中的为准
                                        String deviceSubTypeFromSSID = DeviceTypeUtils.getDeviceTypeFromSsid(
                                                device.getDeviceSSID());
                                        // The SSID-derived type may carry a 0x prefix, which is
                                        // stripped so it compares with the plain hex from the
                                        // reply. For example, with 0xAC in the SSID and AB in the
                                        // reply, AC differs from AB, so AC is stored.
                                        if (!TextUtils.isEmpty(deviceSubTypeFromSSID)) {
                                            deviceSubTypeFromSSID = deviceSubTypeFromSSID.replace("0x", "");
                                            if (!TextUtils.isEmpty(deviceSubTypeFromSSID) &&
                                                    !deviceSubTypeFromSSID.equalsIgnoreCase(deviceType)) {
                                                deviceType = deviceSubTypeFromSSID;
                                            }
                                        }
                                        device.setDeviceType(deviceType);
                                        device.setDeviceSubtype(Short.toString(deviceSubtype));
                                        message = String.format("Get device a0 info success, device type: %s " +
                                                        "subType: %s", device.getDeviceType(),
                                                device.getDeviceSubtype());
                                    } else {
                                        MideaErrorMessage error;
                                        // Code 1 ends the task; code 2 retries through
                                        // queryBasicInfo while retries last and ends the task
                                        // after that.
                                        if (1 == errorCode) {
                                            error = new MideaErrorMessage(ErrorCodes.ApConfig.QUERY_A0_DATAGRAM_ILLEGAL,
                                                    "Query A0 datagram illegal", null);
                                            reportError(error, false);
                                            return;
                                        }
                                        if (2 == errorCode) {
                                            if (currentStep.consumeRetry()) {
                                                Logger2.info(TAG, "Get device a0 info failed ,retry it!");
                                                wifiHelper.connect(configParams.deviceSSID, configParams.deviceSecurityParams,
                                                        configParams.devicePassword, null);
                                                queryBasicInfo();
                                                return;
                                            } else {
                                                error = new MideaErrorMessage(ErrorCodes.ApConfig.QUERY_A0_IO_EXCEPTION,
                                                        "Query A0 IO Exception", null);
                                            }
                                            reportError(error, false);
                                            return;
                                        }
                                        // A timeout (code 3) does not fail the step: it passes
                                        // with subtype 0 and with whatever type device already
                                        // holds.
                                        if (3 == errorCode) {
                                            device.setDeviceSubtype("0");
                                            message = String.format("Get device a0 info success, device type: %s " +
                                                            "subType: %s", device.getDeviceType(),
                                                    device.getDeviceSubtype());
                                            Logger2.info(TAG, message);
                                            currentStep.onSuccess();
                                            return;
                                        }

                                        // Code 4 and any unrecognised code end the task.
                                        if (4 == errorCode) {
                                            Logger2.info(TAG, "Get device a0 info failed as response result illegal");
                                            error = new MideaErrorMessage(ErrorCodes.ApConfig.QUERY_A0_RESPONSE_ILLEGAL,
                                                    "Query A0 response illegal", null);
                                        } else {
                                            error = new MideaErrorMessage(ErrorCodes.ApConfig.QUERY_A0_FAILED,
                                                    "Query A0 failed", null);
                                        }
                                        reportError(error, false);
                                        return;
                                    }
                                    Logger2.info(TAG, message);
                                    currentStep.onSuccess();
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * Path used by NormalConfigHandler. It ensures a connection and sends a WriteWifiRequest
         * with the router SSID, the password and a security code from getSecurityCode. The step
         * passes only when the transport result is 0 and the reply's resultCode is also 0; a
         * non-zero resultCode ends the task.
         */
        void writeWifiConfig() {
            if (!state.isRunning()) {
                return;
            }

            if (deviceChannel == null || !deviceChannel.isConnected()) {
                if (!connectChannel()) {
                    if (!state.isRunning()) {
                        return;
                    }
                    if (currentStep.consumeRetry()) {
                        Logger2.info(TAG, "Write wifi configuration failed ,retry it!");
                        wifiHelper.connect(configParams.deviceSSID, configParams.deviceSecurityParams,
                                configParams.devicePassword, null);
                        writeWifiConfig();
                    } else {
                        MideaErrorMessage error = new MideaErrorMessage(ErrorCodes.ApConfig.WRITE_WIFI_IO_EXCEPTION,
                                "Write wifi configuration IO Exception", null);
                        reportError(error, false);
                    }
                    return;
                }
                if (!state.isRunning()) {
                    return;
                }
            }

            byte secrityCode = getSecurityCode(configParams.routerSecurityParams);
            WriteWifiRequest payload = new WriteWifiRequest(configParams.routerSSID,
                    configParams.routerPassword, secrityCode);

            Request2 request = new Request2(device.getDeviceID(), (short) 0x68, (short) 0x8068, payload.toBytes());
            request.setParser(new ReflectiveParser(WriteWifiResponse.class));
            request.setConnection(deviceChannel);
            request.setHighBitSet(true);
            request.submit(null, new ResponseCallback() {
                @Override
                protected void onResponse(Request2 request, final ResponseResult result) {
                    if (state.isRunning()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (state.isRunning()) {
                                    int errorCode = result.getErrorCode();
                                    MideaErrorMessage error;

                                    if (errorCode == 0) {
                                        WriteWifiResponse reply = (WriteWifiResponse) result.getResponse();
                                        if (reply.resultCode == 0) {
                                            Logger2.info(TAG, "Write wifi configuration success!");
                                            currentStep.onSuccess();
                                            return;
                                        }
                                        error = new MideaErrorMessage(ErrorCodes.ApConfig.WRITE_WIFI_FAILED,
                                                "Write wifi configuration return error", null);
                                    } else if (1 == errorCode) {
                                        error = new MideaErrorMessage(ErrorCodes.ApConfig.WRITE_WIFI_DATAGRAM_ILLEGAL,
                                                "Write wifi datagram illegal", null);
                                    } else if (2 == errorCode) {
                                        // Codes 2 and 3 retry by rejoining the device network and
                                        // writing again; once retries are gone they end the task
                                        // with an IO or a timeout error.
                                        if (currentStep.consumeRetry()) {
                                            Logger2.info(TAG, "Write wifi configuration failed ,retry it!");
                                            wifiHelper.connect(configParams.deviceSSID, configParams.deviceSecurityParams,
                                                    configParams.devicePassword, null);
                                            writeWifiConfig();
                                            return;
                                        }
                                        error = new MideaErrorMessage(ErrorCodes.ApConfig.WRITE_WIFI_IO_EXCEPTION,
                                                "Write wifi configuration IO Exception", null);
                                    } else if (3 == errorCode) {
                                        if (currentStep.consumeRetry()) {
                                            Logger2.info(TAG, "Write wifi configuration failed ,retry it!");
                                            wifiHelper.connect(configParams.deviceSSID, configParams.deviceSecurityParams,
                                                    configParams.devicePassword, null);
                                            writeWifiConfig();
                                            return;
                                        }
                                        error = new MideaErrorMessage(ErrorCodes.ApConfig.WRITE_WIFI_TIMEOUT,
                                                "Write wifi configuration timeout", null);
                                    } else if (4 == errorCode) {
                                        error = new MideaErrorMessage(ErrorCodes.ApConfig.WRITE_WIFI_RESPONSE_ILLEGAL,
                                                "Write wifi configuration response illegal", null);
                                    } else {
                                        error = new MideaErrorMessage(ErrorCodes.ApConfig.WRITE_WIFI_FAILED,
                                                "Write wifi configuration failed", null);
                                    }
                                    reportError(error, false);
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * Ensures a connection and sends a SwitchStaRequest with the high bit off. A failed reply
         * on a channel that has since disconnected is retried without consuming a retry: the
         * device network is rejoined and switchToSta runs again, where connectChannel and
         * consumeRetry apply. A failure while the channel is still up ends the task.
         */
        void switchToSta() {
            if (!state.isRunning()) {
                return;
            }

            if (deviceChannel == null || !deviceChannel.isConnected()) {
                if (!connectChannel()) {
                    if (!state.isRunning()) {
                        return;
                    }
                    if (currentStep.consumeRetry()) {
                        Logger2.info(TAG, "Switch ap to sta failed ,retry it!");
                        wifiHelper.connect(configParams.deviceSSID, configParams.deviceSecurityParams,
                                configParams.devicePassword, null);
                        switchToSta();
                    } else {
                        MideaErrorMessage error = new MideaErrorMessage(ErrorCodes.ApConfig.SWITCH_STA_IO_EXCEPTION,
                                "Switch ap to sta IO Exception", null);
                        reportError(error, false);
                    }
                    return;
                }
                if (!state.isRunning()) {
                    return;
                }
            }

            SwitchStaRequest payload = new SwitchStaRequest();
            Request2 request = new Request2(device.getDeviceID(), (short) 0x81, (short) 0x8081, payload.toBytes());
            request.setConnection(deviceChannel);
            request.setParser(new ReflectiveParser(SwitchStaResponse.class));
            request.setHighBitSet(false);
            request.submit(null, new ResponseCallback() {
                @Override
                protected void onResponse(Request2 request, final ResponseResult result) {
                    if (state.isRunning()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (state.isRunning()) {
                                    int errorCode = result.getErrorCode();
                                    if (errorCode == 0) {
                                        currentStep.onSuccess();
                                    } else {
                                        if (!deviceChannel.isConnected()) {
                                            Logger2.info(TAG, "MideaDevice disconnected,but still do next task");
                                            wifiHelper.connect(configParams.deviceSSID,
                                                    configParams.deviceSecurityParams,
                                                    configParams.devicePassword, null);
                                            switchToSta();
                                        } else {
                                            MideaErrorMessage error = new MideaErrorMessage(
                                                    ErrorCodes.ApConfig.SWITCH_STA_IO_EXCEPTION,
                                                    "Switch ap to sta IO Exception", null);
                                            reportError(error, false);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * Closes the device connection first, then rejoins the router with the same credentials
         * and refreshes the BSSID. Every failure, including a wrong password, leaves the task
         * waiting with a check on the router SSID.
         */
        void reconnectRouter() {
            // After this the channel is closed, so any later device request would have to go
            // through connectChannel again.
            if (deviceChannel != null) {
                deviceChannel.disconnect();
            }

            int result = wifiHelper.connect(configParams.routerSSID, configParams.routerSecurityParams,
                    configParams.routerPassword, null);
            if (!state.isRunning()) {
                return;
            }
            if (result == 0) {
                if (!state.isRunning()) {
                    return;
                }
                WifiInfo wifiInfo = wifiHelper.getConnectionInfo();
                String routerBSSID = wifiInfo != null ? wifiInfo.getBSSID() : null;
                if (!TextUtils.isEmpty(routerBSSID)) {
                    configParams.routerBSSID = routerBSSID;
                }
                currentStep.onSuccess();
                return;
            }
            final SsidMatchCheck check = new SsidMatchCheck(configParams.routerSSID);
            check.setCallback(new ResultCallback() {
                @Override
                public void onSuccess() {
                    WifiInfo wifiInfo = wifiHelper.getConnectionInfo();
                    String routerBSSID = wifiInfo != null ? wifiInfo.getBSSID() : null;
                    if (!TextUtils.isEmpty(routerBSSID)) {
                        configParams.routerBSSID = routerBSSID;
                    }
                    currentStep.onSuccess();
                }

                @Override
                public void onError(MideaErrorMessage error) {
                    reportError(error, true);
                }
            });
            MideaErrorMessage error;
            if (-3 == result) {
                error = new MideaErrorMessage(ErrorCodes.ApConfig.RECONNECT_ROUTER_PASSWORD_WRONG,
                        "Reconnect router password wrong", null);
                currentStep.condition = check;
                reportError(error, true);
            } else if (-2 == result) {
                error = new MideaErrorMessage(ErrorCodes.ApConfig.RECONNECT_ROUTER_TIMEOUT,
                        "Reconnect router timeout", null);
                currentStep.condition = check;
                reportError(error, true);
            } else {
                error = new MideaErrorMessage(ErrorCodes.ApConfig.RECONNECT_ROUTER_FAILED,
                        "Reconnect router connect failed", null);
                currentStep.condition = check;
                reportError(error, true);
            }
        }

        /**
         * 在路由器下查找设备，通过设备SN是否相同区分
         */
        void findDeviceInRouter() {
            // Opens the receive port and searches the router network for the device's SN, giving
            // the finder the random code string and the SDK's configured find timeout.
            // deviceFinder is kept in a field so release() can stop it.
            deviceFinder = new DeviceFinder();
            DeviceBroadcastManager.getInstance().startListenReceivePort();
            deviceFinder.setContext(appContext).setDeviceSn(device.getDeviceSN())
                    .setRandomCode(configParams.randomCodeStr)
                    .setTimeout(MideaSDK.getInstance().getDeviceFindTime()).setFilter(new DeviceScanner.Filter() {
                @Override
                public boolean accept(DeviceScanResult scanResult) {
                    return scanResult.getDeviceSN().equalsIgnoreCase(device.getDeviceSN());
                }
            }).setEventListener(new DeviceFindEvents.Listener() {
            }).setCallback(new MideaDataCallback<Object>() {
                @Override
                public void onComplete(final Object object) {
                    // The port is closed before the state check, so it is closed even when the
                    // task has stopped.
                    DeviceBroadcastManager.getInstance().stopListenReceivePort();
                    if (state.isRunning()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (state.isRunning()) {
                                    // The finder may complete with a DeviceScanResult, a device
                                    // object or some other value. Each branch merges what it can
                                    // into device, and all three then save the router credentials
                                    // and advance.
                                    if (object instanceof DeviceScanResult) {
                                        Logger2.info(TAG, "Find device in router success");
                                        DeviceScanResult result = (DeviceScanResult) object;
                                        device.setDeviceID(result.getDeviceID());
                                        device.setDeviceSN(result.getDeviceSN());
                                        // Values set earlier win: type and subtype are filled only
                                        // while still empty, and the type falls back to the one in
                                        // the SSID when the broadcast reports 0.
                                        if (TextUtils.isEmpty(device.getDeviceType())) {
                                            if (result.getDeviceType() == 0) {
                                                // 未上报设备类型时，取SSID中的设备类型
                                                device.setDeviceType(DeviceTypeUtils.getDeviceTypeFromSsid(
                                                        device.getDeviceSSID()));
                                            } else {
                                                device.setDeviceType(HexFormatter.toHexString(result.getDeviceType()));
                                            }
                                        }
                                        if (TextUtils.isEmpty(device.getDeviceSubtype())) {
                                            device.setDeviceSubtype(Short.toString(result.getDeviceSubType()));
                                        }
                                        device.setDeviceProtocolVersion(result.getProtocolVersion());
                                        // A missing or wildcard SSID is replaced by the one the
                                        // device broadcast on the router.
                                        if (TextUtils.isEmpty(device.getDeviceSSID()) ||
                                                device.getDeviceSSID().toLowerCase().endsWith("xxxx")) {
                                            device.setDeviceSSID(result.getDeviceSSID());
                                        }
                                    } else if (object instanceof MideaDevice) {
                                        // The SN is always taken from the found device; other
                                        // fields overwrite device only when non-empty.
                                        if (device == null) {
                                            device = (MideaDevice) object;
                                        } else {
                                            device.setDeviceSN(((MideaDevice) object).getDeviceSN());
                                            String deviceSSID = ((MideaDevice) object).getDeviceSSID();
                                            if (!TextUtils.isEmpty(deviceSSID)) {
                                                device.setDeviceSSID(deviceSSID);
                                            }
                                            String deviceType = ((MideaDevice) object).getDeviceType();
                                            if (!TextUtils.isEmpty(deviceType)) {
                                                device.setDeviceType(deviceType);
                                            }
                                            String deviceSubtype = ((MideaDevice) object).getDeviceSubtype();
                                            if (!TextUtils.isEmpty(deviceSubtype)) {
                                                device.setDeviceSubtype(deviceSubtype);
                                            }
                                            String deviceId = ((MideaDevice) object).getDeviceID();
                                            if (!TextUtils.isEmpty(deviceId)) {
                                                device.setDeviceID(deviceId);
                                            }
                                            String verificationCode = ((MideaDevice) object).getVerificationCode();
                                            if (!TextUtils.isEmpty(verificationCode)) {
                                                device.setVerificationCode(verificationCode);
                                            }
                                        }
                                    } else {
                                        Logger2.info(TAG, "Find device in wan success");
                                    }
                                    // Credentials are saved only once the device is found on the
                                    // router; the tail step's onSuccess then completes the task.
                                    RouterStore.getInstance().save(configParams.routerSSID, configParams.routerPassword);
                                    currentStep.onSuccess();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(MideaErrorMessage error) {
                    DeviceBroadcastManager.getInstance().stopListenReceivePort();
                    if (state.isRunning()) {
                        // With a retry left, only a warning is logged; with none left the task
                        // ends with a fatal timeout.
                        if (currentStep.consumeRetry()) {
                            Logger2.warn(TAG, "Find device in router failed,retry it!");
                        } else {
                            error = new MideaErrorMessage(ErrorCodes.ApConfig.FIND_DEVICE_IN_ROUTER_TIMEOUT,
                                    "发现设备超时", null);
                            reportError(error, false);
                        }
                    }
                }
            });
            deviceFinder.run();
        }

        /**
         * Every message is dropped while not running, so stopped, waiting and failed tasks ignore
         * leftover step messages. MSG_STEP_UPDATE makes msg.obj current, reports progress and runs
         * the step, the first four by name and the rest through delegate. MSG_EXECUTE_STEP
         * re-evaluates a waiting step's condition.
         */
        @Override
        public boolean handleMessage(Message msg) {
            if (!state.isRunning()) {
                return true;
            }
            switch (msg.what) {
                case MSG_STEP_UPDATE: {
                    currentStep = (ApConfigStep) msg.obj;
                    reportStepUpdate(currentStep);
                    // Holds delegate's return value; for the four steps handled here it stays
                    // true.
                    boolean result = true;
                    switch (currentStep.getStepName()) {
                        case ENABLE_WIFI: {
                            enableWifi();
                            break;
                        }
                        case CONNECT_ROUTER: {
                            // When the SDK does not require the router check, the step passes
                            // without touching Wi-Fi, and the random code keeps the value computed
                            // in start().
                            if (MideaSDK.getInstance().isNeedCheckRouterPassword()) {
                                connectRouter();
                            } else {
                                currentStep.onSuccess();
                            }
                            break;
                        }
                        case CONNECT_DEVICE_AP: {
                            connectDeviceAp();
                            break;
                        }
                        case FIND_DEVICE_IN_AP: {
                            findDeviceInAp();
                            break;
                        }
                        default: {
                            // Reaching a later step before findDeviceInAp has set delegate throws
                            // on the config thread.
                            if (delegate == null) {
                                throw new IllegalStateException();
                            } else {
                                result = delegate.handleMessage(msg);
                            }
                            break;
                        }
                    }
                    return result;
                }
                case MSG_EXECUTE_STEP: {
                    if (state.isRunning()) {
                        currentStep.execute();
                    }
                    break;
                }
            }
            return true;
        }
    }

    /**
     * Step set for devices with UDP version 0 or 1, where every later step sends a request or
     * searches. Step names not listed here are ignored.
     */
    private class NormalConfigHandler extends StepHandler {

        @Override
        public boolean handleMessage(Message msg) {
            switch (currentStep.getStepName()) {
                case CONNECT_DEVICE: {
                    connectDevice();
                    break;
                }
                case WRITE_DEVICE_ID: {
                    writeDeviceId();
                    break;
                }
                case GET_DEVICE_BASIC_INFO: {
                    queryBasicInfo();
                    break;
                }
                /**
                 * 第一代与第二代设备配置流程
                 */
                case WRITE_WIFI_CONFIGURATION: {
                    writeWifiConfig();
                    break;
                }
                case SWITCH_STA: {
                    switchToSta();
                    break;
                }
                case RECONNECT_ROUTER: {
                    reconnectRouter();
                    break;
                }
                case FIND_DEVICE_IN_ROUTER: {
                    findDeviceInRouter();
                    break;
                }
            }
            return true;
        }
    }

    /**
     * Step set for UDP version 2 or 3. The device ID, basic info and station-switch steps pass
     * straight through, and the router credentials go in one extended write.
     */
    private class ThirdGenConfigHandler extends StepHandler {

        @Override
        public boolean handleMessage(Message msg) {
            switch (currentStep.getStepName()) {
                case CONNECT_DEVICE: {
                    // 停止扫描设备广播
                    DeviceBroadcastManager.getInstance().stopScanDevice();
                    connectDevice();
                    break;
                }
                case WRITE_DEVICE_ID:
                case GET_DEVICE_BASIC_INFO:
                case SWITCH_STA: {
                    // These steps still appear in progress reports, because reportStepUpdate ran
                    // before the delegate was called.
                    currentStep.onSuccess();
                    break;
                }
                case WRITE_WIFI_CONFIGURATION: {
                    writeWifiConfig();
                    break;
                }
                case RECONNECT_ROUTER: {
                    reconnectRouter();
                    break;
                }
                case FIND_DEVICE_IN_ROUTER:
                case FIND_DEVICE_IN_WAN: {
                    // Device-scan broadcasting, stopped when the connection was opened, is started
                    // again before the router search.
                    DeviceBroadcastManager.getInstance().startScanDevice(appContext);
                    findDeviceInRouter();
                    break;
                }
            }
            return true;
        }

        /**
         * Replaces the base write with an extended request carrying the router SSID, password,
         * BSSID, the random code as hex, a Wi-Fi channel and a capability flag. The channel is
         * derived from configParams.frequency and the flag from the scan result. A socket error or
         * timeout (codes 2 and 3) still advances the step; other non-zero codes end the task.
         */
        @Override
        void writeWifiConfig() {
            if (deviceChannel == null || !deviceChannel.isConnected()) {
                // With a retry left the device AP is rejoined and the write runs again; with none left the task ends.
                if (!connectChannel()) {
                    if (currentStep.consumeRetry()) {
                        Logger2.info(TAG, "Write wifi configuration failed ,retry it!");
                        wifiHelper.connect(configParams.deviceSSID, configParams.deviceSecurityParams,
                                configParams.devicePassword, null);
                        writeWifiConfig();
                    } else {
                        MideaErrorMessage error = new MideaErrorMessage(ErrorCodes.ApConfig.WRITE_WIFI_IO_EXCEPTION,
                                "Write wifi configuration IO Exception", null);
                        reportError(error, false);
                    }
                    return;
                }
                if (!state.isRunning()) {
                    return;
                }
            }

            int channel = WifiUtils.getChannel(configParams.frequency);
            // True only when the scan result both enables extras and supports the extra channel
            // field.
            boolean nequal = scanResult.isEnableExtra() && scanResult.isSupportExtraChannel();
            Logger2.debug(TAG, "Ap config,Tcp write wifi configuration,The channel:" + channel + " ,The freq:" +
                    configParams.frequency);

            WriteWifiExtRequest payload = new WriteWifiExtRequest(configParams.routerSSID, configParams.routerPassword,
                    configParams.routerBSSID, HexFormatter.toHexString(configParams.randomCodeArray), channel, nequal);
            Request2 request = new Request2(device.getDeviceID(), (short) 0x70, (short) 0x8070, payload.toBytes());
            request.setConnection(deviceChannel).setParser(new ReflectiveParser(WriteWifiExtResponse.class))
                    .setHighBitSet(false);
            request.submit(null, new ResponseCallback() {
                @Override
                protected void onResponse(Request2 request, final ResponseResult result) {
                    if (state.isRunning()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (state.isRunning()) {
                                    int errorCode = result.getErrorCode();
                                    if (errorCode == 0) {
                                        Logger2.info(TAG, "Write wifi config success");
                                    } else {
                                        Logger2.info(TAG, "Write wifi config failed");
                                        // 发送wifi配置失败，AP配置失败（socket异常和超时除外）
                                        if (2 != errorCode && 3 != errorCode) {
                                            MideaErrorMessage error;
                                            if (1 == errorCode) {
                                                error = new MideaErrorMessage(
                                                        ErrorCodes.ApConfig.WRITE_WIFI_DATAGRAM_ILLEGAL,
                                                        "Write wifi datagram illegal", null);
                                            } else if (4 == errorCode) {
                                                error = new MideaErrorMessage(
                                                        ErrorCodes.ApConfig.WRITE_WIFI_RESPONSE_ILLEGAL,
                                                        "Write wifi configuration response illegal", null);
                                            } else {
                                                error = new MideaErrorMessage(ErrorCodes.ApConfig.WRITE_WIFI_FAILED,
                                                        "Write wifi configuration failed", null);
                                            }
                                            reportError(error, false);
                                            return;
                                        }
                                    }
                                    // 进入AP配置下一步
                                    currentStep.onSuccess();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 在主线程通知配置步骤的进度更新
     */
    private synchronized void reportStepUpdate(final DeviceConfigStep step) {
        // The callback is captured under the lock and invoked later through mainHandler, so a
        // callback set afterwards does not receive this update.
        Logger2.info(TAG, "Device ap config step update: " + step.getStepName());
        final MideaProgressCallback progressCallback = getProgressCallback();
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
     * continued chooses STATE_WAITING, which keeps resources for resume(), or STATE_ERROR, which
     * releases them at once. The callback first gets onLastErrorReport with a log map, then
     * onError. Before onError, the error's code is replaced in place by the value composed with
     * the SDK platform and AP-config category. An empty SN is reported as a fixed 32-character
     * value.
     */
    private synchronized void reportError(final MideaErrorMessage error, boolean
            continued) {
        Logger2.info(TAG, "Device ap config step " + currentStep.getStepName() + " failed: " + error.toString());
        state = continued ? ConfigState.STATE_WAITING : ConfigState.STATE_ERROR;
        final MideaProgressCallback progressCallback = getProgressCallback();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressCallback != null) {
                    Map<String, Object> log = device.getMap();
                    log.put("wifiinfo", WifiUtils.getWifiInfo());
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setErrorType(ErrorType.SDK);
                    errorInfo.setMsg(error.getErrorMessage());
                    errorInfo.setErrorCode(ErrorCodes.compose(ErrorCodes.Platform.SDK, ErrorCodes.Category.AP_CONFIG,
                            error.getErrorCode()));
                    progressCallback.onLastErrorReport(TextUtils.isEmpty(device.getDeviceSN()) ?
                            "00000000000000000000000000000001" : device.getDeviceSN(), TimeUtils.getTimestamp(),
                            errorInfo, log);
                    error.setErrorCode(ErrorCodes.compose(ErrorCodes.Platform.SDK, ErrorCodes.Category.AP_CONFIG,
                            error.getErrorCode()));
                    progressCallback.onError(error);
                }
            }
        });
        if (!continued) {
            release();
        }
    }

    /**
     * Called only from the tail step's onSuccess. It marks the task complete, posts onComplete
     * with the collected device, then releases the looper, connection and ports.
     */
    private synchronized void onConfigComplete() {
        Logger2.info(TAG, "Device ap config step complete ");
        state = ConfigState.STATE_COMPLETE;
        final MideaProgressCallback progressCallback = getProgressCallback();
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
     * 路由器加密方式对应的安全类型：
     * <p>
     * 0:OPEN,
     * 1:WEP,
     * 2:WPA/WPA2,
     * 3:WPA/WPA2 EAP
     */
    private static byte getSecurityCode(String authAlgList) {
        // Matching is by substring on the upper-cased string, and WPA is tested before WEP. So
        // [WPA2-PSK-CCMP][ESS] gives 2, [WPA2-EAP-CCMP] gives 3 and [WEP] gives 1, while null,
        // empty or anything else gives 0.
        byte securityCode = 0;
        if (!TextUtils.isEmpty(authAlgList)) {
            authAlgList = authAlgList.toUpperCase();
            if (authAlgList.contains("WPA") || authAlgList.contains("WPA2")) {
                if (authAlgList.contains("EAP")) {
                    securityCode = 3;
                } else {
                    securityCode = 2;
                }
            } else if (authAlgList.contains("WEP")) {
                securityCode = 1;
            }
        }
        return securityCode;
    }
}
