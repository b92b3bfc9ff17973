/*
 * Holds one shipping address: its id, recipient name, phone and address text. Each field is read
 * and written through its own accessor pair and stays null, or 0 for the id, until set.
 */
package com.obsalia.ylyk.global;

/* 收货地址（Account/Address 应答 Data[] 的元素） */
public class AddressBean {
	private int Id;
	private String Name;
	private String Phone;
	private String Address;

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

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		this.Phone = phone;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		this.Address = address;
	}
}
