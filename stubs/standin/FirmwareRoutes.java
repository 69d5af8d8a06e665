// Stand-in server routes of the firmware part (firmware.config.Action): /ai-app/ota/check compares
// the version a device reports with the newest firmware released for its product and type;
// /ai-app/ota/status tells whether a bound device is updating. Firmware is released with release().
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.Map;

public final class FirmwareRoutes implements AppServer.Part {
    /** Newest firmware per "productId:type". */
    private static final Map<String, JsonObject> RELEASES = new HashMap<>();

    /** Releases firmware for a product's firmware type; a later release replaces an earlier one. */
    public static synchronized void release(int productId, String type, String version, String url,
                                            long totalLength, String information, String sign) {
        JsonObject report = new JsonObject();
        report.addProperty("releaseTime", System.currentTimeMillis());
        report.addProperty("totalLength", totalLength);
        report.addProperty("version", version);
        report.addProperty("information", information);
        report.addProperty("url", url);
        report.addProperty("sign", sign);
        RELEASES.put(productId + ":" + type, report);
    }

    @Override
    public String route(AppServer server, String path, Map<String, String> p, JsonElement json) {
        switch (path) {
            case "/ai-app/ota/check": {
                JsonObject report;
                synchronized (FirmwareRoutes.class) {
                    report = RELEASES.get(p.get("productId") + ":" + p.get("type"));
                }
                JsonObject answer = new JsonObject();
                boolean latest = report == null || compare(report.get("version").getAsString(), p.getOrDefault("version", "")) <= 0;
                answer.addProperty("isLatest", latest);
                if (!latest) {
                    answer.add("report", report);
                }
                return server.ok(answer);
            }
            case "/ai-app/ota/status": {
                if (AppServer.find(server.equips, "sn", p.get("sn")) == null) {
                    return server.wrap(-12, "设备不存在", null);
                }
                JsonObject status = new JsonObject();
                status.addProperty("mcuStatus", 0);
                return server.ok(status);
            }
            default:
                return null;
        }
    }

    /** Compares dotted versions number by number ("1.10" is newer than "1.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Long.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        String digits = parts[i].replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
