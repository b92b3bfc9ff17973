/*
 * Collects CardInfoBean records in insertion order and can also report just their card numbers.
 * Null entries are skipped when adding.
 */
package com.obsalia.ylyk.global;

import java.util.ArrayList;

public class CardListBean {
    private ArrayList<CardInfoBean> CardList = new ArrayList<CardInfoBean> ();;
	
	public void addCards(CardInfoBean cardinfo) {    	
    	if(cardinfo != null){    		
            CardList.add(cardinfo);    		    		
    	} 
    }
    
    /**
     * Returns the internal list itself, so changes a caller makes also change this collection.
     */
    public ArrayList<CardInfoBean>  getCardInfo(){   	
    	return CardList;
    }
    
    /**
     * Builds a new list on each call, in insertion order. For example, cards added as A then B
     * give [A's CardNo, B's CardNo].
     */
    public ArrayList<String>  getCardNo(){
    	ArrayList<String> lst = new ArrayList<String> ();
    	for(CardInfoBean cardinfo: CardList) {
    		lst.add(cardinfo.CardNo);
    	}
    	return lst;
    }
    
    /**
     * Stores only bankInfo, CardNo, IsActived, IsApplied and SettlementMode on the new bean. The
     * remaining arguments are accepted, but they do not reach it.
     */
    public void addCard(String cardNoString,String Tag,String CardNo,BankInfo bankInfo,
    		String ProvinceId,String Province,String CityId,String City,
    		String SettlementMode,String IsApplied,String IsActived) {
    	CardInfoBean infoBean = new CardInfoBean();
    	infoBean.bankInfo = bankInfo;
    	infoBean.CardNo = CardNo;
    	infoBean.IsActived = IsActived;
    	infoBean.IsApplied = IsApplied;
    	infoBean.SettlementMode = SettlementMode;
    	addCards(infoBean);
    }
}
