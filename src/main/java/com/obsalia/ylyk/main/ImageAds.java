/*
 * Holds five drawable resource ids for start-screen ad images, with the first two repeated at the
 * end.
 */
package com.obsalia.ylyk.main;

import com.obsalia.ylyk.R;

/**
 * 图片
 * 
 */
public class ImageAds {
	public static final int[] mPics = new int[] { 
            R.drawable.start_ad_0, R.drawable.start_ad_1, R.drawable.start_ad_2,
            R.drawable.start_ad_0, R.drawable.start_ad_1 };
}
