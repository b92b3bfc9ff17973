/*
 * Builds the about tab, whose buttons open in-app web pages or detail screens, or run a version
 * check. onCreateView inflates the layout and sends every button through one shared listener that
 * switches on the view id; most cases start WebViewActivity with url, title and tabid extras.
 * checkVersion posts a JSON request through InvokeHttpsService, and its callback stores the
 * reply's Force, Url, Name and Remark values in fields that the update dialog's button reads later
 * to start UpdateService. isServiceRunning stops a second update dialog from opening while that
 * service is running.
 */
package com.obsalia.ylyk.main;

import java.util.List;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.about.ObsaLiaActivity;
import com.obsalia.ylyk.about.VerActivity;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.TPublic;
import com.obsalia.ylyk.global.WebViewActivity;
import com.obsalia.ylyk.global.WebViewZhuanQianActivity;
import com.obsalia.ylyk.utils.Base64Utils;
import com.obsalia.ylyk.utils.CustomDialog;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.UpdateService;

import org.json.JSONException;
import org.json.JSONObject;

public class MainAboutTabFragment extends Fragment {
	/**
	 * Assigned in onCreateView; the click handlers read URLs, the account id and the token from
	 * it, which works because the buttons only exist after inflation.
	 */
	private AppGlobal appGlobal;
	/**
	 * Filled from the reply's Data object by the version-check callback; only whether Force is
	 * empty decides between the update dialog and the up-to-date toast.
	 */
	private String refresh;
	/**
	 * Kept as a field, with app_version_name, so the dialog's update button, which runs after the
	 * callback returns, reads the values stored by the latest check.
	 */
	private String down_url;
	private String app_version_name;
	private String remark;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater
				.inflate(R.layout.fragment_about, container, 
						 false);

		appGlobal = ((AppGlobal) this.getActivity().getApplicationContext());

		// A single instance serves all nine buttons, since onClick tells them apart by view id.
		ButtonClickListener btnClick = new ButtonClickListener();
		Button btnObsalia = ((Button) view.findViewById(R.id.btnObsalia));
		Button btnRegulations = ((Button) view
				.findViewById(R.id.btnRegulations));
		Button btnUserManual = ((Button) view.findViewById(R.id.btnUserManual));
		Button btnCooperation = ((Button) view.findViewById(R.id.btnCooperation));
		Button btnLaw = ((Button) view.findViewById(R.id.btnLaw));
		Button btnCheckUpdate = ((Button) view.findViewById(R.id.btnCheckUpdate));
		Button btnVer = ((Button) view.findViewById(R.id.btnVer));
		Button btnContact = ((Button) view.findViewById(R.id.btnContact));
		Button btnMakeMoneyChannel = ((Button) view.findViewById(R.id.btnMakeMoneyChannel));
		
		btnObsalia.setOnClickListener(btnClick);
		btnRegulations.setOnClickListener(btnClick);
		btnUserManual.setOnClickListener(btnClick);
		btnCooperation.setOnClickListener(btnClick);
		btnLaw.setOnClickListener(btnClick);
		btnCheckUpdate.setOnClickListener(btnClick);
		btnVer.setOnClickListener(btnClick);
		btnContact.setOnClickListener(btnClick);
		btnMakeMoneyChannel.setOnClickListener(btnClick);
		
		return view;
	}

	private class ButtonClickListener implements OnClickListener {
		public void onClick(View v) {
			// An id with no case here falls through the switch and nothing happens.
			switch (v.getId()) {
			case R.id.btnObsalia:
				Intent mainIntent = new Intent(MainAboutTabFragment.this.getActivity(),
						   ObsaLiaActivity.class);
				MainAboutTabFragment.this
				   .startActivity(mainIntent);
				break;
			case R.id.btnRegulations:
				Intent intent = new Intent();

				intent.setClass(MainAboutTabFragment.this.getActivity(),
						WebViewActivity.class);
				intent.putExtra("url", appGlobal.getRulesUrl());
				intent.putExtra("title", "服务章程");
				// Every web page opened from this tab passes the same tabid, the about tab's image
				// id.
				intent.putExtra("tabid", R.id.imgAbout);
				MainAboutTabFragment.this.startActivity(intent);
				break;
			case R.id.btnUserManual:
				Intent userManualIntent = new Intent();
				userManualIntent
						.setClass(
								MainAboutTabFragment.this
										.getActivity(),
								WebViewActivity.class);
				userManualIntent.putExtra("url",
						appGlobal.getManualUrl());

				userManualIntent.putExtra("title", "用户手册");
				userManualIntent.putExtra("tabid", R.id.imgAbout);

				MainAboutTabFragment.this
						.startActivity(userManualIntent);
				break;
			case R.id.btnCooperation:
				// Has the same effect as the explicit intents in the other cases, through a static
				// helper whose argument order puts the title before the URL.
				WebViewActivity.CallWebViewActivity(MainAboutTabFragment.this
					     .getActivity(), "合作油联", appGlobal.getAboutUrl(),
						   R.id.imgAbout);
				break;
			case R.id.btnLaw:
				Intent regulationIntent = new Intent();

				regulationIntent
						.setClass(MainAboutTabFragment.this
								.getActivity(), WebViewActivity.class);
				regulationIntent.putExtra("url",
						appGlobal.getRegulationUrl());

				regulationIntent.putExtra("title", "法律声明");
				regulationIntent.putExtra("tabid", R.id.imgAbout);

				MainAboutTabFragment.this.startActivity(regulationIntent);
				break;
			case R.id.btnCheckUpdate:
				checkVersion();
				break;
			case R.id.btnVer:
				Intent verIntent = new Intent(MainAboutTabFragment.this.getActivity(),
						   VerActivity.class);
				MainAboutTabFragment.this
				   .startActivity(verIntent);
				break;
			case R.id.btnContact:
				Intent contactIntent = new Intent();

				contactIntent
						.setClass(MainAboutTabFragment.this
								.getActivity(), WebViewActivity.class);
				contactIntent.putExtra("url",
						appGlobal.getContactUrl());

				contactIntent.putExtra("title", "联系我们");
				contactIntent.putExtra("tabid", R.id.imgAbout);

				MainAboutTabFragment.this.startActivity(contactIntent);
				break;
			case R.id.btnMakeMoneyChannel:
				Intent makeMoneyIntent = new Intent();

				makeMoneyIntent
						.setClass(MainAboutTabFragment.this
								.getActivity(), WebViewZhuanQianActivity.class);

				// Builds a JSON object by hand with four string fields: AccountName, Password,
				// AppToken and AppType. Values are appended verbatim without escaping, so they
				// must not contain quote characters if the text is to stay valid JSON.
				StringBuilder param = new StringBuilder();
				param.append("{");
				param.append("\"AccountName\":\"");
				param.append(appGlobal.getAccountId());
				param.append("\",");
				param.append("\"Password\":\"");
				param.append("123456");
				param.append("\",");
				param.append("\"AppToken\":\"");
				param.append(appGlobal.getToken());
				param.append("\",");
				param.append("\"AppType\":\"");
				param.append("1");
				param.append("\"");
				param.append("}");

				Base64Utils.encode(param.toString().getBytes());

				Log.i("info", "param" + appGlobal.getWxHost() + "PurseForApp/Index");

				// The page URL is the wx host plus the PurseForApp/Index path plus a key query
				// parameter holding the Base64 of the JSON text's bytes, which getBytes encodes in
				// the platform default charset.
				makeMoneyIntent.putExtra("url", appGlobal.getWxHost() + "PurseForApp/Index" + "?key=" + Base64Utils.encode(param.toString().getBytes()));
				makeMoneyIntent.putExtra("title", "赚钱通道");
				makeMoneyIntent.putExtra("tabid", R.id.imgAbout);

				MainAboutTabFragment.this.startActivity(makeMoneyIntent);
				break;
			}
		}
	}

	/**
	 * Reads the installed versionName, wraps it in a request, and returns at once; the reply is
	 * handled later in process. For versionName 2.1, the form body is
	 * key={"Controller":"Common","Action":"CheckVersion","VersionCode":"2.1","Platform":"01"}.
	 */
	public void checkVersion() {
		try {
			PackageInfo pinfo = this.getActivity()
					.getApplicationContext()
					.getPackageManager()
					.getPackageInfo(this.getActivity().getPackageName(), 0);

			String localVersion = pinfo.versionName;

			// 创建参数对象
			StringBuilder sb = new StringBuilder();
			sb.append("{");

			// Controller
			sb.append("\"Controller\"");
			sb.append(":");
			sb.append("\"Common\"");
			sb.append(",");

			// Action
			sb.append("\"Action\"");
			sb.append(":");
			sb.append("\"CheckVersion\"");
			sb.append(",");

			// The version name, not the integer versionCode, is what goes into the VersionCode
			// field.
			sb.append("\"VersionCode\":\"" + localVersion
					+ "\",\"Platform\":\"01\"");

			sb.append("}");

			String param = sb.toString();

			// 构造网络服务访问类
			InvokeHttpsService hs = new InvokeHttpsService(this.getActivity(),
					"https://app.example/requesthandler.ashx", "key=" + param,
					new IProcessServiceReturn() {
						public void process(String Ret) {
							try {
								JSONObject jsonObj = new JSONObject(Ret);

								// A reply with a missing or null Data is treated the same as an
								// empty Force value and shows the up-to-date toast.
								if (jsonObj.isNull("Data") == false) {
									JSONObject dataObj = jsonObj
											.getJSONObject("Data");
									refresh = TPublic.getJsonText(dataObj,
											"Force");
									down_url = TPublic
											.getJsonText(dataObj, "Url");
									app_version_name = TPublic.getJsonText(
											dataObj, "Name");
									remark = TPublic.getJsonText(dataObj,
											"Remark");

									// Turns each two-character backslash-n sequence in the remark
									// into a real line break, so a remark sent as a\nb shows on
									// two lines.
									String messageString = remark.replace(
											"\\n", "\n");

									if (refresh.equals("") == false) {
										CustomDialog.Builder alert = new CustomDialog.Builder(
												MainAboutTabFragment.this
														.getActivity());

										alert.setTitle(app_version_name)
												.setMessage(messageString)
												.setPositiveButton(
														"立即更新",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																Intent intent = new Intent(
																		MainAboutTabFragment.this
																				.getActivity(),
																		UpdateService.class);
																// The service receives a display name made of V, the
																// version name, and a fixed suffix; for Name 2.1 it
																// begins with V2.1.
																intent.putExtra(
																		"app_name",
																		"V"
																				+ app_version_name
																				+ "油联易卡");
																intent.putExtra(
																		"down_url",
																		down_url);
																MainAboutTabFragment.this
																		.getActivity()
																		.startService(
																				intent);
																dialog.dismiss();
															}
														})
												.setNegativeButton(
														"取消",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
															}
														});

										// While UpdateService is running, the built dialog is
										// dropped and only a toast appears, so a second download
										// cannot be started from here.
										if (isServiceRunning(MainAboutTabFragment.this
												.getActivity())) {
											Toast.makeText(
													MainAboutTabFragment.this
															.getActivity(),
													"正在更新...",
													Toast.LENGTH_LONG).show();
										} else {
											alert.create().show();
										}
									} else {
										Toast.makeText(
												MainAboutTabFragment.this
														.getActivity(),
												"已经是最新版本",
												Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(
											MainAboutTabFragment.this
													.getActivity(),
											"已经是最新版本",
											Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(
										MainAboutTabFragment.this.getActivity(),
										"检查更新失败", Toast.LENGTH_LONG).show();
							}
						}
					});

			hs.execute(new String[] {});
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Asks ActivityManager for the running services, with Integer.MAX_VALUE as the limit so the
	 * list is not capped, and reports whether any of them has UpdateService's class name; an empty
	 * list returns false straight away.
	 */
	public static boolean isServiceRunning(Context context) {
		boolean isRunning = false;

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);

		if (!(serviceList.size() > 0)) {
			return false;
		}

		for (int i = 0; i < serviceList.size(); i++) {
			// Matching uses this fully qualified string, so the literal has to be changed if
			// UpdateService is renamed or moved; otherwise the check will never find it.
			if ("com.obsalia.ylyk.utils.UpdateService"
					.equals(serviceList.get(i).service.getClassName())) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
}
