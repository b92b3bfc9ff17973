/*
 * Shows oil prices for a province the user picks. fillContentView inflates the content layout into
 * layContent, keeps the spinner and the price list, shows a toast when there is no network and
 * wires the query button to Search. doOnCreate then reads the province list from the application's
 * base JSON into two index-aligned lists, fills the spinner with the names, and on each selection
 * stores the matching id in cnt and calls Search. Search posts a GetOilPrice request carrying cnt,
 * and its callback replaces the contents of datas and refreshes the list. doOnCreate reads
 * appGlobal and spinner, so fillContentView must have run before it.
 */
package com.obsalia.ylyk.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.OilPriceListBean;
import com.obsalia.ylyk.global.TNetworkState;
import com.obsalia.ylyk.global.TPublic;
import com.obsalia.ylyk.main.NewLoginActivity;
import com.obsalia.ylyk.tools.OilPriceListAdapter;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewOilPriceActivity extends BaseActivity {

    private Spinner spinner;

    private List<String> nameList;

    private List<String> codeList;

    private List<Map<String, String>> PriceAndTypeList = new ArrayList<Map<String, String>>();

    private String nameString = "";

    private int provinceId;

    private Map<String, String> map = new HashMap<String, String>();

    private String jsonNameById;
    private String OilType;

    private ListView listViewPrice;
    private OilPriceListAdapter adapter2;
    /**
     * Spinner adapter over mList, rebuilt in doOnCreate.
     */
    ArrayAdapter<String> adapter11;
    /**
     * Province names shown in the spinner, in the same order as the ids in CodeList, so one
     * spinner position indexes both lists.
     */
    private List<String> mList = new ArrayList<String>();
    /**
     * Province ids from the base JSON; CodeList.get(position) gives the id for the spinner row at
     * that position.
     */
    private List<String> CodeList = new ArrayList<String>();
    /**
     * Id of the selected province, set by the spinner listener and written into the request by
     * Search.
     */
    String cnt;
    private String pid;

    private AppGlobal appGlobal;
    /**
     * Rows shown by adapter2. Search clears and refills this same list rather than replacing it,
     * so the adapter bound to it sees the new rows after notifyDataSetChanged.
     */
    private List<OilPriceListBean> datas = new ArrayList<>();

    @Override
    public void init() {
        setTitle("油价查询");
        setTab(0);
    }

    @Override
    public void fillContentView() {
        LayoutInflater inflater = getLayoutInflater();
        appGlobal = (AppGlobal) getApplicationContext();

        View layout = inflater.inflate(R.layout.ui_activity_oil_price_content, null);
        layContent.addView(layout);

        spinner = (Spinner) layout.findViewById(R.id.spinner_QueryPrice);
        listViewPrice = (ListView) layout.findViewById(R.id.listViewPrice);

        if (!TNetworkState.isNetworkConnected(NewOilPriceActivity.this)) {
            Toast.makeText(NewOilPriceActivity.this, "当前无网络连接，请连接后重试", Toast.LENGTH_SHORT).show();
        }

        // 查询油价按钮点击事件
        Button btnButton = (Button) findViewById(R.id.btnQuery1);
        btnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Search();
            }
        });

    }

    /**
     * Builds a request for the oil prices of province cnt, sends it over HTTPS and fills the list
     * from the reply. The progress dialog opened here is closed first thing in the callback, on
     * the success path and on every failure path.
     */
    public void Search() {

        // Each call binds a fresh adapter to the shared datas list, so the list keeps showing the
        // previous rows until the reply arrives.
        adapter2 = new OilPriceListAdapter(this, datas);
        listViewPrice.setAdapter(adapter2);

        DialogUtils.showProgressDialog(this, "正在查询数据，请稍候...");
        Log.i("info","--------------------------------------马上开始请求数据啦！!!");


        appGlobal = (AppGlobal) getApplicationContext();
        // The request body is a JSON object built by string concatenation; with cnt set to an id
        // such as 11 it reads {"Controller":"Common","Action":"GetOilPrice","Province":"11"} and
        // is sent as the key form field.
        String paramter = "{\"Controller\":\"Common\",\"Action\":\"GetOilPrice\",\"Province\":\"" + cnt + "\"}";
        Log.i("info","(还未下载)https://app.example/requesthandler.ashx?key=" + paramter);

        InvokeHttpsService httpsService = new InvokeHttpsService(getApplicationContext(), "https://app.example/requesthandler.ashx", "key=" + paramter, new IProcessServiceReturn() {

            @Override
            public void process(String result) {
                DialogUtils.closeProgressDialog();

                // A null result means the request itself failed; the user is told to retry and the
                // list keeps its current rows.
                if (result == null) {
                    Toast.makeText(NewOilPriceActivity.this, "请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        Log.i("info","查询https://app.example/requesthandler.ashx?key="+paramter);
                        JSONObject json = new JSONObject(result);
                        // Only a reply whose Action echoes GetOilPrice is accepted; any other
                        // Action shows an invalid-data toast and leaves the list unchanged.
                        if (json.getString("Action").equals("GetOilPrice")) {// 判断action
                            // Result "0" means success. An empty Data array still goes on to the
                            // parse, so the empty-list toast is shown and datas ends up empty.
                            if ("0".equals(json.getString("Result"))) {
                                JSONArray array = json.getJSONArray("Data");
                                if (array.length() == 0) {
                                    ToastUtils.ToastFailed(NewOilPriceActivity.this, "没有查询到列表信息");
                                }
                                Log.i("info", "array==List==" + array);
                                List<OilPriceListBean> list = JSON.parseArray(array.toString(), OilPriceListBean.class);
                                Log.i("info", "解析后==List==" + list);
                                datas.clear();
                                datas.addAll(list);
                                Log.i("info", "解析后==datas==" + datas);
                                adapter2.notifyDataSetChanged();

                            } else if (json.getString("Message").equals("无效的Token")) {
                                Toast.makeText(NewOilPriceActivity.this, "登陆超时，请重新登录！", Toast.LENGTH_SHORT).show();
                                // An invalid token clears the stored token and opens the login
                                // screen; this activity itself is not finished.
                                appGlobal.setToken("");
                                Intent intent = new Intent(NewOilPriceActivity.this, NewLoginActivity.class);
                                startActivity(intent);

                            } else {
                                Toast.makeText(NewOilPriceActivity.this, "没有查到列表信息", Toast.LENGTH_SHORT).show();
                                Toast.makeText(NewOilPriceActivity.this, TPublic.getJsonText(json, "Message"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(NewOilPriceActivity.this, "返回数据非法", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        System.out.println(result);
                        Toast.makeText(NewOilPriceActivity.this, "返回数据解析失败" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        httpsService.execute();

    }

    @Override
    public void doOnCreate() {
        try {
            JSONObject json = new JSONObject(appGlobal.getBaseJson());
            Log.i("info","json++++++++++++++" + json);
            JSONArray list = json.getJSONObject("Data").getJSONArray("Provinces");
            Log.i("info","Provinces++++++++++++++" + list);
            for (int i = 0, size = list.length(); i < size; i++) {
                JSONObject item = list.getJSONObject(i);
                CodeList.add(item.getString("Id"));
                mList.add(item.getString("Name"));
                // The adapter is recreated and set on the spinner after every item, so after the
                // loop it holds all names; with an empty Provinces array the spinner gets no
                // adapter.
                adapter11 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mList);
                adapter11.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter11);
                adapter11.notifyDataSetChanged();
                // 调试时打印集合大小
                Log.e("2size=", mList.size() + "");
            }

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.i("info","省份Id+++++++++" + CodeList.get(position));
                    // The position maps straight into CodeList because both lists were filled in
                    // the same loop iteration.
                    cnt = CodeList.get(position);
                    Search();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    class MyAdapter extends BaseAdapter {

        private List<Map<String, String>> list;
        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        public List<Map<String, String>> getList() {
            return list;
        }

        public void setList(List<Map<String, String>> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            if (list != null && list.size() > 0) {
                return list.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = new TextView(context);
            tv.setText(list.get(position).get("Name"));

            return tv;
        }
    }

}
