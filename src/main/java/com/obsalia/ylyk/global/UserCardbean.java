/*
 * Mutable holder for a card number, a settlement account, a bank name, one OilBean and a list of
 * OilBean. Each field has a getter and setter that do no checks, so any field may be null. The
 * list is kept as the reference that was passed in.
 */
package com.obsalia.ylyk.global;

import java.util.List;

public class UserCardbean {

	private String cardNo;
	private String SettlementAccount;
	private String Bank;
	private OilBean oilBean;
	private List<OilBean> oilList;

	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public String getSettlementAccount() {
		return SettlementAccount;
	}
	public void setSettlementAccount(String settlementAccount) {
		SettlementAccount = settlementAccount;
	}
	public String getBank() {
		return Bank;
	}
	public void setBank(String bank) {
		Bank = bank;
	}
	public OilBean getOilBean() {
		return oilBean;
	}
	public void setOilBean(OilBean oilBean) {
		this.oilBean = oilBean;
	}
	public List<OilBean> getOilList() {
		return oilList;
	}
	public void setOilList(List<OilBean> oilList) {
		this.oilList = oilList;
	}

}
