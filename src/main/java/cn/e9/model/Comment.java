/*
 * Plain holder for one diary comment, filled key by key from JSON in CommentManager.parse.
 */
package cn.e9.model;

public class Comment {
  public String publishUserNickname;
  public String publishUserId;
  public String content;
  public String publishUserImgUrl;
  public String createTime;

  public String diaryCommentId;
  public boolean isPublic;

  public boolean hasVoice;
  public String voiceUrl;
}
