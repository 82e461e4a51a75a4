package com.jd.mrd.delivery.contact;

import static com.jd.mrd.delivery.TestSupport.nextStarted;
import static com.jd.mrd.delivery.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderContactTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void explore() throws Exception {
        long t0 = System.currentTimeMillis();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Activity main = TestSupport.open(TestSupport.signIn("zhangsan", "123456"));
        System.out.println("MAIN " + main + " " + (System.currentTimeMillis() - t0));
        final GridView grid = (GridView) main.findViewById(R.id.gridview);
        System.out.println("GRID " + grid + " " + (grid == null ? 0 : grid.getAdapter().getCount()));
        grid.performItemClick(null, 2, 2);
        Intent i = nextStarted(main);
        System.out.println("NEXT " + i);
        final Activity oc = TestSupport.open(i);
        final ListView list = (ListView) oc.findViewById(R.id.listview);
        try { waitFor("list", new TestSupport.Condition() { public boolean holds() { org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); return list.getAdapter() != null && list.getAdapter().getCount() > 0; } }); } catch (Throwable t) {
            System.out.println("ROWS " + new com.jd.mrd.delivery.database.DBOrderContactOp(oc).readOrderCount());
            for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                System.out.println("THREAD " + e.getKey() + " " + java.util.Arrays.toString(e.getValue()).substring(0, Math.min(600, java.util.Arrays.toString(e.getValue()).length())));
            }
            throw t;
        }
        System.out.println("COUNT " + list.getAdapter().getCount() + " " + (System.currentTimeMillis() - t0));
    }
}
