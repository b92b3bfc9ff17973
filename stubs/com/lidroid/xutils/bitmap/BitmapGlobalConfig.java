/*
 * Stand-in for xUtils 2's BitmapGlobalConfig (not served by any registry here): the app only
 * declares a field of this type (AppGlobal.globalConfig) and never sets or reads a setting.
 */
package com.lidroid.xutils.bitmap;

public class BitmapGlobalConfig {
}
