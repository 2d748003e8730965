/*
 * Data holder for one user row, filled by FriendItemManager from JSON.
 */
package cn.e9.model;

public class FriendItem {
	public String userId;
	public String nickname;
	public String signature;
	public String headImgUrl;
	public String intimacyUrl;
	//在线状态
	public boolean isOnline; 
	public int type;
}
