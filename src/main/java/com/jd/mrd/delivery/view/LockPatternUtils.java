package com.jd.mrd.delivery.view;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存、校验手势密码 (只保存摘要)。
 */
public class LockPatternUtils {
	private static final String KEY_PATTERN = "lock_pattern";
	private final SharedPreferences prefs;

	public LockPatternUtils(Context context) {
		prefs = context.getSharedPreferences("lock_pattern", Context.MODE_PRIVATE);
	}

	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		prefs.edit().putString(KEY_PATTERN, digest(pattern)).commit();
	}

	/** @return -1 未设置手势密码, 0 不匹配, 1 匹配 */
	public int checkPattern(List<LockPatternView.Cell> pattern) {
		String saved = prefs.getString(KEY_PATTERN, null);
		if (saved == null) {
			return -1;
		}
		return saved.equals(digest(pattern)) ? 1 : 0;
	}

	private static String digest(List<LockPatternView.Cell> pattern) {
		byte[] bytes = new byte[pattern.size()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (pattern.get(i).getRow() * 3 + pattern.get(i).getColumn());
		}
		try {
			return new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(bytes)).toString(16);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
