/*
 * Builds the acknowledgement JSON from the frame's identifiers and sends it over the existing
 * MessageClient connection; failures are only logged.
 */
package com.jd.mrd.common.msg;

import com.jd.mrd.common.util.JDLog;

import org.json.JSONObject;

/**
 * 消息反馈: tells the server a pushed frame arrived, so it stops sending it again.
 */
public class ReplyMessage {

    /**
     * Sends {uuid, receiverId, receiverAppId, socketCategory, socketOptType: SOCKET_TYPE_REPLY}.
     */
    public static void replyMessage(String uuid, String receiverId, String receiverAppId, String socketCategory) {
        try {
            JSONObject reply = new JSONObject();
            reply.put("uuid", uuid);
            reply.put("receiverId", receiverId);
            reply.put("receiverAppId", receiverAppId);
            reply.put("socketCategory", socketCategory);
            reply.put("socketOptType", SocketOptTypeEnum.SOCKET_TYPE_REPLY.getType());
            // A false result is logged with the uuid, and the acknowledgement is not retried here.
            if (!MessageClient.getInstance(null, null, null).sendMessage(reply.toString())) {
                JDLog.e("ReplyMessage", "reply not sent: " + uuid);
            }
        } catch (Exception e) {
            JDLog.e("ReplyMessage", "replyMessage error " + e);
        }
    }
}
