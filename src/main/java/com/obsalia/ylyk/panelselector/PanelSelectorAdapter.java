/*
 * Feeds the selector grid with one button per list entry. Each button is labelled with the pair's
 * value and tagged with the whole pair. A click closes the shared dialog, then passes the tagged
 * pair to the callback.
 */
package com.obsalia.ylyk.panelselector;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class PanelSelectorAdapter extends BaseAdapter {
	private AlertDialog dlg;
	private ArrayList<BasicNameValuePair> lst;
	
	private IPanelSelectorButtonCallback callBack;

	public PanelSelectorAdapter(AlertDialog dlg, ArrayList<BasicNameValuePair> lst, IPanelSelectorButtonCallback callback) {
		super();
		this.dlg = dlg;
		this.lst = lst;
		this.callBack = callback;
	}
	@Override
	public int getCount() {
		return lst.size();
	}

	@Override
	public BasicNameValuePair getItem(int position) {
		return lst.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BasicNameValuePair item = lst.get(position);
		Button btn;
		// A recycled view is cast to Button. Both branches go on to rebind the text, tag and click
		// listener.
		if(convertView == null){
			btn = new Button(dlg.getContext());
		}else{
			btn = (Button) convertView;
		}
		btn.setText(item.getValue());
		// The listener reads the pair back from the tag at click time. A recycled button therefore
		// reports the item it currently shows.
		btn.setTag(item);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				BasicNameValuePair zone = (BasicNameValuePair) v.getTag();
				callBack.process(zone);
			}
		});
		return  btn;
	}
	
}
