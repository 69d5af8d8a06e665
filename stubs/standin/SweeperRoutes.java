// Stand-in for the robot vacuum's cloud paths (sweeper config/Action: /ai-app/sweeper/rv02/* and
// rv03/*). Each bound vacuum gets an in-memory robot: work mode, battery, preferences, settings,
// schedules, clean logs, consumables, memory maps, areas, virtual walls and clean schemes. Every
// command changes the robot and the robot then pushes its status, and while it drives its track
// (history) and map messages, through the push stand-in, as the device's cloud does. The map file
// itself is SweeperMapRoutes'; the areas and virtual walls sent here are drawn into it. A robot with an empty battery
// does not answer, so its commands get the cloud's timeout code -103.
package standin;

import code.solution.push.PushManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class SweeperRoutes implements AppServer.Part {
    private static final String PREFIX = "/ai-app/sweeper/";
    // Push subtypes (kernel push SweeperPushSubType) and the event op type.
    private static final int PUSH_INFO = 1, PUSH_MAP = 2, PUSH_HISTORY = 5, OP_EVENT = 10;
    // The common push type and its device status subtype (kernel PushType.Type_Common, ProductGenericPushSubType.Device_Status).
    private static final int PUSH_COMMON = 0, PUSH_DEVICE_STATUS = 3;
    // Work mode codes (WorkModeEnum) per control type (ModeControlTypeEnum): {start, pause, stop}.
    private static final int[][] MODES = {
            {1, 4, 0}, {25, 27, 29}, {36, 37, 40}, {5, 0, 0}, {7, 9, 14}, {30, 31, 35}, {45, 46, 49}};

    /** One vacuum as its cloud sees it. */
    public static final class Robot {
        public final String equipId;
        public final int productId;
        public final JsonObject status = new JsonObject();
        public final JsonObject settings = new JsonObject();
        public final List<JsonObject> orders = new ArrayList<>();
        public final Map<String, JsonObject> logs = new HashMap<>();
        public final JsonObject consumables = new JsonObject();
        public final List<JsonObject> maps = new ArrayList<>();
        public final List<JsonObject> schemes = new ArrayList<>();
        public final List<JsonObject> history = new ArrayList<>();
        public final List<String> errorReports = new ArrayList<>();
        /** The device controls (deviceCtrl ctrltype) the robot was sent, in order. */
        public final List<Integer> controls = new ArrayList<>();
        public String areas = "[]", walls = "[]", rooms = "";
        public long currentMapId = 0;
        private long nextId = 1;

        Robot(String equipId, int productId) {
            this.equipId = equipId;
            this.productId = productId;
            for (String[] kv : new String[][]{{"workMode", "0"}, {"chargeStatus", "1"}, {"repeatClean", "0"},
                    {"windPower", "2"}, {"waterControl", "12"}, {"areaCleanFlag", "0"}}) {
                status.addProperty(kv[0], kv[1]);
            }
            for (String key : new String[]{"cleanSize", "cleanTime", "faultType", "faultCode", "cleanSchemeId", "mopType"}) {
                status.addProperty(key, 0);
            }
            status.addProperty("battery", 100);
            status.addProperty("dustBox", 1);
            status.addProperty("mapId", 0L);
            status.addProperty("isOnline", true);
            status.addProperty("protocolVersion", "V2.0");
            settings.addProperty("firmwareVersion", "1.0.8");
            for (String key : new String[]{"windPower", "waterControl", "repeatClean", "brokenEnable", "carpetTurbo",
                    "historyMap", "timeZone", "timeSec", "quietMode", "quietBeginTime", "quietEndTime", "voiceEnable", "volume"}) {
                settings.addProperty(key, 0);
            }
            settings.addProperty("voiceEnable", 1);
            settings.addProperty("volume", 60);
            for (String part : new String[]{"mainBrush", "sideBrush", "filterNet", "dishcloth"}) {
                JsonObject c = new JsonObject();
                c.addProperty("totalTime", 300 * 60);
                c.addProperty("usedTime", 0);
                consumables.add(part, c);
            }
        }

        public int battery() {
            return status.get("battery").getAsInt();
        }

        /** Sets one status field and pushes the new status. */
        public void set(String key, int value) {
            status.addProperty(key, value);
            pushStatus();
        }

        /** Finishes the running clean: a log is kept and the robot goes back to its charger. */
        public JsonObject finishClean(int cleanType, int area, int seconds) {
            JsonObject log = new JsonObject();
            String id = "log" + nextId++;
            log.addProperty("id", id);
            log.addProperty("cleanArea", area);
            log.addProperty("cleanTime", seconds / 60);
            log.addProperty("startTime", System.currentTimeMillis() - seconds * 1000L);
            log.addProperty("cleanType", String.valueOf(cleanType));
            log.addProperty("faultType", "0");
            log.addProperty("mapUrl", "");
            log.addProperty("mapName", currentMapName());
            logs.put(id, log);
            JsonObject map = new JsonObject();
            map.addProperty("mapId", 1000 + nextId++);
            map.addProperty("createTime", System.currentTimeMillis());
            map.addProperty("mapImgUrl", "");
            map.addProperty("mapType", cleanType == 40 ? 1 : 0);
            history.add(map);
            for (Map.Entry<String, JsonElement> c : consumables.entrySet()) {
                JsonObject item = c.getValue().getAsJsonObject();
                item.addProperty("usedTime", item.get("usedTime").getAsInt() + seconds);
            }
            status.addProperty("workMode", "5");
            status.addProperty("cleanSize", area);
            status.addProperty("cleanTime", seconds / 60);
            pushStatus();
            return log;
        }

        private String currentMapName() {
            for (JsonObject m : maps) {
                if (m.get("mapId").getAsLong() == currentMapId) {
                    return m.get("mapName").getAsString();
                }
            }
            return "";
        }

        /** The robot drops off or comes back: the cloud marks it so and pushes the device's status change. */
        public void setOnline(boolean online) {
            status.addProperty("isOnline", online);
            JsonObject change = new JsonObject();
            change.addProperty("equipId", equipId);
            change.addProperty("status", online ? 1 : 0);
            push(PUSH_COMMON, PUSH_DEVICE_STATUS, change);
        }

        void pushStatus() {
            JsonObject info = status.deepCopy();
            info.addProperty("productId", productId);
            info.addProperty("equipId", equipId);
            push(productId, PUSH_INFO, info);
        }

        void pushMap(int mask, long mapId, String mapUrl) {
            JsonObject map = new JsonObject();
            map.addProperty("productId", productId);
            map.addProperty("equipId", equipId);
            map.addProperty("mapUrl", mapUrl);
            map.addProperty("mapType", String.valueOf(mask));
            map.addProperty("mapId", mapId);
            push(productId, PUSH_MAP, map);
        }
    }

    private final Map<String, Robot> robots = new HashMap<>();

    @Override
    public void reset() {
        SweeperMapRoutes.MAP.reset();
    }

    /** The robot behind a bound vacuum, created with the equipment's first call. */
    public static synchronized Robot robot(AppServer server, String equipId) {
        for (AppServer.Part part : server.parts) {
            if (part instanceof SweeperRoutes) {
                JsonObject equip = AppServer.find(server.equips, "id", equipId);
                return equip == null ? null : ((SweeperRoutes) part).robotOf(equip);
            }
        }
        return null;
    }

    private Robot robotOf(JsonObject equip) {
        String id = equip.get("id").getAsString();
        Robot robot = robots.get(id);
        if (robot == null) {
            robot = new Robot(id, equip.get("productId").getAsInt());
            robots.put(id, robot);
        }
        return robot;
    }

    // The robot acts after it has answered: its pushes leave a moment later, one after another.
    private static final ScheduledExecutorService PUSHER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "sweeper-push");
        t.setDaemon(true);
        return t;
    });

    /** Hands a message to the app's push client the way the push server delivers it. */
    static void push(int type, int subtype, JsonObject payload) {
        String message = payload.toString();
        PUSHER.schedule(() -> deliver(type, subtype, message), 200, TimeUnit.MILLISECONDS);
    }

    private static void deliver(int type, int subtype, String payload) {
        if (PushManager.sClient == null) {
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("subtype", subtype);
        body.addProperty("payload", payload);
        JsonObject data = new JsonObject();
        data.addProperty("opType", OP_EVENT);
        data.add("json", body);
        PushManager.sClient.deliverBroadcast("event",
                "{\"android\":{\"payload\":{\"data\":" + data + "}}}");
    }

    @Override
    public String route(AppServer s, String path, Map<String, String> p, JsonElement json) {
        if (!path.startsWith(PREFIX)) {
            return null;
        }
        String equipId = p.get("equipId");
        if (equipId == null && json != null && json.isJsonObject() && json.getAsJsonObject().has("equipId")) {
            equipId = json.getAsJsonObject().get("equipId").getAsString();
        }
        String op = path.substring(PREFIX.length());
        if (op.equals("rv02/getLoadingTips")) {
            JsonObject tips = new JsonObject();
            JsonArray list = new JsonArray();
            list.add("扫地机正在连接");
            tips.add("loadingTips", list);
            return s.ok(tips);
        }
        JsonObject equip = AppServer.find(s.equips, "id", equipId);
        if (equip == null) {
            JsonObject raw = new JsonObject();
            raw.addProperty("equipId", equipId == null ? "" : equipId);
            return s.wrap(-12, "设备不存在", raw);
        }
        Robot r;
        synchronized (SweeperRoutes.class) {
            r = robotOf(equip);
        }
        if (r.battery() <= 0) {
            return s.wrap(-103, "设备响应超时", null);
        }
        switch (op) {
            case "rv02/getDeviceData": {
                JsonObject data = r.status.deepCopy();
                data.addProperty("mapId", r.currentMapId);
                data.addProperty("mapUrl", mapUrl(s, r));
                return s.ok(data);
            }
            case "rv02/errorReport":
                r.errorReports.add(p.get("errorTypes"));
                return s.ok(new JsonObject());
            case "rv02/setWorkMode":
                return setWorkMode(s, r, num(p, "ctrltype"), num(p, "value"));
            case "rv02/setRoomsClean":
                r.rooms = p.getOrDefault("rooms", "");
                return setWorkMode(s, r, num(p, "cleanType"), num(p, "ctrlValue"));
            case "rv02/setNavigation":
                r.status.addProperty("spot", p.get("pointX") + "," + p.get("pointY"));
                return setWorkMode(s, r, 4, num(p, "ctrlValue"));
            case "rv02/setPreference": {
                int type = num(p, "ctrltype"), value = num(p, "value");
                String[] keys = {null, "windPower", "waterControl", "repeatClean", "brokenEnable", "carpetTurbo", "historyMap"};
                if (type < 1 || type >= keys.length) {
                    return s.wrap(400, "不支持的设置", null);
                }
                r.settings.addProperty(keys[type], value);
                if (type <= 3) {
                    r.status.addProperty(keys[type], String.valueOf(value));
                    r.pushStatus();
                }
                return s.ok(new JsonObject());
            }
            case "rv02/setArea":
                if (num(p, "areaCount") > 10) {
                    return s.wrap(400, "最多10个区域", null);
                }
                r.areas = p.getOrDefault("areaList", "[]");
                frames(r.areas, SweeperMapRoutes.MAP.areas);
                return s.ok(new JsonObject());
            case "rv02/setVirtualWall":
                r.walls = p.getOrDefault("virwallList", "[]");
                frames(r.walls, SweeperMapRoutes.MAP.walls);
                return s.ok(new JsonObject());
            case "rv02/getSettings":
                return s.ok(r.settings);
            case "rv02/getFirmwareInfo": {
                JsonObject info = new JsonObject();
                info.add("firmwareVersion", r.settings.get("firmwareVersion"));
                return s.ok(info);
            }
            case "rv02/setQuietTime":
                r.settings.addProperty("quietMode", num(p, "isOpen"));
                r.settings.addProperty("quietBeginTime", num(p, "beginTime"));
                r.settings.addProperty("quietEndTime", num(p, "endTime"));
                return s.ok(new JsonObject());
            case "rv02/setVoice":
                r.settings.addProperty("voiceEnable", num(p, "voiceEnable"));
                r.settings.addProperty("volume", num(p, "volume"));
                return s.ok(new JsonObject());
            case "rv02/setTimeZone":
                r.settings.addProperty("timeZone", num(p, "timeZone"));
                return s.ok(new JsonObject());
            case "rv02/deviceCtrl": {
                r.controls.add(num(p, "ctrltype"));
                JsonObject ctrl = new JsonObject();
                ctrl.addProperty("ctrltype", num(p, "ctrltype"));
                ctrl.addProperty("value", num(p, "value"));
                return s.ok(ctrl);
            }
            case "rv02/getOrderSettings": {
                JsonObject orders = new JsonObject();
                orders.addProperty("orderCount", r.orders.size());
                orders.add("orderList", AppServer.toArray(r.orders));
                return s.ok(orders);
            }
            case "rv02/setOrder":
                return setOrder(s, r, p);
            case "rv02/deleteOrder": {
                JsonObject order = AppServer.find(r.orders, "orderId", p.get("orderId"));
                if (order == null) {
                    return s.wrap(404, "预约不存在", null);
                }
                r.orders.remove(order);
                return s.ok(new JsonObject());
            }
            case "rv02/getCleanLogDetail": {
                JsonObject log = r.logs.get(p.get("logId"));
                return log == null ? s.wrap(404, "清扫记录不存在", null) : s.ok(log);
            }
            case "rv02/deleteCleanLog":
                return r.logs.remove(p.get("logId")) == null ? s.wrap(404, "清扫记录不存在", null) : s.ok(new JsonObject());
            case "rv02/getItemsInfo":
                return s.ok(r.consumables);
            case "rv02/getMemoryMaps": {
                JsonObject maps = new JsonObject();
                maps.addProperty("currentMapId", r.currentMapId);
                maps.add("mapList", AppServer.toArray(r.maps));
                return s.ok(maps);
            }
            case "rv02/getMemoryMap": {
                JsonObject map = AppServer.find(r.maps, "mapId", p.get("mapId"));
                return map == null ? s.wrap(404, "地图不存在", null) : s.ok(map);
            }
            case "rv02/setCurrentMap":
                if (AppServer.find(r.maps, "mapId", p.get("mapId")) == null) {
                    return s.wrap(404, "地图不存在", null);
                }
                r.currentMapId = Long.parseLong(p.get("mapId"));
                r.status.addProperty("mapId", r.currentMapId);
                r.status.addProperty("areaCleanFlag", "1");
                r.pushStatus();
                return s.ok(new JsonObject());
            case "rv02/deleteMemoryMap": {
                JsonObject map = AppServer.find(r.maps, "mapId", p.get("mapId"));
                if (map == null) {
                    return s.wrap(404, "地图不存在", null);
                }
                r.maps.remove(map);
                if (r.currentMapId == map.get("mapId").getAsLong()) {
                    r.currentMapId = 0;
                    r.status.addProperty("areaCleanFlag", "0");
                }
                return s.ok(new JsonObject());
            }
            case "rv02/getMap": {
                long mapId = Long.parseLong(p.getOrDefault("mapId", "0"));
                if (num(p, "mask") == 2 || num(p, "mask") == 3) {
                    // Asked for its zone or spot map, the robot enters that mode, idle (Zone_Free, Spot_Free).
                    r.status.addProperty("workMode", String.valueOf(MODES[num(p, "mask") == 3 ? 4 : 5][2]));
                    r.pushStatus();
                }
                r.pushMap(num(p, "mask"), mapId == 0 ? r.currentMapId : mapId, mapUrl(s, r));
                return s.ok(new JsonObject());
            }
            case "rv02/setMapInfo": {
                JsonObject map = AppServer.find(r.maps, "mapId", p.get("mapId"));
                if (map == null) {
                    return s.wrap(404, "地图不存在", null);
                }
                map.addProperty("mapName", p.get("mapName"));
                map.addProperty("roomInfo", p.get("roomInfo"));
                synchronized (SweeperMapRoutes.MAP) {
                    for (JsonElement room : JsonParser.parseString(p.get("roomInfo")).getAsJsonArray()) {
                        int roomId = room.getAsJsonObject().get("roomId").getAsInt();
                        SweeperMapRoutes.MAP.roomNames[roomId - SweeperMapRoutes.ROOM_A] = room.getAsJsonObject().get("roomName").getAsString();
                    }
                }
                return s.ok(new JsonObject());
            }
            case "rv02/mergeMap":
            case "rv02/splitMap": {
                // The two rooms of the map file are merged into the first, or the merged room parted again.
                boolean merge = op.endsWith("mergeMap");
                synchronized (SweeperMapRoutes.MAP) {
                    if (SweeperMapRoutes.MAP.merged == merge) {
                        return s.wrap(400, merge ? "房间不相邻" : "房间过小", null);
                    }
                    SweeperMapRoutes.MAP.merged = merge;
                }
                JsonObject edit = new JsonObject();
                edit.addProperty("rscode", 0);
                return s.ok(edit);
            }
            case "rv02/getHistoryMaps": {
                JsonObject list = new JsonObject();
                list.add("list", AppServer.toArray(r.history));
                return s.ok(list);
            }
            case "rv02/addMemoryMap": {
                String historyId = p.get("historyMapId");
                JsonObject replaced = AppServer.find(r.maps, "mapId", p.get("memoryMapId"));
                if (AppServer.find(r.history, "mapId", historyId) == null) {
                    return s.wrap(404, "地图不存在", null);
                } else if (AppServer.find(r.maps, "mapId", historyId) != null) {
                    return s.wrap(409, "地图已存在", null);
                } else if (replaced == null && r.maps.size() >= 5) {
                    return s.wrap(400, "最多5张记忆地图", null);
                }
                r.maps.remove(replaced);
                JsonObject map = new JsonObject();
                map.addProperty("mapId", Long.parseLong(historyId));
                map.addProperty("mapName", "地图" + (r.maps.size() + 1));
                map.addProperty("mapUrl", mapUrl(s, r));
                map.addProperty("mapImgUrl", "");
                r.maps.add(map);
                r.pushMap(5, Long.parseLong(historyId), mapUrl(s, r));
                return s.ok(new JsonObject());
            }
            case "rv02/getPendingMap":
                // No map waits for the user to keep it.
                return s.ok(null);
            case "rv02/confirmMapMsgBox":
                return s.ok(new JsonObject());
            case "rv03/trap-map": {
                // Where the robot is stuck, while it reports being trapped (fault 0x202).
                JsonObject trap = new JsonObject();
                trap.addProperty("url", r.status.get("faultCode").getAsInt() == 0x202 ? mapUrl(s, r) : "");
                return s.ok(trap);
            }
            case "rv03/clean-scheme":
                return cleanScheme(s, r, p, json);
            case "rv03/set-clean-scheme": {
                JsonObject req = json.getAsJsonObject();
                String schemeId = req.get("cleanSchemeId").getAsString();
                if (!schemeId.equals("0") && AppServer.find(r.schemes, "cleanSchemeId", schemeId) == null) {
                    return s.wrap(404, "方案不存在", null);
                }
                r.status.addProperty("cleanSchemeId", Long.parseLong(schemeId));
                r.pushStatus();
                return s.ok(new JsonObject());
            }
            default:
                return s.wrap(404, "无此接口: " + path, null);
        }
    }

    private String setWorkMode(AppServer s, Robot r, int type, int value) {
        if (type < 0 || type >= MODES.length || value < 0 || value > 3) {
            return s.wrap(400, "不支持的指令", null);
        }
        if (value == 3) {
            // False pause: the robot is asked to do nothing.
            return s.ok(new JsonObject());
        }
        int mode = MODES[type][value == 1 ? 0 : value == 2 ? 1 : 2];
        r.status.addProperty("workMode", String.valueOf(mode));
        r.status.addProperty("chargeStatus", type == 3 && value == 0 || mode == 0 && value != 1 ? "1" : "0");
        r.pushStatus();
        if (value == 1 && type != 3) {
            move(s, r, 5);
        }
        return s.ok(new JsonObject());
    }

    private String setOrder(AppServer s, Robot r, Map<String, String> p) {
        JsonObject order = AppServer.find(r.orders, "orderId", p.get("orderId"));
        if (order == null) {
            if (r.orders.size() >= 10) {
                return s.wrap(400, "最多10个预约", null);
            }
            order = new JsonObject();
            r.orders.add(order);
        }
        for (String key : new String[]{"enable", "repeat", "orderId", "weekday", "dayTime", "windPower",
                "waterControl", "repeatClean", "mapId", "cleanSchemeId"}) {
            String value = p.getOrDefault(key, p.get(key.toLowerCase()));
            order.addProperty(key, value == null ? 0L : Long.parseLong(value));
        }
        order.addProperty("cleanMode", p.getOrDefault("cleanMode", "0"));
        JsonArray rooms = new JsonArray();
        JsonArray names = new JsonArray();
        for (String room : p.getOrDefault("rooms", "").split(",")) {
            if (!room.isEmpty()) {
                rooms.add(Integer.parseInt(room));
            }
        }
        for (String name : p.getOrDefault("roomsName", "").split(",")) {
            if (!name.isEmpty()) {
                names.add(name);
            }
        }
        order.add("rooms", rooms);
        order.add("roomsName", names);
        return s.ok(new JsonObject());
    }

    private String cleanScheme(AppServer s, Robot r, Map<String, String> p, JsonElement json) {
        if (json != null && json.isJsonObject()) {
            JsonObject scheme = json.getAsJsonObject().deepCopy();
            long id = scheme.has("cleanSchemeId") ? scheme.get("cleanSchemeId").getAsLong() : 0;
            JsonObject old = AppServer.find(r.schemes, "cleanSchemeId", String.valueOf(id));
            if (old != null) {
                r.schemes.remove(old);
            } else if (r.schemes.size() >= 5) {
                return s.wrap(400, "最多5个清扫方案", null);
            } else {
                scheme.addProperty("cleanSchemeId", r.nextId++);
            }
            r.schemes.add(scheme);
            return s.ok(new JsonObject());
        }
        if (p.containsKey("cleanSchemeId")) {
            JsonObject old = AppServer.find(r.schemes, "cleanSchemeId", p.get("cleanSchemeId"));
            if (old == null) {
                return s.wrap(404, "方案不存在", null);
            }
            r.schemes.remove(old);
            return s.ok(new JsonObject());
        }
        JsonArray list = new JsonArray();
        for (JsonObject scheme : r.schemes) {
            if (scheme.get("mapId").getAsString().equals(p.get("mapId"))) {
                list.add(scheme.deepCopy());
            }
        }
        JsonObject rsp = new JsonObject();
        rsp.addProperty("total", list.size());
        rsp.add("list", list);
        return s.ok(rsp);
    }

    /** Where the robot's current map file is served. */
    private static String mapUrl(AppServer s, Robot r) {
        return SweeperMapRoutes.url(s.url());
    }

    /** The corner points of each frame of an area or virtual wall list, as the map file holds them. */
    private static void frames(String json, List<float[]> into) {
        synchronized (SweeperMapRoutes.MAP) {
            into.clear();
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
                JsonElement points = e.getAsJsonObject().get("pointList");
                if (points == null || points.isJsonNull() || points.getAsJsonArray().size() == 0) {
                    continue;
                }
                JsonArray list = points.getAsJsonArray();
                float[] corners = new float[list.size() * 2];
                for (int i = 0; i < list.size(); i++) {
                    corners[2 * i] = Float.parseFloat(list.get(i).getAsJsonObject().get("pointX").getAsString());
                    corners[2 * i + 1] = Float.parseFloat(list.get(i).getAsJsonObject().get("pointY").getAsString());
                }
                into.add(corners);
            }
        }
    }

    /** The robot drives a few steps of 0.1 m; each step pushes its track point and the new map. */
    private static void move(AppServer s, Robot r, int steps) {
        int run;
        synchronized (SweeperMapRoutes.MAP) {
            run = SweeperMapRoutes.MAP.resets;
        }
        for (int i = 1; i <= steps; i++) {
            PUSHER.schedule(() -> {
                int[] position;
                synchronized (SweeperMapRoutes.MAP) {
                    SweeperMapRoutes.MapState m = SweeperMapRoutes.MAP;
                    if (m.resets != run) {
                        return;
                    }
                    m.robotX = Math.min(m.robotX + 0.1f, 1.5f);
                    m.poseId++;
                    m.track.add(new float[] {m.robotX, m.robotY});
                    position = new int[]{m.mapId, m.poseId, 1, Math.round(m.robotX * 10000),
                            Math.round(m.robotY * 10000), Math.round(m.robotPhi * 10000)};
                }
                JsonObject history = new JsonObject();
                history.addProperty("productId", r.productId);
                history.addProperty("equipId", r.equipId);
                JsonArray array = new JsonArray();
                for (int v : position) {
                    array.add(v);
                }
                history.add("position", array);
                deliver(r.productId, PUSH_HISTORY, history.toString());
                JsonObject map = new JsonObject();
                map.addProperty("productId", r.productId);
                map.addProperty("equipId", r.equipId);
                map.addProperty("mapUrl", mapUrl(s, r));
                map.addProperty("mapType", "1");
                map.addProperty("mapId", r.currentMapId);
                deliver(r.productId, PUSH_MAP, map.toString());
            }, 200L + 300L * i, TimeUnit.MILLISECONDS);
        }
    }

    private static int num(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

}
