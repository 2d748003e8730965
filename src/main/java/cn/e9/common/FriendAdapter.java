/*
 * Shows friends from a FriendItemManager built with the given relation type. Each row shows the
 * nickname, the signature, an avatar and an intimacy image, both loaded with the inherited
 * setAvater, plus a label that marks fans and followed users.
 */
package cn.e9.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.e9.R;
import cn.e9.constant.UserRelationTypes;
import cn.e9.model.FriendItem;
import cn.e9.model.FriendItemManager;

public class FriendAdapter extends AvaterAdapter<FriendItemManager> {

	public FriendAdapter(Context context, int type) {
		super(context);
		itemManager = new FriendItemManager(type);
		goneIfNoPhoto = true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendItem item = (FriendItem) getItem(position);

		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.friend_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.txt_friend_nick);
			holder.signature = (TextView) convertView
					.findViewById(R.id.txt_friend_signature);
			holder.avater = (ImageView) convertView
					.findViewById(R.id.img_friend_avater);
			holder.intimacy = (ImageView) convertView
					.findViewById(R.id.img_friend_online);
			holder.follow = (TextView) convertView
					.findViewById(R.id.txt_follow_information);

			convertView.setTag(holder);
			// Only the avatar view is added to the inherited imageViews collection; the intimacy
			// image is not.
			imageViews.add(holder.avater);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// For a null item the row keeps whatever a recycled view last showed.
		if (item != null) {
			holder.name.setText(item.nickname);
			holder.signature.setText(item.signature);
			setAvater(holder.avater, item.headImgUrl);
			setAvater(holder.intimacy, item.intimacyUrl);

			// Fans get the "my fans" label and followed users get the "my follows" label; any
			// other type hides the label but keeps its space.
			if (item.type == UserRelationTypes.PERSON_FOLLOW_USER) {
				holder.follow.setVisibility(View.VISIBLE);
				holder.follow.setText(context.getString(R.string.my_fans));
			} else if (item.type == UserRelationTypes.USER_FOLLOW_PERSON) {
				holder.follow.setVisibility(View.VISIBLE);
				holder.follow.setText(context.getString(R.string.my_follows));
			} else {
				holder.follow.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView signature;
		ImageView avater;
		ImageView intimacy;
		TextView follow;
	}
}
