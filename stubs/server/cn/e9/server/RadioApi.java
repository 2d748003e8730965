// Replacement server, radio channels: one channel a user, its voices with their plays, its listeners.
package cn.e9.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RadioApi {

	public static class Channel {
		public String channelId, ownerId, description;
		// diaryId -> plays, in the order added
		public final Map<String, Integer> voices = new LinkedHashMap<>();
		// userId of each who collected it -> when
		public final Map<String, Long> listeners = new LinkedHashMap<>();
		// voice diaries recorded for the channel that it has already taken in
		final Set<String> taken = new HashSet<>();
	}

	public final Map<String, Channel> channels = new LinkedHashMap<>();
	private final Server server;

	RadioApi(Server server) {
		this.server = server;
		server.on("/channelHall.action", req -> {
			List<Channel> list = new ArrayList<>(channels.values());
			if (req.intParam("orderType", 0) == 1)
				list.sort((a, b) -> plays(b) - plays(a));
			else
				Collections.reverse(list);
			return page(req, list);
		});
		server.on("/myCollectChannel.action", req -> {
			List<Channel> list = new ArrayList<>();
			for (Channel c : channels.values())
				if (c.listeners.containsKey(server.account.caller(req).userId))
					list.add(0, c);
			return page(req, list);
		});
		server.on("/channelDetail.action", this::detail);
		server.on("/createChannel.action", req -> {
			AccountApi.User u = server.account.caller(req);
			if (of(u.userId) != null)
				throw new Server.Failure("你已经有频道了");
			Channel c = new Channel();
			c.channelId = server.newId();
			c.ownerId = u.userId;
			c.description = req.need("description");
			channels.put(c.channelId, c);
			return detail(req);
		});
		server.on("/modifyChannel.action", req -> {
			own(req).description = req.need("description");
			return null;
		});
		server.on("/addAndDeleteCollectChannel.action", req -> {
			Channel c = channel(req.need("channelId"));
			if (req.boolParam("isAdd"))
				c.listeners.put(server.account.caller(req).userId, System.currentTimeMillis());
			else
				c.listeners.remove(server.account.caller(req).userId);
			return null;
		});
		server.on("/addVoicePlayNum.action", req -> {
			channel(req.need("channelId")).voices.computeIfPresent(req.need("diaryId"), (id, n) -> n + 1);
			return null;
		});
		server.on("/deleteChannelVoice.action", req -> {
			own(req).voices.remove(req.need("diaryId"));
			return null;
		});
		server.on("/myVoices.action", req -> {
			Channel c = own(req);
			List<JSONObject> items = new ArrayList<>();
			for (DiaryApi.Diary d : server.diary.listOf(c.ownerId))
				if (d.diaryType == 4 && !c.voices.containsKey(d.diaryId))
					items.add(voice(d, 0));
			return Server.page(items, req.intParam("offset", 0));
		});
		server.on("/addChannelVoice.action", req -> {
			Channel c = own(req);
			for (String id : req.need("diaryIdStr").split("_")) {
				DiaryApi.Diary d = server.diary.diaries.get(id);
				if (d == null || d.diaryType != 4 || !d.ownerId.equals(c.ownerId))
					throw new Server.Failure("录音不存在");
				c.voices.putIfAbsent(id, 0);
			}
			return null;
		});
	}

	// the channel of this user, with the voice diaries recorded for it since taken in; null if none
	public Channel of(String userId) {
		for (Channel c : channels.values())
			if (c.ownerId.equals(userId)) {
				for (DiaryApi.Diary d : server.diary.diaries.values())
					if (d.channelVoice && d.ownerId.equals(userId) && c.taken.add(d.diaryId))
						c.voices.put(d.diaryId, 0);
				c.voices.keySet().removeIf(id -> !server.diary.diaries.containsKey(id));
				return c;
			}
		return null;
	}

	private Channel channel(String channelId) {
		Channel c = channels.get(channelId);
		if (c == null)
			throw new Server.Failure("频道不存在");
		return of(c.ownerId);
	}

	private Channel own(Server.Request req) {
		Channel c = channel(req.need("channelId"));
		if (!c.ownerId.equals(server.account.caller(req).userId))
			throw new Server.Failure("这不是你的频道");
		return c;
	}

	private int plays(Channel c) {
		int n = 0;
		for (int p : of(c.ownerId).voices.values())
			n += p;
		return n;
	}

	// the channel list item; an owner without a channel gets channelId "0" and no description
	private JSONObject item(JSONObject o, Channel c, AccountApi.User owner) throws JSONException {
		o.put("channelId", c == null ? "0" : c.channelId).put("ownUserId", owner.userId)
				.put("nickname", owner.nickname).put("leftImgUrl", owner.headImgUrl);
		if (c == null)
			return o;
		return o.put("description", c.description).put("voiceNum", of(c.ownerId).voices.size()).put("listenerNum", c.listeners.size());
	}

	private JSONObject page(Server.Request req, List<Channel> list) throws JSONException {
		List<JSONObject> items = new ArrayList<>();
		for (Channel c : list)
			items.add(item(new JSONObject(), c, server.account.users.get(c.ownerId)));
		return Server.page(items, req.intParam("offset", 0));
	}

	private JSONObject voice(DiaryApi.Diary d, int plays) throws JSONException {
		return new JSONObject().put("voiceTitle", d.content).put("voicePlayTime", d.duration + "\"").put("voicePlayNum", plays)
				.put("voiceUrl", d.voiceUrl).put("diaryId", d.diaryId).put("diaryType", d.diaryType);
	}

	// the channel detail of personId (the caller when absent) with a page of its voices
	private JSONObject detail(Server.Request req) throws JSONException {
		AccountApi.User me = server.account.caller(req), owner = server.account.users.get(req.param("personId", me.userId));
		if (owner == null)
			throw new Server.Failure("用户不存在");
		Channel c = of(owner.userId);
		if (c == null && owner != me)
			throw new Server.Failure("该用户还没有频道");
		if (c == null)
			return item(new JSONObject(), null, owner);
		List<JSONObject> voices = new ArrayList<>();
		for (Map.Entry<String, Integer> v : c.voices.entrySet())
			voices.add(0, voice(server.diary.diaries.get(v.getKey()), v.getValue()));
		return item(Server.page(voices, req.intParam("offset", 0)), c, owner).put("isCollected", c.listeners.containsKey(me.userId));
	}
}
