/*
 * Shows saved diary drafts in a list, with the last element of the drafts array as the top row.
 * getItem, getItemId, getItemJSON and getView all convert a list position to an array index the
 * same way. Each row parses the draft's content as JSON and reads "diaryType" to choose the type
 * name, the icon and a one-line summary. The draft's time string is shown as a formatted date.
 * setDrafts swaps in a new array and asks the list to redraw.
 */
package cn.e9.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.e9.R;
import cn.e9.model.Diary;
import cn.e9.model.DiaryFactory;
import cn.e9.util.DiaryDraftProvider;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DiaryDraftAdapter extends BaseAdapter {

	private Context context;

	public DiaryDraftAdapter(Context context) {
		this.context = context;

		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Starts as an empty array, so the list shows zero rows until setDrafts is called; getCount
	 * and getItem also accept a null array.
	 */
	DiaryDraftProvider.DiaryDraft[] drafts = new DiaryDraftProvider.DiaryDraft[0];

	LayoutInflater inflater;

	@Override
	public int getCount() {
		return drafts == null ? 0 : drafts.length;
	}

	@Override
	public Object getItem(int position) {
		// Reversed index: with 3 drafts, position 0 gives drafts[2] and position 2 gives
		// drafts[0]; a position outside 0..length-1 gives null.
		return drafts == null ? null
				: position >= 0 && position < drafts.length ? drafts[drafts.length - 1 - position]
						: null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the draft's time string parsed as a long, so a non-numeric time throws
		// NumberFormatException; a null array gives -1 and an out-of-range position gives 0.
		return drafts == null ? -1 : position >= 0 && position < drafts.length ? Long
				.parseLong(drafts[drafts.length - 1 - position].time)
				: 0;
	}

	public String getItemJSON(int position) {
		// The position parameter is overwritten with the reversed index before the range check:
		// with length 4, position 1 becomes index 2, and a position of 4 or more becomes negative
		// and yields null.
		return drafts == null ? null : ((position = drafts.length - 1
				- position) >= 0 && position < drafts.length ? drafts[position].content
				: null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.draft_item, null);
			holder = new ViewHolder();

			holder.type = (TextView) convertView
					.findViewById(R.id.txt_draft_type);
			holder.time = (TextView) convertView
					.findViewById(R.id.txt_draft_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.txt_draft_content);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.img_draft_icon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Same reversed mapping as getItem, but without a range check, so it relies on the list
		// only asking for positions below getCount.
		DiaryDraftProvider.DiaryDraft draft = drafts[drafts.length - 1 - position];
		if (draft != null) {
			JSONObject jsonContent;
			try {
				jsonContent = new JSONObject(draft.content);
				// getInt throws JSONException when the key is missing, which sends the row to the
				// catch block below.
				int type = jsonContent.getInt("diaryType");
				holder.type
						.setText(DiaryFactory.getDiaryTypeName(type, context));
				switch (type) {
				case Diary.CHARACTER_DIARY:
					holder.icon.setImageResource(R.drawable.character_diary);
					holder.content.setText(jsonContent.getString("title")
							+ ":" + jsonContent.getString("content"));
					break;
				case Diary.ClOVER_DIARY:
					holder.icon.setImageResource(R.drawable.clover_diary);
					// Joins the four tag/content pairs as "tag:content" separated by commas.
					holder.content.setText(jsonContent.getString("tag1") + ":"
							+ jsonContent.getString("tag1Content") + ","
							+ jsonContent.getString("tag2") + ":"
							+ jsonContent.getString("tag2Content") + ","
							+ jsonContent.getString("tag3") + ":"
							+ jsonContent.getString("tag3Content") + ","
							+ jsonContent.getString("tag4") + ":"
							+ jsonContent.getString("tag4Content"));
					break;
				case Diary.IMG_DIARY:
					holder.icon.setImageResource(R.drawable.img_diary);
					holder.content.setText(jsonContent.getString("content"));
					break;
				case Diary.MOOD_DIARY:
					holder.icon.setImageResource(R.drawable.mood_diary);
					holder.content.setText(jsonContent.getString("content"));
					break;
				case Diary.VOICE_DIARY:
					holder.icon.setImageResource(R.drawable.voice_diary);
					holder.content.setText(jsonContent.getString("content"));
					break;
				}
			} catch (JSONException e) {
				// malformed draft content: nothing of a recycled row's draft stays shown
				holder.type.setText("");
				holder.icon.setImageDrawable(null);
				holder.content.setText("");
			}
			// time holds epoch milliseconds as a decimal string; it is shown as month, day and
			// 24-hour time in the default time zone.
			Date date = new Date(Long.parseLong(draft.time));
			SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm");
			holder.time.setText(format.format(date));
		}

		return convertView;
	}

	public DiaryDraftProvider.DiaryDraft[] getDrafts() {
		return drafts;
	}

	public void setDrafts(DiaryDraftProvider.DiaryDraft[] drafts) {
		this.drafts = drafts;
		notifyDataSetChanged();
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView type;
		TextView time;
		TextView content;
		ImageView icon;
	}
}
