/*
 * Shows the violation records carried as a JSON string in the "json" extra, the format
 * ViolationActivity passes on a successful query. fillContentView builds the count label and the
 * list. doOnCreate, which runs after the content is filled, parses result.lists into ViolationInfo
 * objects and binds them through ViolationRecordAdapter. Until parsing finishes, the label reads
 * zero records.
 */
package com.obsalia.ylyk.adapter;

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

	private ListView lstRecords;
	private TextView txtViolationCount;
	
	private ArrayList<ViolationInfo> mViolations;
	
	@Override
	public void init() {
		setTitle("违章查询");
		setTab(0);
	}

	@Override
	public void fillContentView() {
		View vi = getLayoutInflater().inflate(R.layout.ui_activity_violation_records_content, null);
		layContent.addView(vi);
		
		txtViolationCount = (TextView) vi.findViewById(R.id.txtViolationCount);
		txtViolationCount.setText("共0条违章信息");
		
		lstRecords = (ListView) vi.findViewById(R.id.lstRecords);
	}

	@Override
	public void doOnCreate() {
		mViolations = new ArrayList<ViolationInfo>();
		mViolations.clear();
		
		// If parsing fails partway, a toast appears, but the code still reaches the count and
		// adapter below with the records read before the error.
		String cJson = getIntent().getStringExtra("json");
		try {
			JSONObject json = new JSONObject(cJson);
			JSONArray lists = json.getJSONObject("result").getJSONArray("lists");
			
			// An empty list returns early, so the label stays at zero records and the list is
			// given no adapter.
			if (lists == null || lists.length() == 0)
				return;
			for (int i = 0; i < lists.length(); i++) {
				JSONObject obj = lists.getJSONObject(i);
				ViolationInfo info = new ViolationInfo();
				info.date = obj.getString("date");
				info.area = obj.getString("area");
				info.act = obj.getString("act");
				mViolations.add(info);
			}
		} catch (JSONException e1) {
			System.out.println(cJson);
			Toast.makeText(this, "违章数据解析失败", Toast.LENGTH_SHORT).show();
		}
		
				
		// The count shown is the number of records parsed, e.g. three entries in lists give
		// 共3条违章信息.
		txtViolationCount.setText("共" + String.valueOf(mViolations.size()) + "条违章信息");
		ViolationRecordAdapter adapter = new ViolationRecordAdapter(this, mViolations);
		lstRecords.setAdapter(adapter);

	}
}
