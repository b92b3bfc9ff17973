/*
 * A plain string holder with one getter and setter per field; every field is null until its setter
 * runs.
 */
package com.obsalia.ylyk.global;

/* 首页广告：图片地址、点击打开的链接和标题 */
public class Banner {
	private String Url;
	private String Link;
	private String Remark;

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		this.Url = url;
	}

	public String getLink() {
		return Link;
	}

	public void setLink(String link) {
		this.Link = link;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		this.Remark = remark;
	}
}
