/*
 * Data holder for one friend-wall post; FriendWallItemManager maps its JSON keys, some differently
 * named, onto these fields.
 */
package cn.e9.model;

public class FriendWallItem {

    public String content;
    public String comment;           //评论的数量
    public String nick;              //昵称
    public String createTime;
    public String headImageUrl;
    public int clickType;            //点击后跳转的详情页面,类型.
    public String clickId;           //点击后跳转的详情页面，内容的id
    public String sex;

}
