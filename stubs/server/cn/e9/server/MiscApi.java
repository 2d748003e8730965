// Replacement server, push and feedback (the update is AccountApi's), and plain stand-ins of
// the social networks whose URLs a setting points here: Renren's login form and status post under /renren,
// QQ's OAuth 1.0 endpoints and status post under /qq.
package cn.e9.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public class MiscApi {
	private static final String HTML = "text/html; charset=utf-8", FORM = "text/plain; charset=utf-8";

	// {userId, content} of each feedback
	public final List<String[]> advices = new ArrayList<>();
	// the stand-ins' accounts and registered apps: Renren e-mail -> password, QQ consumer key -> secret
	public final Map<String, String> renrenUsers = new HashMap<>(), qqApps = new HashMap<>();
	// {network, text} of each status the stand-ins got
	public final List<String[]> statuses = new ArrayList<>();
	// Renren login tickets; QQ token -> {secret, "request" or "access", verifier, callback}
	private final Set<String> tickets = new HashSet<>();
	private final Map<String, String[]> tokens = new HashMap<>();
	private final Server server;

	MiscApi(Server server) {
		this.server = server;
		server.on("/pushService.action", this::push);
		server.on("/submitAdvice.action", req -> {
			advices.add(new String[] { req.userId(), req.need("content") });
			return null;
		});
		server.on("/renren/PLogin.do", req -> {
			if (!req.param("password", "").equals(renrenUsers.get(req.param("email", ""))))
				throw new Server.Page(200, HTML, "<p>帐号或密码错误</p>", null);
			String ticket = UUID.randomUUID().toString();
			tickets.add(ticket);
			throw new Server.Page(200, HTML, "<input type=\"hidden\" id=\"publisher_form_ticket\" value=\"" + ticket + "\" />", null);
		});
		server.on("/renren/doing/update.do", req -> {
			if (!tickets.contains(req.param("publisher_form_ticket")))
				throw new Server.Page(403, HTML, "<p>请先登录</p>", null);
			statuses.add(new String[] { "renren", req.need("raw") });
			throw new Server.Page(200, HTML, "<p>ok</p>", null);
		});
		server.on("/qq/request_token", req -> {
			String callback = signed(req, "GET", null).get("oauth_callback");
			if (callback == null)
				throw new Server.Page(400, FORM, "oauth_problem=parameter_absent", null);
			throw token(callback, "request");
		});
		// the user's browser: the user is taken as signed in and agreeing, and goes back to the app's callback
		server.on("/qq/authorize", req -> {
			String[] t = tokens.get(String.valueOf(req.param("oauth_token")));
			if (t == null || !t[1].equals("request"))
				throw new Server.Page(400, HTML, "<p>token_rejected</p>", null);
			t[2] = UUID.randomUUID().toString();
			throw new Server.Page(302, HTML, "", t[3] + "?oauth_token=" + req.param("oauth_token") + "&oauth_verifier=" + t[2]);
		});
		server.on("/qq/access_token", req -> {
			Map<String, String> p = signed(req, "GET", "request");
			if (!tokens.get(p.get("oauth_token"))[2].equals(p.get("oauth_verifier")))
				throw new Server.Page(401, FORM, "oauth_problem=verifier_invalid", null);
			tokens.remove(p.get("oauth_token"));
			throw token(null, "access");
		});
		server.on("/qq/t/add", req -> {
			statuses.add(new String[] { "qq", signed(req, "POST", "access").get("content") });
			throw new Server.Page(200, "application/json", "{\"ret\":0,\"msg\":\"ok\"}", null);
		});
	}

	// hasNew: comments or interactions by others the caller hasn't read, since the last poll; eventType 0, 1 or both 2
	private JSONObject push(Server.Request req) throws JSONException {
		String me = server.account.caller(req).userId;
		long since = Long.parseLong(req.param("lastReqTimeStr", "0"));
		Set<String> read = server.hall.read.getOrDefault(me, Set.of());
		int type = -1;
		for (HallApi.Event e : server.hall.events(me))
			if (e.actorId.equals(e.otherId) && e.time > since && !read.contains(e.id) && (e.memoirType == 2 || e.memoirType == 3))
				type = type < 0 || type == e.memoirType - 2 ? e.memoirType - 2 : 2;
		return new JSONObject().put("eventType", Math.max(type, 0)).put("hasNew", type >= 0)
				.put("lastReqTimeStr", Long.toString(System.currentTimeMillis()));
	}

	// a new token {secret, kind, verifier, callback}, as the OAuth reply form
	private Server.Page token(String callback, String kind) {
		String token = UUID.randomUUID().toString(), secret = UUID.randomUUID().toString();
		tokens.put(token, new String[] { secret, kind, "", callback });
		return new Server.Page(200, FORM, "oauth_token=" + token + "&oauth_token_secret=" + secret
				+ (callback == null ? "" : "&oauth_callback_confirmed=true"), null);
	}

	// the OAuth 1.0 params (Authorization header, query, form), HMAC-SHA1 signed by a known app, with a token of that kind
	private Map<String, String> signed(Server.Request req, String method, String kind) throws Exception {
		Map<String, String> p = new HashMap<>(req.params);
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(String.valueOf(req.headers.getFirst("Authorization")));
		while (m.find())
			p.put(m.group(1), URLDecoder.decode(m.group(2), UTF_8));
		p.remove("realm");
		String signature = p.remove("oauth_signature"), appSecret = qqApps.get(String.valueOf(p.get("oauth_consumer_key")));
		String[] token = tokens.get(String.valueOf(p.get("oauth_token")));
		// oauth_timestamp and oauth_nonce are signed over but never checked, so a repeated request
		// is accepted. OAuth 1.0 has the server refuse a nonce, timestamp and token combination it
		// has already seen.
		if (appSecret == null || (kind == null ? p.containsKey("oauth_token") : token == null || !token[1].equals(kind)))
			throw new Server.Page(401, FORM, "oauth_problem=token_rejected", null);
		List<String[]> sorted = new ArrayList<>();
		for (Map.Entry<String, String> e : p.entrySet())
			sorted.add(new String[] { enc(e.getKey()), enc(e.getValue()) });
		sorted.sort(Comparator.comparing((String[] a) -> a[0]).thenComparing(a -> a[1]));
		StringBuilder params = new StringBuilder();
		for (String[] a : sorted)
			params.append(params.length() > 0 ? "&" : "").append(a[0]).append('=').append(a[1]);
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((enc(appSecret) + "&" + enc(token == null ? "" : token[0])).getBytes(UTF_8), "HmacSHA1"));
		String base = method + "&" + enc(req.url(req.path)) + "&" + enc(params.toString());
		if (!Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(UTF_8))).equals(signature))
			throw new Server.Page(401, FORM, "oauth_problem=signature_invalid", null);
		return p;
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
