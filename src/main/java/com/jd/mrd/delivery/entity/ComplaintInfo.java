/*
 * Read-only record of one feedback and its reply. It has no setters, so deserialization fills its
 * fields, and ComplaintAdapter treats a null or empty replyContent as no reply.
 */
package com.jd.mrd.delivery.entity;

/**
 * One sent feedback with its reply, if any (Gson, from feedBack/queryFeedBackReply); times are
 * epoch ms.
 */
public class ComplaintInfo {
    private String feedBackType;
    private String feedBackContent;
    private long feedBackTime;
    private String replyer;
    private String replyContent;
    /**
     * Read only when replyContent is non-empty.
     */
    private long replyTime;

    public String getFeedBackType() { return feedBackType; }
    public String getFeedBackContent() { return feedBackContent; }
    public long getFeedBackTime() { return feedBackTime; }
    public String getReplyer() { return replyer; }
    public String getReplyContent() { return replyContent; }
    public long getReplyTime() { return replyTime; }
}
