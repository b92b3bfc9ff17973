/*
 * One cart row: the fields sent by the server plus a local checked flag. Amount is a double, and
 * the other values stay text.
 */
package com.obsalia.ylyk.global;

/* 购物车的一项（ShoppingCart/List 应答 Data.ShoppingData[] 的元素） */
public class ShoppingCartBean {
	/**
	 * The row id, the value ShoppingCartActivity puts into the order's Ids.
	 */
	private int Id;
	private String Name;
	private String Limit;
	private String Period;
	private String AmountOfOil;
	private String Coupon;
	private double Amount;
	private String Discount;
	/**
	 * Starts false. ShoppingCartActivity.addOrder sends the Id of each row with this flag set,
	 * joined by commas in list order.
	 */
	private boolean checked; // 是否勾选结算

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		this.Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public String getLimit() {
		return Limit;
	}

	public void setLimit(String limit) {
		this.Limit = limit;
	}

	public String getPeriod() {
		return Period;
	}

	public void setPeriod(String period) {
		this.Period = period;
	}

	public String getAmountOfOil() {
		return AmountOfOil;
	}

	public void setAmountOfOil(String amountOfOil) {
		this.AmountOfOil = amountOfOil;
	}

	public String getCoupon() {
		return Coupon;
	}

	public void setCoupon(String coupon) {
		this.Coupon = coupon;
	}

	public double getAmount() {
		return Amount;
	}

	public void setAmount(double amount) {
		this.Amount = amount;
	}

	public String getDiscount() {
		return Discount;
	}

	public void setDiscount(String discount) {
		this.Discount = discount;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
