/*
 * Mutable registration record that pairs a listener with the modeAction it answers to, plus a
 * regId and a type code.
 */
package com.jd.mrd.delivery.entity;

import com.jd.mrd.delivery.message.MessageReceiver;

/**
 * A screen's registration with MessageReceiver. Handlers pick listeners by modeAction; only
 * chat listeners have type 0 (DeliveryMessageHandle hands chat messages to those), so the
 * default is 1 and the O2O screens, which set only a modeAction, get no chat messages.
 */
public class MessageListener {
    private String modeAction;
    private MessageReceiver.IMessageListener listener;
    /**
     * Has a getter but no setter, so it reads null unless it is written directly.
     */
    private String regId;
    /**
     * With no setter in this class, type stays 1 for every instance built through its methods.
     */
    private int type = 1;

    public String getModeAction() { return modeAction; }
    public void setModeAction(String modeAction) { this.modeAction = modeAction; }
    public MessageReceiver.IMessageListener getListener() { return listener; }
    public void setListener(MessageReceiver.IMessageListener listener) { this.listener = listener; }
    public String getRegId() { return regId; }
    public int getType() { return type; }
}
