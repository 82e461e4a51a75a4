/*
 * Appends timestamped INFO lines to hourly log files in a log folder on external storage, doing
 * the file work on a two-thread pool so callers do not wait on I/O. writeInfo formats the line on
 * the caller's thread. A pool task then passes it to writeInfoLog, which picks the file for the
 * current hour and hands the UTF-8 bytes to writeToFile. Write failures are logged through JDLog
 * and otherwise dropped. info has an empty body and writes nothing.
 */
package com.jd.mrd.common.msg;

import android.os.Environment;

import com.jd.mrd.common.util.DateUtil;
import com.jd.mrd.common.util.JDLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * LOG 工具类。<br>
 */
public class LocalCommonLog {

	private static final boolean blnInfo = false;

	private static final String INFO_TAG = "INFO";

	private static final String TAG = "LocalCommonLog";
	
	/**
	 * Two threads can append to the same hourly file at once, so lines submitted close together
	 * may land in either order.
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(2);
	
	/**
	 * 创建文件保存路径
	 */
	private static void createCacheDir() {
		File sdcardCache = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/JDCoo/log/");
		if (!sdcardCache.exists()) {
			sdcardCache.mkdirs();
		}
	}

	/**
	 * 获取SDCard状态
	 * 
	 * @return 是否可用
	 */
	private static boolean getSDCardState() {
		// Storage counts as usable when external storage is mounted or when a /flash/ directory
		// exists.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				|| new File("/flash/").exists();
	}

	/**
	 * 写入文件
	 * 
	 * @param fileName
	 *            文件名
	 * @param data
	 *            数据
	 * @return 是否成功写入
	 */
	private static boolean writeToFile(String fileName, byte[] data) {
		if (getSDCardState()) {
			try {
				createCacheDir();
				File file = new File(fileName);
				if (!file.exists()) {
					file.createNewFile();
				}
				// The stream is opened in append mode, so each call adds to the existing file
				// rather than replacing it.
				FileOutputStream fos = new FileOutputStream(file, true);
				fos.write(data);
                fos.flush();                
				fos.close();
				return true;
			} catch (Exception e) {				
				JDLog.v(TAG, "writeFileError: " + e.toString());
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 按小时写入日志文件
	 * 
	 * @param str
	 */
	private static void writeInfoLog(String str) {
		// Null or whitespace-only input writes nothing.
		if (str == null || str.trim().length() == 0) {
			return;
		}
		// The minutes field is the literal "00", so every line from the same hour goes to one
		// file; 14:05 and 14:37 both map to the file named for 14:00.
		String strDate = DateUtil.parseDate(new Date(), "yyyy-MM-dd HH:00");
		String strFileName = strDate + ".log";
		String strUrl = Environment.getExternalStorageDirectory().getPath()
				+ "/JDCoo/log/" + strFileName;
		
		try {
			byte[] data = str.getBytes("utf-8");
			writeToFile(strUrl, data);
		} catch (Exception e) {
			JDLog.v(TAG, "writeInfoLog: " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * 写INFO日志，当前已关闭
	 * 
	 * @param strTag
	 * @param strMsg
	 */
	public static void info(String strTag, String strMsg) {
	}
	
	/**
	 * 异步写INFO日志到文件
	 * 
	 * @param strTag
	 * @param strMsg
	 */
	public static void writeInfo(String strTag, String strMsg)
	{
		String strDate = DateUtil.parseDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		// The timestamp is taken when writeInfo is called, not when the task runs, so queued lines
		// keep their call time.
		final String strLog = INFO_TAG + "  " + strTag + "  [" + strDate + "]"
				+ "  " + strMsg + "\n";
		executorService.submit(new Runnable() {
			
			@Override
			public void run() {
				writeInfoLog(strLog);				
			}
		});
	}
	

}
