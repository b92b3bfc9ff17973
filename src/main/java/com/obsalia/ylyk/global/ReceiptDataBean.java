/*
 * Oil name, price, oil amount and total are kept as text; Nodes holds the processing steps and
 * stays null until set.
 */
package com.obsalia.ylyk.global;

import java.util.List;

/* 结算单（结算查询应答 Data[] 的元素），各值直接显示，所以都是 String */
public class ReceiptDataBean {
	private String OilName;
	private String Price;
	private String AmountOfOil;
	private String Amount;
	/**
	 * The field and its element type share the name Nodes; in type positions such as List<Nodes>
	 * the name means the class.
	 */
	private List<Nodes> Nodes;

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

	public String getAmountOfOil() {
		return AmountOfOil;
	}

	public void setAmountOfOil(String amountOfOil) {
		this.AmountOfOil = amountOfOil;
	}

	public String getAmount() {
		return Amount;
	}

	public void setAmount(String amount) {
		this.Amount = amount;
	}

	public List<Nodes> getNodes() {
		return Nodes;
	}

	public void setNodes(List<Nodes> nodes) {
		this.Nodes = nodes;
	}
}
