// Stand-in for the app's backend (not rebuilt here): the user's send-express orders, red packets
// and the WeChat payments to couriers.
package backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;

/**
 * API order/list, order/info, order/delete, order/cancel, order/add_express_no, red_packet/list,
 * pay/payee, pay/pay. A user's orders and red packets start as the seed's rows for the user's mobile
 * ("orders" key: orders by send_user_mobile, red_packets by mobile); a courier is a payee when an
 * order or the couriers seed names him. pay/pay only prepares a WeChat payment: nothing is paid here.
 */
class OrderHandlers {

	/** Order states in which the user may still cancel. */
	private static final List<String> CANCELABLE = Arrays.asList("wait_deal", "undistributed", "distributedfail", "dealed");
	/** Order states in which nothing can be paid any more. */
	private static final List<String> UNPAYABLE = Arrays.asList("canceled", "rejected", "closed", "distributedfail");
	private static final String WX_APP_ID = "wx5a1b2c3d4e5f6a7b";
	private static final String WX_PARTNER_ID = "1230000109";
	private static final String WX_KEY = "standin-merchant-key";

	static void register() {
		BackendServer.API.put("order/list", OrderHandlers::list);
		BackendServer.API.put("order/info", OrderHandlers::info);
		BackendServer.API.put("order/delete", OrderHandlers::delete);
		BackendServer.API.put("order/cancel", OrderHandlers::cancel);
		BackendServer.API.put("order/add_express_no", OrderHandlers::addExpressNo);
		BackendServer.API.put("red_packet/list", OrderHandlers::redPackets);
		BackendServer.API.put("pay/payee", OrderHandlers::payee);
		BackendServer.API.put("pay/pay", OrderHandlers::pay);
	}

	private static Store store() {
		return BackendServer.store;
	}

	/** The seed's rows of one list whose key holds the mobile, as new maps. */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> seedRows(String list, String key, String mobile) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (JsonNode n : Seed.get("orders").path(list)) {
			if (mobile.equals(n.path(key).asText())) {
				rows.add(BackendServer.JSON.convertValue(n, LinkedHashMap.class));
			}
		}
		return rows;
	}

	static List<Map<String, Object>> orders(Store.User u) {
		return store().orders.computeIfAbsent(u.id, id -> {
			List<Map<String, Object>> rows = seedRows("orders", "send_user_mobile", u.mobile);
			for (Map<String, Object> o : rows) {
				o.put("user_id", u.id);
				o.put("is_deleted", "false");
			}
			return rows;
		});
	}

	private static Map<String, Object> order(Store.User u, String number) throws Fail {
		for (Map<String, Object> o : orders(u)) {
			if (o.get("order_number").equals(number) && "false".equals(o.get("is_deleted"))) {
				return o;
			}
		}
		throw new Fail(1, "订单不存在");
	}

	private static String str(Map<String, Object> o, String key) {
		Object v = o.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	private static BigDecimal money(String s) throws Fail {
		try {
			return new BigDecimal(s.isEmpty() ? "0" : s).setScale(2, RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
			throw new Fail(1, "金额有误");
		}
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** The user's orders not deleted, newest first, page_size a page from page_number 1. */
	static Object list(Call call) throws Fail {
		List<Map<String, Object>> shown = new ArrayList<>();
		for (Map<String, Object> o : orders(call.user())) {
			if ("false".equals(o.get("is_deleted"))) {
				shown.add(o);
			}
		}
		shown.sort((a, b) -> str(b, "create_time").compareTo(str(a, "create_time")));
		int size = Integer.parseInt(call.str("page_size"));
		int from = (Integer.parseInt(call.str("page_number")) - 1) * size;
		return shown.subList(Math.min(from, shown.size()), Math.min(from + size, shown.size()));
	}

	static Object info(Call call) throws Fail {
		return order(call.user(), call.str("order_number"));
	}

	/** is_deleted=1 with comma-separated order_numbers: all of them leave the list, or none. */
	static Object delete(Call call) throws Fail {
		Store.User u = call.user();
		if (!"1".equals(call.str("is_deleted"))) {
			throw new Fail(1, "参数错误");
		}
		List<Map<String, Object>> picked = new ArrayList<>();
		for (String number : call.str("order_numbers").split(",")) {
			picked.add(order(u, number));
		}
		for (Map<String, Object> o : picked) {
			o.put("is_deleted", "true");
		}
		return "删除成功";
	}

	static Object cancel(Call call) throws Fail {
		Store.User u = call.user();
		if (!u.id.equals(call.str("user_id"))) {
			throw new Fail(1, "订单不存在");
		}
		Map<String, Object> o = order(u, call.str("order_number"));
		if (!CANCELABLE.contains(str(o, "order_state"))) {
			throw new Fail(1, "该订单不能取消");
		}
		o.put("order_state", "canceled");
		o.put("update_time", now("yyyy-MM-dd HH:mm:ss"));
		return "取消成功";
	}

	/** Links a waybill number to the order; answered with the order's brand. */
	static Object addExpressNo(Call call) throws Fail {
		Map<String, Object> o = order(call.user(), call.str("order_number"));
		String no = call.str("express_number").trim();
		if (!no.matches("[0-9A-Za-z]{8,}")) {
			throw new Fail(1, "单号格式有误");
		}
		if (!CANCELABLE.contains(str(o, "order_state"))) {
			throw new Fail(1, "该订单不能添加单号");
		}
		o.put("express_number", no);
		o.put("update_time", now("yyyy-MM-dd HH:mm:ss"));
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("express_rand", str(o, "express_rand"));
		return data;
	}

	/** A packet's state: 1 used, 2 past its close_time, else 0 (usable). */
	private static String packetState(Map<String, Object> p) {
		if ("true".equals(str(p, "used"))) {
			return "1";
		}
		return str(p, "close_time").compareTo(now("yyyy-MM-dd")) < 0 ? "2" : "0";
	}

	private static List<Map<String, Object>> packets(Store.User u) {
		return store().redPackets.computeIfAbsent(u.id, id -> seedRows("red_packets", "mobile", u.mobile));
	}

	/** state=all or one state (0, 1, 2); page_size a page from page 1. */
	static Object redPackets(Call call) throws Fail {
		String state = call.str("state");
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> p : packets(call.user())) {
			String s = packetState(p);
			if ("all".equals(state) || s.equals(state)) {
				Map<String, Object> row = new LinkedHashMap<>();
				for (String key : new String[] { "rp_id", "money", "rp_name", "close_time", "desc" }) {
					row.put(key, p.get(key));
				}
				row.put("state", s);
				list.add(row);
			}
		}
		int size = Integer.parseInt(call.str("page_size"));
		int from = (Integer.parseInt(call.str("page")) - 1) * size;
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("list", list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
		return data;
	}

	/**
	 * The courier's name: a courier of the couriers seed (the couriers the app lists, and those
	 * that order/add2cm takes), else the first seeded order that he took.
	 */
	private static String payeeName(String mobile) throws Fail {
		JsonNode courier = CourierHandlers.courier(mobile);
		if (courier != null) {
			return courier.path("name").asText();
		}
		for (JsonNode n : Seed.get("orders").path("orders")) {
			if (!mobile.isEmpty() && mobile.equals(n.path("counterman_mobile").asText())) {
				return n.path("counterman_name").asText();
			}
		}
		throw new Fail(1, "收款快递员不存在");
	}

	static Object payee(Call call) throws Fail {
		call.user();
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("realname", payeeName(call.str("courier_mobile")));
		return data;
	}

	/**
	 * Checks the amounts (an order's own need_pay, a usable red packet of packet_money, real_pay =
	 * need_pay - packet_money, not below 0), keeps the payment as unpaid and answers the signed
	 * fields of a WeChat pay request.
	 */
	static Object pay(Call call) throws Fail {
		Store.User u = call.user();
		String courier = call.str("courier_mobile");
		payeeName(courier);
		BigDecimal need = money(call.str("need_pay"));
		BigDecimal packet = money(call.str("packet_money"));
		BigDecimal real = money(call.str("real_pay"));
		if (need.signum() <= 0) {
			throw new Fail(1, "请输入支付金额");
		}
		if (!call.str("order_number").isEmpty()) {
			Map<String, Object> o = order(u, call.str("order_number"));
			if (UNPAYABLE.contains(str(o, "order_state")) || money(str(o, "real_pay")).signum() > 0) {
				throw new Fail(1, "该订单不能支付");
			}
			if (!courier.equals(str(o, "counterman_mobile"))
					|| (!str(o, "need_pay").isEmpty() && money(str(o, "need_pay")).compareTo(need) != 0)) {
				throw new Fail(1, "支付金额有误");
			}
		}
		if (packet.signum() > 0) {
			boolean found = false;
			for (Map<String, Object> p : packets(u)) {
				found |= "0".equals(packetState(p)) && money(str(p, "money")).compareTo(packet) == 0;
			}
			if (!found) {
				throw new Fail(1, "红包不可用");
			}
		}
		BigDecimal expected = need.subtract(packet).max(BigDecimal.ZERO.setScale(2));
		if (expected.compareTo(real) != 0) {
			throw new Fail(1, "支付金额有误");
		}

		Map<String, Object> req = new TreeMap<>();
		req.put("appid", WX_APP_ID);
		req.put("partnerid", WX_PARTNER_ID);
		req.put("prepayid", "wx" + now("yyyyMMddHHmmss") + hex(8));
		req.put("noncestr", hex(16));
		req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		req.put("package", "Sign=WXPay");
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Object> e : req.entrySet()) {
			text.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		String sign = md5(text.append("key=").append(WX_KEY).toString());

		Map<String, Object> payment = new LinkedHashMap<>(call.params);
		payment.put("user_id", u.id);
		payment.put("prepay_id", req.get("prepayid"));
		payment.put("state", "unpaid");
		store().payments.add(payment);

		Map<String, Object> data = new LinkedHashMap<>();
		data.put("appId", req.get("appid"));
		data.put("partnerId", req.get("partnerid"));
		data.put("prepayId", req.get("prepayid"));
		data.put("nonceStr", req.get("noncestr"));
		data.put("timeStamp", req.get("timestamp"));
		data.put("packageValue", req.get("package"));
		data.put("sign", sign);
		return data;
	}

	private static String hex(int bytes) {
		byte[] b = new byte[bytes];
		store().random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02X", x));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
