/*
 * Parses one page of voice entries into RadioVoice objects after the base paging keys, with every
 * entry starting unchecked and playNum left unread. Entries are appended together and the running
 * count is returned.
 */
package cn.e9.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickVoiceManager extends ListItemManager<RadioVoice> {
	@Override
	public int parse(JSONObject obj) throws JSONException {
		super.parse(obj);
		JSONArray items = obj.getJSONArray("items");
		int len = items.length();
		num += len;
		ArrayList<RadioVoice> newlist = new ArrayList<RadioVoice>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject child = items.getJSONObject(i);
			RadioVoice v = new RadioVoice();
			v.title = child.getString("voiceTitle");
			v.duration = child.getString("voicePlayTime");
			v.url = child.getString("voiceUrl");
			v.diaryId = child.getString("diaryId");
			v.diaryType = child.getInt("diaryType");
			v.isChecked = false;
			newlist.add(v);
		}
		add(newlist);
		return num;
	}
}
