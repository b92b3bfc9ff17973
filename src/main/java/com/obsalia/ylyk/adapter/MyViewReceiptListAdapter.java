/*
 * Shows only the four-step progress of each settlement record, without the amount fields. Each row
 * map must carry Step1 to Step4 strings in the form icon|label|color, with an optional fourth time
 * part. getView splits them, and ResId turns the icon file name into a drawable id. The label,
 * color and time then fill the matching views of a recycled or newly inflated row.
 */
package com.obsalia.ylyk.adapter;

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

public class MyViewReceiptListAdapter extends BaseAdapter {
	private List<Map<String, String>> dataList;
	private Context context;
	private Map<String, String> map;

	public MyViewReceiptListAdapter(List<Map<String, String>> dataList,
			Context context) {
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int pos) {
		return dataList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position serves as the item id, so ids shift when rows are inserted or removed.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup arg2) {

		final ViewHolder holder;
		// Lookups run only for a freshly inflated row; the holder is then kept as the view's tag
		// for reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_view2, arg2, false);
			holder = new ViewHolder();

			holder.desc1 = (TextView) convertView
					.findViewById(R.id.txt_order_settlementState);
			holder.desc2 = (TextView) convertView
					.findViewById(R.id.txt_order_settlementState2);
			holder.desc3 = (TextView) convertView
					.findViewById(R.id.txt_order_settlementState3);
			holder.desc4 = (TextView) convertView
					.findViewById(R.id.txt_order_settlementState4);
			holder.img1 = (ImageView) convertView
					.findViewById(R.id.img_order_settlementImg1);
			holder.img2 = (ImageView) convertView
					.findViewById(R.id.img_order_settlementImg2);
			holder.img3 = (ImageView) convertView
					.findViewById(R.id.img_order_settlementImg3);
			holder.img4 = (ImageView) convertView
					.findViewById(R.id.img_order_settlementImg4);
			holder.time1 = (TextView) convertView
					.findViewById(R.id.txt_order_settlementTime);
			holder.time2 = (TextView) convertView
					.findViewById(R.id.txt_order_settlementTime2);
			holder.time3 = (TextView) convertView
					.findViewById(R.id.txt_order_settlementTime3);
			holder.time4 = (TextView) convertView
					.findViewById(R.id.txt_order_settlementTime4);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		map = new HashMap<String, String>();

		map = dataList.get(pos);

		String TransferStatus = map.get("TransferStatus");
		String Step1 = map.get("Step1");
		String Step2 = map.get("Step2");
		String Step3 = map.get("Step3");
		String Step4 = map.get("Step4");

		// The pipe is escaped because split takes a regular expression. Each step needs at least
		// three parts, or reading s[1] and s[2] throws. A missing Step key gives null, and the
		// split call then throws.
		String[] s1 = Step1.split("\\|");
		String[] s2 = Step2.split("\\|");
		String[] s3 = Step3.split("\\|");
		String[] s4 = Step4.split("\\|");
		Log.e("s2", s2.length + "");
		// Each icon is chosen from the first part; an unknown file name yields 0 from ResId.
		holder.img1.setImageResource(ResId(s1));
		holder.img2.setImageResource(ResId(s2));
		holder.img3.setImageResource(ResId(s3));
		holder.img4.setImageResource(ResId(s4));
		holder.desc1.setText(s1[1]);
		holder.desc2.setText(s2[1]);
		holder.desc3.setText(s3[1]);
		holder.desc4.setText(s4[1]);
		// The third part is a color string for Color.parseColor, such as #FF8800; text it cannot
		// parse throws IllegalArgumentException.
		holder.desc1.setTextColor(Color.parseColor(s1[2]));
		holder.desc2.setTextColor(Color.parseColor(s2[2]));
		holder.desc3.setTextColor(Color.parseColor(s3[2]));
		holder.desc4.setTextColor(Color.parseColor(s4[2]));
		// With four or more parts, the fourth is the time. Otherwise the text is cleared so a
		// recycled row does not keep the previous record's time; for "invoice_10.png|Sent|#3366CC"
		// the time view is emptied.
		if(s1.length<4)
		{
			holder.time1.setText("");
		}
		else
		{
			holder.time1.setText(s1[3]);
		}
		if(s2.length<4)
		{
			holder.time2.setText("");
		}
		else
		{
			holder.time2.setText(s2[3]);
		}
		if(s3.length<4)
		{
			holder.time3.setText("");
		}
		else
		{
			holder.time3.setText(s3[3]);
		}
		if(s4.length<4)
		{
			holder.time4.setText("");
		}
		else
		{
			holder.time4.setText(s4[3]);
		}

		return convertView;
	}

	// 图片资源
	public int ResId(String[] arr) {

		// Exact, case-sensitive match on the file name. Invoice_30.png and invoice_30.png share
		// one drawable, and any other name leaves 0.
		int ResId = 0;
		if (arr[0].equals("InvoiceSuccess.png")) {
			ResId = R.drawable.invoicesuccess;
		} else if (arr[0].equals("Invoice_20.png")) {
			ResId = R.drawable.invoice_20;
		} else if (arr[0].equals("Invoice_30.png")) {
			ResId = R.drawable.invoice_30;
		} else if (arr[0].equals("Invoice_40.png")) {
			ResId = R.drawable.invoice_40;
		} else if (arr[0].equals("fa_05.png")) {
			ResId = R.drawable.fa_05;
		} else if (arr[0].equals("invoice_10.png")) {
			ResId = R.drawable.invoice_10;
		} else if (arr[0].equals("invoice_11.png")) {
			ResId = R.drawable.invoice_11;
		} else if (arr[0].equals("invoice_21.png")) {
			ResId = R.drawable.invoice_21;
		} else if (arr[0].equals("invoice_30.png")) {
			ResId = R.drawable.invoice_30;
		} else if (arr[0].equals("invoice_31.png")) {
			ResId = R.drawable.invoice_31;
		} else if (arr[0].equals("InvoiceFailure.png")) {
			ResId = R.drawable.invoicefailure;
		}

		return ResId;
	}

	public class ViewHolder {
		private TextView txtState;
		private TextView desc1, desc2, desc3, desc4;
		private TextView time1, time2, time3, time4;
		private ImageView img1, img2, img3, img4;

	}
}
