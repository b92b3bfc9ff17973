/*
 * Runs the screen for buying stored oil with a card: the user picks a card, an oil type, a package
 * and an amount, sees the total, discount and amount to pay, and then pays through one of two
 * payment channels. The choices cascade. Choosing a card sets the province and fetches that
 * province's prices, and the price callback builds the oil spinner from base data stored on
 * AppGlobal, fetching that data first if it is absent. Choosing an oil fills the package spinner,
 * choosing a package fills the amount spinner, and choosing an amount computes the money fields.
 * The buy button sends a BuyOil request; the returned TN starts either KuaiqianPayAct or the
 * UnionPay plugin, and onActivityResult turns the outcome into the success or failure screen. The
 * listeners write fields such as the card number, province and city ids, oil type, package id,
 * amount and trade number, and later steps read them, so the steps depend on running in this
 * order.
 */
package com.obsalia.ylyk.buyoil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.obsalia.ylyk.BuyOilSuccessActivity;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.buycard.KuaiqianPayAct;
import com.obsalia.ylyk.buycard.PayResult_Failed;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.CardInfoBean;
import com.obsalia.ylyk.global.OilBean;
import com.obsalia.ylyk.global.TPublic;
import com.obsalia.ylyk.adapter.MyCustomSpinnerAdapter;
import com.obsalia.ylyk.adapter.MySpinerPackagesAdapter;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.ToastUtils;
import com.unionpay.UPPayAssistEx;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks only for btnBuy, which fillContentView registers.
 */
public class BuyOilActivity extends BaseActivity implements View.OnClickListener {

    private Spinner spnCards, spnOil, spnMode, spnAmount;
    private Button btnProvice, btnCity;
    private Button btnBuy;
    private AppGlobal appGlobal;
    private MySpinerPackagesAdapter adapter;
    private MyCustomSpinnerAdapter adaptercard;
    private TextView txtLimitation, txtMonthLimitation;
    private List<String> listName;
    private String names;
    private RadioButton rbKuaiqian;
    private RadioButton rbYinLian;
    private List<CardInfoBean> CardList;
    private List<String> dataList2;
    /**
     * Multiplies every total and discount. No shown code assigns it any other value, so it stays
     * 1.
     */
    private int mCardCount = 1;
    /**
     * The default city id is the fallback that the card spinner uses when no card row exists.
     */
    private String CardNo, idString, cId = "888";
    /**
     * Static, so the last province id chosen survives across instances of this activity in the
     * same process. Packages are matched against it and it is sent with BuyOil.
     */
    private static String pId = "011";
    /**
     * Replaced by the Id of the chosen oil row. It selects the price row by OilType and is sent as
     * OilType.
     */
    private String oilTypeId = "01", Name = "0", Limitation, Period;
    private TextView txtTotalMoney, txtDiscountMoney, txtToPayMoney;
    /**
     * Holds the chosen package's Name. The amount listener drops its last character and parses the
     * rest as a per-unit discount.
     */
    private String disMoney = "0";
    private String min = "", Amount = "";
    /**
     * The PayMode code sent with BuyOil. It starts at "02", which matches the Kuaiqian radio
     * button, and the radio group switches it to "01" for the UnionPay button.
     */
    private String mSeletedThirdPaymentIndex = "02";
    private ArrayList<OilBean> listOil = new ArrayList<OilBean>();
    private List<String> listCardNo = new ArrayList<String>();
    /**
     * The chosen amount as an int. The amount listener uses it to derive limit, and onClick
     * refuses to pay when it is 50.
     */
    private int mAmount;
    private TextView mLimitation;
    /**
     * The parsed base data. addOilTypeData sets it, and the oil listener reads its Packages list,
     * so an oil selection has to come after a successful parse.
     */
    private JSONObject json1;
    private String TN = "";
    /**
     * The monthly limit derived from the amount. It is shown on screen and sent as
     * LimitationOfMonth.
     */
    private int limit;
    /**
     * Returned by BuyOil and later used for the order status query and passed to the result
     * screens.
     */
    private String TradeNo;

    @Override
    public void init() {
        setTitle("在线储油");
        setTab(0);
    }

    @Override
    public void fillContentView() {

        // Adds the inflated content into layContent, which the base activity provides.
        View layout = getLayoutInflater().inflate(R.layout.ui_activity_buy_oil_content, null);
        layContent.addView(layout);

        // The application object must be AppGlobal, otherwise this cast fails; it supplies the
        // card list, account id, token and base data.
        appGlobal = (AppGlobal) getApplicationContext();
        spnCards = (Spinner) layout.findViewById(R.id.spnCards);
        ((View) spnCards.getParent()).setVisibility(View.VISIBLE);
        ((View) layout.findViewById(R.id.btnBuy1).getParent()).setVisibility(View.GONE);
        spnOil = (Spinner) layout.findViewById(R.id.spnOil);
        spnMode = (Spinner) layout.findViewById(R.id.spnMode);
        spnMode.setSelection(1);
        spnAmount = (Spinner) layout.findViewById(R.id.spnAmount);
        btnProvice = (Button) layout.findViewById(R.id.btnProvince);
        btnCity = (Button) layout.findViewById(R.id.btnCity);
        btnBuy = (Button) layout.findViewById(R.id.btnBuy);
        btnBuy.setOnClickListener(this);
        txtLimitation = (TextView) layout.findViewById(R.id.txtLimitation);
        txtMonthLimitation = (TextView) layout.findViewById(R.id.txtMonthLimitation);
        txtTotalMoney = (TextView) layout.findViewById(R.id.txtTotalMoney);
        txtDiscountMoney = (TextView) layout.findViewById(R.id.txtDiscountMoney);
        txtToPayMoney = (TextView) layout.findViewById(R.id.txtToPayMoney);

        rbKuaiqian = (RadioButton) layout.findViewById(R.id.rbKuaiqian);
        rbYinLian = (RadioButton) layout.findViewById(R.id.rbYinlian);

        RadioGroup rGroup = (RadioGroup) layout.findViewById(R.id.rgPayMode);
        // Keeps the PayMode code in step with the checked radio button. Other ids leave the
        // current code unchanged.
        rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbKuaiqian) {
                    mSeletedThirdPaymentIndex = "02";
                } else if (checkedId == R.id.rbYinlian) {
                    mSeletedThirdPaymentIndex = "01";
                }
            }
        });

        // Clearing first keeps the card numbers from doubling if the view is filled again.
        listCardNo.clear();
        CardList = new ArrayList<CardInfoBean>();
        addCardData();
        spnCards.setSelection(0);
        // The listener is attached after setSelection(0). The spinner reports its initial
        // selection once it is laid out, and that report starts the first price request.
        spnCards.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // When CardList is empty the spinner shows only the account id, so
                    // get(position) throws. The catch then uses the account id with the default
                    // province "011" and city "888", and still fetches prices.
                    CardNo = CardList.get(position).getCardNo();
                    btnProvice.setText(CardList.get(position).getProvince());
                    btnCity.setText(CardList.get(position).getCity());
                    pId = CardList.get(position).getProvinceId();
                    cId = CardList.get(position).getCityId();
                    GetPriceList(BuyOilActivity.this, pId);
                } catch (Exception e) {
                    ToastUtils.ToastFailed(BuyOilActivity.this, "请去官网激活该卡号");
                    CardNo = appGlobal.getAccountId();
                    btnProvice.setText("北京");
                    btnCity.setText("北京");
                    pId = "011";
                    cId = "888";
                    GetPriceList(BuyOilActivity.this, pId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    @Override
    public void doOnCreate() {

    }

    // 增加下拉列表中的卡号
    public void addCardData() {
        // If no cards are bound, the account id becomes the only spinner entry, so spinner
        // positions match CardList indexes only when CardList is non-empty.
        CardList.addAll(appGlobal.getCardListBean().getCardInfo());
        if (CardList.size() == 0) {
            listCardNo.add(appGlobal.getAccountId());
        } else {
            for (int i = 0; i < CardList.size(); i++) {
                listCardNo.add(CardList.get(i).getCardNo());
            }
        }

        adaptercard = new MyCustomSpinnerAdapter(BuyOilActivity.this, listCardNo);
        spnCards.setAdapter(adaptercard);
        adaptercard.notifyDataSetChanged();
    }

    // 获取各省份的油价,在各省份选择时调用
    List<Map<String, String>> dataListPrice = new ArrayList<Map<String, String>>();

    /**
     * Starts an asynchronous price request for the given province and returns the shared
     * dataListPrice right away. Its rows are replaced only when the callback sees Action
     * GetOilPrice and Result "0".
     */
    public List<Map<String, String>> GetPriceList(final Context context, String id) {

        // The province id is spliced into the JSON text, so it must not contain quotes.
        String param = "{\"Action\":\"GetOilPrice\",\"ProvinceId\":\"" + id + "\"}";
        InvokeHttpsService httpsService = new InvokeHttpsService(this,
                "https://api.fuel-service.example/RequestHandler.ashx", "key=" + param,
                new IProcessServiceReturn() {
                    @Override
                    public void process(String result) {
                        // A null result only shows a toast, and the previous prices stay in
                        // dataListPrice.
                        if (result == null) {
                            Toast.makeText(context, "总价查询中。。", Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                JSONObject json = new JSONObject(result);
                                if (json.getString("Action").equals("GetOilPrice")
                                        && "0".equals(json.getString("Result"))) {
                                    JSONArray list = json.getJSONArray("List");
                                    dataListPrice.clear();
                                    for (int i = 0; i < list.length(); i++) {
                                        Map<String, String> map = new HashMap<String, String>();
                                        JSONObject item = list.getJSONObject(i);
                                        String OilType = item.getString("OilType");
                                        String Price = item.getString("Price");
                                        map.put("OilType", OilType);
                                        map.put("Price", Price);
                                        // The list is cleared before this loop, so it holds only
                                        // the rows of this response.
                                        dataListPrice.add(map);

                                    }
                                    // The oil spinner is rebuilt after the prices arrive, so its
                                    // toast and the totals can find a price for the chosen oil.
                                    addOilTypeData();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                });
        httpsService.execute();
        // The caller gets the list object itself, which the callback fills later. It is not a
        // snapshot.
        return dataListPrice;

    }

    // 基础数据请求
    public void addData(Context context, int ProvinceVersion, int OilVersionint, int PackageVersion, int BankVersion) {
        // Logs which thread runs this request for debugging.
        LogUtils.e("addData-ThreadName()-" + Thread.currentThread().getName().toString());
        // The only shown caller passes zeros for every version, which asks for the full base data.
        String params = "{\"Action\":\"GetData\",\"ProvinceVersion\":\"" + ProvinceVersion + "\",\"OilVersion\":\""
                + OilVersionint + "\",\"PackageVersion\":\"" + PackageVersion + "\",\"BankVersion\":\"" + BankVersion
                + "\"}";
        InvokeHttpsService httpsService = new InvokeHttpsService(context,
                "https://api.fuel-service.example/RequestHandler.ashx",
                "key=" + params, new IProcessServiceReturn() {

                    @Override
                    public void process(String response) {

                        // Replaces each run of three U+FFFD replacement characters with the given
                        // character before storing the text.
                        String result = response.replaceAll("\ufffd\ufffd\ufffd", "号");
                        // Stores the text even when it is empty; only non-empty text triggers the
                        // oil spinner build.
                        appGlobal.setBaseJson(result);
                        if (!TextUtils.isEmpty(result)) {
                            addOilTypeData();
                        }

                    }
                });

        httpsService.execute();
    }

    /**
     * Fills the oil spinner from the Oils list in the stored base data and installs the cascade of
     * oil, package and amount listeners. If parsing fails, the exception is printed and the
     * listener is still attached, using whatever listOil held before.
     */
    public void addOilTypeData() {

        try {
            if (TextUtils.isEmpty(appGlobal.getBaseJson())) {
                // With no stored base data, this only starts the request and returns. The callback
                // of addData stores the JSON and then calls this method again to fill the oil
                // spinner.
                addData(BuyOilActivity.this, 0, 0, 0, 0);
                return;
            } else {
                // json1 is kept so the oil listener can read Packages without parsing again.
                json1 = new JSONObject(appGlobal.getBaseJson());
                JSONArray listOils = json1.getJSONObject("Oils").getJSONArray("List");
                // Cleared so repeated calls, one after every price response, do not duplicate oil
                // rows.
                listOil.clear();
                for (int i = 0; i < listOils.length(); i++) {
                    OilBean oil = new OilBean();
                    JSONObject itemOil;

                    itemOil = listOils.getJSONObject(i);
                    String Oname = itemOil.getString("Name");// 名称
                    String OType = itemOil.getString("Id");
                    oil.setOType(OType);
                    oil.setName(Oname);
                    listOil.add(oil);
                }

                listName = new ArrayList<String>();
                for (int i = 0; i < listOil.size(); i++) {
                    String name = listOil.get(i).getName();
                    listName.add(name);
                }

                MyCustomSpinnerAdapter adapter1 = new MyCustomSpinnerAdapter(BuyOilActivity.this, listName);
                spnOil.setAdapter(adapter1);
                adapter1.notifyDataSetChanged();

            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // This is reached only when base data exists, because the early return skips it. The
        // listener reads listOil and dataListPrice at selection time.
        spnOil.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

                // 显示当前油品的单价
                money = "";
                // Resetting money to "" beforehand lets the amount listener detect that no price
                // row matched this oil.
                oilTypeId = listOil.get(position).getOType();
                names = listOil.get(position).getName();
                // The price is looked up by spinner position, so this relies on the price rows
                // coming in the same order as the oil rows.
                Toast.makeText(BuyOilActivity.this,
                        "当前" + btnProvice.getText().toString() + names + "单价为" + dataListPrice.get(position).get("Price"),
                        Toast.LENGTH_LONG).show();

                try {
                    // Only packages whose Id equals the current province id pId are offered. For
                    // example, with pId "011", only rows with Id "011" appear.
                    JSONArray PackagesList = json1.getJSONObject("Packages").getJSONArray("List");
                    final List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
                    for (int i = 0; i < PackagesList.length(); i++) {
                        JSONObject itemMode;
                        itemMode = PackagesList.getJSONObject(i);
                        String Id = itemMode.getString("Id");

                        if (pId.equals(Id)) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("Id", Id);
                            String Name = itemMode.getString("Name");// 名称
                            String PackageId = itemMode.getString("PackageId");
                            String Min = itemMode.getString("Min");
                            String Limitation = itemMode.getString("Limitation");
                            String Period = itemMode.getString("Period");
                            map.put("oilName", names);
                            map.put("Name", Name);
                            map.put("PackageId", PackageId);
                            map.put("Min", Min);
                            map.put("Period", Period);
                            map.put("Limitation", Limitation);
                            dataList.add(map);
                        }
                    }

                    // Each oil selection replaces the package adapter and listener, so the package
                    // choices reflect the province at that moment.
                    adapter = new MySpinerPackagesAdapter(BuyOilActivity.this, dataList);
                    spnMode.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    // 在选择不同储油包时，显示相应的起购量和可选数量
                    spnMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Each package selection copies Name, PackageId, Period, Limitation
                            // and Min into fields, which the amount listener and BuyOil use.
                            disMoney = dataList.get(position).get("Name");
                            idString = dataList.get(position).get("PackageId");
                            Period = dataList.get(position).get("Period");
                            TextView Mintxt = (TextView) findViewById(R.id.txtLimitation);
                            TextView Limitation = (TextView) findViewById(R.id.txtMonthLimitation);
                            BuyOilActivity.this.Limitation = dataList.get(position).get("Limitation");
                            Limitation.setText(BuyOilActivity.this.Limitation);
                            min = dataList.get(position).get("Min");
                            Mintxt.setText(min);
                            dataList2 = new ArrayList<String>();
                            // A PackageId of "0" offers only the minimum. Any other package offers
                            // one to eight times Min; for example, Min "200" gives 200, 400, and
                            // so on up to 1600.
                            if (idString.equals("0")) {
                                dataList2.add(Integer.parseInt(min) * 1 + "");
                            } else {
                                dataList2.add(Integer.parseInt(min) * 1 + "");
                                dataList2.add(Integer.parseInt(min) * 2 + "");
                                dataList2.add(Integer.parseInt(min) * 3 + "");
                                dataList2.add(Integer.parseInt(min) * 4 + "");
                                dataList2.add(Integer.parseInt(min) * 5 + "");
                                dataList2.add(Integer.parseInt(min) * 6 + "");
                                dataList2.add(Integer.parseInt(min) * 7 + "");
                                dataList2.add(Integer.parseInt(min) * 8 + "");
                            }

                            MyCustomSpinnerAdapter adapter1 = new MyCustomSpinnerAdapter(BuyOilActivity.this,
                                    dataList2);
                            spnAmount.setAdapter(adapter1);
                            adapter1.notifyDataSetChanged();

                            // Recomputes the limit and the three money fields each time an amount
                            // is chosen.
                            spnAmount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    Amount = dataList2.get(position);
                                    mLimitation = (TextView) findViewById(R.id.txtMonthLimitation);

                                    // 50 is a fixed case with a limit of 100. Otherwise limit =
                                    // amount * 100 / Min, using integer division; for example,
                                    // amount 600 with Min 200 gives 300.
                                    mAmount = Integer.parseInt(Amount);
                                    if (mAmount == 50) {
                                        limit = 100;
                                    } else {
                                        limit = mAmount * 100 / Integer.parseInt(min);
                                    }

                                    LogUtils.e("limit-" + limit);
                                    mLimitation.setText(limit + "升/月，共" + Period + "个月未使用完可顺延");
                                    oilList = new ArrayList<Map<String, String>>();
                                    // Points oilList at dataListPrice itself, so the new list made
                                    // on the line above is dropped.
                                    oilList = dataListPrice;
                                    double Totalmoney = 0.0;
                                    DecimalFormat df = new DecimalFormat("#0.00");
                                    // The total field is written on every pass, and the last write
                                    // holds the product for the matching OilType. For example,
                                    // price "6.50" times amount 300 times 1 gives 1950.00. With no
                                    // match it shows 0.00.
                                    for (int i = 0; i < oilList.size(); i++) {
                                        if (oilTypeId.equals(oilList.get(i).get("OilType"))) {
                                            money = oilList.get(i).get("Price");
                                            Totalmoney = Double.parseDouble(money)
                                                    * Integer.parseInt(Amount.substring(0, Amount.length())) * mCardCount;
                                        }
                                        txtTotalMoney.setText(df.format(Totalmoney));
                                    }

                                    // The package Name without its last character must parse as a
                                    // number. For example, a Name whose text before the last
                                    // character is "0.3", with amount 300, gives a discount of
                                    // 90.00 and 1860.00 to pay.
                                    Double discountMoney = Integer.parseInt(Amount)
                                            * Double.parseDouble(disMoney.substring(0, disMoney.length() - 1))
                                            * mCardCount;
                                    txtDiscountMoney.setText(df.format(discountMoney));
                                    txtToPayMoney.setText(df.format(Totalmoney - discountMoney) + "");
                                    LogUtils.e("油品：" + names + "--总量：" + Amount + "---优惠名称：" + disMoney + "数量："
                                            + mCardCount + "单价：" + money);
                                    // If no price row matched the chosen oil, money is still "",
                                    // so all three fields are blanked rather than showing the
                                    // zero-price result.
                                    if (money.isEmpty()) {
                                        txtTotalMoney.setText("");
                                        txtDiscountMoney.setText("");
                                        txtToPayMoney.setText("");
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

    }

    @Override
    public void onClick(View v) {
        // The pay amount field drives every check here. Empty or "0.00" means nothing has been
        // priced yet.
        String aString = txtToPayMoney.getText().toString();
        if (TextUtils.isEmpty(aString) || aString.equals("0.00")) {
            Toast.makeText(BuyOilActivity.this, "您还没有选择省市", Toast.LENGTH_LONG).show();
        } else if (Float.parseFloat(aString) < 0.0f) {

            ToastUtils.ToastFailed(BuyOilActivity.this, "当前网络连接不稳定");
            // A negative amount to pay triggers a new price request for the current province. The
            // returned shared list replaces oilList, but the fields update only after the next
            // amount selection.
            oilList = GetPriceList(BuyOilActivity.this, pId);

        } else if (mAmount == 50) {
            // Orders of exactly 50 stop here with a notice and are never sent.
            Toast.makeText(BuyOilActivity.this, "您好，目前只允许新用户购买50升体验产品。", Toast.LENGTH_LONG).show();

        } else {
            confirmToPay();
        }
    }

    private List<Map<String, String>> oilList;
    private String money;

    /**
     * Sends the BuyOil request built from the state the listeners collected, with the progress
     * dialog open until the callback answers. On success it stores the new token, TradeNo and TN,
     * then opens the chosen payment channel.
     */
    public void confirmToPay() {

        DialogUtils.showProgressDialog(BuyOilActivity.this, "正在进行支付...");

        // Every value is spliced into the JSON text unescaped, so a value containing a quote would
        // break the request.
        String param = "{\"Action\":\"BuyOil\",\"Account\":\""
                + ((AppGlobal) getApplicationContext()).getAccountId() + "\",\"CardNo\":\"" + CardNo
                + "\",\"ProvinceId\":\"" + pId + "\",\"CityId\":\"" + cId + "\",\"OilType\":\"" + oilTypeId
                + "\",\"PackageId\":\"" + idString + "\",\"Amount\":\"" + Amount + "\",\"LimitationOfMonth\":\""
                + limit + "\",\"PayMode\":\"" + mSeletedThirdPaymentIndex + "\",\"Token\":\"" + appGlobal.getToken()
                + "\"}";
        InvokeHttpsService httpsService = new InvokeHttpsService(this,
                "https://api.fuel-service.example/RequestHandler.ashx",
                "key=" + param, new IProcessServiceReturn() {
                    @Override
                    public void process(String result) {
                        DialogUtils.closeProgressDialog();

                        if (result == null) {
                            Toast.makeText(BuyOilActivity.this, "请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                JSONObject json = new JSONObject(result);

                                if (json.getString("Action").equals("BuyOil")) {
                                    if ("0".equals(json.getString("Result"))) {
                                        // The token from each successful response replaces the
                                        // stored one, so later requests send the new token.
                                        appGlobal.setToken(json.getString("Token"));
                                        TradeNo = json.getString("TradeNo");
                                        TN = json.getString("TN");
                                        // Mode "02" opens KuaiqianPayAct with a URL carrying TN
                                        // under request code 11, which onActivityResult answers
                                        // with a status query. Mode "01" passes TN to the UnionPay
                                        // plugin.
                                        if (mSeletedThirdPaymentIndex.equals("02")) {

                                            String cUrl = "https://api.fuel-service.example/Bill99/Pay.aspx?tn=" + TN;

                                            Intent intent = new Intent();
                                            intent.setClass(BuyOilActivity.this, KuaiqianPayAct.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("url", cUrl);
                                            intent.putExtras(bundle);

                                            startActivityForResult(intent, 11);

                                        } else if ("01".equals(mSeletedThirdPaymentIndex)) {
                                            // 跳转到银联支付
                                            doStartUnionPayPlugin(BuyOilActivity.this, TN, "00");
                                        }

                                    }
                                    else {
                                        // A non-zero Result shows the server Message as a log
                                        // entry and two toasts, then opens PayResult_Failed
                                        // without a trade number.
                                        LogUtils.e("啥情况"+json.getString("Message"));
                                        ToastUtils.ToastFailed(BuyOilActivity.this, json.getString("Message"));
                                        Toast.makeText(BuyOilActivity.this, json.getString("Message"), Toast.LENGTH_SHORT).show();
                                        Intent it=new Intent(BuyOilActivity.this, PayResult_Failed.class);
                                        startActivity(it);
                                    }
                                } else {
                                    // A response for another Action is not processed further.
                                    Toast.makeText(BuyOilActivity.this, "系统异常请重试", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.ToastFailed(BuyOilActivity.this, "请重试");
                            }

                        }
                    }

                });
        httpsService.execute();

    }

    /**
     * 启动银联支付，控件不存在或需要更新时提示用户安装
     */
    public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
        // Returns at once. Only the codes 2 and -1 lead to the install prompt, and any other code
        // is left to the plugin.
        int ret = UPPayAssistEx.startPay(activity, null, null, tn, mode);
        if (ret == 2 || ret == -1) {
            Log.e("TAG", " plugin not found or need upgrade!!!");
            // 银联服务没有安装,提示用户安装
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("提示");
            builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
            // The install action sits on the negative button, labelled with the confirm text, and
            // the positive button only dismisses the dialog.
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UPPayAssistEx.installUPPayPlugin(BuyOilActivity.this);
                    dialog.dismiss();
                }
            });

            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The dialog is closed at the end of this method, except for request code 11, whose
        // status query closes it when it answers.
        DialogUtils.showProgressDialog(BuyOilActivity.this, "正在获取订单支付状态...");

        // Request code 10 reads the "pay_result" extra. "success" and "fail" open their result
        // screens and finish this activity, while "cancel" only shows a toast and leaves the
        // screen open.
        if (requestCode == 10) {

            if (data == null) {
                DialogUtils.closeProgressDialog();
                return;
            }
            // Assumes that a non-null result Intent carries extras with "pay_result"; the
            // comparisons ignore case.
            String str = data.getExtras().getString("pay_result");
            if (str.equalsIgnoreCase("success")) {
                Intent i = new Intent(this, BuyOilSuccessActivity.class);
                i.putExtra("CardNo", CardNo);
                i.putExtra("TradeNo", TradeNo);
                i.putExtra("oilAmount", Amount);
                // The success screen always receives "100" as Limitation, not the computed limit.
                i.putExtra("Limitation", "100");
                i.putExtra("oilTypeId", oilTypeId);
                startActivity(i);
                finish();
            } else if (str.equalsIgnoreCase("fail")) {
                Intent i = new Intent(this, PayResult_Failed.class);
                i.putExtra("TradeNo", TradeNo);
                startActivity(i);
                finish();

            } else if (str.equalsIgnoreCase("cancel")) {
                Toast.makeText(this, "用户取消了支付", Toast.LENGTH_SHORT).show();
            }
        }
        else if (requestCode == 11) {

            // Building this request with JSONObject escapes TradeNo, unlike the string-built
            // requests above.
            JSONObject parm = new JSONObject();
            try {
                parm.put("Action", "GetOrderStatus");
                parm.put("TradeNo", TradeNo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            InvokeHttpsService mQueryOrderState = new InvokeHttpsService(this,
                    "https://api.fuel-service.example/RequestHandler.ashx", "key=" + parm.toString(),
                    new IProcessServiceReturn() {
                        @Override
                        public void process(String serviceReturnString) {

                            // An empty or null reply counts as a network failure.
                            if (serviceReturnString != null && serviceReturnString.length() > 0) {

                                try {
                                    JSONObject orderJson = new JSONObject(serviceReturnString);
                                    String cStatus = orderJson.getString("OrderStatus");
                                    // "00" means unpaid, "01" means paid, and "02" or any other
                                    // code means failed. Only "01" finishes this activity; the
                                    // failure paths open PayResult_Failed over it.
                                    if (cStatus.equals("00")) {
                                        Toast.makeText(BuyOilActivity.this, "订单尚未支付", Toast.LENGTH_SHORT).show();
                                    } else if (cStatus.equals("01")) {
                                        Toast.makeText(BuyOilActivity.this, "订单已成功支付", Toast.LENGTH_SHORT).show();
                                        Intent i = new Intent(BuyOilActivity.this, BuyOilSuccessActivity.class);
                                        i.putExtra("CardNo", CardNo);
                                        i.putExtra("TradeNo", TradeNo);
                                        i.putExtra("oilAmount", Amount);
                                        i.putExtra("Limitation", "100");
                                        i.putExtra("oilTypeId", oilTypeId);
                                        startActivity(i);
                                        finish();
                                    } else if (cStatus.equals("02")) {
                                        Toast.makeText(BuyOilActivity.this, "订单支付失败", Toast.LENGTH_SHORT).show();

                                        Intent i = new Intent(BuyOilActivity.this, PayResult_Failed.class);
                                        i.putExtra("TradeNo", TradeNo);
                                        startActivity(i);
                                    } else {
                                        Toast.makeText(BuyOilActivity.this, "订单支付失败(" + cStatus + ")",
                                                Toast.LENGTH_SHORT).show();
                                        Intent i = new Intent(BuyOilActivity.this, PayResult_Failed.class);
                                        i.putExtra("TradeNo", TradeNo);
                                        startActivity(i);
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(BuyOilActivity.this, "返回数据解析失败", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(BuyOilActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
            mQueryOrderState.execute();
        }
        if (requestCode != 11) {
            DialogUtils.closeProgressDialog();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        // Back stores this screen's tabId on AppGlobal, finishes, and then passes the key to the
        // base handler. Other keys return false, so they are not consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            ((AppGlobal) getApplicationContext()).setTabId(tabId);
            finish();
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

}
