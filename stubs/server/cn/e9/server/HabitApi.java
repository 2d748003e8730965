// Replacement server, habits and their getters: 30 days from each member's joining, check-ins, followers.
package cn.e9.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HabitApi {
	public static final int DAYS = 30;

	public static class Habit {
		public String habitId, ownerId, title, description, imgUrl = "";
		public long createTime;
		// userId -> the day (epoch day) of joining
		public final Map<String, Long> members = new LinkedHashMap<>();
		// userId -> (day -> "1" done, "0" not done)
		public final Map<String, Map<Long, String>> checkIns = new HashMap<>();
		public final Set<String> followers = new LinkedHashSet<>();
	}

	public final Map<String, Habit> habits = new LinkedHashMap<>();
	private final Server server;

	HabitApi(Server server) {
		this.server = server;
		server.on("/createHabit.action", req -> {
			Habit h = new Habit();
			h.habitId = server.newId();
			h.ownerId = server.account.caller(req).userId;
			h.title = req.need("title");
			h.description = req.param("description", "");
			h.imgUrl = req.store("uploadFile");
			h.createTime = System.currentTimeMillis();
			h.members.put(h.ownerId, today());
			habits.put(h.habitId, h);
			return detail(h, h.ownerId);
		});
		server.on("/modifyHabit.action", req -> {
			Habit h = habit(req);
			if (!h.ownerId.equals(server.account.caller(req).userId))
				throw new Server.Failure("这不是你的习惯");
			h.title = req.need("title");
			h.description = req.param("description", "");
			String file = req.store("uploadFile");
			if (!file.isEmpty() || req.boolParam("isImgDeleted"))
				h.imgUrl = file;
			return detail(h, h.ownerId);
		});
		server.on("/habitDetail.action", req -> detail(habit(req), server.account.caller(req).userId));
		server.on("/checkInHabit.action", req -> {
			Habit h = habit(req);
			String me = server.account.caller(req).userId;
			if (!h.members.containsKey(me))
				throw new Server.Failure("请先加入习惯");
			h.checkIns.computeIfAbsent(me, k -> new HashMap<>()).put(today(), req.need("todayStatus"));
			return progress(h, me, new JSONObject());
		});
		server.on("/joinAndDeleteJoinHabit.action", req -> {
			Habit h = habit(req);
			String me = server.account.caller(req).userId;
			if (req.boolParam("isJoin"))
				h.members.putIfAbsent(me, today());
			else if (h.members.remove(me) != null)
				h.checkIns.remove(me);
			return progress(h, me, new JSONObject());
		});
		server.on("/addAndDeleteFollowHabit.action", req -> {
			Habit h = habit(req);
			if (req.boolParam("isAdd"))
				h.followers.add(server.account.caller(req).userId);
			else
				h.followers.remove(server.account.caller(req).userId);
			return null;
		});
		// type 1: mine in progress, 2: mine completed
		server.on("/myHabit.action", req -> {
			String me = server.account.caller(req).userId;
			List<JSONObject> items = new ArrayList<>();
			for (Habit h : habits.values())
				if (h.members.containsKey(me) && (today() - h.members.get(me) < DAYS) == (req.intParam("type", 1) == 1))
					items.add(0, detail(h, me));
			return Server.page(items, req.intParam("offset", 0));
		});
		// type 1: popular, 2: recent, 3: followed by the caller
		server.on("/publicHabit.action", req -> {
			String me = server.account.caller(req).userId;
			int type = req.intParam("type", 1);
			List<Habit> list = new ArrayList<>();
			for (Habit h : habits.values())
				if (type != 3 || h.followers.contains(me))
					list.add(0, h);
			if (type == 1)
				list.sort((a, b) -> b.members.size() - a.members.size());
			List<JSONObject> items = new ArrayList<>();
			for (Habit h : list)
				items.add(detail(h, me));
			return Server.page(items, req.intParam("offset", 0));
		});
		server.on("/habitDiaryList.action", req -> {
			Habit h = habit(req);
			List<JSONObject> items = new ArrayList<>();
			for (DiaryApi.Diary d : server.diary.diaries.values())
				if (h.habitId.equals(d.habitId)) {
					AccountApi.User owner = server.account.users.get(d.ownerId);
					items.add(0, progress(h, d.ownerId, new JSONObject()).put("headImgTNUrl", owner.headImgUrl)
							.put("diaryId", d.diaryId).put("diaryType", d.diaryType).put("ownUserNickname", owner.nickname)
							.put("createTimeStr", Server.time(d.createTime)).put("content", d.content));
				}
			return Server.page(items, req.intParam("offset", 0));
		});
		server.on("/habitHeadImgList.action", req -> {
			List<JSONObject> items = new ArrayList<>();
			for (String id : habit(req).members.keySet())
				items.add(new JSONObject().put("userId", id).put("headImgTNUrl", server.account.users.get(id).headImgUrl));
			JSONObject p = Server.page(items, req.intParam("offset", 0));
			return p.put("headImgList", p.get("items")).put("items", new JSONArray());
		});
	}

	private Habit habit(Server.Request req) {
		Habit h = habits.get(req.need("habitId"));
		if (h == null)
			throw new Server.Failure("习惯不存在");
		return h;
	}

	private static long today() {
		return LocalDate.now().toEpochDay();
	}

	private static long day(long time) {
		return new Date(time).toInstant().atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay();
	}


	// a user's 30 days: -2 not joined, -1 not checked in, 0 not done, 1 done (a habit diary that day counts as done)
	private String[] status(Habit h, String userId) {
		String[] s = new String[DAYS];
		Long start = h.members.get(userId);
		for (int i = 0; i < DAYS; i++) {
			s[i] = start == null ? "-2" : h.checkIns.getOrDefault(userId, new HashMap<>()).getOrDefault(start + i, "-1");
			for (DiaryApi.Diary d : server.diary.diaries.values())
				if (s[i].equals("-1") && h.habitId.equals(d.habitId) && d.ownerId.equals(userId) && day(d.createTime) == start + i)
					s[i] = "1";
		}
		return s;
	}

	// what join and check-in replies carry: the user's progress (Habit.parseJoinParams)
	private JSONObject progress(Habit h, String userId, JSONObject o) throws JSONException {
		long start = h.members.getOrDefault(userId, today());
		String[] s = status(h, userId);
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH-mm-ss-SSS");
		return o.put("processStatus", String.join(":", s)).put("todayStatus", s[(int) Math.min(today() - start, DAYS - 1)])
				.put("timeSpanStr", LocalDate.ofEpochDay(start) + " 至 " + LocalDate.ofEpochDay(start + DAYS - 1))
				.put("startTime", LocalDate.ofEpochDay(start).atStartOfDay().format(f))
				.put("endTime", LocalDate.ofEpochDay(start + DAYS - 1).atStartOfDay().format(f)).put("joinUserNum", h.members.size());
	}

	// the habit as the viewer sees it (Habit.parse, isOwn; the list keys too)
	private JSONObject detail(Habit h, String viewerId) throws JSONException {
		return progress(h, viewerId, new JSONObject()).put("habitId", h.habitId).put("title", h.title)
				.put("description", h.description).put("habitImgUrl", h.imgUrl).put("headImgTNUrl", h.imgUrl)
				.put("createTimeStr", Server.time(h.createTime)).put("isFollow", h.followers.contains(viewerId))
				.put("isJoin", h.members.containsKey(viewerId)).put("isOwn", h.ownerId.equals(viewerId));
	}
}
