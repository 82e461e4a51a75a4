/*
 * Decides whether a pushed JSON message was already received by looking up its uuid in the message
 * table, and records uuids not seen before. It then calls ReplyMessage.replyMessage for every
 * message it can parse. If the text is not JSON or lacks any of the four fields read here, nothing
 * is recorded or replied, and the message is treated as new.
 */
package com.jd.mrd.common.msg;

import org.json.JSONObject;

/**
 * 即时通讯消息过滤
 */
public class MessageFilter
{
    
    /**
     * 过滤重复推送消息，并发送反馈消息
     * @param msg
     * @return boolean 是否为重复消息
     */
    public static boolean isRepeatMessage(String msg)
    {
        boolean bln = false;
        try
        {
            JSONObject json = new JSONObject(msg);
            String uuid = json.getString("uuid");
            String receiverId = json.getString("receiverId");
            String receiverAppId = json.getString("receiverAppId");
            String socketCategory = json.getString("socketCategory");
            // 如果消息是重发消息，则只发送反馈消息，不回调
            int count = MessageCommonDatabaseHelper.queryMessageByUuid(uuid); 
            // The first delivery of a uuid inserts it; a second delivery with the same uuid finds
            // a count of 1 and returns true.
            if (count > 0)
            {
                bln = true;
            // 如果数据库未存储此UUID，则说明消息未曾收到过
            } else
            {
                MessageCommonDatabaseHelper.insertMessage(uuid);
            }
            // 无论是否重复，均发送反馈消息，以便服务端不再重发
            ReplyMessage.replyMessage(uuid, receiverId, receiverAppId, socketCategory);
        } catch (Exception e) {  
        }
        return bln;
    }
}
