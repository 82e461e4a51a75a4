/*
 * Sends a file plus form fields to a URL as a multipart POST and reports the byte total, success
 * or failure to a progress listener. uploadPhoto sends the file with a waybill code and the
 * current user's ticket. upload sends it with sender, receiver and voice-length fields taken from
 * a message bean. Both wrap the parts in a FileUploadMultipartRequestEntity so the listener can
 * follow progress, try up to Configuration.MAX_RETRY times until the server answers 200, and
 * release the connection in the finally block. HandlerNullValue turns null or empty field values
 * into "".
 */
package com.jd.mrd.delivery.util;

import android.text.TextUtils;
import android.util.Log;

import com.jd.mrd.common.util.Configuration;
import com.jd.mrd.common.util.JDLog;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.entity.MessageBodyBean;

import java.io.File;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

/**
 * 上传文件通用类
 *
 */
public class UpLoadUtil {
	private final static String TAG="UpLoadUtil";
	public static void uploadPhoto(String uploadUrl,Map<String, String> map,final FileUploadMultipartRequestEntity.ProgressListener progress, File file, String waybillCode) {
		PostMethod filePost = new PostMethod(uploadUrl);
		Log.v(TAG, "uploadUrl = "+uploadUrl);
		try {
			//判断上传图片和数据不能为空
			if (null != file && waybillCode !=null && progress !=null) {
				Part[] parts = { 
					new FilePart("file", file),
					new StringPart("waybillCode", HandlerNullValue(waybillCode),"UTF-8"),
					new StringPart("ticket", HandlerNullValue(JDSendApp.getInstance().getUserInfo().getTicket()), "GBK")
				};
				// The total passed to progress.size counts only the file's bytes, not the text
				// parts or the multipart headers.
				long all = 0;
				all += file.length();
				progress.size(all);
				filePost.getParams().setParameter("http.protocol.content-charset", "utf-8");
				filePost.setRequestEntity(new FileUploadMultipartRequestEntity(parts,filePost.getParams(), progress));
				HttpClient client = new HttpClient();
				client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
				int status;
				// Only status 200 counts as success. Any other status sends the same PostMethod
				// again, and an exception ends the loop at once. Example: with MAX_RETRY 3 and
				// three 500 replies, three requests go out and then fail is called.
				for (int i = 0; i < Configuration.MAX_RETRY; i++) {
					status = client.executeMethod(filePost);
					JDLog.v("uploadload", "status = "+status);
					if (status == 200) {
						JDLog.v(TAG, "filePost.getResponseBodyAsString() = "+filePost.getResponseBodyAsString());
						progress.sucess();
						// Returning here runs the finally block but skips the fail call below, so
						// a call never reports both success and failure.
						return;
					}
				}
				JDLog.v(TAG, "filePost.getResponseBodyAsString() = fail");
			}else {
				JDLog.e(TAG, "upload fail! file=null or messageVo = null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			filePost.releaseConnection();
		}
		// Reached after the retries run out, after a caught exception, or when inputs were
		// missing.
		if (progress != null) {
			progress.fail();
		}
	
	}
	
	
	public static void upload(String uploadUrl, Map<String,String> map, final FileUploadMultipartRequestEntity.ProgressListener progress,File file,
			MessageBodyBean messageVo) {
		PostMethod filePost = new PostMethod(uploadUrl);
		Log.v(TAG, "uploadUrl = "+uploadUrl);
		try {
			//判断上传文件和数据不能为空
			if (null != file && messageVo !=null && progress !=null) {
				Part[] parts = { 
					new FilePart("file", file),
					new StringPart("messageType",
							HandlerNullValue(String.valueOf(messageVo.getMessageType()))),
					new StringPart("receiverId", HandlerNullValue(messageVo.getReceiverId()), "GBK"),
					new StringPart("voiceLength", 
							HandlerNullValue(String.valueOf(messageVo.getVoiceLenth())), "GBK" ),
					new StringPart("receiverType", 
							HandlerNullValue(String.valueOf(messageVo.getReceiverType())), "GBK"),
					new StringPart("senderErp", HandlerNullValue(messageVo.getSender().getId()), "GBK"),
					new StringPart("name", HandlerNullValue(messageVo.getSender().getNickname()), "GBK"),
					new StringPart("receiverName",
							HandlerNullValue(messageVo.getReceiverName()), "GBK"),
					new StringPart("imagrUrl", HandlerNullValue(messageVo.getSender().getImageUrl()), "GBK")
						
				};
				long all = 0;
				all += file.length();
				progress.size(all);
				filePost.getParams().setParameter("http.protocol.content-charset", "utf-8");
				filePost.setRequestEntity(new FileUploadMultipartRequestEntity(parts,filePost.getParams(), progress));

				HttpClient client = new HttpClient();
				client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
				int status;

				// Same rule as uploadPhoto: up to MAX_RETRY attempts, stopping at the first 200.
				for (int i = 0; i < Configuration.MAX_RETRY; i++) {

					status = client.executeMethod(filePost);
					if (status == 200) {
						JDLog.v(TAG, "filePost.getResponseBodyAsString() = "+filePost.getResponseBodyAsString());
						progress.sucess();

						return;
					}
				}
				JDLog.v(TAG, "filePost.getResponseBodyAsString() = fail");
			}else {
				JDLog.e(TAG, "upload fail! file=null or messageVo = null");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			filePost.releaseConnection();
		}
		if (progress != null) {
			progress.fail();
		}
	
	}
	/**
	 * TextUtils.isEmpty treats both null and "" as empty, so StringPart never receives null.
	 */
	private static String HandlerNullValue(String str){
		
		if(TextUtils.isEmpty(str)){
			return "";
		}
		return str;
		
	}
}
