/*
 * Holds a single static flag shared process-wide, true until code changes it.
 */
package com.obsalia.ylyk.utils;

//缓存用于记录信息
public class Cache {
    public static boolean check = true;
}
