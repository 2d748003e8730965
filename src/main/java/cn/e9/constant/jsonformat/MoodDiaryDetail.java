/*
 * Adds only a content key to the BaseDiaryDetail keys.
 */
package cn.e9.constant.jsonformat;

public interface MoodDiaryDetail extends BaseDiaryDetail{
	String CONTENT="content";

}
