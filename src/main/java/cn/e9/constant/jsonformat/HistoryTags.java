/*
 * Key names for a tag history list; TAGS shares the items key with Paging.
 */
package cn.e9.constant.jsonformat;

public class HistoryTags {

	public final static String TAGS = "items";
	public final static String HISTORY_TAG_CONTENT = "historyTagContent";
}
