package com.jd.mrd.delivery.localserver;

import static com.jd.mrd.delivery.localserver.LocalServer.GSON;
import static com.jd.mrd.delivery.localserver.LocalServer.fail;
import static com.jd.mrd.delivery.localserver.LocalServer.num;
import static com.jd.mrd.delivery.localserver.LocalServer.obj;
import static com.jd.mrd.delivery.localserver.LocalServer.ok;
import static com.jd.mrd.delivery.localserver.LocalServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stands in for the backend's O2O shop deliveries (tasks in OrderTaskBean shape, DBo2oOp's columns, plus the server's
 * siteCode and erpName = the courier holding it, "" while open). statusId 1 open or assigned but not confirmed, 2 to
 * pick up, 3 to deliver; adminDispatch 3 = assigned by the site admin. Changes are pushed as the app's categories:
 * 40 a new order to grab (42 to admins), 51 taken (drop it).
 */
class O2ORoutes implements LocalServer.Routes {

    private LocalServer server;

    public void register(LocalServer server) {
        this.server = server;
        server.route(this,
                "/o2o/getO2OServerTime",
                "/o2o/getUnfinishOrderList",
                "/mrd/snatchOrder",
                "/mrd/redistribute",
                "/o2o/getNearSenderInfos",
                "/mrd/forceRedispatch",
                "/o2o/reportGPS",
                "/mrd/queryOrderInfo");
    }

    public LocalServer.Reply answer(String path, LocalServer.Req r) throws Exception {
        JsonObject me = server.me(r);
        JsonObject task = server.find("o2oTasks", "deliveryId", String.valueOf(r.param("deliveryId")));
        switch (path) {
        case "/o2o/getO2OServerTime": // the state's clockOffset: ms the server's clock runs ahead of this machine's
            return ok(System.currentTimeMillis() + num(server.state(), "clockOffset"));
        case "/o2o/getUnfinishOrderList": {
            JsonArray mine = new JsonArray();
            for (JsonElement e : server.list("o2oTasks")) {
                JsonObject t = e.getAsJsonObject();
                if (str(t, "erpName").equals(r.param("erpid")) && num(t, "statusId") >= 2) {
                    mine.add(t);
                }
            }
            return ok(mine);
        }
        case "/mrd/snatchOrder":
            if (task == null || !(str(task, "erpName").equals("") || str(task, "erpName").equals(r.param("erpid")) && num(task, "statusId") == 1)) {
                return fail(-1, "该订单已被抢");
            }
            task.addProperty("erpName", r.param("erpid"));
            task.addProperty("statusId", 2);
            task.addProperty("snatchTime", System.currentTimeMillis());
            tell(task, 51, r.param("erpid"));
            return ok(task.get("deliveryId"));
        case "/mrd/redistribute":
            if (task == null || !str(task, "erpName").equals(r.param("erpid"))) {
                return fail(-1, "不是您的订单");
            }
            if (num(task, "adminDispatch") == 3) {
                return fail(-100, "管理员分配给您的订单不能取消");
            }
            task.addProperty("erpName", "");
            task.addProperty("statusId", 1);
            task.addProperty("snatchTime", 0);
            publish(server, task, r.param("erpid"));
            return ok(task.get("deliveryId"));
        case "/o2o/getNearSenderInfos": {
            JsonObject shop = server.find("o2oTasks", "shopCode", String.valueOf(r.param("shopCode")));
            JsonArray near = new JsonArray();
            for (JsonElement e : server.list("couriers")) {
                JsonObject c = e.getAsJsonObject();
                if (shop != null && str(c, "siteCode").equals(str(shop, "siteCode")) && !c.get("admin").getAsBoolean()) {
                    int load = 0;
                    for (JsonElement t : server.list("o2oTasks")) {
                        load += str(t.getAsJsonObject(), "erpName").equals(str(c, "name")) && num(t.getAsJsonObject(), "statusId") >= 2 ? 1 : 0;
                    }
                    near.add(obj("userErp", str(c, "name"), "userName", str(c, "realName"), "photo", str(c, "photo"),
                            "distance", km(c, shop), "toReceiveAmount", load));
                }
            }
            return ok(near);
        }
        case "/mrd/forceRedispatch": {
            JsonObject to = server.courier(String.valueOf(r.param("descErp")));
            if (!me.get("admin").getAsBoolean() || to == null) {
                return fail(-1, "分配失败");
            }
            for (String id : String.valueOf(r.param("deliveryIds")).split(",")) {
                JsonObject t = server.find("o2oTasks", "deliveryId", id);
                if (t == null || !str(t, "siteCode").equals(str(me, "siteCode"))) {
                    return fail(-1, "订单不存在: " + id);
                }
                t.addProperty("erpName", str(to, "name"));
                t.addProperty("adminDispatch", 3);
                t.addProperty("statusId", 1);
                server.push(str(to, "name"), 40, inner(t, 40));
                tell(t, 51, str(to, "name"));
            }
            return ok(r.param("deliveryIds"));
        }
        case "/o2o/reportGPS": {
            me.addProperty("latitude", Double.parseDouble(r.param("latitude")));
            me.addProperty("longitude", Double.parseDouble(r.param("longitude")));
            return ok(str(me, "name"));
        }
        default: { // /mrd/queryOrderInfo, sig = MD5(erp + staffNo + deliveryId + erp + staffNo)
            JsonObject c = server.courier(String.valueOf(r.param("erpid")));
            String staffNo = str(c, "staffNo");
            if (c == null || !LocalServer.md5(r.param("erpid") + staffNo + r.param("deliveryId") + r.param("erpid") + staffNo).equalsIgnoreCase(r.param("sig"))) {
                return fail(-1, "签名错误");
            }
            if (task == null) {
                return fail(-1, "订单不存在");
            }
            return ok(obj("deliveryId", str(task, "deliveryId"), "orderId", str(task, "orderId"),
                    "receiveName", str(task, "receiveName"), "receiveAddress", str(task, "receiveAddress"),
                    "receiveMobile", str(task, "receiveMobile"), "aginStr", num(task, "aging") == 5 ? "一小时达" : "当日达",
                    "orderTime", str(task, "orderTime"), "collectionMoney", task.get("collectionMoney"),
                    "orderMark", str(task, "description"), "shopName", str(task, "customerName"),
                    "shopAddress", str(task, "sendAddress"), "shopTel", str(task, "sendMobile")));
        }
        }
    }

    /** Offers an open task to its site (40 to couriers, 42 to admins), leaving out one courier; returns the pushes. */
    int publish(LocalServer server, JsonObject task, String except) {
        int pushes = 0;
        for (JsonElement e : server.list("couriers")) {
            JsonObject c = e.getAsJsonObject();
            if (task != null && str(task, "erpName").equals("") && str(c, "siteCode").equals(str(task, "siteCode"))
                    && !str(c, "name").equals(except)) {
                int category = c.get("admin").getAsBoolean() ? 42 : 40;
                server.push(str(c, "name"), category, inner(task, category));
                pushes++;
            }
        }
        return pushes;
    }

    /** Pushes the category to everyone else of the task's site. */
    private void tell(JsonObject task, int category, String except) {
        for (JsonElement e : server.list("couriers")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "siteCode").equals(str(task, "siteCode")) && !str(c, "name").equals(except)) {
                server.push(str(c, "name"), category, inner(task, category));
            }
        }
    }

    /** The O2O jsonData: the category again, and the task as a JSON string. */
    private static String inner(JsonObject task, int category) {
        return GSON.toJson(obj("socketCategory", category, "message", GSON.toJson(task)));
    }

    /** Great-circle km from the courier's last reported place to the shop; 0 when the courier never reported one. */
    private static double km(JsonObject courier, JsonObject shop) {
        if (!courier.has("latitude")) {
            return 0;
        }
        double la1 = Math.toRadians(courier.get("latitude").getAsDouble()), la2 = Math.toRadians(Double.parseDouble(str(shop, "shopLatitude")));
        double dLng = Math.toRadians(Double.parseDouble(str(shop, "shopLongitude")) - courier.get("longitude").getAsDouble());
        return 6371 * Math.acos(Math.min(1, Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dLng)));
    }
}
