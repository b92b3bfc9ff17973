/*
 * Lets the holder of the first bound card view its settlement mode, monthly ("M") or daily, apply
 * to switch it, or cancel a pending application. fillContentView reads card 0 from the AppGlobal
 * card list and picks a screen from its IsApplied code. It also sets flag, which the single button
 * listener uses to choose between submitting (getInfo) and cancelling. Both requests post a "key="
 * JSON string to the same HTTPS handler and answer through IProcessServiceReturn callbacks that
 * update the local card, show a toast and finish the activity. After a cancellation,
 * addCardNewData logs in again to reload the card and restarts this activity with FLAG 0.
 */
package com.obsalia.ylyk.normalbusiness;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.CardInfoBean;
import com.obsalia.ylyk.global.CardListBean;
import com.obsalia.ylyk.main.NewLoginActivity;
import com.obsalia.ylyk.utils.Base64Utils;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeModeActivity extends BaseActivity{
	List<CardInfoBean> CardList;
	private TextView mode,textMode;
	private AppGlobal appGlobal;
	private CheckBox checkBox;
	private Button button;
	private TextView textView1;
	/**
	 * OldMode and NewMode hold display labels (monthly or daily text) for the current and the
	 * requested mode; fillContentView sets them and the callbacks reuse them in their messages.
	 */
	private String NewMode,OldMode,position,IsApplied;
    private LinearLayout liner_container,liner_container_waitApply;
    /**
     * Starts empty for each activity instance; addCardNewData appends the reloaded card to it and
     * then installs this list as the global card list.
     */
    private CardListBean cardListBean = new CardListBean();
    InvokeHttpsService httpsService;
    JSONObject json;
    /**
     * modes is card 0's settlement code when the screen is built; modeString starts as the
     * "SettlementMode" intent extra and is overwritten by the login refresh before addCardNewData
     * reads it.
     */
    String modes;
    private  String modeString = "";
    /**
     * Chooses what the button does: 0 submits an application, 1 cancels the pending one, any other
     * value makes a click do nothing. It comes from the "FLAG" extra (default 0), then from
     * IsApplied, then from the callbacks.
     */
    int flag = 0;

	@Override
	public void init() {
		setTitle("修改结算模式");
	}

	@SuppressLint("NewApi") @Override
	public void fillContentView() {
		// Inflated without a parent and then attached to layContent, the content container
		// supplied by BaseActivity.
		View layout =  LayoutInflater.from(this).inflate( R.layout.activity_change_mode, null);
		layContent.addView(layout);
		appGlobal = (AppGlobal) getApplicationContext();
		textView1 = (TextView) layout.findViewById(R.id.text1);
		mode = (TextView) layout.findViewById(R.id.txt_current_mode);
		checkBox = (CheckBox) layout.findViewById(R.id.check_confirm_ChangeMode);
		button = (Button) layout.findViewById(R.id.btn_change_mode);
		textMode = (TextView) layout.findViewById(R.id.textMode);
        // Looked up through layContent rather than layout; both work because layout has already
        // been added to layContent.
        liner_container = (LinearLayout) layContent.findViewById(R.id.liner_change_mode);
        liner_container_waitApply = (LinearLayout) layContent.findViewById(R.id.liner_container_waitApply);
        liner_container_waitApply.setVisibility(View.GONE);
		appGlobal = (AppGlobal) this.getApplicationContext();
		position = this.getIntent().getStringExtra("position");
        Intent intent = getIntent();
        // Every later step reads index 0 of the card list, so an empty list ends the activity here
        // before any get(0) can throw.
        if(appGlobal.getCardListBean().getCardInfo().size() == 0){
           Toast.makeText(ChangeModeActivity.this,"您还没有绑定示例会员卡，请先去绑定",Toast.LENGTH_SHORT).show();
           finish();
           return;
        }
        modes = appGlobal.getCardListBean().getCardInfo().get(0).getSettlementMode();
        modeString = getIntent().getStringExtra("SettlementMode");
        flag = getIntent().getIntExtra("FLAG",0);
        // Any code other than "M" counts as daily; for example "D" gives an old label of daily, a
        // new label of monthly and a button asking to become a monthly user.
        if (modes.equals("M")){
            OldMode = "月结算";
            NewMode = "日结算";
            mode.setText("月结算");
            button.setText("申请为日结算用户");
        }else{
            OldMode = "日结算";
            NewMode = "月结算";
            mode.setText("日结算");
            button.setText("申请为月结算用户");
        }
        try {
            // IsApplied codes handled: "00" no application, "01" pending review, "02" approved,
            // anything else locked. A null code makes equals throw, which lands in the catch block
            // below.
            if (appGlobal.getCardListBean().getCardInfo().get(0).getIsApplied().equals("00"))
            {   //未申请
               flag = 0;
            }else if (appGlobal.getCardListBean().getCardInfo().get(0).getIsApplied().equals("01")){
                //已经申请还未审核
                String oldSettleMode = appGlobal.getCardListBean().getCardInfo().get(0).getSettlementMode();
                // Recomputes the labels for the pending case; a mode that is neither "M" nor "D"
                // keeps the labels set above.
                if(oldSettleMode.equals("M")) {
                    OldMode = "月结算";
                    NewMode = "日结算";
                }else if(oldSettleMode.equals("D")){
                    OldMode = "日结算";
                    NewMode = "月结算";
                };
                textMode.setText("您当前的结算模式是"+OldMode+"，您申请改为"+NewMode+"。\n 您的申请正在审核中，请耐心等待。");
                button.setText("取消申请");
                 // With flag 1, the shared click listener sends the cancel request instead of a
                 // new application.
                 flag = 1;
                liner_container.setVisibility(View.GONE);
                liner_container_waitApply.setVisibility(View.VISIBLE);
            }else if (appGlobal.getCardListBean().getCardInfo().get(0).getIsApplied().equals("02")){
                //审核通过
                String oldSettleMode = appGlobal.getCardListBean().getCardInfo().get(0).getSettlementMode();
                // In the approved case NewMode labels the mode now stored on the card, which is
                // shown as the mode in effect.
                if(oldSettleMode.equals("M")) {
                    NewMode = "月结算";
                }else{
                    NewMode = "日结算";
                };
                liner_container_waitApply.setVisibility(View.VISIBLE);
                liner_container.setVisibility(View.GONE);
                textMode.setText("您的审核已经通过，当前是"+NewMode+"用户！");
                button.setVisibility(View.GONE);
            }else {
                liner_container_waitApply.setVisibility(View.VISIBLE);
                liner_container.setVisibility(View.GONE);
                textMode.setText("您当前的结算模式是"+OldMode+"，目前不能进行修改。如有疑问请致电4000000000");
                textMode.setGravity(Gravity.LEFT);
                button.setText("再次申请");
                button.setVisibility(View.GONE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(ChangeModeActivity.this,"不能继续申请，如有疑问请致电4000000000",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }catch (Exception e){
                liner_container_waitApply.setVisibility(View.VISIBLE);
                liner_container.setVisibility(View.INVISIBLE);
                textMode.setText("您当前的结算模式是"+OldMode+"，您申请改为"+NewMode+"。由于系统原因，您的申请没有成功。如有疑问请致电4000000000。");
                textMode.setGravity(Gravity.LEFT);
                button.setText("再次申请");
                button.setVisibility(View.GONE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    addCardNewData();

                }
            });
        }
		// A view keeps only its latest click listener, so this one, set after the try block, is
		// what the button runs in every branch.
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                switch (flag) {
                    case 0:
					// Submitting requires the confirmation checkbox; without it only a prompt is
					// shown.
					if (checkBox.isChecked()) {
						getInfo();
					}else{
						Toast.makeText(ChangeModeActivity.this, "请先确认修改", Toast.LENGTH_SHORT).show();
					};
                        break;
                    case 1:
                        DialogUtils.showProgressDialog(ChangeModeActivity.this, "正在取消申请...");
                        // The request JSON is built by string concatenation from the account,
                        // customer id and token in AppGlobal, then sent as the form value "key=".
                        String param = "{\"Controller\":\"Account\",\"Action\":\"CancelSettlementMode\",\"Account\":\"" + appGlobal.getAccountId() + "\"" + ",\"CustomerId\":\"" + appGlobal.getCustomerId()
                                + "\",\"Token\":\"" + appGlobal.getToken() + "\"}";
                        InvokeHttpsService httpsService = new InvokeHttpsService(ChangeModeActivity.this, "https://app.service.example/requesthandler.ashx", "key=" + param, new IProcessServiceReturn() {
                            @SuppressLint("ShowToast")
                            @Override
                            public void process(String serviceReturnString) {
                                // The progress dialog is closed first, so it also goes away when
                                // the response is null.
                                DialogUtils.closeProgressDialog();
                                if (serviceReturnString == null) {
                                    Toast.makeText(ChangeModeActivity.this, "请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();
                                } else {
                                    try {
                                        JSONObject json = new JSONObject(serviceReturnString);
                                        // The response must echo the same Action; any other Action
                                        // is reported as bad returned data.
                                        if (json.getString("Action").equals("CancelSettlementMode")) {
                                            if ("0".equals(json.getString("Result"))) {
                                                // Marks card 0 as not applied locally, so the state
                                                // is right even before the login refresh below
                                                // replaces the card.
                                                appGlobal.getCardListBean().getCardInfo().get(0).setIsApplied("00");;
                                                Log.i("info", "模式！！++" + appGlobal.getCardListBean().getCardInfo().get(0).getSettlementMode());
                                                if (appGlobal.getCardListBean().getCardInfo().get(0).getIsApplied().equals("00")) {
                                                    ToastUtils.ToastSuccess(ChangeModeActivity.this, "您已取消申请");
                                                }
                                                button.setText("申请成为" + NewMode + "用户");
                                                liner_container.setVisibility(View.VISIBLE);
                                                liner_container_waitApply.setVisibility(View.GONE);
                                                // The activity finishes, then addCardNewData logs in
                                                // again; its callback restarts this screen with FLAG
                                                // 0 from the reloaded card.
                                                finish();
                                                flag = 0;
                                                addCardNewData();
                                            } else {
                                                // On an invalid token the login screen is opened,
                                                // and the server message is still shown by the toast
                                                // that follows.
                                                if (json.getString("Message").equals("无效的Token")) {
                                                    Toast.makeText(ChangeModeActivity.this, "登录失效，请重新登录", Toast.LENGTH_SHORT).show();
                                                    startActivity(new Intent(ChangeModeActivity.this, NewLoginActivity.class));
                                                }
                                                Toast.makeText(ChangeModeActivity.this, json.getString("Message"), Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(ChangeModeActivity.this, "返回数据错误", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        Toast.makeText(ChangeModeActivity.this, "系统异常，请重试", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                        httpsService.execute();
                        break;
                }
			}
		});
	}

    public void addCardNewData(){
        JSONObject json = new JSONObject();
        // Re-login request: the stored password is Base64-encoded from its bytes in the platform
        // default charset and sent with the account id.
        String paramter = "{\"Controller\":\"Account\",\"Action\":\"Login\",\"Account\":\"" + appGlobal.getAccountId() + "\",\"Password\":\""
                + Base64Utils.encode(appGlobal.getLoginPasswrod().getBytes()) + "\"}";
        InvokeHttpsService httpsService = new InvokeHttpsService(ChangeModeActivity.this,
                "https://app.service.example/requesthandler.ashx","key=" + paramter,new IProcessServiceReturn() {
            @Override
            public void process(String serviceReturnString) {
                if (serviceReturnString == null) {
                    Toast.makeText(ChangeModeActivity.this, "登录失败，可尝试重新操作", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONObject json = new JSONObject(serviceReturnString);
                        String result = "Login";
                        if(json.getString("Action").equals(result)) {
                            if("0".equals(json.getString("Result"))) {
                                // The full response is stored before json is narrowed to
                                // Data.CardInfo; a missing key throws JSONException, which the
                                // catch turns into a login-failed toast.
                                appGlobal.setLoginedJson(json.toString());	//将接口返回的字符串转换成JSONObject存储到全局类里
                                json = json.getJSONObject("Data");
                                json = json.getJSONObject("CardInfo");
                                String sMode = json.getString("SettlementMode");
                                String IsApplied = json.getString("IsApplied");
                                // Updates the mode on the existing card 0, then a CardInfoBean
                                // parsed by fastjson from the CardInfo object is appended to this
                                // activity's list, which replaces the global list.
                                appGlobal.getCardListBean().getCardInfo().get(0).setSettlementMode(sMode);
                                Log.i("info","模式模式+++++++++++++"+appGlobal.getCardListBean().getCardInfo().get(0).getSettlementMode());
                                modeString = appGlobal.getCardListBean().getCardInfo().get(0).getSettlementMode();
                                CardInfoBean cardInfoBean = JSON.parseObject(json.toString(), CardInfoBean.class);
                                cardListBean.addCards(cardInfoBean);
                                appGlobal.setCardListBean(cardListBean);
                                // Reuses this activity's intent with FLAG 0, finishes and starts
                                // it again, so fillContentView rebuilds the screen from the
                                // refreshed card.
                                Intent intent = getIntent();
                                intent.putExtra("FLAG",0);
                                finish();
                                startActivity(intent);
                            }
                        }
                        // Runs after any response that parses as JSON, even one with a different
                        // Action or a non-zero Result, using whatever modeString holds at that
                        // point.
                        if (modeString.equals("M")){
                            mode.setText("月结算");
                            button.setText("申请为日结算用户");
                        }else{
                            mode.setText("日结算");
                            button.setText("申请为月结算用户");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(ChangeModeActivity.this, "登录失败，可尝试重新操作", Toast.LENGTH_LONG).show();
                    }
                }
            }});
        httpsService.execute();
    }


    @Override
    public void doOnCreate() {
        // The red span covers characters 51 up to, but not including, 61: the ten-character
        // parenthetical about applying only once a month, leaving out the final full stop.
        SpannableString sp = new SpannableString("您可以在每月的1-25号申请变更结算模式，示例公司将在月底统一审核，审核通过后，新的结算模式在下月生效（每月只能申请一次）。");
        sp.setSpan(new ForegroundColorSpan(Color.RED), 51, 61, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // textView1 is bound in fillContentView, which must have run before this method, or the
        // call throws.
        textView1.setText(sp);
    }

	public void getInfo() {
        Log.i("dd","dd"+appGlobal.getCardListBean().getCardInfo().get(0).getSettlementMode());

		DialogUtils.showProgressDialog(ChangeModeActivity.this, "正在提交申请...");
		// The SettlementMode sent is card 0's currently stored code, not the NewMode label.
		String param = "{\"Controller\":\"Account\",\"Action\":\"ModifySettlementMode\",\"Account\":\"" + appGlobal.getAccountId() + "\"" + ",\"CustomerId\":\""  + appGlobal.getCustomerId() +
				"\",\"SettlementMode\":\""+appGlobal.getCardListBean().getCardInfo().get(0).getSettlementMode() + "\",\"Token\":\"" + appGlobal.getToken() + "\"}";
		httpsService = new InvokeHttpsService(ChangeModeActivity.this, "https://app.service.example/requesthandler.ashx", "key=" + param, new IProcessServiceReturn() {
			@SuppressLint("ShowToast")
			@Override
			public void process(String serviceReturnString) {
				if (serviceReturnString==null) {
					Toast.makeText(ChangeModeActivity.this, "请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();
				}else {
					try {
                            json = new JSONObject(serviceReturnString);
					if(json.getString("Action").equals("ModifySettlementMode")){
						if("0".equals(json.getString("Result"))) {
                            // Marks card 0 as pending locally, so the pending screen shows if the
                            // activity is opened again; the activity then finishes with flag set
                            // to 1.
                            appGlobal.getCardListBean().getCardInfo().get(0).setIsApplied("01");;
						    if (appGlobal.getCardListBean().getCardInfo().get(0).getIsApplied().equals("01")){
                                liner_container_waitApply.setVisibility(View.VISIBLE);
                                liner_container.setVisibility(View.GONE);
                                textMode.setText("您当前的结算模式是"+OldMode+"，\n您申请改为"+NewMode+"。\n 您的申请正在审核中，请耐心等待。");
                                ToastUtils.ToastSuccess(ChangeModeActivity.this,"您的申请已提交，请耐心等待");
                                finish();
                                flag = 1;
                            }

						}else{
							if (json.getString("Message").equals("无效的Token")) {
									Toast.makeText(ChangeModeActivity.this,
											"登录失效，请重新登录", Toast.LENGTH_SHORT)
											.show();
									// The stored token is cleared before the login screen is
									// opened, so a stale token is not reused.
									appGlobal.setToken("");
									startActivity(new Intent(ChangeModeActivity.this,
											NewLoginActivity.class));
							}else if (json.getString("Message").equals("不能重复申请")){
                                // The server's duplicate-application message is shown as "already
                                // applied this month".
                                ToastUtils.ToastFailed(ChangeModeActivity.this,"您本月已经申请过了");
                            }else {
								Toast.makeText(ChangeModeActivity.this, "修改失败，请重试", Toast.LENGTH_SHORT).show();
							}
						}
					}else{
						Toast.makeText(ChangeModeActivity.this, "返回数据错误", Toast.LENGTH_SHORT).show();
					}
					} catch (JSONException e) {
						Toast.makeText(ChangeModeActivity.this, "系统异常，请重试", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		httpsService.execute();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled; any other key returns false without calling the
        // superclass.
        boolean ret = false;
        
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	((AppGlobal) this.getApplicationContext()).setTabId(this.tabId);
                finish();
               ret = super.onKeyDown(keyCode, event);
                break;
            default:
                break;
        }
        
        return ret;
    }	
}
