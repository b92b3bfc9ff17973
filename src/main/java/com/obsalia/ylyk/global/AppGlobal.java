/*
 * Process-wide application object that keeps the session state shared by every screen. This
 * includes the token, account and card ids, the customer flags, page URLs, the cart and card
 * lists, and the raw login and base JSON. The login name, password, auto-login and first-run flags
 * live in a SharedPreferences handed in through setSp. The readers for those flags fall back to
 * defaults while no preferences are set, but the writers do not check, so setSp must run with a
 * non-null value before any of them. Everything except the preferences is kept only in memory.
 */
package com.obsalia.ylyk.global;

import android.app.Application;
import android.content.SharedPreferences;

import com.lidroid.xutils.bitmap.BitmapGlobalConfig;

import java.util.ArrayList;
import java.util.List;

public class AppGlobal extends Application {
	/**
	 * 登录设置（用户名、密码、自动登录）
	 */
	private SharedPreferences sp;
	/**
	 * 下载目录
	 */
	public static String downloadDir = "ylyk/";
	/**
	 * 会员信息
	 */
	private MemberInfo member = new MemberInfo();
	
	private String token = "";
	
	/**
	 * -1 stands for no recorded tab. BaseActivity stores the view id of a tab icon here, not a 0-4
	 * index.
	 */
	private int tabId=-1;
	
	private String accountId = "";
	private String loginCardNo = "";
	private String isPhysical = "";
	private String customerId="";
	private String isNew="";
	private String phone="";
	
	public double getTotalOil() {
		return totalOil;
	}


	public void setTotalOil(double totalOil) {
		this.totalOil = totalOil;
	}
	/**
	 * Starts at 0.0 until setTotalOil is called.
	 */
	private double totalOil;
	private CardListBean cardListBean;
	public ArrayList<Integer> getsIds() {
		return sIds;
	}


	public void setsIds(ArrayList<Integer> sIds) {
		this.sIds = sIds;
	}
	/**
	 * Null until setsIds is called.
	 */
	private ArrayList<Integer> sIds;

	public String getGuideUrl() {
		return guideUrl;
	}


	public void setGuideUrl(String guideUrl) {
		this.guideUrl = guideUrl;
	}
	private String guideUrl = "";//指南


	public List<ShoppingCartBean> getDat() {
		return dat;
	}


	public void setDat(List<ShoppingCartBean> dat) {
		this.dat = dat;
	}
	/**
	 * Null until setDat is called, so readers must handle a missing list.
	 */
	private List<ShoppingCartBean> dat;

	private String wxHost = "";
	private String eCardUrl  = "";
	private String rulesUrl = "";
	private String manualUrl = "";
	private String aboutUrl = "";
	private String regulationUrl = "";
	private String contactUrl = "";
	private String noticeUrl = "";
	private String fAQUrl = "";
	public String getWxHost() {
		return wxHost;
	}



	public void setWxHost(String wxHost) {
		this.wxHost = wxHost;
	}



	public String geteCardUrl() {
		return eCardUrl;
	}



	public void seteCardUrl(String eCardUrl) {
		this.eCardUrl = eCardUrl;
	}



	public String getRulesUrl() {
		return rulesUrl;
	}



	public void setRulesUrl(String rulesUrl) {
		this.rulesUrl = rulesUrl;
	}



	public String getManualUrl() {
		return manualUrl;
	}



	public void setManualUrl(String manualUrl) {
		this.manualUrl = manualUrl;
	}



	public String getAboutUrl() {
		return aboutUrl;
	}



	public void setAboutUrl(String aboutUrl) {
		this.aboutUrl = aboutUrl;
	}



	public String getRegulationUrl() {
		return regulationUrl;
	}



	public void setRegulationUrl(String regulationUrl) {
		this.regulationUrl = regulationUrl;
	}



	public String getContactUrl() {
		return contactUrl;
	}



	public void setContactUrl(String contactUrl) {
		this.contactUrl = contactUrl;
	}



	public String getNoticeUrl() {
		return noticeUrl;
	}



	public void setNoticeUrl(String noticeUrl) {
		this.noticeUrl = noticeUrl;
	}



	public String getfAQUrl() {
		return fAQUrl;
	}



	public void setfAQUrl(String fAQUrl) {
		this.fAQUrl = fAQUrl;
	}
	
	public String getSign() {
		return sign;
	}



	public void setSign(String sign) {
		this.sign = sign;
	}
	/**
	 * Empty until setSign stores a value.
	 */
	private String sign = "";



	public String getIsPhysical() {
		return isPhysical;
	}



	public void setIsPhysical(String isPhysical) {
		this.isPhysical = isPhysical;
	}



	public String getCustomerId() {
		return customerId;
	}



	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}



	public String getIsNew() {
		return isNew;
	}



	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}


	public String getPhone() {
		return phone;
	}


	public void setPhone(String phone) {
		this.phone = phone;
	}


	public CardListBean getCardListBean() {
		return cardListBean;
	}


	public void setCardListBean(CardListBean cardListBean) {
		this.cardListBean = cardListBean;
	}


	@Override
	public void onCreate() {
		//预先加载AsyncTask类
        try {    
            // Loading the class here makes its static initialisation run on the main thread at
            // application start, before any background thread can touch it first.
            Class.forName("android.os.AsyncTask");    
        } catch (ClassNotFoundException e) {     
              
            // A failure is only printed, and the application starts anyway.
            e.printStackTrace();    
        }
       
		
	}
	
	/**
	 * A null argument is ignored, so the previously set preferences object stays in use.
	 */
	public void setSp(SharedPreferences ASp) {
		if (ASp != null) 
			sp = ASp;
	}

	public String getLoginName() {
		return sp == null ? "" : sp.getString("loginname", "");
	}

	public String getLoginPasswrod() {
		return sp == null ? "" : sp.getString("loginpassword", "");
	}

	public Boolean isAutoLogin() {
		return sp != null ? sp.getBoolean("autologin", false) : false;
	}
	
	public void setLoginName(String value) {
		// This dereferences sp without a null check, so calling it before setSp throws
		// NullPointerException. commit writes synchronously before returning.
		sp.edit().putString("loginname", value).commit();
	}

	public void setLoginPassword(String value) {
		sp.edit().putString("loginpassword", value).commit();
	}

	public void setAutoLogin(Boolean value) {
		sp.edit().putBoolean("autologin", value).commit();
	}
	
	public Boolean isFirstRun() {
		// Defaults to true both when sp is missing and when the key was never written. A fresh
		// install therefore counts as a first run until setFirstRun(false) is stored.
		return sp != null ? sp.getBoolean("isfirstrun", true)	: true;
	}
	
	public void setFirstRun(Boolean value) {
		sp.edit().putBoolean("isfirstrun", value).commit();
	}

	public MemberInfo getMember() {
		return member;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String value) {
		token = value;
	}

	public int getTabId() {
		return tabId;
	}

	public void setTabId(int value) {
		tabId = value;
	}

	public String getLoginCardNo() {
		return loginCardNo;
	}

	public void setLoginCardNo(String value) {
		loginCardNo = value;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String value) {
		accountId = value;
	}
	
	/**
	 * Static, so one bitmap loading configuration is shared across the whole process.
	 */
	public static BitmapGlobalConfig globalConfig;   //xUtils的图片加载全局配置
	public String getLoginedJson() {
		return LoginedJson;
	}

	public void setLoginedJson(String loginedJson) {
		LoginedJson = loginedJson;
	}

	public String getBaseJson() {
		return BaseJson;
	}

	public void setBaseJson(String baseJson) {
		BaseJson = baseJson;
	}
	
	/**
	 * Raw login response text. GetInfo.addCardData parses its CardList array, so it must hold
	 * valid JSON with that array before that call.
	 */
	private String LoginedJson;
	private String BaseJson;

}
