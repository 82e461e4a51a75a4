/*
 * Read-only questionnaire holder with getters only, so a reflection-based parser fills it; a
 * missing createTime reads 0 and a missing url reads null.
 */
package com.jd.mrd.delivery.entity;

/**
 * One questionnaire (Gson, from notice/getQuestionnaires); url is the page that holds it and
 * createTime is epoch ms.
 */
public class QuestionaireBean {
    private String title;
    private String content;
    private long createTime;
    private String url;

    public String getTitle() { return title; }
    public String getContent() { return content; }
    public long getCreateTime() { return createTime; }
    public String getUrl() { return url; }
}
