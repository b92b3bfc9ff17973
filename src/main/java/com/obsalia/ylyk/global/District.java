/*
 * The spinner shows this item through toString, which gives dName; d_id has only a setter.
 */
package com.obsalia.ylyk.global;

/* 区县（citys_weather 中的 d 节点），下拉框显示其名称 */
public class District {

	private String d_id; // 区县id
	private String dName; // 区县名称

	@Override
	public String toString() {
		return dName;
	}

	public void setd_id(String d_id) {
		this.d_id = d_id;
	}

	public void setdName(String dName) {
		this.dName = dName;
	}
}
