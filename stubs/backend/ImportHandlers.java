// Stand-in for the app's backend (not rebuilt here): the shop order import gateway, and the shop
// pages that the tests put in place of the shops' own sites.
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;

/**
 * sname taobao_express, jd_express, vip_express, jumei_express, yhd_express (pname gateway): the
 * app posts a page of the shop's mobile site as zr (zlib + Base64) and t names what to read from
 * it: get.order.ids (the order list: ids from the links to each order), get.bag.ids (an order's
 * packages), get.express (a logistics page: carrier and waybill number), get.detail (an order page:
 * goods, price, time, picture); t=deal posts the collected orders as JSON and is answered with
 * their express numbers for the app's list.
 */
class ImportHandlers {

	/** The shop's name and how its order list links to an order, by sname. */
	private static final Map<String, String[]> SHOPS = new LinkedHashMap<>();
	/** Carrier names as the shops write them, to the app's brand codes. */
	private static final String[][] CARRIERS = {
			{ "申通", "sto" }, { "中通", "zt" }, { "韵达", "yd" }, { "顺丰", "sf" }, { "圆通", "yt" },
			{ "百世", "ht" }, { "汇通", "ht" }, { "天天", "tt" }, { "EMS", "ems" }, { "宅急送", "zjs" },
			{ "德邦", "db" }, { "全峰", "qf" }, { "京东", "jd" } };
	/** Trace words, newest state first where a page holds several, to the app's status names. */
	private static final String[][] STATES = {
			{ "已签收", "signed" }, { "签收", "signed" }, { "派送中", "delivering" }, { "派件", "delivering" },
			{ "到达", "arrived" }, { "运输中", "sending" }, { "发往", "sending" }, { "已发货", "sending" },
			{ "揽收", "collected" }, { "揽件", "collected" } };

	static void register() {
		SHOPS.put("taobao_express", new String[] { "淘宝", "bizOrderId=(\\d+)" });
		SHOPS.put("jd_express", new String[] { "京东", "orderId=(\\d+)" });
		SHOPS.put("vip_express", new String[] { "唯品会", "order_sn=(\\w+)" });
		SHOPS.put("jumei_express", new String[] { "聚美", "order_id=(\\w+)" });
		SHOPS.put("yhd_express", new String[] { "一号店", "/my/orderdetail/(\\d+)" });
		for (String sname : SHOPS.keySet()) {
			BackendServer.PNAME.put(sname, ImportHandlers::step);
		}
	}

	private static Store store() {
		return BackendServer.store;
	}

	static Object step(Call call) throws Fail {
		String[] shop = SHOPS.get(call.name);
		String t = call.str("t");
		String text = unzip(call.str("zr"));
		if (t.equals("deal")) {
			return deal(call.str("u"), shop[0], text);
		}
		// a shop answers a request without its login cookie with its login form
		if (text.contains("type=\"password\"")) {
			throw new Fail(403, "请重新登录" + shop[0]);
		}
		switch (t) {
		case "get.order.ids":
			return new ArrayList<>(all(shop[1], text));
		case "get.bag.ids": {
			List<Map<String, Object>> bags = new ArrayList<>();
			for (String id : all("/my/ordertrack/(\\w+?)_", text)) {
				Map<String, Object> bag = new LinkedHashMap<>();
				bag.put("bag_ids", id);
				bags.add(bag);
			}
			return bags;
		}
		case "get.express":
			return express(call.str("u"), plain(text));
		case "get.detail":
			return detail(text);
		default:
			throw new Fail(404, "未知的 t:" + t);
		}
	}

	/** The carrier and waybill number of a logistics page; "" while the order has none. */
	private static Object express(String u, String text) {
		String number = field(text, "[A-Za-z0-9]+", "运单号", "运单编号", "快递单号", "物流单号");
		String carrier = field(text, "[^\\s，,]+", "承运公司", "物流公司", "快递公司", "配送公司", "承运人");
		if (number.isEmpty()) {
			return "";
		}
		String brand = "";
		for (String[] c : CARRIERS) {
			if (carrier.contains(c[0])) {
				brand = c[1];
				break;
			}
		}
		String status = "sending";
		int first = Integer.MAX_VALUE;
		for (String[] s : STATES) {
			int at = text.indexOf(s[0]);
			if (at != -1 && at < first) {
				first = at;
				status = s[1];
			}
		}
		store().expressStates.put(u + "/" + number, status);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("brand", brand);
		data.put("express_number", number);
		return data;
	}

	/** The goods, price, order time and first picture of an order page. */
	private static Object detail(String html) {
		String text = plain(html);
		Matcher img = Pattern.compile("<img[^>]*\\ssrc=\"([^\"]+)\"").matcher(html);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("title", field(text, "[^\\n]+", "商品名称", "商品"));
		data.put("price", field(text, "[0-9]+(?:\\.[0-9]+)?", "实付款", "订单金额", "商品金额", "金额", "价格"));
		data.put("buy_at", field(text, "[0-9]{4}-[0-9]{2}-[0-9]{2}(?: [0-9:]+)?", "下单时间", "成交时间", "创建时间"));
		data.put("img_url", img.find() ? img.group(1) : "");
		return data;
	}

	/** Keeps the user's imported orders; each one with an express number becomes an entry of the app's list. */
	private static Object deal(String u, String shopName, String json) throws Fail {
		List<Map<String, Object>> orders;
		try {
			orders = BackendServer.JSON.readValue(json, List.class);
		} catch (Exception e) {
			throw new Fail(1, "订单数据有误");
		}
		List<Map<String, Object>> answer = new ArrayList<>();
		for (Map<String, Object> order : orders) {
			String number = String.valueOf(order.getOrDefault("express_number", ""));
			if (number.isEmpty()) {
				continue;
			}
			store().importedOrders.computeIfAbsent(u, k -> new ArrayList<>()).add(order);
			String status = store().expressStates.get(u + "/" + number);
			Map<String, Object> entry = new LinkedHashMap<>();
			entry.put("deliverNo", number);
			entry.put("deliverCode", String.valueOf(order.getOrDefault("brand", "")));
			entry.put("status", status == null ? "sending" : status);
			entry.put("note", shopName + "：" + order.getOrDefault("title", ""));
			answer.add(entry);
		}
		return answer;
	}

	/** The page the tests put at url: its html when the request carries its login cookie, else the shop's login form. */
	static byte[] shopPage(String url, String cookieHeader) {
		String[] page = store().shopPages.get(url);
		String html = cookieHeader != null && cookieHeader.contains(page[0]) ? page[1]
				: "<html><body><form action=\"login\"><input name=\"username\"/><input type=\"password\" name=\"password\"/></form></body></html>";
		return html.getBytes(StandardCharsets.UTF_8);
	}

	private static LinkedHashSet<String> all(String regex, String text) {
		LinkedHashSet<String> found = new LinkedHashSet<>();
		Matcher m = Pattern.compile(regex).matcher(text);
		while (m.find()) {
			found.add(m.group(1));
		}
		return found;
	}

	/** The value after the first of labels found ("运单号：123"), "" when none is. */
	private static String field(String text, String value, String... labels) {
		for (String label : labels) {
			Matcher m = Pattern.compile(Pattern.quote(label) + "\\s*[：:]\\s*[¥￥]?\\s*(" + value + ")").matcher(text);
			if (m.find()) {
				return m.group(1).trim();
			}
		}
		return "";
	}

	/** The page's text: tags become line breaks. */
	private static String plain(String html) {
		return html.replaceAll("<[^>]*>", "\n").replace("&nbsp;", " ").replaceAll("[ \\t]*\\n[\\s]*", "\n");
	}

	/** util.ZipString backwards: Base64, then zlib inflate, as UTF-8. */
	private static String unzip(String zr) throws Fail {
		try {
			Inflater inflater = new Inflater();
			inflater.setInput(Base64.getDecoder().decode(zr));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				out.write(buf, 0, n);
			}
			inflater.end();
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new Fail(1, "zr 无法解压");
		}
	}
}
