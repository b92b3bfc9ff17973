/*
 * Holds one step of a receipt's processing: its name, time, a URL and a remark, all kept as the
 * received text. ReceiptDataBean keeps these steps in order as its Nodes list.
 */
package com.obsalia.ylyk.global;

/* 结算单的一个处理环节（ReceiptDataBean.Nodes 的元素） */
public class Nodes {
	private String Name;
	private String DateTime;
	private String Url;
	private String Remark;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public String getDateTime() {
		return DateTime;
	}

	public void setDateTime(String dateTime) {
		this.DateTime = dateTime;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		this.Url = url;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		this.Remark = remark;
	}
}
