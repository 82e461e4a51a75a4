package com.jd.mrd.delivery.localserver;

import static com.jd.mrd.delivery.localserver.LocalServer.dayStart;
import static com.jd.mrd.delivery.localserver.LocalServer.fail;
import static com.jd.mrd.delivery.localserver.LocalServer.num;
import static com.jd.mrd.delivery.localserver.LocalServer.obj;
import static com.jd.mrd.delivery.localserver.LocalServer.ok;
import static com.jd.mrd.delivery.localserver.LocalServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Stands in for the backend's achievements (deliverier/...: deliveries by day, distance, staff card, impression
 * labels, gifts = 京豆 beans and their ranks) and the welfare coupons (coupon/...: bound account, balance, grant).
 * deliverier paths name the staff as the first segment after the path (staff number or ERP name; empty = the
 * ticket's courier); another's page adds ?sig=.
 */
class AchieveRoutes implements LocalServer.Routes {

    private LocalServer server;

    public void register(LocalServer server) {
        this.server = server;
        server.route(this,
                "/deliverier/getDelivDetailOfCurrDay/",
                "/deliverier/getDelivDetailOfCurrMonth/",
                "/deliverier/getHomePageInfo/",
                "/deliverier/getDelivDistance/",
                "/deliverier/getStaffInfo/",
                "/deliverier/getLabelList/",
                "/deliverier/getGiftHistoryList/",
                "/deliverier/getGiftResult/",
                "/deliverier/getTodayGiftResult/",
                "/deliverier/getTotalGiftResult/",
                "/deliverier/getTodayBeansRankList/",
                "/deliverier/getBeansRankList/",
                "/coupon/queryBind",
                "/coupon/queryRemainCoupon",
                "/coupon/grantCoupon");
    }

    public LocalServer.Reply answer(String path, LocalServer.Req r) throws Exception {
        JsonObject me = server.me(r);
        if (path.startsWith("/coupon/")) {
            return coupon(path, r, me);
        }
        String[] seg = r.tail.split("/");
        JsonObject c = seg[0].length() == 0 ? me : server.courier(seg[0]);
        if (c == null || r.param("sig") != null && !r.param("sig").equals(LocalServer.sig(c))) {
            return fail(-1, "人员不存在或签名错误");
        }
        String staffNo = str(c, "staffNo");
        switch (path) {
        case "/deliverier/getDelivDetailOfCurrDay/":
            return ok(amounts(staffNo, dayStart(0)));
        case "/deliverier/getDelivDetailOfCurrMonth/": {
            Calendar first = Calendar.getInstance();
            first.setTimeInMillis(dayStart(0));
            first.set(Calendar.DAY_OF_MONTH, 1);
            return ok(amounts(staffNo, first.getTimeInMillis()));
        }
        case "/deliverier/getHomePageInfo/": {
            Calendar first = Calendar.getInstance();
            first.setTimeInMillis(dayStart(0));
            first.set(Calendar.DAY_OF_MONTH, 1);
            JsonArray week = new JsonArray();
            for (int d = 6; d >= 0; d--) {
                week.add(obj("CURRDELIVDATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date(dayStart(d))),
                        "CURRDAYAMOUNT", sum(staffNo, "delivered", dayStart(d), dayStart(d - 1))));
            }
            return ok(obj("DAYDELIVAMOUNT", sum(staffNo, "delivered", dayStart(0), Long.MAX_VALUE),
                    "MONTHDELIVAMOUNT", sum(staffNo, "delivered", first.getTimeInMillis(), Long.MAX_VALUE), "WEEKDELIVAMOUNT", week));
        }
        case "/deliverier/getDelivDistance/": {
            long km = sum(staffNo, "distance", 0, Long.MAX_VALUE);
            return ok(obj("DISTANCE", km, "DELIVERYTIME", sum(staffNo, "minutes", 0, Long.MAX_VALUE) / 60,
                    "DELIVERYAMOUNT", sum(staffNo, "delivered", 0, Long.MAX_VALUE),
                    "DELIVERYROUND", String.format("%.2f", km / 40075.0)));
        }
        case "/deliverier/getStaffInfo/":
            return ok(obj("staffStar", c.get("staffStar"), "staffName", str(c, "realName"),
                    "siteName", str(server.site(c), "siteName"), "smallStaffPhoto", str(c, "photo")));
        case "/deliverier/getLabelList/": {
            JsonArray labels = new JsonArray();
            for (JsonElement e : server.list("labels")) {
                if (str(e.getAsJsonObject(), "staffNo").equals(staffNo)) {
                    labels.add(obj("impressionName", str(e.getAsJsonObject(), "impressionName"), "hitsCount", e.getAsJsonObject().get("hitsCount")));
                }
            }
            return ok(labels);
        }
        case "/deliverier/getGiftHistoryList/": { // staff/offset/count, newest first
            List<JsonObject> gifts = gifts(staffNo);
            int from = Math.min(Integer.parseInt(seg[1]), gifts.size());
            JsonArray page = new JsonArray();
            for (JsonObject g : gifts.subList(from, Math.min(gifts.size(), from + Integer.parseInt(seg[2])))) {
                page.add(obj("userPin", str(g, "userPin"), "giftCount", num(g, "giftCount"), "sendTime", num(g, "sendTime")));
            }
            return ok(page);
        }
        case "/deliverier/getGiftResult/":
            return ok(obj("todayBeanCounts", beans(staffNo, true), "totalBeanCounts", beans(staffNo, false)));
        case "/deliverier/getTodayGiftResult/":
            return ok(obj("beansCount", beans(staffNo, true)));
        case "/deliverier/getTotalGiftResult/":
            return ok(obj("beansCount", beans(staffNo, false)));
        default: // the two rank lists: staff/rankType (0 site, 1 area, 2 org)/rank/pageSize/width/height
            return ok(rank(c, path.contains("Today"), Integer.parseInt(seg[1]), Integer.parseInt(seg[2]), Integer.parseInt(seg[3])));
        }
    }

    private LocalServer.Reply coupon(String path, LocalServer.Req r, JsonObject me) {
        JsonObject c = r.param("erpName") == null ? me : server.courier(r.param("erpName"));
        if (c == null || str(c, "couponAccount").length() == 0) {
            return fail(-1, "未绑定购物账号");
        }
        if (path.equals("/coupon/queryBind")) {
            return ok(str(c, "couponAccount"));
        }
        if (path.equals("/coupon/grantCoupon")) { // couponJson: [{erpName, coupon (face value), quantity, remark}]
            JsonArray coupons = JsonParser.parseString(r.param("couponJson")).getAsJsonArray();
            long total = 0;
            for (JsonElement e : coupons) {
                total += num(e.getAsJsonObject(), "coupon") * num(e.getAsJsonObject(), "quantity");
            }
            if (total <= 0 || total > num(c, "couponBalance")) {
                return fail(-2, "余额不足");
            }
            c.addProperty("couponBalance", num(c, "couponBalance") - total);
            server.list("couponGrants").add(obj("erpName", str(c, "name"), "total", total, "coupons", coupons));
        }
        return ok(num(c, "couponBalance"));
    }

    /** DELIVAMOUNT, HURLAMOUNT, REJECTAMOUNT, RECASTAMOUNT from the day starting at from until now. */
    private JsonObject amounts(String staffNo, long from) {
        return obj("DELIVAMOUNT", sum(staffNo, "delivered", from, Long.MAX_VALUE), "HURLAMOUNT", sum(staffNo, "hurl", from, Long.MAX_VALUE),
                "REJECTAMOUNT", sum(staffNo, "reject", from, Long.MAX_VALUE), "RECASTAMOUNT", sum(staffNo, "recast", from, Long.MAX_VALUE));
    }

    /** The field summed over the staff's days (seed "deliveries", daysAgo) that start within [from, to). */
    private long sum(String staffNo, String field, long from, long to) {
        long total = 0;
        for (JsonElement e : server.list("deliveries")) {
            JsonObject d = e.getAsJsonObject();
            long day = dayStart((int) num(d, "daysAgo"));
            if (str(d, "staffNo").equals(staffNo) && day >= from && day < to) {
                total += num(d, field);
            }
        }
        return total;
    }

    private List<JsonObject> gifts(String staffNo) {
        List<JsonObject> gifts = new ArrayList<JsonObject>();
        for (JsonElement e : server.list("gifts")) {
            if (str(e.getAsJsonObject(), "staffNo").equals(staffNo)) {
                gifts.add(e.getAsJsonObject());
            }
        }
        Collections.sort(gifts, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(num(b, "sendTime"), num(a, "sendTime"));
            }
        });
        return gifts;
    }

    /** Beans are the gifts' counts: all of them, or today's. */
    private long beans(String staffNo, boolean today) {
        long total = 0;
        for (JsonObject g : gifts(staffNo)) {
            total += !today || num(g, "sendTime") >= dayStart(0) ? num(g, "giftCount") : 0;
        }
        return total;
    }

    /** The scope's staff by beans, ranked from 1; rank -1 asks for the page holding the staff, n for the rows after rank n. */
    private JsonArray rank(JsonObject me, final boolean today, int type, int after, int pageSize) {
        final JsonObject mySite = server.site(me);
        final String scope = type == 0 ? "siteCode" : type == 1 ? "areaId" : "orgId";
        List<JsonObject> staff = new ArrayList<JsonObject>();
        for (JsonElement e : server.list("couriers")) {
            JsonObject site = server.site(e.getAsJsonObject());
            if (str(site, scope).equals(str(mySite, scope))) {
                staff.add(e.getAsJsonObject());
            }
        }
        Collections.sort(staff, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(beans(str(b, "staffNo"), today), beans(str(a, "staffNo"), today));
            }
        });
        int from = after >= 0 ? after : staff.indexOf(me) / pageSize * pageSize;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(staff.size(), from + pageSize); i++) {
            JsonObject c = staff.get(i);
            JsonObject site = server.site(c);
            page.add(obj("id", i + 1, "rank", i + 1, "beansCount", beans(str(c, "staffNo"), today), "staffErp", str(c, "name"),
                    "staffName", str(c, "realName"), "staffPhoto", str(c, "photo"), "sig", LocalServer.sig(c),
                    "siteId", num(site, "siteCode"), "siteName", str(site, "siteName"), "orgId", num(site, "orgId"),
                    "orgName", str(site, "orgName"), "areaId", num(site, "areaId"), "areaName", str(site, "areaName")));
        }
        return page;
    }
}
