/*
 * Stand-in for Baidu location's LocationClientOption (location device, not served here): the
 * settings LocationClient reads when it locates.
 */
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String addrType = "";
	String coorType = "";
	int scanSpan;
	boolean cacheDisabled;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** "all" asks for the address (here: the city) with each fix. */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between fixes; under 1000 means a single fix per start(). */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void disableCache(boolean disable) {
		this.cacheDisabled = disable;
	}
}
