/*
 * Plain holder for one nearby user filled by NeighborManager.
 */
package cn.e9.model;

public class Neighbor {
	public String userId;
	public String nickname;
	public String headImgUrl;
	public String distanceStr;
	public double lng;
	public double lat;
	public String lastLoginTimeStr;
}
