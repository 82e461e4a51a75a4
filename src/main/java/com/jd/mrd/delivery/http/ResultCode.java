package com.jd.mrd.delivery.http;

/**
 * 错误码定义
 */
public class ResultCode {

	/** 操作成功 */
	public static final int CODE_SUCCESS = 0;
	/** 系统异常 */
	public static final int CODE_SYSTEM_ABNORMAL = -3;
	/** 操作一半的失败 */
	public static final int CODE_PART_FAIL = -2;
	/** 操作失败 */
	public static final int CODE_FAIL = -1;
	/** 参数错误 */
	public static final int CODE_PARAM_ERROR = 1;
	/** 方法不存在 */
	public static final int CODE_METHOD_NOTEXIST = 2;
	/** 未登录 */
	public static final int CODE_NOT_LOGIN = 3;
	/** 过期 */
	public static final int CODE_SESSION_FAIL = 400;

}
