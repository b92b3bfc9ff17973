/*
 * Holds one account summary row as plain text: oil name, province, oil amount, settlement amount,
 * amount, monthly and daily limits, and the previous month's balance. Every value is a String, so
 * callers do any numeric parsing or formatting. Fields start as null under the no-argument
 * constructor and are filled through the setters.
 */
package com.obsalia.ylyk.global;

public class Accountbean {
	private String oilName;
	private String province;
	private String amountOfOil;
	private String settlementAmount;
	private String amount;
	private String limitOfMonth;
	private String limitOfDay;
	private String preMonthBalance;

	public String getLimitOfDay() {
		return limitOfDay;
	}

	public void setLimitOfDay(String limitOfDay) {
		this.limitOfDay = limitOfDay;
	}

	public String getPreMonthBalance() {
		return preMonthBalance;
	}

	public void setPreMonthBalance(String preMonthBalance) {
		this.preMonthBalance = preMonthBalance;
	}

	public String getOilName() {
		return oilName;
	}

	public void setOilName(String oilName) {
		this.oilName = oilName;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getAmountOfOil() {
		return amountOfOil;
	}

	public void setAmountOfOil(String amountOfOil) {
		this.amountOfOil = amountOfOil;
	}

	public String getSettlementAmount() {
		return settlementAmount;
	}

	public void setSettlementAmount(String settlementAmount) {
		this.settlementAmount = settlementAmount;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getLimitOfMonth() {
		return limitOfMonth;
	}

	public void setLimitOfMonth(String limitOfMonth) {
		this.limitOfMonth = limitOfMonth;
	}

	public Accountbean() {
		super();
	}

	/**
	 * Takes all eight values in declaration order: limitOfMonth comes before limitOfDay, and
	 * preMonthBalance comes last. Every parameter is a String, so swapped arguments still compile
	 * and go unnoticed.
	 */
	public Accountbean(String oilName, String province, String amountOfOil,
			String settlementAmount, String amount, String limitOfMonth,
			String limitOfDay, String preMonthBalance) {
		super();
		this.oilName = oilName;
		this.province = province;
		this.amountOfOil = amountOfOil;
		this.settlementAmount = settlementAmount;
		this.amount = amount;
		this.limitOfMonth = limitOfMonth;
		this.limitOfDay = limitOfDay;
		this.preMonthBalance = preMonthBalance;
	}


}
