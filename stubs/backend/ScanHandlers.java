// Stand-in for the app's backend (not rebuilt here): the batch status query and the package map.
package backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;

/**
 * sname express/chaxunstat answers as API record/last_wuliu does (query_data "brand-no,..."). sname
 * record/coordinates: the user's records (ExpressHandlers) placed where their trace last names a
 * shop ($name:shop id,$), a courier (#name:brand,mobile#) or a place of the "couriers" seed; a
 * record whose trace names none is left off the map.
 */
class ScanHandlers {

	private static final Pattern SHOP = Pattern.compile("\\$[^:$]*:(\\w+),?\\$");
	private static final Pattern COURIER = Pattern.compile("#[^:#]*:\\w*,(\\d+)#");

	static void register() {
		BackendServer.SNAME.put("express/chaxunstat", ExpressHandlers::lastWuliu);
		BackendServer.SNAME.put("record/coordinates", ScanHandlers::coordinates);
	}

	static Object coordinates(Call call) throws Fail {
		Store.User u = call.user();
		List<Map<String, Object>> packages = new ArrayList<>();
		for (String record : ExpressHandlers.records(u.id)) {
			String brand = record.substring(0, record.indexOf('-'));
			String no = record.substring(record.indexOf('-') + 1);
			JsonNode t = ExpressHandlers.trace(brand, no);
			JsonNode place = t == null ? null : place(t.path("wuliu"));
			if (place == null) {
				continue;
			}
			JsonNode wuliu = t.path("wuliu");
			Map<String, Object> p = new LinkedHashMap<>();
			p.put("amap_lat", place.path("lat").asText());
			p.put("amap_lng", place.path("lng").asText());
			p.put("express_end_msg", plain(wuliu.get(wuliu.size() - 1).asText()));
			p.put("express_end_status", "signed".equals(t.path("position").asText()) ? "1" : "0");
			p.put("express_no", no);
			p.put("express_code", brand);
			p.put("express_brand", ExpressHandlers.brandName(brand));
			p.put("note", ExpressHandlers.remark(u.id, brand, no));
			packages.add(p);
		}
		return packages;
	}

	/** The seed entry (with lat, lng) of what the latest possible trace line names, or null. */
	private static JsonNode place(JsonNode wuliu) {
		JsonNode couriers = Seed.get("couriers");
		for (int i = wuliu.size() - 1; i >= 0; i--) {
			String line = wuliu.get(i).asText();
			Matcher shop = SHOP.matcher(line);
			Matcher courier = COURIER.matcher(line);
			for (JsonNode c : couriers.path("list")) {
				if (shop.find(0) && "shop".equals(c.path("type").asText()) && c.path("index_shop_id").asText().equals(shop.group(1))
						|| courier.find(0) && "cm".equals(c.path("type").asText()) && c.path("mobile").asText().equals(courier.group(1))) {
					return c;
				}
			}
			for (JsonNode p : couriers.path("places")) {
				if (line.contains(p.path("name").asText())) {
					return p;
				}
			}
		}
		return null;
	}

	/** A trace line without its link marks: "$name:id,$" and "#name:brand,mobile#" become the name, "@label:phone@" the phone. */
	private static String plain(String line) {
		return line.replaceAll("\\$([^:$]*):[^$]*\\$", "$1").replaceAll("#([^:#]*):[^#]*#", "$1").replaceAll("@[^:@]*:([^@]*)@", "$1");
	}
}
