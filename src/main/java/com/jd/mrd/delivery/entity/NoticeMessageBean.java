/*
 * Read-only notice row with no setters. It implements Serializable with a fixed serialVersionUID,
 * so serialized copies stay readable as long as the fields are unchanged.
 */
package com.jd.mrd.delivery.entity;

import java.io.Serializable;

/**
 * A notice list row (Gson); msgType 1 notice, 2 study, 3 research; updateTime is epoch ms as text.
 */
public class NoticeMessageBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private int msgType;
    private String title;
    private String content;
    /**
     * Held as text, so a caller must parse it into a long before using it as a time.
     */
    private String updateTime;

    public int getMsgType() { return msgType; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getUpdateTime() { return updateTime; }
}
