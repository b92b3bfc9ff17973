package com.obsalia.ylyk.countyUtils;

/** A district of R.xml.citys_weather with its postcode; shown by its name. */
public class DistrictModel {
	private String name;
	private String zipcode;

	public DistrictModel(String name, String zipcode) {
		this.name = name;
		this.zipcode = zipcode;
	}

	public String getZipcode() {
		return zipcode;
	}

	@Override
	public String toString() {
		return name;
	}
}
