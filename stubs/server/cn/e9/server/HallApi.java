// Replacement server, hall, fresh news, memoir, search, neighbours, friends lists, friend wall.
package cn.e9.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

public class HallApi {

	// what happened between a user and another: the source of fresh news (done by others) and of the memoir
	public static class Event {
		public String id, actorId, otherId, verb, detail, img = "", clickId;
		public int memoirType, clickType;
		public long time;
	}

	// userId -> the freshNewsIds that user has read or ignored
	public final Map<String, Set<String>> read = new HashMap<>();
	private final Server server;

	HallApi(Server server) {
		this.server = server;
		server.on("/squareInfo.action", req -> hall(req, d -> true));
		server.on("/followBarInfo.action", req -> hall(req, d -> server.people.follows(me(req), d.ownerId)));
		server.on("/nearbyUserDiary.action", req -> {
			double[] at = at(req);
			return hall(req, d -> in(req, at, d.lat, d.lng));
		});
		server.on("/habitDiary.action", req -> hall(req, d -> !d.habitId.isEmpty()));
		server.on("/freshNews.action", req -> {
			List<JSONObject> items = fresh(req);
			return Server.page(items, req.intParam("offset", 0)).put("myNewsNum", items.size());
		});
		server.on("/freshNewsNum.action", req -> new JSONObject().put("myNewsNum", fresh(req).size()));
		server.on("/freshNewsIsRead.action", req -> {
			read(req).add(req.need("freshNewsId"));
			return null;
		});
		server.on("/deleteAllFreshNews.action", req -> {
			for (JSONObject o : fresh(req))
				read(req).add(o.getString("freshNewsId"));
			return null;
		});
		server.on("/myMemoir.action", req -> memoir(req, null));
		server.on("/friendAndMeMemoir.action", req -> memoir(req, req.need("personId")));
		for (String search : new String[] { "/search", "/moreSearch" }) {
			server.on(search + "User.action", req -> {
				List<JSONObject> items = new ArrayList<>();
				for (AccountApi.User p : server.account.users.values())
					if (p.nickname.toLowerCase().contains(keyword(req)))
						items.add(server.people.friendItem(me(req), p));
				return new JSONObject().put("searchUserList", Server.page(items, req.intParam("offset", 0)).put("totalCount", items.size()));
			});
			server.on(search + "Diary.action", req -> hall(req, d -> text(d).toLowerCase().contains(keyword(req))));
			server.on(search + "MyOwnDiary.action", req -> hall(req, d -> d.ownerId.equals(me(req)) && text(d).toLowerCase().contains(keyword(req))));
			server.on(search + "NearbyUser.action", this::neighbours);
		}
		server.on("/friendsList.action", req -> {
			JSONObject o = new JSONObject();
			for (String list : new String[] { "recentContactsList", "friendsList", "followsList", "fansList" })
				o.put(list, friends(req, list).getJSONObject(list));
			return o;
		});
		server.on("/moreContacts.action", req -> friends(req, "recentContactsList"));
		server.on("/moreFollows.action", req -> friends(req, "followsList"));
		server.on("/moreFans.action", req -> friends(req, "fansList"));
		server.on("/friendWall.action", req -> {
			List<JSONObject> items = new ArrayList<>();
			for (DiaryApi.Diary d : diaries(x -> x.friendWall)) {
				AccountApi.User u = server.account.users.get(d.ownerId);
				int comments = 0;
				for (DiaryShowApi.Comment c : server.diaryShow.comments)
					if (c.diaryId.equals(d.diaryId))
						comments++;
				items.add(new JSONObject().put("content", d.content).put("nickname", u.nickname).put("leftImgUrl", d.imgUrl)
						.put("clickType", d.diaryType).put("clickId", d.diaryId).put("sex", u.sex)
						.put("createTimeStr", Server.time(d.createTime)).put("commentsNum", comments));
			}
			return Server.page(items, req.intParam("offset", 0)).put("isSexNull", caller(req).sex.isEmpty());
		});
		server.on("/setSex.action", req -> {
			caller(req).sex = req.need("sex");
			return null;
		});
	}

	// every event between userId and another user, newest first
	public List<Event> events(String userId) {
		List<Event> list = new ArrayList<>();
		for (DiaryApi.Diary d : server.diary.listOf(userId))
			list.add(event(1, "d" + d.diaryId, userId, null, "写了日记", text(d), d.imgUrl, d.diaryType, d.diaryId, d.createTime));
		for (DiaryShowApi.Comment c : server.diaryShow.comments) {
			DiaryApi.Diary d = server.diary.diaries.get(c.diaryId);
			if (d == null)
				continue;
			String other = c.publishUserId.equals(userId) ? c.replyUserId != null ? c.replyUserId : d.ownerId
					: d.ownerId.equals(userId) || userId.equals(c.replyUserId) ? c.publishUserId : userId;
			if (!other.equals(userId))
				list.add(event(2, "c" + c.diaryCommentId, c.publishUserId, other, "评论了", c.content, d.imgUrl, d.diaryType, d.diaryId, c.createTime));
		}
		for (PeopleApi.Interaction i : server.people.interactions)
			if (i.fromId.equals(userId) || i.toId.equals(userId)) {
				String other = i.fromId.equals(userId) ? i.toId : i.fromId;
				list.add(event(3, "i" + i.interactionId, i.fromId, other, "私信了", i.title, i.type == 2 ? i.url : "", 8, other, i.createTime));
			}
		for (Map.Entry<String, Map<String, Long>> f : server.people.follows.entrySet())
			for (Map.Entry<String, Long> g : f.getValue().entrySet())
				taken(list, userId, 4, f.getKey(), g.getValue(), g.getKey(), "f" + g.getKey(), "关注了", "", "", 5,
						f.getKey().equals(userId) ? g.getKey() : f.getKey());
		for (DiaryApi.Diary d : server.diary.diaries.values())
			for (Map.Entry<String, Long> c : d.collectors.entrySet())
				taken(list, userId, 1, c.getKey(), c.getValue(), d.ownerId, "s" + d.diaryId, "收藏了", text(d), d.imgUrl, d.diaryType, d.diaryId);
		for (RadioApi.Channel ch : server.radio.channels.values())
			for (Map.Entry<String, Long> c : ch.listeners.entrySet())
				taken(list, userId, 0, c.getKey(), c.getValue(), ch.ownerId, "r" + ch.channelId, "收藏了", ch.description, "", 9, ch.ownerId);
		for (HabitApi.Habit h : server.habit.habits.values())
			for (Map.Entry<String, Long> m : h.members.entrySet())
				taken(list, userId, 0, m.getKey(), TimeUnit.DAYS.toMillis(m.getValue()), h.ownerId, "h" + h.habitId,
						"加入了", h.title, h.imgUrl, 10, h.habitId);
		list.sort((a, b) -> Long.compare(b.time, a.time));
		return list;
	}

	// user by took, at time, what ownerId keeps (a follow, a collect, a membership): an event when one of the two is userId
	private void taken(List<Event> list, String userId, int memoirType, String by, long time, String ownerId, String id,
			String verb, String detail, String img, int clickType, String clickId) {
		if (ownerId.equals(userId) != by.equals(userId))
			list.add(event(memoirType, id + "-" + by + "-" + time, by, ownerId.equals(userId) ? by : ownerId,
					verb, detail, img, clickType, clickId, time));
	}

	// the caller's unread fresh news (hall rows): what others did to the caller
	private List<JSONObject> fresh(Server.Request req) throws JSONException {
		List<JSONObject> items = new ArrayList<>();
		for (Event e : events(caller(req).userId))
			if (e.otherId != null && e.actorId.equals(e.otherId) && !read(req).contains(e.id)) {
				AccountApi.User u = server.account.users.get(e.actorId);
				items.add(new JSONObject().put("title", "<b>" + esc(u.nickname) + "</b> " + e.verb + "你").put("content", esc(e.detail))
						.put("leftImgUrl", u.headImgUrl).put("rightImgUrl", e.img).put("clickType", e.clickType)
						.put("clickId", e.clickId).put("freshNewsId", e.id).put("createTimeStr", Server.time(e.time)));
			}
		return items;
	}

	// memoirType 0 all of types 1 to 4, else only that type; with personId only the events between the caller and that person
	private JSONObject memoir(Server.Request req, String personId) throws JSONException {
		int type = req.intParam("memoirType", 0);
		List<JSONObject> items = new ArrayList<>();
		for (Event e : events(caller(req).userId))
			if ((type == 0 ? e.memoirType > 0 : e.memoirType == type) && (personId == null || personId.equals(e.otherId))) {
				String who = e.otherId == null ? "" : "<b>" + esc(server.account.users.get(e.otherId).nickname) + "</b>";
				String head = e.actorId.equals(e.otherId) ? who + e.verb + "你" : "你" + e.verb + who;
				items.add(new JSONObject().put("memoirType", e.memoirType).put("content", head + (e.detail.isEmpty() ? "" : "：" + esc(e.detail)))
						.put("rightImgUrl", e.img).put("clickType", e.clickType).put("clickId", e.clickId).put("createTimeStr", Server.time(e.time)));
			}
		return Server.page(items, req.intParam("offset", 0));
	}

	// the diaries the caller may see that match, newest first, as hall rows
	private JSONObject hall(Server.Request req, Predicate<DiaryApi.Diary> match) throws JSONException {
		List<JSONObject> items = new ArrayList<>();
		for (DiaryApi.Diary d : diaries(d -> server.diaryShow.canSee(me(req), d) && match.test(d))) {
			AccountApi.User u = server.account.users.get(d.ownerId);
			items.add(new JSONObject().put("title", "<b>" + esc(u.nickname) + "</b>").put("content", esc(text(d)))
					.put("leftImgUrl", u.headImgUrl).put("rightImgUrl", d.imgUrl).put("clickType", d.diaryType)
					.put("clickId", d.diaryId).put("freshNewsId", "0").put("createTimeStr", Server.time(d.createTime)));
		}
		return Server.page(items, req.intParam("offset", 0));
	}

	// the users within [inScope, outScope] metres of the position sent, which becomes the caller's, nearest first
	private JSONObject neighbours(Server.Request req) throws JSONException {
		double[] at = at(req);
		server.diary.positions.put(me(req), at);
		List<Map.Entry<Double, JSONObject>> found = new ArrayList<>();
		for (AccountApi.User u : server.account.users.values()) {
			double[] p = server.diary.positions.get(u.userId);
			if (!u.userId.equals(me(req)) && u.positionPermission && p != null && in(req, at, p[0], p[1])) {
				double m = metres(at, p[0], p[1]);
				found.add(new SimpleEntry<>(m, new JSONObject().put("userId", u.userId).put("nickname", u.nickname)
						.put("headImgUrl", u.headImgUrl).put("distanceStr", m < 1000 ? (int) m + "米" : String.format("%.1f公里", m / 1000))
						.put("lat", p[0]).put("lng", p[1]).put("lastLoginTimeStr", Server.time(u.lastLoginTime))));
			}
		}
		found.sort(Map.Entry.comparingByKey());
		List<JSONObject> items = new ArrayList<>();
		for (Map.Entry<Double, JSONObject> e : found)
			items.add(e.getValue());
		return new JSONObject().put("nearbyUserList", Server.page(items, req.intParam("offset", 0)));
	}

	// one of personId's lists: recent contacts (latest interaction first), everybody related, follows, fans
	private JSONObject friends(Server.Request req, String list) throws JSONException {
		String id = req.need("personId");
		List<AccountApi.User> users = new ArrayList<>();
		if (list.equals("recentContactsList")) {
			for (Event e : events(id))
				if (e.memoirType == 3 && !users.contains(server.account.users.get(e.otherId)))
					users.add(server.account.users.get(e.otherId));
		} else
			for (AccountApi.User u : server.account.users.values()) {
				int r = server.people.relation(id, u.userId);
				if (list.equals("friendsList") ? r > 1 : list.equals("followsList") ? r == 2 || r == 4 : r == 3 || r == 4)
					users.add(u);
			}
		List<JSONObject> items = new ArrayList<>();
		for (AccountApi.User u : users)
			items.add(server.people.friendItem(id, u));
		return new JSONObject().put(list, Server.page(items, req.intParam("offset", 0)).put("totalCount", items.size()));
	}

	private Event event(int memoirType, String id, String actorId, String otherId, String verb, String detail, String img,
			int clickType, String clickId, long time) {
		Event e = new Event();
		e.memoirType = memoirType;
		e.id = id;
		e.actorId = actorId;
		e.otherId = otherId;
		e.verb = verb;
		e.detail = detail;
		e.img = img;
		e.clickType = clickType;
		e.clickId = clickId;
		e.time = time;
		return e;
	}

	private List<DiaryApi.Diary> diaries(Predicate<DiaryApi.Diary> match) {
		List<DiaryApi.Diary> list = new ArrayList<>();
		for (DiaryApi.Diary d : server.diary.diaries.values())
			if (match.test(d))
				list.add(0, d);
		list.sort((a, b) -> Long.compare(b.createTime, a.createTime));
		return list;
	}

	// the position in the query, else the caller's last known one (10000 = none)
	private double[] at(Server.Request req) {
		double[] last = server.diary.positions.getOrDefault(me(req), new double[] { 10000, 10000 });
		return new double[] { req.doubleParam("lat", last[0]), req.doubleParam("lng", last[1]) };
	}

	private boolean in(Server.Request req, double[] at, double lat, double lng) {
		double m = metres(at, lat, lng);
		return at[0] != 10000 && lat != 10000 && m >= req.intParam("inScope", 0) && m <= req.intParam("outScope", 20000);
	}

	private static double metres(double[] at, double lat, double lng) {
		double a = Math.pow(Math.sin(Math.toRadians(lat - at[0]) / 2), 2) + Math.cos(Math.toRadians(at[0]))
				* Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(Math.toRadians(lng - at[1]) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private AccountApi.User caller(Server.Request req) {
		return server.account.caller(req);
	}

	private String me(Server.Request req) {
		return String.valueOf(req.userId());
	}

	private Set<String> read(Server.Request req) {
		return read.computeIfAbsent(caller(req).userId, k -> new HashSet<>());
	}

	private static String keyword(Server.Request req) {
		return req.param("keyword", "").toLowerCase();
	}

	// a diary's words: title, content and the clover tags' contents
	private static String text(DiaryApi.Diary d) {
		return (d.title + " " + d.content + " " + String.join(" ", d.tagContents)).trim();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

}
