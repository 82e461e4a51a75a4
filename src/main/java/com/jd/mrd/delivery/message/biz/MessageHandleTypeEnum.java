/*
 * Lists the socketCategory codes the server sends, each with a Chinese description;
 * MessageHandleFactory compares incoming codes with getType().
 */
package com.jd.mrd.delivery.message.biz;

public enum MessageHandleTypeEnum {
		SOCKET_CATEGORY_COMMAND_RELEASE(-10,"服务端发送过来的释放连接命令"),
		SOCKET_CATEGORY_DELIVERY_CHAT(10,"配送员单聊即时消息"),
		SOCKET_CATEGORY_DELIVERY_GROUP(20,"配送员群聊即时消息"),
		SOCKET_CATEGORY_DELIVERY_RECEIVE(30,"配送员收货发货消息"),
		SOCKET_CATEGORY_DELIVERY_REACH(31,"配送员妥投订单消息"),
		SOCKET_CATEGORY_DELIVERY_REFUSE(32,"配送员拒收订单消息"),
		SOCKET_CATEGORY_DELIVERY_O2O_REACH(33,"配送员O2O妥投订单消息"),
		SOCKET_CATEGORY_DELIVERY_O2O_REFUSE(34,"配送员O2O拒收订单消息"),
		SOCKET_CATEGORY_O2O_READY_ORDER(40,"O2O普通待抢订单消息"),
		SOCKET_CATEGORY_O2O_READY_ASSIGNED_ORDER(41,"O2O管理员分配待抢订单消息"),
		SOCKET_CATEGORY_O2O_READY_ASSIGNING_ORDER(42,"O2O待管理员分配订单消息"),
		SOCKET_CATEGORY_O2O_READY_PC_ASSIGNING_ORDER(43,"O2O待PC分配订单消息"),
		SOCKET_CATEGORY_O2O_CANCEL_ORDER(50,"O2O取消订单消息"),
		SOCKET_CATEGORY_O2O_GETED_ORDER(51,"O2O抢单成功消息"),
		SOCKET_CATEGORY_NOTICE_REPLY_MESSAGE(70,"回复消息通知"),
		SOCKET_CATEGORY_NOTICE_MESSAGE(80,"消息通知");

	
	private int type;
	
	private String desc;
	
	MessageHandleTypeEnum(int type,String desc){
		this.type = type;
		this.desc = desc;
	}

	public int getType() {
		return type;
	}

	/**
	 * Enum constants are shared, so changing type here changes what the factory matches for every
	 * later message.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	
	
}
