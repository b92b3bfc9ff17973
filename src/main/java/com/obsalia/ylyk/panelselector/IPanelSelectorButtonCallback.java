/*
 * Receives the name-value pair behind whichever panel button the user tapped.
 */
package com.obsalia.ylyk.panelselector;

import org.apache.http.message.BasicNameValuePair;

public interface IPanelSelectorButtonCallback {
	public void process(BasicNameValuePair data);
}
