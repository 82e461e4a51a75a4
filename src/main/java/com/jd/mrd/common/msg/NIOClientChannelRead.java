/*
 * Runs a reader thread over the selector that NIOClientNative registers its socket channel with
 * for reads. Each pass reads up to 1024 bytes and puts any bytes held back from the previous read
 * in front of them. It holds back a tail whose length StringUtil.inValidCharInRearFail reports and
 * appends the decoded text to dsBuffer. Each JSON message counted by StringUtil.jsonNum is taken
 * out with StringUtil.readJson, and those MessageFilter does not flag as repeats go to
 * iCallBack.read. The loop ends on an empty select, the stop flag, end of stream or an error, and
 * the selector is then closed.
 */
package com.jd.mrd.common.msg;

import com.jd.mrd.common.util.JDLog;
import com.jd.mrd.common.util.StringUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Set;

/**
 * 
 * <p>
 * 
 * @类名 NIOClientChannelRead
 * 
 * @包名 com.jd.mrd.common.msg
 * 
 * @概述 ·读取服务端返回消息线程类
 *     <p>
 */
public class NIOClientChannelRead extends Thread {

    /**
     * 日志显示TAG
     */
    private static final String TAG = "NIOClientChannelRead";

    private Selector selector;

    private Charset cs = Charset.forName("utf-8");

    private ByteBuffer buffer = ByteBuffer.allocate(1024);

    private ICallBack iCallBack;

    /**
     * Trailing bytes carried into the next read so they are joined with what follows; null when
     * nothing is pending.
     */
    private byte[] byteRear = null;

    private boolean blnStop = false;

    /**
     * Decoded text not yet taken out as a JSON message, so a partial message survives across
     * reads.
     */
    private StringBuffer dsBuffer = new StringBuffer();

    /**
     * 构造器初始化读取服务端消息接口类
     * 
     * @param iCallBack
     */
    public NIOClientChannelRead(Selector selector, ICallBack iCallBack) {
        this.iCallBack = iCallBack;
        this.selector = selector;
    }

    /**
     * 
     * @决绝思路·重写run方法接受服务端数据
     * 
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        String receivedString;
        byte[] tempArray = null;
        try {
            while (true) {
                if (selector.select() <= 0) {
                    break;
                }
                // The stop flag is checked only after select returns, so setting it does not end a
                // thread blocked in select.
                if (isBlnStop()) {
                    break;
                }
                Set<SelectionKey> selectedKeys = selector.selectedKeys();
                Iterator<SelectionKey> iterator = selectedKeys.iterator();
                while (iterator.hasNext()) {
                    receivedString = null;
                    SelectionKey sk = iterator.next();
                    if (sk.isReadable()) {
                        SocketChannel sc = (SocketChannel) sk.channel();
                        buffer.clear();
                        int readNum = sc.read(buffer);
                        // After flip, position is 0 and limit is the number of bytes read, which
                        // is what divideBytes is given.
                        buffer.flip();
                        try {
                            tempArray = buffer.array();
                            tempArray = StringUtil.divideBytes(tempArray, buffer.position(), buffer.limit());
                            byte[] source = StringUtil.contactByte(byteRear, tempArray, cs);
                            int inValidNum = StringUtil.inValidCharInRearFail(source);
                            // Example: a 10-byte source with inValidNum 2 keeps the last 2 bytes
                            // in byteRear and decodes only the first 8.
                            if (inValidNum > 0) {
                                byteRear = StringUtil.divideBytes(source, source.length - inValidNum, inValidNum);
                                receivedString = new String(source, 0, source.length - inValidNum);
                            } else {
                                byteRear = null;
                                receivedString = new String(source);
                            }
                            dsBuffer.append(receivedString);
                            int counter = StringUtil.jsonNum(dsBuffer);
                            for (int i = 0; i < counter; i++) {
                                String json = StringUtil.readJson(dsBuffer);
                                boolean blnRepeat = MessageFilter.isRepeatMessage(json);
                                if (!blnRepeat) {
                                    JDLog.v(TAG, "|msg=iCallBack is " + (iCallBack == null ? "null" : "not null"));
                                    if (iCallBack != null) {
                                        iCallBack.read(json);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // If decoding fails before receivedString is set, it stays null and
                            // the thread returns just below.
                            JDLog.e(TAG, "|msg=run selectedKeys error" + e.getMessage());
                        }
                        // 连接已关闭时结束读取线程
                        if (receivedString == null || readNum < 0)
                            return;
                        // A read of -1 (end of stream) also ends the thread through the return
                        // above, and finally then closes the selector.
                        sk.interestOps(SelectionKey.OP_READ);
                    }
                    // Removing the handled key from the selected set lets the next select report
                    // it again when more data arrives.
                    selector.selectedKeys().remove(sk);
                }
            }
        } catch (Exception e) {
            JDLog.e(TAG, "|msg=run error " + e.getMessage());
        } finally {
            if (selector != null) {
                try {
                    selector.close();
                    selector = null;
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * @return the blnStop
     */
    public boolean isBlnStop() {
        return blnStop;
    }

    /**
     * @param blnStop
     *            the blnStop to set
     */
    public void setBlnStop(boolean blnStop) {
        this.blnStop = blnStop;
    }

    /**
     * @param iCallBack
     *            the iCallBack to set
     */
    public void setICallBall(ICallBack iCallBack) {
        this.iCallBack = iCallBack;
    }

}
