package com.jd.mrd.delivery.localserver;

import static com.jd.mrd.delivery.localserver.LocalServer.fail;
import static com.jd.mrd.delivery.localserver.LocalServer.num;
import static com.jd.mrd.delivery.localserver.LocalServer.obj;
import static com.jd.mrd.delivery.localserver.LocalServer.ok;
import static com.jd.mrd.delivery.localserver.LocalServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Stands in for the backend's waybill contacts (联系客户): the courier's unfinished orders of the day, which of the
 * phone's orders are finished, and the order photo upload (multipart file, waybillCode, ticket), kept in a temp folder.
 */
class OrderRoutes implements LocalServer.Routes {

    private LocalServer server;
    private File photoDir;

    public void register(LocalServer server) {
        this.server = server;
        server.route(this,
                "/mrd/queryTodayUnfinishedOrders",
                "/mrd/queryfinishedOrders",
                "/upload/orderPhoto");
    }

    public LocalServer.Reply answer(String path, LocalServer.Req r) throws Exception {
        server.me(r);
        switch (path) {
        case "/mrd/queryTodayUnfinishedOrders": {
            JsonArray orders = new JsonArray();
            for (JsonElement e : server.list("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (str(o, "erpName").equals(r.param("erpName")) && !o.get("finished").getAsBoolean()) {
                    orders.add(obj("waybillCode", str(o, "waybillCode"), "receiver", str(o, "receiver"),
                            "recAddress", str(o, "recAddress"), "recMobile", str(o, "recMobile"), "recTel", str(o, "recTel"),
                            "recTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(num(o, "recTime"))),
                            "lat", str(o, "lat"), "lng", str(o, "lng"), "waybillSign", str(o, "waybillSign")));
                }
            }
            return ok(orders);
        }
        case "/mrd/queryfinishedOrders": {
            List<String> asked = Arrays.asList(String.valueOf(r.param("waybillCodes")).split(","));
            JsonArray finished = new JsonArray();
            for (JsonElement e : server.list("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (asked.contains(str(o, "waybillCode")) && o.get("finished").getAsBoolean()) {
                    finished.add(str(o, "waybillCode"));
                }
            }
            return ok(finished);
        }
        default: { // /upload/orderPhoto
            byte[] photo = r.files.get("file");
            if (photo == null || r.param("waybillCode") == null) {
                return fail(-1, "缺少照片或运单号");
            }
            if (photoDir == null) {
                photoDir = Files.createTempDirectory("localserver-photos").toFile();
            }
            File file = new File(photoDir, r.param("waybillCode"));
            FileOutputStream out = new FileOutputStream(file);
            out.write(photo);
            out.close();
            server.list("photos").add(obj("waybillCode", r.param("waybillCode"), "erpName", str(server.me(r), "name"),
                    "size", photo.length, "path", file.getPath()));
            return ok(r.param("waybillCode"));
        }
        }
    }
}
