/*
 * Builds the full request URLs for the app's server calls by joining one shared, changeable host
 * string with fixed path suffixes and, for many calls, a query string. Every getter reads m_host
 * at the moment it is called, so a call to setHostUrl changes every URL built afterwards. Strings
 * already handed out keep the old host. Most getters are plain concatenations. A few pick a suffix
 * by a switch or comparison on a type code, and some add paging offsets, ids or coordinates taken
 * from an Android Location. Parameter values are appended in their plain string form, exactly as
 * passed in.
 */
package cn.e9.config;

import android.location.Location;
import android.util.Log;

import cn.e9.model.FriendItemManager;

public class HostUrlConfig  {
	// 服务器地址
	private static String m_host = "http://www.host.example";


    public static String getHostUrl() {
        return m_host;
    }

    /**
     * Replaces the host for all later getter calls. Each getter concatenates a new string on every
     * call, so a URL built before this call keeps the host it was built with.
     */
    public static void setHostUrl(String url) {
        m_host = url;
    }
	// 用户登录URL后缀
	private final static String m_loginUrl = "/login.action";

	public static String getLoginUrl() {
		// Pure concatenation of host and suffix, with no query string; the many getters below
		// without parameters follow this same pattern.
		return m_host + m_loginUrl;
	}

	// 用户注册URL后缀
	private final static String m_registerUrl = "/register.action";

	public static String getRegisterUrl() {
		return m_host + m_registerUrl;
	}

	// 创建三叶草日志URL后缀
	private final static String m_createCloverDiaryUrl = "/createCloverDiary.action";

	public static String getCreateCloverDiaryUrl() {
		return m_host + m_createCloverDiaryUrl;
	}

	// 编辑三叶草日志URL后缀
	private final static String m_modifyCloverDiaryUrl = "/modifyCloverDiary.action";

	public static String getModifyCloverDiaryUrl() {
		return m_host + m_modifyCloverDiaryUrl;
	}

	// 创建个性日志URL后缀
	private final static String m_createCharacterDiaryUrl = "/createCharacterDiary.action";

	public static String getCreateCharacterDiaryUrl() {
		return m_host + m_createCharacterDiaryUrl;
	}

	// 编辑个性日志URL后缀
	private final static String m_modifyCharacterDiaryUrl = "/modifyCharacterDiary.action";

	public static String getModifyCharacterDiaryUrl() {
		return m_host + m_modifyCharacterDiaryUrl;
	}

	// 创建图片/语音/心情日志URL后缀
	private final static String m_createDiaryUrl = "/createImgVoiceMoodDiary.action";
	// 编辑图片/语音/心情日志URL后缀
	private final static String m_modifyDiaryUrl = "/modifyImgVoiceMoodDiary.action";

	// 图片日志URL
	public static String getCreateImgDiaryUrl() {
		// The create and modify getters for image, voice and mood diaries share one suffix each
		// and differ only in diaryType: 2 for image, 4 for voice and 3 for mood, as the comments
		// above each pair label them.
		return m_host + m_createDiaryUrl + "?diaryType=2";
	}
	public static String getModifyImgDiaryUrl() {
		return m_host + m_modifyDiaryUrl + "?diaryType=2";
	}


	// 语音日志URL
	public static String getCreateVoiceDiaryUrl() {
		return m_host + m_createDiaryUrl + "?diaryType=4";
	}
	public static String getModifyVoiceDiaryUrl() {
		return m_host + m_modifyDiaryUrl + "?diaryType=4";
	}


	// 心情日志URL
	public static String getCreateMoodDiaryUrl() {
		return m_host + m_createDiaryUrl + "?diaryType=3";
	}
	public static String getModifyMoodDiaryUrl() {
		return m_host + m_modifyDiaryUrl + "?diaryType=3";
	}

	// 删除日志URL后缀
	private final static String m_deleteDiaryUrl = "/deleteDiary.action";

	public static String getDeleteDiaryUrl() {
		return m_host + m_deleteDiaryUrl;
	}

	// 收藏日志url后缀
	private final static String m_addAndDeleteCollectDiaryUrl = "/addAndDeleteCollectDiary.action";

	public static String getAddAndDeleteCollectDiaryUrl() {
		return m_host + m_addAndDeleteCollectDiaryUrl;
	}

	// 得到日志详情url后缀
	private final static String m_diaryDetailUrl = "/diaryDetail.action";

	public static String getDiaryDetailUrl(int diaryType, String diaryId) {
		// diaryType is an int, so it appears as its decimal digits; for example, diaryType 2 with
		// diaryId "ab" gives host/diaryDetail.action?diaryType=2&diaryId=ab.
		return m_host + m_diaryDetailUrl + "?diaryType=" + diaryType + "&diaryId=" + diaryId;
	}

	// 矫正地址参数URL
	private final static String m_correctParamsUrl = "/CorrectLatLng";

	/**
	 * 获取矫正地址参数URL
	 *
	 * @return 矫正地址参数URL
	 */
	public static String getCorrectParamUrl(String key) {
		// The key is appended after "?key=" as given. This suffix, unlike most others, has no
		// ".action" ending.
		return m_host + m_correctParamsUrl + "?key=" + key;
	}
	
	//	 提交bugURL
	private final static String m_submitBugUrl = "/submitBug.action";

	public static String getSubmitBugUrl() {
		return m_host + m_submitBugUrl;
	}
	//	 提交建议URL
	private final static String m_submitAdviceUrl = "/submitAdvice.action";

	public static String getSubmitAdviceUrl() {
		return m_host + m_submitAdviceUrl;
	}
	//彩云评论URl
	private final static String m_publicDiaryCommentUrl = "/publishDiaryComment.action";
	public static String getPublicDiaryCommentUrl() {
		return m_host + m_publicDiaryCommentUrl;
	}
	//更多彩云评论URl
	private final static String m_moreDiaryCommentUrl = "/moreDiaryComment.action";
	public static String getMoreDiaryCommentUrl() {
		return m_host + m_moreDiaryCommentUrl;
	}
	//删除彩云评论URl
	private final static String m_deleteDiaryCommentUrl = "/deleteDiaryComment.action";
	public static String getDeleteDiaryCommentUrl() {
		return m_host + m_deleteDiaryCommentUrl;
	}

	//请求留影URL后缀
	private final static String m_interactionImgUrl = "/interactionImg.action";

	public static String getInteractionImgUrl() {
		return m_host + m_interactionImgUrl;
	}

	//请求留言URL后缀
	private final static String m_interactionMessageUrl = "/interactionMessage.action";

	public static String getInteractionMessageUrl() {
		return m_host + m_interactionMessageUrl;
	}

	//请求回音URL后缀
	private final static String m_interactionVoiceUrl = "/interactionVoice.action";

	public static String getInteractionVoiceUrl() {
		return m_host + m_interactionVoiceUrl;
	}

	//请求晃晃URL后缀
	private final static String m_interactionShockUrl = "/interactionShock.action";

	public static String getInteractionShockUrl() {
		return m_host + m_interactionShockUrl;
	}

	//聚合列表URL后缀
	private final static String m_squareDiaryUrl = "/squareInfo.action";
	private final static String m_followDiaryUrl = "/followBarInfo.action";
	private final static String m_neighborDiaryUrl = "/nearbyUserDiary.action";
	private final static String m_habitDiaryUrl = "/habitDiary.action";

	/**
	 * 获得聚合列表URL
     */
	public static String getHallItemUrl(int offset, int hallType) {
		// The hall type picks the path suffix: 1 is the square, 2 followed diaries, 3 nearby
		// diaries, 4 habit diaries.
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append(m_host);
		switch (hallType) {
			case 1:
				stringBuilder.append(m_squareDiaryUrl);//日志广场
				break;
			case 2:
				stringBuilder.append(m_followDiaryUrl);//关注的日志
				break;
			case 3:
				stringBuilder.append(m_neighborDiaryUrl);//附近的日志
				break;
			case 4:
				stringBuilder.append(m_habitDiaryUrl);//习惯日志
				break;
			// Any other hallType appends no path, so the URL is the bare host followed by the
			// query; for example, hallType 9 and offset 20 give host?offset=20.
			default:
				break;

		}
		// The offset is appended after the switch, so it is present whichever branch ran.
		stringBuilder.append("?offset=");
		stringBuilder.append(offset);

		return stringBuilder.toString();
	}

	/**
	 *获得附近的日志列表URL
     */
	public static String getHallItemUrl(int offset, int hallType,Location location) {
		// Builds the nearby-diary URL with fixed bounds inScope=1 and outScope=20000 and the
		// location's latitude and longitude. location is dereferenced directly, so a null Location
		// throws NullPointerException, whereas getNeighborsUrl simply leaves the coordinates out
		// when location is null.
		return m_host + m_neighborDiaryUrl + "?offset=" + offset + "&lat=" + location.getLatitude() + "&lng=" + location.getLongitude()+"&inScope=1"+"&outScope=20000";
	}

	//好友列表URL后缀
	private final static String m_friendsListUrl = "/friendsList.action";

	/**
	 * 获得好友列表url
     */
	public static String getFriendsListUrl(String userId) {
		// The userId argument is sent under the query name personId, as in several getters below.
		return m_host + m_friendsListUrl + "?personId=" + userId;
	}

	private final static String m_moreContactsUrl = "/moreContacts.action";
	private final static String m_moreFollowsUrl = "/moreFollows.action";
	private final static String m_moreFansUrl = "/moreFans.action";
	private final static String m_moreFriendsUrl = "/moreFriends.action";

	/**
	 * 获得好友列表更多信息请求URL
     */
	public static String getMoreFriendsUrl(int offset, String userId, int type) {
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append(m_host);
		// Case labels in a Java switch must be compile-time constants, so these FriendItemManager
		// TYPE_ fields must stay constant values for this method to compile.
		switch (type) {
			case FriendItemManager.TYPE_RECENT_CONTACT://联系人
				stringBuilder.append(m_moreContactsUrl);
				break;
			case FriendItemManager.TYPE_FOLLOW://关注的人
				stringBuilder.append(m_moreFollowsUrl);
				break;
			case FriendItemManager.TYPE_FANS://谁关注了我
				stringBuilder.append(m_moreFansUrl);
				break;
			case FriendItemManager.TYPE_FIRENDS://共查看
				stringBuilder.append(m_moreFriendsUrl);
				break;
			// An unmatched type appends no path, leaving host?personId=...&offset=....
			default:
				break;
		}
		// personId comes before offset here; for example, type TYPE_FIRENDS, userId "7" and offset
		// 10 give host/moreFriends.action?personId=7&offset=10.
		stringBuilder.append("?personId=");
		stringBuilder.append(userId);
		stringBuilder.append("&offset=");
		stringBuilder.append(offset);

		return stringBuilder.toString();
	}

	//查看究竟URL后缀
	private final static String m_freshNewsReadUrl = "/freshNewsIsRead.action";

	public static String getFreshNewsReadUrl(String freshNewId) {
		// The freshNewId argument is sent under the query name freshNewsId.
		return m_host + m_freshNewsReadUrl + "?freshNewsId=" + freshNewId;

	}

	//信箱URL后缀
	private final static String m_mailUrl = "/mailbox.action";

	public static String getMailUrl() {
		return m_host + m_mailUrl;
	}

	//信箱更多URL后缀
	private final static String m_moreMailUrl = "/moreMailbox.action";

	public  static  String getMoreMailUrl(int offset){
		// offset is appended after "?offset=" for paging through further mailbox entries.
		return  m_host + m_moreMailUrl + "?offset=" + offset;
	}

	//历史交互URL后缀
	private final static String m_interactionUrl = "/historyInteraction.action";

	/**
	 * 获取历史交互URL
	 * @param otherId 对方用户ID
	 * @return 历史交互URL
     */
	public static String getInteractionUrl(String otherId){
		// The other user's id is sent as personId.
		return m_host + m_interactionUrl + "?personId=" + otherId;
	}

	//更多历史交互URL后缀
	private final static String m_moreInteractionUrl = "/moreHistoryInteraction.action";

	/**
	 * 获取更多历史交互URL
	 * @param otherId 对方用户ID
	 * @param offset 请求消息偏移index
	 * @return 更多历史交互URL
     */
	public static String getMoreInteractionUrl(String otherId, int offset){
		// Same parameter naming as getInteractionUrl, with the paging offset appended after
		// personId.
		return m_host + m_moreInteractionUrl + "?personId=" + otherId + "&offset=" + offset;
	}

	//推送服务URL后缀
	private final static String m_pushFreshUrl = "/pushService.action";

	/**
	 * @return 推送服务URL
     */
	public static String getPushFreshUrl(){
		return m_host + m_pushFreshUrl;
	}

	//个人首页URL后缀
	private final static String m_personUrl = "/personPage.action";

	/**
	 * 获取个人首页URL
	 * @param personId 用户ID
	 * @return 个人首页URL
     */
	public static String getPersonUrl(String personId){
		return m_host + m_personUrl + "?personId=" + personId;
	}

	//更多人首页URL后缀
	private final static String m_morePersonUrl = "/morePersonPageDiary.action";

	/**
	 * 获取更多个人首页URL
	 * @param personId 用户ID
	 * @param offset 数据索引偏移位置
	 * @return 更多个人首页URL
     */
	public static String getMorePersonUrl(String personId, int offset){
		return m_host + m_morePersonUrl + "?personId=" + personId + "&offset=" + offset;
	}

	//添加关注和取消关注URL后缀
	private final static String m_addAndDeleteFollowUrl = "/addAndDeleteFollow.action";

	/**
	 * 获取添加与取消关注URL
	 * @return 添加与取消关注URL
     */
	public static String getAddAndDeleteFollowUrl(){
		return m_host + m_addAndDeleteFollowUrl;
	}

	//修改个人资料URL后缀
	private final static String m_modifyPersonInfoUrl = "/modifyPersonalInfo.action";

	/**
	 * 获取修改个人资料URL
	 * @return 修改个人资料URL
     */
	public static String getModifyPersonInfoUrl(){
		// themeType=0 and isHeadImgDeleted=false are fixed in the query, so callers cannot change
		// them through this getter.
		return m_host + m_modifyPersonInfoUrl + "?themeType=0" + "&isHeadImgDeleted=false";
	}

	//更多头像相册URL后缀
	private final static String m_browseHeadImgAlbumUrl = "/browseHeadImgAlbum.action";

	/**
	 * 更多头像相册URL
	 * @param personId 用户ID
	 * @return 更多头像相册URL
     */
	public static String getBrowseHeadImgAlbumUrl(String personId){
		return m_host + m_browseHeadImgAlbumUrl + "?personId=" + personId;
	}

	//删除头像URL后缀
	private final static String m_deleteAHeadImgUrl = "/deleteAHeadImg.action";

	/**
	 * 获取删除头像URL
	 * @param imgId 头像ID
	 * @return 删除头像URL
     */
	public static String getDeleteAHeadImgUrl(String imgId){
		// The image id goes into imgId; getSetAHeadImgUrl below builds the same query shape on a
		// different suffix.
		return m_host + m_deleteAHeadImgUrl + "?imgId=" + imgId;
	}

	//设定头像URL后缀
	private final static String m_setAHeadImgUrl = "/setCurrentHeadImg.action";

	/**
	 * 获取设定头像URL
	 * @param imgId 头像ID
	 * @return 设定头像URL
     */
	public static String getSetAHeadImgUrl(String imgId){
		return m_host + m_setAHeadImgUrl + "?imgId=" + imgId;
	}

	//获取关键词标签URL后缀
	private final static String m_getCloverTagsUrl = "/historyTags.action";

	/**
	 * 获取关键词标签URL
	 * @return 关键词标签URL
     */
	public static String getCloverTagsUrl(){
		return m_host + m_getCloverTagsUrl;
	}

	//找回密码URL后缀
	private final static String m_getRetrievePasswordUrl = "/retrievePassword.action";

	/**
	 * 获取找回密码URL
	 * @return 找回密码URL
     */
	public static String getRetrivePasswordUrl(){
		return m_host + m_getRetrievePasswordUrl;
	}

	//三个tab搜索URL后缀
	private final static String m_searchUserUrl = "/searchUser.action";
	private final static String m_searchDiaryUrl = "/searchDiary.action";
	private final static String m_searchMyDiaryUrl = "/searchMyOwnDiary.action";

	/**
	 * 获取搜索URL
	 * @param searchType 搜索类型
	 * @return 搜索URL
     */
	public static String getSearchUrl(int searchType){
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(m_host);

		// Returns the host and suffix only, with no query string: 0 gives user search, 1 diary
		// search, 2 the user's own diary search. Any other value yields the bare host.
		switch (searchType) {
			case 0://用户搜索
				stringBuilder.append(m_searchUserUrl);
				break;
			case 1://日志搜索
				stringBuilder.append(m_searchDiaryUrl);
				break;
			case 2://我的日志搜索
				stringBuilder.append(m_searchMyDiaryUrl);
				break;
			default:
				break;
		}
		return stringBuilder.toString();
	}

	//三个tab搜索更多URL后缀
	private final static String m_searchUserMoreUrl = "/moreSearchUser.action";
	private final static String m_searchDiaryMoreUrl = "/moreSearchDiary.action";
	private final static String m_searchMyDiaryMoreUrl = "/moreSearchMyOwnDiary.action";

	/**
	 * 获取搜索更多URL
	 * @param offset 数据索引偏移位置
	 * @param searchType 搜索类型
	 * @return 搜索更多URL
     */
	public static String getMoreSearchUrl(int offset, int searchType){
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(m_host);

		// Uses the same 0/1/2 mapping as getSearchUrl but with the "more" suffixes. The offset
		// query is appended whichever branch ran, so an unmatched type gives host?offset=....
		switch (searchType) {
			case 0://用户搜索
				stringBuilder.append(m_searchUserMoreUrl);
				break;
			case 1://日志搜索
				stringBuilder.append(m_searchDiaryMoreUrl);
				break;
			case 2://我的日志搜索
				stringBuilder.append(m_searchMyDiaryMoreUrl);
				break;
			default:
				break;
		}
		stringBuilder.append("?offset=");
		stringBuilder.append(offset);

		return stringBuilder.toString();
	}

	private final static String m_searchNearbyUserUrl = "/searchNearbyUser.action";

	/**
	 * 获取附近的人列表URL
	 * @param inScope 查询的最小距离
	 * @param outScope 查询的最大距离
	 * @param location 当前位置
	 * @return 附近的人列表URL
     */
	public static String getNeighborsUrl(int inScope, int outScope, Location location) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(m_host);
		stringBuilder.append(m_searchNearbyUserUrl);
		// The inScope and outScope bounds always come first, and coordinates are optional after
		// them.
		stringBuilder.append("?inScope=");
		stringBuilder.append(inScope);
		stringBuilder.append("&outScope=");
		stringBuilder.append(outScope);
		// When location is null, lat and lng are omitted; for example, inScope 0, outScope 5000
		// and a null location give host/searchNearbyUser.action?inScope=0&outScope=5000.
		if(null != location) {
			stringBuilder.append("&lat=");
			stringBuilder.append(location.getLatitude());
			stringBuilder.append("&lng=");
			stringBuilder.append(location.getLongitude());
		}

		return stringBuilder.toString();

	}

	private final static String m_searchNearbyUserMoreUrl = "/moreSearchNearbyUser.action";

	/**
	 * 获取附近的人更多URL
	 * @param offset 数据索引偏移位置
	 * @param inScope 查询的最小距离
	 * @param outScope 查询的最大距离
	 * @param location 当前位置
	 * @return 更多URL
     */
	public static String getMoreNeighborsUrl(int offset, int inScope, int outScope, Location location) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(m_host);
		stringBuilder.append(m_searchNearbyUserMoreUrl);
		stringBuilder.append("?inScope=");
		stringBuilder.append(inScope);
		stringBuilder.append("&outScope=");
		stringBuilder.append(outScope);
		// Here the offset sits between the scope bounds and the optional coordinates; the server
		// reads named parameters, so the order only affects the string's form.
		stringBuilder.append("&offset=");
		stringBuilder.append(offset);
		if(null != location) {
			stringBuilder.append("&lat=");
			stringBuilder.append(location.getLatitude());
			stringBuilder.append("&lng=");
			stringBuilder.append(location.getLongitude());
		}

		return stringBuilder.toString();

	}

	//位置更新URL
	private final static String m_updateUserPositionUrl = "/updateUserPosition.action";

	public static String getUpdateUserPositionUrl(Location location) {
		// Delegates to the double overload, so both produce the same URL. A null Location throws
		// NullPointerException when its latitude is read.
		return getUpdateUserPositionUrl(location.getLatitude(), location.getLongitude());
	}

	public static String getUpdateUserPositionUrl(double lat, double lng) {
		// The doubles are converted with Java's standard double-to-string form. Values such as
		// 39.9 print as "39.9", but any value below 0.001 in magnitude prints in E notation; for
		// example, 0.0001 becomes "1.0E-4".
		return m_host + m_updateUserPositionUrl + "?lat=" + lat + "&lng=" + lng;
	}

	private final static String m_myMemoirUrl = "/myMemoir.action";
	private final static String m_friendAndMeMemoirUrl = "/friendAndMeMemoir.action";

	//心情回忆录URL
	public static String getMemoirUrl(String userId, int offset, int memoirType) {
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append(m_host);
		// userId is compared with SysConfig.getUserId(), ignoring case. A match chooses the
		// my-memoir suffix, and anything else chooses the friend-and-me suffix. userId is the
		// receiver of equalsIgnoreCase, so a null userId throws NullPointerException.
		if(userId.equalsIgnoreCase(SysConfig.getUserId())) {
			stringBuilder.append(m_myMemoirUrl);
		}else {
			stringBuilder.append(m_friendAndMeMemoirUrl);
		}
		// The query is the same in both branches: personId, offset, then memoirType.
		stringBuilder.append("?personId=");
		stringBuilder.append(userId);
		stringBuilder.append("&offset=");
		stringBuilder.append(offset);
		stringBuilder.append("&memoirType=");
		stringBuilder.append(memoirType);

		return stringBuilder.toString();
	}

	//举报彩云URL
	private final static String m_reportDiaryUrl = "/reportDiary.action";
	public static String getReportDiaryUrl(String diaryId, int diaryType) {
		// The diaryId string is appended before the integer diaryType, the reverse of
		// getDiaryDetailUrl's order.
		return m_host + m_reportDiaryUrl + "?diaryId=" + diaryId + "&diaryType=" + diaryType;
	}

	//举报个人URL
	private final static String m_reportUserUrl = "/reportUser.action";
	public static String getReportUserUrl(String userId) {
		// The reported user's id is sent as personId.
		return m_host + m_reportUserUrl + "?personId=" + userId;
	}

	//朋友圈管理更多URL
	private final static String m_friendWallUrl = "/friendWall.action";
	public static String getFriendWallUrl(int offset) {
		return m_host + m_friendWallUrl + "?offset=" + offset;
	}

	//选择性别URL
	private final static String m_sexUrl = "/setSex.action";
	public static String getSexUrl() {
		return m_host + m_sexUrl;
	}

	//获取频道列表URL
	private final static String m_channelHallUrl = "/channelHall.action";
	private final static String m_myCollectChannelUrl = "/myCollectChannel.action";
	// 类型小于2时请求频道大厅，否则请求我收藏的频道
	public static String getChannelListUrl(int offset, int orderType) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(m_host);
		// orderType values below 2 select the channel hall and pass orderType through. Any larger
		// value selects the collected-channel suffix and sends orderType=0. For example, 1 gives
		// /channelHall.action?orderType=1 and 3 gives /myCollectChannel.action?orderType=0, each
		// followed by &offset=.
		stringBuilder.append(orderType < 2 ? m_channelHallUrl : m_myCollectChannelUrl);
		stringBuilder.append("?orderType=");
		stringBuilder.append(orderType < 2 ? orderType : 0);
		stringBuilder.append("&offset=");
		stringBuilder.append(offset);
		// Writes the built URL to the Android debug log under tag "App" on every call, before
		// returning a second toString of the same builder.
		Log.d("App", stringBuilder.toString());
		return stringBuilder.toString();
	}

	private final static String m_channelDetailUrl = "/channelDetail.action";
	public static String getChannelDetailUrl() {
		return m_host + m_channelDetailUrl;
	}

	private final static String m_addAndDeleteCollectChannelUrl = "/addAndDeleteCollectChannel.action";
	public static String getAddAndDeleteCollectChannelUrl() {
		return m_host + m_addAndDeleteCollectChannelUrl;
	}

	private final static String m_addVoicePlayNumUrl = "/addVoicePlayNum.action";
	public static String getAddVoicePlayNumUrl() {
		return m_host + m_addVoicePlayNumUrl;
	}

	private final static String m_createChannelUrl = "/createChannel.action";
	public static String getCreateChannelUrl() {
		return m_host + m_createChannelUrl;
	}

	private final static String m_deleteChannelVoiceUrl = "/deleteChannelVoice.action";
	public static String getDeleteChannelVoiceUrl() {
		return m_host + m_deleteChannelVoiceUrl;
	}

	private final static String m_myVoicesUrl = "/myVoices.action";
	public static String getMyVoicesUrl(String channelId, int offset) {
		// channelId and offset page through the voices of one channel.
		return m_host + m_myVoicesUrl + "?channelId=" + channelId + "&offset=" + offset;
	}

	private final static String m_addChannelVoiceUrl = "/addChannelVoice.action";
	public static String getAddChannelVoiceUrl() {
		return m_host + m_addChannelVoiceUrl;
	}

	private final static String m_modifyChannelUrl = "/modifyChannel.action";
	public static String getModifyChannelUrl() {
		return m_host + m_modifyChannelUrl;
	}

	private final static String m_createHabitUrl = "/createHabit.action";
	public static String getCreateHabitUrl() {
		return m_host + m_createHabitUrl;
	}

	private final static String m_editHabitUrl = "/modifyHabit.action";
	public static String getEditHabitUrl() {
		return m_host + m_editHabitUrl;
	}

	private final static String m_myHabitUrl = "/myHabit.action";
	private final static String m_publicHabitUrl = "/publicHabit.action";
	// 类型小于2时请求我的习惯，否则请求公共习惯
	public static String getHabitListUrl(int offset, int orderType) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(m_host);
		// orderType 0 and 1 map to my-habit type 1 and 2, while 2 and 3 map to public-habit type 1
		// and 2. For example, orderType 3 with offset 0 gives
		// host/publicHabit.action?type=2&offset=0. A negative orderType stays in the first branch,
		// so -1 sends type=0.
		if(orderType < 2) {
			stringBuilder.append(m_myHabitUrl);
			stringBuilder.append("?type=");
			stringBuilder.append(orderType + 1);
		}else {
			stringBuilder.append(m_publicHabitUrl);
			stringBuilder.append("?type=");
			stringBuilder.append(orderType - 1);
		}
		// The offset is appended after either branch.
		stringBuilder.append("&offset=");
		stringBuilder.append(offset);

		return stringBuilder.toString();
	}

	private final static String m_habitDetailUrl = "/habitDetail.action";
	public static String getHabitDetailUrl(String habitId) {
		// Only the habitId is sent; the related list getters below add an offset for paging.
		return m_host + m_habitDetailUrl + "?habitId=" + habitId;
	}

	private final static String m_checkinHabitUrl = "/checkInHabit.action";
	public static String getCheckinHabitUrl(String habitId, String todayStatus) {
		// todayStatus is a String and is appended exactly as passed.
		return m_host + m_checkinHabitUrl + "?habitId=" + habitId + "&todayStatus=" + todayStatus;
	}

	private final static String m_joinHabitUrl = "/joinAndDeleteJoinHabit.action";
	public static String getJoinHabitUrl() {
		return m_host + m_joinHabitUrl;
	}

	private final static String m_followHabitUrl = "/addAndDeleteFollowHabit.action";
	public static String getFollowHabitUrl() {
		return m_host + m_followHabitUrl;
	}

	private final static String m_habitDiaryListUrl = "/habitDiaryList.action";
	public static String getHabitDiaryListUrl(String habitId, int offset) {
		// habitId identifies the habit and offset pages through its diaries.
		return m_host + m_habitDiaryListUrl + "?habitId=" + habitId + "&offset=" + offset;
	}

	private final static String m_habitHeadImgListUrl = "/habitHeadImgList.action";
	public static String getHabitHeadImgListUrl(String habitId, int offset) {
		// Same query shape as getHabitDiaryListUrl, on the head-image list suffix.
		return m_host + m_habitHeadImgListUrl + "?habitId=" + habitId + "&offset=" + offset;
	}

	/**
	 * 加黑URL后缀
	 */
	private final static String m_blackUserUrl = "/addAndDeleteHostilePerson.action";
	public static String getBlackUserUrl(String userId, boolean isBlack) {
		// The boolean prints as "true" or "false", so isAdd=true selects adding to the list and
		// isAdd=false removing; the same suffix serves both.
		return m_host + m_blackUserUrl + "?personId=" + userId + "&isAdd=" + isBlack;
	}

	/**
	 * 获取新鲜事
	 *
     */
	private final static String m_freshNewsUrl = "/freshNews.action";
	public static String getFreshNewsUrl(int offset) {
		// Offset-paged like the other list getters, with offset as the only query parameter.
		return m_host + m_freshNewsUrl + "?offset=" + offset;
	}

	/**
	 * 获取新鲜事新鲜事数量
	 */
	private final static String m_freshNewsNumUrl = "/freshNewsNum.action";
	public static String getFreshNewsNumUrl() {
		// No parameters; the host and suffix alone form the URL.
		return m_host + m_freshNewsNumUrl;
	}

	/**
	 * 清除所有新鲜事URL
	 */
	private final static String m_deleteAllFreshNewsUrl = "/deleteAllFreshNews.action";
	public static String getDeleteAllFreshNews() {
		return m_host + m_deleteAllFreshNewsUrl;
	}

	/**
	 * 修改邮箱URL
	 */
	private final static String m_modifyEmailUrl = "/modifyUsername.action";
	public static String getModifyEmailUrl() {
		// Builds the URL on the modifyUsername suffix.
		return m_host + m_modifyEmailUrl;
	}

	/**
	 * 修改密码URL
	 */
	private final static String m_modifyPWUrl = "/changePassword.action";
	public static String getModifyPWUrl() {
		return m_host + m_modifyPWUrl;
	}
	/**
	 * 删除消息URL
	 */
	private final static String m_deleteInteractionItemUrl = "/deleteInteraction.action";
	public static String getDeleteInteractionItem() {
		// Takes no id; the host and suffix alone form the URL.
		return m_host + m_deleteInteractionItemUrl;
	}
}
