// Stand-in for the app's backend servers (not rebuilt here): one loopback HTTP server that the app
// reaches as its HTTP proxy, answering the gateways and API routes the app calls.
package backend;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The app keeps its own URLs; start() points the JVM's http.proxyHost/http.proxyPort here, so each
 * request arrives with its absolute URL and is dispatched on host and path:
 * <ul>
 * <li>POST api.example/v1/gateway: JSON with "sname", answered {code, msg, data} (HttpHelper.getNewPart);</li>
 * <li>POST api.example/api/gateway: JSON with pname and sname, answered {code, msg, data} where data is
 * the older {status, result | desc} object the handler builds (HttpHelper.getPart / getHttp);</li>
 * <li>api.example/v2/&lt;route&gt;: the Retrofit API of ApiWrapper, form fields in, {code, msg, data} out;</li>
 * <li>POST any host's /webService/dts.php: SOAP 1.1, the Request string's &lt;service_name&gt; picks the
 * handler, which answers the body of {"response":{"header":..,"body":..}}, sent as the return text;</li>
 * <li>GET upload.*&#47;touxiang/user_&lt;id&gt;.jpg: the user's avatar when one was uploaded.</li>
 * </ul>
 * Handlers are registered by name in the four maps below (see UserHandlers). A session is the
 * session_id cookie (or header); an expired one is refused with 401 on the JSON gateways and 1010 on
 * the API, except on the routes that log in.
 */
public class BackendServer {

	/** One request as a handler sees it. */
	public static class Call {
		public final String name;
		public final Map<String, Object> params;
		final String sessionId;
		final int expiredCode;

		Call(String name, Map<String, Object> params, String sessionId, int expiredCode) {
			this.name = name;
			this.params = params;
			this.sessionId = sessionId;
			this.expiredCode = expiredCode;
		}

		/** The parameter as text, "" when absent. */
		public String str(String key) {
			Object v = params.get(key);
			return v == null ? "" : String.valueOf(v);
		}

		/** The logged-in user, or the gateway's session-expired answer. */
		Store.User user() throws Fail {
			Store.User u = store.liveUser(sessionId);
			if (u == null) {
				throw new Fail(expiredCode, "登录已过期,请重新登录");
			}
			return u;
		}
	}

	/** A refused request: its code and message go into the answer. */
	public static class Fail extends Exception {
		final int code;

		public Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	public interface Handler {
		/** Returns the answer's data. */
		Object handle(Call call) throws Fail;
	}

	static final String API_HOST = "api.example";
	static final String SNAME_PATH = "/v1/gateway";
	static final String PNAME_PATH = "/api/gateway";
	static final String API_PREFIX = "/v2/";

	static final Map<String, Handler> SNAME = new HashMap<>();
	static final Map<String, Handler> PNAME = new HashMap<>();
	static final Map<String, Handler> API = new HashMap<>();
	static final Map<String, Handler> SOAP = new HashMap<>();

	static final ObjectMapper JSON = new ObjectMapper();
	static Store store = new Store();
	private static HttpServer server;
	private static final AtomicInteger busy = new AtomicInteger();

	static {
		UserHandlers.register();
		CourierHandlers.register();
		ImportHandlers.register();
		MessageHandlers.register();
		TucaoHandlers.register();
		OrderHandlers.register();
		ExpressHandlers.register();
		ScanHandlers.register();
		MicrotaskingHandlers.register();
		LegacyHandlers.register();
	}

	/** Starts the server (once) on a free loopback port, points the JVM's HTTP proxy at it, returns the port. */
	public static synchronized int start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", BackendServer::serve);
			server.start();
		}
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		// https is never answered here; pointing it at this server keeps every such call local
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(port));
		return port;
	}

	/** Stops the server, forgets all state and clears the proxy properties. */
	public static void stop() {
		HttpServer stopping;
		synchronized (BackendServer.class) {
			stopping = server;
			server = null;
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
			store = new Store();
		}
		// outside the lock: HttpServer.stop waits for the request in progress, which may be waiting for the lock
		if (stopping != null) {
			stopping.stop(0);
		}
	}

	public static synchronized int port() {
		return server == null ? -1 : server.getAddress().getPort();
	}

	/** Forgets users, codes, sessions and posted data. */
	public static synchronized void reset() {
		store = new Store();
	}

	/** An account made directly, as if registered; returns its user id. */
	public static synchronized String addUser(String mobile, String password) {
		return store.addUser(mobile, password).id;
	}

	/** The verify code last sent to mobile and not yet used, or null. */
	public static synchronized String lastCode(String mobile) {
		Store.Code c = store.codes.get(mobile);
		return c == null ? null : c.code;
	}

	/** Ends every session now, as if their time were up. */
	public static synchronized void expireSessions() {
		store.expireSessions();
	}

	public static synchronized boolean isLive(String sessionId) {
		return store.liveUser(sessionId) != null;
	}

	public static synchronized String userId(String mobile) {
		Store.User u = store.usersByMobile.get(mobile);
		return u == null ? null : u.id;
	}

	/** The outcome of the account's real-name review (shown by user/realname_status), as the review would set it. */
	public static synchronized void setRealnameStatus(String mobile, String status) {
		store.usersByMobile.get(mobile).realnameStatus = status;
	}

	/** The push registration last posted for the user, or null. */
	public static synchronized Map<String, Object> pushOf(String userId) {
		return store.pushes.get(userId);
	}

	/** The code last answered to the request name (sname, route or service_name), or null. */
	public static synchronized Integer lastAnswer(String name) {
		return store.answers.get(name);
	}

	/** Serves html at the shop's url (http only) to requests whose cookie holds loginCookie; others get the shop's login form. */
	public static synchronized void shopPage(String url, String loginCookie, String html) {
		store.shopPages.put(url, new String[] { loginCookie, html });
	}

	/** The orders the user imported from the shops (t=deal), in the order posted. */
	public static synchronized List<Map<String, Object>> importedOrders(String userId) {
		return store.importedOrders.getOrDefault(userId, new ArrayList<>());
	}

	/** The WeChat payments pay/pay prepared (the posted fields, user_id, prepay_id, state), in the order posted. */
	public static synchronized List<Map<String, Object>> payments() {
		return new ArrayList<>(store.payments);
	}

	/** The errand tasks posted with weirenwu_c add (the stored fields), oldest first. */
	public static synchronized List<Map<String, Object>> tasks() {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> t : store.tasks) {
			list.add(new LinkedHashMap<>(t));
		}
		return list;
	}

	/** A courier (mobile) takes the errand task, as the courier's app would; false when no waiting task has that id. */
	public static synchronized boolean takeTask(String taskId, String courierMobile) {
		return MicrotaskingHandlers.take(taskId, courierMobile);
	}

	/** Gives the user an avatar as if uploaded; served at upload.*&#47;touxiang/user_<id>.jpg. */
	public static synchronized void setAvatar(String userId, byte[] jpeg) {
		store.avatars.put(userId, jpeg);
	}

	/** Serves bytes at url (http only), as the app's download server offers an installer. */
	public static synchronized void offerDownload(String url, byte[] bytes) {
		store.downloads.put(url, bytes);
	}

	/** The tucao post with that id as a logged-out reader gets it (counts, pic, ...), or null. */
	public static synchronized Map<String, Object> tucao(String id) {
		return TucaoHandlers.post(id);
	}

	/** What was posted to the report service name (message.opinion, usercall.feedback.add), oldest first. */
	public static synchronized List<Map<String, Object>> reports(String name) {
		return LegacyHandlers.reports(name);
	}

	/** The id of the user's favourite courier with that phone, or null. */
	public static synchronized String favoriteId(String userId, String phone) {
		for (Map<String, Object> f : store.favorites.getOrDefault(userId, new ArrayList<>())) {
			if (phone.equals(f.get("account_phone"))) {
				return String.valueOf(f.get("id"));
			}
		}
		return null;
	}

	/** The branch answers the newest complaint about deliverNo, as its staff would; false when there is none. */
	public static synchronized boolean answerComplaint(String deliverNo, String result) {
		return LegacyHandlers.answer(deliverNo, result);
	}

	private static String shopUrl(String host, URI uri) {
		return "http://" + host + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
	}

	/** True when no request is being answered. */
	public static boolean idle() {
		return busy.get() == 0;
	}

	private static void serve(HttpExchange ex) throws IOException {
		busy.incrementAndGet();
		try {
			byte[] body = readAll(ex.getRequestBody());
			URI uri = ex.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				host = ex.getRequestHeaders().getFirst("Host");
				if (host != null && host.indexOf(':') != -1) {
					host = host.substring(0, host.indexOf(':'));
				}
			}
			String path = uri.getPath();
			String sessionId = sessionId(ex);
			synchronized (BackendServer.class) {
				if (API_HOST.equals(host) && SNAME_PATH.equals(path)) {
					sendJson(ex, gateway(SNAME, JSON.readValue(body, Map.class), sessionId));
				} else if (API_HOST.equals(host) && PNAME_PATH.equals(path)) {
					sendJson(ex, gateway(PNAME, JSON.readValue(body, Map.class), sessionId));
				} else if (API_HOST.equals(host) && path.startsWith(API_PREFIX)) {
					Map<String, Object> params = form(uri.getRawQuery());
					params.putAll(form(new String(body, StandardCharsets.UTF_8)));
					sendJson(ex, api(path.substring(API_PREFIX.length()), params, sessionId));
				} else if (path.endsWith("/webService/dts.php")) {
					send(ex, 200, "text/xml; charset=utf-8", soap(body).getBytes(StandardCharsets.UTF_8));
				} else if (host != null && host.startsWith("upload.") && path.matches("/touxiang/user_\\w+\\.jpg")) {
					String id = path.substring("/touxiang/user_".length(), path.length() - 4);
					byte[] img = store.avatars.get(id);
					if (img == null) {
						send(ex, 404, "text/plain", "no avatar".getBytes(StandardCharsets.UTF_8));
					} else {
						send(ex, 200, "image/jpeg", img);
					}
				} else if (host != null && host.startsWith("upload.") && MicrotaskingHandlers.image(path) != null) {
					send(ex, 200, "image/png", MicrotaskingHandlers.image(path));
				} else if (host != null && host.startsWith("upload.") && LegacyHandlers.photo(path) != null) {
					send(ex, 200, "image/jpeg", LegacyHandlers.photo(path));
				} else if (host != null && host.startsWith("upload.") && TucaoHandlers.image(path) != null) {
					send(ex, 200, "image/jpeg", TucaoHandlers.image(path));
				} else if (store.downloads.containsKey(shopUrl(host, uri))) {
					send(ex, 200, "application/vnd.android.package-archive", store.downloads.get(shopUrl(host, uri)));
				} else if (store.shopPages.containsKey(shopUrl(host, uri))) {
					send(ex, 200, "text/html; charset=utf-8", ImportHandlers.shopPage(shopUrl(host, uri), ex.getRequestHeaders().getFirst("Cookie")));
				} else {
					System.err.println("[backend] unknown route: " + ex.getRequestMethod() + " " + uri);
					send(ex, 404, "text/plain; charset=utf-8", ("unknown route " + uri).getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			System.err.println("[backend] " + ex.getRequestURI() + " failed: " + e);
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			busy.decrementAndGet();
		}
	}

	/** Both JSON gateways: the handler by sname, its data in {code, msg, data}. */
	private static Map<String, Object> gateway(Map<String, Handler> handlers, Map<String, Object> params, String sessionId) {
		String sname = String.valueOf(params.get("sname"));
		return answer(handlers, sname, params, sessionId, 401, sname.startsWith("user/"), "");
	}

	/** The Retrofit API: the handler by route, its data in {code, msg, data}. */
	private static Map<String, Object> api(String route, Map<String, Object> params, String sessionId) {
		boolean login = route.equals("user/login") || route.equals("user/third_login");
		return answer(API, route, params, sessionId, 1010, login, null);
	}

	/** Runs the named handler for a live session (or a login route) and wraps its data, or its refusal, in {code, msg, data}. */
	private static Map<String, Object> answer(Map<String, Handler> handlers, String name, Map<String, Object> params,
			String sessionId, int expiredCode, boolean loginRoute, Object failData) {
		Call call = new Call(name, params, sessionId, expiredCode);
		Map<String, Object> answer = new LinkedHashMap<>();
		try {
			if (sessionId != null && !loginRoute) {
				call.user();
			}
			Handler h = handlers.get(name);
			if (h == null) {
				System.err.println("[backend] unknown " + (handlers == API ? "api route" : "sname") + ": " + name + " " + params);
				throw new Fail(404, "未知接口:" + name);
			}
			Object data = h.handle(call);
			answer.put("code", 0);
			answer.put("msg", "");
			answer.put("data", data);
		} catch (Fail f) {
			answer.put("code", f.code);
			answer.put("msg", f.getMessage());
			answer.put("data", failData);
		}
		store.answers.put(name, (Integer) answer.get("code"));
		return answer;
	}

	/** The SOAP gateway: the handler by service_name answers the whole response body ({status, ...}). */
	@SuppressWarnings("unchecked")
	private static String soap(byte[] body) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document envelope = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
		Element method = firstChild((Element) envelope.getElementsByTagNameNS("*", "Body").item(0));
		String request = method.getElementsByTagNameNS("*", "Request").item(0).getTextContent();
		Document req = f.newDocumentBuilder().parse(new ByteArrayInputStream(request.getBytes(StandardCharsets.UTF_8)));
		Map<String, Object> header = children((Element) req.getElementsByTagName("header").item(0));
		Map<String, Object> params = children((Element) req.getElementsByTagName("body").item(0));
		String service = String.valueOf(header.get("service_name"));
		Map<String, Object> respBody;
		try {
			Handler h = SOAP.get(service);
			if (h == null) {
				System.err.println("[backend] unknown service_name: " + service + " " + params);
				throw new Fail(404, "unknown service_name " + service);
			}
			respBody = (Map<String, Object>) h.handle(new Call(service, params, null, 401));
			store.answers.put(service, 0);
		} catch (Fail e) {
			respBody = new LinkedHashMap<>();
			respBody.put("status", "false");
			respBody.put("desc", e.getMessage());
			store.answers.put(service, e.code);
		}
		Map<String, Object> respHeader = new LinkedHashMap<>();
		respHeader.put("service_name", service);
		Map<String, Object> response = new LinkedHashMap<>();
		response.put("header", respHeader);
		response.put("body", respBody);
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("response", response);
		String ns = method.getNamespaceURI() == null ? "" : method.getNamespaceURI();
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"" + escape(ns) + "\">"
				+ "<SOAP-ENV:Body><ns1:" + method.getLocalName() + "Response><return>"
				+ escape(JSON.writeValueAsString(result))
				+ "</return></ns1:" + method.getLocalName() + "Response></SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}

	private static Element firstChild(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	/** An element's child elements as name → text (or name → map when they have children of their own). */
	private static Map<String, Object> children(Element e) {
		Map<String, Object> map = new LinkedHashMap<>();
		if (e == null) {
			return map;
		}
		NodeList list = e.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i) instanceof Element) {
				Element c = (Element) list.item(i);
				map.put(c.getTagName(), firstChild(c) == null ? c.getTextContent() : children(c));
			}
		}
		return map;
	}

	private static String sessionId(HttpExchange ex) {
		String id = ex.getRequestHeaders().getFirst("session_id");
		if (id != null && !id.isEmpty()) {
			return id;
		}
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String c : cookies) {
				Matcher m = Pattern.compile("(?:^|;\\s*)session_id=([^;]*)").matcher(c);
				if (m.find() && !m.group(1).isEmpty()) {
					return m.group(1);
				}
			}
		}
		return null;
	}

	private static Map<String, Object> form(String s) throws IOException {
		Map<String, Object> map = new LinkedHashMap<>();
		if (s == null || s.isEmpty()) {
			return map;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i == -1 ? pair : pair.substring(0, i);
			String v = i == -1 ? "" : pair.substring(i + 1);
			map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return map;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	private static void sendJson(HttpExchange ex, Object answer) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(answer));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
