/*
 * Keeps one shared instance that records every activity registered through addActivity and carries
 * the current OrderInfo from screen to screen. addActivity also asks for a title-less,
 * portrait-locked window, so a caller must run it before setting its content view, when window
 * features can still be requested. exit tears down the whole flow: it finishes each recorded
 * activity and may then start one more activity whose class is given by name.
 */
package com.talrirel.mobilepay.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.Window;

import com.talrirel.mobilepay.vo.OrderInfo;

import java.util.LinkedList;
import java.util.List;

public class AppManager {
	
	private static AppManager instance;
	
	OrderInfo oi;
	
	/**
	 * Activities stay in this list, and so stay referenced, until exit clears it; nothing else
	 * removes entries.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

    private AppManager(){  
    }  

    public static AppManager getInstance() {  
        if (instance == null) {  
            instance = new AppManager();  

            return instance;  
        } else {  

            return instance;  
        }  
    } 
    
    public void addActivity(Activity activity) {
    	activity.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        activity.setTheme(android.R.style.Theme_NoTitleBar); 
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
        activityList.add(activity);
    }
    
    public void setOrderInfo(OrderInfo _oi) {
    	oi = _oi;
    }
    
    public OrderInfo getOrderInfo() {
    	return oi;
    }

    public void exit(Context c, String classname) {
    	// Activities that are already finishing are skipped so finish is not called on them a
    	// second time.
    	for (int i = 0; i < activityList.size(); i++) {
            if (!activityList.get(i).isFinishing()) {
            	activityList.get(i).finish();
            }
        }
        activityList.clear();
    	
    	// The follow-up screen is optional: a null context or a null or empty class name just ends
    	// the flow. An unknown name prints the stack trace and starts nothing.
    	if (c != null && classname != null && !"".equals(classname)) {
    		try {
    			Intent i = new Intent(c, Class.forName(classname));
        		c.startActivity(i);
    		} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
    		
    	}
    }
}
