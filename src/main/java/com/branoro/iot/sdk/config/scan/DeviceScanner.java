/*
 * A caller sets context, timeout, filter, findOnce and callback, then calls run() on a thread it
 * can block. Another thread ends the loop with stop() through a volatile flag. Reports arrive on
 * the broadcast manager's listener and are queued, so filtering and callbacks happen on the run()
 * thread. A run that matched nothing and was not stopped ends with exactly one timeout error. A
 * stopped run reports nothing.
 */
package com.branoro.iot.sdk.config.scan;

import android.content.Context;

import com.branoro.iot.sdk.MideaDataCallback;
import com.branoro.iot.sdk.common.ErrorCodes;
import com.branoro.iot.sdk.entity.MideaErrorMessage;
import com.branoro.iot.sdk.local.broadcast.DeviceBroadcastManager;
import com.branoro.iot.sdk.local.broadcast.DeviceScanResult;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Looks for devices on the phone's network: run() probes once a second through
 * DeviceBroadcastManager and blocks until a report passes the filter (onComplete with the
 * DeviceScanResult), stop() or the timeout (onError). With findOnce off every passing report is
 * handed on until the time is up.
 */
public class DeviceScanner implements Runnable {

    public interface Filter {
        boolean accept(DeviceScanResult result);
    }

    public interface ScanResultFilter {
        boolean matches(DeviceScanResult result);
    }

    public interface ScanFilter extends ScanResultFilter {
    }

    private Context context;
    /**
     * DeviceFinder always overrides this with its own timeout.
     */
    private long timeout = 30 * 1000;
    private ScanResultFilter filter;
    private boolean findOnce = true;
    /**
     * Raw type: run() passes DeviceScanResult objects to onComplete and a MideaErrorMessage to
     * onError.
     */
    private MideaDataCallback callback;
    /**
     * Volatile so a stop() from another thread is seen by the loop. A stop() made before run()
     * makes that run return at once with no callback; run() then clears the flag.
     */
    private volatile boolean stopped;

    public DeviceScanner setContext(Context context) {
        this.context = context;
        return this;
    }

    public DeviceScanner setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public DeviceScanner setFilter(Filter filter) {
        this.filter = matcher(filter);
        return this;
    }

    /** The filter as a matcher of scan results. */
    static ScanResultFilter matcher(final Filter filter) {
        return new ScanResultFilter() {
            @Override
            public boolean matches(DeviceScanResult result) {
                return filter.accept(result);
            }
        };
    }

    public DeviceScanner setFilter(ScanFilter filter) {
        this.filter = filter;
        return this;
    }

    /**
     * Package-private: DeviceFinder installs its own matching rule through it.
     */
    DeviceScanner setMatcher(ScanResultFilter filter) {
        this.filter = filter;
        return this;
    }

    /**
     * When false, every matching report goes to onComplete until the timeout or stop(), and no
     * error follows if at least one matched.
     */
    public DeviceScanner setFindOnce(boolean findOnce) {
        this.findOnce = findOnce;
        return this;
    }

    public DeviceScanner setCallback(MideaDataCallback callback) {
        this.callback = callback;
        return this;
    }

    public void stop() {
        stopped = true;
    }

    @Override
    public void run() {
        // A fresh queue for each run, so reports from an earlier run are never seen. The queue is
        // unbounded and the listener only adds to it, so the broadcast side never waits on the
        // filter or the callback.
        final BlockingQueue<DeviceScanResult> reports = new LinkedBlockingQueue<>();
        DeviceBroadcastManager.Listener listener = new DeviceBroadcastManager.Listener() {
            @Override
            public void onScanResult(DeviceScanResult result) {
                reports.add(result);
            }
        };
        DeviceBroadcastManager manager = DeviceBroadcastManager.getInstance();
        manager.addListener(listener);
        boolean found = false;
        boolean cancelled = false;
        try {
            long end = System.currentTimeMillis() + timeout;
            // Starting at 0 makes the first pass probe at once, and later probes come at least
            // 1000 ms apart. With a 3000 ms timeout, probes go out at about 0, 1000 and 2000 ms.
            long nextProbe = 0;
            while (!stopped && System.currentTimeMillis() < end) {
                if (System.currentTimeMillis() >= nextProbe) {
                    manager.probe();
                    nextProbe = System.currentTimeMillis() + 1000;
                }
                // The 200 ms poll bounds how long the loop takes to notice stop() or the end time.
                DeviceScanResult result = reports.poll(200, TimeUnit.MILLISECONDS);
                // A null filter accepts every report.
                if (result != null && (filter == null || filter.matches(result))) {
                    found = true;
                    if (callback != null) {
                        callback.onComplete(result);
                    }
                    if (findOnce) {
                        // Returning here still runs finally, which removes the listener. The error
                        // check below is skipped, so no timeout error follows a match.
                        return;
                    }
                }
            }
        } catch (InterruptedException e) {
            // An interrupt counts as a stop, so no timeout error is reported.
            stopped = true;
        } finally {
            // The listener is removed on every exit path, so later reports are not queued for a
            // finished run.
            manager.removeListener(listener);
            // The flag is captured before it is reset, so the error check below still knows
            // whether stop() or an interrupt ended the loop.
            cancelled = stopped;
            stopped = false;
        }
        // Reached only when time ran out, nothing matched and the run was not stopped.
        if (!cancelled && !found && callback != null) {
            callback.onError(new MideaErrorMessage(ErrorCodes.ErrorCode.FIND_DEVICE_TIMEOUT, "Find device timeout"));
        }
    }
}
