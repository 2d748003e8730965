/*
 * Plain holder for one voice entry; PickVoiceManager fills all but playNum.
 */
package cn.e9.model;

public class RadioVoice {
	public String title;
	public String duration;
	public String url;
	public String diaryId;
	public int diaryType;
	public int playNum;
	public boolean isChecked;
}
