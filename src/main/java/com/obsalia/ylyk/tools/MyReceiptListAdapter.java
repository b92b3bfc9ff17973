/*
 * Binds a list of string maps to rows of the listitem_settlement layout, showing card, fuel and
 * money fields plus a four-step progress track. The ListView sizes the list through getCount and
 * getItem, then calls getView for each visible row. getView inflates a row only when no recycled
 * view is passed in, caches its child views in a ViewHolder stored as the view's tag, and on every
 * call refills them from the map at that position. Each step string is split into icon, text,
 * color and optional time, and ResId turns the icon name into a drawable id.
 */
package com.obsalia.ylyk.tools;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalia.ylyk.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyReceiptListAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Held by reference, not copied, and read on each getCount and getView call, so changes the
	 * caller makes to this list appear the next time rows are drawn.
	 */
	private List<Map<String,String>> dataList;
	/**
	 * Overwritten with the current row's map on each getView call; it carries nothing from one row
	 * to the next.
	 */
	private Map<String, String> map;

	public MyReceiptListAdapter(List<Map<String,String>> dataList,Context context){
		this.context=context;
		this.dataList=dataList;
	}
	@Override
	public int getCount() {
		return dataList.size();
	}
	@Override
	public Object getItem(int index) {
		return dataList.get(index);
	}
	@Override
	public long getItemId(int index) {
		// The id is simply the position, so a row's id changes when rows are inserted or removed
		// before it.
		return index;
	}
	@Override
	public View getView(int position, View view, ViewGroup vGroup) {
		ViewHolder holder=null;
		// A null view means no recycled row is available, so the layout is inflated and its
		// children are looked up once; otherwise the holder saved in the tag is reused.
		if(view==null){
			view=LayoutInflater.from(context).inflate(R.layout.listitem_settlement, vGroup,false);
			holder=new ViewHolder();
			holder.CardNo = (TextView)view.findViewById(R.id.txt_settlement_CardNo);
			holder.desc1=(TextView) view.findViewById(R.id.txt_order_settlementState);
			holder.desc2=(TextView) view.findViewById(R.id.txt_order_settlementState2);
			holder.desc3=(TextView) view.findViewById(R.id.txt_order_settlementState3);
			holder.desc4=(TextView) view.findViewById(R.id.txt_order_settlementState4);
			holder.img1=(ImageView) view.findViewById(R.id.img_order_settlementImg1);
			holder.img2=(ImageView) view.findViewById(R.id.img_order_settlementImg2);
			holder.img3=(ImageView) view.findViewById(R.id.img_order_settlementImg3);
			holder.img4=(ImageView) view.findViewById(R.id.img_order_settlementImg4);
			holder.time1=(TextView) view.findViewById(R.id.txt_order_settlementTime);
			holder.time2=(TextView) view.findViewById(R.id.txt_order_settlementTime2);
			holder.time3=(TextView) view.findViewById(R.id.txt_order_settlementTime3);
			holder.time4=(TextView) view.findViewById(R.id.txt_order_settlementTime4);
			holder.settlement_date = (TextView)view.findViewById(R.id.txt_settlement_date);
			holder.Amount = (TextView)view.findViewById(R.id.txt_settlement_oilCounts);
			holder.OilType = (TextView)view.findViewById(R.id.txt_settlement_oilType);
			holder.Price = (TextView)view.findViewById(R.id.txt_settlement_oilPrice);
			holder.SettlementAmount = (TextView)view.findViewById(R.id.txt_settlement_oilTotalMoeny);
			holder.Balance = (TextView)view.findViewById(R.id.txt_settlement_releaveOil);
			view.setTag(holder);
		}
		else{
			holder=(ViewHolder) view.getTag();		
		}
		map=new HashMap<String, String>();
		map=dataList.get(position);
		holder.CardNo.setText(map.get("CardNo"));
		// 元 (yuan) and 升 (litre) are appended as unit suffixes; a missing key comes back as null
		// and concatenation prints it, so an absent Balance shows as "null元".
		holder.Balance.setText(map.get("Balance")+"元");
		holder.OilType.setText(map.get("OilType"));
		holder.Amount.setText(map.get("Amount")+"升");
		holder.Price.setText(map.get("Price")+"元");
		holder.SettlementAmount.setText(map.get("SettlementAmount"));
		holder.settlement_date.setText(map.get("settlement_date")+"");

		String transferStatus=map.get("TransferStatus");
		// each step is "icon|text|color[|time]"
		String s1=map.get("Step1");
		String s2=map.get("Step2");
		String s3=map.get("Step3");
		String s4=map.get("Step4");
		// The pipe is escaped because split takes a regex. Each Step key must be present, since a
		// null string throws here, and must yield at least three fields, or the reads of index 1
		// and 2 below throw. For example, "fa_05.png|text|#00AA00" gives length 3 and a blank
		// time. "fa_05.png|text|#00AA00|" also gives length 3, because split drops trailing empty
		// strings.
		String[]ss1=s1.split("\\|");
		String[]ss2=s2.split("\\|");
		String[]ss3=s3.split("\\|");
		String[]ss4=s4.split("\\|");
		Log.e("s2",ss2.length+"");
			
		holder.img1.setImageResource(ResId(ss1));
		holder.img2.setImageResource(ResId(ss2));
		holder.img3.setImageResource(ResId(ss3));
		holder.img4.setImageResource(ResId(ss4));
		holder.desc1.setText(ss1[1]);
		holder.desc2.setText(ss2[1]);
		holder.desc3.setText(ss3[1]);
		holder.desc4.setText(ss4[1]);
		// Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
		// IllegalArgumentException for a string it cannot parse.
		holder.desc1.setTextColor(Color.parseColor(ss1[2]));
		holder.desc2.setTextColor(Color.parseColor(ss2[2]));
		holder.desc3.setTextColor(Color.parseColor(ss3[2]));
		holder.desc4.setTextColor(Color.parseColor(ss4[2]));
		
		// The time is set on both branches so that a recycled row never keeps the previous row's
		// time.
		if(ss1.length<4){
			holder.time1.setText("");
		}else{

			holder.time1.setText(ss1[3]);
		}
		if(ss2.length<4){
			holder.time2.setText("");
		}else{

			holder.time2.setText(ss2[3]);
		}
		if(ss3.length<4){
			holder.time3.setText("");
		}else{

			holder.time3.setText(ss3[3]);
		}
		if(ss4.length<4){
			holder.time4.setText("");
		}else{

			holder.time4.setText(ss4[3]);
		}
		
		return view;
	}
	/**
	 * Caches the row's child views so that findViewById runs only when a row is first inflated.
	 */
	public class ViewHolder{
		private TextView txtState;
		private TextView desc1,desc2,desc3,desc4;
		private ImageView img1,img2,img3,img4;
		private TextView time1,time2,time3,time4;
		private TextView CardNo,OilType,Amount,Price,Balance,SettlementAmount,settlement_date;
	}

	// maps a step's icon file name to its drawable, 0 if unknown
	public int ResId(String[]s){
		int id=0;
		// Matching is exact and case-sensitive. Both "Invoice_30.png" and "invoice_30.png" resolve
		// to the same drawable, while any other casing falls through.
		if(s[0].equals("InvoiceSuccess.png")) {
			id=R.drawable.invoicesuccess;
		}else if (s[0].equals("Invoice_20.png")){
			id=R.drawable.invoice_20;
		}else if (s[0].equals("Invoice_30.png")){
			id=R.drawable.invoice_30;
		}else if (s[0].equals("Invoice_40.png")){
			id=R.drawable.invoice_40;
		}else if (s[0].equals("fa_05.png")){
			id=R.drawable.fa_05;
		}else if (s[0].equals("invoice_10.png")){
			id=R.drawable.invoice_10;
		}else if (s[0].equals("invoice_11.png")){
			id=R.drawable.invoice_11;
		}else if (s[0].equals("invoice_21.png")){
			id=R.drawable.invoice_21;
		}else if (s[0].equals("invoice_30.png")){
			id=R.drawable.invoice_30;
		}else if (s[0].equals("invoice_31.png")){
			id=R.drawable.invoice_31;
		}else if (s[0].equals("InvoiceFailure.png")){
			id=R.drawable.invoicefailure;
		}
		return id;
	}

}
