/*
 * Stand-in for the Aliyun IoT application base class (AEP SDK, not served by any registry here): a plain
 * Application, since the IoT cloud it would set up is not reached from this build.
 */
package com.aliyun.iot.aep.sdk.framework;

import android.app.Application;

public class AApplication extends Application {
}
