package com.obsalia.ylyk.countyUtils;

import java.util.ArrayList;
import java.util.List;

/** A province of R.xml.citys_weather with its cities; shown by its name. */
public class ProvinceModel {
	private String name;
	private List<CityModel> cityList = new ArrayList<CityModel>();

	public ProvinceModel(String name) {
		this.name = name;
	}

	public List<CityModel> getCityList() {
		return cityList;
	}

	@Override
	public String toString() {
		return name;
	}
}
