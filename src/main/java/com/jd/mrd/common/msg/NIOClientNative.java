package com.jd.mrd.common.msg;

import com.jd.mrd.common.util.JDLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

import org.json.JSONObject;

/**
 * 
 * <p>
 *
 * @类名 NIOClientNative
 *
 * @包名 com.jd.mrd.common.msg
 *
 * @概述 ·NIOClient本地通信类
<p> 
 */
public class NIOClientNative {

	/**
	 * 日志显示TAG
	 */
	private static final String TAG = "NIOClientNative";
	
	private  String registerId;
	
	private  String registerAppId;
	
	private  String deviceId;
	
	private NIOClientChannelRead nIOClientChannelRead;
	
	/**
	 * 定义网络链接超时时间
	 */
	private static final int NET_HREAT_REACH_TIME = 10 * 1000 ;
	
	private String ipAddress;
	
	private int port;
	
	private SocketChannel socketChannel;
	
	private ICallBack iCallBack;
	
	/**
	 * 
	 * 采用readByte码来模拟结束符
	 */
	private static char END_CHAR = '\n';
	
	/**
	 * 发送数据字节缓冲
	 */
	private static ByteBuffer writeBuffer = ByteBuffer.allocate(1024);
	
	private Selector selector;
	
	/**
	 * One shared instance for the whole process.
	 */
	private static NIOClientNative nIOClientNative;

	/**
	 * 
	 * 构造器初始化
	 * @param ipAddress
	 * @param port
	 * @param iCallBack 
	 */
	private NIOClientNative(String ipAddress,int port,String registerAppId,ICallBack iCallBack){
		this.ipAddress = ipAddress;
		this.port = port;
		this.registerAppId = registerAppId;
		this.iCallBack = iCallBack;
	}
	
	/**
	 * 
	 * @决绝思路·单例模式获得NIOClientNative实例
	 * @param ipAddress
	 * @param port
	 * @param iCallBack
	 * @return
	 */
	public static NIOClientNative getInstance(String ipAddress, int port,String registerAppId, ICallBack iCallBack){
		// Only the first call's address, port, app id and callback are kept. Later calls reuse the
		// instance and ignore those arguments.
		if(nIOClientNative == null){
			nIOClientNative = new NIOClientNative(ipAddress, port,registerAppId, iCallBack);
		}
		//重载一次（关闭之前的情况，开启新的情况）
		nIOClientNative.release();
		// Every getInstance call closes the old connection and reconnects. If connecting fails,
		// the instance is released and still returned. Its socketChannel is then null and
		// isConnectioned() returns false.
		try {
			nIOClientNative.initialize();
		} catch (SocketTimeoutException e) {
			JDLog.e(TAG, "|msg=reload error " + e.getMessage());
			nIOClientNative.release();
		} catch (ClosedChannelException e) {
			JDLog.e(TAG, "|msg=reload error " + e.getMessage());
			nIOClientNative.release();
		} catch (IOException e) {
			JDLog.e(TAG, "|msg=reload error " + e.getMessage());
			nIOClientNative.release();
		}catch (Exception e) {
			JDLog.e(TAG, "|msg=reload error " + e.getMessage());
			nIOClientNative.release();
		}
		return nIOClientNative;
	}

	/**
	 * 
	 * @throws IOException
	 * @throws ClosedChannelException
	 * @throws SocketTimeoutException
	 * @throws Exception
	 */
	private void initialize() throws IOException, ClosedChannelException,SocketTimeoutException,Exception {
		socketChannel = SocketChannel.open();
		// Connects while still blocking, with a 5000 ms timeout. Non-blocking mode must be set
		// before register, which rejects blocking channels.
		socketChannel.socket().connect(new InetSocketAddress(ipAddress, port), 5000);  
		socketChannel.configureBlocking(false);
		selector = Selector.open();
		// Only reads go through the selector. Writes go directly through sendMsgSync.
		socketChannel.register(selector, SelectionKey.OP_READ);
		// The reader thread gets the callback held at this moment. A later setiCallBack here does
		// not reach a reader that is already running.
		nIOClientChannelRead = new NIOClientChannelRead(selector,iCallBack);
		nIOClientChannelRead.start();
	}
	
	/**
	 * 
	 * @决绝思路·判断客户端与服务端是否处于建立链接状态
	 * @return
	 */
	public boolean isConnectioned(){
		return socketChannel != null ? socketChannel.isConnected() : false; 
	}
	
	/**
	 * 
	 * @决绝思路·释放连接句柄（链接资源释放）
	 */
	public void release(){
		// The selector is closed first so the reader's blocked select fails and its thread ends.
		// Then the stop flag is set and the channel is closed.
		if(selector != null){
			try {
				selector.close();
			}catch (IOException e) {
				JDLog.e(TAG, "|msg=release error " + e.getMessage());
			}catch (Exception e) {
				JDLog.e(TAG, "|msg=release error " + e.getMessage());
			}
			finally{
				selector = null;
			}
		}
		if(nIOClientChannelRead != null){
			nIOClientChannelRead.setBlnStop(true);
			nIOClientChannelRead = null;
		}
		if(socketChannel != null){
			try {
				socketChannel.close();
			} catch (IOException e) {
				JDLog.e(TAG, "|msg=release error " + e.getMessage());
			}catch (Exception e) {
				JDLog.e(TAG, "|msg=release error " + e.getMessage());
			}
			finally{
				socketChannel = null;
			}
		}
	}
	
	/**
	 * 
	 * @决绝思路·发送同步消息
	 * @param message
	 * @return
	 */
	public synchronized boolean sendMsgSync(String message){
		try {
			// writeBuffer is static and 1024 bytes. A message whose UTF-8 bytes plus the newline
			// exceed that throws on put, and the method returns false. The reader thread's acks and
			// the heartbeat's frames both go through it, so one send waits for the other.
			writeBuffer.clear();
			writeBuffer.put((message + END_CHAR).getBytes("UTF-8")); 
			writeBuffer.flip();
			// A non-blocking write may send only part of the buffer, so the loop repeats until it
			// is drained. A write of 0 bytes returns false and the rest stays unsent.
			while (writeBuffer.hasRemaining()) {
				if(socketChannel == null){
					return false;
				}
				if (socketChannel != null && socketChannel.isConnected()) {
					int retV = socketChannel.write(writeBuffer);
					if (retV <= 0) {
						return false;
					}
				}
			}
			return true;
		} catch (Exception e) {
			JDLog.e(TAG, "|msg=sendMsgSync error " + e.getMessage());
		}
		return false;
	}
	
	/**
	 * 
	 * @决绝思路·注册同步
	 * @param registerId
	 * @return
	 */
	public boolean registerSync(String registerId){
		// registerId is stored before sending, so later heartbeats carry it even if this send
		// fails.
		this.registerId = registerId;
		try {
			JSONObject regJSON = new JSONObject(); 
			regJSON.put("registerId", registerId); 
			regJSON.put("registerAppId", registerAppId); 
			regJSON.put("socketOptType", SocketOptTypeEnum.SOCKET_TYPE_REGISTER.getType()); 
			regJSON.put("os", "android"); 
			regJSON.put("deviceId", getDeviceId());
			String registerAsync = regJSON.toString();
			// When blnSendNetData is false, nothing is sent and false is returned.
			if(MessageClient.blnSendNetData){
				JDLog.e(TAG, "registerAsync regJSON = " + registerAsync);
				return sendMsgSync(registerAsync);
			}
		} catch (Exception e) {
			JDLog.e(TAG, "|msg=registerSync error " + e.getMessage());
		}
		return false;
	}
	
	/**
	 * 
	 * @决绝思路·测试NIOClient接入是否异常,主要测试服务端是否正常情况
	 * @return
	 */
	public boolean checkNIOClient(){
		boolean blnTest = false;
		try {
			JSONObject regJSON = new JSONObject();
			regJSON.put("registerAppId", registerAppId); 
			regJSON.put("registerId", registerId); 
			regJSON.put("os", "android"); 
			regJSON.put("deviceId", getDeviceId());
			// The heartbeat carries the same fields as registration. Only socketOptType differs.
			regJSON.put("socketOptType", SocketOptTypeEnum.SOCKET_TYPE_CLIENT_HREAT.getType());
			String testNioString = regJSON.toString();
			if(MessageClient.blnSendNetData){
				JDLog.e(TAG, "checkNIOClient testObject = " + testNioString);
				blnTest = sendMsgSync(testNioString);
			}
		} catch (Exception e) {
			JDLog.e(TAG, "|msg=checkNIOClient error " + e.getMessage());
		}
		return blnTest;
	}
	
	/**
	 * 
	 * @决绝思路·检测网路中是否可达链接
	 * @return
	 */
	public boolean checkNetReachable(){
		try {
			if(socketChannel != null && socketChannel.isConnected()){
				// Probes the connected peer's address with a 10000 ms timeout.
				return socketChannel.socket().getInetAddress().isReachable(NET_HREAT_REACH_TIME);
			}else{
				return false;
			}
		} catch (Exception e) {
			JDLog.e(TAG, "|msg=checkNetReachable error " + e.getMessage());
		}
		return false;
	}
	
	/**
	 * @return the ipAddress
	 */
	public String getIpAddress() {
		return ipAddress;
	}

	/**
	 * @param ipAddress the ipAddress to set
	 */
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @param port the port to set
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * @return the iCallBack
	 */
	public ICallBack getiCallBack() {
		return iCallBack;
	}

	/**
	 * @param iCallBack the iCallBack to set
	 */
	public void setiCallBack(ICallBack iCallBack) {
		this.iCallBack = iCallBack;
	}

	/**
	 * @return the socketChannel
	 */
	public SocketChannel getSocketChannel() {
		return socketChannel;
	}

	/**
	 * @param socketChannel the socketChannel to set
	 */
	public void setSocketChannel(SocketChannel socketChannel) {
		this.socketChannel = socketChannel;
	}

	/**
	 * @return the registerId
	 */
	public String getRegisterId() {
		return registerId;
	}

	/**
	 * @param registerId the registerId to set
	 */
	public void setRegisterId(String registerId) {
		this.registerId = registerId;
	}

	/**
	 * @return the registerAppId
	 */
	public String getRegisterAppId() {
		return registerAppId;
	}

	/**
	 * @param registerAppId the registerAppId to set
	 */
	public void setRegisterAppId(String registerAppId) {
		this.registerAppId = registerAppId;
	}

	/**
	 * @return the deviceId
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * @param deviceId the deviceId to set
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
}
