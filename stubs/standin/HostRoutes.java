// Stand-in for the app's own server, the host part's paths (host.config.Action): the user's
// agreement state, product setup info, the app version check, quick commands, equipment sharing and
// the scenes tab. State lives in memory beside AppServer's: users that can be found by user name,
// shares of my equipment with them, shares of others' equipment with me, and the family's manual
// scenes (made in the app's Flutter scene pages, so set here as the server's state).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class HostRoutes implements AppServer.Part {
    /** Accounts the share flow can find by user name (besides the signed-in one). */
    public final List<JsonObject> users = new ArrayList<>();
    /** Shares of my equipment: {id, equipId, status 1 waiting / 2 accepted, shareTime, acceptTime, shared}. */
    public final List<JsonObject> shares = new ArrayList<>();
    /** Shares of others' equipment with me: {id, equipId, name, imageUrl, status, owner}. */
    public final List<JsonObject> requests = new ArrayList<>();
    /** The newest app version the check offers (versionCode, version, url, desc, force), or null. */
    public JsonObject newestApp;
    public boolean agreementRead = true;
    /** Commands the quick buttons sent: {equipId, code, value}. */
    public final List<JsonObject> commands = new ArrayList<>();
    /** Manual scenes: {familyId, sceneId, title, imgUrl, sceneSubStatus, sceneSubId, sceneMode}. */
    public final List<JsonObject> scenes = new ArrayList<>();
    /** Auto-scene templates offered on the scenes tab: {sceneTmplId, title, summaryImgUrl, detailImgUrl, desc, sceneMode, sceneSubTmplList}. */
    public final List<JsonObject> templates = new ArrayList<>();
    /** The sceneSubIds the app started, in order. */
    public final List<Long> started = new ArrayList<>();
    private long nextId = 1;

    HostRoutes() {
        reset();
    }

    @Override
    public void reset() {
        users.clear();
        shares.clear();
        requests.clear();
        commands.clear();
        scenes.clear();
        templates.clear();
        started.clear();
        newestApp = null;
        agreementRead = true;
        user(20001, "13900000001", "小明");
        user(20002, "13900000002", "小红");
    }

    /** An auto-scene template with no sub-templates. */
    public void template(long sceneTmplId, String title) {
        JsonObject template = new JsonObject();
        template.addProperty("sceneTmplId", sceneTmplId);
        template.addProperty("title", title);
        template.addProperty("summaryImgUrl", "");
        template.addProperty("detailImgUrl", "");
        template.addProperty("desc", title);
        template.addProperty("sceneMode", "AUTO");
        template.add("sceneSubTmplList", new JsonArray());
        templates.add(template);
    }

    /** A manual scene of family 1 with its one sub-scene; status ON, OFF or NOT_READY. */
    public void scene(long sceneSubId, String title, String status) {
        JsonObject scene = new JsonObject();
        scene.addProperty("familyId", 1L);
        scene.addProperty("sceneId", sceneSubId);
        scene.addProperty("title", title);
        scene.addProperty("imgUrl", "");
        scene.addProperty("sceneSubStatus", status);
        scene.addProperty("sceneSubId", sceneSubId);
        scene.addProperty("sceneMode", "MANUAL");
        scenes.add(scene);
    }

    private void user(int pid, String username, String nickname) {
        JsonObject u = new JsonObject();
        u.addProperty("pid", pid);
        u.addProperty("username", username);
        u.addProperty("nickname", nickname);
        u.addProperty("avatar", "");
        users.add(u);
    }

    @Override
    public String route(AppServer s, String path, Map<String, String> p, JsonElement json) {
        switch (path) {
            case "/channel/app/addLoginInfo.do":
                return s.ok(null);
            case "/ai-app/user/global": {
                JsonObject info = new JsonObject();
                info.addProperty("read", agreementRead);
                info.addProperty("agreementId", 3);
                info.addProperty("privatePolicyId", 4);
                info.addProperty("title", "用户协议更新");
                info.addProperty("content", "我们更新了用户协议与隐私政策，请阅读后同意。");
                JsonObject global = new JsonObject();
                global.add("agreementInfo", info);
                return s.ok(global);
            }
            case "/ai-app/user/agreement/deal":
                agreementRead = true;
                return s.ok(null);
            case "/ai-app/product/setupInfo/get": {
                JsonObject product = s.productById(p.get("id"));
                if (product == null) return s.wrap(404, "产品不存在", null);
                JsonObject detail = new JsonObject();
                detail.addProperty("productName", product.get("name").getAsString());
                detail.addProperty("productDesc", "按说明接通电源，按住配网键直到指示灯闪烁");
                detail.addProperty("productImgUrl", "");
                detail.addProperty("productOrderUrl", "");
                return s.ok(detail);
            }
            case "/down/appver.do": {
                // code 1 with the version when a newer one than cver exists, else code 0.
                long cver = Long.parseLong(p.getOrDefault("cver", "0"));
                if (newestApp == null || newestApp.get("versionCode").getAsLong() <= cver) return s.ok(null);
                return s.wrap(1, null, newestApp);
            }
            case "/down/app-update.apk":
                // The download of the offered version (what the app stores as the new apk).
                return newestApp == null ? null : "APK " + newestApp.get("version").getAsString();
            case "/ai-app/equip/quick/sendCommand": {
                if (AppServer.find(s.equips, "id", p.get("equipId")) == null) return s.wrap(-12, "设备不存在", null);
                JsonObject command = new JsonObject();
                command.addProperty("equipId", p.get("equipId"));
                command.addProperty("code", p.get("code"));
                command.addProperty("value", p.get("value"));
                commands.add(command);
                return s.ok(null);
            }
            case "/ai-app/scene/homepage": {
                JsonArray manual = new JsonArray();
                for (JsonObject scene : scenes) {
                    if (scene.get("familyId").getAsString().equals(p.get("familyId"))) manual.add(scene.deepCopy());
                }
                JsonObject page = new JsonObject();
                page.add("manualList", manual);
                page.add("autoTmplList", AppServer.toArray(templates));
                return s.ok(page);
            }
            case "/ai-app/scene/start": {
                JsonObject scene = AppServer.find(scenes, "sceneSubId", p.get("sceneSubId"));
                if (scene == null || !scene.get("familyId").getAsString().equals(p.get("familyId"))) return s.wrap(404, "场景不存在", null);
                if (scene.get("sceneSubStatus").getAsString().equals("NOT_READY")) return s.wrap(400, "场景未设置完成", null);
                started.add(scene.get("sceneSubId").getAsLong());
                return s.ok(s.gson.toJsonTree(true));
            }
            case "/ai-app/equip/share/list": {
                JsonArray list = new JsonArray();
                for (JsonObject equip : s.equips) {
                    JsonObject item = new JsonObject();
                    String id = equip.get("id").getAsString();
                    item.addProperty("id", id);
                    item.add("name", equip.get("name"));
                    item.add("alias", equip.get("alias"));
                    JsonObject product = s.productById(String.valueOf(equip.get("productId")));
                    item.addProperty("imageUrl", product == null || product.get("imageUrl") == null ? "" : product.get("imageUrl").getAsString());
                    int shared = 0;
                    for (JsonObject share : shares) if (id.equals(share.get("equipId").getAsString())) shared++;
                    item.addProperty("sharedNum", shared);
                    list.add(item);
                }
                JsonObject result = new JsonObject();
                result.add("list", list);
                return s.ok(result);
            }
            case "/ai-app/equip/share/request": {
                JsonObject result = new JsonObject();
                result.add("list", AppServer.toArray(requests));
                return s.ok(result);
            }
            case "/ai-app/equip/share/request/unread": {
                int unread = 0;
                for (JsonObject r : requests) if (r.get("status").getAsInt() == 1) unread++;
                return s.wrap(0, null, s.gson.toJsonTree(unread));
            }
            case "/ai-app/equip/share/request/accept": {
                JsonObject request = AppServer.find(requests, "id", p.get("id"));
                if (request == null) return s.wrap(404, "共享不存在", null);
                request.addProperty("status", 2);
                return s.ok(request);
            }
            case "/ai-app/equip/share/request/cancel": {
                JsonObject request = AppServer.find(requests, "id", p.get("id"));
                if (request == null) return s.wrap(404, "共享不存在", null);
                requests.remove(request);
                return s.ok(null);
            }
            case "/ai-app/equip/share/account": {
                JsonArray list = new JsonArray();
                for (JsonObject share : shares) {
                    if (share.get("equipId").getAsString().equals(p.get("id"))) list.add(share.deepCopy());
                }
                JsonObject result = new JsonObject();
                result.add("list", list);
                return s.ok(result);
            }
            case "/ai-app/equip/share/account/recent": {
                JsonArray list = new JsonArray();
                List<String> seen = new ArrayList<>();
                for (int i = shares.size() - 1; i >= 0; i--) {
                    JsonObject shared = shares.get(i).getAsJsonObject("shared");
                    String name = shared.get("username").getAsString();
                    if (!seen.contains(name)) {
                        seen.add(name);
                        list.add(shared.deepCopy());
                    }
                }
                JsonObject result = new JsonObject();
                result.add("list", list);
                return s.ok(result);
            }
            case "/ai-app/user/account/search": {
                JsonObject user = AppServer.find(users, "username", p.get("username"));
                if (user == null) return s.wrap(404, "该账号不存在", null);
                return s.ok(user);
            }
            case "/ai-app/equip/share/request/add": {
                // The app sends the equipment's id and the found account's pid.
                String equipId = p.get("id");
                if (AppServer.find(s.equips, "id", equipId) == null) return s.wrap(-12, "设备不存在", null);
                JsonObject user = AppServer.find(users, "pid", p.get("pid"));
                if (user == null) return s.wrap(404, "该账号不存在", null);
                for (JsonObject share : shares) {
                    if (share.get("equipId").getAsString().equals(equipId)
                            && share.getAsJsonObject("shared").get("username").equals(user.get("username"))) {
                        return s.wrap(409, "已共享给该账号", null);
                    }
                }
                JsonObject share = new JsonObject();
                share.addProperty("shareRequestId", nextId++);
                share.addProperty("equipId", equipId);
                share.addProperty("status", 1);
                share.addProperty("shareTime", System.currentTimeMillis());
                share.add("shared", user.deepCopy());
                shares.add(share);
                return s.ok(null);
            }
            case "/ai-app/equip/share/owner/cancel": {
                JsonObject share = AppServer.find(shares, "shareRequestId", p.get("id"));
                if (share == null) return s.wrap(404, "共享不存在", null);
                shares.remove(share);
                return s.ok(null);
            }
            default:
                return null;
        }
    }
}
