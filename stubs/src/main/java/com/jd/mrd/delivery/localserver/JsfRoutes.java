package com.jd.mrd.delivery.localserver;

import static com.jd.mrd.delivery.localserver.LocalServer.fail;
import static com.jd.mrd.delivery.localserver.LocalServer.num;
import static com.jd.mrd.delivery.localserver.LocalServer.obj;
import static com.jd.mrd.delivery.localserver.LocalServer.ok;
import static com.jd.mrd.delivery.localserver.LocalServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

/**
 * Stands in for the JSF gateway (gw /mvc/jnJSFHttpGWP): the form's service and method pick the call (the alias is
 * not checked), param is its JSON argument. Serves the activities (每日一荐), the notices and the study resources.
 */
class JsfRoutes implements LocalServer.Routes {

    private LocalServer server;

    public void register(LocalServer server) {
        this.server = server;
        server.route(this,
                "/mvc/jnJSFHttpGWP");
    }

    public LocalServer.Reply answer(String path, LocalServer.Req r) throws Exception {
        server.me(r);
        String service = String.valueOf(r.param("service"));
        String call = service.substring(service.lastIndexOf('.') + 1) + "." + r.param("method");
        JsonElement param = JsonParser.parseString(String.valueOf(r.param("param")));
        switch (call) {
        case "AppActivityService.getJNActivityList": { // {siteId, staffNo, appId, phoneType, source}
            JsonArray list = new JsonArray();
            for (JsonElement e : server.list("activities")) {
                JsonObject a = e.getAsJsonObject();
                if (str(a, "siteCode").length() == 0 || str(a, "siteCode").equals(str(param.getAsJsonObject(), "siteId"))) {
                    list.add(obj("activityName", str(a, "activityName"), "imgSrc", server.base() + str(a, "imgSrc"),
                            "url", server.base() + str(a, "url"), "qrCodeUrl", server.base() + str(a, "url")));
                }
            }
            return ok(obj("jnActivitieList", list));
        }
        case "MrdDeliveryJsfService.getMessageNotices": { // [orgId, offset, pageSize]
            JsonArray p = param.getAsJsonArray();
            List<JsonObject> notices = server.newest("notices", "updateTime", "orgId", p.get(0).getAsString());
            notices.addAll(server.newest("notices", "updateTime", "orgId", "0"));
            JsonArray rows = new JsonArray();
            for (JsonElement e : LocalServer.page(notices, p.get(1).getAsInt(), p.get(2).getAsInt())) {
                JsonObject n = e.getAsJsonObject();
                rows.add(obj("msgType", num(n, "msgType"), "title", str(n, "title"), "content", str(n, "content"),
                        "updateTime", str(n, "updateTime")));
            }
            return ok(rows);
        }
        case "MrdDeliveryJsfService.getStudyResources": { // [orgId, offset, pageSize]
            JsonArray p = param.getAsJsonArray();
            List<JsonObject> items = server.newest("studyResources", "createTime", "area", p.get(0).getAsString());
            items.addAll(server.newest("studyResources", "createTime", "area", "0"));
            JsonArray rows = new JsonArray();
            for (JsonElement e : LocalServer.page(items, p.get(1).getAsInt(), p.get(2).getAsInt())) {
                JsonObject s = e.getAsJsonObject();
                rows.add(obj("id", num(s, "id"), "title", str(s, "title"), "createTime", num(s, "createTime"),
                        "comments", str(s, "comments"), "linkUrl", server.base() + str(s, "url"), "area", num(s, "area"), "yn", 1));
            }
            return ok(rows);
        }
        default:
            return fail(-1, "no such JSF call: " + call);
        }
    }
}
