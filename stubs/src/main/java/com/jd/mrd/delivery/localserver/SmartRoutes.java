package com.jd.mrd.delivery.localserver;

import static com.jd.mrd.delivery.localserver.LocalServer.num;
import static com.jd.mrd.delivery.localserver.LocalServer.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the smart-net report pages (WisdomActivity's tiles, shown in WisdomMPageActivity's WebView): one plain
 * HTML page a report, for the courier that the ticket signed in and the figures the state holds for the orgId asked
 * for, with the refresh() that the page's 刷新 calls and a link to the page's bridge android.goHomePage().
 */
class SmartRoutes implements LocalServer.Routes {

    private static final Map<String, String> REPORTS = new LinkedHashMap<String, String>();

    static {
        REPORTS.put("/smart/nationwideMonitor/queryNationwideMonitor", "全国实时监控");
        REPORTS.put("/smart/areaActualMonitor/indexPage", "区域实时监控");
        REPORTS.put("/smart/orderTrend/indexPage", "单量趋势分析");
        REPORTS.put("/smart/outOrderDistribution/toIndex", "外单单量分布");
        REPORTS.put("/smart/CoreKPI/index", "核心KPI考核");
        REPORTS.put("/smart/ContactUs/index", "联系我们");
    }

    private LocalServer server;

    public void register(LocalServer server) {
        this.server = server;
        server.route(this, REPORTS.keySet().toArray(new String[0]));
    }

    public LocalServer.Reply answer(String path, LocalServer.Req r) throws Exception {
        JsonObject me = server.me(r);
        String orgId = String.valueOf(r.param("orgId"));
        Set<String> sites = new HashSet<String>();
        String orgName = "";
        for (JsonElement e : server.list("sites")) {
            if (str(e.getAsJsonObject(), "orgId").equals(orgId)) {
                sites.add(str(e.getAsJsonObject(), "siteCode"));
                orgName = str(e.getAsJsonObject(), "orgName");
            }
        }
        Set<String> names = new HashSet<String>();
        Set<String> staffNos = new HashSet<String>();
        for (JsonElement e : server.list("couriers")) {
            if (sites.contains(str(e.getAsJsonObject(), "siteCode"))) {
                names.add(str(e.getAsJsonObject(), "name"));
                staffNos.add(str(e.getAsJsonObject(), "staffNo"));
            }
        }
        int orders = 0;
        int finished = 0;
        for (JsonElement e : server.list("orders")) {
            if (names.contains(str(e.getAsJsonObject(), "erpName"))) {
                orders++;
                finished += e.getAsJsonObject().get("finished").getAsBoolean() ? 1 : 0;
            }
        }
        int o2o = 0;
        for (JsonElement e : server.list("o2oTasks")) {
            o2o += sites.contains(str(e.getAsJsonObject(), "siteCode")) ? 1 : 0;
        }
        long delivered = 0;
        for (JsonElement e : server.list("deliveries")) {
            JsonObject d = e.getAsJsonObject();
            delivered += staffNos.contains(str(d, "staffNo")) && num(d, "daysAgo") == 0 ? num(d, "delivered") : 0;
        }
        return LocalServer.html(REPORTS.get(path), "<script>function refresh(){location.reload();}</script>"
                + "<p>" + str(me, "realName") + " (" + str(me, "name") + ") " + orgName + "</p><ul>"
                + "<li>站点: " + sites.size() + "</li><li>配送员: " + names.size() + "</li>"
                + "<li>运单: " + orders + " (已完成 " + finished + ")</li><li>O2O订单: " + o2o + "</li>"
                + "<li>今日妥投: " + delivered + "</li></ul>"
                + "<a href=\"javascript:android.goHomePage()\">返回首页</a>");
    }
}
