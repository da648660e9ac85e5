// Stand-in for the platform's server (which can't be had here): answers the client's m/a requests from
// catalogue.json beside it and keeps each device's account state in memory.
//
// POST /api (form, UTF-8): m, a, deviceid, ... -> {"c":0,"exp":"","data":...}, errors {"c":<0,"exp":"中文 / English","data":null}.
// GET /img/<name>.png (anything after the name is ignored): a 16x16 PNG of one colour taken from the name.
// GET /promotion?id=N: a small HTML page of catalogue.json's promotions.
// Requests beyond the plain m/a lists:
//  - User/check_is_verify: verify=1 when nothing is bound yet or a password is set (type is not needed).
//  - User/info: has_password is a boolean; avatar is a picture URL.
//  - Game/start: payment_type says how the start is paid: 4 owned, 0 trial (takes all trial time left), 1 lab game
//    (category 2: free, or its coin per play), 2 the game's free charge point, else its coin per play. A payment that
//    can't be had gives -3001 (-1001 too little coin). Each start opens a room (listed by Game/sessions, joined
//    through Game/join_room) unless join=1: then the player joins the open room of this game named by room (-3002
//    otherwise), pays nothing and opens none.
//    Reply: ip, port, codec, payment, and for a new room session_id (= room), room, pass2; a new room of a game with
//    save_enabled=1 records a new save. A server with no free slots answers a start that opens a room with
//    {"queue":3}; each Game/queue takes one off, at 0 it starts as above. A server whose state is not 2 gives -3004.
//  - GameList/*: a lab game (category 2) is never expired: it is played without buying.
//  - money/purchase: a free point (coin 0 and gold 0) may be taken once (-5540, exp is the whole text); a point with
//    price 0 in the chosen money and a price in the other gives -100; more than 366 days owned gives -1110, data =
//    days already owned. data on success = the new balance of the money used.
//  - money/recharge: needs paid=1 (-4002), bonus_id of gold_offers (-4001). GameList/game_list ignores sort.
//  - Anony/mobile_flow: enough when the account's flow (MB) is at least 100.
//  - Error codes: -100 bad parameter, -101 unknown m/a, -3000 unknown game, -2003 account bound elsewhere,
//    -2004 wrong code, -3003 unknown server, -3005 not queued.
// Test accessors: account(deviceId) (made on first sight), registered() (the catalogue's account), public accounts,
// devices, sessions (room -> {room, user_id, game_id, game_name, nickname, pass2, server_id, save_id, serial_id});
// Account's public fields may be read and set.
package stubs.platform;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubs.stream.StreamServer;

public class PlatformServer {
	private static final long LIMIT = 366L * 86400;
	private static StreamServer stream;
	private final HttpServer http;
	private final JsonObject cat;
	private final Random random = new SecureRandom();
	public final List<Account> accounts = new ArrayList<>();
	public final Map<String, Account> devices = new HashMap<>();
	public final Map<String, JsonObject> sessions = new LinkedHashMap<>();
	private int nextUser = 100001, nextSave = 1000, nextRoom = 1;

	static class ApiError extends RuntimeException {
		final int c;
		final JsonElement data;

		ApiError(int c, String exp, JsonElement data) {
			super(exp);
			this.c = c;
			this.data = data;
		}
	}

	private PlatformServer(int port) throws IOException {
		cat = JsonParser.parseReader(new InputStreamReader(
				PlatformServer.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement e : cat.getAsJsonArray("accounts")) {
			JsonObject o = e.getAsJsonObject();
			Account a = newAccount(o);
			a.phone = o.get("phone").getAsString();
			a.mail = o.get("mail").getAsString();
			a.password = o.get("password").getAsString();
			for (Map.Entry<String, JsonElement> d : o.getAsJsonObject("owned_days").entrySet()) {
				a.deadline.put(Integer.parseInt(d.getKey()), now() + d.getValue().getAsLong() * 86400);
			}
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/api", this::api);
		http.createContext("/img/", this::img);
		http.createContext("/promotion", this::promotion);
		http.start();
	}

	public static PlatformServer start(int port) {
		try {
			return new PlatformServer(port);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] args) {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8418).url());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return base() + "/api";
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized Account account(String deviceId) {
		Account a = devices.get(deviceId);
		if (a == null) {
			a = newAccount(cat.getAsJsonObject("visitor"));
			a.nickname += a.user_id % 10000;
			devices.put(deviceId, a);
		}
		return a;
	}

	public Account registered() {
		return accounts.get(0);
	}

	private String base() {
		return "http://127.0.0.1:" + port();
	}

	private Account newAccount(JsonObject o) {
		Account a = new Account();
		a.user_id = nextUser++;
		a.nickname = o.get("nickname").getAsString();
		a.level = o.get("level").getAsInt();
		a.coin = o.get("coin").getAsInt();
		a.gold = o.get("gold").getAsInt();
		a.vip_level = o.get("vip_level").getAsInt();
		a.unread = o.get("unread").getAsInt();
		a.flow = o.get("flow").getAsInt();
		a.logintoken = token();
		for (JsonElement s : cat.getAsJsonArray("saves")) {
			a.saves.add(s.getAsJsonObject().deepCopy());
		}
		accounts.add(a);
		return a;
	}

	private String token() {
		return Long.toHexString(random.nextLong());
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static ApiError err(int c, String exp) {
		return new ApiError(c, exp, null);
	}

	private static String need(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null || v.isEmpty()) {
			throw err(-100, "参数错误 / bad parameter: " + key);
		}
		return v;
	}

	private static int num(Map<String, String> p, String key) {
		try {
			return Integer.parseInt(need(p, key));
		} catch (NumberFormatException e) {
			throw err(-100, "参数错误 / bad parameter: " + key);
		}
	}

	private static int i(JsonObject o, String key) {
		return o.get(key).getAsInt();
	}

	private static String s(JsonObject o, String key) {
		return o.get(key).getAsString();
	}

	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int k = 0; k < kv.length; k += 2) {
			Object v = kv[k + 1];
			o.add((String) kv[k], v instanceof JsonElement ? (JsonElement) v
					: v instanceof Number ? new JsonPrimitive((Number) v)
					: v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
		}
		return o;
	}

	private void api(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		JsonObject r;
		try {
			JsonElement data;
			synchronized (this) {
				data = handle(p);
			}
			r = obj("c", 0, "exp", "", "data", data);
		} catch (ApiError e) {
			r = obj("c", e.c, "exp", e.getMessage(), "data", e.data == null ? JsonNull.INSTANCE : e.data);
		}
		String body = r.toString().replace("\"/img/", "\"" + base() + "/img/")
				.replace("\"/promotion", "\"" + base() + "/promotion");
		send(ex, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private JsonElement handle(Map<String, String> p) {
		Account a = account(need(p, "deviceid"));
		String ma = p.get("m") + "/" + p.get("a");
		switch (ma) {
		case "User/info":
			return info(a);
		case "User/check_is_verify":
			return obj("verify", (a.phone.isEmpty() && a.mail.isEmpty()) || !a.password.isEmpty() ? 1 : 0);
		case "User/send_code":
			return sendCode(a, p);
		case "User/bind":
			if (a.lastCode == null || !a.lastCode.equals(p.get("code"))
					|| !(p.get("type") + ":" + p.get("account")).equals(a.codeTarget)) {
				throw err(-2004, "验证码错误 / wrong code");
			}
			if ("phone".equals(p.get("type"))) {
				a.phone = p.get("account");
			} else {
				a.mail = p.get("account");
			}
			a.lastCode = null;
			return info(a);
		case "User/bind_wx":
			String wx = need(p, "wx_id");
			for (Account o : accounts) {
				if (o != a && wx.equals(o.wx_id)) {
					throw err(-2003, "该微信已绑定其他账号 / WeChat bound to another account");
				}
			}
			a.wx_id = wx;
			a.wx_nickname = p.getOrDefault("wx_nickname", "");
			return info(a);
		case "User/set_pwd":
			if (!a.password.equals(p.getOrDefault("old_pwd", ""))) {
				throw err(-2001, "原密码错误 / wrong old password");
			}
			if (need(p, "new_pwd").length() < 6) {
				throw err(-100, "密码至少6位 / password shorter than 6");
			}
			a.password = p.get("new_pwd");
			return new JsonObject();
		case "User/login":
			return login(p);
		case "User/logout":
			devices.remove(p.get("deviceid"));
			return info(account(p.get("deviceid")));
		case "Message/unread":
			return obj("count", a.unread);
		case "GameList/categories":
			return obj("categories", cat.get("categories"));
		case "GameList/recommend":
			return obj("recommends", cat.get("recommends"));
		case "GameList/played": {
			JsonArray list = new JsonArray();
			for (int id : a.played) {
				JsonObject g = game(id);
				list.add(obj("game_id", id, "game_name", s(g, "game_name"), "pic", s(g, "title_pic")));
			}
			return obj("games", list);
		}
		case "GameList/game_list": {
			int catId = num(p, "cat_id");
			JsonArray list = new JsonArray();
			for (JsonElement e : cat.getAsJsonArray("games")) {
				if (catId == 0 || i(e.getAsJsonObject(), "category") == catId) {
					list.add(detail(a, e.getAsJsonObject()));
				}
			}
			return obj("games", list);
		}
		case "GameList/game_info":
		case "GameList/game_info_ex":
			return detail(a, game(num(p, "gameid")));
		case "RankList/get_ranklist_by_game_id":
			return ranks(num(p, "game_id"));
		case "RankList/history": {
			int id = num(p, "gameid");
			JsonArray list = new JsonArray();
			for (JsonObject h : a.history) {
				if (i(h, "game_id") == id) {
					list.add(h);
				}
			}
			return obj("list", list);
		}
		case "money/purchase":
			return purchase(a, p);
		case "money/bonus_gold":
			return obj("list", cat.get("gold_offers"));
		case "money/recharge": {
			if (!"1".equals(p.get("paid"))) {
				throw err(-4002, "未支付 / not paid");
			}
			int id = num(p, "bonus_id");
			for (JsonElement e : cat.getAsJsonArray("gold_offers")) {
				if (i(e.getAsJsonObject(), "id") == id) {
					a.gold += i(e.getAsJsonObject(), "gold");
					return info(a);
				}
			}
			throw err(-4001, "充值项不存在 / unknown offer");
		}
		case "GameSave/last_save": {
			List<JsonObject> saves = saves(a, num(p, "gameid"));
			if (saves.isEmpty()) {
				return new JsonObject();
			}
			JsonObject last = saves.get(0);
			return obj("save_id", last.get("save_id"), "serial_id", last.get("serial_id"));
		}
		case "GameSave/list": {
			JsonArray list = new JsonArray();
			saves(a, num(p, "gameid")).forEach(list::add);
			return obj("saves", list);
		}
		case "GameSave/check_result":
			return obj("result", !saves(a, num(p, "gameid")).isEmpty());
		case "Server/list":
			return obj("servers", cat.get("servers"));
		case "Game/check_server":
			return obj("state", server(num(p, "server_id")).get("state"));
		case "Game/free_trial":
			return obj("ok", trialLeft(a, game(num(p, "gameid"))) > 0);
		case "Game/start":
			return start(a, p);
		case "Game/queue":
			if (a.pending == null) {
				throw err(-3005, "没有在排队 / not queued");
			}
			if (--a.queue > 0) {
				return obj("queue", a.queue);
			}
			Map<String, String> q = a.pending;
			a.pending = null;
			return launch(a, q);
		case "Game/join_room": {
			JsonObject s = sessions.get(need(p, "room"));
			if (s == null) {
				throw err(-3002, "房间不存在 / unknown room");
			}
			return obj("ip", "127.0.0.1", "port", streamPort(), "codec", s(game(i(s, "game_id")), "codec"),
					"pass2", s.get("pass2"), "serial_id", s.get("serial_id"), "save_id", s.get("save_id"));
		}
		case "Game/sessions": {
			JsonArray list = new JsonArray();
			for (JsonObject s : sessions.values()) {
				list.add(obj("room", s.get("room"), "game_name", s.get("game_name"), "nickname", s.get("nickname"),
						"user_id", s.get("user_id")));
			}
			return obj("sessions", list);
		}
		case "Anony/report":
			a.reports++;
			return new JsonObject();
		case "Anony/mobile_tips":
			return obj("tipmessage", cat.get("mobile_tip"));
		case "Anony/mobile_flow":
			return obj("enough", a.flow >= 100);
		default:
			throw err(-101, "未知请求 / unknown request: " + ma);
		}
	}

	private JsonObject info(Account a) {
		return obj("user_id", a.user_id, "nickname", a.nickname, "level", a.level, "coin", a.coin, "gold", a.gold,
				"vip_level", a.vip_level, "avatar", "/img/avatar_" + a.user_id + ".png", "logintoken", a.logintoken,
				"account_id", String.valueOf(a.user_id), "phone", a.phone, "mail", a.mail, "wx_id", a.wx_id,
				"wx_nickname", a.wx_nickname, "has_password", !a.password.isEmpty(), "unread", a.unread,
				"single_game_mode", a.single_game_mode);
	}

	private JsonElement sendCode(Account a, Map<String, String> p) {
		String type = need(p, "type"), target = need(p, "account");
		if ("phone".equals(type) ? !target.matches("1\\d{10}") : !"mail".equals(type) || !target.matches("[^@\\s]+@[^@\\s]+")) {
			throw err(-100, "手机号或邮箱格式错误 / bad phone or mail");
		}
		for (Account o : accounts) {
			if (o != a && target.equals("phone".equals(type) ? o.phone : o.mail)) {
				throw err(-2003, "该账号已绑定其他用户 / bound to another account");
			}
		}
		a.lastCode = String.format("%06d", random.nextInt(1000000));
		a.codeTarget = type + ":" + target;
		System.out.println("[platform] code for " + target + ": " + a.lastCode);
		return new JsonObject();
	}

	private JsonElement login(Map<String, String> p) {
		String name = need(p, "account"), pwd = need(p, "pwd");
		for (Account o : accounts) {
			if ((name.equals(o.phone) || name.equals(o.mail)) && pwd.equals(o.password)) {
				o.logintoken = token();
				devices.put(p.get("deviceid"), o);
				return info(o);
			}
		}
		throw err(-2002, "账号或密码错误 / wrong account or password");
	}

	private JsonObject game(int id) {
		for (JsonElement e : cat.getAsJsonArray("games")) {
			if (i(e.getAsJsonObject(), "game_id") == id) {
				return e.getAsJsonObject();
			}
		}
		throw err(-3000, "游戏不存在 / unknown game " + id);
	}

	private JsonObject server(int id) {
		for (JsonElement e : cat.getAsJsonArray("servers")) {
			if (i(e.getAsJsonObject(), "server_id") == id) {
				return e.getAsJsonObject();
			}
		}
		throw err(-3003, "服务器不存在 / unknown server " + id);
	}

	private static int trialLeft(Account a, JsonObject g) {
		return a.trialLeft.getOrDefault(i(g, "game_id"), i(g, "trial_time"));
	}

	private static long deadline(Account a, JsonObject g) {
		return a.deadline.getOrDefault(i(g, "game_id"), 0L);
	}

	private JsonObject detail(Account a, JsonObject g) {
		JsonObject d = g.deepCopy();
		d.addProperty("expired", deadline(a, g) > now() || i(g, "category") == 2 ? 0 : 1);
		d.addProperty("deadline_time", deadline(a, g));
		d.addProperty("left_trial_time", trialLeft(a, g));
		return d;
	}

	private JsonElement ranks(int id) {
		game(id);
		List<JsonObject> rows = new ArrayList<>();
		JsonElement r = cat.getAsJsonObject("ranks").get(String.valueOf(id));
		if (r != null) {
			r.getAsJsonArray().forEach(e -> rows.add(e.getAsJsonObject()));
		}
		rows.sort((x, y) -> Long.compare(y.get("all_total_play_time").getAsLong(), x.get("all_total_play_time").getAsLong()));
		JsonArray list = new JsonArray();
		for (int k = 0; k < rows.size(); k++) {
			JsonObject o = rows.get(k);
			list.add(obj("position", k + 1, "nickname", o.get("nickname"), "level", o.get("level"),
					"avatar", "/img/rank_" + id + "_" + (k + 1) + ".png", "all_total_play_time", o.get("all_total_play_time"),
					"vip", i(o, "vip_level") == 1, "svip", i(o, "vip_level") >= 2));
		}
		return obj("list", list);
	}

	private JsonElement purchase(Account a, Map<String, String> p) {
		int id = num(p, "chargepointid");
		boolean coin = "coin".equals(need(p, "money"));
		if (!coin && !"gold".equals(p.get("money"))) {
			throw err(-100, "参数错误 / bad parameter: money");
		}
		for (JsonElement ge : cat.getAsJsonArray("games")) {
			JsonObject g = ge.getAsJsonObject();
			for (JsonElement ce : g.getAsJsonArray("chargepoints")) {
				JsonObject cp = ce.getAsJsonObject();
				if (i(cp, "chargepoint_id") != id) {
					continue;
				}
				int price = i(cp, coin ? "coin" : "gold");
				boolean free = i(cp, "coin") == 0 && i(cp, "gold") == 0;
				if (free && a.freeTaken.contains(id)) {
					throw err(-5540, "已领取过《" + s(g, "game_name") + "》的免费体验 / free point already taken");
				}
				if (!free && price == 0) {
					throw err(-100, "不支持此支付方式 / not sold for this money");
				}
				long from = Math.max(now(), deadline(a, g));
				if (from - now() + i(cp, "deadline_time_increase") > LIMIT) {
					throw new ApiError(-1110, "购买时长已达上限 / purchase limit reached",
							new JsonPrimitive((from - now()) / 86400));
				}
				if (coin ? a.coin < price : a.gold < price) {
					throw coin ? err(-1001, "游戏币不足 / too little coin") : err(-1002, "金币不足 / too little gold");
				}
				if (coin) {
					a.coin -= price;
				} else {
					a.gold -= price;
				}
				if (free) {
					a.freeTaken.add(id);
				}
				a.deadline.put(i(g, "game_id"), from + i(cp, "deadline_time_increase"));
				return new JsonPrimitive(coin ? a.coin : a.gold);
			}
		}
		throw err(-100, "计费点不存在 / unknown charge point " + id);
	}

	private String payment(Account a, JsonObject g, Map<String, String> p) {
		if ("1".equals(p.get("join"))) {
			JsonObject room = sessions.get(need(p, "room"));
			if (room == null || i(room, "game_id") != i(g, "game_id")) {
				throw err(-3002, "本游戏没有这个房间 / no such room of this game");
			}
			return "加入房间";
		}
		String type = need(p, "payment_type");
		boolean lab = type.equals("1") && i(g, "category") == 2;
		if (type.equals("4") && deadline(a, g) > now()) {
			return "已购买";
		}
		if (type.equals("0") && trialLeft(a, g) > 0) {
			return "试玩";
		}
		if (lab && i(g, "coin") == 0 || type.equals("2") && freePoint(g)) {
			return "免费";
		}
		if ((lab || type.equals("2")) && i(g, "coin") > 0) {
			if (a.coin < i(g, "coin")) {
				throw err(-1001, "游戏币不足 / too little coin");
			}
			return "游戏币";
		}
		throw err(-3001, "未购买该游戏且没有试玩时间 / game not owned and no trial left");
	}

	private static boolean freePoint(JsonObject g) {
		for (JsonElement e : g.getAsJsonArray("chargepoints")) {
			if (i(e.getAsJsonObject(), "coin") == 0 && i(e.getAsJsonObject(), "gold") == 0) {
				return true;
			}
		}
		return false;
	}

	private JsonElement start(Account a, Map<String, String> p) {
		JsonObject g = game(num(p, "gameid"));
		JsonObject srv = server(num(p, "server_id"));
		if (i(srv, "state") != 2) {
			throw err(-3004, "服务器维护中 / server unavailable");
		}
		payment(a, g, p);
		int busy = 0;
		for (JsonObject s : sessions.values()) {
			busy += i(s, "server_id") == i(srv, "server_id") ? 1 : 0;
		}
		if (busy >= i(srv, "slots") && !"1".equals(p.get("join"))) {
			a.pending = p;
			a.queue = 3;
			return obj("queue", a.queue);
		}
		return launch(a, p);
	}

	private JsonElement launch(Account a, Map<String, String> p) {
		JsonObject g = game(num(p, "gameid"));
		int id = i(g, "game_id");
		String pay = payment(a, g, p);
		if (pay.equals("试玩")) {
			a.trialLeft.put(id, 0);
		} else if (pay.equals("游戏币")) {
			a.coin -= i(g, "coin");
		}
		sessions.values().removeIf(s -> i(s, "user_id") == a.user_id);
		JsonObject reply = obj("ip", "127.0.0.1", "port", streamPort(), "codec", s(g, "codec"), "payment", pay);
		if (!"1".equals(p.get("join"))) {
			String room = String.valueOf(nextRoom++), pass2 = Integer.toString(100000 + random.nextInt(900000));
			sessions.put(room, obj("room", room, "user_id", a.user_id, "game_id", id, "game_name", s(g, "game_name"),
					"nickname", a.nickname, "pass2", pass2, "server_id", num(p, "server_id"),
					"save_id", p.containsKey("save_id") ? num(p, "save_id") : -1,
					"serial_id", p.containsKey("serial_id") ? num(p, "serial_id") : -1));
			reply.add("session_id", new JsonPrimitive(room));
			reply.add("room", new JsonPrimitive(room));
			reply.add("pass2", new JsonPrimitive(pass2));
			if (i(g, "save_enabled") == 1) {
				int n = saves(a, id).size() + 1;
				a.saves.add(obj("game_id", id, "save_id", nextSave++, "serial_id", n,
						"name", s(g, "game_name") + " 存档" + n, "time", now(), "is_host", num(p, "mode") >= 3));
			}
		}
		a.played.remove((Integer) id);
		a.played.addFirst(id);
		a.history.add(obj("game_id", id, "game_name", s(g, "game_name"), "time", now(), "result", pay));
		return reply;
	}

	private static List<JsonObject> saves(Account a, int gameId) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject s : a.saves) {
			if (i(s, "game_id") == gameId) {
				list.add(0, s);
			}
		}
		return list;
	}

	private static synchronized int streamPort() {
		if (stream == null) {
			try {
				stream = StreamServer.start(0);
			} catch (Exception e) {
				throw err(-3006, "串流服务不可用 / stream unavailable: " + e);
			}
		}
		return stream.port();
	}

	private void img(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring(5).split("[.@]")[0];
		int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < 16; y++) {
				z.write(0);
				for (int x = 0; x < 16; x++) {
					z.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		send(ex, "image/png", png.toByteArray());
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt(data.length);
		out.write(t);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}

	private void promotion(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		JsonElement promo = cat.getAsJsonObject("promotions").get(String.valueOf(p.get("id")));
		if (promo == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		String title = s(promo.getAsJsonObject(), "title");
		send(ex, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1><p>" + s(promo.getAsJsonObject(), "body") + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
	}
}
