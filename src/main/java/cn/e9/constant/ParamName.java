/*
 * String names for parameters. The string value is what gets matched, and it often differs from
 * the field name: LAST_REQUEST_TIME is "lastReqTimeStr" and VERSION_CODE is "clientVersion".
 * Renaming a field leaves the key alone, but editing a string changes the key. Fields declared
 * with or without public static final behave the same, because interface fields are always public,
 * static and final. Some values repeat in PreferencesConstant, such as "userId" and "username".
 */
package cn.e9.constant;

public interface ParamName {

	/**
	 * 用户ID
	 */
	String USER_ID = "userId";
	/**
	 * 用户名称
	 */
	String USER_NAME = "username";
	/**
	 * 登录用户名
	 */
	String NEW_USERNAME = "newUsername";
	/**
	 * 登录密码
	 */
	String PASSWORD = "password";
	/**
	 * 原密码
	 */
	String OLD_PASSWORD = "oldPassword";
	/**
	 * 新密码
	 */
	String NEW_PASSWORD = "newPassword";
	/**
	 * 客户版本类型
	 */
    public static final String CLITENT_TYPE="clientType";
    /**
	 * 最后请求时间
	 */
    public static final String LAST_REQUEST_TIME="lastReqTimeStr";
    
    public static final String VERSION_CODE="clientVersion";

	/**
	 * PERSON_ID, USER_ID and FRIEND_USER_ID are three distinct keys: "personId", "userId" and
	 * "friendUserId".
	 */
	String PERSON_ID = "personId";
	
	/**
	 * 点点草ID
	 */
	String ID = "id";
	
	/**
	 * 点点草ID（点点草有ID和IDSTR两个属性）
	 */
	String DIARY_ID = "diaryId";
	
	/**
	 * 好友用户ID
	 */
	String FRIEND_USER_ID = "friendUserId";
	
	/**
	 * 纬度
	 */
	public static final String LATITUDE = "lat";
    /**
     * 经度
     */
    public static final String LONGITUDE = "lng";

	/**
	 * 昵称
	 */
	String NICKNAME = "nickname";
	/**
	 * 头像
	 */
	String UPLOADFILE = "uploadFile";
	/**
	 * 头像名
	 */
	String UPLOAD_FILE_NAME = "uploadFileFileName";

	/**
	 * 性别
	 */
	String SEX = "sex";
	/**
	 * 类型（点点草、心情、图片、声音）
	 */
	String TYPE = "type";

	/**
	 * 点点草或心情的内容
	 */
	String CONTENT = "content";

	String TITLE = "title";

	/**
	 * 标签及其内容
	 */
	String TAG1 = "tag1";
	/**
	 * Each tagN pairs with tagNContent for N from 1 to 4. The tagN strings are the same four as
	 * PreferencesConstant.RECENT_TAGS.
	 */
	String TAG1CONTENT = "tag1Content";
	String TAG2 = "tag2";
	String TAG2CONTENT = "tag2Content";
	String TAG3 = "tag3";
	String TAG3CONTENT = "tag3Content";
	String TAG4 = "tag4";
	String TAG4CONTENT = "tag4Content";
	
	/**
	 * 是否公开
	 */
	String IS_PUBLIC = "isPublic";
	
	/**
	 * 点点草的心情评论id
	 */
	String DIARY_COMMENT_ID = "diaryCommentId";
	
	/**
	 * 回复用户的ID
	 */
	String REPLY_USER_ID = "replyUserId";
	/**
	 * 接收用户的ID
	 */
	String RECEIVE_USER_ID = "receiveUserId";
	/**
	 * @param lastLoginTimeStr
	 */
	String LAST_LOGIN_TIME_STR = "lastLoginTimeStr";
	/**
	 * @param sdkVersion
	 */
	String SDK_VERSION = "sdkVersion";
	
	/**
	 * @param imei
	 */
	String IMEI = "imei";
	
	/**
	 * @param imsi
	 */
	String IMSI = "imsi";
	/**
	 * @param telModel
	 */
	String MODEL = "telModel";
	/**
	 * @param telNum
	 */
	String TEL_NUM = "telNum";
	/**
	 * @param lcdHeight
	 */
	String LCD_HEIGHT = "lcdHeight";
	/**
	 * @param lcdWidth
	 */
	String LCD_WIDTH = "lcdWidth";
	
	String KEYWORD = "keyword";
	/**
	 * @param imgId
	 */
	String IMG_ID = "imgId";
	/**
	 * @param isHeadImgDeleted
	 */
	public static final String IS_HEAD_IMG_DELETED = "isHeadImgDeleted";
	/**
	 * ISSIGNATURE, INSCOPE and OUTSCOPE have no underscore in their names, but their values are
	 * camelCase, such as INSCOPE being "inScope".
	 */
	public static final String ISSIGNATURE = "isSignature";
	public static final String IS_IMG_DELETED = "isImgDeleted";
	public static final String INSCOPE = "inScope";
	public static final String OUTSCOPE = "outScope";
	/**
	 * SIGNATURE is "signature", a different key from ISSIGNATURE's "isSignature".
	 */
	public static final String SIGNATURE = "signature";
	/**
	 * @param diaryType
	 */
	public static final String DIARY_TYPE = "diaryType";
	/**
	 * @param diaryLng
	 */
	public static final String DIARY_LNG = "diaryLng";
	/**
	 * @param diaryLat
	 */
	public static final String DIARY_LAT = "diaryLat";
	/**
	 * @param fileName
	 */
	public static final String FILE_NAME = "fileName";
	/**
	 * @param duration
	 */
	public static final String DURATION = "duration";
	
	
	/**
	 * @param draftTime
	 */
	public static final String DRAFT_TIME = "draftTime";
	
	/**
	 * @param diaryIdStr
	 */
	public static final String DIARY_ID_STR = "diaryIdStr";
	/**
	 * @param todayStatus
	 */
	public static final String TODAY_STATUS = "todayStatus";
	

	/**
	 * @param freshNewsId
	 */
	public static final String FRESH_NEWS_ID = "freshNewsId";
	/**
	 * @param friendWallDiary
	 */
	public static final String FRIEND_WALL_DIARY = "isFriendWallDiary";
	
	public static final String KEY = "key";
	
	public static final String HAS_VOICE = "hasVoice";
	
	public static final String INTERACTION_ID = "interactionId";
	
	/**
	 * Several values carry an "is" prefix that the field name lacks. HABIT_DIARY is
	 * "isHabitDiary", like FRIEND_WALL_DIARY and RADIO_DIARY, and it differs from
	 * IntentKeys.HABIT_DIARY.
	 */
	public static final String HABIT_DIARY = "isHabitDiary";
	
	public static final String HABIT_ID = "habitId";
	
	public static final String CHANNEL_ID = "channelId";
	
	/**
	 * CHANNEl is the key "channel", which is distinct from CHANNEL_ID's "channelId".
	 */
	public static final String CHANNEl = "channel";
	
	public static final String STYLE_TYPE= "styleType";
	
	public static final String THEME_TYPE = "themeType";
	
	public static final String DESCRIPTION = "description";
	
	/**
	 * 是否加入电台频道
	 */
	public static final String IS_ADD = "isAdd";
	/**
	 * 是否是频道声音日记
	 */
	public static final String RADIO_DIARY = "isChannelVoiceDiary";
	
	/**
	 * IS_JOIN is "isJoin" and IS_ADD is "isAdd"; they are separate keys.
	 */
	public static final String IS_JOIN = "isJoin";
	
	/**
	 * 应用设置选项：利用/不利用 位置信息
	 */
	public static final String POSITION_PERMISSION = "positionPermission";
	/**
	 * 应用设置选项：匿名/非匿名 评论
	 */
	public static final String PERMISSION = "permission";
	
	public static final String IS_REPLY = "isReply";
	
	public static final String MEMOIR_TYPE = "memoirType";
	
	public static final String ORDER_TYPE 			= "orderType";
	public static final String OFFSET 				= "offset";
	public static final String TOTAL_NUM 			= "totalNum";
	
	public static final String REASON = "reason";
}
