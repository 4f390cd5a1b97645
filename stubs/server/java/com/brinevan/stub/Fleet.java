/*
 * Stand-in for the fleet's servers, used by the tests and the start run: the endpoints the driver
 * app calls (logisoft-bgjxhv2, logisoft-eSSP, the uploaded pictures). Every answer is computed from
 * the live state (StubServer.data(), seeded from stubs/server/data.json) and requests change it.
 */
package com.brinevan.stub;

import com.brinevan.stub.StubServer.Req;
import com.brinevan.stub.StubServer.Res;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Fleet {
	private static final String DOWNLOAD = "http://bgapp.logisoft.example/logisoft-bgjxhv2/";
	private static final String PICS = "http://static.steel-portal.example/www/uploadfile/";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String[] TASK_FIELDS = { "taskId", "statusName", "waybillId", "goodsName", "startAddr",
			"endAddr", "vehicleNumber", "dispatchName", "dispatchMobile", "plannedUnit", "unitBrief" };
	private static final String[] STATION_FIELDS = { "goods_id", "store_id", "store_name", "oil_type",
			"oil_type_name", "unit_price", "provider_name" };

	private final JsonObject st;

	Fleet(JsonObject state) {
		st = state;
	}

	Res handle(Req r) {
		String p = r.path;
		if (p.equals("/logisoft-bgjxhv2/app") || p.equals("/logisoft-bgjxhv2/appPhoto")) {
			return app(r, p.endsWith("Photo"));
		} else if (p.equals("/logisoft-bgjxhv2/version.json")) {
			JsonObject o = ok();
			o.addProperty("curVer", s(st, "curVer"));
			o.addProperty("curVerUrl", DOWNLOAD + s(st, "apkFile"));
			return Res.json(o);
		} else if (p.equals("/logisoft-bgjxhv2/" + s(st, "apkFile"))) {
			return new Res(200, "application/vnd.android.package-archive", s(st, "apk").getBytes(UTF8));
		} else if (p.equals("/logisoft-bgjxhv2/zbCostMonthRPT_list.htm")) {
			return costPage(r.q("userId"));
		} else if (p.equals("/logisoft-eSSP/app") || p.equals("/logisoft-eSSP/appPhoto")) {
			return essp(r);
		} else if (p.equals("/logisoft-eSSP/driverOrderList.htm")) {
			return oilPage(r.q("sysUserId"), r.q("carNumber"));
		} else if (p.startsWith("/www/uploadfile/") && st.getAsJsonObject("files").has(p.substring(16))) {
			String name = p.substring(16);
			return new Res(200, name.endsWith(".png") ? "image/png" : "image/jpeg",
					Base64.getDecoder().decode(s(st.getAsJsonObject("files"), name)));
		}
		return Res.notFound(p);
	}

	// ---- logisoft-bgjxhv2/app?requestid=... (GET) and appPhoto?requestid=Sign (multipart)

	private Res app(Req r, boolean photo) {
		String id = r.q("requestid");
		if (!photo && "Login".equals(id)) {
			return login(r.q("username"), r.q("password"));
		}
		JsonObject d = null;
		for (JsonObject x : list("drivers")) {
			if (!s(x, "token").isEmpty() && s(x, "token").equals(r.q("token"))) {
				d = x;
			}
		}
		if (d == null || r.query.containsKey("userId") && !s(d, "userId").equals(r.q("userId"))) {
			return reply("timeout", "登录已失效，请重新登录");
		}
		if (photo) {
			return "Sign".equals(id) ? sign(r, d) : reply("false", "未知的请求：" + id);
		}
		if ("LoginOut".equals(id)) {
			d.addProperty("token", "");
			return Res.json(ok());
		} else if ("ChangePassword".equals(id)) {
			if (!s(d, "password").equals(r.q("oldPassword"))) {
				return reply("false", "原密码不正确");
			} else if (r.q("newPassword").isEmpty()) {
				return reply("false", "新密码不能为空");
			}
			d.addProperty("password", r.q("newPassword"));
			return Res.json(ok());
		} else if ("PersonalInfo".equals(id)) {
			return personalInfo(d);
		} else if ("Commuting".equals(id)) {
			return commuting(d, r.q("type"));
		} else if ("QueryInstructionsList".equals(id)) {
			JsonArray a = new JsonArray();
			for (JsonObject i : list("instructions")) {
				if (i.get("open").getAsBoolean()) {
					JsonObject c = i.deepCopy();
					c.remove("open");
					a.add(c);
				}
			}
			JsonObject o = ok();
			o.add("instructionsList", a);
			return Res.json(o);
		} else if ("CarsList".equals(id)) {
			JsonObject o = ok();
			if (d.has("cars")) {
				o.add("CarsList", d.getAsJsonArray("cars").deepCopy());
			}
			return Res.json(o);
		} else if ("SureOrders".equals(id)) {
			return sureOrders(d, r.q("instructionId"), r.q("vehicleId"), r.q("vehicleNumber"));
		} else if ("QueryMyTaskList".equals(id)) {
			JsonArray a = new JsonArray();
			for (JsonObject t : tasksOf(d, false)) {
				a.add(pick(t, TASK_FIELDS));
			}
			JsonObject o = ok();
			o.add("taskList", a);
			return Res.json(o);
		} else if ("Sign".equals(id)) {
			return sign(r, d);
		} else if ("OutputInfo".equals(id)) {
			return outputInfo(d, r.q("page"), r.q("size"));
		}
		return reply("false", "未知的请求：" + id);
	}

	private Res login(String username, String password) {
		for (JsonObject d : list("drivers")) {
			if (s(d, "username").equals(username) && s(d, "password").equals(password)) {
				d.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
				JsonObject o = ok();
				for (String k : new String[] { "userId", "userName", "token", "isPush", "transId", "transName",
						"userMobile" }) {
					if (d.has(k)) {
						o.addProperty(k, s(d, k));
					}
				}
				return Res.json(o);
			}
		}
		return reply("false", "用户名或密码错误");
	}

	private Res personalInfo(JsonObject d) {
		long ms = d.get("dutyMillis").getAsLong();
		if ("10".equals(s(d, "workType"))) {
			ms += System.currentTimeMillis() - d.get("dutySince").getAsLong();
		}
		BigDecimal weight = BigDecimal.ZERO;
		List<JsonObject> signed = tasksOf(d, true);
		for (JsonObject t : signed) {
			weight = weight.add(new BigDecimal(s(t, "weight")));
		}
		JsonObject o = ok();
		o.addProperty("userName", s(d, "userName"));
		o.addProperty("workTime", BigDecimal.valueOf(ms).divide(BigDecimal.valueOf(3600000), 1, RoundingMode.HALF_UP)
				.toPlainString());
		o.addProperty("train", String.valueOf(signed.size()));
		o.addProperty("weight", plain(weight));
		o.addProperty("workType", s(d, "workType"));
		return Res.json(o);
	}

	/** type 10 starts duty, 20 ends it (adding the hours on duty). */
	private Res commuting(JsonObject d, String type) {
		boolean on = "10".equals(s(d, "workType"));
		long now = System.currentTimeMillis();
		if ("10".equals(type)) {
			if (!on) {
				d.addProperty("dutySince", now);
			}
		} else if ("20".equals(type)) {
			if (on) {
				d.addProperty("dutyMillis", d.get("dutyMillis").getAsLong() + now - d.get("dutySince").getAsLong());
			}
		} else {
			return reply("false", "上下班类型不正确");
		}
		d.addProperty("workType", type);
		return Res.json(ok());
	}

	private Res sureOrders(JsonObject d, String instructionId, String vehicleId, String vehicleNumber) {
		JsonObject ins = find(list("instructions"), "instructionId", instructionId);
		if (ins == null) {
			return reply("false", "指令不存在");
		} else if (!ins.get("open").getAsBoolean()) {
			return reply("false", "该指令已被接单");
		}
		JsonObject car = find(objects(d.getAsJsonArray("cars")), "vehicleId", vehicleId);
		if (car == null) {
			return reply("false", "请选择本人名下的车辆");
		} else if (!vehicleNumber.isEmpty() && !noSpace(vehicleNumber).equals(noSpace(s(car, "vehicleNumber")))) {
			return reply("false", "车牌号与车辆不符");
		}
		long seq = nextSeq();
		JsonObject t = pick(ins, "goodsName", "startAddr", "endAddr", "dispatchName", "dispatchMobile", "plannedUnit",
				"unitBrief", "instructionId");
		t.addProperty("seq", seq);
		t.addProperty("taskId", "T" + seq);
		t.addProperty("waybillId", "YD" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + seq);
		t.addProperty("statusName", "已接单");
		t.addProperty("userId", s(d, "userId"));
		t.addProperty("vehicleId", s(car, "vehicleId"));
		t.addProperty("vehicleNumber", s(car, "vehicleNumber"));
		t.addProperty("price", s(ins, "settlePrice"));
		t.addProperty("signed", false);
		t.addProperty("weight", "");
		t.addProperty("signTime", 0);
		t.addProperty("signDate", "");
		t.add("photos", new JsonArray());
		st.getAsJsonArray("tasks").add(t);
		ins.addProperty("open", false);
		return Res.json(ok());
	}

	/** Signs one of the driver's unsigned tasks with its weight; the pictures of appPhoto are kept. */
	private Res sign(Req r, JsonObject d) {
		JsonObject t = find(tasksOf(d, false), "taskId", r.q("taskId"));
		if (t == null) {
			return reply("false", "任务不存在或已签收");
		}
		BigDecimal w = number(r.q("weight"));
		if (w == null || w.signum() <= 0) {
			return reply("false", "请输入正确的重量");
		}
		for (Object[] f : r.files) {
			String fn = (String) f[0];
			String ext = fn.lastIndexOf('.') >= 0 && fn.length() - fn.lastIndexOf('.') <= 5 ? fn.substring(fn
					.lastIndexOf('.')) : ".jpg";
			String name = s(t, "taskId") + "_" + (t.getAsJsonArray("photos").size() + 1) + ext;
			st.getAsJsonObject("files").addProperty(name, Base64.getEncoder().encodeToString((byte[]) f[1]));
			t.getAsJsonArray("photos").add(name);
		}
		long now = System.currentTimeMillis();
		t.addProperty("signed", true);
		t.addProperty("weight", plain(w));
		t.addProperty("signTime", now);
		t.addProperty("signDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now)));
		t.addProperty("statusName", "已签收");
		return Res.json(ok());
	}

	/** The driver's signed tasks, newest first, one page of them; outputAmount over all of them. */
	private Res outputInfo(JsonObject d, String page, String size) {
		List<JsonObject> signed = tasksOf(d, true);
		Collections.sort(signed, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				int c = Long.compare(b.get("signTime").getAsLong(), a.get("signTime").getAsLong());
				return c != 0 ? c : Long.compare(b.get("seq").getAsLong(), a.get("seq").getAsLong());
			}
		});
		int pg = Math.max(1, toInt(page, 1));
		int sz = Math.max(1, toInt(size, 10));
		BigDecimal total = BigDecimal.ZERO;
		JsonArray a = new JsonArray();
		for (int i = 0; i < signed.size(); i++) {
			JsonObject t = signed.get(i);
			BigDecimal amount = new BigDecimal(s(t, "weight")).multiply(new BigDecimal(s(t, "price")));
			total = total.add(amount);
			if (i >= (pg - 1) * sz && i < pg * sz) {
				JsonObject e = pick(t, "goodsName", "startAddr", "endAddr", "price", "taskId");
				e.addProperty("weightNew", s(t, "weight"));
				e.addProperty("amount", money(amount));
				e.addProperty("date", s(t, "signDate"));
				a.add(e);
			}
		}
		JsonObject o = ok();
		o.addProperty("outputAmount", money(total));
		o.addProperty("pagenum", String.valueOf((signed.size() + sz - 1) / sz));
		o.add("outputInfoList", a);
		return Res.json(o);
	}

	// ---- logisoft-eSSP/app and appPhoto (form or multipart with a requestParam JSON field)

	private Res essp(Req r) {
		String id = r.q("requestid").isEmpty() ? r.f("requestId") : r.q("requestid");
		JsonObject p;
		try {
			p = JsonParser.parseString(r.f("requestParam")).getAsJsonObject();
		} catch (RuntimeException e) {
			return reply("false", "请求参数不正确");
		}
		if ("ScanCode".equals(id)) {
			JsonObject station = find(list("stations"), "guid", s(p, "guid"));
			if (station == null) {
				return reply("false", "无效的加油站二维码");
			}
			JsonObject o = ok();
			for (String k : STATION_FIELDS) {
				o.addProperty(k, s(station, k));
			}
			return Res.json(o);
		} else if ("Registration".equals(id)) {
			JsonObject station = null;
			for (JsonObject x : list("stations")) {
				if (s(x, "store_id").equals(s(p, "store_id")) && s(x, "goods_id").equals(s(p, "goods_id"))) {
					station = x;
				}
			}
			BigDecimal volume = number(s(p, "weight"));
			if (station == null) {
				return reply("false", "加油站信息不正确");
			} else if (volume == null || volume.signum() <= 0) {
				return reply("false", "加油量不正确");
			}
			long seq = nextSeq();
			long now = System.currentTimeMillis();
			JsonObject g = pick(p, "userId", "user_name", "user_mobile", "plate_number", "trans_id", "trans_name");
			g.addProperty("id", "R" + seq);
			for (String k : STATION_FIELDS) {
				g.addProperty(k, s(station, k));
			}
			g.addProperty("volume", plain(volume));
			g.addProperty("amount", money(volume.multiply(new BigDecimal(s(station, "unit_price")))));
			g.addProperty("time", now);
			g.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)));
			g.addProperty("photo", "");
			if (!r.files.isEmpty()) {
				g.addProperty("photo", "oil_R" + seq + ".png");
				st.getAsJsonObject("files").addProperty("oil_R" + seq + ".png",
						Base64.getEncoder().encodeToString((byte[]) r.files.get(0)[1]));
			}
			st.getAsJsonArray("registrations").add(g);
			return Res.json(ok());
		}
		return reply("false", "未知的请求：" + id);
	}

	// ---- HTML pages

	/** The driver's fuel cost by month and car. */
	private Res costPage(String userId) {
		Map<String, BigDecimal[]> rows = new LinkedHashMap<String, BigDecimal[]>();
		for (JsonObject g : list("registrations")) {
			if (s(g, "userId").equals(userId)) {
				String key = s(g, "date").substring(0, 7) + "\t" + s(g, "plate_number");
				BigDecimal[] v = rows.get(key);
				if (v == null) {
					v = new BigDecimal[] { BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO };
					rows.put(key, v);
				}
				v[0] = v[0].add(BigDecimal.ONE);
				v[1] = v[1].add(new BigDecimal(s(g, "volume")));
				v[2] = v[2].add(new BigDecimal(s(g, "amount")));
			}
		}
		if (rows.isEmpty()) {
			return Res.html("单车成本", "<p>暂无加油记录</p>");
		}
		StringBuilder b = new StringBuilder("<table border=\"1\"><tr><th>月份</th><th>车牌</th><th>加油次数</th>"
				+ "<th>加油量(升)</th><th>油费(元)</th></tr>");
		BigDecimal total = BigDecimal.ZERO;
		for (Map.Entry<String, BigDecimal[]> e : rows.entrySet()) {
			String[] k = e.getKey().split("\t");
			BigDecimal[] v = e.getValue();
			b.append("<tr><td>").append(esc(k[0])).append("</td><td>").append(esc(k[1])).append("</td><td>")
					.append(v[0]).append("</td><td>").append(plain(v[1])).append("</td><td>").append(money(v[2]))
					.append("</td></tr>");
			total = total.add(v[2]);
		}
		return Res.html("单车成本", b.append("</table><p>合计：").append(money(total)).append("元</p>").toString());
	}

	/** The driver's registrations (of one car when carNumber is given), newest first. */
	private Res oilPage(String userId, String carNumber) {
		List<JsonObject> regs = new ArrayList<JsonObject>();
		for (JsonObject g : list("registrations")) {
			if (s(g, "userId").equals(userId)
					&& (carNumber.isEmpty() || noSpace(carNumber).equals(noSpace(s(g, "plate_number"))))) {
				regs.add(0, g);
			}
		}
		if (regs.isEmpty()) {
			return Res.html("加油记录", "<p>暂无加油记录</p>");
		}
		StringBuilder b = new StringBuilder("<table border=\"1\"><tr><th>时间</th><th>车牌</th><th>加油站</th>"
				+ "<th>油品</th><th>加油量(升)</th><th>单价(元/升)</th><th>金额(元)</th><th>照片</th></tr>");
		for (JsonObject g : regs) {
			b.append("<tr>");
			for (String k : new String[] { "date", "plate_number", "store_name", "oil_type_name", "volume",
					"unit_price", "amount" }) {
				b.append("<td>").append(esc(s(g, k))).append("</td>");
			}
			String photo = s(g, "photo");
			b.append("<td>").append(photo.isEmpty() ? "" : "<a href=\"" + PICS + photo + "\">查看</a>")
					.append("</td></tr>");
		}
		return Res.html("加油记录", b.append("</table>").toString());
	}

	// ---- helpers

	private static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("result", "true");
		o.addProperty("errorstr", "");
		return o;
	}

	private static Res reply(String result, String errorstr) {
		JsonObject o = new JsonObject();
		o.addProperty("result", result);
		o.addProperty("errorstr", errorstr);
		return Res.json(o);
	}

	private List<JsonObject> list(String key) {
		return objects(st.getAsJsonArray(key));
	}

	private static List<JsonObject> objects(JsonArray a) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : a) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	private List<JsonObject> tasksOf(JsonObject d, boolean signed) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject t : list("tasks")) {
			if (s(t, "userId").equals(s(d, "userId")) && t.get("signed").getAsBoolean() == signed) {
				l.add(t);
			}
		}
		return l;
	}

	private static JsonObject find(List<JsonObject> l, String key, String value) {
		for (JsonObject o : l) {
			if (s(o, key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static JsonObject pick(JsonObject from, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) {
			o.addProperty(k, s(from, k));
		}
		return o;
	}

	private static String s(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private long nextSeq() {
		long seq = st.get("seq").getAsLong() + 1;
		st.addProperty("seq", seq);
		return seq;
	}

	private static BigDecimal number(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static int toInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static String plain(BigDecimal b) {
		return b.signum() == 0 ? "0" : b.stripTrailingZeros().toPlainString();
	}

	private static String money(BigDecimal b) {
		return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String noSpace(String s) {
		return s.replace(" ", "");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
