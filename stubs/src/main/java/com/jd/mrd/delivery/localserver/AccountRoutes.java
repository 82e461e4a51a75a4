package com.jd.mrd.delivery.localserver;

import static com.jd.mrd.delivery.localserver.LocalServer.fail;
import static com.jd.mrd.delivery.localserver.LocalServer.num;
import static com.jd.mrd.delivery.localserver.LocalServer.obj;
import static com.jd.mrd.delivery.localserver.LocalServer.ok;
import static com.jd.mrd.delivery.localserver.LocalServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jd.mrd.common.util.DesUtil;

import java.util.UUID;

/**
 * Stands in for the backend's accounts: sign-in (mrd /cas/loginSecurity), the admin and smart-net rights, the site's
 * bound devices and their unbinding (京牛管理), and the app version check.
 */
class AccountRoutes implements LocalServer.Routes {

    private LocalServer server;

    public void register(LocalServer server) {
        this.server = server;
        server.route(this,
                "/cas/loginSecurity",
                "/mrd/isAdmin",
                "/mrd/haveAuthorityByAccount",
                "/mrd/getStaffBySiteCode",
                "/mrd/unbindDevice",
                "/update/checkVersion");
    }

    public LocalServer.Reply answer(String path, LocalServer.Req r) throws Exception {
        switch (path) {
        case "/cas/loginSecurity":
            return login(r);
        case "/mrd/isAdmin":
            server.me(r);
            return ok(server.courier(r.param("erpid")) != null && server.courier(r.param("erpid")).get("admin").getAsBoolean());
        case "/mrd/haveAuthorityByAccount": {
            JsonObject c = server.courier(r.param("userName"));
            server.me(r);
            JsonArray codes = c == null || !c.has("authorityCodes") ? new JsonArray() : c.getAsJsonArray("authorityCodes");
            return ok(obj("haveAuthority", codes.size() > 0, "authorityCodes", codes));
        }
        case "/mrd/getStaffBySiteCode": {
            server.me(r);
            JsonArray staff = new JsonArray();
            for (JsonElement e : server.list("couriers")) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "siteCode").equals(r.param("siteCode"))) {
                    staff.add(obj("staffNo", str(c, "staffNo"), "name", str(c, "name"), "realName", str(c, "realName"),
                            "phone", str(c, "phone"), "deviceId", str(c, "deviceId"), "deviceName", str(c, "deviceName")));
                }
            }
            return ok(staff);
        }
        case "/mrd/unbindDevice": {
            JsonObject admin = server.me(r);
            JsonObject c = server.courier(r.param("staffNo"));
            if (c == null || !admin.get("admin").getAsBoolean() || !str(c, "siteCode").equals(str(admin, "siteCode"))) {
                return fail(-1, "无权解绑该人员");
            }
            c.remove("deviceId");
            c.remove("deviceName");
            return ok(str(c, "staffNo"));
        }
        default: { // /update/checkVersion: the newest version; mustUpdate when the installed versionCode is below the minimum
            JsonObject v = server.state.getAsJsonObject("version");
            return ok(obj("versionCode", num(v, "versionCode"), "versionName", str(v, "versionName"), "content", str(v, "content"),
                    "mustUpdate", r.intParam("versionCode", 0) < num(v, "minVersionCode"), "apkUrl", server.base() + str(v, "apkUrl")));
        }
        }
    }

    /** The seed's user and password (pwd as DesUtil encodes it); the first device binds the account. */
    private LocalServer.Reply login(LocalServer.Req r) {
        JsonObject c = server.find("couriers", "name", r.param("userName"));
        String pwd;
        try {
            pwd = DesUtil.decodeDes(r.param("pwd"));
        } catch (Exception e) {
            pwd = null;
        }
        if (c == null || !str(c, "password").equals(pwd)) {
            return fail(501, "用户名或密码错误");
        }
        if (str(c, "deviceId").length() > 0 && !str(c, "deviceId").equals(r.param("deviceId"))) {
            return fail(700, "您的账号已绑定别的设备");
        }
        c.addProperty("deviceId", r.param("deviceId"));
        c.addProperty("deviceName", r.param("deviceName"));
        String ticket = UUID.randomUUID().toString().replace("-", "");
        server.tickets.put(ticket, str(c, "name"));
        JsonObject site = server.site(c);
        JsonObject user = obj("name", str(c, "name"), "realName", str(c, "realName"), "staffNo", str(c, "staffNo"),
                "siteCode", str(c, "siteCode"), "siteName", str(site, "siteName"), "orgId", num(site, "orgId"),
                "photo", str(c, "photo"), "isUnBindFlag", c.get("admin").getAsBoolean());
        return ok(obj("userinfo", user, "ticket", ticket));
    }
}
