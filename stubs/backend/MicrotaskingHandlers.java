// Stand-in for the app's backend (not rebuilt here): errand tasks (跑腿) and the shops they can be
// ordered from.
package backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;

/**
 * Older pname gateway, answers {status, result | desc}:
 * <ul>
 * <li>weirenwu_c by deal: add (a task of the logged-in user: content, send, receive, reward_type
 * 1 or 2 (a shop order: the shop's revenue_demands), reward, pay_first, lng/lat of the receive
 * address, limit_time in hours, pic a JSON list of Base64 pictures, shop_id for a shop order;
 * refused through the envelope's code and msg, 205 when the receive address has no position), get (the user's tasks newest first by page/pagelen; with id
 * that one task), cancel (id; only while the task waits for a courier);</li>
 * <li>business.shop.list (the seed's shops within radius_km of lng/lat, nearest first, whose name,
 * type or tags hold query; page_num/page_size), business.shop.tag (the tags of those shops, joined
 * by ","), business.shop.detail (shop_id or baidu_uid: its pictures).</li>
 * </ul>
 * Pictures are served as upload.* /weishop/NAME (the seed's logos and shop pictures, solid colour)
 * and /kuaidiyuan_weirenwu/NAME (the pictures posted with a task).
 */
class MicrotaskingHandlers {

	static final String SEP = "$%#";
	private static final Pattern SHOP_IMAGE = Pattern.compile("/weishop/([\\w.]+)");
	private static final Pattern TASK_IMAGE = Pattern.compile("/kuaidiyuan_weirenwu/([\\w.]+)");

	static void register() {
		BackendServer.PNAME.put("weirenwu_c", MicrotaskingHandlers::task);
		BackendServer.PNAME.put("business.shop.list", call -> older(MicrotaskingHandlers::shopList, call));
		BackendServer.PNAME.put("business.shop.tag", call -> older(MicrotaskingHandlers::shopTags, call));
		BackendServer.PNAME.put("business.shop.detail", call -> older(MicrotaskingHandlers::shopDetail, call));
	}

	private static Store store() {
		return BackendServer.store;
	}

	/** The handler's result as {status: success, result}, a refusal as {status: fail, desc}; an ended session stays a 401. */
	private static Object older(BackendServer.Handler h, Call call) throws Fail {
		Map<String, Object> data = new LinkedHashMap<>();
		try {
			data.put("status", "success");
			data.put("result", h.handle(call));
		} catch (Fail f) {
			if (f.code == 401) {
				throw f;
			}
			data.remove("result");
			data.put("status", "fail");
			data.put("desc", f.getMessage());
		}
		return data;
	}

	static Object task(Call call) throws Fail {
		switch (call.str("deal")) {
		case "add": {
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("status", "success");
			data.put("result", add(call));
			return data;
		}
		case "get":
			return older(MicrotaskingHandlers::get, call);
		case "cancel":
			return older(MicrotaskingHandlers::cancel, call);
		default:
			return older(c -> {
				throw new Fail(1, "未知操作:" + c.str("deal"));
			}, call);
		}
	}

	/** A new task; a refusal is thrown to the envelope, which is what the publishing form reads. */
	private static Object add(Call call) throws Fail {
		Store.User u = call.user();
		String content = call.str("content").trim();
		if (content.length() < 6) {
			throw new Fail(1, "需求或描述不能小于6个字符");
		}
		String type = call.str("reward_type");
		if (!type.equals("1") && !type.equals("2")) {
			throw new Fail(1, "跑腿费用类型必须选择一项");
		}
		if (call.str("receive").trim().isEmpty()) {
			throw new Fail(1, "收货地址不能为空");
		}
		double reward = number(call.str("reward").isEmpty() ? "0" : call.str("reward"), "奖励金额");
		double hours = number(call.str("limit_time"), "时限");
		if (reward < 0 || hours <= 0) {
			throw new Fail(1, "奖励金额或时限不正确");
		}
		try {
			Double.parseDouble(call.str("lat"));
			Double.parseDouble(call.str("lng"));
		} catch (NumberFormatException e) {
			throw new Fail(205, "无法确定收货地址的位置，请重新选择收货地址");
		}
		JsonNode shop = null;
		if (!call.str("shop_id").isEmpty()) {
			shop = shop(call.str("shop_id"));
			if (!shop.path("revenue_demands").asText().equals(type)) {
				throw new Fail(1, "该店铺不接受这种跑腿费用类型");
			}
		}
		Map<String, Object> t = new LinkedHashMap<>();
		String id = String.valueOf(store().tasks.size() + 1);
		t.put("id", id);
		t.put("user_id", u.id);
		t.put("mission", content);
		t.put("send", call.str("send"));
		t.put("receive", call.str("receive"));
		t.put("shop_id", shop == null ? "" : shop.path("shop_id").asText());
		t.put("shop_name", shop == null ? "" : shop.path("shop_name").asText());
		t.put("reward", String.format("%.2f", reward));
		t.put("reward_type", type);
		t.put("pay_first", call.str("pay_first").equals("y") ? "y" : "n");
		t.put("limit_time", call.str("limit_time"));
		t.put("lat", call.str("lat"));
		t.put("lng", call.str("lng"));
		t.put("state", "wait");
		t.put("wduser_mobile", "");
		StringBuilder pic = new StringBuilder();
		if (!call.str("pic").isEmpty()) {
			try {
				JsonNode pics = BackendServer.JSON.readTree(call.str("pic"));
				for (int i = 0; i < pics.size(); i++) {
					String name = "wr" + id + "_" + (i + 1) + ".jpg";
					store().taskImages.put(name, Base64.getDecoder().decode(pics.get(i).asText()));
					pic.append(SEP).append(name);
				}
			} catch (IOException | IllegalArgumentException e) {
				throw new Fail(1, "图片格式不正确");
			}
		}
		t.put("pic", pic.toString());
		t.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		store().tasks.add(t);
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("id", id);
		return r;
	}

	private static double number(String s, String what) throws Fail {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			throw new Fail(1, what + "不正确");
		}
	}

	/** The user's tasks newest first, a page of them; with id only that task. */
	private static Object get(Call call) throws Fail {
		Store.User u = call.user();
		List<Object> list = new ArrayList<>();
		if (!call.str("id").isEmpty()) {
			list.add(find(u, call.str("id")));
		} else {
			List<Map<String, Object>> mine = new ArrayList<>();
			for (Map<String, Object> t : store().tasks) {
				if (t.get("user_id").equals(u.id)) {
					mine.add(0, t);
				}
			}
			int len = (int) number(call.str("pagelen"), "pagelen");
			int from = ((int) number(call.str("page"), "page") - 1) * len;
			list.addAll(mine.subList(Math.min(from, mine.size()), Math.min(from + len, mine.size())));
		}
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("retArr", list);
		return r;
	}

	private static Object cancel(Call call) throws Fail {
		Map<String, Object> t = find(call.user(), call.str("id"));
		if (!"wait".equals(t.get("state"))) {
			throw new Fail(1, "cancel".equals(t.get("state")) ? "任务已取消过了" : "任务已有人接单，不能取消");
		}
		t.put("state", "cancel");
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("id", t.get("id"));
		return r;
	}

	private static Map<String, Object> find(Store.User u, String id) throws Fail {
		for (Map<String, Object> t : store().tasks) {
			if (t.get("id").equals(id) && t.get("user_id").equals(u.id)) {
				return t;
			}
		}
		throw new Fail(1, "该任务不存在");
	}

	/** A courier takes a waiting task. */
	static boolean take(String id, String courierMobile) {
		for (Map<String, Object> t : store().tasks) {
			if (t.get("id").equals(id) && "wait".equals(t.get("state"))) {
				t.put("state", "pickup");
				t.put("wduser_mobile", courierMobile);
				return true;
			}
		}
		return false;
	}

	private static JsonNode shop(String id) throws Fail {
		for (JsonNode s : Seed.get("shops").path("list")) {
			if (s.path("shop_id").asText().equals(id) || s.path("baidu_uid").asText().equals(id)) {
				return s;
			}
		}
		throw new Fail(1, "该店铺不存在");
	}

	/** The shops within radius of lng/lat, nearest first, with their distance in metres. */
	private static List<Map<String, Object>> near(Call call) throws Fail {
		double lat;
		double lng;
		try {
			lat = Double.parseDouble(call.str("lat"));
			lng = Double.parseDouble(call.str("lng"));
		} catch (NumberFormatException e) {
			throw new Fail(1, "无法获取您的位置，请先定位");
		}
		double radius = Seed.get("shops").path("radius_km").asDouble() * 1000;
		List<Map<String, Object>> list = new ArrayList<>();
		for (JsonNode s : Seed.get("shops").path("list")) {
			double d = CourierHandlers.distance(lat, lng, s.path("lat").asDouble(), s.path("lng").asDouble());
			if (d <= radius) {
				Map<String, Object> v = new LinkedHashMap<>();
				for (String k : new String[] { "shop_id", "baidu_uid", "shop_name", "shop_type", "shop_address", "cm_id", "phone",
						"cm_phone", "revenue_demands", "shop_desc" }) {
					v.put(k, s.path(k).asText());
				}
				v.put("shop_logo", s.path("logo").path("name").asText());
				v.put("service_times", String.valueOf(s.path("service_times").asInt() + done(s.path("shop_id").asText())));
				v.put("distance", String.valueOf(Math.round(d)));
				v.put("tags", s.path("tags"));
				list.add(v);
			}
		}
		list.sort(Comparator.comparingLong(v -> Long.parseLong((String) v.get("distance"))));
		return list;
	}

	/** The tasks ordered from the shop that were not cancelled. */
	private static int done(String shopId) {
		int n = 0;
		for (Map<String, Object> t : store().tasks) {
			if (shopId.equals(t.get("shop_id")) && !"cancel".equals(t.get("state"))) {
				n++;
			}
		}
		return n;
	}

	private static Object shopList(Call call) throws Fail {
		String query = call.str("query").trim();
		List<Map<String, Object>> hits = new ArrayList<>();
		for (Map<String, Object> v : near(call)) {
			String text = v.get("shop_name") + " " + v.get("shop_type") + " " + v.get("tags");
			if (query.isEmpty() || text.contains(query)) {
				v.remove("tags");
				hits.add(v);
			}
		}
		int size = (int) number(call.str("page_size"), "page_size");
		int from = ((int) number(call.str("page_num"), "page_num") - 1) * size;
		Map<String, Object> page = new LinkedHashMap<>();
		page.put("data", new ArrayList<>(hits.subList(Math.min(from, hits.size()), Math.min(from + size, hits.size()))));
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("retArr", page);
		return r;
	}

	private static Object shopTags(Call call) throws Fail {
		Set<String> tags = new LinkedHashSet<>();
		for (Map<String, Object> v : near(call)) {
			for (JsonNode t : (JsonNode) v.get("tags")) {
				tags.add(t.asText());
			}
		}
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("retStr", String.join(",", tags));
		return r;
	}

	private static Object shopDetail(Call call) throws Fail {
		JsonNode s = shop(call.str("shop_id").equals("0") ? call.str("baidu_uid") : call.str("shop_id"));
		List<Object> pics = new ArrayList<>();
		for (JsonNode p : s.path("pics")) {
			Map<String, Object> photo = new LinkedHashMap<>();
			photo.put("photo", p.path("name").asText());
			pics.add(photo);
		}
		Map<String, Object> detail = new LinkedHashMap<>();
		detail.put("shop_id", s.path("shop_id").asText());
		detail.put("shop_desc", s.path("shop_desc").asText());
		detail.put("shop_pic", pics);
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("retArr", detail);
		return r;
	}

	/** A shop picture of the seed (a solid PNG of its colour) or a posted task picture; null for other paths. */
	static byte[] image(String path) {
		Matcher m = TASK_IMAGE.matcher(path);
		if (m.matches()) {
			return store().taskImages.get(m.group(1));
		}
		m = SHOP_IMAGE.matcher(path);
		if (!m.matches()) {
			return null;
		}
		for (JsonNode s : Seed.get("shops").path("list")) {
			List<JsonNode> pics = new ArrayList<>();
			s.path("pics").forEach(pics::add);
			pics.add(s.path("logo"));
			for (JsonNode p : pics) {
				if (p.path("name").asText().equals(m.group(1))) {
					return png(p.path("color").asText());
				}
			}
		}
		return null;
	}

	private static byte[] png(String rgb) {
		BufferedImage img = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new Color(Integer.parseInt(rgb, 16)));
		g.fillRect(0, 0, 60, 40);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
