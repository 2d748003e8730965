/*
 * Parses one page of habit JSON into Habit objects, reading a different key set for each list type
 * chosen at construction or through setType. For the habit-diary type it builds HabitDiary objects
 * instead and stores them in the same Habit list. Results are appended through the inherited add,
 * and the inherited num is returned.
 */
package cn.e9.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HabitItemManager extends ListItemManager<Habit>{
	public static final int TYPE_MY_HABIT = 0;
	public static final int TYPE_PUBLIC_HABIT = 1;
	public static final int TYPE_HABIT_DIARY = 2;
	private int type;
	/**
	 * setType is the only writer of type; changing it affects only later parse calls.
	 */
	public HabitItemManager(int type){
		setType(type);
	}
	@Override
	public int parse(JSONObject obj) throws JSONException {
		super.parse(obj);
		JSONArray array = obj.getJSONArray("items");
		Habit item;	
		int count = array.length();
		num = num + count;
		JSONObject arrayObj;
		ArrayList<Habit> newlist = new ArrayList<Habit>();
		for (int i = 0; i < array.length(); i++) {
			arrayObj = array.getJSONObject(i);
			// With a type other than the three constants, item stays null and a null entry is
			// added for each element.
			item = null;
			if(type == TYPE_PUBLIC_HABIT){
				item = new Habit();
				item.habitId = arrayObj.getString("habitId");
				item.title = arrayObj.getString("title");
				item.description = arrayObj.getString("description");
				item.joinUserNum = arrayObj.getInt("joinUserNum");
				item.headImgTNUrl = arrayObj.getString("headImgTNUrl");
				item.isFollow = arrayObj.getBoolean("isFollow");
				item.isJoin = arrayObj.getBoolean("isJoin");
				item.isOwn = arrayObj.getBoolean("isOwn");
			}
			else if(type == TYPE_MY_HABIT){
				item = new Habit();
				item.habitId = arrayObj.getString("habitId");
				item.title = arrayObj.getString("title");
				item.headImgTNUrl = arrayObj.getString("headImgTNUrl");
				item.isFollow = arrayObj.getBoolean("isFollow");
				item.isJoin = arrayObj.getBoolean("isJoin");
				item.isOwn = arrayObj.getBoolean("isOwn");	
				item.todayStatus = arrayObj.getString("todayStatus");
				item.processStatus = arrayObj.getString("processStatus");
				// Derives the status tallies from processStatus right after reading it, so the row
				// is ready to display.
				item.parseStatus();
			}
			else if(type == TYPE_HABIT_DIARY){
				// The diary row reads no habitId or title; only the keys below are read.
				HabitDiary ditem = new HabitDiary();
				ditem.headImgTNUrl = arrayObj.getString("headImgTNUrl");
				ditem.todayStatus = arrayObj.getString("todayStatus");
				ditem.processStatus = arrayObj.getString("processStatus");
				ditem.parseStatus();
				ditem.diaryId = arrayObj.getString("diaryId");
				ditem.diaryType = arrayObj.getInt("diaryType");
				ditem.ownerName = arrayObj.getString("ownUserNickname");
				ditem.createTime = arrayObj.getString("createTimeStr");
				ditem.content = arrayObj.getString("content");
				item = ditem;
			}
			
			newlist.add(item);
		}
		add(newlist);
		return num;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	public int getType() {
		return type;
	}
	
}
