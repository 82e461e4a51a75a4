package com.jd.mrd.delivery.achieve;

import static com.jd.mrd.delivery.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.localserver.LocalServer;
import com.jd.mrd.delivery.page.*;
import com.jd.mrd.delivery.receiver.AlarmReceiver;
import com.jd.mrd.delivery.util.SharePreUtil;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.achartengine.GraphicalView;
import org.achartengine.chart.XYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** J28 achievements with their day / month details and help; J30 the evening refresh's red dot. */
@RunWith(RobolectricTestRunner.class)
public class AchieveTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        server.state().getAsJsonArray("gifts").get(0).getAsJsonObject().addProperty("sendTime", System.currentTimeMillis());
    }

    @After
    public void tearDown() {
        stopServer();
    }

    @Test
    public void recordCellShowsAchievementsAndOpensDetails() throws Exception {
        Activity main = open(signIn("zhangsan", "123456"));
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        final MyAchieveActivity a = open(started(main, MyAchieveActivity.class));
        final TextView month = (TextView) a.findViewById(R.id.tvMonthAmount);
        settle("counted up to totals below 60 steps and drew the week", new Condition() {
            public boolean holds() {
                return text(a, R.id.tvDate).length() > 0;
            }
        });
        assertEquals("张三 北京朝阳站 28 " + month(null, "delivered") + " 5 18", text(a, R.id.tvStaffName) + " " + text(a, R.id.tvSiteName)
                + " " + text(a, R.id.tvDayAmount) + " " + month.getText() + " " + text(a, R.id.tvDayBeans) + " " + text(a, R.id.tvToalBeans));
        assertEquals(4.5f, ((RatingBar) a.findViewById(R.id.honor_grade_star)).getRating(), 0);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals(day.format(ago(6)) + " ~ " + day.format(ago(0)), text(a, R.id.tvDate));
        XYChart chart = ((GraphicalView) ((ViewGroup) a.findViewById(R.id.chart)).getChildAt(0)).getmChart();
        Field dataset = XYChart.class.getDeclaredField("dataset");
        dataset.setAccessible(true);
        XYSeries week = ((XYMultipleSeriesDataset) dataset.get(chart)).getSeriesAt(0);
        StringBuilder points = new StringBuilder();
        for (int i = 0; i < week.getItemCount(); i++) {
            points.append((int) week.getY(i)).append(' ');
        }
        assertEquals("0 0 40 0 31 35 28 ", points.toString());
        assertEquals(Double.valueOf(new SimpleDateFormat("yyyyMMdd").format(ago(0))), chart.xLabels.get(6));

        int[] links = { R.id.tvRight, R.id.tvStaffName, R.id.linear_help, R.id.relaDayAmout, R.id.relaMonthAmout, R.id.linearGoldBeans };
        Class<?>[] pages = { MyHomePage.class, MyHomePage.class, AchieveHelpActivity.class, DayDetailActivity.class,
                MonthDetailActivity.class, MyBeansActivity.class };
        Intent[] opened = new Intent[links.length];
        for (int i = 0; i < links.length; i++) {
            a.findViewById(links[i]).performClick();
            opened[i] = nextStarted(a);
            assertEquals(pages[i].getName(), opened[i].getComponent().getClassName());
        }
        assertEquals(28, opened[3].getIntExtra("maxDayAmout", 0));

        final Activity dayPage = open(opened[3]);
        settle("today's details", new Condition() {
            public boolean holds() {
                return text(dayPage, R.id.tvDeliveryAmout).length() > 0;
            }
        });
        assertEquals("28 3 10.7% 1 3.6% 2", details(dayPage));

        final Activity monthPage = open(opened[4]);
        settle("the month's details", new Condition() {
            public boolean holds() {
                return text(monthPage, R.id.tvDeliveryAmout).length() > 0;
            }
        });
        assertEquals(month.getText() + " " + month(null, "hurl") + " " + month(monthPage, "hurl") + " " + month(null, "reject") + " "
                + month(monthPage, "reject") + " " + month(null, "recast"), details(monthPage));
        monthPage.findViewById(R.id.tvRight).performClick();
        assertEquals(AchieveHelpActivity.class.getName(), nextStarted(monthPage).getComponent().getClassName());

        ListView answers = (ListView) open(opened[2]).findViewById(R.id.listview);
        assertEquals(8, answers.getAdapter().getCount());
        assertEquals("什么是再投单量？", answers.getAdapter().getItem(7));
    }

    @Test
    public void alarmPutsRedDotOnRecordCellUntilOpened() throws Exception {
        Intent start = signIn("zhangsan", "123456");
        SharePreUtil.saveLongtToSharePreference("ACHIEVEMENT_REFRESH_TIME", -1L);
        ActivityController<MainFragActivity> main = Robolectric.buildActivity(MainFragActivity.class, start).setup();
        GridView grid = (GridView) main.get().findViewById(R.id.gridview);
        assertEquals(View.INVISIBLE, dot(grid));

        main.get().sendBroadcast(new Intent(main.get(), AlarmReceiver.class)); // what the 23:00 alarm sends
        ShadowLooper.idleMainLooper();
        assertNotEquals(-1L, SharePreUtil.getLongToSharePreference("ACHIEVEMENT_REFRESH_TIME", -1L));
        assertEquals(View.VISIBLE, dot(grid));

        grid.performItemClick(grid.getChildAt(4), 4, 4);
        assertEquals(MyAchieveActivity.class.getName(), started(main.get(), MyAchieveActivity.class).getComponent().getClassName());
        main.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, dot(grid));
    }

    private static int dot(GridView grid) {
        relayout(grid);
        return grid.getChildAt(4).findViewById(R.id.red_point).getVisibility();
    }

    /** Lays the view out again in its place, as the next frame would. */
    static void relayout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    /** The seed's figure for this month, or (page given) its rate as the page shows it. */
    private String month(Activity page, String field) {
        int sum = 0, dom = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        for (JsonElement e : server.state().getAsJsonArray("deliveries")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("staffNo").getAsString().equals("20138") && d.get("daysAgo").getAsInt() < dom) {
                sum += d.get(field).getAsInt();
            }
        }
        return page == null ? String.valueOf(sum)
                : new java.text.DecimalFormat("0.#").format(sum * 100.0 / Integer.parseInt(month(null, "delivered"))) + "%";
    }

    private static String details(Activity page) {
        int[] ids = { R.id.tvDeliveryAmout, R.id.tvHurlCnt, R.id.tvHurlPercent, R.id.tvRejectCnt, R.id.tvRejectPercent, R.id.tvReCastCnt };
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            b.append(b.length() > 0 ? " " : "").append(text(page, id));
        }
        return b.toString();
    }

    private static java.util.Date ago(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c.getTime();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** waitFor, letting 100 ms of the main looper's time pass each round (the pages bind after delays). */
    static void settle(String what, final Condition condition) throws Exception {
        waitFor(what, new Condition() {
            public boolean holds() throws Exception {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return condition.holds();
            }
        });
    }

    static Intent started(Activity from, Class<?> type) throws Exception {
        Intent i;
        do {
            i = nextStarted(from);
        } while (!i.getComponent().getClassName().equals(type.getName()));
        return i;
    }
}
