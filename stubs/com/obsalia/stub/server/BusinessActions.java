// Stand-in for the app's backend, which cannot be had: the card business actions (settlement, mode, activation, loss, queries).
package com.obsalia.stub.server;

import java.util.Map;

public class BusinessActions {
	static void register(Map<String, Handler> m) {
	}
}
