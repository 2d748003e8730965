// Replacement of the app's backend server: in memory, on 127.0.0.1, one handler per path, areas in their own classes.
package cn.e9.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Server {

	public interface Handler {
		JSONObject handle(Request req) throws Exception;
	}

	// thrown by a handler: the reply is {"resultCode":0,"resultContent":{"errMsg":...}}
	public static class Failure extends RuntimeException {
		public Failure(String errMsg) {
			super(errMsg);
		}
	}

	// thrown by a handler: the reply is this body as it is, no envelope (the social networks' stand-ins)
	public static class Page extends RuntimeException {
		public final int status;
		public final String type, location;

		public Page(int status, String type, String body, String location) {
			super(body);
			this.status = status;
			this.type = type;
			this.location = location;
		}
	}

	public static class Media {
		public final String type;
		public final byte[] bytes;

		public Media(String type, byte[] bytes) {
			this.type = type;
			this.bytes = bytes;
		}
	}

	private final Map<String, Handler> handlers = new HashMap<>();
	private final Map<String, Media> media = new HashMap<>();
	private final HttpServer http;
	private int lastId = 100;

	// the areas, each registering its paths in its constructor
	public final AccountApi account = new AccountApi(this);
	public final DiaryApi diary = new DiaryApi(this);
	public final DiaryShowApi diaryShow = new DiaryShowApi(this);
	public final PeopleApi people = new PeopleApi(this);
	public final HallApi hall = new HallApi(this);
	public final HabitApi habit = new HabitApi(this);
	public final RadioApi radio = new RadioApi(this);
	public final MiscApi misc = new MiscApi(this);

	private Server() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::dispatch);
	}

	public static Server start() throws IOException {
		Server server = new Server();
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	// what HostUrlConfig.setHostUrl takes
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	// a time as the lists show it
	public static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t));
	}

	// the paging block with the items from offset on, 20 a page
	public static JSONObject page(List<JSONObject> all, int offset) throws JSONException {
		int end = Math.min(all.size(), offset + 20);
		return new JSONObject().put("hasMoreItems", end < all.size()).put("moreItemsText", "更多")
				.put("moreItemsUrl", "").put("items", new JSONArray(all.subList(Math.min(offset, end), end)));
	}

	public synchronized void on(String path, Handler handler) {
		handlers.put(path, handler);
	}

	// ids are decimal strings; "0" and "1" stay for the anonymous and the official user
	public synchronized String newId() {
		return Integer.toString(++lastId);
	}

	// serves the bytes at a new path /media/<unique name><ext> and returns that path
	public synchronized String putMedia(String ext, String type, byte[] bytes) {
		String path = "/media/" + UUID.randomUUID() + ext;
		media.put(path, new Media(type, bytes));
		return path;
	}

	private synchronized void dispatch(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			Request req = new Request(ex);
			Media file = media.get(req.path);
			Handler handler = handlers.get(req.path);
			if (file != null) {
				type = file.type;
				body = file.bytes;
			} else if (handler == null) {
				status = 404;
				System.err.println("Server: no handler for " + req.path);
				body = req.path.getBytes(UTF_8);
			} else {
				body = reply(handler, req).toString().getBytes(UTF_8);
			}
		} catch (Page p) {
			status = p.status;
			type = p.type;
			body = p.getMessage().getBytes(UTF_8);
			if (p.location != null)
				ex.getResponseHeaders().set("Location", p.location);
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private JSONObject reply(Handler handler, Request req) throws Exception {
		try {
			JSONObject content = handler.handle(req);
			return new JSONObject().put("resultCode", 1).put("resultContent", content == null ? new JSONObject() : content);
		} catch (Failure f) {
			return new JSONObject().put("resultCode", 0).put("resultContent", new JSONObject().put("errMsg", f.getMessage()));
		}
	}

	// one request: params merged from the query and a form or multipart body, uploaded files by form name
	public class Request {
		public final String path;
		public final Map<String, String> params = new HashMap<>();
		public final Map<String, Media> files = new HashMap<>();
		public final Headers headers;
		private final String base;

		Request(HttpExchange ex) throws IOException {
			path = ex.getRequestURI().getPath();
			headers = ex.getRequestHeaders();
			base = "http://" + ex.getRequestHeaders().getFirst("Host");
			parseForm(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data"))
				parseMultipart(new String(body, ISO_8859_1), type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
			else if (type.startsWith("application/x-www-form-urlencoded"))
				parseForm(new String(body, UTF_8));
		}

		// absent, "" and "null" alike give null
		public String param(String name) {
			String value = params.get(name);
			return value == null || value.isEmpty() || value.equals("null") ? null : value;
		}

		public String param(String name, String def) {
			String value = param(name);
			return value == null ? def : value;
		}

		// a param the endpoint can't do without
		public String need(String name) {
			String value = param(name);
			if (value == null)
				throw new Failure("缺少参数" + name);
			return value;
		}

		public int intParam(String name, int def) {
			return (int) Double.parseDouble(param(name, Integer.toString(def)));
		}

		public double doubleParam(String name, double def) {
			return Double.parseDouble(param(name, Double.toString(def)));
		}

		public boolean boolParam(String name) {
			return "true".equals(param(name));
		}

		public String userId() {
			return param("userId");
		}

		// an absolute URL on this server, as the client reached it
		public String url(String path) {
			return base + path;
		}

		// serves the file uploaded under this form name; its absolute URL, or "" when none was sent
		public String store(String formName) {
			Media f = files.get(formName);
			if (f == null)
				return "";
			return url(putMedia(f.type.equals("audio/3gpp") ? ".3gp" : f.type.startsWith("image/") ? ".jpg" : ".bin", f.type, f.bytes));
		}

		private void parseForm(String s) {
			if (s == null || s.isEmpty())
				return;
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				params.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8),
						i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
			}
		}

		private void parseMultipart(String body, String boundary) {
			for (String part : body.split(Pattern.quote("--" + boundary))) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0)
					continue;
				String head = part.substring(0, split);
				byte[] value = part.substring(split + 4, part.length() - 2).getBytes(ISO_8859_1);
				String name = header(head, "[; ]name=\"([^\"]*)\"");
				if (header(head, "filename=\"([^\"]*)\"") == null)
					params.put(name, new String(value, UTF_8));
				else
					files.put(name, new Media(String.valueOf(header(head, "(?i)content-type:\\s*([^\r\n;]+)")), value));
			}
		}

		private String header(String head, String regex) {
			Matcher m = Pattern.compile(regex).matcher(head);
			return m.find() ? m.group(1) : null;
		}
	}
}
