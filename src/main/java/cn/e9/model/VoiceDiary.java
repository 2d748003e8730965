/*
 * Voice diary entry holding a text description, a local recording path, a remote voice URL and a
 * duration. It is filled from the editor layout (setValues), server JSON (parse) or a saved draft
 * (load). It is written out as upload params and a file, as draft JSON through DiaryDraftProvider
 * (save and update), or into views (setViews and setShowViews). setShowViews downloads the remote
 * voice through VoiceManager and stores the local path in voiceFile.
 */
package cn.e9.model;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.e9.R;
import cn.e9.config.HostUrlConfig;
import cn.e9.config.SysConfig;
import cn.e9.http.FormFile;
import cn.e9.util.DiaryDraftProvider;
import cn.e9.util.E9Util;
import cn.e9.util.VoiceManager;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceDiary extends Diary {

	private String	discription		= "";
	private String	voiceFile		= "";
	private String	voiceUrl		= "";
	private int		duration		= 0;
	/**
	 * When editing an existing diary, getFile returns a voice file only after
	 * setVoiceModified(true).
	 */
	private boolean	isVoiceModified	= false;

	public VoiceDiary() {

	}

	public VoiceDiary(String strDiscription, String strVoiceFile) {
		discription = strDiscription;
		voiceFile = strVoiceFile;
	}

	@Override
	public void clean() {

		discription = "";
		voiceFile = "";
		// voiceUrl and isVoiceModified keep their values.
		setDuration(0);
	}

	@Override
	public FormFile getFile() {

        FormFile file=null;

        // When editing without a new recording this returns null, so no voice file is attached. It
        // also returns null when voiceFile is empty.
        if (isEditting && !isVoiceModified) {
            return file;
        }

		
		if (voiceFile != null && voiceFile.length() > 0) {
            file = E9Util.getVoiceFile(voiceFile);
			
		}
		return file;
	}

	@Override
	public Map<String, String> getParams() {

		Map<String, String> params = super.getParams();
		params.put("content", discription);
		// Duration is sent as a decimal string, e.g. 12 becomes "12".
		params.put("duration", Integer.toString(duration));
		return params;
	}

	@Override
	public boolean save() {

		JSONObject obj = new JSONObject();

		try {
			super.save(obj);
			obj.put("diaryType", VOICE_DIARY);
			obj.put("content", discription);
			obj.put("uploadFile", voiceFile);
			obj.put("duration", Integer.toString(duration));

            DiaryDraftProvider provider = DiaryDraftProvider.getDiaryDraftProvider(SysConfig.getGlobalContext());
            // Each save inserts a new draft named by the current time in milliseconds.
            provider.insertDiaryTable(Long.toString(System.currentTimeMillis()), obj.toString());

		}
		catch (JSONException e) {
			E9Util.toastSomething(SysConfig.getGlobalContext(), SysConfig.getGlobalContext()
					.getString(R.string.diary_save_fail));
			return false;
		}
		return true;
	}

	@Override
	public boolean update(String diaryFileName, String diaryValue) {
		try {
			
			// Starts from the stored draft JSON, so fields written earlier by super.save stay
			// unchanged and only the voice fields are replaced.
			JSONObject obj = new JSONObject(diaryValue);
			obj.remove("content");
			obj.remove("uploadFile");
			obj.put("content", discription);
			obj.put("uploadFile", voiceFile);
			obj.put("duration", Integer.toString(duration));
			
			DiaryDraftProvider provider = DiaryDraftProvider.getDiaryDraftProvider(SysConfig.getGlobalContext());
			provider.updateDiary(diaryFileName, obj.toString());
		}
		catch (Exception e) {
			E9Util.toastSomething(SysConfig.getGlobalContext(), SysConfig.getGlobalContext()
					.getString(R.string.diary_save_fail));
			e.printStackTrace();
			return false;
		}
		return true;
	}

	
	@Override
	public boolean load(JSONObject obj) {

		try {
			// Returns false only for another diary type. A JSONException here or below is logged
			// and true is still returned, which can leave fields partly loaded.
			if(obj.getInt("diaryType")!=VOICE_DIARY)
				return false;
			
			super.load(obj);
			discription = obj.getString("content");
			voiceFile = obj.getString("uploadFile");
			// save stores duration as a string such as "12", which org.json's getInt converts back
			// to 12.
			duration = obj.getInt("duration");
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		return true;
	}

	@Override
	public boolean setValues(View layout) {

		super.setValues(layout);
		EditText edit = (EditText) layout.findViewById(R.id.edit_voicediary_discription);
		discription = edit.getText().toString().trim();
		boolean hasVoice = true;

		// File.length() is 0 for both an empty and a missing file. Either case fails with
		// zero_voice and focuses the delete button. No path at all fails with blank_voice and
		// focuses the record button.
		if (voiceFile != null && voiceFile.length() > 0) {
			File file = new File(voiceFile);

			if (file.length() == 0) {
				errorMessage = SysConfig.getGlobalContext().getString(R.string.zero_voice);
				Button btn = (Button) layout.findViewById(R.id.btn_delete_record);
				btn.requestFocus();
				hasVoice = false;
			}
			else {
				errorMessage = "";
			}
			  
		}
		else {
			errorMessage = SysConfig.getGlobalContext().getString(R.string.blank_voice);
			Button btn = (Button) layout.findViewById(R.id.btn_create_record);
			btn.requestFocus();
			hasVoice = false;
		}
		
		return hasVoice;
	}

	public void setDiscription(String strDisc) {

		discription = strDisc;
	}

	public String getDiscription() {

		return discription;
	}

	public void setVoiceFile(String strFile) {

		voiceFile = strFile;
	}

	public String getVoiceFile() {

		return voiceFile;
	}

	@Override
	public String getUploadUrl() {

		return HostUrlConfig.getCreateVoiceDiaryUrl();
	}

	@Override
	public String getModifyUrl() {

		return HostUrlConfig.getModifyVoiceDiaryUrl();
	}

	@Override
	public void setViews(View layout) {

		EditText editVoiceDiscription = (EditText) layout
				.findViewById(R.id.edit_voicediary_discription);

		editVoiceDiscription.setText(discription);
		
		Button btn = (Button) layout.findViewById(R.id.btn_create_record);
		
		// When a recording exists, the record button shows the play image instead.
		if(voiceFile!=null&&voiceFile.length()>0)
		{			
			btn.setBackgroundResource(R.drawable.play);
		}	
	}

	@Override
	public void setShowViews(View layout) {

		TextView txtVoiceDisc = (TextView) layout.findViewById(R.id.txt_voicediary_discription);
		txtVoiceDisc.setText(discription);

		final Button btn = (Button) layout.findViewById(R.id.btn_play_record);
		// The play button stays disabled with the loading image until VoiceManager calls back with
		// a file path or an empty result.
		btn.setEnabled(false);
		btn.setBackgroundResource(R.drawable.loading);
		VoiceManager vmgr = VoiceManager.getVoiceManager();
		vmgr.GetVoice(new VoiceManager.VoiceFinishListener() {

			@Override
			public void OnVoiceFinish(String strFile, String strURL) {

				if (strFile != null && strFile.length() > 0) {
					voiceFile = strFile;
					btn.setBackgroundResource(R.drawable.play);
					btn.setEnabled(true);
				}
				else {
					// A failed fetch clears voiceFile and shows voice_fail, but the button is
					// still re-enabled.
					voiceFile = "";
					btn.setEnabled(true);
					btn.setBackgroundResource(R.drawable.voice_fail);
				}
			}
		}, voiceUrl);
	}

	@Override
	public boolean parse(JSONObject obj) {

		if (!super.parse(obj))
			return false;
		try {
			discription = obj.getString("content");
			voiceUrl = obj.getString("voiceUrl");
		}
		catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		// Succeeds only if the base parse succeeded and the server sent a non-empty voiceUrl.
		if (voiceUrl != null && voiceUrl.length() != 0)
			return true;
		else
			return false;
	}

	public void setVoiceUrl(String voiceUrl) {

		this.voiceUrl = voiceUrl;
	}

	public String getVoiceUrl() {

		return voiceUrl;
	}

	public void setVoiceModified(boolean isVoiceModified) {

		this.isVoiceModified = isVoiceModified;
	}

	public boolean isVoiceModified() {

		return isVoiceModified;
	}

	@Override
	public boolean isEmpty() {

		// Empty only when both the description and voiceFile are empty; voiceUrl is not checked.
		if (discription != null && discription.length() > 0)
			return false;

		if (voiceFile != null && voiceFile.length() > 0)
			return false;

		return true;
	}

	@Override
	public String toString() {

		StringBuilder sbTxt = new StringBuilder();
		sbTxt.append("久忆声音");
		if (discription != null && discription.length() > 0) {
			sbTxt.append(":" + discription);
		}
		// keep the whole text within 140 characters, leaving room for " " + webUrl
		final int MaxLength = 140 - webUrl.length() - 1;

		if (sbTxt.length() > MaxLength) {
			sbTxt.delete(MaxLength - 3, sbTxt.length());
			sbTxt.append("...");
		}

		sbTxt.append(" " + webUrl);
		return sbTxt.toString();
	}

	public void setDuration(int duration) {
	
		this.duration = duration;
	}

	public int getDuration() {
	
		return duration;
	}
}
