/*
 * Lays out channels three per row: the row count is the item count divided by three and rounded
 * up, and row p shows items 3p, 3p+1 and 3p+2. Each row's three cells are looked up once at
 * inflation and cached in a ViewHolder. Cells without a channel are made invisible. Each visible
 * cell carries its Channel as its tag, so the shared click listener can tell which one was tapped.
 */
package cn.e9.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.e9.R;
import cn.e9.model.Channel;
import cn.e9.model.ChannelManager;

public class ChannelAdapter extends AvaterAdapter<ChannelManager> {

	static class ViewHolder {
		View view[] = new View[3];
		TextView listen[] = new TextView[3];
		ImageView avater[] = new ImageView[3];
		TextView voice[] = new TextView[3];
		TextView content[] = new TextView[3];
	}

	public ChannelAdapter(Context context) {
		super(context);
		itemManager = new ChannelManager();
	}

	@Override
	public int getCount() {
		// For example, 7 channels give 7/3+1 = 3 rows, while 6 give 2.
		return (itemManager.getNum())%3==0?itemManager.getNum()/3:itemManager.getNum()/3+1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Channel item[] = new Channel[3];
		for(int i = 0; i < 3; i++)
			item[i] = (Channel) getItem(position*3+i);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.channel_3item,null);
			holder = new ViewHolder();
			for (int i = 0; i < 3; i++) {
				// The inflated root is cast to LinearLayout, and its first three children are
				// taken as the cells.
				View view = ((LinearLayout) convertView).getChildAt(i);
				holder.view[i] = view;
				holder.listen[i] = (TextView) view
						.findViewById(R.id.txt_channel_listen);
				holder.avater[i] = (ImageView) view
						.findViewById(R.id.img_channel_phto);
				holder.voice[i] = (TextView) view
						.findViewById(R.id.txt_channel_num);
				holder.content[i] = (TextView) view
						.findViewById(R.id.txt_channel_description);
				// Registered once per inflated row so clean() can clear these avatars.
				imageViews.add(holder.avater[i]);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		for (int i = 0; i < 3; i++) {
			if(item[i] != null){
				holder.view[i].setVisibility(View.VISIBLE);
				holder.view[i].setTag(item[i]);
				holder.view[i].setOnClickListener(OnClickViewsInItem);
				holder.listen[i].setText(Integer.toString(item[i].listenerNum));
				setAvater(holder.avater[i], item[i].leftImgUrl);
				holder.voice[i].setText(Integer.toString(item[i].voiceNum));
				holder.content[i].setText(item[i].description);
			}
			else{
				// INVISIBLE rather than GONE keeps the empty cell's space in the row.
				holder.view[i].setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}

}
