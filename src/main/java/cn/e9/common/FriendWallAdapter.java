/*
 * Shows friend-wall items two per row, so row p uses items 2p and 2p+1. getCount rounds half the
 * item count up, and an empty second cell is made invisible. Each filled cell carries its item as
 * its tag and uses the inherited click listener.
 */
package cn.e9.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.e9.R;
import cn.e9.model.FriendWallItem;
import cn.e9.model.FriendWallItemManager;

public class FriendWallAdapter extends AvaterAdapter<FriendWallItemManager> {

	public FriendWallAdapter(Context context) {
		super(context);
		itemManager = new FriendWallItemManager();
	}

	@Override
	public int getCount() {
		// Half the item count, rounded up: 5 items give 3 rows, and the last row has one item.
		return itemManager.getNum() % 2 == 0 ? itemManager.getNum() / 2
				: itemManager.getNum() / 2 + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendWallItem[] item = new FriendWallItem[2];

		for (int i = 0; i < 2; i++) {
			// Row 2 asks for items 4 and 5; the second may lie past the end of the list, so each
			// cell is checked for null below.
			item[i] = (FriendWallItem) getItem(position * 2 + i);
		}

		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.friendwall_2item, null);
			holder = new ViewHolder();
			for (int i = 0; i < 2; i++) {
				// Expects the layout root to be a LinearLayout whose first two children are the
				// two cells.
				View view = ((LinearLayout) convertView).getChildAt(i);
				holder.view[i] = view;
				holder.nick[i] = (TextView) view.findViewById(R.id.txt_fw_name);
				holder.time[i] = (TextView) view.findViewById(R.id.txt_fw_time);

				holder.comment[i] = (TextView) view
						.findViewById(R.id.txt_fw_comment);
				holder.avater[i] = (ImageView) view
						.findViewById(R.id.img_fw_phto);
				holder.content[i] = (TextView) view
						.findViewById(R.id.txt_fw_content);
				imageViews.add(holder.avater[i]);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		for (int i = 0; i < 2; i++) {
			if (item[i] != null) {
				holder.view[i].setVisibility(View.VISIBLE);
				// The tag carries the item, so the shared listener can tell which cell was
				// clicked.
				holder.view[i].setTag(item[i]);
				holder.view[i].setOnClickListener(OnClickViewsInItem);
				holder.nick[i].setText(item[i].nick);
				// A sex value of "0" gets the female background and any other value gets the male
				// one; sex must be non-null.
				if (item[i].sex.equals("0"))
					holder.nick[i].setBackgroundResource(R.drawable.female_back);
				else
					holder.nick[i].setBackgroundResource(R.drawable.male_back);

				holder.time[i].setText(item[i].createTime);
				holder.comment[i].setText(item[i].comment);
				setAvater(holder.avater[i], item[i].headImageUrl);
				holder.content[i].setText(item[i].content);
			} else
				holder.view[i].setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		View[] view = new View[2];
		TextView[] nick = new TextView[2];
		TextView[] time = new TextView[2];
		TextView[] comment = new TextView[2];
		ImageView[] avater = new ImageView[2];
		TextView[] content = new TextView[2];
	}
}
