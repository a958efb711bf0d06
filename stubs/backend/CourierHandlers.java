// Stand-in for the app's backend (not rebuilt here): nearby couriers and shops, call counts, times
// and prices between areas, courier search, favourite couriers and the user's common addresses.
package backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;

/**
 * sname nearby/getlist, call_tongji, shixiao/get, favorites_account/entry (show_lists,
 * show_all_details, add_favorites, edit_favorites, del_favorites), user/recommend_favorite,
 * user_address/getlist, add, update, delete, searchArea; API courier/search. Couriers, shops,
 * places, cities and prices come from the "couriers" seed.
 */
class CourierHandlers {

	static void register() {
		BackendServer.SNAME.put("nearby/getlist", CourierHandlers::nearby);
		BackendServer.SNAME.put("call_tongji", CourierHandlers::callCount);
		BackendServer.SNAME.put("shixiao/get", CourierHandlers::agingPrice);
		BackendServer.SNAME.put("favorites_account/entry", CourierHandlers::favorites);
		BackendServer.SNAME.put("user/recommend_favorite", CourierHandlers::recommend);
		BackendServer.SNAME.put("user_address/getlist", CourierHandlers::addressList);
		BackendServer.SNAME.put("user_address/add", CourierHandlers::addressSave);
		BackendServer.SNAME.put("user_address/update", CourierHandlers::addressSave);
		BackendServer.SNAME.put("user_address/delete", CourierHandlers::addressDelete);
		BackendServer.SNAME.put("user_address/searchArea", CourierHandlers::searchArea);
		BackendServer.API.put("courier/search", CourierHandlers::search);
	}

	private static Store store() {
		return BackendServer.store;
	}

	private static JsonNode seed(String key) {
		return Seed.get("couriers").path(key);
	}

	/** The seeded courier (type cm) with this phone, or null. */
	static JsonNode courier(String mobile) {
		for (JsonNode n : seed("list")) {
			if ("cm".equals(n.path("type").asText()) && n.path("mobile").asText().equals(mobile)) {
				return n;
			}
		}
		return null;
	}

	/** Metres between two points (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * The couriers and shops within the seed's radius of lat/lng, or of the seeded place named in a
	 * typed address (there also those whose service areas the address names), nearest first;
	 * type (cm / shop) and brand filter them, cm_num / shop_num cap each kind. A courier the user
	 * keeps as a favourite carries its favourite id.
	 */
	static Object nearby(Call call) throws Fail {
		double lat;
		double lng;
		String address = call.str("address");
		if (call.str("lat").isEmpty() || call.str("lng").isEmpty()) {
			JsonNode place = null;
			for (JsonNode p : seed("places")) {
				if (address.contains(p.path("name").asText())
						&& (place == null || p.path("name").asText().length() > place.path("name").asText().length())) {
					place = p;
				}
			}
			if (place == null) {
				throw new Fail(1, "无法识别该地址，请输入更详细的地址");
			}
			lat = place.path("lat").asDouble();
			lng = place.path("lng").asDouble();
		} else {
			lat = Double.parseDouble(call.str("lat"));
			lng = Double.parseDouble(call.str("lng"));
			address = "";
		}
		double radius = seed("radius_km").asDouble() * 1000;
		List<Map<String, Object>> favorites = store().favorites.getOrDefault(call.str("uid"), new ArrayList<>());
		List<Map<String, Object>> result = new ArrayList<>();
		for (JsonNode n : seed("list")) {
			String type = n.path("type").asText();
			if (!call.str("type").isEmpty() && !call.str("type").equals(type)
					|| !call.str("brand").isEmpty() && !call.str("brand").equals(n.path("brand").asText())) {
				continue;
			}
			double d = distance(lat, lng, n.path("lat").asDouble(), n.path("lng").asDouble());
			boolean serves = false;
			for (JsonNode area : n.path("areas")) {
				serves |= !address.isEmpty() && address.contains(area.asText());
			}
			if (d > radius && !serves) {
				continue;
			}
			Map<String, Object> item = new LinkedHashMap<>();
			n.fields().forEachRemaining(e -> {
				if (!e.getKey().equals("areas") && !e.getKey().equals("lat") && !e.getKey().equals("lng")) {
					item.put(e.getKey(), e.getValue().asText());
				}
			});
			item.put("amap_lat", n.path("lat").asText());
			item.put("amap_lng", n.path("lng").asText());
			item.put("distance", String.valueOf(Math.round(d)));
			for (Map<String, Object> f : favorites) {
				if ("cm".equals(type) && n.path("mobile").asText().equals(f.get("account_phone"))) {
					item.put("favorite_id", f.get("id"));
				}
			}
			result.add(item);
		}
		result.sort(Comparator.comparingLong(m -> Long.parseLong((String) m.get("distance"))));
		int cms = call.str("cm_num").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(call.str("cm_num"));
		int shops = call.str("shop_num").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(call.str("shop_num"));
		List<Map<String, Object>> capped = new ArrayList<>();
		for (Map<String, Object> m : result) {
			if ("cm".equals(m.get("type")) ? cms-- > 0 : shops-- > 0) {
				capped.add(m);
			}
		}
		Map<String, Object> location = new LinkedHashMap<>();
		location.put("lat", String.valueOf(lat));
		location.put("lng", String.valueOf(lng));
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("location", location);
		data.put("result", capped);
		return data;
	}

	/** Counts a call to cm_phone (also for the logged-in caller); action get also answers the count. */
	static Object callCount(Call call) throws Fail {
		String phone = call.str("cm_phone");
		if (phone.isEmpty()) {
			throw new Fail(1, "缺少快递员手机号");
		}
		int count = store().calls.merge(phone, 1, Integer::sum);
		Store.User u = store().liveUser(call.sessionId);
		if (u != null) {
			store().calls.merge(u.id + "/" + phone, 1, Integer::sum);
		}
		if ("get".equals(call.str("action"))) {
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("cm_phone", phone);
			data.put("count", count);
			return data;
		}
		return "ok";
	}

	/**
	 * Per-brand prices and delivery days from from_id to to_id (county ids of the area database):
	 * the seeded route of the nearest level that holds both, county, then city, then province
	 * (ids in the national area code form: city = first 4 digits, province = first 2).
	 */
	static Object agingPrice(Call call) throws Fail {
		String from = call.str("from_id");
		String to = call.str("to_id");
		if (from.length() != 6 || to.length() != 6) {
			throw new Fail(1, "请选择寄件地和目的地");
		}
		for (int digits : new int[] { 6, 4, 2 }) {
			String f = (from.substring(0, digits) + "0000").substring(0, 6);
			String t = (to.substring(0, digits) + "0000").substring(0, 6);
			for (JsonNode route : seed("prices")) {
				if (route.path("from").asText().equals(f) && route.path("to").asText().equals(t)) {
					List<Map<String, Object>> list = new ArrayList<>();
					for (JsonNode b : route.path("brands")) {
						Map<String, Object> item = new LinkedHashMap<>();
						item.put("brand", b.path("brand").asText());
						item.put("shouZhong", b.path("shouZhong").asText());
						item.put("xuZhong", b.path("xuZhong").asText());
						item.put("homeShopId", b.path("homeShopId").asText());
						Map<String, Object> days = new LinkedHashMap<>();
						days.put("days", b.path("days").asText());
						days.put("detail", b.path("detail"));
						List<Object> shixiao = new ArrayList<>();
						shixiao.add(days);
						item.put("shixiaoList", shixiao);
						list.add(item);
					}
					return list;
				}
			}
		}
		return new ArrayList<>();
	}

	/** favorites_account/entry, by action, for the logged-in user. */
	static Object favorites(Call call) throws Fail {
		Store.User u = call.user();
		List<Map<String, Object>> list = store().favorites.computeIfAbsent(u.id, k -> new ArrayList<>());
		String action = call.str("action");
		if ("show_lists".equals(action)) {
			int limit = Integer.parseInt(call.str("limit"));
			int from = (Integer.parseInt(call.str("page")) - 1) * limit;
			List<Map<String, Object>> page = new ArrayList<>();
			for (int i = from; i < list.size() && i < from + limit; i++) {
				Map<String, Object> f = new LinkedHashMap<>(list.get(i));
				JsonNode c = courier((String) f.get("account_phone"));
				if ("1".equals(call.str("detail")) && c != null) {
					Map<String, Object> detail = new LinkedHashMap<>();
					detail.put("id", c.path("id").asText());
					detail.put("mobile", c.path("mobile").asText());
					f.put("detail", detail);
				} else {
					f.put("detail", false);
				}
				page.add(f);
			}
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("list", page);
			data.put("total", list.size());
			return data;
		}
		if ("show_all_details".equals(action)) {
			JsonNode c = courier(call.str("account_phone"));
			if (c == null) {
				return false;
			}
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("counterman_name", c.path("name").asText());
			data.put("express_company", c.path("brand").asText());
			data.put("shop_name", c.path("shop_name").asText());
			return data;
		}
		if ("del_favorites".equals(action)) {
			if (!list.removeIf(f -> f.get("id").equals(call.str("id")))) {
				throw new Fail(1, "该收藏不存在");
			}
			return call.str("id");
		}
		if (!"add_favorites".equals(action) && !"edit_favorites".equals(action)) {
			throw new Fail(1, "未知操作:" + action);
		}
		String phone = call.str("account_phone").trim();
		if (phone.isEmpty() || call.str("account_name").trim().isEmpty() || call.str("account_company").isEmpty()) {
			throw new Fail(1, "*号标记为必填项");
		}
		Map<String, Object> entry = null;
		for (Map<String, Object> f : list) {
			if (f.get("id").equals(call.str("id"))) {
				entry = f;
			} else if (f.get("account_phone").equals(phone)) {
				// the app shows a blank message as "该手机号码已存在"
				throw new Fail(1, "");
			}
		}
		if ("edit_favorites".equals(action) && entry == null) {
			throw new Fail(1, "该收藏不存在");
		}
		if (entry == null) {
			entry = new LinkedHashMap<>();
			entry.put("id", String.valueOf(store().nextRecordId++));
			entry.put("add_source", call.str("add_source"));
			list.add(entry);
		}
		entry.put("account_phone", phone);
		entry.put("account_name", call.str("account_name").trim());
		entry.put("account_company", call.str("account_company"));
		entry.put("account_shop", call.str("account_shop"));
		entry.put("is_common", call.str("is_common").isEmpty() ? "0" : call.str("is_common"));
		return entry.get("id");
	}

	/**
	 * Seeded couriers that the user (uid) has called and does not keep as favourites, the most
	 * called first, grouped by brand.
	 */
	static Object recommend(Call call) throws Fail {
		String uid = call.str("uid");
		List<Map<String, Object>> favorites = store().favorites.getOrDefault(uid, new ArrayList<>());
		List<JsonNode> called = new ArrayList<>();
		for (JsonNode n : seed("list")) {
			String phone = n.path("mobile").asText();
			boolean kept = favorites.stream().anyMatch(f -> phone.equals(f.get("account_phone")));
			if ("cm".equals(n.path("type").asText()) && !kept && store().calls.containsKey(uid + "/" + phone)) {
				called.add(n);
			}
		}
		called.sort(Comparator.comparingInt(n -> -store().calls.get(uid + "/" + n.path("mobile").asText())));
		Map<String, List<Map<String, Object>>> data = new LinkedHashMap<>();
		for (JsonNode n : called) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("cm_name", n.path("name").asText());
			item.put("cm_mobile", n.path("mobile").asText());
			item.put("brand", n.path("brand").asText());
			data.computeIfAbsent(n.path("brand").asText(), k -> new ArrayList<>()).add(item);
		}
		return data;
	}

	/** The user's common addresses, newest first, page by page_per. */
	static Object addressList(Call call) throws Fail {
		Store.User u = call.user();
		List<Map<String, Object>> list = store().addresses.getOrDefault(u.id, new ArrayList<>());
		int per = Integer.parseInt(call.str("page_per"));
		int from = (Integer.parseInt(call.str("page")) - 1) * per;
		return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + per, list.size())));
	}

	/** user_address/add (a new address first in the list) and update(id); answers the address id. */
	static Object addressSave(Call call) throws Fail {
		Store.User u = call.user();
		if (call.str("address_detail").trim().isEmpty()) {
			throw new Fail(1, "详细地址不能为空！");
		}
		List<Map<String, Object>> list = store().addresses.computeIfAbsent(u.id, k -> new ArrayList<>());
		Map<String, Object> a = null;
		if (call.name.endsWith("/update")) {
			for (Map<String, Object> x : list) {
				if (x.get("id").equals(call.str("id"))) {
					a = x;
				}
			}
			if (a == null) {
				throw new Fail(1, "该地址不存在");
			}
		} else {
			a = new LinkedHashMap<>();
			a.put("id", String.valueOf(store().nextRecordId++));
			a.put("address_province", "");
			a.put("address_city", "");
			a.put("address_county", "");
			list.add(0, a);
		}
		a.put("mobile", call.str("mobile"));
		a.put("note", call.str("note"));
		a.put("address_detail", call.str("address_detail"));
		return a.get("id");
	}

	static Object addressDelete(Call call) throws Fail {
		Store.User u = call.user();
		List<Map<String, Object>> list = store().addresses.getOrDefault(u.id, new ArrayList<>());
		if ("all".equals(call.str("id"))) {
			list.clear();
		} else if (!list.removeIf(a -> a.get("id").equals(call.str("id")))) {
			throw new Fail(1, "该地址不存在");
		}
		return call.str("id");
	}

	/** Seeded cities (level 2) whose name holds field or whose short pinyin starts with it. */
	static Object searchArea(Call call) throws Fail {
		String field = call.str("field").trim().toLowerCase();
		List<Map<String, Object>> list = new ArrayList<>();
		if (!"2".equals(call.str("level")) || field.isEmpty()) {
			return list;
		}
		for (JsonNode c : seed("cities")) {
			if (c.path("name").asText().contains(field) || c.path("py").asText().startsWith(field)) {
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("id", c.path("id").asText());
				item.put("name", c.path("name").asText());
				list.add(item);
			}
		}
		return list;
	}

	/** API courier/search: the seeded courier with this mobile. */
	static Object search(Call call) throws Fail {
		JsonNode c = courier(call.str("mobile"));
		if (c == null) {
			throw new Fail(1, "没有找到该快递员");
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("username", c.path("mobile").asText());
		data.put("brand", c.path("brand").asText());
		data.put("realname", c.path("name").asText());
		return data;
	}
}
