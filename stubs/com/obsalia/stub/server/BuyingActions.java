// Stand-in for the app's backend, which cannot be had: the product, cart, order, payment-status, address, coupon and refuel-code actions.
package com.obsalia.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Products (seed "Products"), the cart ("Cart"), orders ("Orders": State "00" unpaid, "02" paid),
 * delivery addresses ("Addresses"), coupons ("Coupons") and refuel codes, each kept by the
 * account's "Account". An order whose State is not "00" (unpaid) is paid. Payment is billing: an order stays unpaid until a test calls
 * {@link #setPaid}. Trade numbers are all digits, as the seed's are, and are matched exactly.
 */
public class BuyingActions {
	/** The discount the cart takes off every order (the cart screen shows total minus 10). */
	static final double ORDER_DISCOUNT = 10;
	private static final int PAGE_SIZE = 10;
	private static final Random RANDOM = new Random();

	static void register(Map<String, Handler> m) {
		m.put("Product/GetList", BuyingActions::productList);
		m.put("Product/Details", BuyingActions::productDetails);
		m.put("ShoppingCart/Add", Handler.authed(BuyingActions::cartAdd));
		m.put("ShoppingCart/List", Handler.authed(BuyingActions::cartList));
		m.put("ShoppingCart/Remove", Handler.authed(BuyingActions::cartRemove));
		m.put("Buying/AddOrder", Handler.authed(BuyingActions::addOrder));
		m.put("Buying/Pay", BuyingActions::pay);
		m.put("Buying/WxPay", BuyingActions::wxPay);
		m.put("Buying/GetOrderStatus", BuyingActions::orderStatus);
		m.put("Buying/BindUserInfo", Handler.authed(BuyingActions::bindAddress));
		m.put("Business/OrderDetails", Handler.authed(BuyingActions::orderDetails));
		m.put("Account/Address", Handler.authed(BuyingActions::addresses));
		m.put("Account/AddAddress", Handler.authed(BuyingActions::addAddress));
		m.put("Account/RemoveAddress", Handler.authed(BuyingActions::removeAddress));
		m.put("Account/Coupon", Handler.authed(BuyingActions::coupons));
		m.put("QRCode/CreateCode", Handler.authed(BuyingActions::createCode));
		// older screens (Action only, fields at the root of the reply)
		m.put("GetData", BuyingActions::oldGetData);
		m.put("BuyCard", BuyingActions::buyCard);
		m.put("BuyOil", Handler.authed(BuyingActions::buyOil));
		m.put("GetOrderStatus", BuyingActions::oldOrderStatus);
		m.put("PayOrder", Handler.authed(BuyingActions::payOrder));
		m.put("GiveOil", BuyingActions::giveOil);
		m.put("BindUserInfo", BuyingActions::oldBindUserInfo);
		m.put("CardBalance", Handler.authed(BuyingActions::cardBalance));
		m.put("CreateQROrder", BuyingActions::createQrOrder);
		m.put("GetOrder", BuyingActions::getOrder);
	}

	/** Test code only: the order is paid (as the payment provider would report), its oil goes onto the card. */
	public static void setPaid(State st, String tradeNo) {
		synchronized (st) {
			JSONObject order = order(st, tradeNo, null);
			if (order == null || !"00".equals(order.getString("State"))) {
				throw new IllegalArgumentException("no unpaid order " + tradeNo);
			}
			order.put("State", "02");
			JSONObject acc = st.account(order.getString("Account"));
			JSONObject card = acc == null ? null : State.card(acc, order.getString("CardNo"));
			for (int i = 0; card != null && i < order.getJSONArray("Items").size(); i++) {
				JSONObject item = order.getJSONArray("Items").getJSONObject(i);
				JSONObject bal = balance(acc, item.getString("OilName"), card.getString("Province"));
				if (bal == null) {
					bal = new JSONObject(true);
					bal.put("OilName", item.getString("OilName"));
					bal.put("Province", card.getString("Province"));
					bal.put("AmountOfOil", "0.00");
					bal.put("LimitOfMonth", item.getString("Limit"));
					acc.getJSONArray("Balances").add(bal);
				}
				bal.put("AmountOfOil", money(num(bal.get("AmountOfOil")) + num(item.get("AmountOfOil"))));
			}
		}
	}

	// ---- products ----

	/** Page (10 a page) of the products matching Province (id or ""), Oil and Period (-1 = any, 0 = over 12 months). */
	static Object productList(JSONObject req, State st) {
		String province = str(req.getString("Province"));
		int oil = intOf(req.getString("Oil"), -1);
		int period = intOf(req.getString("Period"), -1);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Object o : st.list("Products")) {
			JSONObject p = (JSONObject) o;
			int pp = p.getIntValue("Period");
			if ((province.isEmpty() || province.equals(p.getString("Province")))
					&& (oil == -1 || oil == p.getIntValue("Oil"))
					&& (period == -1 || (period == 0 ? pp == 0 || pp > 12 : pp == period))) {
				found.add(p);
			}
		}
		int page = Math.max(1, intOf(req.getString("Page"), 1));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
			JSONObject p = found.get(i);
			JSONObject row = new JSONObject(true);
			row.put("Id", p.getIntValue("Id"));
			row.put("Name", p.getString("Name"));
			row.put("Amount", p.getString("Amount"));
			row.put("Coupon", p.getString("Coupon"));
			row.put("Image", p.getString("Image"));
			list.add(row);
		}
		JSONObject data = new JSONObject(true);
		data.put("TotalPage", Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE));
		data.put("List", list);
		return Handler.ok(req, data);
	}

	static Object productDetails(JSONObject req, State st) {
		JSONObject p = product(st, req.getString("Id"));
		if (p == null) {
			return Handler.fail(req, "商品不存在");
		}
		JSONObject d = new JSONObject(true);
		d.put("Name", p.getString("Name"));
		d.put("Number", String.format("YL%05d", p.getIntValue("Id")));
		d.put("OilName", oilName(st, p.getString("Oil")));
		d.put("Province", provinceName(st, p.getString("Province")));
		d.put("Period", periodText(p.getIntValue("Period")));
		d.put("AmountOfOil", p.getString("AmountOfOil"));
		d.put("Price", p.getString("Price"));
		d.put("Discount", p.getString("Discount"));
		d.put("TotalDiscount", money(num(p.get("Discount")) * num(p.get("AmountOfOil"))));
		d.put("Amount", p.getString("Amount"));
		d.put("Coupon", p.getString("Coupon"));
		d.put("LimitOfMonth", p.getString("LimitOfMonth"));
		JSONArray images = p.getJSONArray("Images");
		d.put("Images", images != null ? images : new JSONArray(Arrays.<Object>asList(p.getString("Image"))));
		return Handler.ok(req, d);
	}

	// ---- cart ----

	/**
	 * ProductId and Number, in the Province the user browsed (an unknown one counts as none): a row
	 * of the same product and province grows.
	 */
	static Object cartAdd(JSONObject req, State st, JSONObject acc) {
		JSONObject p = product(st, req.getString("ProductId"));
		if (p == null) {
			return Handler.fail(req, "商品不存在");
		}
		int number = intOf(req.getString("Number"), 0);
		if (number < 1) {
			return Handler.fail(req, "购买数量不正确");
		}
		String province = provinceName(st, req.getString("Province")).isEmpty() ? "" : req.getString("Province");
		for (JSONObject row : st.mine("Cart", acc)) {
			if (row.getIntValue("ProductId") == p.getIntValue("Id") && province.equals(row.getString("Province"))) {
				row.put("Number", row.getIntValue("Number") + number);
				return Handler.ok(req, null);
			}
		}
		JSONObject row = new JSONObject(true);
		row.put("Id", nextId(st.list("Cart")));
		row.put("Account", acc.getString("Account"));
		row.put("ProductId", p.getIntValue("Id"));
		row.put("Province", province);
		row.put("Number", number);
		st.list("Cart").add(row);
		return Handler.ok(req, null);
	}

	/** Data {ShoppingData[] (amounts for the row's Number), IsBuyCard ("1" if the account has a card)}. */
	static Object cartList(JSONObject req, State st, JSONObject acc) {
		JSONArray rows = new JSONArray();
		for (JSONObject row : st.mine("Cart", acc)) {
			JSONObject p = product(st, row.getString("ProductId"));
			int n = row.getIntValue("Number");
			JSONObject r = new JSONObject(true);
			r.put("Id", row.getIntValue("Id"));
			r.put("Name", p.getString("Name") + (n > 1 ? " ×" + n : ""));
			r.put("Limit", p.getString("LimitOfMonth"));
			r.put("Period", periodText(p.getIntValue("Period")));
			r.put("AmountOfOil", money(num(p.get("AmountOfOil")) * n));
			r.put("Coupon", money(num(p.get("Coupon")) * n));
			r.put("Amount", num(p.get("Amount")) * n);
			r.put("Discount", money(num(p.get("Discount")) * num(p.get("AmountOfOil")) * n));
			rows.add(r);
		}
		JSONArray cards = acc.getJSONArray("Cards");
		JSONObject data = new JSONObject(true);
		data.put("ShoppingData", rows);
		data.put("IsBuyCard", cards == null || cards.isEmpty() ? "0" : "1");
		return Handler.ok(req, data);
	}

	static Object cartRemove(JSONObject req, State st, JSONObject acc) {
		JSONObject row = mineById(st, "Cart", acc, req.getString("Id"));
		if (row == null) {
			return Handler.fail(req, "购物车中没有该商品");
		}
		st.list("Cart").remove(row);
		return Handler.ok(req, null);
	}

	// ---- orders and payment ----

	/**
	 * The cart rows Ids ("1,2") become one unpaid order; CouponId (optional) is used up, IsPhysical
	 * "00" electronic or "01" physical card. Data {TradeNo, Amount}.
	 */
	static Object addOrder(JSONObject req, State st, JSONObject acc) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String id : str(req.getString("Ids")).split(",")) {
			if (!id.trim().isEmpty()) {
				JSONObject row = mineById(st, "Cart", acc, id.trim());
				if (row == null) {
					return Handler.fail(req, "购物车中没有该商品");
				}
				rows.add(row);
			}
		}
		if (rows.isEmpty()) {
			return Handler.fail(req, "请选择要购买的商品");
		}
		String physical = str(req.getString("IsPhysical"));
		if (!physical.equals("00") && !physical.equals("01")) {
			return Handler.fail(req, "请选择卡类型");
		}
		JSONArray items = new JSONArray();
		double total = 0;
		for (JSONObject row : rows) {
			JSONObject p = product(st, row.getString("ProductId"));
			int n = row.getIntValue("Number");
			JSONObject item = new JSONObject(true);
			item.put("ProductId", p.getIntValue("Id"));
			item.put("Name", p.getString("Name"));
			item.put("Limit", p.getString("LimitOfMonth"));
			item.put("Oil", p.getString("Oil"));
			item.put("OilName", oilName(st, p.getString("Oil")));
			item.put("Province", row.getString("Province").isEmpty() ? p.getString("Province") : row.getString("Province"));
			item.put("Period", p.getIntValue("Period") == 0 ? "12以上" : p.getString("Period"));
			item.put("Price", p.getString("Price"));
			item.put("AmountOfOil", money(num(p.get("AmountOfOil")) * n));
			item.put("Amount", money(num(p.get("Amount")) * n));
			item.put("Number", n);
			items.add(item);
			total += num(p.get("Amount")) * n;
		}
		double couponAmount = 0;
		JSONObject coupon = null;
		if (!str(req.getString("CouponId")).isEmpty()) {
			coupon = mineById(st, "Coupons", acc, req.getString("CouponId"));
			if (coupon == null || coupon.getBooleanValue("Used")) {
				return Handler.fail(req, "优惠券不可用");
			}
			if (total < num(coupon.get("Min"))) {
				return Handler.fail(req, "订单金额未达到优惠券的使用条件");
			}
			couponAmount = num(coupon.get("Amount"));
		}
		JSONObject order = newOrder(st, acc.getString("Account"), "购卡", items);
		order.put("Amount", round(total - ORDER_DISCOUNT - couponAmount));
		order.put("Discount", ORDER_DISCOUNT);
		order.put("Coupon", couponAmount);
		order.put("IsPhysical", physical);
		order.put("CardNo", physical.equals("00") ? firstCardNo(acc) : "");
		if (coupon != null) {
			coupon.put("Used", true);
		}
		st.list("Cart").removeAll(rows);
		JSONObject data = new JSONObject(true);
		data.put("TradeNo", order.getString("OrderNo"));
		data.put("Amount", money(order.getDoubleValue("Amount")));
		return Handler.ok(req, data);
	}

	/**
	 * Starts paying an unpaid order with PayMode "02" (Kuaiqian) or "01" (UnionPay): a new payment
	 * serial number TN. Data {TradeNo, TN, CardNo (the card the oil goes onto), OilType}.
	 */
	static Object pay(JSONObject req, State st) {
		JSONObject acc = st.checkToken(req);
		JSONObject order = acc == null ? null : order(st, req.getString("TradeNo"), acc);
		if (acc == null || unpayable(order) != null) {
			return failWithData(req, acc == null ? State.BAD_TOKEN : unpayable(order));
		}
		String mode = str(req.getString("PayMode"));
		if (!mode.equals("01") && !mode.equals("02")) {
			return failWithData(req, "不支持的支付方式");
		}
		order.put("PayMode", mode);
		order.put("TN", newTn());
		JSONObject data = new JSONObject(true);
		data.put("TradeNo", order.getString("OrderNo"));
		data.put("TN", order.getString("TN"));
		data.put("CardNo", cardNoOf(order, acc));
		data.put("OilType", order.getJSONArray("Items").getJSONObject(0).getString("Oil"));
		return Handler.ok(req, data);
	}

	/** An unpaid order picked from the order list: Data {Amount, AmountOfOil, BuyCardState ("02" physical card)}. */
	static Object wxPay(JSONObject req, State st) {
		JSONObject acc = st.checkToken(req);
		JSONObject order = acc == null ? null : order(st, req.getString("TradeNo"), acc);
		if (acc == null || unpayable(order) != null) {
			return failWithData(req, acc == null ? State.BAD_TOKEN : unpayable(order));
		}
		JSONObject data = new JSONObject(true);
		data.put("Amount", money(order.getDoubleValue("Amount")));
		data.put("AmountOfOil", money(oilOf(order)));
		data.put("BuyCardState", "01".equals(order.getString("IsPhysical")) ? "02" : "01");
		return Handler.ok(req, data);
	}

	/** Data {Status}: "00" unpaid, "02" paid. */
	static Object orderStatus(JSONObject req, State st) {
		JSONObject order = order(st, req.getString("TradeNo"), null);
		if (order == null) {
			return failWithData(req, "订单不存在");
		}
		JSONObject data = new JSONObject(true);
		data.put("Status", "00".equals(order.getString("State")) ? "00" : "02");
		return Handler.ok(req, data);
	}

	/** The delivery address (AddressId) of a paid physical-card order. */
	static Object bindAddress(JSONObject req, State st, JSONObject acc) {
		JSONObject order = order(st, req.getString("TradeNo"), acc);
		if (order == null) {
			return Handler.fail(req, "订单不存在");
		}
		if ("00".equals(order.getString("State"))) {
			return Handler.fail(req, "订单尚未支付");
		}
		JSONObject address = mineById(st, "Addresses", acc, req.getString("AddressId"));
		if (address == null) {
			return Handler.fail(req, "收货地址不存在");
		}
		order.put("AddressId", address.getString("Id"));
		return Handler.ok(req, null);
	}

	/** Data[] {Name, Limit, OilName, Period, AmountOfOil, Amount}: the items of the order Id. */
	static Object orderDetails(JSONObject req, State st, JSONObject acc) {
		JSONObject order = mineById(st, "Orders", acc, req.getString("Id"));
		if (order == null) {
			return Handler.fail(req, "订单不存在");
		}
		JSONArray data = new JSONArray();
		for (Object o : order.getJSONArray("Items")) {
			JSONObject item = (JSONObject) o;
			JSONObject r = new JSONObject(true);
			for (String k : new String[] {"Name", "Limit", "OilName", "Period", "AmountOfOil", "Amount"}) {
				r.put(k, item.getString(k));
			}
			data.add(r);
		}
		return Handler.ok(req, data);
	}

	// ---- addresses and coupons ----

	static Object addresses(JSONObject req, State st, JSONObject acc) {
		JSONArray data = new JSONArray();
		for (JSONObject a : st.mine("Addresses", acc)) {
			JSONObject r = new JSONObject(true);
			r.put("Id", a.getIntValue("Id"));
			r.put("Name", a.getString("Name"));
			r.put("Phone", a.getString("Phone"));
			r.put("Address", a.getString("Province") + a.getString("City") + a.getString("Country") + a.getString("Address"));
			r.put("PostCode", a.getString("PostCode"));
			data.add(r);
		}
		return Handler.ok(req, data);
	}

	static Object addAddress(JSONObject req, State st, JSONObject acc) {
		String wrong = checkAddress(req, "Phone");
		if (wrong != null) {
			return Handler.fail(req, wrong);
		}
		JSONObject a = new JSONObject(true);
		a.put("Id", nextId(st.list("Addresses")));
		a.put("Account", acc.getString("Account"));
		for (String k : new String[] {"Name", "Phone", "Province", "City", "Country", "Address", "PostCode"}) {
			a.put(k, str(req.getString(k)).trim());
		}
		st.list("Addresses").add(a);
		return Handler.ok(req, null);
	}

	/** The message for a wrong delivery address, or null. */
	private static String checkAddress(JSONObject req, String phoneKey) {
		if (str(req.getString("Province")).isEmpty() || str(req.getString("City")).isEmpty()) {
			return "请选择省市";
		}
		if (str(req.getString("Address")).trim().isEmpty()) {
			return "请填写详细地址";
		}
		if (!str(req.getString("PostCode")).matches("\\d{6}")) {
			return "请填写6位邮政编码";
		}
		if (str(req.getString("Name")).trim().isEmpty()) {
			return "请填写收货人姓名";
		}
		if (!str(req.getString(phoneKey)).matches("1\\d{10}")) {
			return "请填写正确的手机号码";
		}
		return null;
	}

	static Object removeAddress(JSONObject req, State st, JSONObject acc) {
		JSONObject a = mineById(st, "Addresses", acc, req.getString("AddressId"));
		if (a == null) {
			return Handler.fail(req, "地址不存在");
		}
		st.list("Addresses").remove(a);
		return Handler.ok(req, null);
	}

	/** Data[] {Id, Amount, Remark}: the account's coupons not used yet. */
	static Object coupons(JSONObject req, State st, JSONObject acc) {
		JSONArray data = new JSONArray();
		for (JSONObject c : st.mine("Coupons", acc)) {
			if (!c.getBooleanValue("Used")) {
				JSONObject r = new JSONObject(true);
				r.put("Id", c.getIntValue("Id"));
				r.put("Amount", c.getString("Amount"));
				r.put("Remark", c.getString("Remark"));
				data.add(r);
			}
		}
		return Handler.ok(req, data);
	}

	// ---- refuel codes ----

	/** Data: a new 18-digit code of the account's active card, valid 5 minutes; earlier codes stop working. */
	static Object createCode(JSONObject req, State st, JSONObject acc) {
		JSONObject card = null;
		for (Object o : cards(acc)) {
			if ("1".equals(((JSONObject) o).getString("IsActived"))) {
				card = (JSONObject) o;
				break;
			}
		}
		if (card == null) {
			return Handler.fail(req, "您还没有已激活的油卡");
		}
		StringBuilder code = new StringBuilder("8");
		while (code.length() < 18) {
			code.append(RANDOM.nextInt(10));
		}
		JSONArray codes = st.list("RefuelCodes");
		for (Iterator<Object> it = codes.iterator(); it.hasNext();) {
			if (acc.getString("Account").equals(((JSONObject) it.next()).getString("Account"))) {
				it.remove();
			}
		}
		JSONObject c = new JSONObject(true);
		c.put("Code", code.toString());
		c.put("Account", acc.getString("Account"));
		c.put("CardNo", card.getString("CardNo"));
		c.put("ExpiresAt", System.currentTimeMillis() + 5 * 60 * 1000L);
		codes.add(c);
		return Handler.ok(req, code.toString());
	}

	// ---- older screens ----

	/** The older base-data request (ProvinceVersion, OilVersion...): the same reply as Common/GetData. */
	static Object oldGetData(JSONObject req, State st) {
		JSONObject typed = new JSONObject(req);
		typed.put("Type", "00");
		return CommonActions.getData(typed, st);
	}

	/**
	 * Older card purchase with the SMS code sent to CellPhoneNumber: OilType, PackageId (of the
	 * Province), Amount litres a card, Count cards. Root TradeNo and TN.
	 */
	static Object buyCard(JSONObject req, State st) {
		String phone = str(req.getString("CellPhoneNumber"));
		if (!phone.matches("1\\d{10}")) {
			return Handler.fail(req, "请输入合法手机号");
		}
		if (!st.checkSms(phone, req.getString("ValidationCode"))) {
			return Handler.fail(req, "验证码错误");
		}
		int count = intOf(req.getString("Count"), 0);
		JSONObject pack = pack(st, req.getString("Province"), req.getString("PackageId"));
		if (pack != null && "0".equals(pack.getString("PackageId")) && count > 2) {
			return Handler.fail(req, "0套餐最多购买2张");
		}
		JSONObject acc = st.account(phone);
		Object order = oldOrder(req, st, "购卡", acc == null ? phone : acc.getString("Account"), count, "");
		if (order instanceof String) {
			return Handler.fail(req, (String) order);
		}
		JSONObject reply = Handler.ok(req, null);
		reply.put("TradeNo", ((JSONObject) order).getString("OrderNo"));
		reply.put("TN", ((JSONObject) order).getString("TN"));
		return reply;
	}

	/** Older oil top-up of the account's card CardNo. Root Token, TradeNo and TN. */
	static Object buyOil(JSONObject req, State st, JSONObject acc) {
		JSONObject card = State.card(acc, req.getString("CardNo"));
		if (card == null) {
			return Handler.fail(req, "卡号不存在");
		}
		JSONObject copy = new JSONObject(req);
		copy.put("Province", req.getString("ProvinceId"));
		Object order = oldOrder(copy, st, "储油", acc.getString("Account"), 1, card.getString("CardNo"));
		if (order instanceof String) {
			return Handler.fail(req, (String) order);
		}
		JSONObject reply = Handler.ok(req, null);
		reply.put("Token", req.getString("Token"));
		reply.put("TradeNo", ((JSONObject) order).getString("OrderNo"));
		reply.put("TN", ((JSONObject) order).getString("TN"));
		return reply;
	}

	/** An unpaid order of the older screens, or the message of what is wrong. */
	private static Object oldOrder(JSONObject req, State st, String type, String account, int count, String cardNo) {
		String province = str(req.getString("Province"));
		JSONObject pack = pack(st, province, req.getString("PackageId"));
		if (pack == null) {
			return "请选择优惠套餐";
		}
		String price = null;
		for (Object o : st.list("OilPrices")) {
			JSONObject p = (JSONObject) o;
			if (province.equals(p.getString("ProvinceId")) && str(req.getString("OilType")).equals(p.getString("OilType"))) {
				price = p.getString("Price");
			}
		}
		if (price == null) {
			return "该省份暂无此油品";
		}
		int amount = intOf(req.getString("Amount"), 0);
		if (amount < intOf(pack.getString("Min"), 0) || count < 1) {
			return "请选择加油量和数量";
		}
		String packName = pack.getString("Name");
		double discount = num(packName.substring(0, packName.length() - 1)) * amount * count;
		double total = num(price) * amount * count;
		JSONObject item = new JSONObject(true);
		item.put("ProductId", 0);
		item.put("Name", provinceName(st, province) + oilName(st, req.getString("OilType")) + " " + type);
		item.put("Limit", str(req.getString("LimitationOfMonth")));
		item.put("Oil", req.getString("OilType"));
		item.put("OilName", oilName(st, req.getString("OilType")));
		item.put("Province", province);
		item.put("Period", pack.getString("Period"));
		item.put("Price", price);
		item.put("AmountOfOil", money(amount * count));
		item.put("Amount", money(total));
		item.put("Number", count);
		JSONArray items = new JSONArray();
		items.add(item);
		JSONObject order = newOrder(st, account, type, items);
		order.put("Amount", round(total - discount));
		order.put("Discount", round(discount));
		order.put("Coupon", 0.0);
		order.put("IsPhysical", "00");
		order.put("CardNo", cardNo);
		order.put("PayMode", str(req.getString("PayMode")));
		order.put("TN", newTn());
		order.put("City", str(req.getString("City")));
		order.put("Referrer", str(req.getString("SMCode")));
		return order;
	}

	/** Root OrderStatus in the older codes: "00" unpaid, "01" paid. */
	static Object oldOrderStatus(JSONObject req, State st) {
		JSONObject order = order(st, req.getString("TradeNo"), null);
		if (order == null) {
			return Handler.fail(req, "订单不存在");
		}
		JSONObject reply = Handler.ok(req, null);
		reply.put("OrderStatus", "00".equals(order.getString("State")) ? "00" : "01");
		return reply;
	}

	/** An unpaid order from the message list: root Token, TN, CardNo, Amount, AmountOfOil, OilType, Count. */
	static Object payOrder(JSONObject req, State st, JSONObject acc) {
		JSONObject order = order(st, req.getString("TradeNo"), acc);
		if (unpayable(order) != null) {
			return Handler.fail(req, unpayable(order));
		}
		order.put("PayMode", "01");
		order.put("TN", newTn());
		int count = 0;
		for (Object o : order.getJSONArray("Items")) {
			count += ((JSONObject) o).getIntValue("Number");
		}
		JSONObject reply = Handler.ok(req, null);
		reply.put("Token", req.getString("Token"));
		reply.put("TN", order.getString("TN"));
		reply.put("CardNo", cardNoOf(order, acc));
		reply.put("Amount", money(order.getDoubleValue("Amount")));
		reply.put("AmountOfOil", money(oilOf(order)));
		reply.put("OilType", order.getJSONArray("Items").getJSONObject(0).getString("Oil"));
		reply.put("Count", String.valueOf(count));
		return reply;
	}

	/** The extra litres (Amount) given once for a paid order. */
	static Object giveOil(JSONObject req, State st) {
		JSONObject order = order(st, req.getString("TradeNo"), null);
		if (order == null) {
			return Handler.fail(req, "订单不存在");
		}
		if ("00".equals(order.getString("State"))) {
			return Handler.fail(req, "订单尚未支付");
		}
		if (order.containsKey("GiftOil")) {
			return Handler.fail(req, "已领取过赠送油量");
		}
		order.put("GiftOil", money(num(req.get("Amount"))));
		return Handler.ok(req, null);
	}

	/** Older delivery address of a paid order, given in full (CellPhoneNumber). */
	static Object oldBindUserInfo(JSONObject req, State st) {
		JSONObject order = order(st, req.getString("TradeNo"), null);
		if (order == null) {
			return Handler.fail(req, "订单不存在");
		}
		if ("00".equals(order.getString("State"))) {
			return Handler.fail(req, "订单尚未支付");
		}
		String wrong = checkAddress(req, "CellPhoneNumber");
		if (wrong != null) {
			return Handler.fail(req, wrong);
		}
		JSONObject a = new JSONObject(true);
		for (String k : new String[] {"Name", "CellPhoneNumber", "Province", "City", "Country", "Address", "PostCode"}) {
			a.put(k, str(req.getString(k)).trim());
		}
		order.put("Delivery", a);
		return Handler.ok(req, null);
	}

	/** Root Balance (litres of OilType stored on the card CardNo), BalanceOfMonth (usable this month), Token. */
	static Object cardBalance(JSONObject req, State st, JSONObject acc) {
		JSONObject card = State.card(acc, req.getString("CardNo"));
		if (card == null) {
			return Handler.fail(req, "卡号不存在");
		}
		JSONObject bal = balance(acc, oilName(st, req.getString("OilType")), card.getString("Province"));
		double litres = bal == null ? 0 : num(bal.get("AmountOfOil"));
		JSONObject reply = Handler.ok(req, null);
		reply.put("Balance", money(litres));
		reply.put("BalanceOfMonth", money(bal == null ? 0 : Math.min(litres, num(bal.get("LimitOfMonth")))));
		reply.put("Token", req.getString("Token"));
		return reply;
	}

	/**
	 * Older refuelling order at a station: MoneyAmount yuan of OilType on the card CardNo (the
	 * screen sends the login, a card number or phone; a phone means the account's first card). The
	 * stored oil covers up to the monthly limit; Balance is the money left to pay at the station.
	 */
	static Object createQrOrder(JSONObject req, State st) {
		JSONObject acc = st.account(req.getString("CardNo"));
		if (acc == null || cards(acc).isEmpty()) {
			return Handler.fail(req, "卡号不存在");
		}
		JSONObject card = State.card(acc, req.getString("CardNo"));
		card = card != null ? card : cards(acc).getJSONObject(0);
		if (!"1".equals(card.getString("IsActived"))) {
			return Handler.fail(req, "该卡尚未激活");
		}
		double money = num(req.get("MoneyAmount"));
		if (money <= 0) {
			return Handler.fail(req, "请输入正确的加油金额");
		}
		double price = 0;
		for (Object o : st.list("OilPrices")) {
			JSONObject p = (JSONObject) o;
			if (card.getString("ProvinceId").equals(p.getString("ProvinceId"))
					&& str(req.getString("OilType")).equals(p.getString("OilType"))) {
				price = num(p.get("Price"));
			}
		}
		if (price <= 0) {
			return Handler.fail(req, "该省份暂无此油品");
		}
		JSONObject bal = balance(acc, oilName(st, req.getString("OilType")), card.getString("Province"));
		double stored = bal == null ? 0 : num(bal.get("AmountOfOil"));
		double limit = bal == null ? 0 : num(bal.get("LimitOfMonth"));
		double litres = money / price;
		double settled = Math.min(litres, Math.min(stored, limit));
		JSONObject order = new JSONObject(true);
		order.put("TradeNo", "Q" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
				+ String.format("%03d", st.list("QROrders").size() + 1));
		order.put("Account", acc.getString("Account"));
		order.put("CardNo", card.getString("CardNo"));
		order.put("OilType", req.getString("OilType"));
		order.put("MoneyAmount", money(money));
		st.list("QROrders").add(order);
		JSONObject reply = Handler.ok(req, null);
		reply.put("TradeNo", order.getString("TradeNo"));
		reply.put("Name", acc.getString("Name"));
		reply.put("DateCreated", now());
		reply.put("Price", price);
		reply.put("Balance", round(money - round(settled * price)));
		reply.put("Limitation", limit);
		reply.put("AmountDeducted", round(litres));
		reply.put("AmountSettled", round(settled));
		reply.put("MoneySettled", round(settled * price));
		return reply;
	}

	/**
	 * Older order query without login: the orders of the account of CellPhoneNumber (checked by the
	 * SMS code), of OrderNo if given, from BeginTime (yyyyMM or a date) on. Root List[].
	 */
	static Object getOrder(JSONObject req, State st) {
		String phone = str(req.getString("CellPhoneNumber"));
		if (!st.checkSms(phone, req.getString("ValidationCode"))) {
			return Handler.fail(req, "验证码错误");
		}
		JSONObject acc = st.account(phone);
		String orderNo = str(req.getString("OrderNo")).trim();
		String from = str(req.getString("BeginTime")).replaceAll("\\D", "");
		JSONArray list = new JSONArray();
		for (Object o : st.list("Orders")) {
			JSONObject order = (JSONObject) o;
			String account = order.getString("Account");
			String date = order.getString("DateTime").replaceAll("\\D", "");
			if ((account.equals(phone) || acc != null && account.equals(acc.getString("Account")))
					&& (orderNo.isEmpty() || orderNo.equals(order.getString("OrderNo")))
					&& date.compareTo(from) >= 0) {
				JSONObject item = order.getJSONArray("Items").getJSONObject(0);
				JSONObject r = new JSONObject(true);
				r.put("CardNo", str(order.getString("CardNo")));
				r.put("Date", order.getString("DateTime"));
				r.put("Status", "00".equals(order.getString("State")) ? "00" : "01");
				r.put("Loaction", provinceName(st, item.getString("Province")));
				r.put("NumberOfCard", item.getString("Number"));
				r.put("Period", item.getString("Period"));
				r.put("OilType", item.getString("OilName"));
				r.put("Amount", money(oilOf(order)));
				r.put("Price", item.getString("Price"));
				r.put("AccountPayable", money(order.getDoubleValue("Amount")));
				r.put("TradeNo", order.getString("OrderNo"));
				list.add(r);
			}
		}
		JSONObject reply = Handler.ok(req, null);
		reply.put("List", list);
		return reply;
	}

	// ---- helpers ----

	private static JSONObject newOrder(State st, String account, String type, JSONArray items) {
		JSONArray orders = st.list("Orders");
		int id = nextId(orders);
		JSONObject order = new JSONObject(true);
		order.put("Id", id);
		order.put("OrderNo", new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(new Date())
				+ String.format("%03d", id % 1000));
		order.put("Account", account);
		order.put("OrderType", type);
		order.put("State", "00");
		order.put("DateTime", now());
		order.put("TN", "");
		order.put("AddressId", "");
		order.put("Items", items);
		orders.add(order);
		return order;
	}

	/** The order of the trade number, of the account if one is given. */
	private static JSONObject order(State st, String tradeNo, JSONObject acc) {
		for (Object o : st.list("Orders")) {
			JSONObject order = (JSONObject) o;
			if (order.getString("OrderNo").equals(str(tradeNo))
					&& (acc == null || acc.getString("Account").equals(order.getString("Account")))) {
				return order;
			}
		}
		return null;
	}


	private static JSONObject mineById(State st, String list, JSONObject acc, String id) {
		for (JSONObject row : st.mine(list, acc)) {
			if (row.getString("Id").equals(str(id).trim())) {
				return row;
			}
		}
		return null;
	}

	private static int nextId(JSONArray list) {
		int id = 0;
		for (Object o : list) {
			id = Math.max(id, ((JSONObject) o).getIntValue("Id"));
		}
		return id + 1;
	}

	private static JSONObject product(State st, String id) {
		for (Object o : st.list("Products")) {
			if (((JSONObject) o).getString("Id").equals(str(id).trim())) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static JSONObject pack(State st, String province, String packageId) {
		for (Object o : st.list("Packages")) {
			JSONObject p = (JSONObject) o;
			if (p.getString("Id").equals(province) && p.getString("PackageId").equals(packageId)) {
				return p;
			}
		}
		return null;
	}

	private static JSONArray cards(JSONObject acc) {
		JSONArray cards = acc.getJSONArray("Cards");
		return cards == null ? new JSONArray() : cards;
	}


	private static String firstCardNo(JSONObject acc) {
		return cards(acc).isEmpty() ? "" : cards(acc).getJSONObject(0).getString("CardNo");
	}

	/** The order's card, else the account's first card (where the oil of an order goes). */
	private static String cardNoOf(JSONObject order, JSONObject acc) {
		String cardNo = str(order.getString("CardNo"));
		return cardNo.isEmpty() ? firstCardNo(acc) : cardNo;
	}

	private static JSONObject balance(JSONObject acc, String oilName, String provinceName) {
		JSONArray balances = acc.getJSONArray("Balances");
		if (balances == null) {
			acc.put("Balances", balances = new JSONArray());
		}
		for (Object o : balances) {
			JSONObject b = (JSONObject) o;
			if (b.getString("OilName").equals(oilName) && b.getString("Province").equals(provinceName)) {
				return b;
			}
		}
		return null;
	}

	private static double oilOf(JSONObject order) {
		double litres = 0;
		for (Object o : order.getJSONArray("Items")) {
			litres += num(((JSONObject) o).get("AmountOfOil"));
		}
		return litres;
	}

	/** The name of the oil of that Id; "" if none. */
	static String oilName(State st, String id) {
		for (Object o : st.list("Oils")) {
			if (((JSONObject) o).getString("Id").equals(id)) {
				return ((JSONObject) o).getString("Name");
			}
		}
		return "";
	}

	private static String provinceName(State st, String id) {
		for (Object o : st.list("Provinces")) {
			if (((JSONObject) o).getString("Id").equals(id)) {
				return ((JSONObject) o).getString("Name");
			}
		}
		return "";
	}

	private static String periodText(int period) {
		return period == 0 ? "12个月以上" : period + "个月";
	}

	/** Why the order can't be paid ("订单不存在", "订单已支付"); null for an unpaid order. */
	private static String unpayable(JSONObject order) {
		return order == null ? "订单不存在" : "00".equals(order.getString("State")) ? null : "订单已支付";
	}

	/** A failure whose Data is an empty object: the payment screens read Data before Result. */
	private static JSONObject failWithData(JSONObject req, String message) {
		return Handler.reply(req, "1", message, new JSONObject());
	}

	private static String newTn() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
				+ String.format("%07d", RANDOM.nextInt(10000000));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static int intOf(String s, int def) {
		try {
			return Integer.parseInt(str(s).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static double num(Object o) {
		try {
			return Double.parseDouble(String.valueOf(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}
}
