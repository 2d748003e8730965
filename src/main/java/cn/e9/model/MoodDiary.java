/*
 * Models a text-only mood diary entry whose content and isSignature flag travel the same paths as
 * other diaries. getParams feeds uploads, save, update and load use the draft table, setValues and
 * setViews handle the edit form, and setShowViews handles display.
 */
package cn.e9.model;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.e9.R;
import cn.e9.config.HostUrlConfig;
import cn.e9.config.SysConfig;
import cn.e9.http.FormFile;
import cn.e9.util.DiaryDraftProvider;
import cn.e9.util.E9Util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoodDiary extends Diary {
	private String content = "";
	/**
	 * Sent as the text true or false in getParams and stored as a JSON boolean in drafts.
	 */
	private boolean isSignature = false;

	public boolean isSignature() {
		return isSignature;
	}

	public MoodDiary() {

	}

	@Override
	public void clean() {
		content = "";
		isSignature = false;
	}

	/**
	 * Mood entries carry no attachment, so there is never a file part.
	 */
	@Override
	public FormFile getFile() {
		return null;
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> ret = super.getParams();
		ret.put("content", content);
		ret.put("isSignature", Boolean.toString(isSignature));
		return ret;
	}

	/**
	 * Inserts a new draft keyed by the current time in milliseconds; only a JSONException leads to
	 * the failure toast and false.
	 */
	@Override
	public boolean save() {
		JSONObject saveObj = new JSONObject();
		try {
			super.save(saveObj);
			saveObj.put("diaryType", MOOD_DIARY);
			saveObj.put("content", content);
			saveObj.put("isSignature", isSignature);

			DiaryDraftProvider
					.getDiaryDraftProvider(SysConfig.getGlobalContext())
					.insertDiaryTable(
							Long.toString(System.currentTimeMillis()),
							saveObj.toString());
			return true;
		} catch (JSONException e) {
			E9Util.toastSomething(SysConfig.getGlobalContext(),
					SysConfig.getGlobalContext().getString(
							R.string.diary_save_fail));
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Keeps the other fields of the stored draft vale and replaces only content and isSignature;
	 * any exception, including an unparsable vale, gives the toast and false.
	 */
	@Override
	public boolean update(String key, String vale) {
		JSONObject saveObj;
		try {
			saveObj = new JSONObject(vale);
			saveObj.remove("content");
			saveObj.remove("isSignature");
			saveObj.put("content", content);
			saveObj.put("isSignature", isSignature);
			DiaryDraftProvider.getDiaryDraftProvider(
					SysConfig.getGlobalContext()).updateDiary(key,
					saveObj.toString());
			return true;
		} catch (Exception e) {
			E9Util.toastSomething(SysConfig.getGlobalContext(),
					SysConfig.getGlobalContext().getString(
							R.string.diary_save_fail));
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * False only for another diaryType; a missing key stops reading there but still returns true
	 * with the fields read so far.
	 */
	@Override
	public boolean load(JSONObject obj) {
		try {
			if (obj.getInt("diaryType") != MOOD_DIARY)
				return false;
			super.load(obj);
			content = obj.getString("content");
			isSignature = obj.getBoolean("isSignature");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return true;
	}

	/**
	 * Reads the trimmed content and the checkbox. With an application context, empty content is
	 * rejected with the blank-content message and focus moves to the text field; without a context
	 * the check is skipped.
	 */
	@Override
	public boolean setValues(View layout) {
		super.setValues(layout);
		EditText editContent = (EditText) layout
				.findViewById(R.id.edit_mooddiary);
		content = editContent.getText().toString().trim();
		CheckBox check = (CheckBox) layout.findViewById(R.id.check_mooddiray);
		isSignature = check.isChecked();
		if (SysConfig.getGlobalContext() != null
				&& (content == null || content.length() <= 0)) {
			errorMessage = SysConfig.getGlobalContext().getString(
					R.string.blank_content);
			editContent.requestFocus();
			return false;
		} else {
			errorMessage = "";
			return true;
		}
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String getUploadUrl() {
		return HostUrlConfig.getCreateMoodDiaryUrl();
	}

	@Override
	public String getModifyUrl() {
		return HostUrlConfig.getModifyMoodDiaryUrl();
	}

	@Override
	public void setViews(View layout) {
		EditText editContent = (EditText) layout
				.findViewById(R.id.edit_mooddiary);
		editContent.setText(content);

		CheckBox check = (CheckBox) layout.findViewById(R.id.check_mooddiray);
		check.setChecked(isSignature);
	}

	@Override
	public void setShowViews(View layout) {
		TextView textMood = (TextView) layout.findViewById(R.id.txt_mooddiary);
		textMood.setText(content);
	}

	@Override
	public boolean parse(JSONObject json) {
		if (!super.parse(json))
			return false;
		try {
			content = json.getString("content");
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Null and empty content both count as empty.
	 */
	@Override
	public boolean isEmpty() {
		return !(content != null && content.length() > 0);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(content);
		int maxLength = 140;
		// Cuts text over 140 characters to 137, then adds "...".
		if (sb.length() > maxLength) {
			sb.delete(maxLength - 3, sb.length());
			sb.append("...");
		}
		return sb.toString();
	}
}
