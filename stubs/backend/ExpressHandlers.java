// Stand-in for the app's backend (not rebuilt here): express traces, brand guessing, each user's
// express records, comments and votes, receive addresses, urging and couriers' last positions.
package backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;

/**
 * API express/find, express/short_url, express/shop_courier, record/list, record/last_wuliu; sname
 * synthesis/index, record/add, record/push_express, record/delete, record/memoEdit,
 * cm_comment/getCommentListAndGood, addCommentBool, cancelCommentBool, addComment,
 * shop_votes/entry, user_address/getReceiveAddress, addReceiveAddress, liuyan/push,
 * counterman_online/get_latest_location. Traces, brand number patterns and the first comments
 * and votes come from the "express" seed; couriers' positions from the "couriers" seed. A number
 * with no trace is answered as not found.
 */
public class ExpressHandlers {

	/** One number in a user's record list. */
	static class Record {
		String no;
		String brand;
		String note = "";
		String time;
		long seq;
	}

	/** The comments and votes of one courier (cm:mobile) or shop (shop:id). */
	static class Target {
		final List<String[]> comments = new ArrayList<>();
		final Set<String> good = new HashSet<>();
		final Set<String> bad = new HashSet<>();
		int seededGood;
		int seededBad;
	}

	/** What this area keeps in the Store. */
	static class State {
		final Map<String, List<Record>> records = new HashMap<>();
		final List<Map<String, Object>> pushed = new ArrayList<>();
		final Map<String, String> shortUrls = new HashMap<>();
		final Map<String, Target> targets = new HashMap<>();
		final Map<String, Map<String, Object>> receiveAddresses = new HashMap<>();
		long nextSeq = 1;
	}

	static void register() {
		BackendServer.API.put("express/find", ExpressHandlers::find);
		BackendServer.API.put("express/short_url", ExpressHandlers::shortUrl);
		BackendServer.API.put("express/shop_courier", ExpressHandlers::shopCourier);
		BackendServer.API.put("record/list", ExpressHandlers::recordList);
		BackendServer.API.put("record/last_wuliu", ExpressHandlers::lastWuliu);
		BackendServer.SNAME.put("synthesis/index", ExpressHandlers::synthesis);
		BackendServer.SNAME.put("record/add", ExpressHandlers::recordAdd);
		BackendServer.SNAME.put("record/push_express", ExpressHandlers::pushExpress);
		BackendServer.SNAME.put("record/delete", ExpressHandlers::recordDelete);
		BackendServer.SNAME.put("record/memoEdit", ExpressHandlers::memoEdit);
		BackendServer.SNAME.put("cm_comment/getCommentListAndGood", ExpressHandlers::comments);
		BackendServer.SNAME.put("cm_comment/addCommentBool", call -> vote(call, "cm:" + call.str("mobile"), true));
		BackendServer.SNAME.put("cm_comment/cancelCommentBool", call -> vote(call, "cm:" + call.str("mobile"), false));
		BackendServer.SNAME.put("cm_comment/addComment", call -> addComment(call, "cm:" + call.str("mobile"), call.str("comment")));
		BackendServer.SNAME.put("shop_votes/entry", ExpressHandlers::shopVotes);
		BackendServer.SNAME.put("user_address/getReceiveAddress", ExpressHandlers::getReceiveAddress);
		BackendServer.SNAME.put("user_address/addReceiveAddress", ExpressHandlers::addReceiveAddress);
		BackendServer.SNAME.put("liuyan/push", ExpressHandlers::urge);
		BackendServer.SNAME.put("counterman_online/get_latest_location", ExpressHandlers::courierLocation);
	}

	/** The user's record list as brand-number, newest first. */
	public static List<String> records(String userId) {
		synchronized (BackendServer.class) {
			List<String> list = new ArrayList<>();
			for (Record r : newestFirst(records(userId, false))) {
				list.add(r.brand + "-" + r.no);
			}
			return list;
		}
	}

	/** Puts brand-number entries into the user's records, as if looked up on another device. */
	public static void addRecords(String userId, String... records) {
		synchronized (BackendServer.class) {
			for (String r : records) {
				add(records(userId, true), r.substring(0, r.indexOf('-')), r.substring(r.indexOf('-') + 1));
			}
		}
	}

	/** The user's remark on the number, or null when it is not in the user's records. */
	public static String remark(String userId, String brand, String no) {
		synchronized (BackendServer.class) {
			Record r = find(records(userId, false), brand, no);
			return r == null ? null : r.note;
		}
	}

	/** The numbers record/push_express was sent, as brand-number, in the order posted. */
	public static List<String> pushed() {
		synchronized (BackendServer.class) {
			List<String> list = new ArrayList<>();
			for (Map<String, Object> p : state().pushed) {
				list.add(p.get("brand") + "-" + p.get("no"));
			}
			return list;
		}
	}

	/** The express numbers of the user's message threads (an urge opens one). */
	public static List<String> threads(String userId) {
		synchronized (BackendServer.class) {
			List<String> list = new ArrayList<>();
			for (MessageHandlers.Topic t : MessageHandlers.box(BackendServer.store.usersById.get(userId)).threads) {
				list.add(t.brand + "-" + t.waybill);
			}
			return list;
		}
	}

	private static State state() {
		return BackendServer.store.express;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static JsonNode trace(String brand, String no) {
		for (JsonNode t : Seed.get("express").path("traces")) {
			if (t.path("brand").asText().equals(brand) && t.path("no").asText().equals(no)) {
				return t;
			}
		}
		return null;
	}

	private static JsonNode traceOrFail(Call call) throws Fail {
		String brand = call.str("express_company").isEmpty() ? call.str("brand") : call.str("express_company");
		JsonNode t = trace(brand, call.str("deliver_no"));
		if (t == null) {
			throw new Fail(1, "暂无该单号的物流信息");
		}
		return t;
	}

	/** The newest trace line as plain text: the $shop$, #courier# and @phone@ links give their names. */
	private static String lastLine(JsonNode t) {
		JsonNode wuliu = t.path("wuliu");
		String line = wuliu.size() == 0 ? "" : wuliu.get(wuliu.size() - 1).asText();
		return line.replaceAll("\\$([^:$]*):[^$]*\\$", "$1").replaceAll("#([^:#]*):[^#]*#", "$1").replaceAll("@([^@]*)@", "$1");
	}

	/** The status a record shows: its trace's position, "" without one. */
	private static String status(Record r) {
		JsonNode t = trace(r.brand, r.no);
		return t == null ? "" : t.path("position").asText();
	}

	/**
	 * API express/find: the parts of the trace named in fields, and its shixiao, shop and deliver.
	 * A logged-in user's lookup goes into the user's records.
	 */
	static Object find(Call call) throws Fail {
		if (call.sessionId != null) {
			add(records(call.user().id, true), call.str("express_company"), call.str("deliver_no"));
		}
		JsonNode t = traceOrFail(call);
		String fields = call.str("fields");
		Map<String, Object> data = new LinkedHashMap<>();
		if (fields.contains("GetStatus")) {
			Map<String, Object> status = new LinkedHashMap<>();
			status.put("position", t.path("position").asText());
			status.put("record", lastLine(t));
			status.put("status", t.path("status").asText());
			data.put("GetStatus", status);
		}
		if (fields.contains("GetWuliu_phone")) {
			data.put("GetWuliu_phone", t.path("wuliu"));
		}
		for (String part : new String[] { "shixiao", "shop", "deliver" }) {
			if (t.has(part)) {
				data.put(part, t.get(part));
			}
		}
		return data;
	}

	/** API express/short_url: one short address per brand and number. */
	static Object shortUrl(Call call) throws Fail {
		if (call.str("brand").isEmpty() || call.str("deliver_no").isEmpty()) {
			throw new Fail(1, "参数错误");
		}
		String key = call.str("brand") + "-" + call.str("deliver_no");
		String url = state().shortUrls.get(key);
		if (url == null) {
			url = "http://url.example/" + Long.toString(1000 + state().shortUrls.size(), 36);
			state().shortUrls.put(key, url);
		}
		return url;
	}

	/** API express/shop_courier: the trace's pick-up, delivery and problem couriers and shops. */
	static Object shopCourier(Call call) throws Fail {
		JsonNode t = traceOrFail(call);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("collect", t.path("collect"));
		data.put("deliver", t.path("deliver_list"));
		data.put("question", t.path("question"));
		return data;
	}

	private static List<Record> records(String userId, boolean create) {
		List<Record> list = state().records.get(userId);
		if (list == null) {
			list = new ArrayList<>();
			if (create) {
				state().records.put(userId, list);
			}
		}
		return list;
	}

	private static Record find(List<Record> list, String brand, String no) {
		for (Record r : list) {
			if (r.brand.equals(brand) && r.no.equals(no)) {
				return r;
			}
		}
		return null;
	}

	private static Record add(List<Record> list, String brand, String no) {
		Record r = find(list, brand, no);
		if (r == null) {
			r = new Record();
			r.brand = brand;
			r.no = no;
			r.time = now();
			r.seq = state().nextSeq++;
			list.add(r);
		}
		return r;
	}

	private static List<Record> newestFirst(List<Record> list) {
		List<Record> sorted = new ArrayList<>(list);
		sorted.sort((a, b) -> a.time.equals(b.time) ? Long.compare(b.seq, a.seq) : b.time.compareTo(a.time));
		return sorted;
	}

	/**
	 * API record/list: one page of the user's signed or unsigned records, newest first, after the
	 * cursor cut_time ("time_seq" of the last record of the previous page; blank for the first).
	 */
	static Object recordList(Call call) throws Fail {
		Store.User u = call.user();
		boolean signed = "signed".equals(call.str("type"));
		int size;
		try {
			size = Integer.parseInt(call.str("page_size"));
		} catch (NumberFormatException e) {
			throw new Fail(1, "分页参数错误");
		}
		String cut = call.str("cut_time");
		boolean after = cut.isEmpty();
		List<Map<String, Object>> page = new ArrayList<>();
		String next = cut;
		for (Record r : newestFirst(records(u.id, false))) {
			if (!after) {
				after = cut.equals(r.time + "_" + r.seq);
				continue;
			}
			if (signed != "signed".equals(status(r)) || page.size() == size) {
				continue;
			}
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("deliverNo", r.no);
			row.put("deliverCode", r.brand);
			row.put("status", status(r));
			row.put("note", r.note);
			row.put("time", r.time);
			row.put("fromChannel", "");
			page.add(row);
			next = r.time + "_" + r.seq;
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("cut_time", next);
		data.put("data", page);
		return data;
	}

	/** API record/last_wuliu: for "brand-no,brand-no": s = brand-no#:#position, desc = brand-no#:#last line, joined by #,#. */
	static Object lastWuliu(Call call) throws Fail {
		StringBuilder s = new StringBuilder();
		StringBuilder desc = new StringBuilder();
		for (String item : call.str("query_data").split(",")) {
			int dash = item.indexOf('-');
			JsonNode t = dash == -1 ? null : trace(item.substring(0, dash), item.substring(dash + 1));
			if (t == null) {
				continue;
			}
			if (s.length() > 0) {
				s.append("#,#");
				desc.append("#,#");
			}
			s.append(item).append("#:#").append(t.path("position").asText());
			desc.append(item).append("#:#").append(lastLine(t));
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("s", s.toString());
		data.put("desc", desc.toString());
		return data;
	}

	/** sname synthesis/index: the brands whose number patterns the input fits, in seed order. */
	static Object synthesis(Call call) throws Fail {
		String input = call.str("input").trim();
		Map<String, Object> brands = new LinkedHashMap<>();
		for (JsonNode b : Seed.get("express").path("brands")) {
			for (JsonNode p : b.path("patterns")) {
				if (input.matches(p.asText())) {
					brands.put(b.path("code").asText(), brandName(b.path("code").asText()));
					break;
				}
			}
		}
		Map<String, Object> inner = new LinkedHashMap<>();
		inner.put("num", input);
		inner.put("brand", brands);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("data", inner);
		return data;
	}

	private static final String[][] NAMES = { { "sto", "申通快递" }, { "zt", "中通快递" }, { "yt", "圆通速递" },
			{ "yd", "韵达快递" }, { "sf", "顺丰速运" }, { "ht", "百世汇通" }, { "ems", "EMS" }, { "jd", "京东快递" } };

	static String brandName(String code) {
		for (String[] n : NAMES) {
			if (n[0].equals(code)) {
				return n[1];
			}
		}
		return code;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Call call, String key) throws Fail {
		Object v = call.params.get(key);
		if (!(v instanceof List)) {
			throw new Fail(1, "参数错误");
		}
		return (List<Object>) v;
	}

	/** Adds the numbers no[i] of brand[i] to the user's records; answers how many were new. */
	private static int addAll(Store.User u, Call call) throws Fail {
		List<Object> nos = list(call, "no");
		List<Object> brands = list(call, "brand");
		if (nos.size() != brands.size()) {
			throw new Fail(1, "参数错误");
		}
		List<Record> records = records(u.id, true);
		int before = records.size();
		for (int i = 0; i < nos.size(); i++) {
			add(records, String.valueOf(brands.get(i)), String.valueOf(nos.get(i)));
		}
		return records.size() - before;
	}

	private static Object count(int n) {
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("count", n);
		return data;
	}

	/** sname record/add: the numbers looked up before logging in, into the user's records. */
	static Object recordAdd(Call call) throws Fail {
		return count(addAll(call.user(), call));
	}

	/** sname record/push_express: a number looked up on this device, followed for push; kept in the records of a logged-in user. */
	static Object pushExpress(Call call) throws Fail {
		List<Object> nos = list(call, "no");
		List<Object> brands = list(call, "brand");
		for (int i = 0; i < nos.size() && i < brands.size(); i++) {
			Map<String, Object> p = new LinkedHashMap<>();
			p.put("imei", call.str("imei"));
			p.put("user", call.str("user"));
			p.put("no", nos.get(i));
			p.put("brand", brands.get(i));
			state().pushed.add(p);
		}
		return count(call.sessionId == null ? 0 : addAll(call.user(), call));
	}

	/** sname record/delete: info = ["brand-no", ...] out of the user's records. */
	static Object recordDelete(Call call) throws Fail {
		List<Record> records = records(call.user().id, false);
		int n = 0;
		for (Object item : list(call, "info")) {
			String s = String.valueOf(item);
			int dash = s.indexOf('-');
			Record r = dash == -1 ? null : find(records, s.substring(0, dash), s.substring(dash + 1));
			if (r != null) {
				records.remove(r);
				n++;
			}
		}
		return count(n);
	}

	/** sname record/memoEdit: info = "brand-no-remark-REMARK-end-"; the record is added when missing. */
	static Object memoEdit(Call call) throws Fail {
		String info = call.str("info");
		int dash = info.indexOf('-');
		int mark = info.indexOf("-remark-");
		if (dash == -1 || mark <= dash || !info.endsWith("-end-")) {
			throw new Fail(1, "参数错误");
		}
		Record r = add(records(call.user().id, true), info.substring(0, dash), info.substring(dash + 1, mark));
		r.note = info.substring(mark + "-remark-".length(), info.length() - "-end-".length());
		return count(1);
	}

	private static Target target(String key) {
		Target t = state().targets.get(key);
		if (t == null) {
			t = new Target();
			for (JsonNode v : Seed.get("express").path("votes")) {
				if (v.path("target").asText().equals(key)) {
					t.seededGood = v.path("good").asInt();
					t.seededBad = v.path("bad").asInt();
					for (JsonNode c : v.path("comments")) {
						t.comments.add(new String[] { "", c.path("text").asText(), c.path("time").asText() });
					}
				}
			}
			state().targets.put(key, t);
		}
		return t;
	}

	private static boolean commentedToday(Target t, String userId) {
		String today = now().substring(0, 10);
		for (String[] c : t.comments) {
			if (c[0].equals(userId) && c[2].startsWith(today)) {
				return true;
			}
		}
		return false;
	}

	/** The counts, the user's own votes and one page (newest first) of comments, text under textKey and timeKey. */
	private static Object votes(Call call, String key, String pageSize, String textKey, String timeKey) throws Fail {
		String userId = call.user().id;
		Target t = target(key);
		int page;
		int size;
		try {
			page = Integer.parseInt(call.str("page"));
			size = Integer.parseInt(pageSize);
		} catch (NumberFormatException e) {
			throw new Fail(1, "分页参数错误");
		}
		List<Map<String, Object>> items = new ArrayList<>();
		List<String[]> newest = new ArrayList<>(t.comments);
		newest.sort((a, b) -> b[2].compareTo(a[2]));
		for (int i = (page - 1) * size; i >= 0 && i < newest.size() && items.size() < size; i++) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put(textKey, newest.get(i)[1]);
			item.put(timeKey, newest.get(i)[2]);
			items.add(item);
		}
		Map<String, Object> text = new LinkedHashMap<>();
		text.put("list", items);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("text_count", String.valueOf(t.comments.size()));
		data.put("good", String.valueOf(t.seededGood + t.good.size()));
		data.put("bad", String.valueOf(t.seededBad + t.bad.size()));
		data.put("can_text", String.valueOf(!commentedToday(t, userId)));
		data.put("is_good", String.valueOf(t.good.contains(userId)));
		data.put("is_bad", String.valueOf(t.bad.contains(userId)));
		data.put("text", text);
		return data;
	}

	/** sname cm_comment/getCommentListAndGood: a courier's comments and votes. */
	static Object comments(Call call) throws Fail {
		return votes(call, "cm:" + call.str("mobile"), call.str("page_size"), "comment", "add_datetime");
	}

	/** A good (is_good 1) or bad (0) vote given (add) or taken back. */
	private static Object vote(Call call, String key, boolean add) throws Fail {
		String userId = call.user().id;
		Target t = target(key);
		Set<String> votes = "1".equals(call.str("is_good")) ? t.good : t.bad;
		if (add) {
			votes.add(userId);
		} else {
			votes.remove(userId);
		}
		return count(votes.size());
	}

	/** One comment a day per user and target. */
	private static Object addComment(Call call, String key, String text) throws Fail {
		String userId = call.user().id;
		Target t = target(key);
		if (text.trim().isEmpty() || text.length() > 200) {
			throw new Fail(1, "评论内容为1-200个字");
		}
		if (commentedToday(t, userId)) {
			throw new Fail(1, "你今日已评论,请不要重复评论");
		}
		t.comments.add(new String[] { userId, text, now() });
		return count(t.comments.size());
	}

	/** sname shop_votes/entry: action get_shop_info, add_text, add_good / cancel_good, add_bad / cancel_bad on shop_id. */
	static Object shopVotes(Call call) throws Fail {
		String key = "shop:" + call.str("shop_id");
		String action = call.str("action");
		switch (action) {
		case "get_shop_info":
			return votes(call, key, call.str("limit"), "content", "add_time");
		case "add_text":
			return addComment(call, key, call.str("content"));
		case "add_good":
		case "cancel_good":
		case "add_bad":
		case "cancel_bad":
			call.params.put("is_good", action.endsWith("good") ? "1" : "0");
			return vote(call, key, action.startsWith("add"));
		default:
			throw new Fail(1, "未知操作:" + action);
		}
	}

	private static String addressKey(Call call) throws Fail {
		return call.user().id + "/" + call.str("express_company") + "-" + call.str("express_no");
	}

	/** sname user_address/getReceiveAddress: the address set for the number, "" when none. */
	static Object getReceiveAddress(Call call) throws Fail {
		Map<String, Object> a = state().receiveAddresses.get(addressKey(call));
		return a == null ? "" : a;
	}

	/** sname user_address/addReceiveAddress: the address the number is to be delivered to. */
	static Object addReceiveAddress(Call call) throws Fail {
		String address = call.str("address").trim();
		if (address.isEmpty() || call.str("express_no").isEmpty()) {
			throw new Fail(1, "收件地址不能为空");
		}
		Map<String, Object> a = new LinkedHashMap<>();
		a.put("address", address);
		a.put("address_province", "");
		a.put("address_city", "");
		a.put("address_county", "");
		state().receiveAddresses.put(addressKey(call), a);
		return a;
	}

	/** sname liuyan/push: an urge to the courier, which opens a message thread about the number. */
	static Object urge(Call call) throws Fail {
		Store.User u = call.user();
		String content = call.str("content").trim();
		if (content.isEmpty() || content.length() > 200) {
			throw new Fail(1, "留言内容为1-200个字");
		}
		if (!call.str("phone").matches("1\\d{10}")) {
			throw new Fail(1, "请输入正确的手机号码");
		}
		if (call.str("exp_no").isEmpty() || call.str("user_address").trim().isEmpty()) {
			throw new Fail(1, "请选择地址！");
		}
		MessageHandlers.Box box = MessageHandlers.box(u);
		MessageHandlers.Topic t = new MessageHandlers.Topic();
		t.id = String.valueOf(2000 + box.nextId++);
		t.brand = call.str("brand");
		t.waybill = call.str("exp_no");
		t.courierPhone = call.str("cm_phone");
		t.firstContent = content + "（" + call.str("user_address").trim() + "）";
		t.firstTime = System.currentTimeMillis() / 1000;
		box.threads.add(0, t);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("id", t.id);
		return data;
	}

	/** sname counterman_online/get_latest_location: the courier's position from the "couriers" seed. */
	static Object courierLocation(Call call) throws Fail {
		for (JsonNode c : Seed.get("couriers").path("list")) {
			if ("cm".equals(c.path("type").asText()) && c.path("mobile").asText().equals(call.str("mobile"))) {
				Map<String, Object> data = new LinkedHashMap<>();
				data.put("latitude", c.path("lat").asText());
				data.put("longitude", c.path("lng").asText());
				return data;
			}
		}
		throw new Fail(1, "快递员暂未上传位置");
	}
}
