/*
 * Holds a coupon's id, amount and remark; the amount is kept as text. ShoppingCartActivity sends
 * the id of the chosen coupon as CouponId when it creates an order.
 */
package com.obsalia.ylyk.global;

/* 优惠券（Account/Coupon 应答 Data[] 的元素） */
public class CouponBean {
	private int Id;
	private String Amount;
	private String Remark;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		this.Id = id;
	}

	public String getAmount() {
		return Amount;
	}

	public void setAmount(String amount) {
		this.Amount = amount;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		this.Remark = remark;
	}
}
