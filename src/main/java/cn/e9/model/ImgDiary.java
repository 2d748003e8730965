/*
 * Models an image diary entry: a bitmap with a description, picked locally or fetched from imgUrl
 * once parse has read server JSON. getFile and getParams feed uploads, save, update and load use
 * the draft table, setValues reads the edit form, and setViews and setShowViews bind a layout. The
 * single photo reference is shared by all of these, so clearPhoto detaches it from the current and
 * earlier ImageViews before recycling it.
 */
package cn.e9.model;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

public class ImgDiary extends Diary {
	private String discription = "";
	private Bitmap photo;
	private int filter;
	public int[] pixels = null;
	// =========以下为ui相关内容======
	private ImageView imageView;
	/**
	 * Views replaced by setViews or setShowViews, kept so clearPhoto can blank them too.
	 */
	private ArrayList<ImageView> usedImageViews = new ArrayList<ImageView>();
	private String imgUrl;
	private String oriImgUrl;
	// 以上图片url为解析json所得，表示从网上获得的图片url
	// 编辑图片时判断是否应该修改URL，配合isEditting
	private boolean isImgModified = false;

	/**
	 * File name given to the upload FormFile and saved under fileName in drafts.
	 */
	private String photoName = "";

	public ImgDiary() {
	}

	public ImgDiary(Bitmap photo, String discription) {
		this.photo = photo;
		this.discription = discription;
		setFilter(0);
	}

	@Override
	public void clean() {
		clearPhoto(); // 在自己清理之前断开imageView和bitmap的连接
		discription = "";
		photoName = "";
		filter = 0;
		imgUrl = "";
	}

	public void setDiscription(String discription) {
		this.discription = discription;
	}

	public String getDiscription() {
		return discription;
	}

	public Bitmap getPhoto() {
		return photo;
	}

	/**
	 * Views are blanked first because Android cannot draw a recycled bitmap. An already recycled
	 * photo is not set to null, which is why callers test isRecycled as well as null.
	 */
	public void clearPhoto() {
		if (imageView != null)
			imageView.setImageBitmap(null);
		for (int i = 0; i < usedImageViews.size(); i++) {
			if (usedImageViews.get(i) != null)
				usedImageViews.get(i).setImageBitmap(null);
		}
		usedImageViews.clear();
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
			photo = null;
		}
	}

	/**
	 * The new bitmap must be a different object from the current one, since clearPhoto recycles
	 * the current one before it is replaced.
	 */
	public void setPhoto(Bitmap photo, String name) {
		clearPhoto(); // 释放就图片的空间
		this.photo = photo;
		photoName = name;

		pixels = null;
	}

	public void setPhoto(Bitmap photo) {
		clearPhoto();
		this.photo = photo;
	}

	public void setFilter(int filterId) {
		filter = filterId;
	}

	public int getFilter() {
		return filter;
	}

	/**
	 * Gives null while editing with the image unchanged (isEditting comes from the base class), or
	 * when no usable photo is held; otherwise the photo is JPEG-compressed in memory and wrapped
	 * with photoName as an image/jpeg FormFile.
	 */
	@Override
	public FormFile getFile() {
		FormFile ret = null;
		if (isEditting && !isImgModified) {
			ret = null;
		} else if (photo != null && !photo.isRecycled()) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ImageUtil.compress(photo, Bitmap.CompressFormat.JPEG, bos);
			ret = new FormFile(photoName, bos.toByteArray(),
					"uploadFile", "image/jpeg");
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> ret = super.getParams();
		ret.put("content", discription);
		return ret;
	}

	/**
	 * Adds a draft row keyed by the current time in milliseconds; the bitmap goes to a file and
	 * only its saved name is stored under uploadFile, which load reads back into a bitmap.
	 */
	@Override
	public boolean save() {
		JSONObject saveObj = new JSONObject();
		try {
			super.save(saveObj);
			saveObj.put("diaryType", IMG_DIARY);
			saveObj.put("content", discription);
			String saveName = ImageUtil.saveBitmap(photo);
			saveObj.put("uploadFile", saveName);
			saveObj.put("fileName", photoName);
			DiaryDraftProvider
					.getDiaryDraftProvider(SysConfig.getGlobalContext())
					.insertDiaryTable(Long.toString(System.currentTimeMillis()),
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
	 * Keeps the other fields of the stored draft vale and replaces only content, uploadFile and
	 * fileName; any exception, including an unparsable vale, gives the failure toast and false.
	 */
	@Override
	public boolean update(String key, String vale) {
		JSONObject saveObj;
		try {
			saveObj = new JSONObject(vale);
			saveObj.remove("content");
			saveObj.remove("uploadFile");
			saveObj.remove("fileName");
			saveObj.put("content", discription);
			String saveName = ImageUtil.saveBitmap(photo);
			saveObj.put("uploadFile", saveName);
			saveObj.put("fileName", photoName);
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
	 * False only for another diaryType; a missing key stops reading at that point but still
	 * returns true, and an empty uploadFile leaves photo unchanged.
	 */
	@Override
	public boolean load(JSONObject obj) {
		try {
			if (obj.getInt("diaryType") != IMG_DIARY)
				return false;
			super.load(obj);
			discription = obj.getString("content");
			String saveName = obj.getString("uploadFile");
			if (saveName != null && saveName.length() > 0) {
				photo = ImageUtil.getBitmap(new File(saveName), 0, 0);
			}
			photoName = obj.getString("fileName");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return true;
	}

	/**
	 * With an application context, the entry is valid only when a usable photo is held; without a
	 * context the photo check is skipped and true is returned.
	 */
	@Override
	public boolean setValues(View layout) {
		super.setValues(layout);
		EditText edit = (EditText) layout
				.findViewById(R.id.edit_imgdiary_discription);
		discription = edit.getText().toString().trim();
		if (SysConfig.getGlobalContext() != null
				&& (photo == null || photo.isRecycled())) {
			errorMessage = SysConfig.getGlobalContext().getString(
					R.string.blank_photo);
			return false;
		} else {
			errorMessage = "";
			return true;
		}
	}

	@Override
	public String getUploadUrl() {
		return HostUrlConfig.getCreateImgDiaryUrl();
	}

	@Override
	public String getModifyUrl() {
		return HostUrlConfig.getModifyImgDiaryUrl();
	}

	/**
	 * A held photo shows at once; otherwise a placeholder shows while imgUrl is fetched. The
	 * callback compares the delivered URL with imgUrl as it is at that moment, ignoring case, and
	 * recycles a bitmap that no longer matches, so an entry whose imgUrl changed meanwhile keeps
	 * no stale image.
	 */
	@Override
	public void setViews(final View layout) {
		if (imageView != null)
			usedImageViews.add(imageView);
		imageView = (ImageView) layout.findViewById(R.id.imgdiary_photo);
		if (photo != null && !photo.isRecycled()) {
			imageView.setImageBitmap(photo);
		} else if (imgUrl != null && imgUrl.length() > 0) {
			imageView.setImageResource(R.drawable.loading);
			ImageManager.getImgManager().GetBitmap(new ImageFinishListener() {
				@Override
				public void OnImageFinish(Bitmap imageBmp, String imageUrl) {
					if (imageBmp != null) {
						if (!imageUrl.equalsIgnoreCase(imgUrl)) {
							imageBmp.recycle();
						} else {
							photo = imageBmp;
							imageView.setImageBitmap(photo);
							imageView.setVisibility(View.VISIBLE);
						}
					}
				}

			}, imgUrl);
		} else {
			imageView.setImageBitmap(null);
		}

		EditText textDis = (EditText) layout
				.findViewById(R.id.edit_imgdiary_discription);
		textDis.setText(discription);
	}

	/**
	 * Binds the display layout like setViews, hiding an empty description; the progress bar stays
	 * until a matching bitmap arrives, and the fetch is requested whatever imgUrl holds.
	 */
	@Override
	public void setShowViews(final View layout) {
		// 设置描述
		TextView textDis = (TextView) layout
				.findViewById(R.id.txt_imgdiary_discription);
		if (discription != null && discription.length() > 0) {
			textDis.setVisibility(View.VISIBLE);
			textDis.setText(discription);
		} else {
			textDis.setVisibility(View.GONE);
		}

		// 设置图片，判断是否有缓存，更换imageView中的bitmap
		final ProgressBar loading = (ProgressBar) layout
				.findViewById(R.id.imgdiary_loading);
		if (imageView != null)
			usedImageViews.add(imageView);
		imageView = (ImageView) layout.findViewById(R.id.imgdiary_photo);

		if (photo != null && !photo.isRecycled()) {
			loading.setVisibility(View.INVISIBLE);
			imageView.setImageBitmap(photo);
			imageView.setVisibility(View.VISIBLE);
		} else {
			loading.setVisibility(View.VISIBLE);
			ImageManager.getImgManager().GetBitmap(new ImageFinishListener() {
				@Override
				public void OnImageFinish(Bitmap imageBmp, String imageUrl) {
					if (imageBmp != null) {
						if (!imageUrl.equalsIgnoreCase(imgUrl)) {
							imageBmp.recycle();
						} else {
							loading.setVisibility(View.INVISIBLE);
							photo = imageBmp;
							imageView.setImageBitmap(photo);
							imageView.setVisibility(View.VISIBLE);
						}
					}
				}
			}, imgUrl);
		}
	}

	/**
	 * Base fields must parse first; content, imgUrl and oriImgUrl are all required, and only
	 * imgUrl is used by this class, to fetch the image.
	 */
	@Override
	public boolean parse(JSONObject json) {
		if (!super.parse(json))
			return false;
		try {
			discription = json.getString("content");
			imgUrl = json.getString("imgUrl");
			oriImgUrl = json.getString("oriImgUrl");
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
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

	public void setImgModified(boolean isImgModified) {
		this.isImgModified = isImgModified;
	}

	public boolean isImgModified() {
		return isImgModified;
	}

	/**
	 * Empty only when the description is empty and no usable photo is held.
	 */
	@Override
	public boolean isEmpty() {
		return !(discription != null && discription.length() > 0)
				&& (photo == null || photo.isRecycled());
	}

	/**
	 * Fits share text into 140 characters together with a space and webUrl. With a 30-character
	 * webUrl, maxLength is 109; longer text is cut to 106 plus ..., and the space and URL bring it
	 * to 140.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("青禾图片");
		if (discription != null && discription.length() > 0) {
			sb.append(":" + discription);
		}
		int maxLength = 140 - webUrl.length() - 1;
		if (sb.length() > maxLength) {
			sb.delete(maxLength - 3, sb.length());
			sb.append("...");
		}
		sb.append(" " + webUrl);
		return sb.toString();
	}
}
