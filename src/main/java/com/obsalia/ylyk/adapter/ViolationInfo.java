/*
 * One violation record holding date, area and act text, each defaulting to empty.
 */
package com.obsalia.ylyk.adapter;

public class ViolationInfo {
	public String date = "";
	public String area = "";
	public String act = "";
}
