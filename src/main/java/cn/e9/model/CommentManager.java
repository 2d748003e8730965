/*
 * Turns one page of comment JSON into Comment objects and hands them to the inherited list
 * manager.
 */
package cn.e9.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentManager extends ListItemManager<Comment> {

  @Override
  public int parse(JSONObject obj) throws JSONException {
    // The base parse runs first on the same object, then each element of the items array becomes
    // one Comment; every listed key must be present or a JSONException reaches the caller.
    super.parse(obj);
    // 解析json数据
    JSONArray array = obj.getJSONArray("items");
    int count = array.length();
    num += count;
    ArrayList<Comment> newlist = new ArrayList<Comment>();
    for (int i = 0; i < array.length(); i++) {
      JSONObject arrayObj = array.getJSONObject(i);
      Comment comment = new Comment();
      comment.publishUserNickname = arrayObj.getString("publishUserNickname");
      comment.publishUserId = arrayObj.getString("publishUserId");
      comment.content = arrayObj.getString("content");
      comment.publishUserImgUrl = arrayObj.getString("publishUserImgUrl");
      comment.createTime = arrayObj.getString("createTime");
      comment.diaryCommentId = arrayObj.getString("diaryCommentId");
      comment.isPublic = arrayObj.getBoolean("isPublic");
      comment.hasVoice = arrayObj.getBoolean("hasVoice");
      comment.voiceUrl = arrayObj.getString("voiceUrl");
      newlist.add(comment);
    }
    add(newlist);
    // Returns the running count: if num is 20 after the base parse and the page has 10 items, 30
    // is returned.
    return num;
  }

}
