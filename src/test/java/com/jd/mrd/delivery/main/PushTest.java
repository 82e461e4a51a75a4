package com.jd.mrd.delivery.main;

import static com.jd.mrd.delivery.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jd.mrd.common.msg.MessageClient;
import com.jd.mrd.common.msg.MessageCommonDatabaseHelper;
import com.jd.mrd.common.msg.NIOClientNative;
import com.jd.mrd.common.msg.MsgBroadcastReceiver;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.database.DBFriendOp;
import com.jd.mrd.delivery.database.DBMessageOp;
import com.jd.mrd.delivery.entity.MessageBodyBean;
import com.jd.mrd.delivery.entity.MessageListener;
import com.jd.mrd.delivery.fragment.NoticeMessageFragment;
import com.jd.mrd.delivery.localserver.LocalServer;
import com.jd.mrd.delivery.message.MessageReceiver;
import com.jd.mrd.delivery.page.ComplaintDetailsList;
import com.jd.mrd.delivery.page.MainFragActivity;
import com.jd.mrd.delivery.view.ExitDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** J11-J13: the push socket after login, pushed notices and feedback replies, pushed chat messages. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private LocalServer server;
    private NotificationManager notices;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        freshProcess();
        notices = (NotificationManager) JDSendApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        server.stop();
        stopServer();
    }

    @Test
    public void loginRegistersAcksDropsRepeatsAndKickStops() throws Exception {
        MainFragActivity main = open(signIn("zhangsan", "123456"));
        String first = server.push("zhangsan", 80, "{}");
        notice(10088);
        assertTrue(server.isAcked(first));
        notices.cancelAll();
        server.resend(first); // the same uuid again: acked, dropped
        server.push("zhangsan", 70, "{}");
        notice(10089);
        assertNull(shadowOf(notices).getNotification(10088));

        server.push("zhangsan", -10, "{}"); // kicked out
        waitFor("the exit dialog", new Condition() {
            public boolean holds() {
                return ShadowDialog.getLatestDialog() instanceof ExitDialog;
            }
        });
        String late = server.push("zhangsan", 80, "{}");
        heartbeat().send();
        ShadowLooper.idleMainLooper();
        Thread.sleep(500);
        assertFalse(server.isAcked(late));
    }

    @Test
    public void heartbeatAlarmReconnectsAfterTheServerRestarts() throws Exception {
        signIn("zhangsan", "123456");
        acked(server.push("zhangsan", 80, "{}"));
        PendingIntent beat = heartbeat();
        server.stop(); // the push server restarts: the old connection dies
        server = LocalServer.start(server.getHttpPort(), server.getPushPort());
        String uuid = server.push("zhangsan", 80, "{}");
        for (int tick = 0; tick < 12 && !server.isAcked(uuid); tick++) {
            beat.send();
            ShadowLooper.idleMainLooper();
            Thread.sleep(300);
        }
        assertTrue(server.isAcked(uuid));
    }

    @Test
    public void noticeAndReplyNotificationsOpenTheirPages() throws Exception {
        ActivityController<MainFragActivity> main = Robolectric.buildActivity(MainFragActivity.class,
                signIn("zhangsan", "123456")).setup();
        server.push("zhangsan", 80, "{\"title\":\"春节配送安排\"}");
        Intent tap = shadowOf(notice(10088).contentIntent).getSavedIntent();
        assertEquals(MainFragActivity.class.getName(), tap.getComponent().getClassName());
        main.newIntent(tap);
        ShadowLooper.idleMainLooper();
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.linearMain) instanceof NoticeMessageFragment);

        server.push("zhangsan", 70, "{\"replyContent\":\"已处理\"}");
        tap = shadowOf(notice(10089).contentIntent).getSavedIntent();
        assertEquals(ComplaintDetailsList.class.getName(), tap.getComponent().getClassName());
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
        ShadowLooper.idleMainLooper();
        assertEquals(1, heard.size());
        assertEquals("你好", ((MessageBodyBean) heard.get(0)).getMessage());
        assertEquals("王五", new DBFriendOp().queryFriendById("wangwu").getNickname());
        assertEquals(1, new DBMessageOp().queryMessageByUuid(MessageBodyBean.toBean(message)));
    }

    private void acked(final String uuid) throws Exception {
        waitFor("the ack of " + uuid, new Condition() {
            public boolean holds() {
                return server.isAcked(uuid);
            }
        });
    }

    private Notification notice(final int id) throws Exception {
        waitFor("notification " + id, new Condition() {
            public boolean holds() {
                return shadowOf(notices).getNotification(id) != null;
            }
        });
        return shadowOf(notices).getNotification(id);
    }

    /**
     * As in a new process: the socket client of an earlier test's application (which keeps the address, port and
     * callback it first got) is gone, the message store is this application's, the heartbeat alarm not yet set.
     */
    static void freshProcess() throws Exception {
        java.lang.reflect.Field client = NIOClientNative.class.getDeclaredField("nIOClientNative");
        client.setAccessible(true);
        client.set(null, null);
        MessageCommonDatabaseHelper.init(JDSendApp.getInstance());
        MessageClient.isAlarmRun = false;
    }

    /** The heartbeat alarm login set: every 20 s to MsgBroadcastReceiver. */
    private static PendingIntent heartbeat() {
        AlarmManager alarms = (AlarmManager) JDSendApp.getInstance().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (a.getIntervalMs() == 20000 && MsgBroadcastReceiver.MSG_HREAT_INTENT_KEY.equals(i.getAction())
                    && i.getComponent().getClassName().equals(MsgBroadcastReceiver.class.getName())) {
                return a.operation;
            }
        }
        throw new AssertionError("no heartbeat alarm");
    }
}
