/*
 * Returns the total bytes received since boot, or 0 where the device can't report it.
 */
package com.obsalia.ylyk.utils;

import android.net.TrafficStats;

/* 本机累计接收的字节数，两次取值之差即这段时间的流量 */
public class Getspeed {

	public static int getTotalReceivedBytes() {
		long bytes = TrafficStats.getTotalRxBytes();
		return bytes == TrafficStats.UNSUPPORTED ? 0 : (int) bytes;
	}
}
