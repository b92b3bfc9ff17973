package com.obsalia.ylyk.countyUtils;

import java.util.ArrayList;
import java.util.List;

/** A city of R.xml.citys_weather with its districts; shown by its name. */
public class CityModel {
	private String name;
	private List<DistrictModel> districtList = new ArrayList<DistrictModel>();

	public CityModel(String name) {
		this.name = name;
	}

	public List<DistrictModel> getDistrictList() {
		return districtList;
	}

	@Override
	public String toString() {
		return name;
	}
}
