// Stand-in for the app's backend (not rebuilt here): couriers' notices and the messages about express numbers.
package backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;

/**
 * Each user's box is made from seed "messages" at the user's first ask: one notice topic per seed
 * notice (inform_user/*) and one message thread per seed thread (liuyan/*), each courier or shop
 * message unread until its topic is opened. API message/notify counts the topics with unread
 * messages; the lists page newest first; replies (text, or voice as Base64 AMR) are kept.
 */
class MessageHandlers {

	/** One message of a topic. */
	static class Entry {
		String id;
		/** user, counterman or shop */
		String role;
		String name = "";
		String mobile = "";
		String shopId = "";
		/** The text, or the name of the voice file. */
		String content;
		/** 1 text, 3 voice */
		String contentType = "1";
		String voiceLength = "0";
		long time;
	}

	/** A courier's notice topic, or a message thread about one express number. */
	static class Topic {
		String id;
		String type = "";
		String brand;
		String waybill;
		String courierName = "";
		String courierPhone = "";
		String shopName = "";
		String shopId = "";
		/** The user's first message of a thread, and its time. */
		String firstContent = "";
		long firstTime;
		final List<Entry> entries = new ArrayList<>();
		int unread;

		long updated() {
			return entries.isEmpty() ? firstTime : entries.get(entries.size() - 1).time;
		}

		String lastText() {
			if (entries.isEmpty()) {
				return firstContent;
			}
			Entry last = entries.get(entries.size() - 1);
			return "3".equals(last.contentType) ? "[语音]" : last.content;
		}
	}

	static class Box {
		final List<Topic> notices = new ArrayList<>();
		final List<Topic> threads = new ArrayList<>();
		final Map<String, byte[]> voices = new HashMap<>();
		int nextId = 1;
	}

	static void register() {
		BackendServer.API.put("message/notify", MessageHandlers::notify);
		BackendServer.SNAME.put("inform_user/get_topic_list", MessageHandlers::noticeList);
		BackendServer.SNAME.put("inform_user/get_topic_detail", MessageHandlers::noticeDetail);
		BackendServer.SNAME.put("inform_user/create_topic", MessageHandlers::noticeReply);
		BackendServer.SNAME.put("liuyan/topic_query", MessageHandlers::threadList);
		BackendServer.SNAME.put("liuyan/reply_query", MessageHandlers::threadDetail);
		BackendServer.SNAME.put("liuyan/reply_add", MessageHandlers::threadReply);
		BackendServer.SNAME.put("liuyan/del", MessageHandlers::delete);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** The user's box, made from the seed when first asked for. */
	static Box box(Store.User u) {
		Box box = BackendServer.store.messageBoxes.get(u.id);
		if (box == null) {
			box = new Box();
			long now = now();
			JsonNode seed = Seed.get("messages");
			for (JsonNode n : seed.path("notices")) {
				Topic t = new Topic();
				t.id = String.valueOf(1000 + box.nextId++);
				t.brand = n.path("brand").asText();
				t.waybill = n.path("dh").asText();
				t.courierName = n.path("cm_name").asText();
				t.courierPhone = n.path("cm_phone").asText();
				t.shopName = n.path("shop_name").asText();
				t.shopId = n.path("shop_id").asText();
				Entry e = new Entry();
				e.id = String.valueOf(box.nextId++);
				e.role = t.courierName.isEmpty() ? "shop" : "counterman";
				e.name = t.courierName.isEmpty() ? t.shopName : t.courierName;
				e.mobile = t.courierPhone;
				e.shopId = t.shopId;
				e.content = n.path("text").asText();
				e.time = now - n.path("minutes_ago").asLong() * 60;
				t.firstTime = e.time;
				t.entries.add(e);
				t.unread = 1;
				box.notices.add(t);
			}
			for (JsonNode n : seed.path("threads")) {
				Topic t = new Topic();
				t.id = String.valueOf(2000 + box.nextId++);
				t.type = n.path("m_type").asText();
				t.brand = n.path("brand").asText();
				t.waybill = n.path("waybill_no").asText();
				t.firstContent = n.path("mix_content").asText();
				t.firstTime = now - n.path("minutes_ago").asLong() * 60;
				for (JsonNode r : n.path("replies")) {
					Entry e = new Entry();
					e.id = String.valueOf(box.nextId++);
					e.role = r.path("role").asText();
					e.name = r.path("name").asText();
					e.mobile = r.path("mobile").asText();
					e.shopId = r.path("shop_id").asText();
					e.content = r.path("text").asText();
					e.time = now - r.path("minutes_ago").asLong() * 60;
					t.entries.add(e);
					t.unread++;
				}
				box.threads.add(t);
			}
			BackendServer.store.messageBoxes.put(u.id, box);
		}
		return box;
	}

	private static int countUnread(List<Topic> topics) {
		int n = 0;
		for (Topic t : topics) {
			if (t.unread > 0) {
				n++;
			}
		}
		return n;
	}

	/** API message/notify: how many notice topics and message threads hold unread messages. */
	static Object notify(Call call) throws Fail {
		Box box = box(call.user());
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("sms_ivr", String.valueOf(countUnread(box.notices)));
		data.put("liuyan", countUnread(box.threads));
		return data;
	}

	/** Newest first, page page_num (from 1) of page_size. */
	private static List<Topic> page(List<Topic> topics, Call call) throws Fail {
		int num;
		int size;
		try {
			num = Integer.parseInt(call.str("page_num"));
			size = Integer.parseInt(call.str("page_size"));
		} catch (NumberFormatException e) {
			throw new Fail(1, "分页参数错误");
		}
		if (num < 1 || size < 1) {
			throw new Fail(1, "分页参数错误");
		}
		List<Topic> sorted = new ArrayList<>(topics);
		sorted.sort(Comparator.comparingLong(Topic::updated).reversed());
		int from = Math.min((num - 1) * size, sorted.size());
		return sorted.subList(from, Math.min(from + size, sorted.size()));
	}

	private static Topic find(List<Topic> topics, String id) throws Fail {
		for (Topic t : topics) {
			if (t.id.equals(id)) {
				return t;
			}
		}
		throw new Fail(1, "消息不存在");
	}

	/** A reply of the user's, its content checked; a voice reply's AMR is kept under a new file name. */
	private static Entry userEntry(Box box, Call call) throws Fail {
		Entry e = new Entry();
		e.id = String.valueOf(box.nextId++);
		e.role = "user";
		e.contentType = call.str("content_type");
		e.time = now();
		String content = call.str("content");
		if ("1".equals(e.contentType)) {
			if (content.trim().isEmpty()) {
				throw new Fail(1, "内容不能为空");
			}
			e.content = content;
		} else if ("3".equals(e.contentType)) {
			byte[] amr;
			try {
				amr = Base64.getDecoder().decode(content);
			} catch (IllegalArgumentException ex) {
				throw new Fail(1, "语音格式错误");
			}
			if (amr.length == 0) {
				throw new Fail(1, "语音不能为空");
			}
			e.content = "voice_" + e.id + ".amr";
			e.voiceLength = call.str("voice_length");
			box.voices.put(e.content, amr);
		} else {
			throw new Fail(1, "不支持的消息类型");
		}
		return e;
	}

	static Object noticeList(Call call) throws Fail {
		Box box = box(call.user());
		List<Map<String, Object>> desc = new ArrayList<>();
		for (Topic t : page(box.notices, call)) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("topic_id", t.id);
			m.put("shop_name", t.shopName);
			m.put("cm_name", t.courierName);
			m.put("brand", t.brand);
			m.put("content", t.lastText());
			m.put("last_update_time", String.valueOf(t.updated()));
			m.put("nrCount", String.valueOf(t.unread));
			desc.add(m);
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("desc", desc);
		return data;
	}

	private static String noticeRole(String role) {
		return "user".equals(role) ? "1" : "shop".equals(role) ? "2" : "3";
	}

	/** A notice topic's messages; the topic counts as read from now on. */
	static Object noticeDetail(Call call) throws Fail {
		Topic t = find(box(call.user()).notices, call.str("topic_id"));
		t.unread = 0;
		List<Map<String, Object>> desc = new ArrayList<>();
		for (Entry e : t.entries) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("message_id", e.id);
			m.put("speaker_id", e.role.equals("user") ? call.user().id : e.mobile);
			m.put("speaker_role", noticeRole(e.role));
			m.put("speaker_phone", e.mobile);
			m.put("content", e.content);
			m.put("content_type", e.contentType);
			m.put("speak_time", String.valueOf(e.time));
			m.put("voice_length", e.voiceLength);
			desc.add(m);
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("state", "success");
		data.put("dh", t.waybill);
		data.put("brand", t.brand);
		data.put("shop_name", t.shopName);
		data.put("cm_name", t.courierName);
		data.put("shop_id", t.shopId);
		data.put("desc", desc);
		return data;
	}

	static Object noticeReply(Call call) throws Fail {
		Box box = box(call.user());
		Topic t = find(box.notices, call.str("topic_id"));
		Entry e = userEntry(box, call);
		t.entries.add(e);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("state", "success");
		data.put("message_id", e.id);
		return data;
	}

	static Object threadList(Call call) throws Fail {
		Box box = box(call.user());
		List<Map<String, Object>> list = new ArrayList<>();
		for (Topic t : page(box.threads, call)) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("m_id", t.id);
			m.put("m_type", t.type);
			m.put("waybill_no", t.waybill);
			m.put("total_unread", String.valueOf(t.unread));
			m.put("last_reply", t.lastText());
			m.put("post_timestramp", String.valueOf(t.updated()));
			m.put("brand", t.brand);
			m.put("mix_content", t.firstContent);
			list.add(m);
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("list", list);
		return data;
	}

	private static Topic thread(Box box, Call call) throws Fail {
		Topic t = find(box.threads, call.str("m_id"));
		if (!t.type.equals(call.str("m_type"))) {
			throw new Fail(1, "消息不存在");
		}
		return t;
	}

	/** A thread's replies (with_topic adds the thread's own first message); the thread counts as read from now on. */
	static Object threadDetail(Call call) throws Fail {
		Topic t = thread(box(call.user()), call);
		t.unread = 0;
		List<Map<String, Object>> list = new ArrayList<>();
		for (Entry e : t.entries) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("t", e.role.equals("user") ? "to" : "from");
			m.put("post_role", e.role);
			m.put("post_username", e.name);
			m.put("post_mobile", e.mobile);
			m.put("post_timestramp", String.valueOf(e.time));
			m.put("content_type", e.contentType);
			m.put("content", e.content);
			if ("3".equals(e.contentType)) {
				Map<String, Object> attach = new LinkedHashMap<>();
				attach.put("url", e.content);
				attach.put("length", e.voiceLength);
				m.put("attach", attach);
			}
			if ("shop".equals(e.role)) {
				Map<String, Object> shop = new LinkedHashMap<>();
				shop.put("shop_id", e.shopId);
				shop.put("shop_name", e.name);
				m.put("shop_meta", shop);
			}
			list.add(m);
		}
		Map<String, Object> data = new LinkedHashMap<>();
		if (!call.str("with_topic").isEmpty()) {
			Map<String, Object> topic = new LinkedHashMap<>();
			topic.put("waybill_no", t.waybill);
			topic.put("brand", t.brand);
			topic.put("mix_content", t.firstContent);
			topic.put("post_timestramp", String.valueOf(t.firstTime));
			data.put("topic", topic);
		}
		data.put("list", list);
		return data;
	}

	static Object threadReply(Call call) throws Fail {
		Box box = box(call.user());
		Topic t = thread(box, call);
		Entry e = userEntry(box, call);
		t.entries.add(e);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("post_timestramp", String.valueOf(e.time));
		return data;
	}

	/** liuyan/del: the user's notice topics or threads by id (delids, comma separated). */
	static Object delete(Call call) throws Fail {
		Store.User u = call.user();
		if (!u.id.equals(call.str("user_id"))) {
			throw new Fail(1, "删除失败");
		}
		Box box = box(u);
		int removed = 0;
		for (String id : call.str("delids").split(",")) {
			for (List<Topic> topics : List.of(box.notices, box.threads)) {
				for (Iterator<Topic> it = topics.iterator(); it.hasNext();) {
					if (it.next().id.equals(id.trim())) {
						it.remove();
						removed++;
					}
				}
			}
		}
		if (removed == 0) {
			throw new Fail(1, "删除失败");
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("deleted", removed);
		return data;
	}
}
