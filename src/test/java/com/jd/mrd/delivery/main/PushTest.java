/*
 * Drives the push path end to end against a local server that each test starts. A signed-in
 * session opens the push connection, and the server pushes frames by type code; 80 and 70 post
 * notifications, -10 kicks the user out and 10 carries a chat message. Delivery runs on background
 * threads, so the helpers poll with waitFor until the server records an ack or the notification
 * manager holds a given id. The heartbeat alarm that login schedules is found in the alarm shadow
 * and fired by hand to drive reconnects.
 */
package com.jd.mrd.delivery.main;

import static com.jd.mrd.delivery.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;

import com.jd.mrd.common.msg.*;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.database.*;
import com.jd.mrd.delivery.entity.*;
import com.jd.mrd.delivery.fragment.NoticeMessageFragment;
import com.jd.mrd.delivery.localserver.LocalServer;
import com.jd.mrd.delivery.message.MessageReceiver;
import com.jd.mrd.delivery.page.*;
import com.jd.mrd.delivery.view.ExitDialog;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;
import java.util.concurrent.ThreadPoolExecutor;

/** J11-J13: the push socket after login, pushed notices and feedback replies, pushed chat messages. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Replaced by restart in the reconnect test, so tearDown always stops the server that is live
     * at the end.
     */
    private LocalServer server;
    private NotificationManager notices;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        MessageClient.isAlarmRun = false; // as in a new process: no heartbeat alarm yet, this application's store
        // Binds the message database helper to the current application before any push arrives, so
        // the DBFriendOp and DBMessageOp checks read the store the receiver writes to.
        MessageCommonDatabaseHelper.init(JDSendApp.getInstance());
        notices = (NotificationManager) JDSendApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        server.stop();
        stopServer();
    }

    @Test
    public void loginRegistersNoticesOpenTheirPagesRepeatsDropKickStops() throws Exception {
        ActivityController<MainFragActivity> main = Robolectric.buildActivity(MainFragActivity.class,
                signIn("zhangsan", "123456")).setup();
        // Returns the frame's uuid, which the server uses to record whether the client
        // acknowledged it.
        String first = server.push("zhangsan", 80, "{\"title\":\"春节配送安排\"}");
        Intent tap = tapOf(10088);
        acked(first);
        assertEquals(MainFragActivity.class.getName(), tap.getComponent().getClassName());
        // Hands the tap to the running activity as a new intent; idling the main looper lets the
        // fragment switch commit before the lookup.
        main.newIntent(tap);
        ShadowLooper.idleMainLooper();
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.linearMain) instanceof NoticeMessageFragment);

        notices.cancelAll();
        // Frames arrive in order on one connection, so once notification 10089 shows up the
        // duplicate has already been handled; the null check on 10088 then proves it posted
        // nothing.
        server.resend(first); // the same uuid again: acked, dropped
        server.push("zhangsan", 70, "{\"replyContent\":\"已处理\"}");
        assertEquals(ComplaintDetailsList.class.getName(), tapOf(10089).getComponent().getClassName());
        assertNull(shadowOf(notices).getNotification(10088));

        server.push("zhangsan", -10, "{}"); // kicked out
        waitFor("the exit dialog", new Condition() {
            public boolean holds() {
                return ShadowDialog.getLatestDialog() instanceof ExitDialog;
            }
        });
        // Sent after the kick, with a heartbeat fired and half a second given, this frame must
        // stay unacknowledged, which shows the client stopped instead of reconnecting.
        String late = server.push("zhangsan", 80, "{}");
        heartbeat().send();
        ShadowLooper.idleMainLooper();
        Thread.sleep(500);
        assertFalse(server.isAcked(late));
    }

    @Test
    public void heartbeatAlarmReconnectsAfterTheServerRestarts() throws Exception {
        // Only the sign-in is needed here; no activity is started.
        signIn("zhangsan", "123456");
        // An ack before the restart proves the first connection was up.
        acked(server.push("zhangsan", 80, "{}"));
        PendingIntent beat = heartbeat();
        server = restart(server); // the old connection dies
        String uuid = server.push("zhangsan", 80, "{}");
        // Read by reflection because every beat runs on this executor; its completed-task count
        // tells when one beat has finished.
        final ThreadPoolExecutor beats = ReflectionHelpers.getStaticField(MsgBroadcastReceiver.class, "executorService");
        // Up to 12 beats, each waited out before the next; the loop ends early once the new frame
        // is acked, and the final acked call fails the test if none reconnected.
        for (int tick = 0; tick < 12 && !server.isAcked(uuid); tick++) { // one beat after the other, as 20 s apart
            // Taken before send, so the wait below needs this beat to finish rather than an
            // earlier one.
            final long done = beats.getCompletedTaskCount();
            beat.send();
            waitFor("a beat", new Condition() {
                public boolean holds() {
                    return beats.getCompletedTaskCount() > done;
                }
            });
            Thread.sleep(100);
        }
        acked(uuid);
    }

    @Test
    public void chatMessageStoresSenderAndMessageAndTellsChatListeners() throws Exception {
        signIn("zhangsan", "123456");
        final List<Object> heard = new ArrayList<Object>();
        MessageListener chat = new MessageListener() { // a chat screen's registration (type 0)
            public int getType() {
                return 0;
            }
        };
        chat.setListener(new MessageReceiver.IMessageListener() {
            public void receiver(Object body, boolean isHandler) {
                heard.add(body);
            }
        });
        JDSendApp.getInstance().getMessageReceiver().addMessageListener(chat);
        String message = "{\"uuid\":\"chat-1\",\"sender\":{\"id\":\"wangwu\",\"nickname\":\"王五\",\"type\":0},"
                + "\"receiverId\":\"zhangsan\",\"receiverType\":0,\"message\":\"你好\",\"messageType\":0,\"time\":\"2015-03-01 10:00:00\"}";
        acked(server.push("zhangsan", 10, message));
        acked(server.push("zhangsan", 10, message)); // a new frame with the same message: stored once
        // Lets listener callbacks posted to the main looper run before the count is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(1, heard.size());
        assertEquals("你好", ((MessageBodyBean) heard.get(0)).getMessage());
        assertEquals("王五", new DBFriendOp().queryFriendById("wangwu").getNickname());
        // A count of 1 for the message's uuid shows the second frame added no row.
        assertEquals(1, new DBMessageOp().queryMessageByUuid(MessageBodyBean.toBean(message)));
    }

    private void acked(final String uuid) throws Exception {
        waitFor("the ack of " + uuid, new Condition() {
            public boolean holds() {
                return server.isAcked(uuid);
            }
        });
    }

    /** What a tap on the notification opens. */
    private Intent tapOf(final int id) throws Exception {
        waitFor("notification " + id, new Condition() {
            public boolean holds() {
                return shadowOf(notices).getNotification(id) != null;
            }
        });
        // The saved intent is the one the notification's PendingIntent would start on a tap.
        return shadowOf(shadowOf(notices).getNotification(id).contentIntent).getSavedIntent();
    }

    /** The push listener restarts on its port (the old one may close a moment after stop returns). */
    private static LocalServer restart(LocalServer old) throws Exception {
        old.stop();
        // Keeps the push port so the client's configured address still reaches the new server;
        // bind failures are retried every 50 ms, and the 41st failure, about 2 s in, is rethrown.
        for (int i = 0;; i++) {
            try {
                return LocalServer.start(0, old.getPushPort());
            } catch (java.net.BindException e) {
                if (i == 40) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    /** The heartbeat alarm login set: every 20 s to MsgBroadcastReceiver. */
    private static PendingIntent heartbeat() {
        AlarmManager alarms = (AlarmManager) JDSendApp.getInstance().getSystemService(Context.ALARM_SERVICE);
        // Picked by its 20000 ms interval and its target receiver, since login may schedule other
        // alarms.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (a.getIntervalMs() == 20000 && i.getComponent().getClassName().equals(MsgBroadcastReceiver.class.getName())) {
                assertEquals("msg_hreat_intent_key", i.getAction());
                return a.operation;
            }
        }
        throw new AssertionError("no heartbeat alarm");
    }
}
