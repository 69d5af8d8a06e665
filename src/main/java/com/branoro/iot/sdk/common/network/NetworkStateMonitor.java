/*
 * Watches connectivity for a subclass-defined network request and reports each change through
 * onNetworkChanged. register first reports a disconnected state unless the held NetworkInfo is
 * CONNECTED, then on Lollipop and later registers a callback that records the current Network and
 * forwards availability and loss.
 */
package com.branoro.iot.sdk.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

abstract class NetworkStateMonitor {

    /**
     * Volatile so values written from the callback thread are visible to readers on other threads.
     */
    volatile Network network;
    volatile NetworkInfo networkInfo;
    Context context;

    private ConnectivityManager connectivityManager;
    private android.net.ConnectivityManager.NetworkCallback networkCallback;

    NetworkStateMonitor(Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    void setNetworkInfo(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    protected abstract NetworkRequest createNetworkRequest();

    protected abstract void onNetworkChanged(boolean isConnected, NetworkInfo networkInfo);

    public Network getNetwork() {
        return network;
    }

    /**
     * check whether it is connected
     */
    public boolean isConnected() {
        // Copied to a local so the null check and isConnected() see the same object even if the
        // field changes concurrently.
        NetworkInfo networkInfo = this.networkInfo;
        return networkInfo != null && networkInfo.isConnected();
    }

    void register() {
        if (networkInfo == null || networkInfo.getState() != NetworkInfo.State.CONNECTED) {
            onNetworkChanged(false, null);
        }
        // Below Lollipop no callback is registered, so only the initial disconnected report can
        // occur.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    NetworkStateMonitor.this.network = network;

                    //NetworkInfo from connectivityManager
                    if (network != null) {
                        // The lookup may yield null; it is passed on unchanged.
                        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                        onNetworkChanged(true, networkInfo);
                    }
                }

                @Override
                public void onLost(Network network) {
                    // Cleared before reporting, so getNetwork returns null inside
                    // onNetworkChanged.
                    NetworkStateMonitor.this.network = null;
                    onNetworkChanged(false, null);
                }
            };
            connectivityManager.registerNetworkCallback(createNetworkRequest(), networkCallback);
        }
    }
}
