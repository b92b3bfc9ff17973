// Stand-in for the payment module's card-payment gateway (com.talrirel.mobilepay), which cannot be had: billing.
// It answers unpaid: a confirmed payment waits for a bank that never settles; only test code sets an order
// paid (setPaid). Reached through Server's route for /mobilepay/.
package com.obsalia.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * POST form to /mobilepay/gateway: the field "service" picks the answer, a flat JSON object sent in GBK
 * ("code" "success" or "error" with "err_msg"; "result" and the fields the module reads). GET
 * /mobilepay/banklogo/CODE: the bank's logo. Data: seed-pay.json (PayMerchants, PayMinVersion,
 * PayBanks, PayCards, PayBindings); orders are kept in PayOrders.
 * <p>
 * Signatures are MD5 (lower-case hex) of the fields joined by "&amp;", the last one the salt: characters
 * 10 to 20 of the Base64 public key (the public half of pay_rsa_private.txt). The merchant signs
 * mobile_pay_request with its own key: MD5(mer_id&amp;mer_order_id&amp;mer_datetime&amp;amount&amp;key).
 * Card number, expiry, CVN, order id and bound-card id come RSA-encrypted (PKCS#1 v1.5, Base64).
 * Three wrong SMS codes or three failed payments lock the card.
 */
public class PayGateway {

	static final String PATH = "/mobilepay/";
	private static final String GATEWAY = PATH + "gateway";
	private static final String LOGOS = PATH + "banklogo/";
	private static final Charset GBK = Charset.forName("GBK");
	private static final int TRIES = 3;

	private static RSAPrivateCrtKey key;
	private static String salt;

	static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		State st = Server.state();
		if ("POST".equals(ex.getRequestMethod()) && GATEWAY.equals(path)) {
			Map<String, String> form = form(ex.getRequestBody());
			JSONObject reply;
			synchronized (st) {
				reply = answer(form, st);
			}
			System.out.println("[stub-server] pay " + form.get("service") + " -> " + reply.getString("code")
					+ " " + reply.getString("result"));
			send(ex, 200, "application/json; charset=GBK", reply.toJSONString().getBytes(GBK));
		} else if (path.startsWith(LOGOS)) {
			JSONObject bank;
			synchronized (st) {
				bank = find(st.list("PayBanks"), "Code", path.substring(LOGOS.length()));
			}
			if (bank != null) {
				send(ex, 200, "image/png", Server.png(Integer.parseInt(bank.getString("Logo"), 16)));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Test code only: the bank settles the merchant's order, so get_order_state answers "success". */
	public static void setPaid(State st, String merOrderId) {
		synchronized (st) {
			find(st.list("PayOrders"), "MerOrderId", merOrderId).put("State", "success");
		}
	}

	/** The order of the merchant's order id (null if none), as the gateway keeps it. */
	public static JSONObject merchantOrder(State st, String merOrderId) {
		synchronized (st) {
			return find(st.list("PayOrders"), "MerOrderId", merOrderId);
		}
	}

	static JSONObject answer(Map<String, String> f, State st) {
		JSONObject merchant = find(st.list("PayMerchants"), "MerId", f.get("mer_id"));
		if (!"utf8".equals(f.get("charset")) || !"json".equals(f.get("resp_format")) || empty(f.get("version"))) {
			return error("请求格式不对");
		}
		if (merchant == null) {
			return error("商户不存在");
		}
		try {
			switch (String.valueOf(f.get("service"))) {
			case "mobile_pay_request":
				return payRequest(f, merchant, st);
			case "get_gopay_banks":
				return banks(st);
			case "get_bankcard_bind":
				return cardBind(f, merchant, st);
			case "card_bin_check":
				return result(binOf(st, f.get("bank_code"), decrypt(f.get("card_number"))) ? "1" : "0");
			case "send_gopay_sms":
				return sendSms(f, merchant, st);
			case "mobile_pay_confirm":
				return confirm(f, merchant, st);
			case "get_order_state":
				return orderState(f, merchant, st);
			default:
				return error("未知的服务");
			}
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return error("加密字段无法解密");
		}
	}

	private static JSONObject payRequest(Map<String, String> f, JSONObject merchant, State st) {
		if (!merchant.getString("Account").equals(f.get("receiver_account"))) {
			return error("商户收款账户不符");
		}
		if (!"156".equals(f.get("currency_type"))) {
			return error("不支持的币种");
		}
		BigDecimal amount = money(f.get("amount"));
		if (amount == null || amount.signum() <= 0 || money(f.get("fee_amt")) == null) {
			return error("金额格式不对");
		}
		String datetime = String.valueOf(f.get("mer_datetime"));
		if (!datetime.matches("\\d{14}") || empty(f.get("mer_order_id")) || empty(f.get("goods_name"))) {
			return error("订单信息不全");
		}
		if (!md5(f.get("mer_id"), f.get("mer_order_id"), datetime, f.get("amount"), merchant.getString("Key"))
				.equals(f.get("sign_value"))) {
			return error("商户签名不符");
		}
		String bankCode = String.valueOf(f.get("bank_code"));
		JSONObject bank = find(st.list("PayBanks"), "Code", bankCode);
		if (!bankCode.isEmpty() && bank == null) {
			return error("不支持该银行");
		}
		if (older(f.get("version"), st.seed.getString("PayMinVersion"))) {
			return result("stop_pay_version");
		}
		JSONArray orders = st.list("PayOrders");
		JSONObject order = null;
		for (Object o : orders) {
			JSONObject x = (JSONObject) o;
			if (x.getString("MerId").equals(f.get("mer_id")) && x.getString("MerOrderId").equals(f.get("mer_order_id"))) {
				order = x;
			}
		}
		if (order == null) {
			order = new JSONObject(true);
			order.put("GatewayOrderId", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
					+ String.format("%04d", orders.size() + 1));
			order.put("MerId", f.get("mer_id"));
			order.put("MerOrderId", f.get("mer_order_id"));
			order.put("Amount", amount.toPlainString());
			order.put("GoodsName", f.get("goods_name"));
			order.put("NotifyUrl", f.get("notify_url"));
			order.put("State", "unpaid");
			orders.add(order);
		} else if ("success".equals(order.getString("State"))) {
			return error("订单已支付");
		}
		order.put("Position", f.get("mobile_position"));
		order.put("DeviceModel", f.get("device_model"));
		JSONObject r = result("success");
		r.put("mer_name", merchant.getString("Name"));
		r.put("gopay_order_id", order.getString("GatewayOrderId"));
		r.put("bank_name", bank == null ? "" : bank.getString("Name"));
		return r;
	}

	private static JSONObject banks(State st) {
		JSONArray list = new JSONArray();
		for (Object o : st.list("PayBanks")) {
			JSONObject b = (JSONObject) o;
			JSONObject x = new JSONObject(true);
			x.put("code", b.getString("Code"));
			x.put("name", b.getString("Name"));
			x.put("idx", b.getString("Idx"));
			x.put("display", b.getString("Display"));
			list.add(x);
		}
		JSONObject r = result("success");
		r.put("banks", list);
		return r;
	}

	private static JSONObject cardBind(Map<String, String> f, JSONObject merchant, State st) {
		String phone = f.get("mobile_number");
		String bank = f.get("bank_code");
		if (!md5(f.get("mer_id"), phone, bank, "", "", salt()).equals(f.get("sign_value"))) {
			return error("签名不符");
		}
		if (!mobile(phone)) {
			return error("手机号码不正确");
		}
		if (find(st.list("PayBanks"), "Code", bank) == null) {
			return error("不支持该银行");
		}
		JSONObject bind = binding(st, phone, bank, null);
		if (bind == null) {
			return result("0");
		}
		String shown = masked(bind.getString("CardNo"));
		JSONObject r = result("1");
		r.put("card_id", bind.getString("CardId"));
		r.put("card_number", shown);
		r.put("sign_value", md5(f.get("mer_id"), phone, bank, bind.getString("CardId"), shown, salt()));
		return r;
	}

	private static JSONObject sendSms(Map<String, String> f, JSONObject merchant, State st) {
		String phone = f.get("mobile_number");
		if (!md5(f.get("mer_id"), phone, salt()).equals(f.get("sign_value"))) {
			return error("签名不符");
		}
		JSONObject order = order(st, merchant, f.get("gopay_order_id"));
		if (order == null || "success".equals(order.getString("State"))) {
			return error("订单不存在或已支付");
		}
		if (!mobile(phone)) {
			return error("手机号码不正确");
		}
		st.sendSms(phone);
		return result("success");
	}

	private static JSONObject confirm(Map<String, String> f, JSONObject merchant, State st)
			throws GeneralSecurityException {
		String orderId = decrypt(f.get("gopay_order_id"));
		String bindId = decrypt(f.get("bind_card_id"));
		String cardNo = decrypt(f.get("card_number"));
		String valid = decrypt(f.get("valid_date"));
		String cvn = decrypt(f.get("cvn2"));
		JSONObject order = order(st, merchant, orderId);
		if (order == null || "success".equals(order.getString("State"))) {
			return error("订单不存在或已支付");
		}
		if (!md5(f.get("mer_id"), orderId, order.getString("MerOrderId"), bindId, cardNo, valid, cvn, salt())
				.equals(f.get("sign_value"))) {
			return error("签名不符");
		}
		String phone = f.get("mobile_number");
		String bank = f.get("bank_code");
		if (!bindId.isEmpty()) {
			JSONObject bind = binding(st, phone, bank, bindId);
			cardNo = bind == null ? "" : bind.getString("CardNo");
		}
		JSONObject card = find(st.list("PayCards"), "CardNo", cardNo);
		if (card == null || !card.getString("Bank").equals(bank)) {
			JSONObject r = result("other");
			r.put("err_msg", "发卡银行未能识别该卡，请换一张卡付款");
			return r;
		}
		if (card.getBooleanValue("Locked")) {
			return result("console_lock");
		}
		if (card.getIntValue("SmsErrors") >= TRIES) {
			return result("vld_cd_lock");
		}
		if (card.getIntValue("PayErrors") >= TRIES) {
			return result("pay_err_lock");
		}
		if (!st.checkSms(phone, f.get("sms_code"))) {
			card.put("SmsErrors", card.getIntValue("SmsErrors") + 1);
			JSONObject r = result("vld_cd_wrong");
			r.put("err_sms_count", card.getString("SmsErrors"));
			return r;
		}
		card.put("SmsErrors", 0);
		boolean right = cvn.equals(card.getString("Cvn")) && card.getString("Phone").equals(phone)
				&& (!bindId.isEmpty() || valid.equals(card.getString("ValidDate"))
						&& card.getString("Holder").equals(f.get("card_holder"))
						&& card.getString("IdType").equals(f.get("identity_type"))
						&& card.getString("IdCode").equals(f.get("identity_code")));
		if (!right) {
			card.put("PayErrors", card.getIntValue("PayErrors") + 1);
			JSONObject r = result("fail");
			r.put("pay_err_count", card.getString("PayErrors"));
			return r;
		}
		card.put("PayErrors", 0);
		order.put("State", "paying");
		order.put("CardNo", cardNo);
		order.put("Phone", phone);
		order.put("City", f.get("city"));
		if (binding(st, phone, bank, null) == null) {
			JSONObject bind = new JSONObject(true);
			bind.put("Phone", phone);
			bind.put("Bank", bank);
			bind.put("CardId", String.format("BC%04d", st.list("PayBindings").size() + 1));
			bind.put("CardNo", cardNo);
			st.list("PayBindings").add(bind);
		}
		return result("success");
	}

	private static JSONObject orderState(Map<String, String> f, JSONObject merchant, State st) {
		JSONObject order = order(st, merchant, f.get("gopay_order_id"));
		if (order == null) {
			return error("订单不存在");
		}
		String state = order.getString("State");
		return result("success".equals(state) ? "success" : "paying".equals(state) ? "unknown" : "unpaid");
	}

	private static JSONObject order(State st, JSONObject merchant, String gatewayOrderId) {
		JSONObject order = find(st.list("PayOrders"), "GatewayOrderId", gatewayOrderId);
		return order != null && order.getString("MerId").equals(merchant.getString("MerId")) ? order : null;
	}

	/** The phone's bound card at the bank (the one of that card id, when given); null if none. */
	private static JSONObject binding(State st, String phone, String bank, String cardId) {
		for (Object o : st.list("PayBindings")) {
			JSONObject b = (JSONObject) o;
			if (b.getString("Phone").equals(phone) && b.getString("Bank").equals(bank)
					&& (cardId == null || b.getString("CardId").equals(cardId))) {
				return b;
			}
		}
		return null;
	}

	private static boolean binOf(State st, String bankCode, String cardNo) {
		JSONObject bank = find(st.list("PayBanks"), "Code", bankCode);
		if (bank != null) {
			for (Object bin : bank.getJSONArray("Bins")) {
				if (cardNo.startsWith((String) bin)) {
					return true;
				}
			}
		}
		return false;
	}

	private static JSONObject find(JSONArray list, String field, String value) {
		for (Object o : list) {
			if (((JSONObject) o).getString(field).equals(value)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static JSONObject result(String result) {
		JSONObject r = new JSONObject(true);
		r.put("code", "success");
		r.put("result", result);
		return r;
	}

	private static JSONObject error(String message) {
		JSONObject r = new JSONObject(true);
		r.put("code", "error");
		r.put("err_msg", message);
		return r;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static boolean mobile(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/** A yuan amount with at most two decimals; null if it is not one. */
	private static BigDecimal money(String s) {
		try {
			BigDecimal m = new BigDecimal(s);
			return m.scale() <= 2 && m.signum() >= 0 ? m : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static boolean older(String version, String min) {
		String[] a = version.split("\\.");
		String[] b = min.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length && a[i].matches("\\d+") ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x < y;
			}
		}
		return false;
	}

	private static String masked(String cardNo) {
		return cardNo.substring(0, 6) + "******" + cardNo.substring(cardNo.length() - 4);
	}

	static String md5(String... parts) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(String.join("&", parts).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : d) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The plain text of an RSA-encrypted field; "" for an empty field. */
	private static String decrypt(String field) throws GeneralSecurityException {
		if (empty(field)) {
			return "";
		}
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.DECRYPT_MODE, key());
		return new String(c.doFinal(Base64.getDecoder().decode(field)), StandardCharsets.UTF_8);
	}

	private static synchronized RSAPrivateCrtKey key() {
		if (key == null) {
			try {
				String dir = Paths.get(System.getProperty("stub.server.seed", "stubs/server-data/seed.json"))
						.getParent().toString();
				byte[] der = Base64.getDecoder().decode(new String(Files.readAllBytes(
						Paths.get(dir, "pay_rsa_private.txt")), StandardCharsets.US_ASCII).trim());
				KeyFactory kf = KeyFactory.getInstance("RSA");
				key = (RSAPrivateCrtKey) kf.generatePrivate(new PKCS8EncodedKeySpec(der));
				String pub = Base64.getEncoder().encodeToString(kf.generatePublic(
						new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())).getEncoded());
				salt = pub.substring(10, 20);
			} catch (IOException | GeneralSecurityException e) {
				throw new IllegalStateException("payment key", e);
			}
		}
		return key;
	}

	private static String salt() {
		key();
		return salt;
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(out.toByteArray(), StandardCharsets.US_ASCII).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
			}
		}
		return form;
	}

	private static String decode(String s) throws UnsupportedEncodingException {
		return URLDecoder.decode(s, "UTF-8");
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
