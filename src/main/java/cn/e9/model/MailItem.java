/*
 * Plain holder for one mail entry filled by MailItenManager.
 */
package cn.e9.model;

public class MailItem {
	public String title;
	public String leftImgUrl;
	public String rightImgUrl;
	public String createTime;
	public String id;
	public boolean isRead;
}
