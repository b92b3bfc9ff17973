/*
 * Adds a delivery address: three cascading spinners for province, city and district are filled
 * from a bundled XML resource, and four text fields take the street address, postcode, name and
 * phone. fillContentView inflates the layout, parses the XML into a Province to City to District
 * tree and wires the adapters. Picking a province refills both the city and district lists, and
 * picking a city refills the districts. SaveAddress builds a JSON request from the selections and
 * fields, posts it with InvokeHttpsService and handles the reply in a callback that toasts the
 * outcome, finishes on success or sends the user to login when the token is rejected.
 */
package com.obsalia.ylyk.main;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.City;
import com.obsalia.ylyk.global.District;
import com.obsalia.ylyk.global.Province;
import com.obsalia.ylyk.global.YLYKInfDef;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增收货地址：省市区选择及提交
 * 
 */
@SuppressWarnings("rawtypes")
public class AddGoodsInfoActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
	

	/**
	 * These fields share names with the Province and City model classes; in a type position the
	 * name means the class, and elsewhere, as in City.setSelection, it means the field.
	 */
	private Spinner  Province;
	private Spinner  City;
	private Spinner  Country;
	private TextView Address;
	private TextView PostCode;
	private TextView Name;
	private TextView Phone;
	private AppGlobal appGlobal;

	/**
	 * Created only when the parser meets the citylist tag.
	 */
	private List<Province> list_province = null;
	ArrayAdapter<Province> adapter_province = null;
	ArrayAdapter<City> adapter_city = null;
	ArrayAdapter<District> adapter_district = null;
	
	GoodsAddressActivity goodsAddressActivity;
	
	@Override
	public void init() {
		setTitle("编辑收货地址");

		setTab(1);
	}
	
	@Override
	public void fillContentView() {
		
       View obsaLiaInterfaceView = getLayoutInflater().inflate(R.layout.ui_activity_address_add_info, null);
		layContent.addView(obsaLiaInterfaceView);
		
        appGlobal = (AppGlobal)getApplicationContext();
        
	      //创建省份list
		try {
			// Parse errors are printed and swallowed, so the screen still builds with whatever was
			// collected before the failure.
			parseXmlToList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		  //初始化控件
		
	       Province = (Spinner) findViewById(R.id.Province);
	       City = (Spinner) findViewById(R.id.City);
	       Country = (Spinner) findViewById(R.id.Country);
	       Address = (TextView)findViewById(R.id.Address);
	       PostCode = (TextView)findViewById(R.id.PostCode);
	       Name = (TextView)findViewById(R.id.Name);
	       Phone = (TextView)findViewById(R.id.Phone);

	     //配置适配器
		adapter_province = new ArrayAdapter<Province>(this,
				android.R.layout.simple_spinner_item, list_province);
		adapter_city = new ArrayAdapter<City>(this,
				android.R.layout.simple_spinner_item);
		adapter_district = new ArrayAdapter<District>(this,
				android.R.layout.simple_spinner_item);

	       Province.setAdapter(adapter_province);
	       City.setAdapter(adapter_city);
	       Country.setAdapter(adapter_district);
	       
		  // One listener serves all three spinners and tells them apart by view id.
		  Province.setOnItemSelectedListener(this);
		  City.setOnItemSelectedListener(this);
		  Country.setOnItemSelectedListener(this);
	}

	@Override
	public void doOnCreate() {
	}

	
	/**
	 * 下拉框选择监听
	 */
	 @Override
	 public void onItemSelected(AdapterView<?> parent, View view, int position,
	 long id) {

	 //根据不同条件进行处理
	 switch (parent.getId()) {
	 // get(0) below requires every province in the XML to have at least one city.
	 case R.id.Province:

	 //设置省份对应的城市Spinner内容
	 Province p = (Province) parent.getItemAtPosition(position);

	 //获取城市
	 List<City> list_city = p.getList_cities();
	 adapter_city.clear();
	 adapter_city.addAll(list_city);
	 // The district list is filled from the first city right here instead of waiting for the city
	 // spinner's own selection callback.
	 City.setSelection(0);


	 //设置城市对应的区县内容
	 List<District> list_district = list_city.get(0).getList_district();
	 adapter_district.clear();
	 adapter_district.addAll(list_district);
	 Country.setSelection(0);

	 break;
	 // The district spinner has no case; its choice is only read when the address is submitted.
	 case R.id.City:
		City c = adapter_city.getItem(position);
	 //设置城市对应的区县内容
	 List<District> list_district2 = c.getList_district();
	 adapter_district.clear();
	 adapter_district.addAll(list_district2);

	 Country.setSelection(0);

	 break;

		}
	 }


	 @Override
	 public void onNothingSelected(AdapterView<?> parent) {
	 //暂时无需实现
	 }
	 
	 /**
	  * Walks the pull parser's events, creating objects at start tags and linking finished
	  * children at end tags, for the shape citylist > p(pn, c(cn, d...)...)...; for example, p, pn
	  * X, c, cn Y, d Z yields one province X holding one city Y holding one district Z.
	  */
	 public void parseXmlToList() throws Exception {
	 List<City> list_cities = null;
	 List<District> list_district = null;
	 District district = null;
	 Province province = null;
	 City city = null;

	 //获取解析器
	 XmlResourceParser parser = this.getResources().getXml(R.xml.citys_weather);
	 try {
	 //定义一个标识类标签的变量
	 int eventType = parser.getEventType();
	 while (eventType != XmlResourceParser.END_DOCUMENT) {
	 //获取类标签
	 String tagName = parser.getName();
	 //分类型进行解析
	 switch (eventType) {
	 case XmlResourceParser.START_TAG:
	 if ("citylist".equals(tagName)) {
	 //省份列表
	 list_province = new ArrayList<Province>();
	 } else if ("p".equals(tagName)) {
	 //省份对象
	 province = new Province();
	 //城市列表对象
	 list_cities = new ArrayList<City>();

	 //获取省份id属性
	 String p_id = parser.getAttributeValue(0);
	 // The id is taken from the first attribute, whatever its name.
	 province.setP_id(p_id);
	 } else if ("pn".equals(tagName)) {
	 //获取所在标签的类容部分，即所在省份
	 String pName = parser.nextText();
	 //省份名称
	 province.setpName(pName);
	 } else if ("c".equals(tagName)) {
	 //具体城市
	 city = new City();
	 //具体的区县列表
	 list_district = new ArrayList<District>();

	 //接着获取标签属性，即获取city的ID
	 String c_id = parser.getAttributeValue(0);
	 city.setC_id(c_id);
	 } else if ("cn".equals(tagName)) {
	 //获取所在标签的类容部分，即所在城市
	 String cName = parser.nextText();
	 //城市名称
	 city.setcName(cName);
	 } else if ("d".equals(tagName)) {
	 district = new District();
	 // A district is finished at its start tag: nextText reads its text and moves past its end, so
	 // it joins the current city's list right away.
	 String d_id = parser.getAttributeValue(0);
	 district.setd_id(d_id);
	 //获取所在标签的类容部分，即所在地区
	 String dName = parser.nextText();
	 //区县名称
	 district.setdName(dName);
	 //将区县添加到对应的区县集合内
	 list_district.add(district);
	 }
	 break;
	 case XmlResourceParser.END_TAG:
	 // Cities and provinces are attached only at their end tags, once all their children have been
	 // collected.
	 if ("c".equals(tagName)) {
	 //将区县集合添加到城市中
	 city.setList_district(list_district);
	 //将城市添加到对应的城市集合中
	 list_cities.add(city);
	 } else if ("p".equals(tagName)) {
	 //将城市集合添加到省份里面去
	 province.setList_cities(list_cities);
	 //将省份添加到对应的省份集合中
	 list_province.add(province);
	 }
	 break;
	 // Text is already read by nextText at the pn, cn and d start tags, so text events need
	 // nothing here.
	 case XmlResourceParser.TEXT:
	
	 break;
	 default:
	 break;
	 }
	 //下一个
	 eventType = parser.next();
	 }
	 } finally {
	 // The parser is closed even when an exception escapes to fillContentView.
	 parser.close();
	 }
	 }

	 /**
	  * Takes a View so it can act as a click handler.
	  */
	 public void SaveAddress(View v)
	 {
		 DialogUtils.showProgressDialog(this, "正在提交数据，请稍候...");

	  	// User-typed fields go through JSONObject.quote, which adds the surrounding quotes and
	  	// escapes characters such as quotes and backslashes; the ids, token and spinner values are
	  	// placed between literal quotes as they are.
	  	String strParam = "{"+
							  "\"Controller\":\"Account\","+
							  "\"Action\":\"AddAddress\","+  		
					  		  "\"Account\":\""+appGlobal.getAccountId()+"\","+
					  		  "\"CustomerId\":\""+appGlobal.getCustomerId()+"\","+		  
					  		  "\"Token\":\""+appGlobal.getToken()+"\","+
					  		  "\"Province\":\""+Province.getSelectedItem().toString()+"\","+
					  		  "\"City\":\""+City.getSelectedItem().toString()+"\","+
					  		  "\"Country\":\""+Country.getSelectedItem().toString()+"\","+  		  
							  "\"Address\":"+JSONObject.quote(Address.getText().toString())+","+
							  "\"PostCode\":"+JSONObject.quote(PostCode.getText().toString())+","+
							  "\"Name\":"+JSONObject.quote(Name.getText().toString())+","+
							  "\"Phone\":"+JSONObject.quote(Phone.getText().toString())+
							  "}";
		// The JSON is sent as the value of a "key" form field; process receives the response text,
		// or null when the request failed.
		InvokeHttpsService business_issuance_oilcard = new InvokeHttpsService(this,YLYKInfDef.BASE_URL2,
				"key="+strParam,new IProcessServiceReturn(){

					@Override
					public void process(String result) {
						DialogUtils.closeProgressDialog();
						if(result!=null){
							try {
								JSONObject json = new JSONObject(result);
								// The reply must echo the AddAddress action, and a Result of "0"
								// means success; a missing key makes getString throw
								// JSONException, which is caught below.
								if(json.getString("Action").equals("AddAddress"))
								{
									if ("0".equals(json.getString("Result")))
									{
								      	ToastUtils.ToastSuccess(AddGoodsInfoActivity.this,"提交成功");
										finish();
									}
									else
									{
										
										// The invalid-token server message is matched exactly; the
										// stored token is cleared so the rest of the app treats
										// the user as logged out, and login opens on top without
										// finishing this screen.
										if(json.getString("Message").equals("无效的Token"))
										{
											Toast.makeText(AddGoodsInfoActivity.this, "登陆超时，请重新登录！", 
												   Toast.LENGTH_SHORT).show();
													appGlobal.setToken("");
											Intent i = new Intent(AddGoodsInfoActivity.this, NewLoginActivity.class);
											startActivity(i);
										}
										else
										{
									      	ToastUtils.ToastFailed(AddGoodsInfoActivity.this, json.getString("Message")); 
										}
								      	
									}
								}
								else
								{
									ToastUtils.ToastFailed(AddGoodsInfoActivity.this,"返回数据非法");
								}
							} catch (JSONException e) {
								// The raw response is printed before the parse-failure toast.
								System.out.println(result);
								ToastUtils.ToastFailed(AddGoodsInfoActivity.this,"返回数据解析失败"+e.getMessage());
							}
						}
						else
						{
							ToastUtils.ToastFailed(AddGoodsInfoActivity.this,"请求失败请稍候重试");
						}


					}});
		// Starts the request; the progress dialog opened above is closed in process.
		business_issuance_oilcard.execute();

	 }

}
