/*
 * Each connect() starts a daemon thread that opens the socket, announces it to the datagram
 * listeners (onOpen) and then to the connection listeners, and reads frames until the socket fails
 * or closes. disconnect() sets the closed flag before closing, so the reader ends without onError
 * and without reconnecting. send() may be called from any thread, and writes are serialized on
 * this object. Every close goes through close(socket), which notifies the connection listeners
 * once per socket.
 */
package com.branoro.iot.sdk.local;

import com.branoro.iot.sdk.common.Datagram;
import com.branoro.iot.sdk.common.utils.Logger2;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A TCP channel to one device. connect() runs on its own thread and reports to the listeners;
 * datagrams read from the device go to the datagram listeners. With auto reconnect on, a channel
 * the device drops is opened again once.
 */
public class Connection {
    /**
     * When this expires, socket.connect throws SocketTimeoutException, an IOException, so
     * listeners get -2.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    /**
     * Shared by all connections: the first one gets 1. The ID names the reader thread.
     */
    private static final AtomicInteger CHANNEL_ID = new AtomicInteger();

    /**
     * Connection events. Tasks follow connect and disconnect; requests only the drop.
     */
    public interface DisconnectListener {
        default void onConnected(Connection connection) {
        }

        default void onConnectFailed(Connection connection, int result) {
        }

        default void onDisconnected(Connection connection) {
        }

        default void onDisconnect(Connection connection) {
        }
    }

    public interface DatagramListener {
        void onOpen(Connection connection);

        void onError(Connection connection, int code);

        void onDatagram(Connection connection, Datagram datagram);
    }

    /**
     * Copy-on-write lists let listeners be added or removed from another thread while a reader
     * thread iterates them.
     */
    private final List<DisconnectListener> listeners = new CopyOnWriteArrayList<>();
    private final List<DatagramListener> datagramListeners = new CopyOnWriteArrayList<>();
    private final int channelId = CHANNEL_ID.incrementAndGet();
    private final String deviceSn;
    private volatile String deviceId;
    /**
     * On by default. It is cleared just before the reconnect, so a channel is reopened at most
     * once until setAutoReconnect(true) is called again.
     */
    private volatile boolean autoReconnect = true;
    /**
     * Set only by disconnect() and cleared by connect(). It suppresses onError and the reconnect.
     */
    private volatile boolean closed;
    /**
     * Written by the connect thread once the socket is open, and read by send(), isConnected() and
     * disconnect().
     */
    private volatile Socket socket;

    public Connection(String deviceSn, String deviceId) {
        this.deviceSn = deviceSn;
        this.deviceId = deviceId;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public boolean isConnected() {
        // A local copy keeps all three checks on the same socket while another thread replaces the
        // field.
        Socket socket = this.socket;
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    public void addListener(DisconnectListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DisconnectListener listener) {
        listeners.remove(listener);
    }

    public void addDisconnectListener(DisconnectListener listener) {
        listeners.add(listener);
    }

    public void removeDisconnectListener(DisconnectListener listener) {
        listeners.remove(listener);
    }

    public void addDatagramListener(DatagramListener listener) {
        datagramListeners.add(listener);
    }

    public void removeDatagramListener(DatagramListener listener) {
        datagramListeners.remove(listener);
    }

    /**
     * Reports onConnected, or onConnectFailed with -2 for an I/O error and -1 for a bad address.
     */
    public void connect(final String ip, final int port) {
        // Cleared so a connect() after disconnect() is not taken as closed.
        closed = false;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
                } catch (IOException | IllegalArgumentException e) {
                    Logger2.warn("Connect " + ip + ":" + port + " failed: " + e);
                    for (DisconnectListener listener : listeners) {
                        // For example, port 70000 makes InetSocketAddress throw
                        // IllegalArgumentException, so listeners get -1. A refused connection is
                        // an IOException and gives -2.
                        listener.onConnectFailed(Connection.this, e instanceof IOException ? -2 : -1);
                    }
                    return;
                }
                // Published before the closed check, so a disconnect() that arrives after this
                // line finds and closes the socket.
                Connection.this.socket = socket;
                // disconnect() was called while connecting. close() fires onDisconnected and
                // onDisconnect, and listeners then also get onConnectFailed with -2.
                if (closed) {
                    close(socket);
                    for (DisconnectListener listener : listeners) {
                        listener.onConnectFailed(Connection.this, -2);
                    }
                    return;
                }
                // Datagram listeners hear onOpen before connection listeners hear onConnected.
                for (DatagramListener listener : datagramListeners) {
                    listener.onOpen(Connection.this);
                }
                for (DisconnectListener listener : listeners) {
                    listener.onConnected(Connection.this);
                }
                // Blocks until the socket fails or is closed, and read() closes it before
                // returning.
                read(socket);
                // For example, the device drops the link: read() fires the disconnect events, then
                // one new connect() to the same address starts on a new thread while this one
                // ends. If that link drops too, autoReconnect is now false and the channel stays
                // closed.
                if (!closed && autoReconnect) {
                    autoReconnect = false;
                    connect(ip, port);
                }
            }
        }, "Device_Channel_" + channelId);
        // A daemon thread, so an open channel does not keep the JVM running.
        thread.setDaemon(true);
        thread.start();
    }

    private void read(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // One header buffer is reused for every frame.
            byte[] header = new byte[Datagram.HEADER_LENGTH];
            while (true) {
                // readFully blocks until the whole header arrives. When the device closes the
                // stream it throws EOFException, an IOException, which ends the loop.
                in.readFully(header);
                // The length is that of the whole frame, header included, so a value below the
                // header length cannot be a frame.
                int length = Datagram.frameLength(header);
                if (length < Datagram.HEADER_LENGTH) {
                    throw new IOException("Frame illegal");
                }
                byte[] frame = new byte[length];
                // The frame is the header followed by the rest read from the stream. A frame
                // exactly as long as the header reads nothing more.
                System.arraycopy(header, 0, frame, 0, header.length);
                in.readFully(frame, header.length, length - header.length);
                Datagram datagram = Datagram.parse(frame);
                // Listeners run on this reader thread, so a slow listener delays reading the next
                // frame.
                for (DatagramListener listener : datagramListeners) {
                    listener.onDatagram(this, datagram);
                }
            }
        } catch (IOException e) {
            // After disconnect() the read failure is expected, so no error is reported.
            if (!closed) {
                for (DatagramListener listener : datagramListeners) {
                    listener.onError(this, -2);
                }
            }
        }
        // Reached after any failure, and fires the disconnect events unless the socket is already
        // closed.
        close(socket);
    }

    /**
     * Bytes written, or -1 when the channel is closed or the write fails.
     */
    public int send(Datagram datagram) {
        // A local copy, so a concurrent connect() cannot swap the socket between the check and the
        // write.
        Socket socket = this.socket;
        if (socket == null || socket.isClosed()) {
            return -1;
        }
        byte[] bytes = datagram.toBytes();
        try {
            OutputStream out = socket.getOutputStream();
            // Writes from different threads cannot interleave their bytes within a frame.
            synchronized (this) {
                out.write(bytes);
                out.flush();
            }
            return bytes.length;
        } catch (IOException e) {
            Logger2.warn("Send to device " + deviceSn + " failed: " + e);
            // Closing fires the disconnect listeners and also ends the blocked reader.
            close(socket);
            return -1;
        }
    }

    public void disconnect() {
        // The flag is set before closing, so the reader sees it when its read fails and neither
        // reports an error nor reconnects.
        closed = true;
        Socket socket = this.socket;
        if (socket != null) {
            close(socket);
        }
    }

    private void close(Socket socket) {
        // Locking on the socket means that when several threads close at once, only the one that
        // actually closes it goes on to notify.
        synchronized (socket) {
            if (socket.isClosed()) {
                return;
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        // Each listener gets both onDisconnected and onDisconnect, in that order.
        for (DisconnectListener listener : listeners) {
            listener.onDisconnected(this);
            listener.onDisconnect(this);
        }
    }
}
