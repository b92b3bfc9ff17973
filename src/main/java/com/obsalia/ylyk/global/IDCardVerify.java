/*
 * Checks a Chinese resident ID number and returns a readable result string instead of a boolean.
 * The checks run in order: length and format, then the two-digit region prefix, then the birth
 * date, then, for 18-character numbers only, the weighted check digit. The first check that fails
 * sets the message, and the success text is kept only if every check passes. The argument must be
 * non-null, because the first step calls matches on it.
 */
package com.obsalia.ylyk.global;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class  IDCardVerify {
	/**
	 * 数据校验
	 * 
	 * @param AIDCardNo
	 *            String 身份证号码
	 * @return String 检查结果 "身份证号码合法" 或具体的非法原因
	 */
	public static String isValid(String AIDCardNo) {
		String isValid;
		isValid = "身份证号码合法";

		// 长度必须是15或18位
		if (!(AIDCardNo.matches("^\\d{15}$|^\\d{17}(\\d|X)$"))) {
			isValid = "身份证号码长度或格式非法";
		} else {
			// / 地区码(前2位)列表
			Map<String, String> lst = new HashMap<String, String>();
			lst.put("11", "北京");
			lst.put("12", "天津");
			lst.put("13", "河北");
			lst.put("14", "山西");
			lst.put("15", "内蒙古");
			lst.put("21", "辽宁");
			lst.put("22", "吉林");
			lst.put("23", "黑龙江");
			lst.put("31", "上海");
			lst.put("32", "江苏");
			lst.put("33", "浙江");
			lst.put("34", "安徽");
			lst.put("35", "福建");
			lst.put("36", "江西");
			lst.put("37", "山东");
			lst.put("41", "河南");
			lst.put("42", "湖北");
			lst.put("43", "湖南");
			lst.put("44", "广东");
			lst.put("45", "广西");
			lst.put("46", "海南");
			lst.put("50", "重庆");
			lst.put("51", "四川");
			lst.put("52", "贵州");
			lst.put("53", "云南");
			lst.put("54", "西藏");
			lst.put("61", "陕西");
			lst.put("62", "甘肃");
			lst.put("63", "青海");
			lst.put("64", "宁夏");
			lst.put("65", "新疆");
			lst.put("71", "台湾");
			lst.put("81", "香港");
			lst.put("82", "澳门");
			lst.put("91", "国外");

			// / 检查地区码(前2位)
			String sProvince = AIDCardNo.substring(0, 2);
			if (!(lst.containsKey(sProvince))) {
				isValid = "身份证号码所在地区非法";
			} else {
				String sBirthday = "";
				// / 判断出生日期是否有效
				if (AIDCardNo.length() == 15) {
					// 15位身份证号码日期位从第7位开始
					sBirthday = "19" + AIDCardNo.substring(6, 12);
				} else if (AIDCardNo.length() == 18) {
					// 18位身份证号码日期位从第7位开始
					sBirthday = AIDCardNo.substring(6, 14);
				}
				sBirthday = sBirthday.substring(0, 4) + "-" + sBirthday.substring(4, 6) + "-" + sBirthday.substring(6, 8);

				try {
					SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
					// Non-lenient parsing makes an impossible date such as 1990-02-30 throw
					// instead of rolling over into March. The catch then returns at once, so the
					// check digit is never tested.
					fmt.setLenient(false);
					fmt.parse(sBirthday);
				} catch (Exception e) {
					isValid = "身份证号码生日非法";
					return isValid;
				}
				// / 验证最后的校验位是否正确
				if (AIDCardNo.length() == 18) {
					double sum = 0;
					// i counts from 17 down while the character index counts up, so the first
					// character gets the weight 2^17 mod 11 = 7, then 9, 10, 5, and so on. The
					// last character gets 2^0 = 1, and an X counts as 10.
					for (int i = 17; i >= 0; i--) {
						char c = AIDCardNo.charAt(17 - i);
						String s = String.valueOf(c);
						if (c == 'X') {
							s = "10";
						}
						sum += Math.pow(2, i) % 11 * Integer.parseInt(s);
					}
					// 加权和模11等于1才符合国标
					if (sum % 11 != 1) {
						isValid = "身份证号码不符合国家标准";
					}
				}
			}
		}
		return isValid;
	}
}
