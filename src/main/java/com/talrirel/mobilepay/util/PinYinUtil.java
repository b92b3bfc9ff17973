package com.talrirel.mobilepay.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Pinyin initials for grouping and sorting the bank list.
 */
public class PinYinUtil {

	/**
	 * @return the upper-case initial of the first character: its pinyin for a Chinese character,
	 *         the letter itself for a Latin letter, "#" for anything else or an empty name
	 */
	public static String myCnFirstSpell(String name) {
		if (name == null || name.trim().length() == 0) {
			return "#";
		}
		char c = name.trim().charAt(0);
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return String.valueOf(Character.toUpperCase(c));
		}
		String[] spells = PinyinHelper.toHanyuPinyinStringArray(c);
		if (spells != null && spells.length > 0 && spells[0].length() > 0) {
			char first = Character.toUpperCase(spells[0].charAt(0));
			if (first >= 'A' && first <= 'Z') {
				return String.valueOf(first);
			}
		}
		return "#";
	}
}
