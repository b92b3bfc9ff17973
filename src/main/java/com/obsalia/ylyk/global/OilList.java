/*
 * Keeps OilBean entries in insertion order and looks them up by type id (getOil) or by name
 * (getOilId), walking the list each time. Adding does not remove duplicates, so when ids or names
 * repeat, the first entry added is the one found.
 */
package com.obsalia.ylyk.global;

import android.util.Log;

import java.util.ArrayList;

/**
 * 加油信息列表类:OilBean[]
 */
public class OilList {

	// 加油信息
	private ArrayList<OilBean> mOils;

	public OilList() {
		mOils = new ArrayList<OilBean>();
	}

	/**
	 * 获取加油信息
	 * 
	 * @param oilid
	 *            加油信息类型
	 * @return 获取的加油信息
	 */
	public OilBean getOil(String oilid) {
		// oilid must be non-null. The method returns null when no entry has that type.
		for (OilBean oil : mOils) {
			if (oilid.equals(oil.getOType())) {
				return oil;
			}
		}
		return null;
	}

	/**
	 * 清除加油信息
	 */
	public void clear() {
		mOils.clear();
	}

	/**
	 * 增加加油信息
	 * 
	 * @param oil
	 */
	public void addOil(OilBean oil) {
		// Null beans are dropped without an error.
		if (oil != null) {
			mOils.add(oil);
		}
	}

	/**
	 * 增加加油信息
	 */
	public void addOil(String oilid,String oilname) {
		OilBean oil = new OilBean();
		oil.setOType(oilid);
		oil.setName(oilname);
		addOil(oil);
	}

	/**
	 * 获取加油信息列表
	 */
	public ArrayList<OilBean> getOils() {
		// This is the live list, so a change a caller makes to it changes this OilList too.
		return mOils;
	}

	/**
	 * 
	 * 功能：获取加油名称
	 */
	public ArrayList<String> getOilNames() {
		// 加油信息列表
		ArrayList<String> list = new ArrayList<String>();
		for (OilBean oil : mOils) {
			list.add(oil.getName());
			  Log.e("OilBean-oil.name",oil.getName());
		}
		return list;
	}
	
	   /**
     * 
     * 功能：获取加油typeid
     */
    public String getOilId(String oilname ) {
        for (OilBean oil : mOils) {
            if(oilname.equals(oil.getName())){
            	  Log.e("OilBean-oil.type",oil.getOType());
                return oil.getOType();
            }
           
           
        }
        // An unknown name gives "" rather than null.
        return "";
    }
}
