/*
 * Lets the user photograph or pick an invoice picture, enter its amount and an oil type, and send
 * them with account data as a multipart POST. The first button opens a popup that starts the
 * camera or a document picker. onActivityResult decodes the result into myBitmap, saves a
 * full-quality copy, shrinks it for preview, measures its size into max and sets imgName as the
 * ready marker. Submit checks these, then starts a worker thread with its own Looper. That thread
 * calls upload1, which hands off to TryUploadThread to queue a Volley request. The Volley
 * listeners close the dialog, quit that Looper and report the server's Result field.
 */
package com.obsalia.ylyk.receipt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.adapter.MyCustomSpinnerAdapter;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.CardInfoBean;
import com.obsalia.ylyk.global.OilBean;
import com.obsalia.ylyk.global.TPublic;
import com.obsalia.ylyk.main.NewLoginActivity;
import com.obsalia.ylyk.normalbusiness.BindOilUnionCardActivity;
import com.obsalia.ylyk.utils.BitmapUtils;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.Getspeed;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.ToastUtils;

import info.solravo.uploadfiledemo.http.MultipartRequest;
import info.solravo.uploadfiledemo.http.MultipartRequestParams;
import info.solravo.uploadfiledemo.http.RoundProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class NewUploadReceiptActivity extends Activity {
	private PopupWindow popupWindow;
	Uri uri;
	private Uri photoUri;
	private Button button1, btnSubmit;
	/**
	 * Request codes passed to startActivityForResult by the popup's two buttons and matched in
	 * onActivityResult.
	 */
	public static final int CAPTURE_PHOTO = 1;
	public static final int GALLARY_PHOTO = 2;
	private Spinner spinner_card, spinner_oiltype;
	/**
	 * mOils is never read or filled here; the oil spinner is fed from mList and CodeList instead.
	 */
	private ArrayList<OilBean> mOils = new ArrayList<OilBean>();
	private List<String> spOiList = new ArrayList<String>();
	private List<String> dataListCard;
	/**
	 * sMoney is read from the amount box inside TryUploadThread just before the request is built,
	 * so it holds whatever was typed at submit time.
	 */
	private String cardNo, sMoney, OilType;
	/**
	 * Empty until onActivityResult finishes reading a picture; the submit button refuses to
	 * proceed while it is empty, and PostImage's cancel button empties it again.
	 */
	private String imgName = "";
	private AppGlobal appGlobal;
	/**
	 * Message codes for m_hHandler: 0 opens the progress dialog, 1 closes it; no case handles 2.
	 */
	private final int SHOW_DEAL_PIC_BAR = 0;
	private final int HIDE_DEAL_PIC_BAR = 1;
	private final int ORDER_DEAL_PIC_BAR = 2;
	/**
	 * Static, so it is replaced each time initView runs and always points at the Handler of the
	 * most recently created screen.
	 */
	private static Handler m_hHandler;
	private LinearLayout llCardId;
	private ImageView test;
	private Bitmap myBitmap;
	private EditText MoenyOfPackage;
	private JSONObject obj;
	/**
	 * Size of the chosen picture in kilobytes after PNG encoding; RunProgressThread uses it as the
	 * progress bar's maximum.
	 */
	private int max;
	boolean flag = false;
	/**
	 * Kilobytes received over a two-second sample, set by getnowspeed; it stays 0 until that
	 * sample finishes and is then at least 1.
	 */
	int speed;
	private List<CardInfoBean> CardList = new ArrayList<CardInfoBean>();
	ArrayAdapter<String> adapter11;
	String cnt;
	/**
	 * mList holds oil names and CodeList their ids in the same order, so a spinner position
	 * indexes both.
	 */
	private List<String> mList = new ArrayList<String>();
	private List<String> CodeList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_receipt);
		appGlobal = (AppGlobal) getApplicationContext();
		initView();
	}

	/**
	 * Sets up the screen in order: starts the bandwidth sample, creates the dialog Handler on the
	 * main thread, fills the oil spinner, then wires the back, picture and submit buttons.
	 */
	private void initView() {
		getnowspeed();
		test = (ImageView) findViewById(R.id.testImage);
		((TextView) findViewById(R.id.txtTitle)).setText("上传发票");
		// Created here on the main thread, so messages sent from worker threads run handleMessage
		// on the UI thread, where the dialog calls are allowed.
		m_hHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHOW_DEAL_PIC_BAR:
					DialogUtils.showProgressDialog(NewUploadReceiptActivity.this, "正在提交发票数据，请稍候......");
					break;
				case HIDE_DEAL_PIC_BAR:
					DialogUtils.closeProgressDialog();
					break;
				}
			}
		};
		dataListCard = new ArrayList<String>();
		cardNo = appGlobal.getAccountId();
		spinner_oiltype = (Spinner) findViewById(R.id.spinner_oil);
		addTestData();
		MoenyOfPackage = (EditText) findViewById(R.id.MoenyOfPackage);
		((Button) findViewById(R.id.btnTitleBack)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				((AppGlobal) getApplicationContext()).setTabId(R.id.imgHome);
				finish();
			}
		});
		button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getPopupWindow builds the popup only on first use; later presses dismiss the
				// existing one, and showAtLocation then shows it again.
				getPopupWindow();
				popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
		});
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three checks run in turn: a picture was read, an amount was typed, and myBitmap
				// still exists, because the error listener clears it after a failed upload.
				if (imgName.equals("")) {
					Toast.makeText(NewUploadReceiptActivity.this, "照片选取失败，请重新选取发票照片", Toast.LENGTH_SHORT).show();
				} else {
					// 发票金额
					String money = MoenyOfPackage.getText().toString();
					if (money == null || "".equals(money)) {
						ToastUtils.ToastFailed(NewUploadReceiptActivity.this, "金额不能为空");
					} else {
						if (myBitmap != null) {
							new Thread() {
								public void run() {
									Log.i("zzzjm", "max:" + max);
									// Toast and showProgressDialog in upload1 need a Looper on the
									// calling thread, so this worker prepares one. loop() then
									// keeps the thread serving that looper until the reply quits it.
									Looper.prepare();
									uploadLooper = Looper.myLooper();
									upload1();
									Looper.loop();
								}
							}.start();
						} else {
							Toast.makeText(NewUploadReceiptActivity.this, "请重新选取发票照片", Toast.LENGTH_SHORT).show();
						}
					}
				}

			}
		});
	}

	/**
	 * Runs on the submit worker thread. It sets isUploading and shows a toast and a dialog bound
	 * to that thread's Looper, then passes the URL to TryUploadThread, which builds and queues the
	 * request.
	 */
	private void upload1() {
		isUploading = true;
		String afterParam = "https://res.invoice-host.example/Invoice/Upload";
		Log.e("info", "uploadUrl:" + afterParam);
		Toast.makeText(getApplicationContext(), "正在上传中", Toast.LENGTH_LONG).show();
		DialogUtils.showProgressDialog(this, "正在上传，请耐心等待！");

		new TryUploadThread(afterParam).start();
	}

	/**
	 * Builds the card spinner list: one card from TPublic.getCardList if it returns one, otherwise
	 * the account id alone.
	 */
	public void addCardData() {
		try {
			JSONObject json = new JSONObject(appGlobal.getLoginedJson());
			JSONArray cards = json.getJSONArray("CardList");
			// With no bound card the user is sent to the binding screen and this screen finishes,
			// but the method still goes on to fill the spinner.
			if (cards.length() == 0) {
				Toast.makeText(NewUploadReceiptActivity.this, "您还没有绑定油联易卡，请先去绑定", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(this, BindOilUnionCardActivity.class));
				finish();
			}
			CardInfoBean card = TPublic.getCardList(NewUploadReceiptActivity.this, appGlobal);
			if (card != null) CardList.add(card);
			if (CardList.isEmpty()) {
				dataListCard.add(appGlobal.getAccountId());
			} else {
				for (int i = 0; i < CardList.size(); i++) {
					dataListCard.add(CardList.get(i).getCardNo());
				}
			}
			MyCustomSpinnerAdapter cardAdapter = new MyCustomSpinnerAdapter(NewUploadReceiptActivity.this, dataListCard);
			spinner_card.setAdapter(cardAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads Data.Oils from the base JSON held by AppGlobal and fills the oil spinner. Any missing
	 * key raises JSONException, which is only logged, leaving the lists as far as they were
	 * filled.
	 */
	public void addTestData() {
		try {
			JSONObject json = new JSONObject(appGlobal.getBaseJson());
			Log.i("info", "json++++++++++++++" + json);
			JSONArray oils = json.getJSONObject("Data").getJSONArray("Oils");
			Log.i("info", "Oils++++++++++++++" + oils);
			for (int i = 0; i < oils.length(); i++) {
				JSONObject oiltype = oils.getJSONObject(i);
				CodeList.add(oiltype.getString("Id"));
				
				mList.add(oiltype.getString("Name"));
				
				// The adapter is rebuilt and rebound on every pass; after the last pass it wraps
				// the full mList.
				adapter11 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mList); // 建立适配器
				adapter11.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// 显示的模板
				spinner_oiltype.setAdapter(adapter11);// 为下拉列表绑定适配器
				adapter11.notifyDataSetChanged();
				Log.e("2size=", String.valueOf(mList.size()));
			}
			// 对下拉菜单设置监听器
			spinner_oiltype.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					Log.i("info", "油品Id+++++++++" + CodeList.get(position));
					// cnt is the selected oil's Id and is sent as the Oil field; it stays null
					// until the spinner reports a selection.
					cnt = CodeList.get(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Toggle-like helper: a first call inflates the popup, later calls dismiss the existing one so
	 * the caller can show it again.
	 */
	public void getPopupWindow() {
		if (null != popupWindow) {
			popupWindow.dismiss();
		} else {
			initPopuptWindow();
		}
	}

	@SuppressLint("NewApi")
	private void initPopuptWindow() {
		View popupWindow_view = getLayoutInflater().inflate(R.layout.popwindow, null, false);
		Button capture = (Button) popupWindow_view.findViewById(R.id.capture);
		capture.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The camera writes into a new MediaStore entry, titled with a yyyy_MM_dd_HH_mm_ss
				// timestamp, and onActivityResult later reads it back through photoUri.
				Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
				SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
				String filename = timeStampFormat.format(new Date());
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, filename);
				photoUri = getContentResolver()
						.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(getImageByCamera, 1);
				popupWindow.dismiss();
			}
		});
		Button pic = (Button) popupWindow_view.findViewById(R.id.picture);
		pic.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Opens a document picker limited to JPEG images; the chosen content Uri arrives
				// in the result Intent's data.
				Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
				getImage.addCategory(Intent.CATEGORY_OPENABLE);
				getImage.setType("image/jpeg");
				startActivityForResult(getImage, 2);
				popupWindow.dismiss();
			}
		});
		Button cancle = (Button) popupWindow_view.findViewById(R.id.cancle);
		cancle.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// The final true makes the popup focusable, so it takes key and touch input while shown.
		popupWindow = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// A touch anywhere on the popup's own view dismisses it and clears the field, so the next
		// press of the picture button inflates a fresh popup.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (null != popupWindow && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
	}

	/**
	 * Both request codes follow the same path: decode the Uri into myBitmap, save it at JPEG
	 * quality 100, shrink it with BitmapUtils.compBitmap, preview it and measure its size. Any
	 * exception, including a missing Intent or an unopened stream in the finally block, lands in
	 * the outer catch and shows the no-photo toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ContentResolver resolver = getContentResolver();
		try {
			ring_upload_popupwindow = null;
			// Cleared first so that a failed read leaves submit blocked.
			imgName = "";
			switch (requestCode) {
			case CAPTURE_PHOTO:
				String sdStatus = Environment.getExternalStorageState();
				// Without mounted external storage the method returns early and imgName stays
				// empty.
				if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
					Log.i("TestFile", "SD card is not avaiable/writeable right now.");
					return;
				}
				FileOutputStream fos = null;
				try {
					Date date = new Date(System.currentTimeMillis());
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String sTime = sdf.format(date);

					Uri uri = photoUri;
					myBitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
					File f = new File(Environment.getExternalStorageDirectory() + "/" + AppGlobal.downloadDir);
					f.mkdirs();
					// The name is the day's date in yyyy-MM-dd form plus invoice.jpg, so a second
					// picture on the same day overwrites the first.
					File file = new File(f, sTime + "invoice" + ".jpg");
					fos = new FileOutputStream(file);
					myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					// Only the shrunk bitmap is kept for preview and upload; the full-size copy
					// exists only in the saved file.
					myBitmap = BitmapUtils.compBitmap(myBitmap);
					test.setImageBitmap(myBitmap);
				} catch (Exception e) {
					throw e;
				} finally {
					try {
						fos.flush();
						fos.close();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						myBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
						// Size in kilobytes by integer division: a PNG of 614400 bytes gives max =
						// 600, and one of 1023 bytes gives 0.
						max = baos.toByteArray().length / 1024;

					} catch (IOException e) {
					}
				}
				break;
			case GALLARY_PHOTO:
				FileOutputStream fos1 = null;
				try {
					Date date = new Date(System.currentTimeMillis());
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String sTime = sdf.format(date);

					// data is null when the picker returns nothing, so this throws and control
					// reaches the outer catch.
					uri = data.getData();
					myBitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
					File f = new File(Environment.getExternalStorageDirectory() + "/" + AppGlobal.downloadDir);
					f.mkdirs();
					File file = new File(f, sTime + "invoice" + ".jpg");
					fos1 = new FileOutputStream(file);
					myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos1);
					myBitmap = BitmapUtils.compBitmap(myBitmap);
					test.setImageBitmap(myBitmap);
				} catch (Exception e) {
					throw e;
				} finally {
					try {
						fos1.flush();
						fos1.close();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						myBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
						max = baos.toByteArray().length / 1024;
					} catch (IOException e) {
					}
				}
				break;
			}
			// Reached only when the picture was read; a failure goes on to the catch below.
			imgName = "photo.jpg";
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			Toast.makeText(NewUploadReceiptActivity.this, "没有选择照片！", Toast.LENGTH_LONG).show();
		}
	}

	private PopupWindow ring_upload_popupwindow;
	private RoundProgressBar roundProgressBar;
	private RunProgressThread runProgressThread;
	View popup_covers_up;
	private TryUploadThread thread;

	/**
	 * Shows a full-screen popup with a ring progress bar anchored under the title bar and starts
	 * RunProgressThread to animate it. The popup's button clears imgName, dismisses the popup and
	 * interrupts the animation thread.
	 */
	protected void PostImage() {
		// 第一步 ：1) 获取view . 2) 获取layout资源文件。
		popup_covers_up = ((LayoutInflater) getSystemService(NewUploadReceiptActivity.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popupwindow_covers_upload, null);
		Button cur_covers_upaload_btn = (Button) popup_covers_up.findViewById(R.id.button);
		cur_covers_upaload_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				imgName = "";
				ring_upload_popupwindow.dismiss();
				if (runProgressThread != null && runProgressThread.isAlive()) {
					runProgressThread.interrupt();
				}
			}
		});
		roundProgressBar = (RoundProgressBar) popup_covers_up.findViewById(R.id.roundProgressBar);
		ring_upload_popupwindow = new PopupWindow(popup_covers_up, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		ring_upload_popupwindow.setFocusable(true);
		RelativeLayout titlebar = (RelativeLayout) findViewById(R.id.titlebar);
		ring_upload_popupwindow.showAtLocation(titlebar, Gravity.TOP, 0, 0);
		runProgressThread = new RunProgressThread();
		runProgressThread.start();
	}

	/**
	 * Sends the receipt fields without the picture as a JSON string in a key= form body to the
	 * request handler. A Result of "0" stores the returned Token and finishes the screen; any
	 * other Result shows a failure toast.
	 */
	private void UpLoad() {
		m_hHandler.sendEmptyMessage(SHOW_DEAL_PIC_BAR);
		// Built by string concatenation, so values containing quotes or backslashes are not
		// escaped; a null cnt is written as the text null.
		String param = "{\"Account\":\"" + appGlobal.getAccountId() + "\",\"CustomerId\":\"" + appGlobal.getCustomerId()
				+ "\",\"Oil\":\"" + cnt + "\",\"Amount\":\"" + sMoney + "\",\"Token\":\"" + appGlobal.getToken() +"\"}";
		InvokeHttpsService httpsService = new InvokeHttpsService(this, "https://app.invoice-host.example/requesthandler.ashx",
				"key=" + param, new IProcessServiceReturn() {
					@Override
					public void process(String result) {
						m_hHandler.sendEmptyMessage(HIDE_DEAL_PIC_BAR);
						if (result == null) {
							Toast.makeText(NewUploadReceiptActivity.this, "上传失败，可尝试重新操作", Toast.LENGTH_LONG).show();
						} else {
							try {
								JSONObject json = new JSONObject(result);
								if (json.getString("Result").equals("0")) {
									if ("0".equals(json.getString("Result"))) {
										appGlobal.setToken(json.getString("Token"));
										flag = false;
										m_hHandler.sendEmptyMessage(HIDE_DEAL_PIC_BAR);
										ToastUtils.ToastSuccess(NewUploadReceiptActivity.this, "上传成功！我们将尽快为您审核！");
										new Thread(new Runnable() {
											@Override
											public void run() {
												try {
													Thread.sleep(1000);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
											}
										}).start();
										finish();
									} else {
										if (json.getString("Message").equals("无效的Token")) {
											Toast.makeText(NewUploadReceiptActivity.this, "登陆超时，请重新登录！",
													Toast.LENGTH_SHORT).show();
											appGlobal.setToken("");
											Intent intent = new Intent(NewUploadReceiptActivity.this,
													NewLoginActivity.class);
											startActivity(intent);
										} else {
											Toast.makeText(NewUploadReceiptActivity.this, json.getString("Message"),
													Toast.LENGTH_LONG).show();
										}
										m_hHandler.sendEmptyMessage(HIDE_DEAL_PIC_BAR);
									}
								} else {
									ToastUtils.ToastSuccess(NewUploadReceiptActivity.this, "提交失败！result!=0！");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(NewUploadReceiptActivity.this, "系统异常，请重试！", Toast.LENGTH_LONG).show();
							}

						}
					}
				});
		httpsService.execute();
	}

	/**
	 * Builds the multipart request off the submit thread. With no URL, as from the no-argument
	 * constructor, run does nothing.
	 */
	private class TryUploadThread extends Thread {
		private String paramUrl;

		public TryUploadThread(String paramUrl) {
			this.paramUrl = paramUrl;
		}

		public TryUploadThread() {
			super();
		}

		@Override
		public void run() {
			if (paramUrl != null) {
				Date date = new Date(System.currentTimeMillis());
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String sTime = sdf.format(date);
				if (OilType != null) {
					OilType = OilType;
				}
				sMoney = MoenyOfPackage.getText().toString();
				MultipartRequestParams params = new MultipartRequestParams();
				params.put("Account", appGlobal.getAccountId());
				params.put("CustomerId", appGlobal.getCustomerId());
				params.put("Oil", cnt);
				params.put("Amount", sMoney);
                params.put("Token", appGlobal.getToken());
				// The part carries the shrunk bitmap converted to a stream by BitmapUtils, under
				// the file name photo.jpg.
				params.put("File", BitmapUtils.Bitmap2InputStream(myBitmap), "photo.jpg");
				// One Volley queue serves every upload; it is stopped when the screen is destroyed.
				if (queue == null)
					queue = Volley.newRequestQueue(NewUploadReceiptActivity.this);
				MultipartRequest myReq = new MultipartRequest(Request.Method.POST, paramUrl, params,
						reqSuccessListener(), reqErrorListener());
				// 100000 ms timeout, one retry and a backoff multiplier of 1.0, so a retry waits
				// 100000 + 100000 × 1.0 = 200000 ms; the worst case is about 300 seconds in total.
				myReq.setRetryPolicy(new DefaultRetryPolicy(100000, 1, 1.0f));
				queue.add(myReq);
			}
		}
	}

	private boolean isUploading = false;
	private RequestQueue queue;
	/** The submit worker's looper; it serves the toast and the progress dialog until the reply. */
	private Looper uploadLooper;

	/**
	 * Fakes progress: every 100 ms the bar advances by speed until it is within speed of max, then
	 * holds. With max = 500 and speed = 40 it shows 0, 40, up to 440, then stays at 480 while
	 * isUploading stays true.
	 */
	private class RunProgressThread extends Thread {
		@Override
		public void run() {
			int progress = 0;
			roundProgressBar.setMax(max);
			roundProgressBar.setRoundWidth(30);
			roundProgressBar.setCricleProgressColor(Color.parseColor("#1b88e4"));
			while (isUploading) {
				if (progress >= (max - speed)) {
					roundProgressBar.setProgress(progress);
				} else {
					roundProgressBar.setProgress(progress);
					progress += speed;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
			if (isUploading) {
				roundProgressBar.setProgress(max);
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
			}

			// When the loop ends, the Handler dismisses the ring popup on the main thread.
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Built when the activity is created on the main thread, so handleMessage runs there and may
	 * touch the popup.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (ring_upload_popupwindow.isShowing()) {
				ring_upload_popupwindow.dismiss();
			}
		};
	};

	/**
	 * Volley calls this on the main thread. It closes both dialogs and ends the submit thread's
	 * loop before looking at the reply. result starts at 1, so a body that is not JSON or lacks an
	 * integer Result counts as a failure.
	 */
	public Response.Listener<String> reqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("info", "图片上传结果，服务器返回：response:" + response);
				m_hHandler.sendEmptyMessage(HIDE_DEAL_PIC_BAR);
				DialogUtils.closeProgressDialog();
				uploadLooper.quitSafely();
				Log.i("zzz", "response:" + response);
				int result = 1;
				try {
					JSONObject json = new JSONObject(response);
					result = json.getInt("Result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (result != 0) {
					ToastUtils.ToastFailed(getApplicationContext(), "上传失败!请重新上传。");
					Log.i("info", "图片上传结果reqSuccessListener，上传失败!请重新上传");
				} else {
					ToastUtils.ToastSuccess(getApplicationContext(), "上传成功！我们将尽快为您审核！");
					Log.i("info", "图片上传结果reqSuccessListener，上传成功");
				}
			}
		};
	}

	/**
	 * Closes the dialogs and ends the submit thread's loop like the success path. It also clears
	 * myBitmap, so the next submit asks for a new picture.
	 */
	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				m_hHandler.sendEmptyMessage(HIDE_DEAL_PIC_BAR);
				DialogUtils.closeProgressDialog();
				uploadLooper.quitSafely();
				Toast.makeText(getApplicationContext(), "图片上传结果失败", Toast.LENGTH_SHORT).show();
				Log.i("info", "图片上传结果失败");
				myBitmap = null;
				if (arg0 != null) {
					arg0.printStackTrace();
					ToastUtils.ToastFailed(NewUploadReceiptActivity.this, "图片上传失败，请重新上传");
					Log.i("info", "图片上传失败，请重新上传");
				}
			}
		};
	}

	/**
	 * Samples the received-byte counter from Getspeed twice, two seconds apart, on a background
	 * thread. The difference in whole kilobytes goes into speed, for example 307200 bytes gives
	 * 300. Results of 1 or less, including drops, become 1.
	 */
	private void getnowspeed() {
		new Thread() {
			public void run() {
				int SpeedValue = Getspeed.getTotalReceivedBytes();
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
				int SpeedValue1 = Getspeed.getTotalReceivedBytes();
				speed = (int) ((SpeedValue1 - SpeedValue) / 1024);
				if (speed <= 1) {
					speed = 1;
				}
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// Stopping the queue drops pending requests, and quitting the Looper ends the submit
		// thread if no reply has arrived yet.
		if (queue != null) queue.stop();
		if (uploadLooper != null) uploadLooper.quitSafely();
		super.onDestroy();
	}

	/**
	 * The first press of Back resets the tab id to 0 and finishes the screen. The method returns
	 * false for every key, so the default handling still runs as well.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			((AppGlobal) getApplicationContext()).setTabId(0);
			finish();
		}
		return false;
	}

	/**
	 * Looks up the file path stored in the DATA column for a media Uri and returns the first row's
	 * value; managedQuery ties the cursor to this activity's lifecycle.
	 */
	public String getAbsoluteImagePath(Uri uri) {
		String imagePath = "";
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		imagePath = cursor.getString(column_index);
		return imagePath;
	}
}
