/*
 * Binds comments from a CommentManager to list rows inflated from comment_item, reusing recycled
 * rows through a ViewHolder kept in the view tag. Each row shows nickname, text and time, a
 * private marker for non-public comments, and a play icon only for comments with voice. The icon
 * carries the voice URL and the avatar the publisher id as tags, both handled by the shared
 * OnClickViewsInItem listener.
 */
package cn.e9.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.e9.R;
import cn.e9.model.Comment;
import cn.e9.model.CommentManager;

public class DiaryCommentAdapter extends AvaterAdapter<CommentManager> {

	public DiaryCommentAdapter(Context context) {
		super(context);
		itemManager = new CommentManager();
	}

	static class ViewHolder {
		ImageView avater;
		TextView name;
		TextView content;
		TextView time;
		TextView privateComment;
		ImageView icon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Comment comment = (Comment) getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.txt_comment_name);
			holder.content = (TextView) convertView
					.findViewById(R.id.txt_comment_content);
			holder.time = (TextView) convertView
					.findViewById(R.id.txt_comment_time);
			holder.avater = (ImageView) convertView
					.findViewById(R.id.img_comment_avater);
			holder.privateComment = (TextView) convertView
					.findViewById(R.id.txt_comment_private);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.img_comment_play);
			convertView.setTag(holder);
			// Avatars are added to imageViews only when a row is first inflated, so each ImageView
			// is recorded once.
			imageViews.add(holder.avater);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null comment leaves a recycled row showing its previous contents.
		if (comment != null) {
			holder.name.setText(comment.publishUserNickname);
			holder.content.setText(comment.content);
			holder.time.setText(comment.createTime);
			if (comment.isPublic)
				holder.privateComment.setVisibility(View.GONE);
			else
				holder.privateComment.setVisibility(View.VISIBLE);
			if (!comment.hasVoice) {
				holder.icon.setVisibility(View.GONE);
			} else {
				holder.icon.setVisibility(View.VISIBLE);
				// The tag tells the shared click listener which voice URL belongs to this row.
				holder.icon.setTag(comment.voiceUrl);
				holder.icon.setOnClickListener(OnClickViewsInItem);
			}

			setAvater(holder.avater, comment.publishUserImgUrl);
			holder.avater.setTag(comment.publishUserId);
			holder.avater.setOnClickListener(OnClickViewsInItem);
		}
		return convertView;
	}

}
