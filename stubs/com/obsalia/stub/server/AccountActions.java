// Stand-in for the app's backend, which cannot be had: the login, registration, account and
// message actions.
package com.obsalia.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * An account has one password for logins by Account or Phone; a card may have a password of its own
 * (the account's "CardPasswords", set by ModifyPassword with a CardNo) for logins by card number.
 * An account without a Phone is a card that no phone is bound to yet.
 */
public class AccountActions {
	static void register(Map<String, Handler> m) {
		m.put("Account/Login", AccountActions::login);
		m.put("Account/Register", AccountActions::registerAccount);
		m.put("Account/ModifyPassword", AccountActions::modifyPassword);
		m.put("BindAccountCard", AccountActions::bindAccountCard);
		m.put("Account/Info", Handler.authed(AccountActions::info));
		m.put("Account/Balance", Handler.authed(AccountActions::balance));
		m.put("GetMessage", Handler.authed(AccountActions::getMessage));
	}

	/**
	 * Newer login: Account (phone or card number) and Password in Base64. Token at the root; Data
	 * {Token, CustomerId, Phone, Sign, CardInfo (the first card, or null)}; the older readers' root
	 * CardList (all cards) in the same reply. IsBind is " " for a card that no phone is bound to
	 * (the login screen then offers to bind or register), "1" otherwise.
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
		if (!passwordOf(acc, req.getString("Account")).equals(password)) {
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
		reply.put("IsBind", isEmpty(acc.getString("Phone")) ? " " : "1");
		reply.put("CardList", cards == null ? new JSONArray() : cards);
		return reply;
	}

	/** The password that a login by {@code login} (Account, Phone or card number) must give. */
	private static String passwordOf(JSONObject acc, String login) {
		JSONObject cardPasswords = acc.getJSONObject("CardPasswords");
		String p = cardPasswords == null ? null : cardPasswords.getString(login);
		return p != null ? p : acc.getString("Password");
	}

	/** A new phone account: Phone, Password, the SMS code sent to the phone, Proposer (referrer, optional). */
	static Object registerAccount(JSONObject req, State st) {
		String phone = req.getString("Phone");
		if (phone == null || !phone.matches("1\\d{10}")) {
			return Handler.fail(req, "手机号码格式不正确");
		}
		if (st.account(phone) != null) {
			return Handler.fail(req, "该手机号已注册，请直接登录");
		}
		if (isEmpty(req.getString("Password"))) {
			return Handler.fail(req, "密码不能为空");
		}
		if (!st.checkSms(phone, req.getString("ValidationCode"))) {
			return Handler.fail(req, "验证码错误");
		}
		JSONArray accounts = st.list("Accounts");
		int id = 10000;
		for (Object o : accounts) {
			id = Math.max(id, Integer.parseInt(((JSONObject) o).getString("CustomerId")));
		}
		JSONObject acc = new JSONObject(true);
		acc.put("Account", phone);
		acc.put("Password", req.getString("Password"));
		acc.put("CustomerId", String.valueOf(id + 1));
		acc.put("Name", "");
		acc.put("IdCardNo", "");
		acc.put("Phone", phone);
		acc.put("Email", "");
		acc.put("Referrer", req.getString("Proposer"));
		acc.put("Cards", new JSONArray());
		acc.put("Balances", new JSONArray());
		accounts.add(acc);
		return Handler.ok(req, null);
	}

	/**
	 * New password after an SMS code to the account's phone: the account's password when CardNo is
	 * empty (account found by Phone), else the password of that card's logins.
	 */
	static Object modifyPassword(JSONObject req, State st) {
		String cardNo = req.getString("CardNo");
		String phone = req.getString("Phone");
		JSONObject acc = st.account(isEmpty(cardNo) ? phone : cardNo);
		if (acc == null) {
			return Handler.fail(req, isEmpty(cardNo) ? "该手机号尚未注册" : "卡号不存在");
		}
		if (isEmpty(phone) || !phone.equals(acc.getString("Phone"))) {
			return Handler.fail(req, "手机号与账号绑定的手机号不一致");
		}
		if (isEmpty(req.getString("Password"))) {
			return Handler.fail(req, "密码不能为空");
		}
		if (!st.checkSms(phone, req.getString("ValidationCode"))) {
			return Handler.fail(req, "验证码错误");
		}
		if (isEmpty(cardNo)) {
			acc.put("Password", req.getString("Password"));
		} else {
			cardPasswords(acc).put(cardNo, req.getString("Password"));
		}
		return Handler.ok(req, null);
	}

	/**
	 * Older request: binds the phone (Account) to a card that has none, proven by the SMS code sent
	 * to the phone, or by the Token of the Account's login. The phone's account must exist; the card
	 * (CardNo, Password of its logins) joins it with its balances, and later logins by the card
	 * number keep their password. Root Token: a token of the phone's account.
	 */
	static Object bindAccountCard(JSONObject req, State st) {
		String phone = req.getString("Account");
		String cardNo = req.getString("CardNo");
		JSONObject cardAcc = st.account(cardNo);
		if (cardAcc == null || !hasCard(cardAcc, cardNo)) {
			return Handler.fail(req, "卡号不存在");
		}
		if (!passwordOf(cardAcc, cardNo).equals(req.getString("Password"))) {
			return Handler.fail(req, "卡密码错误");
		}
		if (!isEmpty(cardAcc.getString("Phone"))) {
			return Handler.fail(req, "该卡已绑定手机号");
		}
		JSONObject phoneAcc = st.account(phone);
		if (phoneAcc == null) {
			return Handler.fail(req, "该手机号尚未注册，请先注册");
		}
		// a logged-in account binding a card (normalbusiness.BindOilUnionCardActivity) shows its Token instead
		if (req.containsKey("Token") ? st.checkToken(req) != phoneAcc : !st.checkSms(phone, req.getString("ValidationCode"))) {
			return Handler.fail(req, req.containsKey("Token") ? State.BAD_TOKEN : "验证码错误");
		}
		for (Object o : cardAcc.getJSONArray("Cards")) {
			JSONObject card = (JSONObject) o;
			card.put("Phone", phoneAcc.getString("Phone"));
			cardPasswords(phoneAcc).put(card.getString("CardNo"), passwordOf(cardAcc, card.getString("CardNo")));
			phoneAcc.getJSONArray("Cards").add(card);
		}
		phoneAcc.getJSONArray("Balances").addAll(cardAcc.getJSONArray("Balances"));
		st.list("Accounts").remove(cardAcc);
		JSONObject reply = Handler.ok(req, null);
		reply.put("Token", st.newToken(phoneAcc));
		return reply;
	}

	/** Personal info of the token's account: Data {Name, IdCardNo, Phone, Email}. */
	static Object info(JSONObject req, State st, JSONObject acc) {
		JSONObject data = new JSONObject(true);
		for (String k : new String[] {"Name", "IdCardNo", "Phone", "Email"}) {
			data.put(k, acc.getString(k));
		}
		return Handler.ok(req, data);
	}

	/** Balances of the token's account, one per oil and province. */
	static Object balance(JSONObject req, State st, JSONObject acc) {
		JSONArray b = acc.getJSONArray("Balances");
		return Handler.ok(req, b == null ? new JSONArray() : b);
	}

	/**
	 * Older request: the token's account's messages of MessageType "01" (root OrderList: its unpaid
	 * Orders), "02" (SmtList: the four steps of each of its Invoices, "icon|name|colour|time") or "03"
	 * (ChangeList: the settlement-mode application of each of its cards that is in review or
	 * approved, then the earlier ones of the seed list "AccountMessages"); root Token for the next
	 * request.
	 */
	static Object getMessage(JSONObject req, State st, JSONObject acc) {
		String type = req.getString("MessageType");
		JSONArray list = new JSONArray();
		String name;
		if ("01".equals(type)) {
			name = "OrderList";
			for (JSONObject o : st.mine("Orders", acc)) {
				if ("00".equals(o.getString("State"))) {
					JSONObject m = new JSONObject(true);
					m.put("CardNo", o.getString("CardNo"));
					m.put("TradeNo", o.getString("OrderNo"));
					m.put("Amount", String.format("%.2f", o.getDoubleValue("Amount")));
					m.put("DateTime", o.getString("DateTime"));
					list.add(m);
				}
			}
		} else if ("02".equals(type)) {
			name = "SmtList";
			for (JSONObject invoice : st.mine("Invoices", acc)) {
				JSONArray nodes = invoice.getJSONArray("Nodes");
				if (nodes == null || nodes.size() < 4) {
					continue;
				}
				JSONObject m = new JSONObject(true);
				for (int i = 0; i < 4; i++) {
					JSONObject n = nodes.getJSONObject(i);
					String time = n.getString("DateTime");
					String colour = isEmpty(time) ? "#9E9E9E" : "InvoiceFailure.png".equals(n.getString("Url")) ? "#E53935" : "#FF4A00";
					m.put("Step" + (i + 1), n.getString("Url") + "|" + n.getString("Name") + "|" + colour
							+ (isEmpty(time) ? "" : "|" + time));
				}
				list.add(m);
			}
		} else if ("03".equals(type)) {
			name = "ChangeList";
			for (Object o : acc.getJSONArray("Cards")) {
				JSONObject card = (JSONObject) o;
				String applied = card.getString("IsApplied");
				if ("01".equals(applied) || "02".equals(applied)) {
					JSONObject m = new JSONObject(true);
					m.put("CardNo", card.getString("CardNo"));
					m.put("CurrentMode", modeName(card.getString("SettlementMode")));
					m.put("Mode", modeName("01".equals(applied) ? card.getString("AppliedMode") : card.getString("SettlementMode")));
					m.put("Status", "01".equals(applied) ? "0" : "1");
					m.put("DateTime", String.valueOf(card.getOrDefault("AppliedTime", "")));
					list.add(m);
				}
			}
			list.addAll(st.mine("AccountMessages", acc));
		} else {
			return Handler.fail(req, "不支持的消息类型");
		}
		JSONObject reply = Handler.ok(req, null);
		reply.put("Token", req.getString("Token"));
		reply.put(name, list);
		return reply;
	}


	/** Settlement mode "M" monthly, "D" daily, by the name the message shows. */
	private static String modeName(String mode) {
		return "D".equals(mode) ? "日结" : "M".equals(mode) ? "月结" : String.valueOf(mode);
	}

	private static JSONObject cardPasswords(JSONObject acc) {
		JSONObject p = acc.getJSONObject("CardPasswords");
		if (p == null) {
			p = new JSONObject(true);
			acc.put("CardPasswords", p);
		}
		return p;
	}

	private static boolean hasCard(JSONObject acc, String cardNo) {
		for (Object o : acc.getJSONArray("Cards")) {
			if (cardNo.equals(((JSONObject) o).getString("CardNo"))) {
				return true;
			}
		}
		return false;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
