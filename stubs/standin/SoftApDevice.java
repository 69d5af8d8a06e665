// Stand-in for a Wi-Fi appliance in pairing (soft-AP) mode, the device end of the app's UDP soft-AP
// exchange (kernel/bind/util/SetupApHelper). It listens on 127.0.0.1 and answers each datagram:
// command 1 gives its SN (cpuId) and product sign; command 2 takes the home network (ssid/passwd,
// Base64; with cryptoType 1 AES-encrypted under the MD5 of its SN) and joins it if it is the router
// the device can see with the right password (else errNo 104 no such network, 105 wrong password),
// then comes online at the app's server (isOnline); command 3 leaves pairing mode.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.netease.intelligent.util.ciphers.Aes;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SoftApDevice implements AutoCloseable {
    private static final Set<String> ONLINE = ConcurrentHashMap.newKeySet();

    private final Gson gson = new Gson();
    private final DatagramSocket socket;
    private final String sn;
    private final String productSign;
    private final String routerSsid;
    private final String routerPassword;
    private volatile boolean pairing = true;

    /** A device with this SN and sign, in reach of one router (ssid, password). */
    public SoftApDevice(String sn, String productSign, String routerSsid, String routerPassword) throws IOException {
        this.sn = sn;
        this.productSign = productSign;
        this.routerSsid = routerSsid;
        this.routerPassword = routerPassword;
        socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "soft-ap-device");
        thread.setDaemon(true);
        thread.start();
    }

    public String ip() {
        return "127.0.0.1";
    }

    public int port() {
        return socket.getLocalPort();
    }

    public boolean isPairing() {
        return pairing;
    }

    /** Whether the device with this SN has joined a network and reached the server. */
    public static boolean isOnline(String sn) {
        return sn != null && ONLINE.contains(sn);
    }

    /** Brings the device with this SN online at the app's server. */
    static void online(String sn) {
        ONLINE.add(sn);
    }

    private void serve() {
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                socket.receive(in);
                JsonObject request = gson.fromJson(new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8), JsonObject.class);
                byte[] out = gson.toJson(answer(request)).getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
            } catch (IOException | RuntimeException e) {
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    private JsonObject answer(JsonObject request) {
        int cmd = request.get("cmdId").getAsInt();
        JsonObject reply = new JsonObject();
        reply.addProperty("cmdId", cmd);
        reply.addProperty("ver", request.get("ver").getAsInt());
        reply.addProperty("cryptoType", 0);
        reply.addProperty("timeStamp", System.currentTimeMillis() / 1000);
        if (cmd == 1) {
            JsonObject info = new JsonObject();
            info.addProperty("cpuId", sn);
            info.addProperty("productSign", productSign);
            reply.addProperty("msgContent", info.toString());
        } else if (cmd == 2) {
            String content = request.get("msgContent").getAsString();
            if (request.get("cryptoType").getAsInt() == 1) {
                content = Aes.INSTANCE.aesDecrypt(content, Aes.INSTANCE.md5(sn));
            }
            JsonObject wifi = gson.fromJson(content, JsonObject.class);
            String ssid = decode(wifi.get("ssid").getAsString());
            String password = decode(wifi.get("passwd").getAsString());
            if (!ssid.equals(routerSsid)) {
                reply.addProperty("msgContent", fail(104, "ssid not found"));
            } else if (!password.equals(routerPassword)) {
                reply.addProperty("msgContent", fail(105, "password invalid"));
            } else {
                pairing = false;
                online(sn);
            }
        } else if (cmd == 3) {
            pairing = false;
        }
        return reply;
    }

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private static String fail(int errNo, String errMsg) {
        JsonObject fail = new JsonObject();
        fail.addProperty("errNo", errNo);
        fail.addProperty("errMsg", errMsg);
        return fail.toString();
    }

    @Override
    public void close() {
        socket.close();
    }
}
