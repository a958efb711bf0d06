// Stand-in for the app's backend (not rebuilt here): the tucao board (posts, pictures, comments,
// likes and shares).
package backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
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
 * sname tucao/android_c by deal: get (the feed newest first; get_my=1 the user's own posts; lat/lng
 * the posts near that point; id a post's comments; topic_id one post), get_hot (posts by likes,
 * comments and shares), add (with id a comment, else a post whose content is the text and then each
 * picture as Base64, "$%#" before each), good (like / unlike), fenxiang (one more share). The older
 * pname gateway's tucao_android_c answers get and get_hot as above, and good and fenxiang with
 * {status, result}. Lists come in pages of the seed's page_size; an empty page is "". Posted pictures are served as
 * upload.* /courier_tucao/thumb.NAME and /kuaidiyuan_tucao/thumb.NAME.
 */
class TucaoHandlers {

	static final String SEP = "$%#";
	private static final Pattern IMAGE = Pattern.compile("/(?:courier_tucao|kuaidiyuan_tucao)/thumb\\.([\\w.]+)");

	/** One post and its comments. */
	static class Post {
		String id;
		String userId = "";
		String content;
		String pic = "";
		String address;
		String lat;
		String lng;
		String time;
		int good;
		final Set<String> likers = new HashSet<>();
		int fenxiang;
		final List<Map<String, Object>> comments = new ArrayList<>();
	}

	static void register() {
		BackendServer.SNAME.put("tucao/android_c", TucaoHandlers::deal);
		BackendServer.PNAME.put("tucao_android_c", TucaoHandlers::older);
	}

	private static Store store() {
		return BackendServer.store;
	}

	/** The posts, taken from the seed when the store is new. */
	private static List<Post> posts() {
		if (store().tucaoPosts == null) {
			store().tucaoPosts = new ArrayList<>();
			for (JsonNode p : Seed.get("tucao").path("posts")) {
				Post post = new Post();
				post.id = String.valueOf(store().tucaoPosts.size() + 1);
				post.content = p.path("content").asText();
				post.address = p.path("address").asText();
				post.lat = p.path("lat").asText();
				post.lng = p.path("lng").asText();
				post.time = p.path("time").asText();
				post.good = p.path("good").asInt();
				post.fenxiang = p.path("fenxiang").asInt();
				for (JsonNode c : p.path("comments")) {
					post.comments.add(comment(c.path("content").asText(), c.path("address").asText(), c.path("time").asText()));
				}
				store().tucaoPosts.add(post);
			}
		}
		return store().tucaoPosts;
	}

	static Object deal(Call call) throws Fail {
		switch (call.str("deal")) {
		case "get":
			if (!call.str("topic_id").isEmpty()) {
				Post post = find(call.str("topic_id"));
				List<Object> one = new ArrayList<>();
				one.add(view(post, viewer(call)));
				return one;
			}
			if (!call.str("id").isEmpty()) {
				return page(new ArrayList<Object>(find(call.str("id")).comments), call);
			}
			return feed(call);
		case "get_hot": {
			List<Post> hot = new ArrayList<>();
			for (Post p : newestFirst()) {
				if (score(p) > 0) {
					hot.add(p);
				}
			}
			hot.sort(Comparator.comparingInt(TucaoHandlers::score).reversed());
			return views(hot, call);
		}
		case "add":
			return add(call);
		case "good":
			return good(call);
		case "fenxiang":
			return fenxiang(call);
		default:
			throw new Fail(1, "未知操作:" + call.str("deal"));
		}
	}

	/** The older gateway: the feed (get, get_hot) answered as the page itself; likes and shares from the feed's rows. */
	static Object older(Call call) throws Fail {
		if (call.str("deal").equals("get") || call.str("deal").equals("get_hot")) {
			return deal(call);
		}
		Map<String, Object> data = new LinkedHashMap<>();
		try {
			if (!call.str("deal").equals("good") && !call.str("deal").equals("fenxiang")) {
				throw new Fail(1, "未知操作:" + call.str("deal"));
			}
			data.put("status", "success");
			data.put("result", deal(call));
		} catch (Fail f) {
			if (f.code == 401) {
				throw f;
			}
			data.put("status", "fail");
			data.put("desc", f.getMessage());
		}
		return data;
	}

	private static Object feed(Call call) throws Fail {
		List<Post> list = new ArrayList<>();
		if (call.str("get_my").equals("1")) {
			String me = call.user().id;
			for (Post p : newestFirst()) {
				if (p.userId.equals(me)) {
					list.add(p);
				}
			}
		} else if (call.params.containsKey("lat") || call.params.containsKey("lng")) {
			if (call.str("lat").isEmpty() || call.str("lng").isEmpty()) {
				throw new Fail(1, "没有获取到您的位置");
			}
			double lat = Double.parseDouble(call.str("lat"));
			double lng = Double.parseDouble(call.str("lng"));
			double near = Seed.get("tucao").path("near_km").asDouble();
			for (Post p : newestFirst()) {
				if (!p.lat.isEmpty() && !p.lng.isEmpty()
						&& km(lat, lng, Double.parseDouble(p.lat), Double.parseDouble(p.lng)) <= near) {
					list.add(p);
				}
			}
		} else {
			list = newestFirst();
		}
		return views(list, call);
	}

	private static Object add(Call call) throws Fail {
		Store.User u = call.user();
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		if (!call.str("id").isEmpty()) {
			Post post = find(call.str("id"));
			if (call.str("content").trim().isEmpty()) {
				throw new Fail(1, "评论内容不能为空");
			}
			Map<String, Object> c = comment(call.str("content"), "", now);
			post.comments.add(0, c);
			return c;
		}
		String[] parts = call.str("content").split(Pattern.quote(SEP), -1);
		String text = parts[0].trim();
		if (text.length() < 6 || text.length() > 250) {
			throw new Fail(1, "吐槽内容需为6-250个字符");
		}
		if (parts.length - 1 > 9) {
			throw new Fail(1, "最多只能上传9张图片");
		}
		Post post = new Post();
		post.id = String.valueOf(posts().size() + 1);
		StringBuilder pic = new StringBuilder();
		for (int i = 1; i < parts.length; i++) {
			byte[] img;
			try {
				img = Base64.getDecoder().decode(parts[i]);
			} catch (IllegalArgumentException e) {
				throw new Fail(1, "图片格式错误");
			}
			String name = "t" + post.id + "_" + i + ".jpg";
			store().tucaoImages.put(name, img);
			pic.append(SEP).append(name);
		}
		post.userId = u.id;
		post.content = text;
		post.pic = pic.toString();
		post.address = call.str("address");
		post.lat = call.str("lat");
		post.lng = call.str("lng");
		post.time = now;
		posts().add(post);
		return view(post, u.id);
	}

	private static Object good(Call call) throws Fail {
		Store.User u = call.user();
		Post post = find(call.str("id"));
		if (post.likers.remove(u.id)) {
			post.good--;
		} else {
			post.likers.add(u.id);
			post.good++;
		}
		return view(post, u.id);
	}

	private static Object fenxiang(Call call) throws Fail {
		Post post = find(call.str("id"));
		post.fenxiang++;
		return view(post, viewer(call));
	}

	static Map<String, Object> post(String id) {
		try {
			return view(find(id), "");
		} catch (Fail f) {
			return null;
		}
	}

	/** The picture posted under that thumbnail path, or null. */
	static byte[] image(String path) {
		Matcher m = IMAGE.matcher(path);
		return m.matches() ? store().tucaoImages.get(m.group(1)) : null;
	}

	private static Post find(String id) throws Fail {
		for (Post p : posts()) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		throw new Fail(1, "该吐槽不存在");
	}

	/** The logged-in user's id, "" when none. */
	private static String viewer(Call call) {
		try {
			return call.user().id;
		} catch (Fail f) {
			return "";
		}
	}

	private static List<Post> newestFirst() {
		List<Post> list = new ArrayList<>(posts());
		list.sort(Comparator.comparing((Post p) -> p.time).thenComparingInt(p -> Integer.parseInt(p.id)).reversed());
		return list;
	}

	private static int score(Post p) {
		return p.good + p.comments.size() + p.fenxiang;
	}

	private static Object views(List<Post> posts, Call call) {
		String me = viewer(call);
		List<Object> list = new ArrayList<>();
		for (Post p : posts) {
			list.add(view(p, me));
		}
		return page(list, call);
	}

	/** The call's page of list (page 1 when not given), "" when it holds none. */
	private static Object page(List<Object> list, Call call) {
		int size = Seed.get("tucao").path("page_size").asInt();
		int page = call.str("page").isEmpty() ? 1 : Math.max(1, Integer.parseInt(call.str("page")));
		int from = (page - 1) * size;
		if (from >= list.size()) {
			return "";
		}
		return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
	}

	private static Map<String, Object> view(Post p, String viewer) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", p.id);
		m.put("content", p.content);
		m.put("pic", p.pic);
		m.put("address", p.address);
		m.put("update_time", p.time);
		m.put("is_good", String.valueOf(p.likers.contains(viewer)));
		m.put("good", String.valueOf(p.good));
		m.put("huifu", String.valueOf(p.comments.size()));
		m.put("fenxiang", String.valueOf(p.fenxiang));
		m.put("message", "");
		return m;
	}

	private static Map<String, Object> comment(String content, String address, String time) {
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("content", content);
		c.put("address", address);
		c.put("update_time", time);
		c.put("message", "");
		return c;
	}

	/** Great-circle distance in km. */
	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
