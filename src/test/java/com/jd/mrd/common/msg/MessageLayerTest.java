/*
 * Tests two parts of the push layer against real Android storage and a real socket under
 * Robolectric. The first case builds an older message store by hand, then lets the database helper
 * open it and checks what it left on disk. The second case plays the server on a loopback socket
 * and feeds the native client one frame in three reads, collecting frames through its callback.
 */
package com.jd.mrd.common.msg;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.jd.mrd.common.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The push layer's own store and reader, which no screen run reaches in these cases. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageLayerTest {

    /**
     * The Robolectric application. Both the hand-built file and the helper resolve
     * "message.common.db" in its database directory.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void upgradeEmptiesTheTablesOfTheStoreItKeeps() {
        // Creating the tables with the helper's own statements and stamping version 3 makes init
        // find an existing store older than its own, rather than an empty one.
        SQLiteDatabase old = app.openOrCreateDatabase("message.common.db", 0, null); // an earlier version's store
        old.execSQL(MessageCommonDatabaseHelper.CREATE_TABLE_MESSAGE);
        old.execSQL(MessageCommonDatabaseHelper.CREATE_TABLE_USER);
        // A row that exists before the helper opens the store. The zero that queryMessageByUuid
        // gives for u1 afterwards shows the upgrade emptied the table.
        old.execSQL("insert into message (uuid, create_time) values ('u1', ?)", new Object[] { DateUtil.parseDate(new Date(), "yyyy-MM-dd") });
        old.setVersion(3);
        old.close();

        MessageCommonDatabaseHelper.init(app); // the updated app opens it
        assertEquals(0, MessageCommonDatabaseHelper.queryMessageByUuid("u1"));
        MessageCommonDatabaseHelper.insertMessage("u2");
        // Opening the file directly, not through the helper, checks what was written to disk:
        // version 4, and a table that still takes inserts.
        SQLiteDatabase file = SQLiteDatabase.openDatabase(app.getDatabasePath("message.common.db").getPath(), null, 0);
        assertEquals(4, file.getVersion());
        assertEquals(1, file.rawQuery("select * from message where uuid = 'u2'", null).getCount());
        file.close();
    }

    @Test
    public void readerGoesOnAfterAReadThatEndsInsideACharacter() throws Exception {
        // Port 0 lets the system pick a free port, so the test needs no fixed one.
        ServerSocket push = new ServerSocket(0);
        // The callback runs on the client's reader thread while the test thread polls, so the list
        // must allow adds from there.
        final List<String> frames = new CopyOnWriteArrayList<String>();
        NIOClientNative.getInstance("127.0.0.1", push.getLocalPort(), "app", new ICallBack() {
            public void read(String msg) {
                frames.add(msg);
            }
        });
        // accept blocks until the client created above connects.
        Socket server = push.accept();
        // 你 is three bytes in UTF-8. The first byte goes in the second read and the other two in
        // the third.
        byte[] ni = "你".getBytes("UTF-8");
        // one frame over three reads: the second holds a space and the first byte of 你
        send(server.getOutputStream(), "{\"text\":\"x".getBytes("UTF-8"));
        send(server.getOutputStream(), new byte[] { ' ', ni[0] });
        send(server.getOutputStream(), new byte[] { ni[1], ni[2], '"', '}', '\n' });
        // Polls up to 50 times at 100 ms (5 s) and stops as soon as a frame arrives.
        for (int i = 0; i < 50 && frames.isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Exactly one frame with the character whole. If each read were decoded on its own, the
        // split bytes would not form 你.
        assertEquals("[{\"text\":\"x 你\"}]", frames.toString());
        server.close();
        push.close();
    }

    /**
     * The 300 ms pause after each flush lets the client read every part on its own, so a read
     * really ends inside the character.
     */
    private static void send(OutputStream out, byte[] bytes) throws Exception {
        out.write(bytes);
        out.flush();
        Thread.sleep(300); // read by the client before the next part comes
    }
}
