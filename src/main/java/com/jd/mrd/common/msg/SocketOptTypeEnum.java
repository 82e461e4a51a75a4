/*
 * Each constant carries the number written into a frame's socketOptType field. ReplyMessage sends
 * getType(), not the ordinal, so reordering the constants does not change what is sent.
 */
package com.jd.mrd.common.msg;

/**
 * The socketOptType of the frames the client sends; the push server uses the same numbers.
 */
public enum SocketOptTypeEnum {
    /** 注册 */
    SOCKET_TYPE_REGISTER(1),
    /** 客户端心跳 */
    SOCKET_TYPE_CLIENT_HREAT(2),
    /** 收到消息的反馈 */
    SOCKET_TYPE_REPLY(3);

    private final int type;

    SocketOptTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
