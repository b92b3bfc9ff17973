// Stand-in for the app's backend, which cannot be had: one action of the server stand-in.
package com.obsalia.stub.server;

import com.alibaba.fastjson.JSONObject;

/**
 * One action of the stand-in. {@code req} is the request's JSON (the text after "key="); the return
 * value is the whole reply (a JSONObject, or a String sent as it is).
 */
public interface Handler {

	Object handle(JSONObject req, State st);

	/** An action of a logged-in account: {@code acc} is the account that the request's Token belongs to. */
	interface Authed {
		Object handle(JSONObject req, State st, JSONObject acc);
	}

	/** The action, run only for a valid Token; a wrong one answers "无效的Token". */
	static Handler authed(Authed action) {
		return (req, st) -> {
			JSONObject acc = st.checkToken(req);
			return acc == null ? badToken(req) : action.handle(req, st, acc);
		};
	}

	/** Success reply: Action echoed, Result "0". */
	static JSONObject ok(JSONObject req, Object data) {
		return reply(req, "0", "成功", data);
	}

	/** Failure reply: Action echoed, Result "1", the message shown to the user. */
	static JSONObject fail(JSONObject req, String message) {
		return reply(req, "1", message, null);
	}

	/** Reply of a request whose token is wrong. */
	static JSONObject badToken(JSONObject req) {
		return fail(req, State.BAD_TOKEN);
	}

	static JSONObject reply(JSONObject req, String result, String message, Object data) {
		JSONObject r = new JSONObject(true);
		r.put("Action", req.getString("Action"));
		r.put("Result", result);
		r.put("Message", message);
		r.put("Data", data);
		return r;
	}
}
