/*
 * Abstract activity that gives every screen the same shell: a title bar with a back button, a
 * content container and a five-icon bottom tab bar. onCreate inflates the shared layout, finds the
 * views and wires the listeners, then calls the subclass hooks init, fillContentView and
 * doOnCreate in that order. Subclasses put their own views into layContent and call setTab to
 * highlight their section. Both the back button and the tab icons write a view id into AppGlobal.
 * A tab tap also brings MainActivity forward and closes this screen.
 */
package com.obsalia.ylyk.global;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.main.MainActivity;

public abstract class BaseActivity extends Activity {
	protected TextView txtTitle;
	protected LinearLayout layContent;
	private ImageView imgTab0,imgTab1,imgTab2,imgTab3,imgTab4;
	/**
	 * View id of the highlighted tab icon. It defaults to home and is changed only by setTab.
	 */
	protected int tabId =R.id.imgHome;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_basic);
		txtTitle = (TextView) this.findViewById(R.id.txtTitle);
		Button btnTitleBack=(Button) this.findViewById(R.id.btnTitleBack);
		btnTitleBack.setOnClickListener(new Button.OnClickListener() {	
			@Override
			public void onClick(View v) {
				((AppGlobal)getApplicationContext()).setTabId(tabId);
				finish();
			}
		});

		
		layContent=(LinearLayout) this.findViewById(R.id.layContent);

		imgTab0 = (ImageView) this.findViewById(R.id.imgHome);
		imgTab1 = (ImageView) this.findViewById(R.id.imgAccount);
		imgTab2 = (ImageView) this.findViewById(R.id.imgMessage);
		imgTab3 = (ImageView) this.findViewById(R.id.imgQuestion);
		imgTab4 = (ImageView) this.findViewById(R.id.imgAbout);
		TabOnClickListener tabClick=new TabOnClickListener();
		imgTab0.setOnClickListener(tabClick);
		imgTab1.setOnClickListener(tabClick);
		imgTab2.setOnClickListener(tabClick);
		imgTab3.setOnClickListener(tabClick);
		imgTab4.setOnClickListener(tabClick);
		
		// Runs only after every view field is assigned, so all three hooks can use txtTitle and
		// layContent. Changing this order changes what each hook can rely on.
		init();
		fillContentView();
		doOnCreate();
	}
	/**
	 * txtTitle is assigned in onCreate, so calling this earlier throws NullPointerException.
	 */
	public void setTitle(String title){
		txtTitle.setText(title);
	}
	public abstract void init();
	public abstract void fillContentView();
	public abstract void doOnCreate();
	
	class TabOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			((AppGlobal)getApplicationContext()).setTabId(v.getId());
			Intent intent = new Intent();
			intent.setClass(BaseActivity.this, MainActivity.class);
			// If a MainActivity already exists in the task, this moves it to the top instead of
			// stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			// Closes this screen so that it does not stay beneath MainActivity.
			finish();
		}
	};
	
	/**
	 * Maps index 0-4 to home, account, message, question and about. It shows the active drawable
	 * on the chosen icon and the plain drawable on the other four. For example, index 2 sets tabId
	 * to R.id.imgMessage. Any other index leaves the icons and tabId unchanged. The icon fields
	 * are set in onCreate, so call this only afterwards.
	 */
	public void setTab(int index){
		switch (index) {
		case 0:
			tabId=R.id.imgHome;
			imgTab0.setImageDrawable(getResources().getDrawable(R.drawable.home_active));
			imgTab1.setImageDrawable(getResources().getDrawable(R.drawable.account));
			imgTab2.setImageDrawable(getResources().getDrawable(R.drawable.message));
			imgTab3.setImageDrawable(getResources().getDrawable(R.drawable.question));
			imgTab4.setImageDrawable(getResources().getDrawable(R.drawable.about));
			break;
		case 1:
			tabId=R.id.imgAccount;
			imgTab0.setImageDrawable(getResources().getDrawable(R.drawable.home));
			imgTab1.setImageDrawable(getResources().getDrawable(R.drawable.account_active));
			imgTab2.setImageDrawable(getResources().getDrawable(R.drawable.message));
			imgTab3.setImageDrawable(getResources().getDrawable(R.drawable.question));
			imgTab4.setImageDrawable(getResources().getDrawable(R.drawable.about));
			break;
		case 2:
			tabId=R.id.imgMessage;
			imgTab0.setImageDrawable(getResources().getDrawable(R.drawable.home));
			imgTab1.setImageDrawable(getResources().getDrawable(R.drawable.account));
			imgTab2.setImageDrawable(getResources().getDrawable(R.drawable.message_active));
			imgTab3.setImageDrawable(getResources().getDrawable(R.drawable.question));
			imgTab4.setImageDrawable(getResources().getDrawable(R.drawable.about));
			break;
		case 3:
			tabId=R.id.imgQuestion;
			imgTab0.setImageDrawable(getResources().getDrawable(R.drawable.home));
			imgTab1.setImageDrawable(getResources().getDrawable(R.drawable.account));
			imgTab2.setImageDrawable(getResources().getDrawable(R.drawable.message));
			imgTab3.setImageDrawable(getResources().getDrawable(R.drawable.question_active));
			imgTab4.setImageDrawable(getResources().getDrawable(R.drawable.about));
			break;
		case 4:
			tabId=R.id.imgAbout;
			imgTab0.setImageDrawable(getResources().getDrawable(R.drawable.home));
			imgTab1.setImageDrawable(getResources().getDrawable(R.drawable.account));
			imgTab2.setImageDrawable(getResources().getDrawable(R.drawable.message));
			imgTab3.setImageDrawable(getResources().getDrawable(R.drawable.question));
			imgTab4.setImageDrawable(getResources().getDrawable(R.drawable.about_active));
			break;

		default:
			break;
		}
	}
	
}
