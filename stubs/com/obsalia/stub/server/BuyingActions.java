// Stand-in for the app's backend, which cannot be had: the product, cart, order, payment-status, address, coupon and refuel-code actions.
package com.obsalia.stub.server;

import java.util.Map;

public class BuyingActions {
	static void register(Map<String, Handler> m) {
	}
}
