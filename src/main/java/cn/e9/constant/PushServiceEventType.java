/*
 * Three push event codes, 0 to 2; code 2 covers the other two together.
 */
package cn.e9.constant;

public interface PushServiceEventType {
	
	/**
	 * 点点草的心情评论
	 */
	public static final int DIARY_COMMENT = 0;
	
	/**
	 * 点点草的交互
	 */
	public static final int INTERACTION = 1;
	
	/**
	 * 点点草的心情评论和点点草的交互
	 */
	public static final int BOTH = 2;
}
