/*
 * The setters return the finder, so a caller chains them and then calls run(), which blocks until
 * a match, the timeout or stop(). run() sets up the finder's own DeviceScanner for a single match,
 * with this finder's timeout and matches() as the rule. It then relays the scanner's result or
 * timeout error to both callbacks. matches() reads the fields at call time, so a setter called
 * during a scan takes effect on the next report.
 */
package com.branoro.iot.sdk.config.scan;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.iot.sdk.MideaDataCallback;
import com.branoro.iot.sdk.entity.MideaDevice;
import com.branoro.iot.sdk.entity.MideaErrorMessage;
import com.branoro.iot.sdk.local.broadcast.DeviceScanResult;

/**
 * Finds one configured device on the router. It matches reports by the filter when one is set,
 * else by MAC, SN or random code (whichever is given, in that order), and hands the report to the
 * callback and the device to the data callback.
 */
public class DeviceFinder implements Runnable {

    /**
     * Notified of the finder's state; it has no events of its own yet.
     */
    public interface FinderCallback {
    }

    protected Context context;
    protected String deviceSn;
    protected String randomCode;
    protected String mac;
    /**
     * Defaults to 60 s and is passed to the scanner on each run, replacing the scanner's own 30 s
     * default.
     */
    protected long timeout = 60 * 1000;
    /**
     * Set by setFilter, which wraps a Filter, or by ScanTask.setMatcher. When it is non-null, it
     * alone decides a match.
     */
    protected DeviceScanner.ScanResultFilter matcher;
    private DeviceFindEvents.Listener eventListener;
    private FinderCallback finderCallback;
    private MideaDataCallback<Object> callback;
    private MideaDataCallback<MideaDevice> dataCallback;
    /**
     * There is one scanner per finder, so stop() reaches the scan that run() is blocked in, and a
     * later run() reuses it.
     */
    private final DeviceScanner scanner = new DeviceScanner();

    public DeviceFinder setContext(Context context) {
        this.context = context;
        return this;
    }

    public DeviceFinder setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
        return this;
    }

    public DeviceFinder setRandomCode(String randomCode) {
        this.randomCode = randomCode;
        return this;
    }

    public DeviceFinder setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * Once this is set, MAC, SN and random code are no longer consulted.
     */
    public DeviceFinder setFilter(DeviceScanner.Filter filter) {
        this.matcher = DeviceScanner.matcher(filter);
        return this;
    }

    public DeviceFinder setFilterMac(String mac) {
        this.mac = mac;
        return this;
    }

    /**
     * Same field as setFilterMac, so whichever of the two is called last wins.
     */
    public DeviceFinder setDeviceMac(String mac) {
        this.mac = mac;
        return this;
    }

    public DeviceFinder setEventListener(DeviceFindEvents.Listener eventListener) {
        this.eventListener = eventListener;
        return this;
    }

    public DeviceFinder setFinderCallback(FinderCallback finderCallback) {
        this.finderCallback = finderCallback;
        return this;
    }

    public DeviceFinder setCallback(MideaDataCallback<Object> callback) {
        this.callback = callback;
        return this;
    }

    public DeviceFinder setDataCallback(MideaDataCallback<MideaDevice> dataCallback) {
        this.dataCallback = dataCallback;
        return this;
    }

    /**
     * A stopped scan ends without calling either callback, because the scanner reports nothing
     * once stopped.
     */
    public void stop() {
        scanner.stop();
    }

    /**
     * Only the first non-empty key is checked, and case is ignored. With mac "AA:BB" and an SN
     * both set, a report with mac "aa:bb" matches whatever its SN is. With mac empty and SN "X1",
     * a report with SN "x1" matches. With no filter and no key, nothing matches and the scan runs
     * to its timeout.
     */
    private boolean matches(DeviceScanResult result) {
        if (matcher != null) {
            return matcher.matches(result);
        }
        if (!TextUtils.isEmpty(mac)) {
            return mac.equalsIgnoreCase(result.getMac());
        }
        if (!TextUtils.isEmpty(deviceSn)) {
            return deviceSn.equalsIgnoreCase(result.getDeviceSN());
        }
        return !TextUtils.isEmpty(randomCode) && randomCode.equalsIgnoreCase(result.getRandomCode());
    }

    @Override
    public void run() {
        // findOnce makes the scanner stop at the first match. The anonymous matcher delegates to
        // this finder's matches() rather than copying its keys.
        scanner.setContext(context).setTimeout(timeout).setFindOnce(true).setMatcher(
                new DeviceScanner.ScanResultFilter() {
                    @Override
                    public boolean matches(DeviceScanResult result) {
                        return DeviceFinder.this.matches(result);
                    }
                });
        // Both callbacks get each event, the raw callback first.
        scanner.setCallback(new MideaDataCallback<DeviceScanResult>() {
            @Override
            public void onComplete(DeviceScanResult result) {
                if (callback != null) {
                    callback.onComplete(result);
                }
                if (dataCallback != null) {
                    // The data callback gets a new device with only SN, ID and SSID copied from
                    // the report. Every other field keeps its default.
                    MideaDevice device = new MideaDevice();
                    device.setDeviceSN(result.getDeviceSN());
                    device.setDeviceID(result.getDeviceID());
                    device.setDeviceSSID(result.getDeviceSSID());
                    dataCallback.onComplete(device);
                }
            }

            @Override
            public void onError(MideaErrorMessage error) {
                if (callback != null) {
                    callback.onError(error);
                }
                if (dataCallback != null) {
                    dataCallback.onError(error);
                }
            }
        });
        // Blocks the calling thread for the whole scan.
        scanner.run();
    }
}
