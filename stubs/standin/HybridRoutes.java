// Stand-in server routes of the hybrid part's Tuya account (hybrid.tuya.Action): /ai-app/user/tuya/info
// gives the signed-in account's Tuya token (issued once per account, AES-encrypted with the app's key
// where that key works, else as issued) and the Tuya home id it was told; /tuya/homeId stores that id;
// /tuya/log keeps the Tuya errors the app reports (logs()).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.intelligent.util.ciphers.Aes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class HybridRoutes implements AppServer.Part {
    private static final List<String> LOGS = new ArrayList<>();
    private String token;
    private long homeId;

    /** The Tuya errors the app reported, as "code:message", oldest first. */
    public static synchronized List<String> logs() {
        return new ArrayList<>(LOGS);
    }

    @Override
    public synchronized String route(AppServer server, String path, Map<String, String> p, JsonElement json) {
        switch (path) {
            case "/ai-app/user/tuya/info": {
                if (token == null) {
                    token = UUID.randomUUID().toString();
                }
                String encrypted = Aes.INSTANCE.aesEncrypt(token);
                JsonObject info = new JsonObject();
                info.addProperty("tuyaTk", encrypted != null ? encrypted : token);
                info.addProperty("tuyaHomeId", homeId);
                return server.ok(info);
            }
            case "/ai-app/user/tuya/homeId":
                homeId = Long.parseLong(p.getOrDefault("homeId", "0"));
                return server.ok(new JsonObject());
            case "/ai-app/user/tuya/log":
                synchronized (HybridRoutes.class) {
                    LOGS.add(p.get("errorCode") + ":" + p.get("errorMsg"));
                }
                return server.ok(new JsonObject());
            default:
                return null;
        }
    }
}
