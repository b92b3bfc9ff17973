package com.obsalia.ylyk.utils;

import android.util.Base64;

/* Base64 编码，不换行（结果放进 JSON 字符串和 URL） */
public class Base64Utils {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
