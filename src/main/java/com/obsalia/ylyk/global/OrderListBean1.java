/*
 * Order record with id, number, type, state, amount, discount, coupon and time; Serializable, so
 * it can be stored or put in a Bundle. The no-argument constructor leaves every field at its
 * default, and the full one sets all eight fields.
 */
package com.obsalia.ylyk.global;

import java.io.Serializable;

public class OrderListBean1 implements Serializable {

	/**
	 * Fixed at -1; changing it makes copies serialized earlier unreadable.
	 */
	private static final long serialVersionUID = -1L;
	private int Id;
	private String OrderNo;
	private String OrderType;
	private String State;
	/**
	 * Amount and Coupon are primitive floats, so they are 0 when never set.
	 */
	private float Amount;
	/**
	 * Boxed, so unlike Amount and Coupon it can be null. Through the full constructor it never is,
	 * since that float argument is boxed.
	 */
	private Float Discount;
	private float Coupon;
	private String DateTime;

	public int getId() {
		return Id;
	}

	public void setId(int Id) {
		this.Id = Id;
	}

	public String getOrderNo() {
		return OrderNo;
	}

	public void setOrderNo(String orderNo) {
		this.OrderNo = orderNo;
	}

	public String getOrderType() {
		return OrderType;
	}

	public void setOrderType(String orderType) {
		this.OrderType = orderType;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		this.State = state;
	}

	public float getAmount() {
		return Amount;
	}

	public void setAmount(float amount) {
		this.Amount = amount;
	}

	public Float getDiscount() {
		return Discount;
	}

	public void setDiscount(Float discount) {
		this.Discount = discount;
	}

	public float getCoupon() {
		return Coupon;
	}

	public void setCoupon(float coupon) {
		this.Coupon = coupon;
	}

	public String getDateTime() {
		return DateTime;
	}

	public void setDateTime(String dateTime) {
		this.DateTime = dateTime;
	}

	public OrderListBean1() {

	}

	public OrderListBean1(int id, String orderNo, String orderType,
			String state, float amount, float discount, float coupon,
			String dateTime) {
		super();

		this.Id = id;
		this.OrderNo = orderNo;
		this.OrderType = orderType;
		this.State = state;
		this.Amount = amount;
		this.Discount = discount;
		this.Coupon = coupon;
		this.DateTime = dateTime;
	}

	@Override
	public String toString() {
		// Lists every field; a null Discount prints as "null".
		return "OrderListBean1 [id=" + Id + ", OrderNo=" + OrderNo
				+ ", OrderType=" + OrderType + ", State=" + State + ", Amount="
				+ Amount + ", Discount=" + Discount + ", Coupon=" + Coupon
				+ ", DateTime=" + DateTime + "]";
	}

}
