/*
 * A Serializable value object for one order row, holding a name, limit, oil name, period, oil
 * quantity and amount, all as Strings. It is built either empty and filled through setters, or at
 * once through the six-argument constructor. Being Serializable lets instances go into Intent
 * extras or Bundles. toString prints every field, which is useful in logs.
 */
package com.obsalia.ylyk.global;

import java.io.Serializable;

public class OrderListItemBean implements Serializable {

	/**
	 * A fixed serialVersionUID stops Java from computing one from the class shape. Edits that
	 * leave the fields compatible can then still read instances serialized earlier.
	 */
	private static final long serialVersionUID = -1L;
	private String name;
	private String limit;
	private String oilName;
	private String period;
	private String amountOfOil;
	private String amount;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLimit() {
		return limit;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}

	public String getOilName() {
		return oilName;
	}

	public void setOilName(String oilName) {
		this.oilName = oilName;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getAmountOfOil() {
		return amountOfOil;
	}

	public void setAmountOfOil(String amountOfOil) {
		this.amountOfOil = amountOfOil;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	/**
	 * The arguments are all Strings, in field order: name, limit, oilName, period, amountOfOil,
	 * amount. Swapped arguments compile without error.
	 */
	public OrderListItemBean(String name, String limit, String oilName,
			String period, String amountOfOil, String amount) {
		super();
		this.name = name;
		this.limit = limit;
		this.oilName = oilName;
		this.period = period;
		this.amountOfOil = amountOfOil;
		this.amount = amount;
	}

	public OrderListItemBean() {

	}

	@Override
	public String toString() {
		return "OrderListItemBean [name=" + name + ", limit=" + limit
				+ ", oilName=" + oilName + ", period=" + period
				+ ", amountOfOil=" + amountOfOil + ", amount=" + amount + "]";
	}

}
