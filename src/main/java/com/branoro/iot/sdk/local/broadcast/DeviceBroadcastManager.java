/*
 * Runs UDP discovery on one shared socket: startListenReceivePort opens it and starts a daemon
 * receiver thread that parses each reply into a DeviceScanResult and passes it to every listener,
 * on that thread. probe sends through the same socket, so replies come back to it, and the scan
 * thread calls probe once a second. The socket field is guarded by this object's lock.
 */
package com.branoro.iot.sdk.local.broadcast;

import android.content.Context;

import com.branoro.iot.sdk.common.utils.Logger2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Device discovery over UDP. The receive port is a socket that sends discovery probes to the
 * discovery address and hands every device report it gets back to the listeners. The address is
 * the setting (system property) "branoro.discovery", host:port, by default the broadcast address
 * on port 6445.
 */
public class DeviceBroadcastManager {
    public static final String DISCOVERY_SETTING = "branoro.discovery";
    private static final String DEFAULT_DISCOVERY = "255.255.255.255:6445";
    private static final byte[] PROBE = "scan".getBytes(StandardCharsets.UTF_8);
    private static final DeviceBroadcastManager INSTANCE = new DeviceBroadcastManager();

    public interface Listener {
        void onScanResult(DeviceScanResult result);
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private DatagramSocket socket;
    private volatile boolean scanning;
    /**
     * The scan loop runs only while it is the thread stored here, so a loop still sleeping after a
     * stop and restart exits when it wakes rather than probing beside the new one.
     */
    private volatile Thread scanThread;

    public static DeviceBroadcastManager getInstance() {
        return INSTANCE;
    }

    /**
     * Where probes and router broadcasts go.
     */
    public static InetSocketAddress discoveryAddress() {
        String setting = System.getProperty(DISCOVERY_SETTING, DEFAULT_DISCOVERY);
        int colon = setting.lastIndexOf(':');
        return new InetSocketAddress(setting.substring(0, colon), Integer.parseInt(setting.substring(colon + 1)));
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public synchronized void startListenReceivePort() {
        // Already open means nothing to do, which lets probe call this before every send.
        if (socket != null) {
            return;
        }
        try {
            // The receiver captures this local, not the field, so it keeps reading its own socket
            // after the field is cleared.
            final DatagramSocket socket = new DatagramSocket();
            socket.setBroadcast(true);
            this.socket = socket;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    receive(socket);
                }
            }, "Device_Broadcast_Receiver");
            thread.setDaemon(true);
            thread.start();
        } catch (IOException e) {
            Logger2.warn("Open receive port failed: " + e);
        }
    }

    public synchronized void stopListenReceivePort() {
        if (socket != null) {
            // Closing makes the blocked receive throw, which ends the receiver thread.
            socket.close();
            socket = null;
        }
    }

    /**
     * Probes once a second until stopScanDevice().
     */
    public void startScanDevice(Context context) {
        if (scanning) {
            return;
        }
        scanning = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (scanning && scanThread == Thread.currentThread()) {
                    probe();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "Device_Broadcast_Scanner");
        thread.setDaemon(true);
        scanThread = thread;
        thread.start();
    }

    public void stopScanDevice() {
        // The scan thread exits at its next loop check, after at most one second's sleep.
        scanning = false;
    }

    /**
     * Sends one probe through the receive port, opening it if needed.
     */
    public void probe() {
        startListenReceivePort();
        DatagramSocket socket;
        // The field is not volatile, so it is read under the lock, then used unlocked so a send
        // does not hold the lock.
        synchronized (this) {
            socket = this.socket;
        }
        if (socket == null) {
            return;
        }
        try {
            socket.send(new DatagramPacket(PROBE, PROBE.length, discoveryAddress()));
        } catch (IOException | RuntimeException e) {
            Logger2.warn("Send discovery probe failed: " + e);
        }
    }

    private void receive(DatagramSocket socket) {
        // One buffer serves every packet; each is copied into a String before the next receive,
        // and longer datagrams are cut to 2048 bytes.
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                DeviceScanResult result = DeviceScanResult.parse(
                        new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8),
                        packet.getAddress().getHostAddress());
                if (result != null) {
                    for (Listener listener : listeners) {
                        listener.onScanResult(result);
                    }
                }
            } catch (IOException e) {
                return;
            }
        }
    }
}
