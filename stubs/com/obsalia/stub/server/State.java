// Stand-in for the app's backend, which cannot be had: the in-memory state of the server stand-in,
// seeded from stubs/server-data/seed.json.
package com.obsalia.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Accounts, tokens, SMS codes and the seed lists. Handlers run one at a time while holding this
 * object's lock; test code that changes the state from another thread does the same
 * ({@code synchronized (Server.state()) {...}} or a synchronized method here).
 */
public class State {

	public static final String BAD_TOKEN = "无效的Token";

	private static volatile JSONObject latestVersion;

	/** The whole seed, changed in place by the actions (lists by name: {@link #list}). */
	public final JSONObject seed;
	private final Map<String, String> tokens = new HashMap<String, String>(); // token -> Account
	private final Map<String, String> smsCodes = new HashMap<String, String>(); // phone -> code
	private final Random random = new Random();

	/** Reads seed.json, then each seed-AREA.json beside it (one per area; their top-level keys join the seed). */
	State(String seedFile) throws IOException {
		seed = read(Paths.get(seedFile));
		try (DirectoryStream<Path> areas = Files.newDirectoryStream(Paths.get(seedFile).getParent(), "seed-*.json")) {
			for (Path area : areas) {
				seed.putAll(read(area));
			}
		}
	}

	private static JSONObject read(Path file) throws IOException {
		return JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), Feature.OrderedField);
	}

	/** A list of the seed, such as "Accounts", "Products" or "Oils" (an empty list is added if missing). */
	public synchronized JSONArray list(String name) {
		JSONArray a = seed.getJSONArray(name);
		if (a == null) {
			a = new JSONArray();
			seed.put(name, a);
		}
		return a;
	}

	/** The account whose Account, Phone or one of whose card numbers is {@code login}; null if none. */
	public synchronized JSONObject account(String login) {
		if (login == null || login.isEmpty()) {
			return null;
		}
		for (Object o : list("Accounts")) {
			JSONObject a = (JSONObject) o;
			if (login.equals(a.getString("Account")) || login.equals(a.getString("Phone"))) {
				return a;
			}
			JSONArray cards = a.getJSONArray("Cards");
			for (int i = 0; cards != null && i < cards.size(); i++) {
				if (login.equals(cards.getJSONObject(i).getString("CardNo"))) {
					return a;
				}
			}
		}
		return null;
	}

	/** Entries of a seed list whose Account is the account's. */
	public synchronized List<JSONObject> mine(String list, JSONObject account) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : list(list)) {
			if (account.getString("Account").equals(((JSONObject) o).getString("Account"))) {
				rows.add((JSONObject) o);
			}
		}
		return rows;
	}

	/** The account's card of that number; null if it has none. */
	public static JSONObject card(JSONObject account, String cardNo) {
		JSONArray cards = account.getJSONArray("Cards");
		for (int i = 0; cards != null && i < cards.size(); i++) {
			if (cards.getJSONObject(i).getString("CardNo").equals(cardNo)) {
				return cards.getJSONObject(i);
			}
		}
		return null;
	}

	/** Makes a new token for the account; its earlier tokens stay valid while the server runs. */
	public synchronized String newToken(JSONObject account) {
		String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		tokens.put(token, account.getString("Account"));
		return token;
	}

	/** The account that the request's "Token" belongs to; null for a wrong token. */
	public synchronized JSONObject checkToken(JSONObject req) {
		String key = tokens.get(req.getString("Token"));
		return key == null ? null : account(key);
	}

	/** Makes up an SMS code for the phone and "sends" it: the log stands in for the phone. */
	public synchronized String sendSms(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("[stub-server] SMS to " + phone + ": 验证码 " + code);
		return code;
	}

	/** True if the code is the one last sent to the phone; a matching code is used up. */
	public synchronized boolean checkSms(String phone, String code) {
		if (code == null || !code.equals(smsCodes.get(phone))) {
			return false;
		}
		smsCodes.remove(phone);
		return true;
	}

	/** The code last sent to the phone and not yet used (what the user reads on the phone). */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/**
	 * Sets the newest release that CheckVersion offers to older clients (force "0" normal update,
	 * "1" forced update); null name: no newer release (the default).
	 */
	public static void setLatestVersion(String name, String force, String remark) {
		if (name == null) {
			latestVersion = null;
			return;
		}
		JSONObject v = new JSONObject(true);
		v.put("Name", name);
		v.put("Force", force);
		v.put("Remark", remark);
		latestVersion = v;
	}

	static JSONObject latestVersion() {
		return latestVersion;
	}
}
