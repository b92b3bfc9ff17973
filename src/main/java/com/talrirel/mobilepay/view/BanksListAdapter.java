/*
 * Feeds a list of BankInfo rows into a list view, showing each bank name under a letter header and
 * mapping index letters to row positions. getView compares each row's namespell with the row
 * before it to decide whether to show the header, so one header per group needs the list sorted by
 * namespell. getPositionForSection lets an index bar jump to the first row for a letter.
 */
package com.talrirel.mobilepay.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.talrirel.mobilepay.ui.LayoutBankListItem;
import com.talrirel.mobilepay.util.AssetsHelper;
import com.talrirel.mobilepay.vo.BankInfo;

import java.util.ArrayList;

public class BanksListAdapter extends BaseAdapter implements SectionIndexer {

	private Context mContext = null;
	private ArrayList<BankInfo> list = null;
	private LayoutBankListItem lbli;
	private Bitmap bitmap;
	private TextView tvIndex;
	private TextView tvbankname;
	
	public BanksListAdapter(Context mContext, ArrayList<BankInfo> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating so the result rounds to the nearest pixel: density 1.5 and
		// 10dp give 15.5, which is cast to 15.
		return (int) (dpValue * scale + 0.5f);
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		
		// A recycled row is cast back to LayoutBankListItem, the only row type this adapter
		// creates.
		if (view == null) {
			lbli = new LayoutBankListItem(mContext);
		} else {
			lbli = (LayoutBankListItem) view;
		}
		tvIndex = lbli.getIndex();
		tvbankname = lbli.getbankname();
		
		BankInfo mContent = list.get(position);
		if (position == 0) {
			tvIndex.setVisibility(View.VISIBLE);
			tvIndex.setText(mContent.getNamespell());

		} else {
			// 上一个Content
			String lastCatalog = list.get(position - 1).getNamespell();
			String currentCatalog = mContent.getNamespell();

			// With namespells A, A, B, only rows 0 and 2 show a header.
			if (currentCatalog.equals(lastCatalog)) {
				tvIndex.setVisibility(View.GONE);
			} else {
				tvIndex.setVisibility(View.VISIBLE);
				tvIndex.setText(mContent.getNamespell());
			}
		}
		tvbankname.setText(list.get(position).getName());
		
		// The header background bitmap is read from assets again on every getView call.
		bitmap = AssetsHelper.getImageFromAssetsFile(mContext, "listview_itemindex.9.png");
		BitmapDrawable bd_bt_tvIndex = new BitmapDrawable(bitmap);
		tvIndex.setBackgroundDrawable(bd_bt_tvIndex);
		
		return lbli;
	}

	public Object[] getSections() {
		return null;
	}

	public int getSectionForPosition(int position) {
		
		return 0;
	}

	public int getPositionForSection(int section) {
		// '@' maps to the top. Other sections are compared with the uppercased first character of
		// namespell, so an empty namespell throws on charAt(0).
		if(section == '@'){
			return 0;
		}
		for (int i = 0; i < getCount(); i++) {
			BankInfo mContent = list.get(i);
			String mContentspell = mContent.getNamespell();
			char firstChar = mContentspell.toUpperCase().charAt(0);
			if (firstChar == section) {
				// Returns one past the first match: if the first 'B' row is at index 3, the result
				// is 4. The result is -1 when no row starts with the letter.
				return i+1;
			}
		}
		return -1;
	}
	
}
