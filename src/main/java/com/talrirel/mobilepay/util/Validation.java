package com.talrirel.mobilepay.util;

import com.obsalia.ylyk.global.IDCardVerify;

/**
 * Format checks of what the user types on the payment screens. Each returns false for null.
 */
public class Validation {

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean phoneNumber(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	/** A card number of 13 to 19 digits whose Luhn check digit is right. */
	public static boolean creditcardNumber(String s) {
		if (s == null || !s.matches("\\d{13,19}")) {
			return false;
		}
		int sum = 0;
		boolean twice = false;
		for (int i = s.length() - 1; i >= 0; i--) {
			int d = s.charAt(i) - '0';
			if (twice) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
			twice = !twice;
		}
		return sum % 10 == 0;
	}

	/** The CVN: the last three digits on the signature strip. */
	public static boolean creditcardBin(String s) {
		return s != null && s.matches("\\d{3}");
	}

	/** A resident ID number (15 or 18 digits) with a valid region, birth date and check digit. */
	public static boolean IDCardValidate(String s) {
		return s != null && "身份证号码合法".equals(IDCardVerify.isValid(s));
	}

	/** A passport or officer's certificate number: 5 to 20 letters, digits or Chinese characters. */
	public static boolean certificateNumber(String s) {
		return s != null && s.matches("[A-Za-z0-9\\u4e00-\\u9fa5]{5,20}");
	}

	/** The SMS verification code: 6 digits, the length its input field allows. */
	public static boolean smsCode(String s) {
		return s != null && s.matches("\\d{6}");
	}
}
