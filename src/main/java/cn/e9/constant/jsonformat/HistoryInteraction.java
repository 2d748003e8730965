/*
 * Key names for a past interaction entry, with left and right sides each carrying a nickname and
 * head image URL, plus an isLeft flag, icon and link.
 */
package cn.e9.constant.jsonformat;

public interface HistoryInteraction {
	
	
	String INTERACTION_ID="interactionId";
	String INTERACTION_TYPE="interactionType";
	String TITLE="title";
	String CREATE_TIME="createTime";
	String IS_FRIEND="isFriend";
	String IS_LEFT="isLeft";
	String LEFT_NICKNAME="leftNickname";
	String RIGHT_NICKNAME="rightNickname";
	String LEFT_HEAD_IMG_URL="leftHeadImgUrl";
	String RIGHT_HEAD_IMG_URL="rightHeadImgUrl";
	String ICON_URL="iconUrl";
	String URL="url";

}
