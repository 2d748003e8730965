/*
 * Plain holder for one memoir entry filled by MemoirItemManager.
 */
package cn.e9.model;

public class MemoirItem {
	public int memoirType;
	public String content;
	public String rightImgUrl;
	public String createTime;
	public int clickType;
	public String clickId;
}
