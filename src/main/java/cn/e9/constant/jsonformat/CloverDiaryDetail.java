/*
 * Adds four numbered tag slots to the BaseDiaryDetail keys, each tag key paired with a matching
 * content key.
 */
package cn.e9.constant.jsonformat;

public interface CloverDiaryDetail extends BaseDiaryDetail{
	String TAG_1="tag1";
	String TAG_1_CONTENT="tag1Content";
	String TAG_2="tag2";
	String TAG_2_CONTENT="tag2Content";
	String TAG_3="tag3";
	String TAG_3_CONTENT="tag3Content";
	String TAG_4="tag4";
	String TAG_4_CONTENT="tag4Content";

}
