// Stand-in for the app's backend (not rebuilt here): accounts, log-in and push registration.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;

/**
 * sname user/signup, user/reset (without verify_code: send a code; with it: register / set the
 * password), user/signin; API user/login and push/register.
 */
class UserHandlers {

	static void register() {
		BackendServer.SNAME.put("user/signup", UserHandlers::signup);
		BackendServer.SNAME.put("user/reset", UserHandlers::reset);
		BackendServer.SNAME.put("user/signin", UserHandlers::signin);
		BackendServer.API.put("user/login", UserHandlers::signin);
		BackendServer.API.put("push/register", UserHandlers::push);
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
		Store.Session s = store().newSession(u);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("session_id", s.id);
		data.put("user_id", u.id);
		data.put("user_name", u.mobile);
		data.put("nickname", u.nickname);
		return data;
	}

	/** Keeps the device's push settings for the logged-in user. */
	static Object push(Call call) throws Fail {
		Store.User u = call.user();
		Map<String, Object> reg = new LinkedHashMap<>(call.params);
		reg.put("user_id", u.id);
		store().pushes.put(u.id, reg);
		return reg;
	}
}
