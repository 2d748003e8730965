/*
 * Data holder for one user's avatar: user id and thumbnail URL.
 */
package cn.e9.model;

public class AvatarItem {
	public String userId;
	public String headImgTnUrl;
}
