/*
 * Configures a device over MQTT in two steps on a dedicated HandlerThread: first it gets the
 * device onto a router, then it searches for the device on the network to fill in its ID and
 * verification code. startConfig builds a linked chain of GatewayConfigStep objects and posts the
 * first one to the handler. ConfigHandlerCallback runs each step, and each step's success path
 * posts its successor, with the last step calling completeConfig instead. Progress, errors and
 * completion are posted to the main handler for the caller's callback. The shared state field
 * gates the handler and the finder callbacks, and completion, stopConfig or a fatal error all end
 * in release, which quits the looper.
 */
package com.branoro.iot.sdk.config.gateway;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.branoro.iot.sdk.MideaDataCallback;
import com.branoro.iot.sdk.MideaProgressCallback;
import com.branoro.iot.sdk.mqtt.MqttCodec;
import com.branoro.iot.sdk.mqtt.MqttCommandBuilder;
import com.branoro.iot.sdk.mqtt.MqttManager;
import com.branoro.iot.sdk.mqtt.callback.MqttPushCallback;
import com.branoro.iot.sdk.common.CryptoKeys;
import com.branoro.iot.sdk.common.ErrorCodes;
import com.branoro.iot.sdk.common.utils.Logger2;
import com.branoro.iot.sdk.config.BaseConfigTask;
import com.branoro.iot.sdk.config.ConfigMode;
import com.branoro.iot.sdk.config.ConfigState;
import com.branoro.iot.sdk.config.DeviceConfigParams;
import com.branoro.iot.sdk.config.DeviceConfigStep;
import com.branoro.iot.sdk.config.scan.DeviceFinder;
import com.branoro.iot.sdk.entity.MideaConfigStepName;
import com.branoro.iot.sdk.entity.MideaDevice;
import com.branoro.iot.sdk.entity.MideaErrorMessage;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

/**
 * MQTT二次接入设备配网
 */
public class MqttSecondGatewayConfig extends BaseConfigTask {

    /**
     * Message code for running a step; message.obj carries the GatewayConfigStep to run.
     */
    private static final int MSG_GATEWAY_CONFIG_NEXT = 1;
    /**
     * Message code the handler treats as a timeout of the current step, reported as a fatal error.
     */
    private static final int MSG_GATEWAY_CONFIG_TIMEOUT = 1001;

    private SecondGatewayConfigParams params;
    private MideaDevice device;
    private Handler handler;
    /**
     * Volatile because it is written on the config thread and read from MQTT and finder callback
     * code that may run on other threads.
     */
    private volatile GatewayConfigStep currentStep;
    private DeviceFinder finder;

    @Override
    protected void release() {
        // Drops pending step messages and quits the config looper, so the handler delivers nothing
        // more. Completion, stopConfig and every non-recoverable error reach this.
        if (handler != null) {
            handler.removeMessages(MSG_GATEWAY_CONFIG_NEXT);
            handler.removeMessages(2);
            handler.getLooper().quit();
        }
        super.release();
    }

    public MqttSecondGatewayConfig() {
        // Steps run on their own thread rather than the caller's. The initial IDLE state is what
        // startConfig requires.
        HandlerThread configThread = new HandlerThread("MqttSecondGatewayConfigThread");
        configThread.start();
        this.handler = new Handler(configThread.getLooper(), new ConfigHandlerCallback());
        this.state = ConfigState.STATE_IDLE;
    }

    private synchronized void notifyProgress(final DeviceConfigStep step) {
        Logger2.info("mqtt secondGateway config step update: " + step.getStepName());
        // The callback is captured now, but its null check runs later on the main thread.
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

    private synchronized void handleError(final MideaErrorMessage message, boolean recoverable) {
        Logger2.info("mqtt secondGateway config step " + currentStep.getStepName() + "failed: " + message.toString());
        // A recoverable error leaves the task waiting with its thread alive. Every call in this
        // file passes false, so state becomes ERROR, the handler then ignores queued steps, and
        // release follows.
        state = recoverable ? ConfigState.STATE_WAITING : ConfigState.STATE_ERROR;
        final MideaProgressCallback progressCallback = getProgressCallback();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressCallback != null) {
                    progressCallback.onError(message);
                }
            }
        });
        if (!recoverable) {
            release();
        }
    }

    private void connectRouter2() {
        Logger2.debug("connectRouter() alreadyConnected = " + params.alreadyConnected);
        // Already connected: no command is sent, and the next step starts after a fixed 10 s wait.
        if (params.alreadyConnected) {
            currentStep.sendNextStepDelayed(10000L);
        } else {
            String command = null;
            if (params.mode == ConfigMode.MQTT_SECOND_GATEWAY_CONFIG_BY_WALN) {
                command = MqttCommandBuilder.buildSetWanCommand(params.routerSsid, params.routerPassword, params.routerEncryption, params.wanSecurityMode, params.routerKey);
            } else if (params.mode == ConfigMode.MQTT_SECOND_GATEWAY_CONFIG_BY_RETICLE) {
                command = MqttCommandBuilder.buildReticleCommand();
            }
            // The command stays null for any mode other than the two MQTT modes, including a null
            // mode, which is a fatal CONFIG_MODE_NOT_SELECTED error.
            if (command != null) {
                MqttManager.getInstance().push(command, new MqttPushCallback() {
                    @Override
                    public void onMessageArrived(String topic, MqttMessage message) {
                        try {
                            String responseString = MqttCodec.getInstance().decode(message.getPayload());
                            Logger2.debug("connectRouter() response : " + responseString);
                            final JSONObject jsonObject = new JSONObject(responseString);
                            // The reply nests a JSON string under "arg" that holds resultCode. If
                            // arg is missing, parsing it throws, and the exception lands in the
                            // catch below as a fatal error.
                            String payload = jsonObject.optString("arg");
                            final JSONObject msgJson = new JSONObject(payload);
                            int code = msgJson.optInt("resultCode");
                            // optInt returns 0 for a missing key, so an absent resultCode also
                            // advances. A non-zero code or an unparsable reply is a fatal error.
                            if (code == 0) {
                                currentStep.sendNextStepDelayed(10000L);
                            } else {
                                handleError(createStepErrorMessage(), false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handleError(createStepErrorMessage(), false);
                        }
                    }

                    @Override
                    public void onPushFailed(MqttException e) {
                        Logger2.info("MQTTManager connectRouter() pushFailed " + e);
                        MideaErrorMessage errorMessage = new MideaErrorMessage(ErrorCodes.GatewayConfig.PUSH_FAILED,
                                "SetWan push Failed");
                        handleError(errorMessage, false);
                    }
                });
            } else {
                handleError(new MideaErrorMessage(ErrorCodes.GatewayConfig.CONFIG_MODE_NOT_SELECTED, "Never select config mode"), false);
            }
        }
    }

    private void findDeviceInWan() {
        Logger2.info("find mqtt secondGateway device in waln, start....");
        finder = new DeviceFinder();
        // The search gives up after 180 * 1000 ms = 3 minutes. params.deviceMac serves both as the
        // filter and as the target MAC.
        finder.setTimeout(180 * 1000).setFilterMac(params.deviceMac).setDeviceMac(params.deviceMac)
                .setFinderCallback(new DeviceFinder.FinderCallback() {

                })
                .setDataCallback(new MideaDataCallback<MideaDevice>() {

                    public void onDeviceFound(MideaDevice result) {
                        device.setDeviceID(result.getDeviceID());
                        device.setVerificationCode(result.getVerificationCode());
                        // The found data is copied even when the task is no longer running, but
                        // the chain advances only while it is RUNNING, so a stopped task goes no
                        // further.
                        if (state == ConfigState.STATE_RUNNING) {
                            currentStep.sendNextStep();
                        }
                    }

                    @Override
                    public void onComplete(MideaDevice result) {
                        onDeviceFound(result);
                    }

                    @Override
                    public void onError(MideaErrorMessage error) {
                        // A finder error is reported as a timeout, and only while running, so
                        // errors after stop or completion stay silent.
                        if (state == ConfigState.STATE_RUNNING) {
                            MideaErrorMessage message =
                                    new MideaErrorMessage(ErrorCodes.DeviceConfig.FIND_WAN_DEVICE_TIMEOUT, "Find wan device timeout!", null);
                            handleError(message, false);
                        }
                    }
                });
        CryptoKeys.getInstance().execute(finder);
    }

    private synchronized void completeConfig() {
        Logger2.info("mqtt secondGateway config step complete ");
        // COMPLETE is set before release, so any later handler message or finder callback sees a
        // non-running state and does nothing.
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

    @Override
    public void resumeConfig() {
        // MQTT模式不支持状态恢复。
        throw new RuntimeException("mqtt secondGateway not support resumeConfig");
    }

    @Override
    public void startConfig(DeviceConfigParams deviceParams, final MideaProgressCallback<MideaDevice, DeviceConfigStep> progressCallback) {
        if (ConfigState.STATE_IDLE != state) {
            throw new RuntimeException("mqtt secondGateway config task has been stopped and destroyed!");
        }
        if (deviceParams == null) {
            throw new RuntimeException("params is null");
        }

        Logger2.info("Start mqtt secondGateway configuration: " + deviceParams.toString());

        // An active codec is reset before the new session's commands are built.
        if (MqttCodec.getInstance().isActive()) {
            MqttCodec.getInstance().reset("0");
        }

        params = (SecondGatewayConfigParams) deviceParams;
        // 创建设备对象，初始化设备的SSID和类型，后续步骤会逐渐补充完善。
        this.device = new MideaDevice();
        device.setDeviceSSID(params.deviceSsid);
        try {
            // The device type is the second underscore-separated part of the SSID; for example,
            // "abc_ac_1234" gives "ac". A null SSID or one with no underscore throws, and the
            // exception is caught, leaving the type unset.
            device.setDeviceType(params.deviceSsid.split("_")[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setCallback(progressCallback);
        //开始执行配网任务
        state = ConfigState.STATE_RUNNING;
        //链接路由
        GatewayConfigStep firstStep = new GatewayConfigStep(MideaConfigStepName.CONNECT_ROUTER, 0);
        firstStep.nextStep = new GatewayConfigStep(MideaConfigStepName.FIND_DEVICE_IN_WAN, 0);
        currentStep = firstStep;
        // nextStepIndex numbers the steps 1 and 2 and returns 2, which setTotalSteps copies into
        // both steps.
        currentStep.setTotalSteps(currentStep.nextStepIndex(0));
        // The first step runs on the config thread, not inside this call.
        Message message = handler.obtainMessage(MSG_GATEWAY_CONFIG_NEXT, currentStep);
        handler.sendMessage(message);
    }

    private MideaErrorMessage createStepErrorMessage(){
        MideaErrorMessage errorMessage;
        // Chooses the error for whichever step was running when the failure happened.
        if (currentStep.getStepName() == MideaConfigStepName.CONNECT_ROUTER) {
            errorMessage = new MideaErrorMessage(ErrorCodes.GatewayConfig.PUSH_FAILED, "SetWan push Failed");
        } else if (currentStep.getStepName() == MideaConfigStepName.FIND_DEVICE_IN_WAN) {
            errorMessage = new MideaErrorMessage(ErrorCodes.GatewayConfig.FIND_DEVICE_FAILED, "find device in wlan fail");
        }else {
            errorMessage = new MideaErrorMessage(ErrorCodes.GatewayConfig.TIMEOUT, "time out");
        }
        return errorMessage;
    }

    @Override
    public synchronized void stopConfig() {
        Logger2.info("Stop mqtt secondGateway configuration!");
        // STOPPED is set first so that queued step messages and finder callbacks that check state
        // do nothing.
        state = ConfigState.STATE_STOPPED;
        release();
    }


    /**
     * A singly linked list node. Its displayed position comes from the inherited step field set by
     * nextStepIndex, not from index, which is always 0 here.
     */
    private class GatewayConfigStep extends DeviceConfigStep {
        int index;
        GatewayConfigStep nextStep;

        private GatewayConfigStep(MideaConfigStepName stepName, int stepIndex) {
            super(0, 0, stepName);
            this.index = stepIndex;
        }

        int nextStepIndex(int index) {
            // Trace: first.nextStepIndex(0) sets first.step to 1 and calls
            // second.nextStepIndex(1), which sets second.step to 2 and returns 2, since second has
            // no successor.
            this.step = ++index;
            return nextStep == null ? index :
                    nextStep.nextStepIndex(index);
        }

        void sendNextStep() {
            synchronized (this) {
                // A step with no successor ends the whole configuration instead of posting a
                // message.
                if (this.nextStep == null) {
                    completeConfig();
                } else {
                    Message message = handler.obtainMessage(MSG_GATEWAY_CONFIG_NEXT, this.nextStep);
                    handler.sendMessage(message);
                }
            }
        }

        void sendNextStepDelayed(long delay) {
            synchronized (this) {
                if (this.nextStep == null) {
                    completeConfig();
                } else {
                    Message message = handler.obtainMessage(MSG_GATEWAY_CONFIG_NEXT, this.nextStep);
                    handler.sendMessageDelayed(message, delay);
                }
            }
        }

        void setTotalSteps(int totalSteps) {
            this.total = totalSteps;
            if (nextStep != null) {
                nextStep.setTotalSteps(this.total);
            }
        }
    }

    private class ConfigHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            // Once the task is stopped, complete or failed, messages still in the queue are not
            // processed, and false is returned.
            if (state != ConfigState.STATE_RUNNING) {
                return false;
            }
            switch (message.what) {
                case MSG_GATEWAY_CONFIG_TIMEOUT:
                    handleError(createStepErrorMessage(), false);
                    break;
                case MSG_GATEWAY_CONFIG_NEXT:
                    // currentStep changes only here, on the config thread, so the error messages
                    // and connect callbacks refer to the step in progress.
                    currentStep = (GatewayConfigStep) message.obj;
                    notifyProgress(currentStep);
                    switch (currentStep.getStepName()) {
                        case CONNECT_ROUTER:
                            connectRouter2();
                            break;
                        case FIND_DEVICE_IN_WAN:
                            findDeviceInWan();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
