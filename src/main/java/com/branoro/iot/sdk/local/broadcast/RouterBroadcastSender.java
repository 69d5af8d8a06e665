/*
 * Repeats one JSON router message over UDP to the discovery address every 500 ms from a daemon
 * thread until stop closes its socket. A new send first closes the previous socket, which ends
 * that earlier loop.
 */
package com.branoro.iot.sdk.local.broadcast;

import com.branoro.iot.sdk.common.utils.HexFormatter;
import com.branoro.iot.sdk.common.utils.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;

/**
 * Sends the router (SSID, password, random code as hex) to devices listening on the discovery
 * address, twice a second until stop().
 */
public class RouterBroadcastSender {
    /**
     * Volatile so stop, called from another thread, sees the socket that send opened.
     */
    private volatile DatagramSocket socket;

    public void send(String ssid, String password, byte[] randomCode) throws IOException, JSONException {
        stop();
        JSONObject json = new JSONObject();
        json.put("ssid", ssid).put("password", password).put("randomCode", HexFormatter.toHexString(randomCode));
        // Built once; every packet carries the same bytes.
        final byte[] message = json.toString().getBytes(StandardCharsets.UTF_8);
        final DatagramSocket socket = new DatagramSocket();
        socket.setBroadcast(true);
        this.socket = socket;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Ends once stop closes the socket, either at this check or when the next send
                // throws, which is logged.
                while (!socket.isClosed()) {
                    try {
                        socket.send(new DatagramPacket(message, message.length,
                                DeviceBroadcastManager.discoveryAddress()));
                        Thread.sleep(500);
                    } catch (IOException | InterruptedException e) {
                        Logger2.warn("Router broadcast stopped: " + e);
                        return;
                    }
                }
            }
        }, "Router_Broadcast_Sender");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        // Copied to a local so the null check and close act on the same socket.
        DatagramSocket socket = this.socket;
        if (socket != null) {
            socket.close();
            this.socket = null;
        }
    }
}
