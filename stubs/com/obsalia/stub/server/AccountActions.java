// Stand-in for the app's backend, which cannot be had: the login, registration, account and
// message actions.
package com.obsalia.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

public class AccountActions {
	static void register(Map<String, Handler> m) {
		m.put("Account/Login", AccountActions::login);
	}

	/**
	 * Newer login: Account (phone or card number) and Password in Base64. Token at the root; Data
	 * {Token, CustomerId, Phone, Sign, CardInfo (the first card, or null)}; the older readers' root
	 * CardList (all cards) in the same reply.
	 */
	static Object login(JSONObject req, State st) {
		JSONObject acc = st.account(req.getString("Account"));
		String password;
		try {
			password = new String(Base64.getDecoder().decode(String.valueOf(req.getString("Password"))),
					StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			password = null;
		}
		if (acc == null) {
			return Handler.fail(req, "账号不存在");
		}
		if (!acc.getString("Password").equals(password)) {
			return Handler.fail(req, "密码错误");
		}
		String token = st.newToken(acc);
		JSONArray cards = acc.getJSONArray("Cards");
		JSONObject data = new JSONObject(true);
		data.put("Token", token);
		data.put("CustomerId", acc.getString("CustomerId"));
		data.put("Phone", acc.getString("Phone"));
		data.put("Sign", acc.getString("CustomerId") + token.substring(0, 8));
		data.put("CardInfo", cards == null || cards.isEmpty() ? null : cards.getJSONObject(0));
		JSONObject reply = Handler.ok(req, data);
		reply.put("Token", token);
		reply.put("IsBind", acc.getString("Phone") == null ? "" : "1");
		reply.put("CardList", cards == null ? new JSONArray() : cards);
		return reply;
	}
}
