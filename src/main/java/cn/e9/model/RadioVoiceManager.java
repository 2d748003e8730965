/*
 * Parses one page of radio voice entries from JSON. After the base parse it reads the "items"
 * array, builds a RadioVoice from each element's voice and diary fields, adds the batch to the
 * managed list and returns num.
 */
package cn.e9.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioVoiceManager extends ListItemManager<RadioVoice> {

	@Override
	public int parse(JSONObject obj) throws JSONException {
		super.parse(obj);
		JSONArray array = obj.getJSONArray("items");
		int count = array.length();
		// num is increased by this page's item count before any item is read.
		num += count;
		ArrayList<RadioVoice> newlist = new ArrayList<RadioVoice>();
		for(int i = 0 ; i < array.length(); ++i){
			// A missing key in any element throws JSONException, so none of this page's items are
			// added, though num has already grown.
			JSONObject arrayObj = array.getJSONObject(i);
			RadioVoice item = new RadioVoice();
			item.title = arrayObj.getString("voiceTitle");
			item.duration = arrayObj.getString("voicePlayTime");
			item.playNum = arrayObj.getInt("voicePlayNum");
			item.url = arrayObj.getString("voiceUrl");
			item.diaryId = arrayObj.getString("diaryId");
			item.diaryType = arrayObj.getInt("diaryType");
			newlist.add(item);
		}
		add(newlist);
		return num;
	}
}
