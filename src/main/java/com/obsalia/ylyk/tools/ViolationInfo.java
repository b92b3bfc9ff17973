/*
 * Holds one violation record's date, area and act text, defaulting to empty strings.
 */
package com.obsalia.ylyk.tools;

public class ViolationInfo {

	public String date = "";
	public String area = "";
	public String act = "";

	public ViolationInfo() {
		super();
	}
}
