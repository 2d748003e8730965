/*
 * Plain holder for one diary list entry; DiaryItemManager fills every field from a JSON item and
 * derives date from createTime.
 */
package cn.e9.model;

import java.util.Calendar;

public class DiaryItem {
	public int diaryType;
	public String diaryId;
	public String tag1;
	public String tag1Content;
	public String tag2;
	public String tag2Content;
	public String tag3;
	public String tag3Content;
	public String tag4;
	public String tag4Content;
	public String url;
	public String title;
	public String content;
	public String createTime;
	public Calendar date;
}
