/*
 * Holds a card's settlement account: bank name and code, account number, holder name and branch,
 * all as strings. It is Serializable, so it can be put in an Intent or a Bundle along with card
 * data.
 */
package com.obsalia.ylyk.global;

import java.io.Serializable;

/* 卡绑定的结算银行账户（登录应答 CardInfo.BankInfo） */
public class BankInfo implements Serializable {

	/**
	 * Fixed at 1, so stored or passed copies stay readable as long as the fields keep their types.
	 */
	private static final long serialVersionUID = 1L;
	private String Bank;
	private String BankCode;
	private String BankAccount;
	private String Name;
	private String Branch;

	public String getBank() {
		return Bank;
	}

	public void setBank(String bank) {
		this.Bank = bank;
	}

	public String getBankCode() {
		return BankCode;
	}

	public void setBankCode(String bankCode) {
		this.BankCode = bankCode;
	}

	public String getBankAccount() {
		return BankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.BankAccount = bankAccount;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public String getBranch() {
		return Branch;
	}

	public void setBranch(String branch) {
		this.Branch = branch;
	}
}
