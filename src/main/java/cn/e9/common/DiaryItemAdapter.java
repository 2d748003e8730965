/*
 * Shows diary entries held by a DiaryItemManager, relying on the inflater, getItem, setAvater and
 * bitmap caches inherited from AvaterAdapter. Each row reveals one of five type-specific
 * containers. A date header appears on the first row of each day and a footer on the last row of
 * that day. getView notes the scroll direction by comparing the current position with the previous
 * one. For image diaries it records position-to-url in urlCache, then frees one cached bitmap
 * lying far behind the visible area. clearItems frees every recorded bitmap before the base class
 * clears the items.
 */
package cn.e9.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.e9.R;
import cn.e9.constant.E9Constants;
import cn.e9.model.Diary;
import cn.e9.model.DiaryItem;
import cn.e9.model.DiaryItemManager;
import cn.e9.util.TimeUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DiaryItemAdapter extends AvaterAdapter<DiaryItemManager> {
	/**
	 * Used only for its height, which sets how far from the current row a bitmap must be before
	 * releaseBitmap(int) frees it.
	 */
	ListView list;
	/**
	 * True when the latest getView position was not greater than the one before; lastPosition
	 * holds that earlier position.
	 */
	boolean up;
	int lastPosition;

	public DiaryItemAdapter(Context context, ListView list) {
		super(context);
		itemManager = new DiaryItemManager();
		goneIfNoPhoto = true;
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Example: lastPosition 5 and position 6 give up = false, while position 4 or 5 gives up =
		// true.
		if (position - lastPosition > 0)
			up = false;
		else
			up = true;
		lastPosition = position;
		DiaryItem item = (DiaryItem) getItem(position);

		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.diary_item, null);
			holder = new ViewHolder();
			holder.characterTitle = (TextView) convertView
					.findViewById(R.id.txt_character_title);
			holder.characterContent = (TextView) convertView
					.findViewById(R.id.txt_character_content);
			holder.characterPic = (ImageView) convertView
					.findViewById(R.id.character_diary_pic);

			holder.img = (ImageView) convertView
					.findViewById(R.id.imgdiary_photo);
			holder.imgContent = (TextView) convertView
					.findViewById(R.id.txt_imgdiary_discription);

			holder.moodContent = (TextView) convertView
					.findViewById(R.id.txt_mooddiary);

			holder.voiceContent = (TextView) convertView
					.findViewById(R.id.txt_voicediary_discription);

			holder.tag1 = (TextView) convertView
					.findViewById(R.id.txt_upleft_title);
			holder.tag2 = (TextView) convertView
					.findViewById(R.id.txt_upright_title);
			holder.tag3 = (TextView) convertView
					.findViewById(R.id.txt_downleft_title);
			holder.tag4 = (TextView) convertView
					.findViewById(R.id.txt_downright_title);

			holder.tag1content = (TextView) convertView
					.findViewById(R.id.txt_upleft_content);
			holder.tag2content = (TextView) convertView
					.findViewById(R.id.txt_upright_content);
			holder.tag3content = (TextView) convertView
					.findViewById(R.id.txt_downleft_content);
			holder.tag4content = (TextView) convertView
					.findViewById(R.id.txt_downright_content);

			holder.characterContainer = convertView
					.findViewById(R.id.character_item_container);

			holder.imgContainer = convertView
					.findViewById(R.id.img_item_container);

			holder.cloverContainer = convertView
					.findViewById(R.id.clover_item_container);

			holder.voiceContainer = convertView
					.findViewById(R.id.voice_item_container);

			holder.moodContainer = convertView
					.findViewById(R.id.mood_item_container);

			holder.first = convertView.findViewById(R.id.diary_item_first);
			holder.last = convertView.findViewById(R.id.diary_item_last);

			holder.date = (TextView) convertView
					.findViewById(R.id.txt_diaryitem_day);
			holder.month = (TextView) convertView
					.findViewById(R.id.txt_diaryitem_month);
			holder.week = (TextView) convertView
					.findViewById(R.id.txt_diaryitem_week);

			convertView.setTag(holder);
			// Added once, when the row is first inflated, to the inherited imageViews collection;
			// recycled rows are not added again.
			imageViews.add(holder.img);
			imageViews.add(holder.characterPic);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null item leaves the view as it was, including whatever a recycled row last showed.
		if (item == null) {
			return convertView;
		}
		holder.position = position;

		// Every container is hidden first, because a recycled row may still show a different diary
		// type.
		holder.characterPic.setVisibility(View.GONE);
		holder.characterContainer.setVisibility(View.GONE);
		holder.imgContainer.setVisibility(View.GONE);
		holder.cloverContainer.setVisibility(View.GONE);
		holder.voiceContainer.setVisibility(View.GONE);
		holder.moodContainer.setVisibility(View.GONE);
		switch (item.diaryType) {
		case Diary.CHARACTER_DIARY:
			holder.characterContainer.setVisibility(View.VISIBLE);
			holder.characterTitle.setText(item.title);
			holder.characterContent.setText(item.content);
			// Only a placeholder background marks that an image exists; the image itself is not
			// loaded here.
			if (item.url == null || item.url.length() <= 0)
				holder.characterPic.setVisibility(View.GONE);
			else {
				holder.characterPic.setVisibility(View.VISIBLE);
				holder.characterPic.setBackgroundResource(R.drawable.has_image);
			}
			break;
		case Diary.ClOVER_DIARY:
			holder.cloverContainer.setVisibility(View.VISIBLE);
			holder.tag1.setText(item.tag1);
			holder.tag2.setText(item.tag2);
			holder.tag3.setText(item.tag3);
			holder.tag4.setText(item.tag4);

			holder.tag1content.setText(item.tag1Content);
			holder.tag2content.setText(item.tag2Content);
			holder.tag3content.setText(item.tag3Content);
			holder.tag4content.setText(item.tag4Content);

			// Clover rows also run one eviction step, so scrolling past them still frees distant
			// bitmaps.
			releaseBitmap(position);
			break;
		case Diary.IMG_DIARY:

			holder.imgContainer.setVisibility(View.VISIBLE);

			// Cleared before setAvater, so a recycled row does not show the previous item's bitmap
			// while the new one loads.
			holder.img.setImageDrawable(null);

			setAvater(holder.img, item.url, false);
			// Recording the position lets releaseBitmap(int) later find this url by row index.
			urlCache.put(position, item.url);
			releaseBitmap(position);
			Log.d("9E", "imgNum:" + avaterCache.size());
			if (item.content != null && item.content.length() > 0) {
				holder.imgContent.setVisibility(View.VISIBLE);
				holder.imgContent.setText(item.content);
			} else {
				holder.imgContent.setVisibility(View.GONE);
			}

			break;
		case Diary.MOOD_DIARY:
			holder.moodContainer.setVisibility(View.VISIBLE);
			holder.moodContent.setText(item.content);
			break;
		case Diary.VOICE_DIARY:
			holder.voiceContainer.setVisibility(View.VISIBLE);
			holder.voiceContent.setText(item.content);
			// Assumes content is non-null for voice diaries; an empty description hides the text
			// view.
			if (item.content.length() > 0) {
				holder.voiceContent.setVisibility(View.VISIBLE);
			} else {
				holder.voiceContent.setVisibility(View.GONE);
			}
			break;
		}
		holder.first.setVisibility(View.GONE);
		holder.last.setVisibility(View.GONE);

		// The day number, month and weekday are shown only on the first row of a day.
		if (isFirst(position, item.date)) {
			holder.first.setVisibility(View.VISIBLE);
			holder.date.setText(Integer.toString(item.date
					.get(Calendar.DAY_OF_MONTH)));
			holder.month
					.setText(E9Constants.monthFormat.format(item.date.getTime()));
			holder.week.setText(TimeUtil.dayOfWeek(item.date));
		}

		if (isLast(position, item.date)) {
			holder.last.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Returns true at position 0, or when the previous item is null or falls on a different day.
	 */
	private boolean isFirst(int position, Calendar date) {
		if (position == 0)
			return true;
		else {
			DiaryItem item = (DiaryItem) getItem(position - 1);

			if (item != null) {
				if (TimeUtil.isSameDay(item.date, date))
					return false;
				else
					return true;
			} else
				return true;
		}
	}

	/**
	 * Mirrors isFirst: true at the last position, or when the next item is null or falls on a
	 * different day.
	 */
	private boolean isLast(int position, Calendar date) {
		if (position == getCount() - 1)
			return true;
		else {
			DiaryItem item = (DiaryItem) getItem(position + 1);

			if (item != null) {
				if (TimeUtil.isSameDay(item.date, date))
					return false;
				else
					return true;
			} else
				return true;
		}
	}

	/**
	 * Maps row position to the image url shown there; entries are removed as they are released or
	 * on clearItems.
	 */
	Map<Integer, String> urlCache = new HashMap<Integer, String>();

	/**
	 * Removes the bitmap from avaterCache and detaches it from any waiting ImageView bound to the
	 * same url before recycling it, since a view must not draw a recycled bitmap.
	 */
	public void releaseBitmap(Bitmap bmp, String url) {

		avaterCache.remove(url);
		for (Map.Entry<ImageView, String> entry : waitingImageView.entrySet()) {
			if (entry.getValue().equals(url))
				entry.getKey().setImageBitmap(null);
		}
		if (!bmp.isRecycled())
			bmp.recycle();

	}

	/**
	 * Does nothing when the url has no cached bitmap.
	 */
	public void releaseBitmap(String url) {
		Bitmap bmp = avaterCache.get(url);
		if (bmp != null) {
			releaseBitmap(bmp, url);
		}
	}

	/**
	 * Frees at most one bitmap per call, searching in the direction the user is scrolling away
	 * from.
	 */
	public void releaseBitmap(int position) {
		String url = null;
		int key = -1;
		// Estimates the number of visible rows from the list height: an 800-pixel list gives
		// 800/100 + 1 = 9.
		int span = list.getHeight() / 100 + 1;
		if (up) {

			// Scrolling up: searches from the last row downward for the first recorded url more
			// than span rows below the current position.
			for (int i = getCount() - 1; i > position + span; i--) {
				url = urlCache.get(i);
				if (url != null) {
					key = i;
					break;
				}
			}
		} else {
			// Scrolling down: with position 20 and span 9, indices 0 to 10 are scanned and the
			// lowest recorded url is freed.
			for (int i = 0; i < position - span; i++) {
				url = urlCache.get(i);
				if (url != null) {
					key = i;
					break;
				}
			}
		}
		if (url != null) {
			releaseBitmap(url);
			// The entry is dropped so the same position is not chosen again.
			urlCache.remove(key);
			Log.d("9E", "span:" + span + " release position:" + key);
		}
	}

	@Override
	public void clean() {
		super.clean();
	}

	@Override
	public void clearItems() {
		// Resets the scroll tracking so the next data set starts as if scrolling down from the
		// top.
		up = false;
		lastPosition = 0;
		// Bitmaps are freed while urlCache still knows their urls, and only then is the cache
		// cleared and the base class cleared.
		for (Map.Entry<Integer, String> entry : urlCache.entrySet()) {
			releaseBitmap(entry.getValue());
		}
		urlCache.clear();
		super.clearItems();
	}

	static class ViewHolder {
		/**
		 * Set on each bind to the row's current position.
		 */
		int position;

		TextView characterTitle;
		TextView characterContent;
		ImageView characterPic;

		ImageView img;
		TextView imgContent;

		TextView moodContent;

		TextView voiceContent;

		TextView tag1;
		TextView tag2;
		TextView tag3;
		TextView tag4;

		TextView tag1content;
		TextView tag2content;
		TextView tag3content;
		TextView tag4content;

		View container;

		View characterContainer;
		View imgContainer;
		View cloverContainer;
		View voiceContainer;
		View moodContainer;

		TextView date;
		TextView month;
		TextView week;

		View first;
		View last;
	}

}
