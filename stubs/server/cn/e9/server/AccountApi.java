// Replacement server, accounts: register, login, retrieve password, change e-mail and password.
package cn.e9.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class AccountApi {

	public static class User {
		public String userId, username, password, nickname, signature = "", sex = "", headImgUrl = "";
		public boolean positionPermission = true;
		public long lastLoginTime;
	}

	public final Map<String, User> users = new LinkedHashMap<>();
	// a client whose clientVersion is below latestVersionCode is offered the APK
	public int latestVersionCode = 1;
	public String latestVersion = "1.0", latestVersionDescription = "";
	private final String apk;
	private final Server server;

	AccountApi(Server server) {
		this.server = server;
		apk = server.putMedia(".apk", "application/vnd.android.package-archive", new byte[] { 'P', 'K', 3, 4 });
		server.on("/register.action", this::register);
		server.on("/login.action", this::login);
		server.on("/retrievePassword.action", this::retrievePassword);
		server.on("/modifyUsername.action", this::modifyUsername);
		server.on("/changePassword.action", this::changePassword);
	}

	public User byName(String username) {
		for (User u : users.values())
			if (u.username.equalsIgnoreCase(username))
				return u;
		return null;
	}

	// the caller, known by the userId that every request carries
	public User caller(Server.Request req) {
		User u = users.get(req.userId());
		if (u == null)
			throw new Server.Failure("请先登录");
		return u;
	}

	private JSONObject register(Server.Request req) throws JSONException {
		if (byName(req.need("username")) != null)
			throw new Server.Failure("该邮箱已被注册");
		User u = new User();
		u.userId = server.newId();
		u.username = req.need("username");
		u.password = req.need("password");
		u.nickname = req.param("nickname", "");
		u.lastLoginTime = System.currentTimeMillis();
		users.put(u.userId, u);
		return version(req).put("newUserId", u.userId);
	}

	private JSONObject login(Server.Request req) throws JSONException {
		User u = byName(req.need("username"));
		if (u == null || !u.password.equals(req.param("password")))
			throw new Server.Failure("邮箱或密码错误");
		u.lastLoginTime = System.currentTimeMillis();
		return version(req).put("userId", u.userId).put("positionPermission", u.positionPermission);
	}

	private JSONObject retrievePassword(Server.Request req) {
		if (byName(req.need("username")) == null)
			throw new Server.Failure("该邮箱未注册");
		return null;
	}

	private JSONObject modifyUsername(Server.Request req) {
		User u = caller(req);
		if (!u.password.equals(req.param("password")))
			throw new Server.Failure("密码错误");
		User other = byName(req.need("newUsername"));
		if (other != null && other != u)
			throw new Server.Failure("该邮箱已被注册");
		u.username = req.need("newUsername");
		return null;
	}

	private JSONObject changePassword(Server.Request req) {
		User u = caller(req);
		if (!u.password.equals(req.param("oldPassword")))
			throw new Server.Failure("原密码错误");
		u.password = req.need("newPassword");
		return null;
	}

	private JSONObject version(Server.Request req) throws JSONException {
		return new JSONObject().put("isLatestVersion", req.intParam("clientVersion", 0) >= latestVersionCode)
				.put("latestVersion", latestVersion).put("latestVersionUrl", req.url(apk))
				.put("latestVersionDescription", latestVersionDescription);
	}
}
