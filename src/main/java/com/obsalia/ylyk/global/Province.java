/*
 * A plain holder for a province id, name and City list. toString returns only the name, so views
 * that render items through toString, such as an ArrayAdapter, show the province name. The setter
 * keeps the list reference it is given.
 */
package com.obsalia.ylyk.global;

import java.util.List;

public class Province {

	private String p_id; // 省id
	private String pName; // 省名称

	private List<City> list_cities; // 城市列表

	@Override
	public String toString() {
		return pName;
	}

	public String getP_id() {
		return p_id;
	}

	public void setP_id(String p_id) {
		this.p_id = p_id;
	}

	public String getpName() {
		return pName;
	}

	public void setpName(String pName) {
		this.pName = pName;
	}

	public List<City> getList_cities() {
		return list_cities;
	}

	public void setList_cities(List<City> list_cities) {
		this.list_cities = list_cities;
	}

	public Province() {

	}

	public Province(String p_id, String pName, List<City> list_cities) {
		super();
		this.p_id = p_id;
		this.pName = pName;
		this.list_cities = list_cities;
	}

}
