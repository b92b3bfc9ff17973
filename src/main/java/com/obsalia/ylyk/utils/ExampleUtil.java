/*
 * Treats null, empty and whitespace-only strings alike as empty.
 */
package com.obsalia.ylyk.utils;

/* 推送消息附加字段的判断 */
public class ExampleUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
