/*
 * Holds a character diary with a title, content and one optional picture, as it moves between edit
 * screens, local drafts and the server. setValues reads the edit form, getParams and getFile build
 * the upload, save and update write a JSON draft, load restores one, and parse reads a server
 * record. The picture bitmap may be shown in several ImageViews, so clearPicture blanks all of
 * them before it recycles the bitmap.
 */
package cn.e9.model;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.e9.R;
import cn.e9.config.HostUrlConfig;
import cn.e9.config.SysConfig;
import cn.e9.http.FormFile;
import cn.e9.util.DiaryDraftProvider;
import cn.e9.util.E9Util;
import cn.e9.util.ImageFinishListener;
import cn.e9.util.ImageManager;
import cn.e9.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @summary:		角色日记
 */
public class CharacterDiary extends Diary {
	private String title = "";
	private String content = "";
	/**
	 * Server URL of the picture. It is fetched when no live bitmap is held, and fetch callbacks
	 * compare their result against it.
	 */
	private String imgUrl;
	private String oriImgUrl;
	/**
	 * The view currently showing the picture. setViews and setShowViews move the previous one into
	 * usedImageViews before they replace it.
	 */
	private ImageView imageView;
	/**
	 * Earlier views that showed picture, kept so clearPicture can blank them all before the bitmap
	 * is recycled.
	 */
	private ArrayList<ImageView> usedImageViews = new ArrayList<ImageView>();
	/**
	 * When true, getParams adds isImgDeleted=true; when false, no key is sent.
	 */
	private boolean isImgDeleted = false;
	/**
	 * Decides, together with the inherited isEditting flag, whether getFile uploads the picture.
	 */
	private boolean isImgModified = false;
	private Bitmap picture;
	/**
	 * File name sent with the upload and stored in drafts; setPicture sets it together with the
	 * bitmap.
	 */
	private String picName = "";

	public CharacterDiary() {
	}

	public CharacterDiary(String strTitle, String strContent, Bitmap bmpPic) {
		title = strTitle;
		content = strContent;
		picture = bmpPic;
	}

	/**
	 * Resets to an empty diary. imgUrl becomes empty rather than null, so setViews then hides the
	 * picture view.
	 */
	@Override
	public void clean() {
		clearPicture();
		title = "";
		content = "";
		picName = "";
		imgUrl = "";
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Bitmap getPicture() {
		return picture;
	}

	/**
	 * Views are blanked first because a recycled bitmap still attached to a view cannot be drawn.
	 * picture is set to null only when it was live; a reference to an already recycled bitmap
	 * stays.
	 */
	public void clearPicture() {
		if (imageView != null)
			imageView.setImageBitmap(null);
		for (int i = 0; i < usedImageViews.size(); i++) {
			if (usedImageViews.get(i) != null)
				usedImageViews.get(i).setImageBitmap(null);
		}
		usedImageViews.clear();
		if (picture != null && !picture.isRecycled()) {
			picture.recycle();
			picture = null;
		}
	}

	/**
	 * Recycles the current bitmap before taking the new one, so callers must not use the old
	 * bitmap afterwards.
	 */
	public void setPicture(Bitmap picture, String strFileName) {
		clearPicture();
		this.picture = picture;
		picName = strFileName;
	}

	/**
	 * Returns null, so nothing is uploaded, when editing without a changed picture or when no live
	 * bitmap exists. Otherwise the bitmap is compressed to JPEG and sent as the form field
	 * uploadFile.
	 */
	@Override
	public FormFile getFile() {
		FormFile file = null;
		if (isEditting && !isImgModified) {
		} else if (picture != null && !picture.isRecycled()) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			ImageUtil.compress(picture, Bitmap.CompressFormat.JPEG, stream);
			file = new FormFile(picName, stream.toByteArray(), "uploadFile",
					"image/jpeg");
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = super.getParams();
		params.put("title", title);
		params.put("content", content);
		// The key is added only when the flag is true, so an unset flag adds nothing to the base
		// parameters.
		if (isImgDeleted)
			params.put("isImgDeleted", Boolean.toString(isImgDeleted));
		return params;
	}

	/**
	 * Stores the diary as a new local draft, keyed by the current time in milliseconds. The draft
	 * holds the base fields, the type, the text, and the path of the bitmap file written by
	 * ImageUtil.saveBitmap. Only JSONException is caught: it shows a failure toast and returns
	 * false.
	 */
	@Override
	public boolean save() {
		JSONObject object = new JSONObject();
		try {
			super.save(object);
			object.put("diaryType", CHARACTER_DIARY);
			object.put("title", title);
			object.put("content", content);
			String strPath = ImageUtil.saveBitmap(picture);
			object.put("uploadFile", strPath);
			object.put("fileName", picName);
			DiaryDraftProvider provider = DiaryDraftProvider
					.getDiaryDraftProvider(SysConfig.getGlobalContext());
			provider.insertDiaryTable(Long.toString(System.currentTimeMillis()),
					object.toString());
		} catch (JSONException e) {
			E9Util.toastSomething(SysConfig.getGlobalContext(),
					SysConfig.getGlobalContext().getString(
							R.string.diary_save_fail));
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Rewrites the draft with the given id. Only the title, content and picture fields of the
	 * stored JSON are replaced, and the rest is kept. Any exception, including malformed JSON,
	 * shows the failure toast and returns false.
	 */
	@Override
	public boolean update(String strObjectId, String strParseObject) {
		boolean bSuccess = false;
		try {
			JSONObject object = new JSONObject(strParseObject);
			object.remove("title");
			object.remove("content");
			object.remove("uploadFile");
			object.remove("fileName");
			object.put("title", title);
			object.put("content", content);
			String strPath = ImageUtil.saveBitmap(picture);
			object.put("uploadFile", strPath);
			object.put("fileName", picName);
			DiaryDraftProvider provider = DiaryDraftProvider
					.getDiaryDraftProvider(SysConfig.getGlobalContext());
			provider.updateDiary(strObjectId, object.toString());
			bSuccess = true;
		} catch (Exception e) {
			E9Util.toastSomething(SysConfig.getGlobalContext(),
					SysConfig.getGlobalContext().getString(
							R.string.diary_save_fail));
			e.printStackTrace();
			bSuccess = false;
		}
		return bSuccess;
	}

	@Override
	public boolean load(JSONObject jObject) {
		try {
			if (jObject.getInt("diaryType") != CHARACTER_DIARY)
				return false;

			super.load(jObject);
			title = jObject.getString("title");
			content = jObject.getString("content");

			String picUri = jObject.getString("uploadFile");
			// An empty path means the draft had no picture; otherwise the bitmap is decoded from
			// the saved file.
			if (picUri != null && picUri.length() > 0) {
				picture = ImageUtil.getBitmap(new File(picUri), 0, 0);
			}
			picName = jObject.getString("fileName");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return true;
	}

	@Override
	public boolean setValues(View layout) {
		super.setValues(layout);
		EditText title = (EditText) layout.findViewById(R.id.edit_diary_title);
		this.title = title.getText().toString().trim();
		EditText content = (EditText) layout
				.findViewById(R.id.edit_diary_content);
		this.content = content.getText().toString().trim();

		if (this.title == null || this.title.length() <= 0) {
			title.requestFocus();
			errorMessage = SysConfig.getGlobalContext().getString(
					R.string.blank_title);
			return false;
		} else if (this.content == null || this.content.length() <= 0) {
			errorMessage = SysConfig.getGlobalContext().getString(
					R.string.blank_content);
			content.requestFocus();
			return false;
		} else {
			errorMessage = "";
			return true;
		}
	}

	@Override
	public String getUploadUrl() {
		return HostUrlConfig.getCreateCharacterDiaryUrl();
	}

	@Override
	public String getModifyUrl() {
		return HostUrlConfig.getModifyCharacterDiaryUrl();
	}

	@Override
	public void setViews(View layout) {
		EditText edtTitle = (EditText) layout
				.findViewById(R.id.edit_diary_title);
		edtTitle.setText(title);
		EditText edtContent = (EditText) layout
				.findViewById(R.id.edit_diary_content);
		edtContent.setText(content);
		// Keeps the old view so clearPicture can still blank it after this diary is bound to a new
		// layout.
		if (imageView != null) {
			usedImageViews.add(imageView);
		}
		imageView = (ImageView) layout.findViewById(R.id.character_diary_pic);

		// Uses the held bitmap first. Failing that, it shows a loading placeholder and fetches
		// imgUrl. With neither, the view is hidden.
		if (picture != null && !picture.isRecycled()) {
			imageView.setImageBitmap(picture);
			imageView.setVisibility(View.VISIBLE);
		} else if (imgUrl != null && imgUrl.length() > 0) {
			imageView.setImageResource(R.drawable.loading);

			ImageManager.getImgManager().GetBitmap(
					new ImageFinishListener() {
						@Override
						public void OnImageFinish(Bitmap bmpImg,
								String strImgUrl) {
							if (bmpImg != null) {
								// The fetch is asynchronous, so a result for an outdated URL is
								// recycled instead of shown. For example, a fetch starts for A and
								// imgUrl is then set to B; A's callback recycles its bitmap.
								if (strImgUrl.equalsIgnoreCase(imgUrl)) {
									picture = bmpImg;
									imageView.setImageBitmap(picture);
									imageView.setVisibility(View.VISIBLE);
								} else {
									bmpImg.recycle();
								}
							}
						}
					}, imgUrl);

		} else {
			imageView.setImageBitmap(null);
			imageView.setVisibility(View.GONE);
		}
	}

	@Override
	public void setShowViews(View layout) {
		TextView txtTitle = (TextView) layout.findViewById(R.id.txt_diary_title);
		txtTitle.setText(title);
		TextView txtContent = (TextView) layout.findViewById(R.id.txt_diary_content);
		txtContent.setText(content);
		if (imageView != null) {
			usedImageViews.add(imageView);
		}
		imageView = (ImageView) layout.findViewById(R.id.character_diary_pic);

		if (picture != null && !picture.isRecycled()) {
			imageView.setImageBitmap(picture);
			imageView.setVisibility(View.VISIBLE);
		} else {

			ImageManager.getImgManager().GetBitmap(
					new ImageFinishListener() {
						@Override
						public void OnImageFinish(Bitmap bmpImg,
								String strImgUrl) {
							if (bmpImg != null) {
								if (strImgUrl.equalsIgnoreCase(imgUrl)) {
									picture = bmpImg;
									imageView.setImageBitmap(picture);
									imageView.setVisibility(View.VISIBLE);
								} else {
									bmpImg.recycle();
								}
							}
						}
					}, imgUrl);
		}
	}

	@Override
	public boolean parse(JSONObject jObject) {
		if (!super.parse(jObject))
			return false;

		try {
			title = jObject.getString("title");
			content = jObject.getString("content");
			imgUrl = jObject.getString("imgUrl");
			oriImgUrl = jObject.getString("oriImgUrl");
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setOriImgUrl(String oriImgUrl) {
		this.oriImgUrl = oriImgUrl;
	}

	public String getOriImgUrl() {
		return oriImgUrl;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	/**
	 * @param isImgDeleted
	 *            is img is deleted
	 */
	public void setImgDeleted(boolean isImgDeleted) {
		this.isImgDeleted = isImgDeleted;
	}

	/**
	 * @return is img is deleted
	 */
	public boolean isImgDeleted() {
		return isImgDeleted;
	}

	public void setImgModified(boolean isImgModified) {
		this.isImgModified = isImgModified;
	}

	public boolean isImgModified() {
		return isImgModified;
	}

	@Override
	public boolean isEmpty() {
		if (title != null && title.length() > 0)
			return false;
		if (content != null && content.length() > 0)
			return false;
		if (picture != null && !picture.isRecycled())
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append(title + ":" + content);
		int nLength = 140 - webUrl.length() - 1;
		if (str.length() > nLength) {
			str.delete(nLength - 3, str.length());
			str.append("...");
		}
		str.append(" " + webUrl);
		return str.toString();
	}
}
