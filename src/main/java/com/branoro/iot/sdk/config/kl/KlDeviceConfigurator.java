/*
 * Runs a three-step device network setup: join the router, send the router credentials and a
 * random code by broadcast, then scan the LAN for the device that answers. start() links three
 * ConfigStep objects into a chain and posts the first one as message 1 to a Handler on its own
 * HandlerThread. MessageHandler runs each step on that thread, and each step's proceed() posts the
 * next step or, after the last one, reports completion. Progress, errors and completion reach the
 * caller's callback through mainHandler. A recoverable error leaves the state at WAITING so
 * resume() can post message 2, which re-checks the current step. A fatal error, completion and
 * stop() all call release(), which quits the looper.
 */
package com.branoro.iot.sdk.config.kl;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.iot.sdk.MideaDataCallback;
import com.branoro.iot.sdk.MideaProgressCallback;
import com.branoro.iot.sdk.StepCallback;
import com.branoro.iot.sdk.common.ErrorCodes;
import com.branoro.iot.sdk.common.utils.DeviceTypeUtils;
import com.branoro.iot.sdk.common.utils.HexFormatter;
import com.branoro.iot.sdk.common.utils.Logger2;
import com.branoro.iot.sdk.config.BaseConfigTask;
import com.branoro.iot.sdk.config.ConfigState;
import com.branoro.iot.sdk.config.DeviceConfigParams;
import com.branoro.iot.sdk.config.DeviceConfigStep;
import com.branoro.iot.sdk.config.RandomCodeGenerator;
import com.branoro.iot.sdk.config.scan.DeviceScanner.ScanResultFilter;
import com.branoro.iot.sdk.config.scan.ScanTask;
import com.branoro.iot.sdk.entity.MideaConfigStepName;
import com.branoro.iot.sdk.entity.MideaDevice;
import com.branoro.iot.sdk.entity.MideaErrorMessage;
import com.branoro.iot.sdk.local.RouterInfoStore;
import com.branoro.iot.sdk.local.broadcast.DeviceBroadcastManager;
import com.branoro.iot.sdk.local.broadcast.DeviceScanResult;
import com.branoro.iot.sdk.local.broadcast.RouterBroadcastSender;

/**
 * <pre>
 *     desc   : KL方式的家电配网实现。
 * </pre>
 */
public class KlDeviceConfigurator extends BaseConfigTask {

    /**
     * Written by MessageHandler each time message 1 arrives and read by resume handling, proceed()
     * and the scan callbacks. Volatile, so a thread other than the config thread sees the step
     * most recently started.
     */
    private volatile ConfigStep currentStep;          // 配网步骤。
    /**
     * Bound to this instance's HandlerThread. Message 1 carries the ConfigStep to run in obj, and
     * message 2 asks for the current step to be re-verified.
     */
    private Handler handler;                          // 配网消息处理器。
    /**
     * Filled only by start(), which casts the generic parameters, so start() needs a
     * DeviceKLConfigParams. Later steps write routerBSSID and the random code back into this
     * object.
     */
    private DeviceKLConfigParams params;              // 配网参数。
    private RouterBroadcastSender broadcastHelper;    // 组播助手类。
    /**
     * Created in start() holding only the user's device SSID. The scan callback fills in its ID,
     * SN, type and similar fields, and the result is passed to onComplete.
     */
    private MideaDevice device;                       // 用于保存配网成功的设备。
    /**
     * The application context rather than the caller's context; it is given to ScanTask in the
     * last step.
     */
    private Context appContext;                       // 应用程序上下文。

    /**
     * Each instance owns one looper thread that release() ends. Because start() accepts only
     * STATE_IDLE, an instance can run at most one configuration.
     */
    public KlDeviceConfigurator() {
        // 创建用于处理配网消息的线程。
        HandlerThread handlerThread = new HandlerThread("ConfigThread");
        handlerThread.start();
        // All step work, including the Wi-Fi connect call and the device scan, runs on this thread
        // instead of the caller's thread.
        handler = new Handler(handlerThread.getLooper(), new MessageHandler());
        broadcastHelper = new RouterBroadcastSender();
        this.state = ConfigState.STATE_IDLE;
    }

    /**
     * 回调当前配网步骤的进度。
     */
    private synchronized void notifyProgress(final ConfigStep configStep) {
        // The callback is read here on the calling thread, then posted through the base class's
        // mainHandler. The null check inside run() lets a task run without a listener.
        Logger2.i("Device kl config step update: " + configStep.getStepName());

        final MideaProgressCallback<MideaDevice, DeviceConfigStep> callback = getProgressCallback();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onProgressUpdate(configStep);
                }
            }
        });
    }

    /**
     * 回调配网失败的原因，并更新配网状态。
     */
    private synchronized void notifyError(final MideaErrorMessage message, boolean resumeable) {
        // A resumable error moves the state to WAITING, the only state resume() accepts. Any other
        // error moves it to ERROR and tears the task down.
        Logger2.i("Device kl config step " + currentStep.getStepName() + "failed: " + message.toString());

        // 修改配网状态。
        this.state = resumeable ? ConfigState.STATE_WAITING : ConfigState.STATE_ERROR;

        // 主线程回调配网步骤或失败原因。
        final MideaProgressCallback<MideaDevice, DeviceConfigStep> callback = getProgressCallback();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(message);
                }
            }
        });

        // 如果不等待重试，则丢弃整个配置任务。
        if (!resumeable) {
            // release() quits the looper, so after a fatal error no further step message is
            // handled and the task cannot be resumed.
            release();
        }
    }

    /**
     * 回调配网完成，并返回配网成功的设备。
     */
    private synchronized void notifyComplete() {
        // Reached only from proceed() when the step that finished has no nextStep. The device
        // handed to the listener is the one filled in by the scan step.
        Logger2.i("Device kl config step complete ");

        // 修改配网状态。
        this.state = ConfigState.STATE_COMPLETE;

        // 主线程回调配网完成。
        final MideaProgressCallback<MideaDevice, DeviceConfigStep> callback = getProgressCallback();
        // The callback is captured in a local before release(), and the completion runnable is
        // posted after it, so the listener is still called once the config thread has been told to
        // quit.
        release();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onComplete(device);
                }
            }
        });

        release();
    }

    /**
     * 恢复KL配置流程，当调用此方法时，当前KL配网状态必须为STATE_WAITING，否则就会抛出异常!
     */
    @Override
    public synchronized void resume() {
        // Only a task parked by a resumable error can go on; any other state throws. The state
        // becomes RUNNING before the message is posted because MessageHandler drops every message
        // unless the state reports itself active.
        if (ConfigState.STATE_WAITING == this.state) {
            Logger2.i("Resume KL configuration!");
            this.state = ConfigState.STATE_RUNNING;
            // Message 2 makes MessageHandler call currentStep.verifyOrAdvance(). For a failed
            // router connection, that re-checks the connected SSID through the step's verifier.
            handler.sendEmptyMessage(2);
        } else {
            throw new IllegalStateException("MideaDevice kl config is not waiting,can not resume it!");
        }
    }

    /**
     * 开始KL配置流程。
     */
    @Override
    public synchronized void start(DeviceConfigParams deviceConfigParams, MideaProgressCallback<MideaDevice, DeviceConfigStep> progressCallback) {
        // start() is a one-shot call: any state other than IDLE, including one left by a finished
        // or stopped run, is rejected.
        if (ConfigState.STATE_IDLE != this.state) {
            throw new IllegalStateException("Config task has been stopped and destroyed!");
        }

        Logger2.i("Start KL configuration: " + deviceConfigParams.toString());
        // Only the application context is kept, so the task holds no reference to the caller's own
        // context.
        appContext = deviceConfigParams.getContext().getApplicationContext();
        params = (DeviceKLConfigParams) deviceConfigParams;

        // 生成组播随机码。
        if (!TextUtils.isEmpty(params.routerPassword)) {
            params.setRandomCodeArray(RandomCodeGenerator.getInstance().generate(params.routerBSSID, params.routerPassword));
        } else {
            // An empty or null password is normalized to "", so the connect call, the broadcast
            // and RouterInfoStore.save all get a non-null string.
            params.routerPassword = "";
        }

        // The user's device SSID is kept on the result device; if the scan reports a device type
        // of 0, the type is derived from it.
        device = new MideaDevice();
        device.setDeviceSSID(params.deviceSSID);

        // 设置监听器并更新状态。
        setCallback(progressCallback);
        this.state = ConfigState.STATE_RUNNING;

        // 第一步进行路由器连接。
        ConfigStep connectRouter = new ConfigStep(MideaConfigStepName.CONNECT_ROUTER, 0);

        // 第二步发送一段时间组播包。
        ConfigStep sendBroadcast = new ConfigStep(MideaConfigStepName.SEND_MSC_BROADCAST, 0);

        // 第三步发送udp报文在路由器中查找设备。
        ConfigStep findDeviceInRouter = new ConfigStep(MideaConfigStepName.FIND_DEVICE_IN_ROUTER, 0);

        // Every step is created with 0 retries. consumeRetry() therefore returns false on its
        // first call, so one failed scan is already fatal.
        connectRouter.nextStep = sendBroadcast;
        sendBroadcast.nextStep = findDeviceInRouter;
        currentStep = connectRouter;
        // countSteps numbers the chain from 1: connectRouter gets 1, sendBroadcast 2 and
        // findDeviceInRouter 3, and it returns 3. setTotal then writes 3 into every step.
        int totalSteps = currentStep.countSteps(0);
        currentStep.setTotal(totalSteps);

        // The step object travels in msg.obj; MessageHandler casts it back and makes it
        // currentStep before running it.
        Message message = handler.obtainMessage(1, currentStep);
        handler.sendMessage(message);
    }

    /**
     * 停止整个KL配置流程，释放相对应的资源。
     */
    @Override
    public synchronized void stop() {
        // The state is changed before release(), so later state.isActive() checks in the handler
        // and in the scan callbacks read the stopped state.
        Logger2.i("Stop KL configuration!");
        this.state = ConfigState.STATE_STOPPED;

        release();
    }

    /**
     * 释放配网工具所占用的资源。
     */
    @Override
    protected void release() {

        // 销毁广播助手类。
        if (broadcastHelper != null) {
            // Ends the broadcast of router credentials if it is still being sent.
            broadcastHelper.stop();
        }

        // 停止配网处理器。
        if (handler != null) {
            // Pending step and resume messages are removed before the looper quits. After quit(),
            // messages sent to this handler are no longer delivered, so no step can start after
            // release.
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler.getLooper().quit();
        }

        // The base class does its own cleanup after this class's thread and sender are stopped.
        super.release();
    }


    /**
     * 路由器SSID匹配器，用于配网过程中判断不同环境下路由器SSID的是否相等。
     * 当传入的SSID以xxxx结尾时，验证系统得到的SSID是否以其最后一个下划线之前的部分开头。
     */
    private class RouterSsidStep extends Checkpoint {

        // 待匹配的SSID字符串。
        private final String ssid;

        /**
         * 构造一个Ssid匹配器。
         *
         * @param ssid 传入ssid字符串，可以是完整SSID或者以xxxx结尾的模糊SSID
         */
        RouterSsidStep(String ssid) {
            // May be the full router SSID or a pattern ending in xxxx; matches() applies the
            // pattern rule.
            this.ssid = ssid;
        }

        @Override
        public boolean matches() {
            // Checks the network the phone is connected to now. It is evaluated when resume()
            // re-verifies the step, not when the verifier is created.
            WifiInfo wifiInfo = wifiHelper.getConnectionInfo();

            // 如果连接信息为空，或者SSID字符串不存在，则直接返回匹配失败。
            if (wifiInfo == null || TextUtils.isEmpty(wifiInfo.getSSID())) {
                return false;
            }

            // Both sides are normalized and lowercased, so case differences never cause a
            // mismatch.
            String routerSsid = DeviceTypeUtils.normalizeSsid(wifiInfo.getSSID()).toLowerCase();
            String inputSsid = DeviceTypeUtils.normalizeSsid(ssid).toLowerCase();

            // 如果输入SSID是一个模糊匹配字符串，则验证路由器SSID是否以其前缀开头。
            if (inputSsid.endsWith("xxxx")) {
                // Keeps everything up to and including the last underscore. For a normalized input
                // "Home_xxxx", index is 5 and the prefix is "home_", so a router SSID "home_5g"
                // matches. With no underscore, index is 0 and the prefix is empty, which every
                // SSID starts with.
                int index = inputSsid.lastIndexOf("_") + 1;
                inputSsid = inputSsid.substring(0, index);
                return routerSsid.startsWith(inputSsid);
            }

            return routerSsid.equals(inputSsid);
        }
    }

    /**
     * 匹配扫描结果，用于将局域网中找到的UDP报文与用户填写的设备SSID和随机码进行匹配。
     */
    private class ScanResultMatcher implements ScanResultFilter {

        /**
         * 匹配逻辑：
         * 根据扫描报文的UDP版本选择匹配字段。
         * 1.当UDP版本为0时，比较设备SSID。
         * 2.当UDP版本为1时，比较设备SSID，或者比较设备型号与随机码前四位。
         * 3.当UDP版本为2-3时，比较设备SSID，或者比较设备型号与完整随机码。
         */
        @Override
        public boolean matches(DeviceScanResult deviceScanResult) {
            // Chooses the comparison by the UDP version the device reports. Any version other than
            // 0 to 3 falls through to the final return false.
            switch (deviceScanResult.getUdpVersion()) {
                case 0:
                    Logger2.d("Find first generation device in LAN");
                    // Version 0 compares SSIDs only, so both the user's SSID and the scanned SSID
                    // must be present.
                    if (TextUtils.isEmpty(params.deviceSSID) || TextUtils.isEmpty(deviceScanResult.getDeviceSSID())) {
                        return false;
                    }
                    Logger2.i("User device SSID: " + params.deviceSSID
                            + " scan device type: " + deviceScanResult.getDeviceSSID());
                    return params.deviceSSID.equalsIgnoreCase(deviceScanResult.getDeviceSSID());
                case 1:
                    Logger2.i("Find second generation device in LAN");
                    String userRandomStr = params.randomCodeStr;
                    String findRandomStr = deviceScanResult.getRandomCode();
                    if (!TextUtils.isEmpty(params.deviceSSID)) {
                        // A concrete SSID from the user is compared with the scanned SSID and
                        // nothing else. The random code is used only when the SSID is absent or
                        // ends in xxxx.
                        if (!params.deviceSSID.toLowerCase().endsWith("xxxx")) {
                            Logger2.i("User device SSID: " + params.deviceSSID
                                    + " scan device type: " + deviceScanResult.getDeviceSSID());
                            return params.deviceSSID.equalsIgnoreCase(deviceScanResult.getDeviceSSID());
                        } else {
                            // Both random codes are needed for the pattern path; without them the
                            // result is rejected.
                            if (TextUtils.isEmpty(userRandomStr) || TextUtils.isEmpty(findRandomStr)) {
                                return false;
                            }
                            // The device type is derived from each SSID so that a pattern like
                            // "..._xxxx" can still identify the model.
                            String userType = DeviceTypeUtils.getDeviceType(params.deviceSSID);
                            String findType = DeviceTypeUtils.getDeviceType(deviceScanResult.getDeviceSSID());
                            Logger2.i("User device type: " + userType + " scan device type: " + findType);
                            if (!TextUtils.isEmpty(userType)) {
                                Logger2.i("User random str: " + userRandomStr + " scan random str: " + findRandomStr);
                                // Version 1 compares only the first four characters of the two
                                // random codes, ignoring case. For example, "a1b2c3" and "A1B2ff"
                                // count as equal.
                                boolean typeMatches = userType.equalsIgnoreCase(findType);
                                boolean randomMatches = !TextUtils.isEmpty(userRandomStr)
                                        && userRandomStr.substring(0, 4).equalsIgnoreCase(findRandomStr.substring(0, 4));
                                return typeMatches && randomMatches;
                            } else {
                                // If no type can be derived from the user's SSID, only the
                                // four-character random prefixes decide the match, at the final
                                // return of this case.
                                userRandomStr = userRandomStr.substring(0, 4);
                                findRandomStr = deviceScanResult.getRandomCode().substring(0, 4);
                            }
                        }
                    } else {
                        // With no device SSID at all, the match rests entirely on the first four
                        // characters of the random codes.
                        if (TextUtils.isEmpty(userRandomStr) || TextUtils.isEmpty(findRandomStr)) {
                            return false;
                        }
                        Logger2.i("User random str: " + userRandomStr + " scan random str: " + findRandomStr);
                        userRandomStr = userRandomStr.substring(0, 4);
                        findRandomStr = deviceScanResult.getRandomCode().substring(0, 4);
                    }
                    return userRandomStr.equalsIgnoreCase(findRandomStr);
                // Versions 2 and 3 follow the same branches as version 1, but compare the whole
                // random code instead of its first four characters.
                case 2:
                case 3:
                    Logger2.d("Find third generation device in LAN");
                    userRandomStr = params.randomCodeStr;
                    findRandomStr = deviceScanResult.getRandomCode();
                    if (!TextUtils.isEmpty(params.deviceSSID)) {
                        if (!params.deviceSSID.toLowerCase().endsWith("xxxx")) {
                            Logger2.i("User device SSID: " + params.deviceSSID
                                    + " scan device type: " + deviceScanResult.getDeviceSSID());
                            return params.deviceSSID.equalsIgnoreCase(deviceScanResult.getDeviceSSID());
                        } else {
                            if (TextUtils.isEmpty(userRandomStr) || TextUtils.isEmpty(findRandomStr)) {
                                return false;
                            }
                            String userType = DeviceTypeUtils.getDeviceType(params.deviceSSID);
                            String findType = DeviceTypeUtils.getDeviceType(deviceScanResult.getDeviceSSID());
                            Logger2.i("User device type: " + userType + " scan device type: " + findType);
                            if (!TextUtils.isEmpty(userType)) {
                                Logger2.i("User random str: " + userRandomStr + " scan random str: " + findRandomStr);
                                // With a type derived from the pattern SSID, both the type and the
                                // full random code must match, ignoring case.
                                return userType.equalsIgnoreCase(findType) && userRandomStr.equalsIgnoreCase(findRandomStr);
                            } else {
                                findRandomStr = deviceScanResult.getRandomCode();
                            }
                        }
                    } else {
                        // With no device SSID, the full random codes must both be present and
                        // equal, ignoring case.
                        if (TextUtils.isEmpty(userRandomStr) || TextUtils.isEmpty(findRandomStr)) {
                            return false;
                        }
                        Logger2.i("User random str: " + userRandomStr + " scan random str: " + findRandomStr);
                        findRandomStr = deviceScanResult.getRandomCode();
                    }
                    return userRandomStr.equalsIgnoreCase(findRandomStr);
            }

            return false;
        }
    }


    /**
     * 配网步骤，一个当前配网任务可有多个步骤组成,包括发现设备，连接路由器等。
     * <p>
     * 检查配网步骤是否完成，当前提供了一个RouterSsid验证封装。
     * 当当前步骤完成后，提供了一个proceed进入下一步的封装。
     * 提供了不同步骤状态查询的方法。
     */
    private class ConfigStep extends DeviceConfigStep {
        /**
         * A null nextStep marks the last step; proceed() then reports completion instead of
         * posting another message.
         */
        ConfigStep nextStep;
        /**
         * Set only when the router connection fails. verifyOrAdvance() uses it to re-check the
         * step on resume instead of skipping ahead.
         */
        Checkpoint verifier;
        /**
         * Remaining retries; consumeRetry() lowers it and never leaves it below 0.
         */
        int retries;

        /**
         * 通过名字，构造一个继承于基类DeviceConfigStep的步骤。
         *
         * @param name 传入配网步骤的名字。
         */
        private ConfigStep(MideaConfigStepName name, int retries) {
            // Step index and total start at 0 and are filled in afterwards by countSteps() and
            // setTotal().
            super(0, 0, name);
            this.retries = retries;
        }

        /**
         * 统计所有步骤数量并更新当前的步骤数量。
         */
        int countSteps(int count) {
            // Stores this step's 1-based position, then recurses down the chain. The value
            // returned is the last step's position, which is the chain length.
            step = count + 1;

            if (nextStep == null) {
                return step;
            }

            return nextStep.countSteps(step);
        }

        /**
         * 如果当前无验证方法，则进入下一步，否则进入当前验证封装的验证方法。
         */
        void verifyOrAdvance() {
            // Without a verifier the step counts as done; with one, the verifier's callback
            // decides whether to proceed or report the error again.
            if (verifier == null) {
                proceed();
            } else {
                verifier.dispatch();
            }
        }

        /**
         * 设置所有步骤的表述总数。
         */
        void setTotal(int total) {
            // Pushes the same total down every following step, so each progress update carries the
            // full step count.
            this.total = total;

            if (nextStep != null) {
                nextStep.setTotal(total);
            }
        }

        /**
         * 当前步骤的重试机制。
         *
         * @return 重试后，返回还有剩余的重试步骤。
         */
        boolean consumeRetry() {
            // With retries at 0, the call drops it to -1, resets it to 0 and returns false. With
            // 2, it returns true twice and then false.
            --retries;
            if (retries < 0) {
                retries = 0;
                return false;
            }

            return true;
        }

        /**
         * 当前步骤已完成，进入下一步。
         */
        void proceed() {
            // Uses the same lock as start, stop, resume and the notify methods, so moving to the
            // next step cannot interleave with a stop or an error report.
            synchronized (KlDeviceConfigurator.this) {
                if (nextStep == null) {
                    notifyComplete();
                } else {
                    // The next step runs on the config thread through message 1, which also makes
                    // it currentStep and reports its progress.
                    Message message = handler.obtainMessage(1, nextStep);
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * 基类Checkpoint,用于定义一个配网检查点。
     */
    private abstract class Checkpoint {

        /**
         * Must be set before dispatch(); connectRouter sets it right after creating the verifier.
         */
        protected StepCallback callback;

        public void setCallback(StepCallback callback) {
            this.callback = callback;
        }

        public abstract boolean matches();

        /**
         * 根据当前检查点是否达到条件，并在适当的地方进行回调。
         */
        public final void dispatch() {
            // matches() runs on the calling thread, the config thread when reached through message
            // 2. The outcome is then posted back to the config handler, so the callback runs after
            // the current message finishes.
            if (matches()) {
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
                        // The error callback receives null in place of an error message.
                        callback.onError(null);
                    }
                });
            }
        }
    }

    private class MessageHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {

            // 配网状态不活跃时，直接忽略消息。
            if (!state.isActive()) {
                return false;
            }

            switch (msg.what) {
                case 1:
                    // The message's step becomes currentStep before it runs, so proceed(), resume
                    // handling and the callbacks all act on the step now in progress.
                    currentStep = (ConfigStep) msg.obj;
                    notifyProgress(currentStep);
                    // Each step name maps to one worker method; every worker ends by calling
                    // proceed() or notifyError().
                    switch (currentStep.getStepName()) {
                        case CONNECT_ROUTER:
                            connectRouter();
                            break;
                        case SEND_MSC_BROADCAST:
                            sendMscBroadcast();
                            break;
                        case FIND_DEVICE_IN_ROUTER:
                            findDeviceInRouter();
                            break;
                    }
                    break;
                case 2:
                    // 恢复配网后，验证当前步骤或进入下一步。
                    if (state.isActive()) {
                        currentStep.verifyOrAdvance();
                    }
                    break;
            }

            return true;
        }

        private void connectRouter() {
            // An empty security type or one containing "eap" cannot be handled, so the run fails
            // at once without a resume option.
            if (TextUtils.isEmpty(params.routerSecurityParams) || params.routerSecurityParams.toLowerCase().contains("eap")) {
                Logger2.w("Router security type unsupported: " + params.routerSecurityParams);
                MideaErrorMessage error = new MideaErrorMessage(
                        ErrorCodes.ErrorType.SECURITY_TYPE_UNSUPPORTED,
                        "Router security type unsupported",
                        null);
                notifyError(error, false);
                return;
            }

            int result = wifiHelper.connect(params.routerSSID,
                    params.routerSecurityParams,
                    params.routerPassword,
                    null);

            // The connect call can take a while, so the state is checked again; if the task was
            // stopped meanwhile, nothing further is reported.
            if (!state.isActive()) {
                return;
            }

            // 在连接路由器成功时，先保存路由器BSSID，给后续步骤判断使用。
            if (result == 0) {
                WifiInfo connectionInfo = wifiHelper.getConnectionInfo();
                String routerBssid = null;

                if (connectionInfo != null) {
                    routerBssid = connectionInfo.getBSSID();
                }

                if (!TextUtils.isEmpty(routerBssid)) {
                    params.routerBSSID = routerBssid;
                }

                // 配网步骤完成，进入下一步
                currentStep.proceed();
            } else {
                // 为当前路由器创建SSID检查点并设置回调。
                currentStep.verifier = new RouterSsidStep(params.routerSSID);
                // On resume, the verifier succeeds if the phone is now on a matching SSID; it then
                // saves the BSSID and proceeds just like a direct success. A failed check reports
                // a resumable error again, so the user can retry any number of times.
                currentStep.verifier.setCallback(new StepCallback() {
                            @Override
                            public void onSuccess() {
                                // 在连接路由器成功时，先保存路由器BSSID，给后续步骤判断使用。
                                WifiInfo connectionInfo = wifiHelper.getConnectionInfo();
                                String routerBssid = null;

                                if (connectionInfo != null) {
                                    routerBssid = connectionInfo.getBSSID();
                                }

                                if (!TextUtils.isEmpty(routerBssid)) {
                                    params.routerBSSID = routerBssid;
                                }

                                // 配网步骤完成，进入下一步
                                currentStep.proceed();
                            }

                            @Override
                            public void onError(MideaErrorMessage message) {
                                notifyError(message, true);
                            }
                        });

                // 当路由器连接出现密码错误时，无法进行重试，直接回调失败。
                if (-3 == result) {
                    MideaErrorMessage error = new MideaErrorMessage(
                            ErrorCodes.ErrorType.ROUTER_PASSWORD_WRONG,
                            "Router password wrong",
                            null);
                    notifyError(error, false);
                }
                // 其余连接失败时，回调可恢复的错误，等待恢复配网。
                else {
                    MideaErrorMessage error = null;

                    // A result of -2 is reported as an authentication failure, and any other
                    // nonzero result other than -3 as a connect failure; both can be resumed.
                    if (-2 == result) {
                        error = new MideaErrorMessage(ErrorCodes.ErrorType.ROUTER_AUTH_FAILED, "Router password wrong", null);
                    } else {
                        error = new MideaErrorMessage(ErrorCodes.ErrorType.ROUTER_CONNECT_FAILED, "Router connect failed", null);
                    }

                    notifyError(error, true);
                }
            }
        }

        private void sendMscBroadcast() {
            try {
                // The random code is rebuilt with the BSSID saved by the connect step, so the
                // broadcast and the later scan matcher use the same code. Any exception here fails
                // the run with no resume option.
                params.setRandomCodeArray(RandomCodeGenerator.getInstance().generate(params.routerBSSID, params.routerPassword));
                broadcastHelper.send(params.routerSSID, params.routerPassword, params.randomCodeArray);

                // 配网步骤完成，进入下一步
                currentStep.proceed();
            } catch (Exception e) {
                e.printStackTrace();
                MideaErrorMessage error = new MideaErrorMessage(
                        ErrorCodes.ErrorType.SEND_BROADCAST_FAILED,
                        e.getMessage(),
                        e
                );
                notifyError(error, false);
            }
        }

        private void findDeviceInRouter() {
            // The scan runs with a 90 * 1000 timeout value. The random code passed here is the one
            // rebuilt by the broadcast step, and ScanResultMatcher decides which answering device
            // counts.
            final ScanTask deviceScanner = new ScanTask();
            deviceScanner
                    .setContext(appContext)
                    .setDeviceSn(device.getDeviceSN())
                    .setRandomCode(params.randomCodeStr)
                    .setTimeout(90 * 1000)
                    .setMatcher(new ScanResultMatcher())
                    .setCallback(new MideaDataCallback<Object>() {
                        @Override
                        public void onComplete(Object data) {
                            // The receive port opened before the scan is closed on both the
                            // success path and the error path.
                            DeviceBroadcastManager.getInstance().stopListenReceivePort();

                            // 当设备扫描成功时，回写部分设备秘钥与设备ID信息，进入下一步。
                            if (state.isActive()) {
                                if (data instanceof DeviceScanResult) {
                                    Logger2.i("Find device in router success");
                                    DeviceScanResult scanResult = (DeviceScanResult) data;
                                    device.setDeviceID(scanResult.getDeviceID());
                                    device.setDeviceSN(scanResult.getDeviceSN());

                                    if (TextUtils.isEmpty(device.getDeviceType())) {
                                        // A scanned type of 0 means the device type is derived
                                        // from the user's SSID; otherwise the numeric type is
                                        // written as a hex string. The type, subtype and SSID are
                                        // filled only when still empty.
                                        String deviceType = scanResult.getDeviceType() == 0
                                                ? DeviceTypeUtils.getDeviceType(device.getDeviceSSID())
                                                : HexFormatter.toHexString(scanResult.getDeviceType());
                                        device.setDeviceType(deviceType);
                                    }

                                    if (TextUtils.isEmpty(device.getDeviceSubtype())) {
                                        device.setDeviceSubtype(Short.toString(scanResult.getDeviceSubType()));
                                    }

                                    device.setDeviceProtocolVersion(scanResult.getProtocolVersion());

                                    if (TextUtils.isEmpty(device.getDeviceSSID())) {
                                        device.setDeviceSSID(scanResult.getDeviceSSID());
                                    }
                                } else if (data instanceof MideaDevice) {
                                    MideaDevice findDevice = (MideaDevice) data;
                                    device.setDeviceID(findDevice.getDeviceID());
                                    device.setVerificationCode(findDevice.getVerificationCode());
                                } else {
                                    Logger2.i("Find device in wan success");
                                }

                                // 当最后一步设备扫描成功时，将当前路由器名称和密码进行保存。
                                RouterInfoStore.getInstance().save(params.routerSSID, params.routerPassword);
                                currentStep.proceed();
                            }
                        }

                        @Override
                        public void onError(MideaErrorMessage message) {
                            DeviceBroadcastManager.getInstance().stopListenReceivePort();

                            if (state.isActive()) {
                                // 还有剩余重试次数时仅记录日志，否则终止当前配网流程并回调错误原因。
                                if (currentStep.consumeRetry()) {
                                    Logger2.w("Find device in router failed,retry it!");
                                } else {
                                    MideaErrorMessage error = new MideaErrorMessage(
                                            ErrorCodes.ErrorType.FIND_DEVICE_TIMEOUT,
                                            "Find device in router timeout!",
                                            null
                                    );
                                    notifyError(error, false);
                                }
                            }
                        }
                    });

            // Listening starts before the scan runs, and both scan callbacks stop it.
            DeviceBroadcastManager.getInstance().startListenReceivePort();
            deviceScanner.run();
        }
    }
}
