/*
 * Callback that receives the raw response string of a service call.
 */
package com.obsalia.ylyk.utils;

//处理service返回(接口回调)
public interface IProcessServiceReturn {
    public void process(String ARet);
}
