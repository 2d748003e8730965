/*
 * Key names for friend, follow, fan, search and recent contact lists and the per-user fields
 * inside them.
 */
package cn.e9.constant.jsonformat;

public interface FriendsList {
	String FRIENDS_LIST = "friendsList";
	String FOLLOWS_LIST = "followsList";
	String FANS_LIST = "fansList";
	String SEARCH_LIST="searchUserList";
	String USER_ID="userId";
	String NICKNAME="nickname";
	String HEAD_IMG_URL="headImgUrl";
	String INTIMACY_URL="intimacyLogoUrl";
	String SIGNATURE="signature";
	String IS_ONLINE="isOnline";
	String RECENT_CONTACTS_LIST="recentContactsList";
	String TOTAL_COUNT="totalCount";
	/**
	 * Holds the same text as RECENT_CONTACTS_LIST, so either name yields one key.
	 */
	String CONTACTS_LIST ="recentContactsList";
	String TYPE ="type";
}
