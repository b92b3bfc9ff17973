/*
 * Looks up rebates for one month. fillContentView inflates the shared records layout, relabels its
 * month caption, builds a separate header view holding a count label, and makes an adapter over
 * dataList without attaching it. The activity is its own listener for the query button: onClick
 * checks the month, clears dataList, removes the header and sends a request. On success the
 * callback adds one map per Data entry to dataList and calls updateListView, which attaches the
 * header and then the adapter. So the list has no adapter until the first successful reply, and
 * the header must be removed before each query because every success adds it again.
 */
package com.obsalia.ylyk.normalbusiness;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.adapter.MyPayMoneyAdapter;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.main.NewLoginActivity;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuidcoListActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private TextView txtByMonth;
    private EditText edtMonth;
    private Button btnQuery;
    private MyPayMoneyAdapter adapter;
    private List<Map<String, String>> dataList;
    /**
     * Each response row gets a new HashMap assigned here before it is filled and added to
     * dataList.
     */
    private Map<String, String> map;
    private AppGlobal appGlobal;
    /**
     * Count label inside headView, not in the main layout, so it is only visible once the header
     * is attached.
     */
    private TextView count;
    private View headView;

    @Override
    public void init() {
        setTitle("返款查询");
        setTab(0);

    }

    @Override
    public void fillContentView() {
        /*在content中加入返款查询的ui资源*/
        View v = getLayoutInflater().inflate(R.layout.ui_activity_business_records_content, null);
        layContent.addView(v);
        // The header is inflated on its own and attached only in updateListView.
        headView = getLayoutInflater().inflate(
                R.layout.headview_order, null);
        count = (TextView) headView.findViewById(R.id.order_counts);

        txtByMonth = (TextView) v.findViewById(R.id.txtByMonth);
        txtByMonth.setText("返款月份");
        edtMonth = (EditText) v.findViewById(R.id.edtMonth);
        btnQuery = (Button) v.findViewById(R.id.btnQuery);
        btnQuery.setOnClickListener(this);

        listView = (ListView) v.findViewById(R.id.lstsettlement);
        // A cache color hint of 0 makes the list's scrolling background transparent.
        listView.setCacheColorHint(0);
        dataList = new ArrayList<Map<String, String>>();
        /*自定义布局适配器*/
        adapter = new MyPayMoneyAdapter(dataList, QuidcoListActivity.this);
    }

    @Override
    public void doOnCreate() {

    }

    /**
     * 各项功能的判断与限制
     */
    @Override
    public void onClick(View view) {
        // The text must be six characters with a month part from 01 to 12: 201503 passes, while
        // 201500 and 201513 fail.
        String month = edtMonth.getText().toString();
        if (month.length()!=6||Integer.parseInt(month.substring(4, 6)) > 12||Integer.parseInt(month.substring(4, 6)) < 1) {
            Toast.makeText(QuidcoListActivity.this, "请输入有效日期", Toast.LENGTH_SHORT).show();
            return;
        }
        // Years before 2014 show a toast and return without a request.
        if (Integer.parseInt(month.substring(0, 4)) < 2014) {
            Toast.makeText(QuidcoListActivity.this, "您穿越拉！", Toast.LENGTH_SHORT).show();
            return;
        } else {
            appGlobal = (AppGlobal) getApplicationContext();
            // Old rows and the header are dropped before sending, because updateListView adds the
            // header again on success.
            dataList.clear();
            listView.removeHeaderView(headView);

            /*加载进度条*/
            DialogUtils.showProgressDialog(this, "正在请求数据...");
            /*
             * JSON格式的字符串更新参数
             * */
            String      parameters = "{\"Controller\":\"Business\",\"Action\":\"Back\",\"Account\":\"" +
                    appGlobal.getAccountId() + "\",\"CustomerId\":\"" + appGlobal.getCustomerId() + "\",\"Month\":\"" + month + "\",\"Token\":\"" + appGlobal.getToken() + "\"}";

            String test = "https://app.oilcard.example/requesthandler.ashx" + parameters;

            InvokeHttpsService httpsService = new InvokeHttpsService(QuidcoListActivity.this, "https://app.oilcard.example/requesthandler.ashx", "key=" + parameters, new IProcessServiceReturn() {
                @Override
                public void process(String result) {
                    // Closes the dialog shown before the request, on every path through the
                    // callback.
                    DialogUtils.closeProgressDialog();
                    if (result == null) {
                        Toast.makeText(QuidcoListActivity.this, "请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();

                    } else {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getString("Action").equals("Back")) {
                                if ("0".equals(json.getString("Result"))) {
                                    JSONArray array = json.getJSONArray("Data");
                                    // The count goes into the header; five entries read 5条返款消息.
                                    count.setText(array.length()+ "条返款消息");
                                    for (int i = 0; i < array.length(); i++) {
                                        // Each entry becomes a map of four string fields. A
                                        // missing field throws JSONException and stops the loop,
                                        // leaving the rows added so far in dataList and skipping
                                        // updateListView.
                                        map = new HashMap<String, String>();
                                        JSONObject obj = array.getJSONObject(i);
                                        map.put("DateTime", obj.getString("DateTime"));
                                        map.put("OilName", obj.getString("OilName"));
                                        map.put("AmountOfOil", obj.getString("AmountOfOil"));
                                        map.put("Amount", obj.getString("Amount"));
                                        dataList.add(map);
                                    }
                                    // The header and adapter are attached only here, after every
                                    // row is in dataList.
                                    updateListView();
                                } else {
                                    // An expired-token message clears the stored token and opens
                                    // the login screen; other messages are shown as sent.
                                    if (json.getString("Message").equals("无效的Token")) {
                                        Toast.makeText(QuidcoListActivity.this, "登陆超时，请重新登录！", Toast.LENGTH_SHORT).show();
                                        appGlobal.setToken("");
                                        Intent intent = new Intent(QuidcoListActivity.this, NewLoginActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(QuidcoListActivity.this, json.getString("Message"), Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }

                            } else {
                                Toast.makeText(QuidcoListActivity.this, "返回数据非法", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(QuidcoListActivity.this, "系统异常，请重试", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            httpsService.execute();
        }
    }

    /**
     * 加上表头并刷新ListView
     */
    protected void updateListView() {
        // The adapter is removed first because, on Android versions before 4.4, addHeaderView must
        // come before setAdapter; setting it again then wraps it together with the header.
        listView.setAdapter(null);
        listView.addHeaderView(headView);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

}
