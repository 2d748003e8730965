// Replacement server, persons, follows, mail, interactions, profile, avatars.
package cn.e9.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PeopleApi {

	public static class Interaction {
		public String interactionId, fromId, toId, title, url = "";
		public int type;
		public long createTime;
		public boolean isRead;
	}

	public static class HeadImg {
		public String imgId, userId, url;
	}

	// follower -> (followee -> time followed)
	public final Map<String, Map<String, Long>> follows = new LinkedHashMap<>();
	// userId -> the users that user has blacklisted
	public final Map<String, Set<String>> blacks = new LinkedHashMap<>();
	// {reporterId, personId, reason}
	public final List<String[]> reports = new ArrayList<>();
	public final List<Interaction> interactions = new ArrayList<>();
	public final Map<String, HeadImg> headImgs = new LinkedHashMap<>();
	private final Server server;

	PeopleApi(Server server) {
		this.server = server;
		AccountApi.User official = new AccountApi.User();
		official.userId = "1";
		official.username = "official@e9.cn";
		official.password = "";
		official.nickname = "官方";
		server.account.users.put(official.userId, official);
		server.on("/personPage.action", this::personPage);
		server.on("/morePersonPageDiary.action", this::personDiaries);
		server.on("/moreFriends.action", this::friends);
		server.on("/addAndDeleteFollow.action", req -> {
			String me = server.account.caller(req).userId, other = user(req.need("friendUserId")).userId;
			if (me.equals(other))
				throw new Server.Failure("不能关注自己");
			follows.computeIfAbsent(me, k -> new LinkedHashMap<>()).remove(other);
			if (req.boolParam("isAdd"))
				follows.get(me).put(other, System.currentTimeMillis());
			return null;
		});
		server.on("/addAndDeleteHostilePerson.action", req -> {
			String me = server.account.caller(req).userId, other = user(req.need("personId")).userId;
			blacks.computeIfAbsent(me, k -> new LinkedHashSet<>()).remove(other);
			if (req.boolParam("isAdd"))
				blacks.get(me).add(other);
			return null;
		});
		server.on("/reportUser.action", req -> {
			reports.add(new String[] { server.account.caller(req).userId, user(req.need("personId")).userId, req.param("reason", "") });
			return null;
		});
		server.on("/mailbox.action", this::mailbox);
		server.on("/moreMailbox.action", this::mailbox);
		server.on("/historyInteraction.action", this::history);
		server.on("/moreHistoryInteraction.action", this::history);
		server.on("/interactionMessage.action", req -> send(req, 1, req.need("content"), ""));
		server.on("/interactionImg.action", req -> send(req, 2, "[照片]", media(req)));
		server.on("/interactionVoice.action", req -> send(req, 3, "[声音]" + req.intParam("duration", 0) + "\"", media(req)));
		server.on("/interactionShock.action", req -> send(req, 0, "[晃了晃]", ""));
		server.on("/deleteInteraction.action", req -> {
			String me = server.account.caller(req).userId, id = req.need("interactionId");
			if (!interactions.removeIf(i -> i.interactionId.equals(id) && (i.fromId.equals(me) || i.toId.equals(me))))
				throw new Server.Failure("消息不存在");
			return null;
		});
		server.on("/modifyPersonalInfo.action", this::modify);
		server.on("/browseHeadImgAlbum.action", this::album);
		server.on("/setCurrentHeadImg.action", req -> {
			AccountApi.User u = server.account.caller(req);
			u.headImgUrl = ownImg(req, u).url;
			return new JSONObject().put("headImgUrl", u.headImgUrl);
		});
		server.on("/deleteAHeadImg.action", req -> {
			AccountApi.User u = server.account.caller(req);
			HeadImg img = headImgs.remove(ownImg(req, u).imgId);
			if (img.url.equals(u.headImgUrl))
				u.headImgUrl = "";
			return null;
		});
	}

	public boolean follows(String a, String b) {
		return follows.containsKey(a) && follows.get(a).containsKey(b);
	}

	// from a's view: 0 same user, 1 none, 2 a follows b, 3 b follows a, 4 mutual
	public int relation(String a, String b) {
		if (b.equals(a))
			return 0;
		return follows(a, b) ? follows(b, a) ? 4 : 2 : follows(b, a) ? 3 : 1;
	}

	public boolean isBlack(String a, String b) {
		return blacks.containsKey(a) && blacks.get(a).contains(b);
	}

	// the user list item, with its relation from viewer's view
	public JSONObject friendItem(String viewerId, AccountApi.User u) throws JSONException {
		return new JSONObject().put("userId", u.userId).put("nickname", u.nickname).put("signature", u.signature)
				.put("headImgUrl", u.headImgUrl).put("intimacyLogoUrl", "").put("type", relation(viewerId, u.userId));
	}


	private AccountApi.User user(String id) {
		AccountApi.User u = server.account.users.get(id);
		if (u == null)
			throw new Server.Failure("用户不存在");
		return u;
	}


	private JSONObject personPage(Server.Request req) throws JSONException {
		AccountApi.User p = user(req.need("personId"));
		String me = String.valueOf(req.userId());
		double[] pos = server.diary.positions.get(p.userId);
		boolean hide = !p.positionPermission || pos == null;
		int friends = 0, unread = 0;
		for (String id : server.account.users.keySet())
			if (relation(p.userId, id) == 4)
				friends++;
		for (JSONObject mail : mails(me))
			if (!mail.getBoolean("isRead"))
				unread++;
		return new JSONObject().put("headImgUrl", p.headImgUrl).put("nickname", p.nickname).put("signature", p.signature)
				.put("friendsNum", friends).put("userRelationshipType", relation(me, p.userId))
				.put("positionPermission", p.positionPermission).put("lat", hide ? 10000 : pos[0])
				.put("lng", hide ? 10000 : pos[1]).put("sex", p.sex).put("isBlack", isBlack(me, p.userId))
				.put("unReadMailNum", me.equals(p.userId) ? unread : 0);
	}

	// the diaries of personId that the caller may see: 1 only to mutual friends, 2 only to the owner
	private JSONObject personDiaries(Server.Request req) throws JSONException {
		String id = user(req.need("personId")).userId, me = String.valueOf(req.userId());
		List<JSONObject> items = new ArrayList<>();
		for (DiaryApi.Diary d : server.diary.listOf(id))
			if (id.equals(me) || d.permission == 0 || d.permission == 1 && relation(me, id) == 4)
				items.add(d.toItem());
		return Server.page(items, req.intParam("offset", 0)).put("diaryNum", items.size());
	}

	// everybody personId follows or is followed by, with the relation
	private JSONObject friends(Server.Request req) throws JSONException {
		String id = user(req.need("personId")).userId;
		List<JSONObject> items = new ArrayList<>();
		for (AccountApi.User u : server.account.users.values())
			if (relation(id, u.userId) > 1)
				items.add(friendItem(id, u));
		return new JSONObject().put("friendsList", Server.page(items, req.intParam("offset", 0)).put("totalCount", items.size()));
	}

	// mutual followers, neither blacklisting the other
	private boolean isFriend(String a, String b) {
		return relation(a, b) == 4 && !isBlack(a, b) && !isBlack(b, a);
	}

	private String media(Server.Request req) {
		String url = req.store("uploadFile");
		if (url.isEmpty())
			throw new Server.Failure("缺少文件");
		return url;
	}

	private JSONObject send(Server.Request req, int type, String title, String url) {
		String me = server.account.caller(req).userId, to = user(req.need("receiveUserId")).userId;
		if (!isFriend(me, to))
			throw new Server.Failure("对方不是你的好友");
		Interaction i = new Interaction();
		i.interactionId = server.newId();
		i.fromId = me;
		i.toId = to;
		i.type = type;
		i.title = title;
		i.url = url;
		i.createTime = System.currentTimeMillis();
		interactions.add(i);
		return null;
	}

	// one row per counterpart, the latest interaction first; unread while a message from the other isn't read
	private List<JSONObject> mails(String me) throws JSONException {
		Map<String, JSONObject> rows = new LinkedHashMap<>();
		for (int n = interactions.size() - 1; n >= 0; n--) {
			Interaction i = interactions.get(n);
			String other = i.fromId.equals(me) ? i.toId : i.toId.equals(me) ? i.fromId : null;
			if (other == null)
				continue;
			AccountApi.User u = server.account.users.get(other);
			if (!rows.containsKey(other))
				rows.put(other, new JSONObject().put("personId", other).put("title", u.nickname + "：" + i.title)
						.put("leftImgUrl", u.headImgUrl).put("rightImgUrl", i.type == 2 ? i.url : "")
						.put("createTime", Server.time(i.createTime)).put("isRead", true));
			if (i.toId.equals(me) && !i.isRead)
				rows.get(other).put("isRead", false);
		}
		return new ArrayList<>(rows.values());
	}

	private JSONObject mailbox(Server.Request req) throws JSONException {
		return Server.page(mails(server.account.caller(req).userId), req.intParam("offset", 0));
	}

	// the interactions between the caller (right) and personId (left), newest first; reading marks them read
	private JSONObject history(Server.Request req) throws JSONException {
		AccountApi.User me = server.account.caller(req), other = user(req.need("personId"));
		List<JSONObject> items = new ArrayList<>();
		for (Interaction i : interactions)
			if (i.fromId.equals(me.userId) && i.toId.equals(other.userId) || i.fromId.equals(other.userId) && i.toId.equals(me.userId)) {
				if (i.toId.equals(me.userId))
					i.isRead = true;
				items.add(new JSONObject().put("isLeft", i.fromId.equals(other.userId)).put("interactionType", i.type)
						.put("title", i.title).put("url", i.url).put("createTime", Server.time(i.createTime))
						.put("iconUrl", i.type == 2 ? i.url : "").put("interactionId", i.interactionId));
			}
		Collections.reverse(items);
		return Server.page(items, req.intParam("offset", 0)).put("leftNickname", other.nickname).put("rightNickname", me.nickname)
				.put("leftHeadImgUrl", other.headImgUrl).put("rightHeadImgUrl", me.headImgUrl)
				.put("isFriend", isFriend(me.userId, other.userId));
	}

	// fields left out keep their values; a photo joins the album and becomes the avatar
	private JSONObject modify(Server.Request req) throws JSONException {
		AccountApi.User u = server.account.caller(req);
		u.nickname = req.param("nickname", u.nickname);
		if (req.params.containsKey("signature"))
			u.signature = req.param("signature", "");
		if (req.params.containsKey("sex"))
			u.sex = req.param("sex", "");
		if (req.param("positionPermission") != null)
			u.positionPermission = req.boolParam("positionPermission");
		String url = req.store("uploadFile");
		if (!url.isEmpty()) {
			HeadImg img = new HeadImg();
			img.imgId = server.newId();
			img.userId = u.userId;
			img.url = u.headImgUrl = url;
			headImgs.put(img.imgId, img);
		}
		return new JSONObject().put("headImgUrl", u.headImgUrl);
	}

	// the current avatar first, then the others, newest first
	private JSONObject album(Server.Request req) throws JSONException {
		AccountApi.User u = user(req.need("personId"));
		List<JSONObject> items = new ArrayList<>();
		JSONObject current = null;
		for (HeadImg img : headImgs.values())
			if (img.userId.equals(u.userId)) {
				JSONObject o = new JSONObject().put("imgId", img.imgId).put("headImgTnUrl", img.url).put("headImgUrl", img.url);
				if (img.url.equals(u.headImgUrl))
					current = o;
				else
					items.add(0, o);
			}
		if (current != null)
			items.add(0, current);
		return new JSONObject().put("headImgs", new JSONArray(items));
	}

	private HeadImg ownImg(Server.Request req, AccountApi.User u) {
		HeadImg img = headImgs.get(req.need("imgId"));
		if (img == null || !img.userId.equals(u.userId))
			throw new Server.Failure("头像不存在");
		return img;
	}
}
