// Stand-in for the app's backend (not rebuilt here): the state the stand-in server keeps in memory.
package backend;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Users, verify codes, sessions and what the app posted; all in memory, one per server class. */
class Store {

	static final long SESSION_TTL = 24L * 60 * 60 * 1000;

	static class User {
		String id;
		String mobile;
		String password;
		String nickname;
		/** Third-party accounts bound to this one: type (qq, weixin, weibo) -> openid. */
		final Map<String, String> thirdIds = new HashMap<>();
		String realnameStatus = "未认证";
	}

	static class Session {
		String id;
		User user;
		long expires;
	}

	/** A verify code sent by SMS, for one purpose (signup or reset). */
	static class Code {
		String code;
		String purpose;
	}

	final SecureRandom random = new SecureRandom();
	final Map<String, User> usersByMobile = new HashMap<>();
	final Map<String, User> usersById = new HashMap<>();
	final Map<String, Code> codes = new HashMap<>();
	final Map<String, Session> sessions = new HashMap<>();
	final Map<String, Map<String, Object>> pushes = new HashMap<>();
	final Map<String, byte[]> avatars = new HashMap<>();
	/** Last answer code per request name (sname, route or service_name). */
	final Map<String, Integer> answers = new HashMap<>();
	/** Shop pages the tests put in place of the shops' sites: url -> {login cookie, html}. */
	final Map<String, String[]> shopPages = new HashMap<>();
	/** Files the download server offers, by url (BackendServer.offerDownload). */
	final Map<String, byte[]> downloads = new HashMap<>();
	/** The state read from each express's logistics page, by user id + "/" + express number. */
	final Map<String, String> expressStates = new HashMap<>();
	/** The orders each user imported from the shops (t=deal). */
	final Map<String, List<Map<String, Object>>> importedOrders = new HashMap<>();
	/** Each user's orders and red packets (OrderHandlers), copied from the seed on first use. */
	final Map<String, List<Map<String, Object>>> orders = new HashMap<>();
	final Map<String, List<Map<String, Object>>> redPackets = new HashMap<>();
	/** WeChat prepay requests made by pay/pay, in the order posted; none is paid until WeChat says so. */
	final List<Map<String, Object>> payments = new java.util.ArrayList<>();
	/** The tucao board (TucaoHandlers), taken from the seed on first use, and its posted pictures by name. */
	List<TucaoHandlers.Post> tucaoPosts;
	final Map<String, byte[]> tucaoImages = new HashMap<>();
	/** Each user's favourite couriers (favorites_account/entry), in the order added. */
	final Map<String, List<Map<String, Object>>> favorites = new HashMap<>();
	/** Each user's common addresses (user_address/*), newest first. */
	final Map<String, List<Map<String, Object>>> addresses = new HashMap<>();
	/** Calls counted by call_tongji, by courier phone and by user id + "/" + phone. */
	final Map<String, Integer> calls = new HashMap<>();
	int nextRecordId = 1;
	/** Each user's courier notices and express messages, made at the user's first ask. */
	final Map<String, MessageHandlers.Box> messageBoxes = new HashMap<>();
	/** Express records, comments and votes, receive addresses (ExpressHandlers). */
	final ExpressHandlers.State express = new ExpressHandlers.State();
	int nextUserId = 10001;
	/** Errand tasks posted with weirenwu_c add (MicrotaskingHandlers), oldest first, and their pictures by name. */
	final List<Map<String, Object>> tasks = new java.util.ArrayList<>();
	final Map<String, byte[]> taskImages = new HashMap<>();
	/** Complaints, reports, invitations and courier comments of the older screens (LegacyHandlers). */
	final LegacyHandlers.State legacy = new LegacyHandlers.State();

	User addUser(String mobile, String password) {
		User u = new User();
		u.id = String.valueOf(nextUserId++);
		u.mobile = mobile;
		u.password = password;
		u.nickname = mobile;
		usersByMobile.put(mobile, u);
		usersById.put(u.id, u);
		return u;
	}

	String issueCode(String mobile, String purpose) {
		Code c = new Code();
		c.code = String.format("%06d", random.nextInt(1000000));
		c.purpose = purpose;
		codes.put(mobile, c);
		return c.code;
	}

	/** True (and the code is used up) when code is the one last sent to mobile for purpose. */
	boolean takeCode(String mobile, String purpose, String code) {
		Code c = codes.get(mobile);
		if (c == null || !c.purpose.equals(purpose) || !c.code.equals(code)) {
			return false;
		}
		codes.remove(mobile);
		return true;
	}

	Session newSession(User user) {
		Session s = new Session();
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		s.id = sb.toString();
		s.user = user;
		s.expires = System.currentTimeMillis() + SESSION_TTL;
		sessions.put(s.id, s);
		return s;
	}

	/** The session's user, or null when the id is unknown or its time is up. */
	User liveUser(String sessionId) {
		Session s = sessionId == null ? null : sessions.get(sessionId);
		if (s == null || s.expires <= System.currentTimeMillis()) {
			return null;
		}
		return s.user;
	}

	void expireSessions() {
		for (Session s : sessions.values()) {
			s.expires = 0;
		}
	}
}
