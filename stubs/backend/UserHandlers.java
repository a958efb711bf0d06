// Stand-in for the app's backend (not rebuilt here): accounts, log-in and push registration.
package backend;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;

/**
 * sname user/signup, user/reset (without verify_code: send a code; with it: register / set the
 * password), user/signin, user/third_login, user/third_bind (without smscode: send a code; with
 * it: bind the third-party account to the mobile's account, made when new); API user/login,
 * push/register, and the account's user/bind_third_state, user/realname_status, user/nickname,
 * user/avatar.
 */
class UserHandlers {

	static void register() {
		BackendServer.SNAME.put("user/signup", UserHandlers::signup);
		BackendServer.SNAME.put("user/reset", UserHandlers::reset);
		BackendServer.SNAME.put("user/signin", UserHandlers::signin);
		BackendServer.API.put("user/login", UserHandlers::signin);
		BackendServer.API.put("push/register", UserHandlers::push);
		BackendServer.SNAME.put("user/third_login", UserHandlers::thirdLogin);
		BackendServer.SNAME.put("user/third_bind", UserHandlers::thirdBind);
		BackendServer.API.put("user/bind_third_state", UserHandlers::bindState);
		BackendServer.API.put("user/realname_status", UserHandlers::realnameStatus);
		BackendServer.API.put("user/nickname", UserHandlers::nickname);
		BackendServer.API.put("user/avatar", UserHandlers::avatar);
	}

	private static Store store() {
		return BackendServer.store;
	}

	private static String mobile(Call call) throws Fail {
		String mobile = call.str("user_name").trim();
		if (!mobile.matches("1\\d{10}")) {
			throw new Fail(1, "请输入正确的手机号码");
		}
		return mobile;
	}

	private static String password(Call call) throws Fail {
		String pwd = call.str("passport");
		if (pwd.length() < 6 || pwd.length() > 16) {
			throw new Fail(1, "密码长度为6-16位");
		}
		return pwd;
	}

	static Object signup(Call call) throws Fail {
		String mobile = mobile(call);
		if (store().usersByMobile.containsKey(mobile)) {
			throw new Fail(1, "该手机号已注册");
		}
		if (call.str("verify_code").isEmpty()) {
			store().issueCode(mobile, "signup");
			return "验证码已发送";
		}
		String pwd = password(call);
		if (!store().takeCode(mobile, "signup", call.str("verify_code"))) {
			throw new Fail(1, "验证码错误");
		}
		Store.User u = store().addUser(mobile, pwd);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("user_id", u.id);
		return data;
	}

	static Object reset(Call call) throws Fail {
		String mobile = mobile(call);
		Store.User u = store().usersByMobile.get(mobile);
		if (u == null) {
			throw new Fail(1, "该手机号未注册");
		}
		if (call.str("verify_code").isEmpty()) {
			store().issueCode(mobile, "reset");
			return "验证码已发送";
		}
		String pwd = password(call);
		if (!store().takeCode(mobile, "reset", call.str("verify_code"))) {
			throw new Fail(1, "验证码错误");
		}
		u.password = pwd;
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("user_id", u.id);
		return data;
	}

	/** sname user/signin and API user/login: user_name + user_pwd → a new session. */
	static Object signin(Call call) throws Fail {
		Store.User u = store().usersByMobile.get(call.str("user_name").trim());
		if (u == null || !u.password.equals(call.str("user_pwd"))) {
			throw new Fail(1, "用户名或密码错误");
		}
		return loggedIn(u);
	}

	/** A new session for u, answered as the log-in routes answer. */
	private static Object loggedIn(Store.User u) {
		Store.Session s = store().newSession(u);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("session_id", s.id);
		data.put("user_id", u.id);
		data.put("user_name", u.mobile);
		data.put("nickname", u.nickname);
		return data;
	}

	/** Keeps the device's push settings for the logged-in user, or under "" for a device nobody is logged in on. */
	static Object push(Call call) throws Fail {
		Store.User u = call.sessionId == null ? null : call.user();
		String id = u == null ? "" : u.id;
		Map<String, Object> reg = new LinkedHashMap<>(call.params);
		reg.put("user_id", id);
		store().pushes.put(id, reg);
		return reg;
	}

	private static String thirdType(Call call) throws Fail {
		String type = call.str("type");
		if (!type.matches("qq|weixin|weibo") || call.str("openid").isEmpty()) {
			throw new Fail(1, "第三方授权信息错误");
		}
		return type;
	}

	/** The account the third-party openid is bound to, logged in; else code 1122 in the data: not bound yet. */
	static Object thirdLogin(Call call) throws Fail {
		String type = thirdType(call);
		for (Store.User u : store().usersById.values()) {
			if (call.str("openid").equals(u.thirdIds.get(type))) {
				return loggedIn(u);
			}
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("code", "1122");
		data.put("msg", "该账号尚未绑定手机号");
		return data;
	}

	static Object thirdBind(Call call) throws Fail {
		String mobile = call.str("mobile").trim();
		if (!mobile.matches("1\\d{10}")) {
			throw new Fail(1, "请输入正确的手机号码");
		}
		if (call.str("smscode").isEmpty()) {
			store().issueCode(mobile, "bind");
			return "验证码已发送";
		}
		String type = thirdType(call);
		String openid = call.str("openid");
		for (Store.User other : store().usersById.values()) {
			if (openid.equals(other.thirdIds.get(type)) && !other.mobile.equals(mobile)) {
				throw new Fail(1, "该第三方账号已绑定其他手机号");
			}
		}
		Store.User u = store().usersByMobile.get(mobile);
		if (u != null && u.thirdIds.containsKey(type) && !openid.equals(u.thirdIds.get(type))) {
			throw new Fail(1, "该手机号已绑定其他第三方账号");
		}
		if (!store().takeCode(mobile, "bind", call.str("smscode"))) {
			throw new Fail(1, "验证码错误");
		}
		if (u == null) {
			byte[] b = new byte[12];
			store().random.nextBytes(b);
			u = store().addUser(mobile, Base64.getEncoder().encodeToString(b));
			if (!call.str("nickname").isEmpty()) {
				u.nickname = call.str("nickname");
			}
		}
		u.thirdIds.put(type, openid);
		return loggedIn(u);
	}

	static Object bindState(Call call) throws Fail {
		Store.User u = call.user();
		Map<String, Object> data = new LinkedHashMap<>();
		for (String type : new String[] { "weixin", "qq", "weibo" }) {
			data.put(type, u.thirdIds.containsKey(type) ? "1" : "0");
		}
		return data;
	}

	static Object realnameStatus(Call call) throws Fail {
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("status", call.user().realnameStatus);
		return data;
	}

	static Object nickname(Call call) throws Fail {
		Store.User u = call.user();
		if (!u.id.equals(call.str("user_id"))) {
			throw new Fail(1, "用户不存在");
		}
		if (call.str("nickname").trim().isEmpty()) {
			throw new Fail(1, "昵称不能为空");
		}
		u.nickname = call.str("nickname").trim();
		return "修改成功";
	}

	/** image_prefix user_<id> of the logged-in user, image a Base64 JPEG; served at upload.*&#47;touxiang/user_<id>.jpg. */
	static Object avatar(Call call) throws Fail {
		Store.User u = call.user();
		if (!("user_" + u.id).equals(call.str("image_prefix"))) {
			throw new Fail(1, "用户不存在");
		}
		byte[] img;
		try {
			img = Base64.getMimeDecoder().decode(call.str("image"));
		} catch (IllegalArgumentException e) {
			throw new Fail(1, "图片格式错误");
		}
		if (img.length == 0) {
			throw new Fail(1, "图片不能为空");
		}
		store().avatars.put(u.id, img);
		return "上传成功";
	}
}
