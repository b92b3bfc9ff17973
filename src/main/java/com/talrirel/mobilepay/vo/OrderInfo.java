package com.talrirel.mobilepay.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 订单信息
 *
 */

public class OrderInfo implements Serializable{

	/**
	 * Changing this makes instances serialized with the old value fail to deserialize, so change
	 * it only when the stored form must break.
	 */
	private static final long serialVersionUID = 1L;
//商户id、商户名称、商户订单id、商户时间戳、商户通知地址
	private String mer_id;
	private String mer_name;
	private String mer_order_id;
	private String mer_datetime;
	private String notify_url;
	private String receiver_account;
	/**
	 * Amounts are kept as text and never parsed in this class, so no validation, rounding or
	 * currency check happens here.
	 */
	private String fee_amt;
	private String version;
	
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	private String notify_classname;
	private String goods_name;
	private String goods_info;
	private String currency_type;
	private String amount;
	private String gopay_order_id;
	private String phoneNumber;
	public BankInfo getBankInfo() {
		return bankInfo;
	}
	public void setBankInfo(BankInfo bankInfo) {
		this.bankInfo = bankInfo;
	}
	public String getNotify_classname() {
		return notify_classname;
	}
	public void setNotify_classname(String notify_classname) {
		this.notify_classname = notify_classname;
	}
	/**
	 * bankInfo is kept separate from banklist; nothing here checks that it is one of the list's
	 * entries.
	 */
	private BankInfo bankInfo;
	private String card_id;
	private String card_number;
	/**
	 * Serializing an OrderInfo also serializes bankInfo and every element of banklist, so BankInfo
	 * has to stay Serializable.
	 */
	private ArrayList<BankInfo> banklist;
	private String mobile_location;
	private boolean allow;

	public ArrayList<BankInfo> getBanklist() {
		return banklist;
	}
	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list show up here.
	 */
	public void setBanklist(ArrayList<BankInfo> banklist) {
		this.banklist = banklist;
	}
	/**
	 * Leaves every field null and allow false; callers fill in the fields through the setters.
	 */
	public OrderInfo(){};
	
	/**
	 * The parameter order does not follow the field order: version and allow come first, and
	 * mobile_location follows phoneNumber. Nearly all parameters are Strings, so two swapped
	 * arguments still compile and simply land in the wrong field.
	 */
	public OrderInfo(String version,boolean allow,String mer_id, String mer_name, String mer_order_id,
			String mer_datetime, String notify_url,String receiver_account,String fee_amt,
			String goods_name, String goods_info,String currency_type, String amount,
			String gopay_order_id,String phoneNumber,String mobile_location, 
			String card_id, String card_number,String notify_classname,BankInfo bankInfo,ArrayList<BankInfo> banklist) {
		super();
		this.allow=allow;
		this.version = version;
		this.mobile_location = mobile_location;
		this.gopay_order_id = gopay_order_id;
		this.mer_id = mer_id;
		this.mer_name = mer_name;
		this.mer_order_id = mer_order_id;
		this.mer_datetime = mer_datetime;
		this.notify_url = notify_url;
		this.receiver_account = receiver_account;
		this.fee_amt = fee_amt;
		this.goods_name = goods_name;
		this.goods_info=goods_info;
		this.currency_type = currency_type;
		this.amount = amount;
		this.phoneNumber = phoneNumber;
		this.card_id = card_id;
		this.card_number = card_number;
		this.notify_classname = notify_classname;
		this.bankInfo=bankInfo;
		this.banklist=banklist;
	}
	
	/**
	 * allow
	 *
	 * @return  the allow
	 */
	
	public boolean isAllow() {
		return allow;
	}
	/**
	 * @param allow the allow to set
	 */
	
	public void setAllow(boolean allow) {
		this.allow = allow;
	}
	/**
	 * card_id
	 *
	 * @return  the card_id
	 */
	
	public String getCard_id() {
		return card_id;
	}
	/**
	 * @param card_id the card_id to set
	 */
	
	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}
	/**
	 * card_number
	 *
	 * @return  the card_number
	 */
	
	public String getCard_number() {
		return card_number;
	}
	/**
	 * @param card_number the card_number to set
	 */
	
	public void setCard_number(String card_number) {
		this.card_number = card_number;
	}
	/**
	 * mobile_location
	 *
	 * @return  the mobile_location
	 */
	
	public String getMobile_location() {
		return mobile_location;
	}
	/**
	 * @param mobile_location the mobile_location to set
	 */
	
	public void setMobile_position(String mobile_location) {
		this.mobile_location = mobile_location;
	}
	/**
	 * gopay_order_id
	 *
	 * @return  the gopay_order_id
	 */
	
	public String getGopay_order_id() {
		return gopay_order_id;
	}
	/**
	 * @param gopay_order_id the gopay_order_id to set
	 */
	
	public void setGopay_order_id(String gopay_order_id) {
		this.gopay_order_id = gopay_order_id;
	}
	
	/**
	 * phoneNumber
	 *
	 * @return  the phoneNumber
	 */
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	/**
	 * @param phoneNumber the phoneNumber to set
	 */
	
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	/**
	 * mer_name
	 *
	 * @return  the mer_name
	 */
	
	public String getMer_name() {
		return mer_name;
	}
	/**
	 * @param mer_name the mer_name to set
	 */
	
	public void setMer_name(String mer_name) {
		this.mer_name = mer_name;
	}
	/**
	 * notify_url
	 *
	 * @return  the notify_url
	 */
	
	public String getNotify_url() {
		return notify_url;
	}
	/**
	 * @param notify_url the notify_url to set
	 */
	
	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}
	/**
	 * goods_info
	 *
	 * @return  the goods_info
	 */
	
	public String getGoods_info() {
		return goods_info;
	}
	/**
	 * @param goods_info the goods_info to set
	 */
	
	public void setGoods_info(String goods_info) {
		this.goods_info = goods_info;
	}
	/**
	 * mer_order_id
	 *
	 * @return  the mer_order_id
	 */
	
	public String getMer_order_id() {
		return mer_order_id;
	}
	/**
	 * @param mer_order_id the mer_order_id to set
	 */
	
	public void setMer_order_id(String mer_order_id) {
		this.mer_order_id = mer_order_id;
	}
	/**
	 * fee_amt
	 *
	 * @return  the fee_amt
	 */
	
	public String getFee_amt() {
		return fee_amt;
	}
	/**
	 * @param fee_amt the fee_amt to set
	 */
	
	public void setFee_amt(String fee_amt) {
		this.fee_amt = fee_amt;
	}
	/**
	 * currency_type
	 *
	 * @return  the currency_type
	 */
	
	public String getCurrency_type() {
		return currency_type;
	}
	/**
	 * @param currency_type the currency_type to set
	 */
	
	public void setCurrency_type(String currency_type) {
		this.currency_type = currency_type;
	}
	/**
	 * goods_name
	 *
	 * @return  the goods_name
	 */
	
	public String getGoods_name() {
		return goods_name;
	}
	/**
	 * @param goods_name the goods_name to set
	 */
	
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}
	/**
	 * mer_datetime
	 *
	 * @return  the mer_datetime
	 */
	
	public String getMer_datetime() {
		return mer_datetime;
	}
	/**
	 * @param mer_datetime the mer_datetime to set
	 */
	
	public void setMer_datetime(String mer_datetime) {
		this.mer_datetime = mer_datetime;
	}
	/**
	 * mer_id
	 *
	 * @return  the mer_id
	 */
	
	public String getMer_id() {
		return mer_id;
	}
	/**
	 * @param mer_id the mer_id to set
	 */
	
	public void setMer_id(String mer_id) {
		this.mer_id = mer_id;
	}
	/**
	 * amount
	 *
	 * @return  the amount
	 */
	
	public String getAmount() {
		return amount;
	}
	/**
	 * @param amount the amount to set
	 */
	
	public void setAmount(String amount) {
		this.amount = amount;
	}
	/**
	 * receiver_account
	 *
	 * @return  the receiver_account
	 */
	
	public String getReceiver_account() {
		return receiver_account;
	}
	/**
	 * @param receiver_account the receiver_account to set
	 */
	
	public void setReceiver_account(String receiver_account) {
		this.receiver_account = receiver_account;
	}


}
