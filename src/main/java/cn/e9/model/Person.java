/*
 * Serializable user profile filled by parse from a JSON string. parse reads eleven keys, each
 * required, so a missing one throws JSONException with earlier fields already overwritten. id and
 * diaryNum are not set by it, and syncPosition comes from positionPermission.
 */
package cn.e9.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Person implements Serializable {
	private static final long serialVersionUID = 7860799362097782416L;
	public String id;
	public String headImgUrl;
	public String nickname;
	public String signature;
	public int diaryNum;
	public int friendsNum;
	public int userRelationshipType;
	public boolean syncPosition;
	public double lat;
	public double lng;
	public String sex = "";
	public boolean isBlack;
	public int mailNum;

	public void parse(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		headImgUrl = json.getString("headImgUrl");
		nickname = json.getString("nickname");
		signature = json.getString("signature");
		friendsNum = json.getInt("friendsNum");
		userRelationshipType = json.getInt("userRelationshipType");
		syncPosition = json.getBoolean("positionPermission");
		lat = json.getDouble("lat");
		lng = json.getDouble("lng");
		sex = json.getString("sex");
		isBlack = json.getBoolean("isBlack");
		mailNum = json.getInt("unReadMailNum");
	}
}
