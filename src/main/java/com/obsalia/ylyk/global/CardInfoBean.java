/*
 * Serializable record for one bound card: card numbers, bank details, settlement mode, applied and
 * active flags, phone, card type and location. Every String field starts as "" and bankInfo starts
 * as null. Several fields have package access so that CardListBean can fill them directly without
 * the setters.
 */
package com.obsalia.ylyk.global;

import java.io.Serializable;

public class CardInfoBean  implements Serializable{
	/**
	 * Fixed so that serialized instances stay readable as long as the fields stay compatible.
	 * Changing it makes previously stored copies fail to deserialize.
	 */
	private static final long serialVersionUID = -6136553755523247229L;
	/**
	 * Package access and null by default, unlike the String fields. Serializing the bean also
	 * needs this value's type to be Serializable, or this field to be null.
	 */
	BankInfo bankInfo;	
	String cardNoString = "";
	/**
	 * Separate from cardNoString. CardListBean.getCardNo and GetInfo read this one.
	 */
	String CardNo = "";
	public BankInfo getBankInfo() {
		return bankInfo;
	}



	public void setBankInfo(BankInfo bankInfo) {
		this.bankInfo = bankInfo;
	}



	public String getCardNoString() {
		return cardNoString;
	}



	public void setCardNoString(String cardNoString) {
		this.cardNoString = cardNoString;
	}



	public String getCardNo() {
		return CardNo;
	}



	public void setCardNo(String cardNo) {
		CardNo = cardNo;
	}



	public String getSettlementMode() {
		return SettlementMode;
	}



	public void setSettlementMode(String settlementMode) {
		SettlementMode = settlementMode;
	}



	public String getIsApplied() {
		return IsApplied;
	}



	public void setIsApplied(String isApplied) {
		IsApplied = isApplied;
	}



	public String getIsActived() {
		return IsActived;
	}



	public void setIsActived(String isActived) {
		IsActived = isActived;
	}



	public String getCardType() {
		return CardType;
	}



	public void setCardType(String cardType) {
		CardType = cardType;
	}



	public String getPhone() {
		return Phone;
	}



	public void setPhone(String phone) {
		Phone = phone;
	}



	String SettlementMode = "";
	String IsApplied = "";
	String IsActived = "";
    private String Phone = "";
    private String CardType = "";
	public String getProvince() {
		return Province;
	}

	public void setProvince(String province) {
		Province = province;
	}

	public String getProvinceId() {
		return ProvinceId;
	}

	public void setProvinceId(String provinceId) {
		ProvinceId = provinceId;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getCityId() {
		return CityId;
	}

	public void setCityId(String cityId) {
		CityId = cityId;
	}

	/**
	 * These location fields start empty and are left out of toString.
	 */
	private String Province = "";
	private String ProvinceId = "";
	private String City = "";
	private String CityId = "";
    public CardInfoBean() {
    	
    }
    
    
	@Override
	public String toString() {
		// Lists the card number, bank and status fields. It omits the province and city fields.
		return "CardInfoBean [cardNoString=" + cardNoString + ", CardNo="
				+ CardNo + ", bankInfo=" + bankInfo + ", SettlementMode="
				+ SettlementMode + ", IsApplied=" + IsApplied + ", IsActived="
				+ IsActived + ", Phone=" + Phone + ", CardType=" + CardType
				+ "]";
	}

}
