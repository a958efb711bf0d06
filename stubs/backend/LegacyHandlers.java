// Stand-in for the app's backend (not rebuilt here): what the older screens call: complaints, problem
// reports, courier details and invitations, branch matching, transit times and orders to a branch.
package backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;

/**
 * SOAP (dts.php, answered with the whole response body {status, data | desc, ...}; the user comes in
 * the body, no session): cjrecord.del, user.favorites.account (show_really_details, is_favorites,
 * add_favorites, del_favorites, invite_account; the favourites are those of favorites_account/entry),
 * data.process (type ProcessTousu: a complaint about a branch, with an optional Base64 photo),
 * tousu.list, tousu.detail, tousu.del, tousu.clear.unread, message.opinion.
 * <p>
 * pname gateway ({status, result | desc}): call.tongji (the counts of call_tongji), cm_service,
 * comment.list, comment.add (answers the text to show), usercall.feedback.add.
 * <p>
 * sname gateway: shop_match/get (seed branches of area_id, by brand and by the streets a typed address
 * names; with aging=1 the match result comes under "result" beside the days per brand), shixiao/aging
 * (days left from the branch the parcel is at to area_id, counted from the time of the last record),
 * order/add (an order to a branch), order/add2cm (an order to a courier), order/getlist, order/del,
 * order/cancel (the user's orders of OrderHandlers), liuyan/add (a new message thread of
 * MessageHandlers about an express number).
 * <p>
 * Complaint photos are served as upload.* /liuyan/NAME. A complaint waits (待处理) until its branch
 * answers it (BackendServer.answerComplaint); the answer is unread until the user opens the complaint.
 */
class LegacyHandlers {

	private static final Pattern PHOTO = Pattern.compile("/liuyan/(tousu_\\w+\\.jpg)");

	/** One complaint about a branch. */
	static class Complaint {
		String id;
		String uid;
		String shopId;
		String brand;
		String deliverNo;
		String content;
		String address;
		String mobile;
		String photo = "";
		String createTime;
		String status = "待处理";
		String shouliTime;
		String result;
		int unread;
		boolean deleted;
	}

	static class State {
		final List<Complaint> complaints = new ArrayList<>();
		final Map<String, byte[]> photos = new HashMap<>();
		/** What was posted to message.opinion and usercall.feedback.add, by name. */
		final Map<String, List<Map<String, Object>>> reports = new HashMap<>();
		/** user id + "/" + courier phone */
		final Set<String> invited = new HashSet<>();
		/** Comments on couriers by phone, newest first: {comment, add_datetime}. */
		final Map<String, List<Map<String, Object>>> comments = new HashMap<>();
		int nextId = 1;
	}

	static void register() {
		BackendServer.SOAP.put("cjrecord.del", LegacyHandlers::recordDelete);
		BackendServer.SOAP.put("user.favorites.account", LegacyHandlers::favorites);
		BackendServer.SOAP.put("data.process", LegacyHandlers::complain);
		BackendServer.SOAP.put("tousu.list", LegacyHandlers::complaintList);
		BackendServer.SOAP.put("tousu.detail", LegacyHandlers::complaintDetail);
		BackendServer.SOAP.put("tousu.del", LegacyHandlers::complaintDelete);
		BackendServer.SOAP.put("tousu.clear.unread", LegacyHandlers::complaintsRead);
		BackendServer.SOAP.put("message.opinion", call -> {
			report(call, "content", "请输入你的问题");
			return body("success");
		});
		BackendServer.PNAME.put("call.tongji", LegacyHandlers::callCount);
		BackendServer.PNAME.put("cm_service", LegacyHandlers::courierService);
		BackendServer.PNAME.put("comment.list", LegacyHandlers::commentList);
		BackendServer.PNAME.put("comment.add", LegacyHandlers::commentAdd);
		BackendServer.PNAME.put("usercall.feedback.add", call -> {
			report(call, "content", "反馈内容不能为空");
			return older("反馈成功");
		});
		BackendServer.SNAME.put("shop_match/get", LegacyHandlers::shopMatch);
		BackendServer.SNAME.put("shixiao/aging", LegacyHandlers::aging);
		BackendServer.SNAME.put("order/add", LegacyHandlers::orderToBranch);
		BackendServer.SNAME.put("order/add2cm", LegacyHandlers::orderToCourier);
		BackendServer.SNAME.put("order/getlist", LegacyHandlers::orderList);
		BackendServer.SNAME.put("order/del", LegacyHandlers::orderDelete);
		BackendServer.SNAME.put("order/cancel", call -> {
			OrderHandlers.cancel(call);
			return "success";
		});
		BackendServer.SNAME.put("liuyan/add", LegacyHandlers::message);
	}

	private static Store store() {
		return BackendServer.store;
	}

	private static State state() {
		return store().legacy;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static Map<String, Object> body(String status) {
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("status", status);
		return body;
	}

	/** The pname gateway's {status: success, result}. */
	private static Object older(Object result) {
		Map<String, Object> data = body("success");
		data.put("result", result);
		return data;
	}

	/** The user the SOAP body names. */
	private static Store.User user(String id) throws Fail {
		Store.User u = store().usersById.get(id);
		if (u == null) {
			throw new Fail(1, "请先登录");
		}
		return u;
	}

	/** The seeded courier (type cm) with this phone, or null. */
	private static JsonNode courier(String mobile) {
		for (JsonNode n : Seed.get("couriers").path("list")) {
			if ("cm".equals(n.path("type").asText()) && n.path("mobile").asText().equals(mobile)) {
				return n;
			}
		}
		return null;
	}

	private static JsonNode branch(String shopId) {
		for (JsonNode b : Seed.get("legacy").path("branches")) {
			if (b.path("shop_id").asText().equals(shopId)) {
				return b;
			}
		}
		return null;
	}

	/** The brand's route between the cities (first 4 digits) of two area ids, or null. */
	private static JsonNode route(String brand, String fromArea, String toArea) {
		if (fromArea.length() < 4 || toArea.length() < 4) {
			return null;
		}
		for (JsonNode r : Seed.get("legacy").path("routes")) {
			if (r.path("brand").asText().equals(brand) && r.path("from").asText().equals(fromArea.substring(0, 4))
					&& r.path("to").asText().equals(toArea.substring(0, 4))) {
				return r;
			}
		}
		return null;
	}

	/** cjrecord.del: delinfo "brand-no,brand-no" out of the user's express records. */
	static Object recordDelete(Call call) throws Fail {
		Store.User u = user(call.str("user"));
		List<ExpressHandlers.Record> records = store().express.records.getOrDefault(u.id, new ArrayList<>());
		for (String item : call.str("delinfo").split(",")) {
			int dash = item.indexOf('-');
			if (dash == -1) {
				throw new Fail(1, "参数错误");
			}
			records.removeIf(r -> r.brand.equals(item.substring(0, dash)) && r.no.equals(item.substring(dash + 1)));
		}
		return body("success");
	}

	static Object favorites(Call call) throws Fail {
		String action = call.str("action");
		String phone = call.str("account_phone").trim();
		if ("show_really_details".equals(action)) {
			Map<String, Object> body = body("true");
			JsonNode c = courier(phone);
			if (c == null) {
				body.put("data", "false");
				return body;
			}
			List<String> range = new ArrayList<>();
			c.path("areas").forEach(a -> range.add(a.asText()));
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("id", c.path("id").asText());
			data.put("authentication", c.path("auth").asText());
			data.put("mobile", phone);
			data.put("realname", c.path("name").asText());
			data.put("brand", c.path("brand").asText());
			data.put("index_shop_name", c.path("shop_name").asText().isEmpty() ? null : c.path("shop_name").asText());
			data.put("take_range", String.join("、", range));
			data.put("service_note", Seed.get("legacy").path("services").path(phone).path("service_note").asText());
			body.put("data", data);
			return body;
		}
		if ("is_favorites".equals(action)) {
			Store.User u = store().usersById.get(call.str("user_id"));
			boolean kept = u != null && store().favorites.getOrDefault(u.id, new ArrayList<>()).stream()
					.anyMatch(f -> phone.equals(f.get("account_phone")));
			return body(String.valueOf(kept));
		}
		Store.User u = user(call.str("user_id"));
		List<Map<String, Object>> list = store().favorites.computeIfAbsent(u.id, k -> new ArrayList<>());
		Map<String, Object> body = body("true");
		if ("add_favorites".equals(action)) {
			if (phone.isEmpty() || call.str("account_name").trim().isEmpty() || call.str("account_company").isEmpty()) {
				throw new Fail(1, "*号标记为必填项");
			}
			if (list.stream().anyMatch(f -> phone.equals(f.get("account_phone")))) {
				throw new Fail(1, "你已收藏该快递员");
			}
			Map<String, Object> entry = new LinkedHashMap<>();
			entry.put("id", String.valueOf(store().nextRecordId++));
			entry.put("add_source", call.str("add_source"));
			entry.put("account_phone", phone);
			entry.put("account_name", call.str("account_name").trim());
			entry.put("account_company", call.str("account_company"));
			entry.put("account_shop", call.str("account_shop"));
			entry.put("is_common", call.str("is_common").isEmpty() ? "0" : call.str("is_common"));
			list.add(entry);
			body.put("desc", entry.get("id"));
		} else if ("del_favorites".equals(action)) {
			if (!list.removeIf(f -> f.get("id").equals(call.str("id")))) {
				throw new Fail(1, "该收藏不存在");
			}
			body.put("desc", call.str("id"));
		} else if ("invite_account".equals(action)) {
			if (phone.isEmpty()) {
				throw new Fail(1, "缺少快递员手机号");
			}
			if (!state().invited.add(u.id + "/" + phone)) {
				throw new Fail(1, "你已邀请过该快递员");
			}
		} else {
			throw new Fail(1, "未知操作:" + action);
		}
		return body;
	}

	/** data.process type ProcessTousu: a complaint about the branch shop_id. */
	@SuppressWarnings("unchecked")
	static Object complain(Call call) throws Fail {
		if (!"ProcessTousu".equals(call.str("type"))) {
			throw new Fail(1, "未知操作:" + call.str("type"));
		}
		if (branch(call.str("shop_id")) == null) {
			throw new Fail(1, "网点不存在");
		}
		Object p = call.params.get("params");
		Map<String, Object> params = p instanceof Map ? (Map<String, Object>) p : new HashMap<>();
		Complaint c = new Complaint();
		c.content = String.valueOf(params.getOrDefault("content", "")).trim();
		c.address = String.valueOf(params.getOrDefault("address", "")).trim();
		c.mobile = String.valueOf(params.getOrDefault("contact_mobile", ""));
		if (c.content.isEmpty() || c.address.isEmpty() || !c.mobile.matches("1\\d{10}")) {
			throw new Fail(1, "请填写投诉内容、地址和手机号");
		}
		c.id = String.valueOf(state().nextId++);
		if (params.containsKey("photo")) {
			try {
				byte[] photo = Base64.getDecoder().decode(String.valueOf(params.get("photo")));
				c.photo = "tousu_" + c.id + ".jpg";
				state().photos.put(c.photo, photo);
			} catch (IllegalArgumentException e) {
				throw new Fail(1, "图片格式错误");
			}
		}
		c.uid = String.valueOf(params.getOrDefault("uid", ""));
		c.shopId = call.str("shop_id");
		c.brand = call.str("express_company");
		c.deliverNo = call.str("deliver_no");
		c.createTime = now();
		state().complaints.add(c);
		Map<String, Object> body = body("success");
		body.put("desc", c.id);
		return body;
	}

	/** The complaint shown to the user, or a refusal. */
	private static Complaint complaint(String id, String userId) throws Fail {
		for (Complaint c : state().complaints) {
			if (c.id.equals(id) && c.uid.equals(userId) && !c.deleted) {
				return c;
			}
		}
		throw new Fail(1, "投诉不存在");
	}

	private static List<Complaint> complaints(String userId) {
		List<Complaint> list = new ArrayList<>();
		for (Complaint c : state().complaints) {
			if (c.uid.equals(userId) && !c.deleted) {
				list.add(c);
			}
		}
		list.sort(Comparator.comparing((Complaint c) -> c.createTime).thenComparing(c -> Integer.parseInt(c.id)).reversed());
		return list;
	}

	private static Map<String, Object> view(Complaint c) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", c.id);
		m.put("deliver_no", c.deliverNo);
		m.put("company", c.brand);
		m.put("content", c.content);
		m.put("create_time", c.createTime);
		m.put("status", c.status);
		m.put("shouli_time", c.shouliTime);
		m.put("result", c.result);
		m.put("photo", c.photo);
		m.put("unReadCount", String.valueOf(c.unread));
		return m;
	}

	/** tousu.list type yonghu: the user's complaints newest first, page_num of page_size. */
	static Object complaintList(Call call) throws Fail {
		Store.User u = user(call.str("uid"));
		List<Complaint> list = complaints(u.id);
		if (list.isEmpty()) {
			throw new Fail(1, "没有投诉记录");
		}
		int size;
		int num;
		try {
			size = Integer.parseInt(call.str("page_size"));
			num = Integer.parseInt(call.str("page_num"));
		} catch (NumberFormatException e) {
			throw new Fail(1, "分页参数错误");
		}
		List<Object> page = new ArrayList<>();
		for (int i = (num - 1) * size; i >= 0 && i < list.size() && i < num * size; i++) {
			page.add(view(list.get(i)));
		}
		Map<String, Object> body = body("success");
		body.put("total_page", (list.size() + size - 1) / size);
		body.put("list", page);
		return body;
	}

	/** tousu.detail: the complaint and the branch's answer, which counts as read from now on. */
	static Object complaintDetail(Call call) throws Fail {
		Complaint c = complaint(call.str("id"), user(call.str("user_id")).id);
		c.unread = 0;
		Map<String, Object> body = body("success");
		body.put("list", view(c));
		return body;
	}

	/** tousu.del: delids, all of them the user's, or none is deleted. */
	static Object complaintDelete(Call call) throws Fail {
		String userId = user(call.str("user_id")).id;
		List<Complaint> picked = new ArrayList<>();
		for (String id : call.str("delids").split(",")) {
			picked.add(complaint(id, userId));
		}
		for (Complaint c : picked) {
			c.deleted = true;
		}
		return body("success");
	}

	static Object complaintsRead(Call call) throws Fail {
		for (Complaint c : complaints(user(call.str("user_id")).id)) {
			c.unread = 0;
		}
		return body("success");
	}

	/** A report kept as posted (message.opinion, usercall.feedback.add); field must not be blank. */
	private static void report(Call call, String field, String blank) throws Fail {
		if (call.str(field).trim().isEmpty()) {
			throw new Fail(1, blank);
		}
		state().reports.computeIfAbsent(call.name, k -> new ArrayList<>()).add(new LinkedHashMap<>(call.params));
	}

	/** call.tongji: action get answers the calls counted for cm_phone in desc; add counts one more. */
	static Object callCount(Call call) throws Fail {
		String phone = call.str("cm_phone");
		if (phone.isEmpty()) {
			throw new Fail(1, "缺少快递员手机号");
		}
		if ("add".equals(call.str("action"))) {
			store().calls.merge(phone, 1, Integer::sum);
		}
		Map<String, Object> data = body("success");
		data.put("desc", String.valueOf(store().calls.getOrDefault(phone, 0)));
		return data;
	}

	/** cm_service: where the courier has served, with the distance in metres from lng/lat when given. */
	static Object courierService(Call call) throws Fail {
		List<Object> list = new ArrayList<>();
		for (JsonNode p : Seed.get("legacy").path("services").path(call.str("mobile")).path("places")) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("coord_address", p.path("coord_address").asText());
			m.put("service_times", p.path("service_times").asText());
			String distance = "";
			if (!call.str("lat").isEmpty() && !call.str("lng").isEmpty()) {
				distance = String.valueOf(Math.round(CourierHandlers.distance(Double.parseDouble(call.str("lat")),
						Double.parseDouble(call.str("lng")), p.path("lat").asDouble(), p.path("lng").asDouble())));
			}
			m.put("distance", distance);
			list.add(m);
		}
		return older(list);
	}

	static Object commentList(Call call) throws Fail {
		List<Map<String, Object>> all = state().comments.getOrDefault(call.str("mobile"), new ArrayList<>());
		int size = call.str("page_size").isEmpty() ? 20 : Integer.parseInt(call.str("page_size"));
		Map<String, Object> data = body("success");
		data.put("count", all.size());
		data.put("detail", new ArrayList<>(all.subList(0, Math.min(size, all.size()))));
		return data;
	}

	/** comment.add: answers the text the screen shows, "评论成功" when the comment was kept. */
	static Object commentAdd(Call call) throws Fail {
		if (!store().usersById.containsKey(call.str("user_id"))) {
			return "请先登录";
		}
		if (call.str("comment").trim().isEmpty()) {
			return "提交内容不能为空";
		}
		if (courier(call.str("mobile")) == null) {
			return "该快递员不存在";
		}
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("comment", call.str("comment"));
		c.put("add_datetime", now());
		state().comments.computeIfAbsent(call.str("mobile"), k -> new ArrayList<>()).add(0, c);
		return "评论成功";
	}

	/**
	 * shop_match/get: branches of area_id (can_deal_order=1: only those taking orders), of the brand
	 * express_company when given, and when detail is given only those serving a street it names;
	 * price=1 with to_area_id adds the brand's price to that city.
	 */
	static Object shopMatch(Call call) throws Fail {
		String area = call.str("area_id");
		if (area.isEmpty()) {
			throw new Fail(1, "请选择区域");
		}
		String brand = call.str("express_company");
		String detail = call.str("detail");
		String to = call.str("to_area_id");
		List<JsonNode> found = new ArrayList<>();
		for (JsonNode b : Seed.get("legacy").path("branches")) {
			boolean serves = detail.isEmpty();
			for (JsonNode s : b.path("streets")) {
				serves |= detail.contains(s.asText());
			}
			if (b.path("area_id").asText().equals(area) && (brand.isEmpty() || b.path("rand").asText().equals(brand))
					&& (!"1".equals(call.str("can_deal_order")) || "1".equals(b.path("can_deal_order").asText())) && serves) {
				found.add(b);
			}
		}
		int size = call.str("page_size").isEmpty() ? 20 : Integer.parseInt(call.str("page_size"));
		int num = call.str("page_number").isEmpty() ? 1 : Integer.parseInt(call.str("page_number"));
		Map<String, Object> matches = new LinkedHashMap<>();
		Map<String, Object> aging = new LinkedHashMap<>();
		for (int i = (num - 1) * size; i >= 0 && i < found.size() && i < num * size; i++) {
			JsonNode b = found.get(i);
			Map<String, Object> m = new LinkedHashMap<>();
			for (String key : new String[] { "shop_id", "rand", "index_shop_name", "customer_service_phone", "address_detail", "examine_passed" }) {
				m.put(key, b.path(key).asText());
			}
			JsonNode r = route(b.path("rand").asText(), area, to);
			if (r != null && "1".equals(call.str("price"))) {
				Map<String, Object> price = new LinkedHashMap<>();
				price.put("shouzhong", r.path("shouzhong").asText());
				price.put("xuzhong", r.path("xuzhong").asText());
				m.put("price", price);
			}
			if (r != null) {
				Map<String, Object> days = new LinkedHashMap<>();
				days.put("days", r.path("max").asText());
				aging.put(b.path("rand").asText(), days);
			}
			matches.put(b.path("shop_id").asText(), m);
		}
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("total", found.size());
		result.put("matches", matches);
		if (!"1".equals(call.str("aging"))) {
			return result;
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("result", result);
		data.put("aging", aging);
		return data;
	}

	/**
	 * shixiao/aging: the brand's days from the city of the branch shop_id (where the parcel is) to the
	 * city of area_id, less the whole days since the time that last_record begins with; {error} when
	 * there is no such data.
	 */
	static Object aging(Call call) throws Fail {
		if (call.str("area_id").isEmpty()) {
			throw new Fail(1, "请选择目的地");
		}
		Map<String, Object> data = new LinkedHashMap<>();
		JsonNode shop = branch(call.str("shop_id"));
		JsonNode r = shop == null ? null : route(call.str("brand"), shop.path("area_id").asText(), call.str("area_id"));
		if ("signed".equals(call.str("status"))) {
			data.put("error", "快件已签收");
		} else if (r == null) {
			data.put("error", "暂无时效数据");
		} else {
			long days = 0;
			String record = call.str("last_record");
			try {
				Date at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(record.substring(0, Math.min(19, record.length())));
				days = Math.max(0, (System.currentTimeMillis() - at.getTime()) / (24L * 60 * 60 * 1000));
			} catch (ParseException e) {
				days = 0;
			}
			data.put("min", r.path("min").asLong() - days);
			data.put("max", r.path("max").asLong() - days);
		}
		return data;
	}

	/** A new order of the user, waiting to be dealt with. */
	private static Map<String, Object> order(Store.User u, Call call) {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("order_number", String.format("OD%s%04d", new SimpleDateFormat("yyyyMMdd").format(new Date()), state().nextId++));
		o.put("send_user_mobile", call.str("send_user_mobile"));
		o.put("order_state", "wait_deal");
		o.put("send_user", call.str("send_user"));
		o.put("note", call.str("note"));
		o.put("express_number", "");
		o.put("need_pay", "");
		o.put("real_pay", "0");
		o.put("packet_money", "0");
		o.put("create_time", now());
		o.put("user_id", u.id);
		o.put("is_deleted", "false");
		return o;
	}

	/** order/add: to the branch express_shop_id, which must take orders. */
	static Object orderToBranch(Call call) throws Fail {
		Store.User u = call.user();
		JsonNode b = branch(call.str("express_shop_id"));
		if (b == null || !"1".equals(b.path("can_deal_order").asText())) {
			throw new Fail(1, "该网点暂不接单");
		}
		if (call.str("detail").trim().isEmpty() || call.str("send_user_mobile").length() < 7) {
			throw new Fail(1, "请填写寄件地址和电话");
		}
		Map<String, Object> o = order(u, call);
		o.put("express_rand", b.path("rand").asText());
		o.put("express_shop_id", b.path("shop_id").asText());
		o.put("express_shop_name", b.path("index_shop_name").asText());
		o.put("express_shop_mobile", b.path("customer_service_phone").asText().replace("；", ";"));
		o.put("send_area_id", call.str("area_id"));
		o.put("send_address_detail", call.str("detail"));
		o.put("channel", "12");
		OrderHandlers.orders(u).add(o);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("order_number", o.get("order_number"));
		return data;
	}

	/** order/add2cm: to the seeded courier counterman_mobile. */
	static Object orderToCourier(Call call) throws Fail {
		Store.User u = call.user();
		JsonNode c = courier(call.str("counterman_mobile"));
		if (c == null) {
			throw new Fail(1, "该快递员不存在");
		}
		if (call.str("send_address_detail").trim().isEmpty() || call.str("send_user_mobile").isEmpty()) {
			throw new Fail(1, "请填写寄件地址和电话");
		}
		Map<String, Object> o = order(u, call);
		o.put("express_rand", c.path("brand").asText());
		o.put("counterman_id", c.path("id").asText());
		o.put("counterman_name", c.path("name").asText());
		o.put("counterman_mobile", c.path("mobile").asText());
		o.put("send_address_detail", call.str("send_address_detail"));
		o.put("channel", "11");
		OrderHandlers.orders(u).add(o);
		Map<String, Object> data = body("success");
		data.put("order_number", o.get("order_number"));
		return data;
	}

	private static List<Map<String, Object>> shown(Store.User u) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> o : OrderHandlers.orders(u)) {
			if ("false".equals(o.get("is_deleted"))) {
				list.add(o);
			}
		}
		list.sort((a, b) -> String.valueOf(b.get("create_time")).compareTo(String.valueOf(a.get("create_time"))));
		return list;
	}

	static Object orderList(Call call) throws Fail {
		List<Map<String, Object>> list = shown(call.user());
		int size = Integer.parseInt(call.str("page_size"));
		int from = (Integer.parseInt(call.str("page_number")) - 1) * size;
		return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
	}

	/** order/del: delids, all of them the user's, or none is deleted. */
	static Object orderDelete(Call call) throws Fail {
		List<Map<String, Object>> list = shown(call.user());
		List<Map<String, Object>> picked = new ArrayList<>();
		for (String number : call.str("delids").split(",")) {
			Map<String, Object> o = list.stream().filter(x -> number.equals(x.get("order_number"))).findFirst().orElse(null);
			if (o == null) {
				throw new Fail(1, "订单不存在");
			}
			picked.add(o);
		}
		for (Map<String, Object> o : picked) {
			o.put("is_deleted", "true");
		}
		return "success";
	}

	/** liuyan/add: the user's message about params.exp_no starts a thread in the user's messages. */
	@SuppressWarnings("unchecked")
	static Object message(Call call) throws Fail {
		Store.User u = call.user();
		Object p = call.params.get("params");
		Map<String, Object> params = p instanceof Map ? (Map<String, Object>) p : new HashMap<>();
		String no = String.valueOf(params.getOrDefault("exp_no", "")).trim();
		if (!"1".equals(call.str("content_type")) || call.str("content").trim().length() < 10) {
			throw new Fail(1, "留言内容最少输入10个字符");
		}
		if (no.isEmpty() || "null".equals(no)) {
			throw new Fail(1, "缺少运单号");
		}
		MessageHandlers.Box box = MessageHandlers.box(u);
		MessageHandlers.Topic t = new MessageHandlers.Topic();
		t.id = String.valueOf(2000 + box.nextId++);
		t.type = "1";
		t.brand = String.valueOf(params.getOrDefault("brand", ""));
		t.waybill = no;
		t.firstContent = call.str("content");
		t.firstTime = System.currentTimeMillis() / 1000;
		box.threads.add(t);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("m_id", t.id);
		return data;
	}

	/** The branch answers the user's newest complaint about deliverNo: accepted now, with result. */
	static boolean answer(String deliverNo, String result) {
		for (int i = state().complaints.size() - 1; i >= 0; i--) {
			Complaint c = state().complaints.get(i);
			if (c.deliverNo.equals(deliverNo) && !c.deleted) {
				c.status = "已处理";
				c.shouliTime = now();
				c.result = result;
				c.unread = 1;
				return true;
			}
		}
		return false;
	}

	static List<Map<String, Object>> reports(String name) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> m : state().reports.getOrDefault(name, new ArrayList<>())) {
			list.add(new LinkedHashMap<>(m));
		}
		return list;
	}

	/** A complaint's photo under that path, or null. */
	static byte[] photo(String path) {
		Matcher m = PHOTO.matcher(path);
		return m.matches() ? state().photos.get(m.group(1)) : null;
	}
}
