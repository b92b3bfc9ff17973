/*
 * Holds constants shared across the app: addresses of information pages, relative paths that are
 * joined to a host elsewhere, service endpoints, a payment page prefix and plugin status codes.
 * Every member is static final, so the class is only read by name.
 */
package com.obsalia.ylyk.global;

public class YLYKInfDef {


    // 油联公告(信息)
    public static final String DYNAMIC = "http://www.site.example/portal/news/industry.html?v=2015031311";
    public static final String NEWS = "http://www.site.example/portal/news/company.html?v=2015031311";
    public static final String NOTICE_URL = "http://www.site.example/portal/news/notice.html?v=2015031311";
    // 联系我们
    public static final String CONTACTUS_URL = "http://www.site.example/portal/about/contact.html";

    // 关于我们
    public static final String COOPERATEOILUNION_URL ="http://site.example/about/Mobile_cooperate.htm";
    public static final String SERVICE_URL = "http://site.example/about/Mobile_ServerWay.htm";
    
    /**
     * These two have no scheme or host; a host must be prepended, and BASE_URL33 ends in
     * "encryId=" so the id is appended straight after it.
     */
    public static final String BASE_URL3 = "PurseForApp/Index";
    public static final String BASE_URL33 = "PurseForApp/Introduction?encryId=";
    public static final String BASE_URL4 = "http://files.example/Invoice/Upload";

    // 服务接口
	public static final String BASE_URL = "https://portal.example/RequestHandler.ashx";
	/**
	 * AddGoodsInfoActivity posts its add-address request to this endpoint.
	 */
	public static final String BASE_URL2 = "https://api.example/requesthandler.ashx";
	
    // qa及其他信息
	public static final String LAWY_URL = "http://www.site.example/portal/about/regulation.html";

	// 常见问题 FAQ
	public static final String FAQ = "http://www.site.example/portal/about/faq.html";
	// 用户手册
	public static final String USERBOOK_URL = "http://www.site.example/portal/about/manual.html";
	
	public static final String UNION_PAY_MODE = "00";

	/**
	 * Ends in "tn=", so a value is appended directly to complete the address.
	 */
	public static final String KUAI_QIAN_PAY_PAGE = "https://portal.example/Bill99/Pay.aspx?tn=";
	
	/**
	 * Plugin states are plain ints compared by value: -1, 0 and 2.
	 */
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NEED_UPGRADE = 2;


	// 上传图片文件
	public static final String UPLOAD_RECEIPT_PIC_FILE = "http://images.example:8080/portal/upload";
}
