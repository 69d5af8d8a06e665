// Stand-in for the app's own server (network/API.kt hosts; the kernel.config.Action paths). A plain
// HTTP server on 127.0.0.1 that keeps its state in memory (one account, products, equipment,
// equipment users, measurement data, one family with one room) and answers in the ResponseWrapper
// shape {code, errorMsg, result} the app parses. A request counts as signed in when it carries the
// sign-in cookies ONE_TOKEN_ID and ONE_TOKEN; otherwise the account's paths answer code -1 (the app
// downloads under /down/ need none).
// start() sets the system property "intelligent.server" to its URL, which points the app at it.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class AppServer {
    public static final String SETTING = "intelligent.server";
    private static final long FAMILY_ID = 1L;
    private static final long ROOM_ID = 1L;

    private final HttpServer http;
    final Gson gson = new Gson();

    final JsonObject account = new JsonObject();
    final JsonArray products = new JsonArray();
    final List<JsonObject> equips = new ArrayList<>();
    private final List<JsonObject> equipUsers = new ArrayList<>();
    private final List<JsonObject> data = new ArrayList<>();
    private String sortInfo = null;
    private long rids = 0;

    /** The routes of one app part, each in its own file beside this one. */
    interface Part {
        /** Gives the answer, or null when the path isn't this part's. */
        String route(AppServer server, String path, Map<String, String> p, JsonElement json);

        /** Back to the state of a new server. */
        default void reset() {
        }
    }

    final List<Part> parts = new ArrayList<>();

    private AppServer(HttpServer http) {
        this.http = http;
        resetAccount();
        product(9, "RV02", "扫地机器人", "sweeper");
        product(26, "RV03", "扫地机器人Pro", "sweeper");
        product(3, "KREScales", "体脂秤", "scales");
        product(7, "EP01", "随行按摩仪", "massage");
        product(8, "EP02", "按摩底座", "massage");
        // Flutter device pages (viewType 3): the Tuya socket and the Wi-Fi camera.
        product(41, "TY01", "智能插座", "socket", 1).addProperty("viewType", 3);
        product(42, "MD01", "空调", "aircon", 2);
        product(43, "AL01", "智能灯", "light", 3);
        product(17, "BHR01", "可视洁面仪", "camera").addProperty("viewType", 3);
        parts.add(new FirmwareRoutes());
        parts.add(new SweeperRoutes());
        parts.add(new HybridRoutes());
        parts.add(new HostRoutes());
    }

    /** The routes of one part, to read or set that part's state. */
    public synchronized <T> T part(Class<T> type) {
        for (Part part : parts) {
            if (type.isInstance(part)) return type.cast(part);
        }
        return null;
    }

    private static AppServer current;

    /**
     * Starts on a free port of 127.0.0.1 and points the app at it. While one runs, this gives that
     * one back with its state as new (the app keeps the URL it read first).
     */
    public static synchronized AppServer start() throws IOException {
        if (current == null) {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            current = new AppServer(http);
            http.createContext("/", current::handle);
            http.createContext(SweeperMapRoutes.PATH, SweeperMapRoutes::serve);
            http.start();
        } else {
            synchronized (current) {
                current.resetAccount();
            }
        }
        System.setProperty(SETTING, current.url());
        return current;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        synchronized (AppServer.class) {
            current = null;
        }
        System.clearProperty(SETTING);
        http.stop(0);
    }

    // What the server holds, as the app would read it back.
    public synchronized JsonObject account() {
        return account.deepCopy();
    }

    public synchronized JsonArray equips() {
        return toArray(equips);
    }

    public synchronized JsonArray equipUsers() {
        return toArray(equipUsers);
    }

    public synchronized JsonArray data() {
        return toArray(data);
    }

    public synchronized JsonObject familyInfo() {
        return familyInfoJson();
    }

    private JsonObject product(int id, String model, String name, String type) {
        return product(id, model, name, type, 0);
    }

    private JsonObject product(int id, String model, String name, String type, int vender) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("name", name);
        p.addProperty("displayName", name);
        p.addProperty("type", type);
        p.addProperty("productSign", model);
        p.addProperty("model", model);
        p.addProperty("vender", vender);
        if (vender == 3) {
            p.addProperty("platformProductKey", model);
        }
        p.addProperty("available", true);
        if (type.equals("socket")) {
            // The card's quick button: one on/off command.
            JsonObject command = new JsonObject();
            command.addProperty("type", 0);
            command.addProperty("code", "switch");
            JsonObject config = new JsonObject();
            config.add("quickCommands", new JsonArray());
            config.getAsJsonArray("quickCommands").add(command);
            p.add("config", config);
        }
        if (type.equals("massage")) {
            // The chair's pages its settings link to (consumableUrl, guidanceUrl, instructionUrl).
            JsonObject config = new JsonObject();
            for (String page : new String[]{"consumable", "guidance", "instruction"}) {
                config.addProperty(page + "Url", url() + "/massage/" + page);
            }
            p.add("config", config);
        } else if (type.equals("sweeper")) {
            // The robot's web pages its settings link to (historyUrl: the clean log list, consumableUrl).
            JsonObject config = new JsonObject();
            for (String page : new String[]{"history", "consumable"}) {
                config.addProperty(page + "Url", url() + "/sweeper/" + page);
            }
            p.add("config", config);
        }
        products.add(p);
        return p;
    }

    /** The product with this id, or null. */
    JsonObject productById(String id) {
        for (JsonElement e : products) {
            JsonObject product = e.getAsJsonObject();
            if (product.get("id").getAsString().equals(id)) return product;
        }
        return null;
    }

    private void resetAccount() {
        account.addProperty("uid", "u10001");
        account.addProperty("pid", 10001L);
        account.addProperty("nickname", "");
        account.addProperty("thumbnails", "");
        account.addProperty("accountType", "mobile");
        account.addProperty("welcomeFlg", 0);
        account.addProperty("sex", -1);
        account.addProperty("birthday", -1L);
        equips.clear();
        equipUsers.clear();
        data.clear();
        sortInfo = null;
        parts.forEach(Part::reset);
    }

    private void handle(HttpExchange ex) throws IOException {
        String answer;
        try {
            Map<String, String> params = query(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String body = read(ex.getRequestBody());
            JsonElement json = null;
            if (type != null && type.startsWith("application/json")) {
                json = JsonParser.parseString(body);
            } else {
                params.putAll(query(body));
            }
            String path = ex.getRequestURI().getPath();
            if (path.equals("/ai-app/account/urs/token")) {
                // The sign-in service's own shape: the WeChat exchange is not reachable here.
                answer = "{\"retCode\":503,\"retDesc\":\"服务不可用\",\"result\":\"\"}";
            } else if (!path.equals("/ai-app/product/list") && !path.startsWith("/down/") && !signedIn(ex)) {
                answer = wrap(-1, "未登录", null);
            } else {
                synchronized (this) {
                    answer = route(path, params, json);
                }
            }
        } catch (RuntimeException e) {
            answer = wrap(500, "服务器错误: " + e.getMessage(), null);
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String route(String path, Map<String, String> p, JsonElement json) {
        switch (path) {
            case "/ai-app/account/info":
                return ok(account);
            case "/ai-app/account/update":
                account.addProperty("nickname", p.get("nickname"));
                account.addProperty("sex", Integer.parseInt(p.get("sex")));
                account.addProperty("birthday", Long.parseLong(p.get("birthday")));
                return ok(null);
            case "/ai-app/account/deregister":
                resetAccount();
                return ok(gson.toJsonTree(true));
            case "/ai-app/account/weixin/token":
                return wrap(503, "微信登录不可用", null);
            case "/ai-app/user/agreement/newest/deal":
            case "/ai-app/event/send":
                return ok(null);
            case "/ai-app/product/list":
                return ok(list(products));
            case "/ai-app/ota/info":
            case "/ai-app/ota/sync": {
                JsonObject ota = new JsonObject();
                ota.addProperty("title", "");
                ota.addProperty("content", "");
                return ok(ota);
            }
            case "/ai-app/equip/list":
                return ok(list(toArray(equips)));
            case "/ai-app/equip/status": {
                JsonObject equip = find(equips, "sn", p.get("sn"));
                JsonObject status = new JsonObject();
                status.addProperty("status", equip == null ? (SoftApDevice.isOnline(p.get("sn")) || com.tuya.smart.home.sdk.TuyaCloud.owned(p.get("sn")) != null ? 1 : 0) : equip.get("status").getAsInt());
                return ok(status);
            }
            case "/ai-app/equip/status/quick": {
                JsonArray list = new JsonArray();
                for (JsonObject e : equips) {
                    JsonObject s = new JsonObject();
                    s.addProperty("equipId", e.get("id").getAsString());
                    s.addProperty("onlineStatus", e.get("status").getAsString());
                    list.add(s);
                }
                return ok(list(list));
            }
            case "/ai-app/equip/bind":
                return bind(p);
            case "/ai-app/equip/update/check":
            case "/ai-app/equip/update": {
                JsonObject equip = find(equips, "id", p.get("id"));
                if (equip == null) {
                    return notExist(p.get("id"));
                }
                if (path.endsWith("/update")) {
                    for (String key : new String[]{"name", "alias", "model", "wifiMacAddr", "bluetoothMacAddr"}) {
                        if (p.containsKey(key)) {
                            equip.addProperty(key, p.get(key));
                        }
                    }
                    equip.addProperty("updateTime", System.currentTimeMillis());
                }
                return ok(null);
            }
            case "/ai-app/equip/unbind":
            case "/ai-app/equip/reset": {
                String id = p.get("id");
                if (find(equips, "id", id) == null) {
                    return notExist(id);
                }
                if (path.endsWith("/unbind")) {
                    equips.remove(find(equips, "id", id));
                }
                for (JsonObject user : new ArrayList<>(equipUsers)) {
                    if (id.equals(str(user, "equipId"))) {
                        equipUsers.remove(user);
                        data.removeIf(d -> str(user, "id").equals(str(d, "equipUserId")));
                    }
                }
                return ok(null);
            }
            case "/ai-app/equip/verify": {
                JsonObject equip = find(equips, "sn", p.get("sn"));
                JsonObject verify = new JsonObject();
                verify.addProperty("isAllow", true);
                verify.addProperty("isMine", equip != null);
                verify.addProperty("nickname", account.get("nickname").getAsString());
                return ok(verify);
            }
            case "/ai-app/equip/sort": {
                List<JsonObject> sorted = new ArrayList<>();
                for (JsonElement id : json.getAsJsonArray()) {
                    JsonObject equip = find(equips, "id", id.getAsString());
                    if (equip != null) {
                        sorted.add(equip);
                    }
                }
                equips.removeAll(sorted);
                sorted.addAll(equips);
                equips.clear();
                equips.addAll(sorted);
                return ok(null);
            }
            case "/ai-app/equip/unbind/alert": {
                JsonObject equip = find(equips, "id", p.get("id"));
                if (equip == null) {
                    return notExist(p.get("id"));
                }
                JsonObject alert = new JsonObject();
                alert.addProperty("alertTitle", "解除绑定");
                alert.addProperty("alertContent", "解除绑定后设备的数据将被清除");
                alert.addProperty("okText", "解除绑定");
                alert.addProperty("cancelText", "取消");
                return ok(alert);
            }
            case "/ai-app/equip/user/add":
            case "/ai-app/equip/user/update":
                return put(equipUsers, p, new String[]{"id", "userProfileId", "equipId", "ext", "equipUserId"},
                        new String[]{"syncTime"});
            case "/ai-app/equip/user/delete":
                equipUsers.removeIf(u -> matches(u, p, "id", "equipId", "userProfileId"));
                return ok(null);
            case "/ai-app/equip/user/list":
                return ok(list(toArray(equipUsers)));
            case "/ai-app/data/add":
            case "/ai-app/data/update":
                return put(data, p, new String[]{"id", "equipUserId", "userProfileId", "result", "equipType"},
                        new String[]{"createTime", "updateTime"});
            case "/ai-app/data/delete":
                data.removeIf(d -> matches(d, p, "id", "equipUserId", "userProfileId"));
                return ok(null);
            case "/ai-app/data/list": {
                long time = Long.parseLong(p.getOrDefault("time", "0"));
                JsonArray list = new JsonArray();
                for (JsonObject d : data) {
                    if (Math.max(num(d, "createTime"), num(d, "updateTime")) >= time) {
                        list.add(d.deepCopy());
                    }
                }
                return ok(list(list));
            }
            case "/ai-app/family/info":
                return ok(familyInfoJson());
            case "/ai-app/family/get":
                if (Long.parseLong(p.get("id")) != FAMILY_ID) {
                    return wrap(404, "家庭不存在", null);
                }
                return ok(family());
            case "/ai-app/family/sort":
                sortInfo = json.getAsJsonObject().get("info").getAsString();
                return ok(null);
            case "/ai-app/family/env": {
                JsonObject env = new JsonObject();
                env.addProperty("familyId", FAMILY_ID);
                JsonArray list = new JsonArray();
                JsonObject room = new JsonObject();
                room.addProperty("familyId", FAMILY_ID);
                room.addProperty("roomId", ROOM_ID);
                room.addProperty("roomName", "客厅");
                room.addProperty("statusText", equips.size() + "个设备");
                list.add(room);
                env.add("list", list);
                return ok(env);
            }
            case "/ai-app/notice":
                return ok(new JsonObject());
            case "/ai-app/family/invite/unread":
                return wrap(0, null, gson.toJsonTree(0));
            default:
                for (Part part : parts) {
                    String answer = part.route(this, path, p, json);
                    if (answer != null) {
                        return answer;
                    }
                }
                return wrap(404, "无此接口: " + path, null);
        }
    }

    private String bind(Map<String, String> p) {
        String sn = p.getOrDefault("sn", "");
        if (!sn.isEmpty() && find(equips, "sn", sn) != null) {
            return wrap(1001, "设备已被绑定", null);
        }
        JsonObject equip = new JsonObject();
        String id = p.getOrDefault("id", "");
        equip.addProperty("id", id.isEmpty() ? UUID.randomUUID().toString() : id);
        int productId = Integer.parseInt(p.getOrDefault("productId", "0"));
        equip.addProperty("productId", productId);
        // The equipment carries its product's vender (1 Tuya, 2 the vendor SDK, 3 Aliyun).
        JsonObject product = productById(String.valueOf(productId));
        if (product != null) {
            equip.add("vender", product.get("vender"));
        }
        // The server's key of the equipment in its family (the app stores it as the local key).
        equip.addProperty("rid", 100 + ++rids);
        for (String key : new String[]{"name", "alias", "sn", "model", "type", "wifiMacAddr", "bluetoothMacAddr"}) {
            equip.addProperty(key, p.getOrDefault(key, ""));
        }
        equip.addProperty("account", account.get("pid").getAsLong());
        // The one who binds it owns it and may share it (Equip.MASTER_SHAREEQUIP).
        equip.addProperty("bindType", 1);
        equip.addProperty("familyId", FAMILY_ID);
        equip.addProperty("roomId", ROOM_ID);
        equip.addProperty("roomName", "客厅");
        equip.addProperty("status", 1);
        long now = System.currentTimeMillis();
        equip.addProperty("createTime", now);
        equip.addProperty("updateTime", now);
        equips.add(equip);
        return ok(equip);
    }

    /** Adds the item or, when one with its id is held, updates it with the fields sent. */
    private String put(List<JsonObject> items, Map<String, String> p, String[] strings, String[] longs) {
        String id = p.get("id");
        if (id == null || id.isEmpty()) {
            return wrap(400, "缺少id", null);
        }
        JsonObject item = find(items, "id", id);
        if (item == null) {
            item = new JsonObject();
            items.add(item);
        }
        for (String key : strings) {
            if (p.containsKey(key)) {
                item.addProperty(key, p.get(key));
            }
        }
        for (String key : longs) {
            if (p.containsKey(key)) {
                item.addProperty(key, Long.parseLong(p.get(key)));
            }
        }
        return ok(null);
    }

    private JsonObject family() {
        JsonObject room = new JsonObject();
        room.addProperty("id", ROOM_ID);
        room.addProperty("familyId", FAMILY_ID);
        room.addProperty("name", "客厅");
        room.addProperty("icon", 0);
        JsonArray familyEquips = new JsonArray();
        for (JsonObject e : equips) {
            JsonObject fe = new JsonObject();
            fe.add("id", e.get("rid"));
            fe.addProperty("equipId", e.get("id").getAsString());
            fe.addProperty("familyId", FAMILY_ID);
            fe.addProperty("roomId", ROOM_ID);
            fe.add("equipInfo", e.deepCopy());
            familyEquips.add(fe);
        }
        room.add("familyEquipList", familyEquips);
        JsonArray rooms = new JsonArray();
        rooms.add(room);
        JsonObject member = new JsonObject();
        member.addProperty("familyId", FAMILY_ID);
        member.addProperty("pid", account.get("pid").getAsLong());
        member.addProperty("uid", account.get("uid").getAsString());
        member.addProperty("name", account.get("nickname").getAsString());
        member.addProperty("headPic", "");
        member.addProperty("inviteTime", 0L);
        member.addProperty("type", 0);
        JsonArray members = new JsonArray();
        members.add(member);
        JsonObject family = new JsonObject();
        family.addProperty("id", FAMILY_ID);
        family.addProperty("name", "我的家");
        family.addProperty("ownerPid", account.get("pid").getAsLong());
        family.addProperty("type", 0);
        family.addProperty("theme", 0);
        family.add("roomList", rooms);
        family.add("memberList", members);
        family.add("shareEquipList", new JsonArray());
        return family;
    }

    private JsonObject familyInfoJson() {
        JsonObject info = new JsonObject();
        JsonArray families = new JsonArray();
        families.add(family());
        info.add("familyList", families);
        info.addProperty("sortInfo", sortInfo);
        info.addProperty("unread", 0);
        return info;
    }

    private static boolean signedIn(HttpExchange ex) {
        Map<String, String> cookies = new HashMap<>();
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String pair : header.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                }
            }
        }
        return !cookies.getOrDefault("ONE_TOKEN_ID", "").isEmpty() && !cookies.getOrDefault("ONE_TOKEN", "").isEmpty();
    }

    private static boolean matches(JsonObject item, Map<String, String> p, String... keys) {
        for (String key : keys) {
            String value = p.get(key);
            if (value != null && !value.isEmpty() && value.equals(str(item, key))) {
                return true;
            }
        }
        return false;
    }

    static JsonObject find(List<JsonObject> items, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonObject item : items) {
            if (value.equals(str(item, key))) {
                return item;
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0L : e.getAsLong();
    }

    static JsonArray toArray(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(i -> array.add(i.deepCopy()));
        return array;
    }

    private static JsonObject list(JsonArray items) {
        JsonObject list = new JsonObject();
        list.add("list", items.deepCopy());
        return list;
    }

    private String notExist(String equipId) {
        JsonObject raw = new JsonObject();
        raw.addProperty("equipId", equipId == null ? "" : equipId);
        return wrap(-12, "设备不存在", raw);
    }

    String ok(JsonElement result) {
        return wrap(0, null, result);
    }

    String wrap(int code, String errorMsg, JsonElement result) {
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("code", code);
        if (errorMsg != null) {
            wrapper.addProperty("errorMsg", errorMsg);
            wrapper.addProperty("showType", 0);
        }
        if (result != null) {
            wrapper.add("result", result.deepCopy());
        }
        return gson.toJson(wrapper);
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
