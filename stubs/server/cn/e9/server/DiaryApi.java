// Replacement server, diaries created, modified and deleted, position update, clover tags used.
package cn.e9.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DiaryApi {

	public static class Diary {
		public String diaryId, ownerId, title = "", content = "", imgUrl = "", oriImgUrl = "", voiceUrl = "", habitId = "";
		public final String[] tags = { "", "", "", "" }, tagContents = { "", "", "", "" };
		public int diaryType, styleType, permission, duration;
		public double lat = 10000, lng = 10000;
		public long createTime;
		public boolean isSignature, friendWall, channelVoice;
		// userId of each user who collected it -> when
		public final Map<String, Long> collectors = new LinkedHashMap<>();
		private AccountApi account;

		// the detail shape (Diary.parse and the subclass parse)
		public JSONObject toJson(Server.Request req) throws JSONException {
			AccountApi.User owner = account.users.get(ownerId);
			JSONObject o = fields().put("latitude", lat).put("longitude", lng).put("styleType", styleType)
					.put("ownUserId", ownerId).put("collectUserNum", collectors.size())
					.put("createTime", Server.time(createTime))
					.put("ownUserNickname", owner == null ? "" : owner.nickname)
					.put("ownUserImgURL", owner == null ? "" : owner.headImgUrl)
					.put("isCollected", collectors.containsKey(String.valueOf(req.userId())))
					.put("webUrl", req.url("/diary/" + diaryId)).put("permission", permission)
					.put("imgUrl", imgUrl).put("oriImgUrl", oriImgUrl).put("voiceUrl", voiceUrl);
			return o;
		}

		// the list item shape (DiaryItemManager)
		public JSONObject toItem() throws JSONException {
			return fields().put("url", imgUrl)
					.put("createTime", new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss-SSS").format(new Date(createTime)));
		}

		private JSONObject fields() throws JSONException {
			JSONObject o = new JSONObject().put("diaryType", diaryType).put("diaryId", diaryId).put("title", title)
					.put("content", content);
			for (int i = 0; i < 4; i++)
				o.put("tag" + (i + 1), tags[i]).put("tag" + (i + 1) + "Content", tagContents[i]);
			return o;
		}
	}

	// a diary put here finds its owner's nickname and avatar through the accounts
	public final Map<String, Diary> diaries = new LinkedHashMap<String, Diary>() {
		@Override
		public Diary put(String id, Diary d) {
			d.account = server.account;
			return super.put(id, d);
		}
	};
	// userId -> {lat, lng} last sent by updateUserPosition; 10000 = none
	public final Map<String, double[]> positions = new LinkedHashMap<>();
	private final Server server;

	DiaryApi(Server server) {
		this.server = server;
		server.on("/createCharacterDiary.action", req -> save(req, null, 0));
		server.on("/modifyCharacterDiary.action", req -> save(req, own(req), 0));
		server.on("/createCloverDiary.action", req -> save(req, null, 1));
		server.on("/modifyCloverDiary.action", req -> save(req, own(req), 1));
		server.on("/createImgVoiceMoodDiary.action", req -> save(req, null, req.intParam("diaryType", 3)));
		server.on("/modifyImgVoiceMoodDiary.action", req -> save(req, own(req), req.intParam("diaryType", 3)));
		server.on("/deleteDiary.action", req -> {
			diaries.remove(own(req).diaryId);
			return null;
		});
		// the tags of the caller's clover diaries, newest first, each once
		server.on("/historyTags.action", req -> {
			JSONArray items = new JSONArray();
			Set<String> seen = new LinkedHashSet<>();
			for (Diary d : listOf(server.account.caller(req).userId))
				for (String tag : d.diaryType == 1 ? d.tags : new String[0])
					if (!tag.isEmpty() && seen.add(tag))
						items.put(new JSONObject().put("historyTagContent", tag));
			return new JSONObject().put("items", items);
		});
		server.on("/updateUserPosition.action", req -> {
			positions.put(server.account.caller(req).userId, new double[] { req.doubleParam("lat", 10000), req.doubleParam("lng", 10000) });
			return null;
		});
	}

	// a user's diaries, newest (by createTime, then by creation) first
	public List<Diary> listOf(String userId) {
		List<Diary> list = new ArrayList<>();
		for (Diary d : diaries.values())
			if (d.ownerId.equals(userId))
				list.add(0, d);
		list.sort((a, b) -> Long.compare(b.createTime, a.createTime));
		return list;
	}

	private Diary own(Server.Request req) {
		Diary d = diaries.get(req.need("diaryId"));
		if (d == null || !d.ownerId.equals(server.account.caller(req).userId))
			throw new Server.Failure("日记不存在");
		return d;
	}

	private JSONObject save(Server.Request req, Diary d, int type) throws JSONException {
		AccountApi.User u = server.account.caller(req);
		if (d == null) {
			d = new Diary();
			d.diaryId = server.newId();
			d.ownerId = u.userId;
			d.diaryType = type;
			d.createTime = req.param("draftTime") == null ? System.currentTimeMillis() : Long.parseLong(req.param("draftTime"));
			d.friendWall = req.boolParam("isFriendWallDiary");
			d.channelVoice = req.boolParam("isChannelVoiceDiary");
			if (req.boolParam("isHabitDiary"))
				d.habitId = req.param("habitId", "");
		}
		d.permission = req.intParam("permission", 0);
		d.styleType = req.intParam("styleType", 0);
		d.lat = req.doubleParam("diaryLat", 10000);
		d.lng = req.doubleParam("diaryLng", 10000);
		d.title = req.param("title", "");
		d.content = req.param("content", "");
		d.duration = req.intParam("duration", 0);
		for (int i = 0; i < 4; i++) {
			d.tags[i] = req.param("tag" + (i + 1), "");
			d.tagContents[i] = req.param("tag" + (i + 1) + "Content", "");
		}
		String file = req.store("uploadFile");
		if (req.boolParam("isImgDeleted"))
			d.imgUrl = d.oriImgUrl = "";
		if (!file.isEmpty() && type == 4)
			d.voiceUrl = file;
		else if (!file.isEmpty())
			d.imgUrl = d.oriImgUrl = file;
		if (type == 4 && d.voiceUrl.isEmpty())
			throw new Server.Failure("请先录音");
		if (type == 2 && d.imgUrl.isEmpty())
			throw new Server.Failure("请选择图片");
		d.isSignature = req.boolParam("isSignature");
		if (d.isSignature)
			u.signature = d.content;
		diaries.put(d.diaryId, d);
		return d.toJson(req);
	}
}
