/*
 * Chat message parsed from JSON by toBean, carrying sender, receiver, text, message type, time,
 * state and voice length. Only appertain can be changed after parsing, so the owning user is
 * attached to an already parsed message.
 */
package com.jd.mrd.delivery.entity;

import com.google.gson.Gson;

/**
 * One chat message from the push socket. receiverType 1 is a group chat; appertain is the
 * owning user's name.
 */
public class MessageBodyBean {
    private String uuid;
    private FriendBean sender;
    private String receiverId;
    private String receiverName;
    private int receiverType;
    private String message;
    private int messageType;
    private String time;
    private int state;
    /**
     * A plain int taken as sent, with no unit conversion here.
     */
    private int voiceLenth;
    private String appertain;

    /**
     * Null when json is not a message object.
     */
    public static MessageBodyBean toBean(String json) {
        try {
            // Gson matches JSON keys to these field names. Keys it does not know are skipped, and
            // missing ones leave null or 0. Malformed JSON, or JSON that is not an object, throws,
            // and the catch turns that into null.
            return new Gson().fromJson(json, MessageBodyBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String getUuid() { return uuid; }
    public FriendBean getSender() { return sender; }
    public String getReceiverId() { return receiverId; }
    public String getReceiverName() { return receiverName; }
    public int getReceiverType() { return receiverType; }
    public String getMessage() { return message; }
    public int getMessageType() { return messageType; }
    public String getTime() { return time; }
    public int getState() { return state; }
    public int getVoiceLenth() { return voiceLenth; }
    public String getAppertain() { return appertain; }
    public void setAppertain(String appertain) { this.appertain = appertain; }
}
