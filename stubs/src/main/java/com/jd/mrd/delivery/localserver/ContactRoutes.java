package com.jd.mrd.delivery.localserver;

import static com.jd.mrd.delivery.localserver.LocalServer.obj;
import static com.jd.mrd.delivery.localserver.LocalServer.ok;
import static com.jd.mrd.delivery.localserver.LocalServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stands in for the backend's address book: the staff of a site, and staff found by name (LocalStaffInfo rows, with
 * the sig that opens their home pages).
 */
class ContactRoutes implements LocalServer.Routes {

    private LocalServer server;

    public void register(LocalServer server) {
        this.server = server;
        server.route(this,
                "/mrd/getStaffInfoBySiteCode",
                "/addressBook/getStaffByName");
    }

    public LocalServer.Reply answer(String path, LocalServer.Req r) throws Exception {
        server.me(r);
        String site = String.valueOf(r.param("siteCode"));
        String name = String.valueOf(r.param("staffName"));
        JsonArray staff = new JsonArray();
        for (JsonElement e : server.list("couriers")) {
            JsonObject c = e.getAsJsonObject();
            if (path.equals("/mrd/getStaffInfoBySiteCode") ? str(c, "siteCode").equals(site)
                    : name.length() > 0 && (str(c, "realName").contains(name) || str(c, "name").contains(name))) {
                staff.add(obj("staffNo", str(c, "staffNo"), "name", str(c, "name"), "realName", str(c, "realName"),
                        "siteName", str(server.site(c), "siteName"), "roleName", str(c, "roleName"), "phone", str(c, "phone"),
                        "photo", str(c, "photo"), "sig", LocalServer.sig(c)));
            }
        }
        return ok(staff);
    }
}
