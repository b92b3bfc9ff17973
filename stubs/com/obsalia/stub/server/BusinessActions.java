// Stand-in for the app's backend, which cannot be had: the card business actions (settlement, mode, activation, loss, queries).
package com.obsalia.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * The card actions work on the first card of the token's account (the card the app shows), or on the
 * card that an older request names by CardNo. Codes of the newer requests: CardType "01" named, "00"
 * unnamed; SettlementMode "M" monthly, "D" daily; IsApplied "00" none, "01" applied (in review), "02"
 * approved, "03" refused. The older requests (Logon) get the older codes: CardType 1/2, 0/1 for the
 * others. A card's password is the one of logins by its number (the account's CardPasswords, else the
 * account's Password), as in AccountActions.
 */
public class BusinessActions {
	static void register(Map<String, Handler> m) {
		m.put("Common/GetBranch", BusinessActions::getBranch);
		m.put("Account/BindSettlement", Handler.authed(BusinessActions::bindSettlement));
		m.put("Account/ModifySettlementMode", Handler.authed(BusinessActions::modifySettlementMode));
		m.put("Account/CancelSettlementMode", Handler.authed(BusinessActions::cancelSettlementMode));
		m.put("Account/ChangeCardType", Handler.authed(BusinessActions::changeCardType));
		m.put("Account/ReportLoss", Handler.authed(BusinessActions::reportLoss));
		m.put("Account/ActiveCard", BusinessActions::activeCard);
		m.put("Business/Order", Handler.authed((req, st, acc) -> byMonth(req, st, acc, "Orders")));
		m.put("Business/Invoice", Handler.authed((req, st, acc) -> byMonth(req, st, acc, "Invoices")));
		m.put("Business/Back", Handler.authed((req, st, acc) -> byMonth(req, st, acc, "Rebates")));
		m.put("Business/Oil", Handler.authed((req, st, acc) -> byMonth(req, st, acc, "StoredOil")));
		m.put("Common/Feedback", BusinessActions::feedback);
		m.put("Logon", BusinessActions::logon);
		m.put("BindSettlementUserInfo", Handler.authed(BusinessActions::bindSettlementUserInfo));
		m.put("SetMasterCard", Handler.authed(BusinessActions::setMasterCard));
		m.put("GetHistoryRecord", Handler.authed(BusinessActions::getHistoryRecord));
	}

	/** Data: the branch names of the bank whose Id is BankID. */
	static Object getBranch(JSONObject req, State st) {
		JSONArray names = st.seed.getJSONObject("Branches").getJSONArray(req.getString("BankID"));
		return names == null ? Handler.fail(req, "没有该银行的网点") : Handler.ok(req, names);
	}

	/** New settlement account of the first card: a named card, with the SMS code sent to the account's phone. */
	static Object bindSettlement(JSONObject req, State st, JSONObject acc) {
		JSONObject card = firstCard(acc);
		if (card == null) {
			return Handler.fail(req, "您还没有卡");
		}
		if (!"01".equals(card.getString("CardType"))) {
			return Handler.fail(req, "非记名卡不能修改结算账户");
		}
		String wrong = checkBank(req, st);
		if (wrong != null) {
			return Handler.fail(req, wrong);
		}
		if (!st.checkSms(acc.getString("Phone"), req.getString("ValidationCode"))) {
			return Handler.fail(req, "验证码错误");
		}
		setBank(card, req, st);
		return Handler.ok(req, null);
	}

	/** Applies to switch the first card's mode (monthly to daily); the company reviews at month end ({@link #review}). */
	static Object modifySettlementMode(JSONObject req, State st, JSONObject acc) {
		JSONObject card = firstCard(acc);
		if (card == null) {
			return Handler.fail(req, "您还没有卡");
		}
		if ("01".equals(card.getString("IsApplied"))) {
			return Handler.fail(req, "不能重复申请");
		}
		if (!"M".equals(card.getString("SettlementMode"))) {
			return Handler.fail(req, "暂不提供日结转月结模式");
		}
		card.put("IsApplied", "01");
		card.put("AppliedMode", "D");
		return Handler.ok(req, null);
	}

	/** Withdraws the first card's application that is still in review. */
	static Object cancelSettlementMode(JSONObject req, State st, JSONObject acc) {
		JSONObject card = firstCard(acc);
		if (card == null || !"01".equals(card.getString("IsApplied"))) {
			return Handler.fail(req, "没有审核中的申请");
		}
		card.put("IsApplied", "00");
		card.remove("AppliedMode");
		return Handler.ok(req, null);
	}

	/**
	 * Stands in for the company's month-end review of the account's application (test code calls it):
	 * approved, the first card takes the applied mode (IsApplied "02"); refused, IsApplied "03".
	 */
	public static void review(State st, String account, boolean approve) {
		synchronized (st) {
			JSONObject card = firstCard(st.account(account));
			if (card == null || !"01".equals(card.getString("IsApplied"))) {
				throw new IllegalStateException("no application of " + account + " in review");
			}
			if (approve) {
				card.put("SettlementMode", card.remove("AppliedMode"));
			}
			card.put("IsApplied", approve ? "02" : "03");
		}
	}

	/**
	 * Application to turn the unnamed first card into a named one: holder's name, ID number, e-mail,
	 * and the SMS code sent to the phone given; kept on the card (NamedApplication) for review.
	 */
	static Object changeCardType(JSONObject req, State st, JSONObject acc) {
		JSONObject card = firstCard(acc);
		if (card == null) {
			return Handler.fail(req, "您还没有卡");
		}
		if ("01".equals(card.getString("CardType"))) {
			return Handler.fail(req, "已经是记名卡");
		}
		if (card.containsKey("NamedApplication")) {
			return Handler.fail(req, "您的申请正在审核中");
		}
		if (empty(req.getString("Name")) || !String.valueOf(req.getString("IdCardNo")).matches("\\d{17}[\\dX]")) {
			return Handler.fail(req, "姓名或身份证号不正确");
		}
		if (!st.checkSms(req.getString("Phone"), req.getString("ValidationCode"))) {
			return Handler.fail(req, "验证码错误");
		}
		JSONObject a = new JSONObject(true);
		for (String k : new String[] {"Name", "IdCardNo", "Phone", "Email"}) {
			a.put(k, req.getString(k));
		}
		card.put("NamedApplication", a);
		return Handler.ok(req, null);
	}

	/**
	 * Reports the first card (or CardNo) lost: a named card, the holder's ID number, the SMS code sent
	 * to the phone given, and the card's password (Base64).
	 */
	static Object reportLoss(JSONObject req, State st, JSONObject acc) {
		JSONObject card = empty(req.getString("CardNo")) ? firstCard(acc) : State.card(acc, req.getString("CardNo"));
		if (card == null) {
			return Handler.fail(req, "卡号不存在");
		}
		if (!"01".equals(card.getString("CardType"))) {
			return Handler.fail(req, "非记名卡不能挂失");
		}
		if ("1".equals(card.getString("IsLost"))) {
			return Handler.fail(req, "该卡已挂失");
		}
		if (!String.valueOf(acc.getString("IdCardNo")).equals(req.getString("IdCardNo"))) {
			return Handler.fail(req, "身份证号与登记的不符");
		}
		if (!st.checkSms(req.getString("Phone"), req.getString("ValidationCode"))) {
			return Handler.fail(req, "验证码错误");
		}
		if (!cardPassword(acc, card.getString("CardNo")).equals(decode(req.getString("Password")))) {
			return Handler.fail(req, "卡密码错误");
		}
		card.put("IsLost", "1");
		return Handler.ok(req, null);
	}

	/**
	 * Activates the account's card CardNo (no token: the card's password proves it) and binds its
	 * settlement account; the SMS code goes to the phone given, which becomes the card's.
	 */
	static Object activeCard(JSONObject req, State st) {
		JSONObject acc = st.account(req.getString("Account"));
		JSONObject card = acc == null ? null : State.card(acc, req.getString("CardNo"));
		if (card == null) {
			return Handler.fail(req, "卡号不存在");
		}
		if ("1".equals(card.getString("IsActived"))) {
			return Handler.fail(req, "该卡已经激活");
		}
		if (!cardPassword(acc, card.getString("CardNo")).equals(decode(req.getString("Password")))) {
			return Handler.fail(req, "卡密码错误");
		}
		String wrong = checkBank(req, st);
		if (wrong != null) {
			return Handler.fail(req, wrong);
		}
		if (!st.checkSms(req.getString("Phone"), req.getString("ValidationCode"))) {
			return Handler.fail(req, "验证码错误");
		}
		setBank(card, req, st);
		card.put("Phone", req.getString("Phone"));
		card.put("SalesManagerCode", req.getString("SalesManagerCode"));
		card.put("IsActived", "1");
		return Handler.ok(req, null);
	}

	/**
	 * Data: the token's account's entries of the seed list whose DateTime falls in Month (yyyyMM); root
	 * Token for the older readers.
	 */
	static Object byMonth(JSONObject req, State st, JSONObject acc, String list) {
		String month = String.valueOf(req.getString("Month"));
		if (!month.matches("\\d{4}(0[1-9]|1[0-2])")) {
			return Handler.fail(req, "请输入有效的月份");
		}
		JSONArray data = new JSONArray();
		for (Object o : st.list(list)) {
			JSONObject e = (JSONObject) o;
			if (acc.getString("Account").equals(e.getString("Account"))
					&& String.valueOf(e.getString("DateTime")).replace("-", "").startsWith(month)) {
				data.add(e);
			}
		}
		JSONObject reply = Handler.ok(req, data);
		reply.put("Token", req.getString("Token"));
		return reply;
	}

	/** A visitor's message (no login): name, phone, e-mail and comment are needed. */
	static Object feedback(JSONObject req, State st) {
		for (String k : new String[] {"Name", "Phone", "Email", "Comment"}) {
			if (empty(req.getString(k))) {
				return Handler.fail(req, "请填写必填项");
			}
		}
		JSONObject f = new JSONObject(true);
		for (String k : new String[] {"Name", "Phone", "Tel", "Email", "Comment"}) {
			f.put(k, req.getString(k));
		}
		st.list("Feedback").add(f);
		return Handler.ok(req, null);
	}

	/**
	 * Older login: Account (phone or card number) with its plain password; root Token and CardList
	 * (every card, in the older codes).
	 */
	static Object logon(JSONObject req, State st) {
		String login = req.getString("Account");
		JSONObject acc = st.account(login);
		if (acc == null) {
			return Handler.fail(req, "账号不存在");
		}
		if (!cardPassword(acc, login).equals(req.getString("Password"))) {
			return Handler.fail(req, "密码错误");
		}
		JSONArray cards = new JSONArray();
		for (Object o : acc.getJSONArray("Cards")) {
			JSONObject c = (JSONObject) ((JSONObject) o).clone();
			c.put("CardType", "01".equals(c.getString("CardType")) ? "1" : "2");
			c.put("SettlementMode", "D".equals(c.getString("SettlementMode")) ? "1" : "0");
			c.put("IsApplied", String.valueOf(Integer.parseInt(c.getString("IsApplied"))));
			cards.add(c);
		}
		JSONObject reply = Handler.ok(req, null);
		reply.put("Token", st.newToken(acc));
		reply.put("CardList", cards);
		return reply;
	}

	/** Older: settlement account of the account's card CardNo, SMS code sent to CellPhoneNumber; root Token. */
	static Object bindSettlementUserInfo(JSONObject req, State st, JSONObject acc) {
		JSONObject card = State.card(acc, req.getString("CardNo"));
		if (card == null) {
			return Handler.fail(req, "卡号不存在");
		}
		String wrong = checkBank(req, st);
		if (wrong != null) {
			return Handler.fail(req, wrong);
		}
		if (!st.checkSms(req.getString("CellPhoneNumber"), req.getString("ValidationCode"))) {
			return Handler.fail(req, "验证码错误");
		}
		setBank(card, req, st);
		JSONObject reply = Handler.ok(req, null);
		reply.put("Token", req.getString("Token"));
		return reply;
	}

	/** Older: makes the account's card CardNo its main (first) card; root Token. */
	static Object setMasterCard(JSONObject req, State st, JSONObject acc) {
		JSONObject card = State.card(acc, req.getString("CardNo"));
		if (card == null) {
			return Handler.fail(req, "卡号不存在");
		}
		JSONArray cards = acc.getJSONArray("Cards");
		cards.remove(card);
		cards.add(0, card);
		JSONObject reply = Handler.ok(req, null);
		reply.put("Token", req.getString("Token"));
		return reply;
	}

	/**
	 * Older oil-quota query (Type "03"): root List, one row per oil of the account's balances with the
	 * main card's number: bought, settled, monthly limit and what is left, in litres; root Token.
	 */
	static Object getHistoryRecord(JSONObject req, State st, JSONObject acc) {
		if (!"03".equals(req.getString("Type"))) {
			return Handler.fail(req, "不支持的查询类型");
		}
		JSONObject card = firstCard(acc);
		JSONArray list = new JSONArray();
		for (Object o : acc.getJSONArray("Balances")) {
			JSONObject b = (JSONObject) o;
			JSONObject r = new JSONObject(true);
			r.put("CardNo", card == null ? "" : card.getString("CardNo"));
			r.put("OilType", b.getString("OilName"));
			r.put("AmountOfOil", b.getString("AmountOfOil"));
			r.put("Settled", b.getString("SettlementAmount"));
			r.put("BalanceOfMonth", b.getString("LimitOfMonth"));
			r.put("Balance", b.getBigDecimal("AmountOfOil").subtract(b.getBigDecimal("SettlementAmount")).toPlainString());
			list.add(r);
		}
		JSONObject reply = Handler.ok(req, null);
		reply.put("Token", req.getString("Token"));
		reply.put("List", list);
		return reply;
	}

	/** Null if Bank names a bank of the base data and BankAccount (digits) and Name are given, else the reason. */
	private static String checkBank(JSONObject req, State st) {
		if (bank(req, st) == null) {
			return "请选择开户银行";
		}
		if (!String.valueOf(req.getString("BankAccount")).matches("\\d{12,19}")) {
			return "银行卡号不正确";
		}
		return empty(req.getString("Name")) ? "请输入持卡人姓名" : null;
	}

	private static JSONObject bank(JSONObject req, State st) {
		for (Object o : st.list("Banks")) {
			JSONObject b = (JSONObject) o;
			if (b.getString("Name").equals(req.getString("Bank"))) {
				return b;
			}
		}
		return null;
	}

	private static void setBank(JSONObject card, JSONObject req, State st) {
		JSONObject info = new JSONObject(true);
		info.put("Bank", req.getString("Bank"));
		info.put("BankCode", bank(req, st).getString("Code"));
		info.put("BankAccount", req.getString("BankAccount"));
		info.put("Name", req.getString("Name"));
		info.put("Branch", req.containsKey("Branch") ? req.getString("Branch") : "");
		card.put("BankInfo", info);
	}

	static JSONObject firstCard(JSONObject acc) {
		JSONArray cards = acc == null ? null : acc.getJSONArray("Cards");
		return cards == null || cards.isEmpty() ? null : cards.getJSONObject(0);
	}


	private static String cardPassword(JSONObject acc, String cardNo) {
		JSONObject p = acc.getJSONObject("CardPasswords");
		return p != null && p.getString(cardNo) != null ? p.getString(cardNo) : acc.getString("Password");
	}

	private static String decode(String base64) {
		try {
			return new String(Base64.getDecoder().decode(String.valueOf(base64)), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}
}
