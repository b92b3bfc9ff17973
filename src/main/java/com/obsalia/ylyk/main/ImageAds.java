package com.obsalia.ylyk.main;

/**
 * 图片
 * 
 */
public class ImageAds {
	public static final int[] mPics = new int[] { 
            2130837662, 2130837663, 2130837664,
            2130837662, 2130837663 };
}
