/*
 * Orders BankInfo values ascending by idx taken as an Integer, so idx 9 sorts before idx 10.
 */
package com.talrirel.mobilepay.util;

import com.talrirel.mobilepay.vo.BankInfo;

import java.util.Comparator;

public class IdxComparator implements Comparator<BankInfo>{
	
	@Override
	public int compare(BankInfo o1, BankInfo o2) {
		Integer l1 = new Integer(o1.getIdx());
		Integer l2 = new Integer(o2.getIdx());
		int l = l1.compareTo(l2);
		return l;
	}
}
