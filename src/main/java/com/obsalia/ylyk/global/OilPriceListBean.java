/*
 * Pairs an oil name with its price; the price is stored as text, not as a number.
 */
package com.obsalia.ylyk.global;

/* 油价（Common/GetOilPrice 应答 Data[] 的元素） */
public class OilPriceListBean {
	private String OilName;
	private String Price;

	public String getOilName() {
		return OilName;
	}

	public void setOilName(String oilName) {
		this.OilName = oilName;
	}

	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		this.Price = price;
	}
}
