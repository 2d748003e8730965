/*
 * Keeps a static list of tag strings with no duplicates. parse walks the "items" array and passes
 * each trimmed "historyTagContent" to addTags, which drops null, empty and already-present
 * strings.
 */
package cn.e9.constant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点点草标签
 *
 */
public class CloverTags {
	public static ArrayList<String> downloadTags = new ArrayList<String>();
	
	
	public static String[] defaultTags;
	
	/**
	 * 从json串中解析点点草
	 * @param json json字符串
	 * @throws JSONException
	 */
	public static void parse(String json) throws JSONException {
		JSONObject tagsJson = new JSONObject(json);

		JSONArray array = tagsJson.getJSONArray("items");
		// A missing key or a non-object entry throws JSONException, and tags added before that
		// point stay in the list.
		for (int i = 0; i < array.length(); ++i) {
			String tagName = array.getJSONObject(i).getString("historyTagContent");
			
			addTags(tagName.trim());
		}
	}
	
	/**
	 * 添加点点草
	 * @param tags 从服务器上下载到的点点草
	 */
	public static void addTags(String tags){
		if(tags != null && tags.length() > 0 && !downloadTags.contains(tags)){
			downloadTags.add(tags);
		}
	}
}
