package com.talrirel.mobilepay.vo;

import java.io.Serializable;

/**
 * One bank of the payment gateway's list, and the bank chosen for the order. namespell is the
 * upper-case initial of the name's pinyin (PinYinUtil), idx the gateway's order as an integer
 * string, display "1" for the banks shown in the top list.
 */
public class BankInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String namespell;
	private String code;
	private String name;
	private String idx;
	private String display;

	public BankInfo() {
	}

	public BankInfo(String namespell, String code, String name, String idx, String display) {
		this.namespell = namespell;
		this.code = code;
		this.name = name;
		this.idx = idx;
		this.display = display;
	}

	public String getNamespell() {
		return namespell;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdx() {
		return idx;
	}

	public String getDisplay() {
		return display;
	}
}
