/*
 * Orders BankInfo values by namespell: equal spells tie, "@" sorts before everything and "#" after
 * everything, and any other pair uses String.compareTo, e.g. "@" against "ZG" gives -1.
 */
package com.talrirel.mobilepay.util;

import com.talrirel.mobilepay.vo.BankInfo;

import java.util.Comparator;

public class PinyinComparator implements Comparator<BankInfo>{
	
	@Override
	public int compare(BankInfo o1, BankInfo o2) {
		if(o1.getNamespell().equals(o2.getNamespell())){
			return 0;
		}
		if(!o1.getNamespell().equals("@") && !o2.getNamespell().equals("#")){
			if(!o1.getNamespell().equals("#") && !o2.getNamespell().equals("@")){
				int l = o1.getNamespell().compareTo(o2.getNamespell());
				return l;
			}
			else
				return 1;
		}
		else{
			return -1;
		}
	}

}
