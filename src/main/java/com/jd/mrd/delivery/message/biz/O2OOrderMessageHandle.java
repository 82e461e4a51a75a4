/*
 * Keeps a local O2O order table in step with pushed order messages and passes each order on to
 * listeners. The category comes from the outer JSON and the order from its nested "message"
 * string. Ready and PC-assigning orders are inserted; cancel, geted, reach and refuse orders are
 * deleted. A ready order whose flag ends false may trigger a vibration and a spoken prompt,
 * rate-limited by the static lastTipTime. An exception before the listener loop is printed and no
 * listener is called.
 */
package com.jd.mrd.delivery.message.biz;

import android.app.Service;
import android.os.Vibrator;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.database.DBo2oOp;
import com.jd.mrd.delivery.entity.MessageListener;
import com.jd.mrd.delivery.entity.OrderTaskBean;
import com.jd.mrd.delivery.util.SharePreUtil;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * 
 *         功能：O2O任务通知消息接收
 */
public class O2OOrderMessageHandle implements IMessageHandle {

	/**
	 * JDLog: TAG
	 */
	public static final String TAG = "O2OOrderMessageHandle";

	/**
	 * JDSendApp: application
	 */
	private JDSendApp application = null;

	private DBo2oOp dbo2oOP;

	/**
	 * Construct function
	 */
	public O2OOrderMessageHandle(final JDSendApp application) {
		super();
		this.application = application;
		dbo2oOP = new DBo2oOp();
	}

	/**
	 * messageHandle: 消息处理入口
	 */
	@Override
	public void messageHandle(final String strMessage, final ArrayList<MessageListener> listeners) {
		try {
			GsonBuilder gsonb = new GsonBuilder(); 
			gsonb.setDateFormat("yyyy-MM-dd hh:mm:ss"); 
			gsonb.registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter());
			final Gson gson = gsonb.create();
			final JSONObject msgJson = new JSONObject(strMessage);
			// The order arrives as a JSON string inside the "message" field, so it is parsed a
			// second time and re-serialized for Gson. A missing field throws and ends the call.
			final JSONObject messageJsonObj = new JSONObject(msgJson.getString("message"));
			final OrderTaskBean orderBean = gson.fromJson(messageJsonObj.toString(),OrderTaskBean.class);
			orderBean.setLocalStatus(0);
			orderBean.setSocketCategory(msgJson.getInt("socketCategory"));
			orderBean.setAppertain(application.getUserInfo().getName());
			orderBean.setLocalStatus(0);
			boolean isExies = false;
			if (orderBean.getSocketCategory() == MessageHandleTypeEnum.SOCKET_CATEGORY_O2O_READY_ORDER.getType() || orderBean.getSocketCategory() == MessageHandleTypeEnum.SOCKET_CATEGORY_O2O_READY_PC_ASSIGNING_ORDER.getType()) {
				OrderTaskBean orderTaskBeanTemp = dbo2oOP.queryOrderTaskBeanByDeliveryId(orderBean.getDeliveryId(),orderBean.getAppertain());
				isExies = dbo2oOP.insertO2OOrder(orderBean);
				// Only reached when the insert returned true and a row was found before it. That
				// row predates this message because the lookup ran before the insert.
				if(isExies&&orderTaskBeanTemp!=null){
					if(orderTaskBeanTemp.getAdminDispatch()!=orderBean.getAdminDispatch()){//如果本地版本和传过来的版本不一致,同样视为新到
						isExies=false;
					}
				}
				if(!isExies){
					boolean isOpen = SharePreUtil.getBooleanToSharePreference("O2O_SETTING_SWITCH", true);
					// The prompt needs the switch on (true if never set) and more than 5000 ms
					// since the last prompt. With lastTipTime at 10000, a message at 13000 stays
					// silent, while one at 16000 vibrates, speaks and sets lastTipTime to 16000.
					if(isOpen && (System.currentTimeMillis()-lastTipTime)>5000){
						Vibrator vibrator = (Vibrator)application.getSystemService(Service.VIBRATOR_SERVICE);
						vibrator.vibrate(200);
						application.getTextToSpeech().toSpeech("您有新到订单");
						lastTipTime = System.currentTimeMillis();
					}
				}
			} else if (orderBean.getSocketCategory() == MessageHandleTypeEnum.SOCKET_CATEGORY_O2O_CANCEL_ORDER.getType()
					|| orderBean.getSocketCategory() == MessageHandleTypeEnum.SOCKET_CATEGORY_O2O_GETED_ORDER.getType()
					|| orderBean.getSocketCategory() == MessageHandleTypeEnum.SOCKET_CATEGORY_DELIVERY_O2O_REACH.getType()
					|| orderBean.getSocketCategory() == MessageHandleTypeEnum.SOCKET_CATEGORY_DELIVERY_O2O_REFUSE.getType()) {
				// Reach and refuse messages remove the row by waybill code; cancel and geted
				// messages remove it by delivery id.
				if (orderBean.getSocketCategory() == MessageHandleTypeEnum.SOCKET_CATEGORY_DELIVERY_O2O_REACH.getType() || orderBean.getSocketCategory() == MessageHandleTypeEnum.SOCKET_CATEGORY_DELIVERY_O2O_REFUSE.getType()) {
					dbo2oOP.deleteO2OOrder(orderBean.getWaybillCode());
				} else {
					dbo2oOP.deleteO2OOrder(orderBean.getDeliveryId());
				}
			}
			// Listeners are matched on this TAG. Outside the two insert categories, the flag
			// passed to them stays false.
			for (final MessageListener listener : listeners) {
				if (TAG.equals(listener.getModeAction())) {
					listener.getListener().receiver(orderBean,isExies);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Static, so the 5000 ms gap applies across all instances. Starting at 0 lets the first prompt
	 * through.
	 */
	private static long lastTipTime =0;

	
	/**
	 * Reads and writes Timestamp fields as "yyyy-MM-dd HH:mm:ss" strings. Non-string JSON, or text
	 * that doesn't parse, becomes a JsonParseException, which the caller's catch prints.
	 */
	class TimestampTypeAdapter implements JsonSerializer<Timestamp>, JsonDeserializer<Timestamp>{
		private final DateFormat format;
		TimestampTypeAdapter(){
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
		@Override
		public JsonElement serialize(Timestamp ts, Type t, JsonSerializationContext jsc){
			String dfString = format.format(new Date(ts.getTime()));
			return new JsonPrimitive(dfString);
		}
		@Override
		public Timestamp deserialize(JsonElement json, Type t, JsonDeserializationContext context)
				throws JsonParseException{
			if(!(json instanceof JsonPrimitive)){
				throw new JsonParseException("The date should be a string value");
			}
			try{
				Date date = format.parse(json.getAsString());
				return new Timestamp(date.getTime());
			}catch(ParseException e){
				throw new JsonParseException(e);
			}
		}
	}

}
