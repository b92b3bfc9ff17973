/*
 * Holds one product of the list: a numeric id and, as text, its name, amount, coupon and image.
 * All are set and read through plain accessors.
 */
package com.obsalia.ylyk.global;

/* 商品列表的一项（Product/GetList 应答 Data.List[] 的元素） */
public class NewBuyCardListBean {
	/**
	 * The only number here; the other fields stay null until set.
	 */
	private int Id;
	private String Name;
	private String Amount;
	private String Coupon;
	private String Image;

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

	public String getAmount() {
		return Amount;
	}

	public void setAmount(String amount) {
		this.Amount = amount;
	}

	public String getCoupon() {
		return Coupon;
	}

	public void setCoupon(String coupon) {
		this.Coupon = coupon;
	}

	public String getImage() {
		return Image;
	}

	public void setImage(String image) {
		this.Image = image;
	}
}
