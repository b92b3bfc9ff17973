/*
 * Holds one member's identity, card and region fields as public Strings. Each starts as "", so
 * reads see null only if a caller assigns null.
 */
package com.obsalia.ylyk.global;

public class MemberInfo {
	public String memberId = "";
	public String memberName = "";
	public String memberIDCard = "";
	public String cardNo = "";
	public String cardType = "";
	public String cardStatus = "";
	public String provinceId = "";
	public String provinceName = "";
	public String cityId = "";
	public String cityName = "";
	public String settleMode = "";
	public String activityFlag = "";
}
