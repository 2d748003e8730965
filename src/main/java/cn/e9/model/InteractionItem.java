/*
 * Plain holder for one interaction entry filled by InteractionItemManager.
 */
package cn.e9.model;

public class InteractionItem {
	public String iconUrl;
	public String title;
	public String url;
	public String createTime;
	public boolean isLeft;
	public String id;
	public int type;
}
