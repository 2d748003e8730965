/*
 * Plain data holder for one album image: its id and two image URLs.
 */
package cn.e9.model;

public class AlbumItem {
	public String imgId;
	public String headImgTnUrl;
	public String headImgUrl;
}
