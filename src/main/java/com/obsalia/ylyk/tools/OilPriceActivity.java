/*
 * Shows fuel prices for a chosen province. fillContentView inflates the page and, when the network
 * is up, getProvince reads the province list from the app's base JSON into a spinner. Picking a
 * province calls GetPriceList, which posts a GetOilPrice request and, on a successful reply,
 * refills PriceAndTypeList with oil names and prices. getName turns each oil type id into a
 * display name using the same base JSON. The inner MybaseAdapter reads PriceAndTypeList directly,
 * so every change to that list must be followed by notifyDataSetChanged before the ListView shows
 * it.
 */
package com.obsalia.ylyk.tools;

import android.content.Context;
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

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.TNetworkState;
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

/**
 * 页面：加油站-油价查询页面实现类
 */
public class OilPriceActivity extends BaseActivity {
    /**
     * nameList and codeList are filled in step, so index i of each belongs to the same province,
     * and a spinner position can be used directly as an index into codeList.
     */
    private List<String> nameList;// 存放省份名称的列表
    private List<String> codeList;// 存放省份编号的列表
    private List<Map<String, String>> list2;
    /**
     * Rows of the price list: each map has the keys OilType (the display name) and Price, and
     * MybaseAdapter reads them directly.
     */
    private List<Map<String, String>> PriceAndTypeList = new ArrayList<Map<String, String>>();// 存放单个省份的油价和类型的列表
    private String jsonNameById;
    private Spinner spinner;// 省份列表控件
    private MybaseAdapter adapter;
    private ListView listViewPrice;
    private String nameString = "";
    /**
     * Oil type id to name pairs shared by all getName calls; entries are only ever added, so an id
     * seen once stays resolvable.
     */
    private Map<String, String> map = new HashMap<String, String>();
    private AppGlobal appGlobal;
    private String pid;
    private String OilType;

    public void init() {
        this.setTitle("油价查询");
        this.setTab(0);
    }

    public void fillContentView() {
        LayoutInflater inflater = this.getLayoutInflater();
        // appGlobal must be set before getProvince runs, since both province names and oil names
        // come from its base JSON.
        appGlobal = (AppGlobal) getApplicationContext();
        View layout = inflater.inflate(R.layout.ui_activity_oil_price_content,
                null);
        layContent.addView(layout);
        spinner = (Spinner) layout.findViewById(R.id.spinner_QueryPrice);
        listViewPrice = (ListView) layout.findViewById(R.id.listViewPrice);
        list2 = new ArrayList<Map<String, String>>();
        list2.clear();
        // The adapter is created before getProvince because the spinner listener and the price
        // reply both call notifyDataSetChanged on it.
        adapter = new MybaseAdapter();

        // 获得省份列表
        if (TNetworkState.isNetworkConnected(OilPriceActivity.this)) {
            try {
                getProvince();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(OilPriceActivity.this, "当前无网络连接，请连接后重试", Toast.LENGTH_SHORT)
                    .show();
        }

        // The button is found through the activity, which works because the inflated layout was
        // already added to layContent; it only redraws the current list and sends no new request.
        Button btnButton = (Button) findViewById(R.id.btnQuery);
        btnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void doOnCreate() {
    }

    // 加载省份列表，绑定到相应列表框上
    public void getProvince() {
        codeList = new ArrayList<String>();
        nameList = new ArrayList<String>();
        codeList.clear();
        nameList.clear();
        try {
            // 通过json字串获得省份列表，
            JSONObject jsons = new JSONObject(appGlobal.getBaseJson());
            JSONObject jsons2 = jsons.getJSONObject("Provinces");
            JSONArray json_name = jsons2.getJSONArray("List");
            // Each entry needs Name and Id. A missing key throws and ends the loop, and the
            // spinner adapter below is then never set.
            for (int i = 0; i < json_name.length(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                JSONObject jsnoObject = json_name.getJSONObject(i);
                String Pname = jsnoObject.getString("Name");
                String Pid = jsnoObject.getString("Id");
                nameList.add(Pname);// 将省份名称添加到集合中
                codeList.add(Pid);// 将省份编码添加到集合中
                map.put("name", Pname);
                map.put("id", Pid);
                list2.add(map);
            }
            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
                    OilPriceActivity.this,
                    android.R.layout.simple_spinner_item, nameList);
            spinner.setAdapter(adapter1);
            adapter1
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.notifyDataSetChanged();
            // 绑定选择事件
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // The old prices are cleared and redrawn first, so the previous province's
                    // rows are not shown while the new query is pending.
                    PriceAndTypeList.clear();
                    adapter.notifyDataSetChanged();
                    // Example: choosing the third spinner item uses codeList.get(2), the Id read
                    // from the third entry of Provinces.List.
                    pid = codeList.get(position);
                    GetPriceList(OilPriceActivity.this, pid);
                    listViewPrice.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 通过省份编码获得当前省份的油价列表
    public void GetPriceList(Context context, String id) {
        // For province id 11 the body sent is key={"Action":"GetOilPrice","ProvinceId":"11"}.
        String urlString = "{\"Action\":\"GetOilPrice\",\"ProvinceId\":\"" + id
                + "\"}";
        Log.e("url", "单价查询" + urlString);
        // The dialog is closed when any reply arrives, or at once when there is no network.
        DialogUtils.showProgressDialog(context, "正在查询单价...");
        // The progress dialog is closed only by a reply whose Action is GetOilPrice and whose
        // Result is "0", or by the no-network branch below; a null reply or any other result
        // leaves it open.
        InvokeHttpsService httpsService = new InvokeHttpsService(
                OilPriceActivity.this, "https://api.fuelservice.example/RequestHandler.ashx",
                "key=" + urlString, new IProcessServiceReturn() {
            public void process(String result) {
                if (result == null) {
                    Toast.makeText(context, "总价查询中。。", Toast.LENGTH_LONG)
                            .show();
                } else {
                    try {
                        JSONObject jsonOil = new JSONObject(result);
                        if (jsonOil.getString("Action").equals(
                                "GetOilPrice")) {
                            // Only Result "0" counts as success; any other value is ignored
                            // without a message.
                            if ("0".equals(jsonOil.getString("Result"))) {
                                DialogUtils.closeProgressDialog();
                                JSONArray json_name = jsonOil
                                        .getJSONArray("List");
                                PriceAndTypeList.clear();
                                for (int i = 0; i < json_name.length(); i++) {
                                    Map<String, String> map = new HashMap<String, String>();
                                    JSONObject jsnoObject = json_name
                                            .getJSONObject(i);
                                    OilType = jsnoObject
                                            .getString("OilType");
                                    String Price = jsnoObject
                                            .getString("Price");
                                    // The raw OilType id is replaced by its name from getName; an
                                    // id that is not in Oils.List stores null as the name.
                                    map.put("OilType", getName(
                                            appGlobal.getBaseJson(),
                                            OilType));
                                    map.put("Price", Price);
                                    PriceAndTypeList.add(map);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        // The request runs only when there is a connection; otherwise the dialog opened above is
        // closed here.
        if (TNetworkState.isNetworkConnected(OilPriceActivity.this)) {
            httpsService.execute();
        } else {
            Toast.makeText(OilPriceActivity.this, "当前无网络连接，请连接后重试",
                    Toast.LENGTH_SHORT).show();
            DialogUtils.closeProgressDialog();
        }
    }

    // 通过id获得name
    public String getName(String baseJson, String id) {
        // The base JSON is parsed again on every call, and each Id-to-Name pair from Oils.List is
        // added to the shared map, so a later entry with the same Id overwrites an earlier one. If
        // parsing fails, pairs cached by earlier calls still answer, and an unknown id returns
        // null.
        JSONObject json;
        JSONArray json_name;

        try {
            json = new JSONObject(baseJson);
            JSONObject json2 = json.getJSONObject("Oils");
            json_name = json2.getJSONArray("List");
            for (int i = 0; i < json_name.length(); i++) {
                JSONObject jsnoObject = json_name.getJSONObject(i);
                String OType = jsnoObject.getString("Id");
                String Oname = jsnoObject.getString("Name");

                map.put(OType, Oname);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map.get(id);
    }

    /**
     * Adapter over PriceAndTypeList. getView inflates a new row on every call instead of reusing
     * convertView, and fills the two text views from the OilType and Price keys.
     */
    public class MybaseAdapter extends BaseAdapter {
        public int getCount() {
            return PriceAndTypeList.size();
        }

        @Override
        public Object getItem(int position) {
            return PriceAndTypeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(OilPriceActivity.this).inflate(
                    R.layout.listitem_queryprice, null);
            TextView textViewType = (TextView) view
                    .findViewById(R.id.query_oilType);
            TextView textViewPrice = (TextView) view
                    .findViewById(R.id.query_oilPrice);
            textViewType.setText(PriceAndTypeList.get(position).get("OilType"));
            textViewPrice.setText(PriceAndTypeList.get(position).get("Price"));
            return view;
        }
    }
}
