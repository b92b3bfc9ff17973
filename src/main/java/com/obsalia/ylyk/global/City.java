/*
 * Holds one city: its id, its display name and its list of districts.
 */
package com.obsalia.ylyk.global;

import java.util.List;

public class City {
    private String c_id ;
    private String cName ;
    private List<District> list_district ;
    
    @Override
    public String toString() {
    	// Returns just the name, so widgets that render items with toString, such as an
    	// ArrayAdapter, show the city name. It yields null when cName was never set.
    	return cName ;
    }

	public String getC_id() {
		return c_id;
	}
	public void setC_id(String c_id) {
		this.c_id = c_id;
	}
	public String getcName() {
		return cName;
	}
	public void setcName(String cName) {
		this.cName = cName;
	}
	public List<District> getList_district() {
		return list_district;
	}
	public void setList_district(List<District> list_district) {
		this.list_district = list_district;
	}
		
	public City() {
		
	}

	public City(String c_id, String cName, List<District> list_district) {
		super();
		this.c_id = c_id;
		this.cName = cName;
		this.list_district = list_district;
	}
	
	
    
}
