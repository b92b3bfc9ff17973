// Stand-in for the app's backend, which cannot be had: the "Common" actions of the server stand-in
// (base data, banners, version check, SMS codes).
package com.obsalia.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class CommonActions {

	static void register(Map<String, Handler> m) {
		m.put("Common/GetData", CommonActions::getData);
		m.put("Common/GetClientBanner", CommonActions::getClientBanner);
		m.put("Common/CheckVersion", CommonActions::checkVersion);
		m.put("Common/SendSms", CommonActions::sendSms);
		m.put("SendSms", CommonActions::sendSms); // older screens: CellPhoneNumber instead of Phone
	}

	/**
	 * Base data. Newer screens read Data.{Oils, Provinces, Banks, Periods, Resources}; older ones
	 * read the root {Oils, Provinces, Banks, Packages}.List of the same reply.
	 */
	static Object getData(JSONObject req, State st) {
		if (!"00".equals(req.getString("Type"))) {
			return Handler.fail(req, "不支持的数据类型");
		}
		JSONObject data = new JSONObject(true);
		for (String name : new String[] {"Oils", "Provinces", "Banks", "Periods"}) {
			data.put(name, st.list(name));
		}
		data.put("Resources", st.seed.getJSONObject("Resources"));
		JSONObject reply = Handler.ok(req, data);
		for (String name : new String[] {"Oils", "Provinces", "Banks", "Packages"}) {
			JSONObject old = new JSONObject(true);
			old.put("List", st.list(name));
			reply.put(name, old);
		}
		return reply;
	}

	/** The first Count banners ({Url, Link, Remark}); all of them without a Count. */
	static Object getClientBanner(JSONObject req, State st) {
		JSONArray all = st.list("Banners");
		int count = all.size();
		try {
			count = Math.min(count, Integer.parseInt(req.getString("Count")));
		} catch (NumberFormatException e) {
			// no or no numeric Count: all banners
		}
		return Handler.ok(req, new JSONArray(all.subList(0, Math.max(count, 0))));
	}

	/**
	 * Data {Force, Url, Name, Remark}: the release set by {@link State#setLatestVersion} if it is
	 * newer than the client's VersionCode, else all fields empty (up to date).
	 */
	static Object checkVersion(JSONObject req, State st) {
		JSONObject v = State.latestVersion();
		boolean newer = v != null && compareVersions(v.getString("Name"), req.getString("VersionCode")) > 0;
		JSONObject update = st.seed.getJSONObject("Update");
		JSONObject data = new JSONObject(true);
		data.put("Force", newer ? v.getString("Force") : "");
		data.put("Url", newer ? update.getString("Url") : "");
		data.put("Name", newer ? v.getString("Name") : "");
		data.put("Remark", !newer ? "" : v.getString("Remark") != null ? v.getString("Remark") : update.getString("Remark"));
		JSONObject reply = Handler.ok(req, data);
		reply.put("Message", newer ? "发现新版本" : "已经是最新版本");
		return reply;
	}

	/** Dotted version numbers compared part by part; a part that is not a number counts as 0. */
	static int compareVersions(String a, String b) {
		String[] pa = String.valueOf(a).split("\\.");
		String[] pb = String.valueOf(b).split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int d = Integer.compare(part(pa, i), part(pb, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Makes up a code for the phone (Phone, or CellPhoneNumber on older screens). */
	static Object sendSms(JSONObject req, State st) {
		String phone = req.containsKey("Phone") ? req.getString("Phone") : req.getString("CellPhoneNumber");
		if (phone == null || !phone.matches("1\\d{10}")) {
			return Handler.fail(req, "手机号码格式不正确");
		}
		st.sendSms(phone);
		return Handler.ok(req, null);
	}
}
