/*
 * Key names for a nearby user list and each user's id, nickname, head image, distance and last
 * login text, and coordinates as lat and lng.
 */
package cn.e9.constant.jsonformat;

public class NearbyUserList {
    public static final String NEARBY_USER_LIST = "nearbyUserList";
    public static final String USER_ID = "userId";
    public static final String NICK_NAME = "nickname";
    public static final String HEAD_IMG_URL = "headImgUrl";
    public static final String DISTANCE_STR = "distanceStr";
    public static final String LAST_LOGIN_TIME_STR = "lastLoginTimeStr";
    public static final String LAT = "lat";
    public static final String LNG = "lng";
	
	
}
