/*
 * String keys for Intent extras. Each value is the class's qualified name, a dot and a suffix; for
 * example, TYPE is "cn.e9.constant.IntentKeys.type". The prefix keeps these keys apart from other
 * keys put into the same Intent.
 */
package cn.e9.constant;

/**
 * Intent传递参数的key
 * 
 */
public class IntentKeys {
	/**
	 * 日记模式
	 */
	public static final String TYPE = "cn.e9.constant.IntentKeys.type";

	/**
	 * 是否匿名发布，TRUE为是，FALSE为否
	 */
	public static final String ANONYMOUS = "cn.e9.constant.IntentKeys.anonymous";
	/**
	 * Latitude and longitude use separate keys, so a sender and a receiver have to agree on both.
	 */
	public static final String LAT = "cn.e9.constant.IntentKeys.lat";
	public static final String LNG = "cn.e9.constant.IntentKeys.lng";
	/**
	 * 点点草和心情的数据
	 */
	public static final String JSON = "cn.e9.constant.IntentKeys.json";

	/**
	 * 日记id
	 */
	public static final String ID = "cn.e9.constant.IntentKeys.id";
	
	/**
	 * 习惯id
	 */
	public static final String HABIT_ID = "cn.e9.constant.IntentKeys.habitId";
	

	/**
	 * 横竖屏
	 */
	public static final String ORIENTATION = "cn.e9.constant.IntentKeys.orientation";

	/**
	 * 草稿id
	 */
	public static final String DRAFT_ID = "cn.e9.constant.IntentKeys.draftId";
	
	/**
	 * 是否为草稿（true是，false不是）
	 */
	public static final String DRAFT = "cn.e9.constant.IntentKeys.draft";

	/**
	 * 日记编辑类型
	 */
	public static final String EDIT_TYPE = "cn.e9.constant.IntentKeys.editType";
	
	/**
	 * 授权类型
	 */
	public static final String AUTH_TYPE = "cn.e9.constant.IntentKeys.AuthType";
	
	/** 传递的内容 */
	public static final String CONTENT = "cn.e9.constant.IntentKeys.content";
	
	public static final String URL = "cn.e9.constant.IntentKeys.url";
	
	/** 用户是否关注map中的人 */
	public static final String IS_FOLLOW = "cn.e9.constant.IntentKeys.isFollow";
	
	/**
	 * The suffix matches ParamName.TODAY_STATUS, but that constant is the bare string
	 * "todayStatus", so the two are not interchangeable.
	 */
	public static final String TODAY_STATUS = "cn.e9.constant.IntentKeys.todayStatus";
	/**
	 * The field name and its key suffix are spelled differently, so look the key up through this
	 * constant instead of retyping the string.
	 */
	public static final String FRINED_WALL_DIARY = "cn.e9.constant.IntentKeys.friendWallDiary";
	public static final String TITLE = "cn.e9.constant.IntentKeys.title";
	
	public static final String HABIT_DIARY = "cn.e9.constant.IntentKeys.habitDiary";
	public static final String IS_JOIN = "cn.e9.constant.IntentKeys.isJoin";
	public static final String RADIO_DIARY = "cn.e9.constant.IntentKeys.radioDiary";
	/**
	 * 心情墙-交互列表页面，传递该活动的owner的昵称
	 */
	public static final String OWNER = "cn.e9.constant.IntentKeys.owner";
	/**
	 * 心情墙-交互列表页面，判断owner是否当前登录用户
	 */
	public static final String IS_OWNER = "cn.e9.constant.IntentKeys.isOwner";
}
