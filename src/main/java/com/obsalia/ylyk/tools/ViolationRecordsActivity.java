/*
 * Shows the violation records carried as raw JSON in the "json" extra. doOnCreate parses
 * result.lists into ViolationInfo entries, writes the count into txtViolationCount and binds them
 * to lstRecords through ViolationRecordAdapter; it uses the views found in fillContentView, so
 * that must run first.
 */
package com.obsalia.ylyk.tools;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViolationRecordsActivity extends BaseActivity {

	private TextView txtViolationCount;
	private ListView lstRecords;
	private ArrayList<ViolationInfo> mViolations;

	@Override
	public void init() {
		setTitle("违章查询");
		setTab(0);
	}

	@Override
	public void fillContentView() {
		View layout = getLayoutInflater().inflate(R.layout.ui_activity_violation_records_content, null);
		layContent.addView(layout);

		txtViolationCount = (TextView) layout.findViewById(R.id.txtViolationCount);
		// This text stays when the list is empty, since doOnCreate then returns before the count
		// and adapter are set.
		txtViolationCount.setText("共0条违章信息");
		lstRecords = (ListView) layout.findViewById(R.id.lstRecords);
	}

	@Override
	public void doOnCreate() {
		mViolations = new ArrayList<ViolationInfo>();
		mViolations.clear();
		final String cJson = getIntent().getStringExtra("json");
		try {
			JSONObject json = new JSONObject(cJson);
			JSONArray lists = json.getJSONObject("result").getJSONArray("lists");
			if (lists != null) {
				if (lists.length() == 0) {
					return;
				}
			} else {
				return;
			}
			// Each item needs date, area and act strings; a missing one jumps to the catch, and
			// the entries already read are still counted and listed.
			for (int i = 0; i < lists.length(); i++) {
				JSONObject item = lists.getJSONObject(i);
				ViolationInfo info = new ViolationInfo();
				info.date = item.getString("date");
				info.area = item.getString("area");
				info.act = item.getString("act");
				mViolations.add(info);
			}
		} catch (JSONException e) {
			System.out.println(cJson);
			Toast.makeText(ViolationRecordsActivity.this, "违章数据解析失败", Toast.LENGTH_SHORT).show();
		}
		txtViolationCount.setText("共" + String.valueOf(mViolations.size()) + "条违章信息");
		ViolationRecordAdapter adapter = new ViolationRecordAdapter(ViolationRecordsActivity.this, mViolations);
		lstRecords.setAdapter(adapter);
	}
}
