package com.jd.mrd.delivery.localserver;

import static com.jd.mrd.delivery.localserver.LocalServer.num;
import static com.jd.mrd.delivery.localserver.LocalServer.obj;
import static com.jd.mrd.delivery.localserver.LocalServer.ok;
import static com.jd.mrd.delivery.localserver.LocalServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stands in for the backend's "mine" side: feedback and its replies, questionnaires, the QR images (download code,
 * scan code), the shopping app's download page, the inside-sold shop page and the pages that study resources,
 * questionnaires and activities link to.
 */
class MineRoutes implements LocalServer.Routes {

    private LocalServer server;

    public void register(LocalServer server) {
        this.server = server;
        server.route(this,
                "/feedBack/saveFeedBack",
                "/feedBack/queryFeedBackReply",
                "/notice/getQuestionnaires",
                "/download/drawCode",
                "/download/drawScanCode",
                "/download/jdApp",
                "/insideSold/index",
                "/page/");
    }

    public LocalServer.Reply answer(String path, LocalServer.Req r) throws Exception {
        switch (path) {
        case "/download/drawCode": // the QR of the app's download address for this package and referrer
            return qr(server.base() + "/download/apk?packageName=" + r.param("packageName") + "&os=" + r.param("os")
                    + "&erpName=" + r.param("erpName"), r);
        case "/download/drawScanCode":
            return qr(r.param("content"), r);
        case "/download/jdApp": { // the shopping app's download page that a courier's promotion QR opens
            JsonObject courier = server.courier(String.valueOf(r.param("erpName")));
            return LocalServer.html("掌上京东下载", courier == null ? "" : "推荐人: " + str(courier, "realName"));
        }
        case "/page/":
            for (String list : new String[] { "studyResources", "questionnaires", "activities" }) {
                for (JsonElement e : server.list(list)) {
                    JsonObject item = e.getAsJsonObject();
                    if (str(item, "url").equals(r.path)) {
                        return LocalServer.html(str(item, "title") + str(item, "activityName"), str(item, "content") + str(item, "comments"));
                    }
                }
            }
            return LocalServer.html("页面不存在", "");
        case "/insideSold/index": {
            StringBuilder items = new StringBuilder("<ul>");
            for (JsonElement e : server.list("insideSold")) {
                items.append("<li>").append(str(e.getAsJsonObject(), "name")).append(" ￥").append(str(e.getAsJsonObject(), "price")).append("</li>");
            }
            return LocalServer.html("京东内销平台", items.append("</ul>").toString());
        }
        default:
            break;
        }
        JsonObject me = server.me(r);
        switch (path) {
        case "/feedBack/saveFeedBack":
            server.list("feedbacks").add(obj("erpName", str(me, "name"), "feedBackType", r.param("feedBackType"),
                    "feedBackContent", r.param("feedBackContent"), "feedBackTime", System.currentTimeMillis(),
                    "replyer", "", "replyContent", "", "replyTime", 0));
            return ok(server.list("feedbacks").size());
        case "/feedBack/queryFeedBackReply": {
            List<JsonObject> mine = server.newest("feedbacks", "feedBackTime", "erpName", r.param("erpName"));
            int size = r.intParam("pageSize", 10);
            return ok(LocalServer.page(mine, (r.intParam("currentPage", 1) - 1) * size, size));
        }
        default: // /notice/getQuestionnaires: the user's area (orgId) or every area (0)
            List<JsonObject> forArea = server.newest("questionnaires", "createTime", "area", r.param("area"));
            forArea.addAll(server.newest("questionnaires", "createTime", "area", "0"));
            JsonArray rows = new JsonArray();
            for (JsonElement e : LocalServer.page(forArea, r.intParam("start", 0), r.intParam("pageSize", 8))) {
                JsonObject q = e.getAsJsonObject();
                rows.add(obj("title", str(q, "title"), "content", str(q, "content"), "createTime", num(q, "createTime"),
                        "url", server.base() + str(q, "url")));
            }
            return ok(rows);
        }
    }

    /** A black-on-white QR code PNG of the text, width x height (default 200). */
    private static LocalServer.Reply qr(String text, LocalServer.Req r) throws Exception {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, r.intParam("width", 200), r.intParam("height", 200), hints);
        BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new LocalServer.Reply("image/png", png.toByteArray());
    }
}
