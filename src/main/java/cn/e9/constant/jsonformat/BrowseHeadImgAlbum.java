/*
 * Key names for a head image album list and each image entry.
 */
package cn.e9.constant.jsonformat;

public interface BrowseHeadImgAlbum {
	String HEAD_IMGS = "headImgs";
	String IMG_ID="imgId";
	String HEAD_IMG_TN_URL="headImgTnUrl";
	String HEAD_IMG_URL="headImgUrl";

}
