// Stand-in for an appliance of the vendor whose Wi-Fi provisioning SDK is com.branoro.iot.sdk, in
// pairing (AP) mode: the device end of that SDK's exchange, on 127.0.0.1. It answers discovery
// probes (UDP; it sets the SDK's setting "branoro.discovery" to itself) with its report, and the
// SDK's channel (TCP, com.branoro.iot.sdk.common.Datagram frames): 0x43 takes the ID written,
// 0x20 gives type and subtype, 0x68 takes the router, 0x81 leaves AP mode and joins that router if
// it is the one the device can see with the right password. Joined, it reports itself there and
// comes online at the app's server under its ID (SoftApDevice.isOnline); otherwise it goes silent.
package standin;

import com.branoro.iot.sdk.common.Datagram;
import com.branoro.iot.sdk.local.broadcast.DeviceBroadcastManager;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class MideaApDevice implements AutoCloseable {
    private final String sn;
    private final String ssid;
    private final byte type;
    private final String routerSsid;
    private final String routerPassword;
    private final DatagramSocket discovery;
    private final ServerSocket channel;
    private volatile String id = "0";
    private volatile String[] router;
    private volatile boolean pairing = true;
    private volatile boolean joined;

    /** A device with this SN, AP name and type, in reach of one router (ssid, password). */
    public MideaApDevice(String sn, String ssid, int type, String routerSsid, String routerPassword) throws IOException {
        this.sn = sn;
        this.ssid = ssid;
        this.type = (byte) type;
        this.routerSsid = routerSsid;
        this.routerPassword = routerPassword;
        InetAddress host = InetAddress.getByName("127.0.0.1");
        discovery = new DatagramSocket(0, host);
        channel = new ServerSocket(0, 4, host);
        System.setProperty(DeviceBroadcastManager.DISCOVERY_SETTING, "127.0.0.1:" + discovery.getLocalPort());
        start(this::answerProbes, "midea-device-discovery");
        start(this::acceptChannels, "midea-device-channel");
    }

    /** The ID the app gave it ("0" before). */
    public String id() {
        return id;
    }

    private static void start(Runnable body, String name) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
    }

    private void answerProbes() {
        byte[] buffer = new byte[512];
        while (!discovery.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                discovery.receive(in);
                if (!pairing && !joined) {
                    continue;
                }
                JSONObject report = new JSONObject().put("ssid", ssid).put("sn", sn).put("id", id)
                        .put("type", type & 0xff).put("subType", 0).put("udpVersion", 1)
                        .put("port", channel.getLocalPort());
                byte[] out = report.toString().getBytes(StandardCharsets.UTF_8);
                discovery.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
            } catch (IOException | org.json.JSONException e) {
                if (discovery.isClosed()) {
                    return;
                }
            }
        }
    }

    private void acceptChannels() {
        while (!channel.isClosed()) {
            try (Socket socket = channel.accept()) {
                serve(socket);
            } catch (IOException e) {
                if (channel.isClosed()) {
                    return;
                }
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        byte[] header = new byte[Datagram.HEADER_LENGTH];
        while (pairing) {
            in.readFully(header);
            byte[] frame = new byte[Datagram.frameLength(header)];
            System.arraycopy(header, 0, frame, 0, header.length);
            in.readFully(frame, header.length, frame.length - header.length);
            Datagram request = Datagram.parse(frame);
            String[] fields = new String(request.getPayload(), StandardCharsets.UTF_8).split("\n");
            byte[] reply;
            switch (request.getMessageType()) {
                case 0x43:
                    id = fields[1];
                    reply = id.getBytes(StandardCharsets.UTF_8);
                    break;
                case 0x20:
                    reply = new byte[]{type, 0, 0};
                    break;
                case 0x68:
                    router = fields;
                    reply = new byte[]{0};
                    break;
                case 0x81:
                    pairing = false;
                    String[] given = router;
                    joined = given != null && given[0].equals(routerSsid) && given[1].equals(routerPassword);
                    if (joined) {
                        SoftApDevice.online(id);
                    }
                    return;
                default:
                    continue;
            }
            Datagram answer = Datagram.build(reply, (short) (0x8000 | request.getMessageType()),
                    request.getMessageId(), request.getDeviceSn(), false, false);
            out.write(answer.toBytes());
            out.flush();
        }
    }

    @Override
    public void close() throws IOException {
        System.clearProperty(DeviceBroadcastManager.DISCOVERY_SETTING);
        discovery.close();
        channel.close();
    }
}
