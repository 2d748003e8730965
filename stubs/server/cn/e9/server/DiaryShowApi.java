// Replacement server, one diary read: detail, comments, collect, report; DiaryApi modifies and deletes.
package cn.e9.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DiaryShowApi {

	public static class Comment {
		public String diaryCommentId, diaryId, publishUserId, replyUserId, content, voiceUrl;
		public boolean isPublic;
		public long createTime;
	}

	// all comments, oldest first
	public final List<Comment> comments = new ArrayList<>();
	// {reporterId, diaryId, diaryType, reason}
	public final List<String[]> reports = new ArrayList<>();
	private final Server server;

	DiaryShowApi(Server server) {
		this.server = server;
		server.on("/diaryDetail.action", req -> {
			DiaryApi.Diary d = visible(req);
			JSONObject o = d.toJson(req), page = page(req, d, 0);
			for (String key : new String[] { "hasMoreItems", "moreItemsText", "moreItemsUrl", "items" })
				o.put(key, page.get(key));
			return o;
		});
		server.on("/publishDiaryComment.action", req -> {
			DiaryApi.Diary d = visible(req);
			Comment c = new Comment();
			c.diaryCommentId = server.newId();
			c.diaryId = d.diaryId;
			c.publishUserId = server.account.caller(req).userId;
			c.isPublic = !"false".equals(req.param("isPublic"));
			c.replyUserId = req.boolParam("isReply") ? req.param("replyUserId") : null;
			c.voiceUrl = req.boolParam("hasVoice") ? req.store("uploadFile") : "";
			c.content = req.param("content", "");
			if (c.content.isEmpty() && c.voiceUrl.isEmpty())
				throw new Server.Failure("留言不能为空");
			c.createTime = System.currentTimeMillis();
			comments.add(c);
			return page(req, d, 0);
		});
		server.on("/moreDiaryComment.action", req -> page(req, visible(req), req.intParam("offset", 0)));
		server.on("/deleteDiaryComment.action", req -> {
			String me = server.account.caller(req).userId;
			for (Comment c : comments) {
				DiaryApi.Diary d = server.diary.diaries.get(c.diaryId);
				if (c.diaryCommentId.equals(req.need("diaryCommentId")) && d != null
						&& (c.publishUserId.equals(me) || d.ownerId.equals(me))) {
					comments.remove(c);
					return null;
				}
			}
			throw new Server.Failure("留言不存在");
		});
		server.on("/addAndDeleteCollectDiary.action", req -> {
			String me = server.account.caller(req).userId;
			DiaryApi.Diary d = visible(req);
			if (req.boolParam("isAdd"))
				d.collectors.put(me, System.currentTimeMillis());
			else
				d.collectors.remove(me);
			return null;
		});
		server.on("/reportDiary.action", req -> {
			DiaryApi.Diary d = visible(req);
			reports.add(new String[] { server.account.caller(req).userId, d.diaryId, req.param("diaryType", ""), req.param("reason", "") });
			return null;
		});
	}

	// permission 0 all, 1 mutual followers, 2 only the owner
	public boolean canSee(String viewerId, DiaryApi.Diary d) {
		return d.permission == 0 || d.ownerId.equals(viewerId)
				|| d.permission == 1 && server.people.relation(viewerId, d.ownerId) == 4;
	}

	// private comments only for the diary owner, the author and the one replied to
	public boolean canSee(String viewerId, Comment c) {
		DiaryApi.Diary d = server.diary.diaries.get(c.diaryId);
		return d != null && (c.isPublic || viewerId.equals(d.ownerId) || viewerId.equals(c.publishUserId)
				|| viewerId.equals(c.replyUserId));
	}

	private DiaryApi.Diary visible(Server.Request req) {
		DiaryApi.Diary d = server.diary.diaries.get(req.need("diaryId"));
		if (d == null || !canSee(String.valueOf(req.userId()), d))
			throw new Server.Failure("日记不存在或没有权限查看");
		return d;
	}

	// the comments the caller may see, newest first, the page from offset on
	private JSONObject page(Server.Request req, DiaryApi.Diary d, int offset) throws JSONException {
		List<JSONObject> items = new ArrayList<>();
		for (Comment c : comments)
			if (c.diaryId.equals(d.diaryId) && canSee(String.valueOf(req.userId()), c)) {
				AccountApi.User u = server.account.users.get(c.publishUserId);
				items.add(0, new JSONObject().put("diaryCommentId", c.diaryCommentId).put("publishUserId", c.publishUserId)
						.put("publishUserNickname", u == null ? "" : u.nickname).put("publishUserImgUrl", u == null ? "" : u.headImgUrl)
						.put("content", c.content).put("isPublic", c.isPublic).put("hasVoice", !c.voiceUrl.isEmpty())
						.put("voiceUrl", c.voiceUrl).put("createTime", Server.time(c.createTime)));
			}
		return Server.page(items, offset);
	}
}
