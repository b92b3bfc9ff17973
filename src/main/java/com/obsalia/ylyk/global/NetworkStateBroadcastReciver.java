/*
 * Answers any broadcast it is registered for by checking connectivity with
 * TNetworkState.isNetworkAvailable. It then resends the result as the boolean extra "networkState"
 * under CHECKNETWORKACTION, for in-app listeners.
 */
package com.obsalia.ylyk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStateBroadcastReciver extends BroadcastReceiver{

	/**网络状态广播*/
	public final static String CHECKNETWORKACTION="com.buddy.action.broadcast.checknet";
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean netState=TNetworkState.isNetworkAvailable(context);
		Intent it=new Intent();
		it.setAction(CHECKNETWORKACTION);
		it.putExtra("networkState", netState);
		context.sendBroadcast(it);
	}
}
