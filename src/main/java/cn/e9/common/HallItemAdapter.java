/*
 * Binds hall entries into hall_item rows, each showing an HTML title and content, a creation time,
 * a left avatar and a right icon with a frame. Recycled rows are rebound through a ViewHolder kept
 * in the row's tag.
 */
package cn.e9.common;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.e9.R;
import cn.e9.model.HallItem;
import cn.e9.model.HallItemManager;

public class HallItemAdapter extends AvaterAdapter<HallItemManager> {

	static class ViewHolder {
		TextView title;
		ImageView avater;
		ImageView icon;
		ImageView iconFrame;
		TextView content;
		TextView time;
	}
	
	public HallItemAdapter(Context context) {
		super(context);
		itemManager = new HallItemManager();
		// Set in the constructor, so the flag is in effect before the first setAvater call.
		goneIfNoPhoto  = true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view ;
		ViewHolder viewHolder;		
		HallItem item = (HallItem) getItem(position);
		
					
		if (convertView == null) {
			 view = inflater.inflate(R.layout.hall_item, null);
             viewHolder = new ViewHolder();
             
             viewHolder.title = (TextView) view.findViewById(R.id.txt_hall_title);
             viewHolder.content = (TextView) view.findViewById(R.id.txt_hall_content);
             viewHolder.time = (TextView) view.findViewById(R.id.txt_hall_time);
             viewHolder.avater = (ImageView) view.findViewById(R.id.img_hall_avater);
             viewHolder.icon = (ImageView) view.findViewById(R.id.img_hall_icon);
             viewHolder.iconFrame = (ImageView) view.findViewById(R.id.img_hall_icon_frame);
             
             view.setTag(viewHolder);
             imageViews.add(viewHolder.avater);
             imageViews.add(viewHolder.icon);
		} else {
			view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }			
		
		if (item != null) {
			 // Title and content are parsed as HTML so their markup renders as styled text;
			 // createTime is shown as is.
			 viewHolder.title.setText(Html.fromHtml(item.title));		
			 viewHolder.content.setText(Html.fromHtml(item.content)); 
			 viewHolder.time.setText(item.createTime);		
			 
			 setAvater(viewHolder.avater, item.leftImgUrl);
			 setAvater(viewHolder.icon, item.rightImgUrl);	
			 
			 // The frame copies whatever visibility setAvater left on the icon, so frame and
			 // picture show or hide together.
			 viewHolder.iconFrame.setVisibility(viewHolder.icon.getVisibility());
		}
				
		
		return view;
	}

	
	
	
}
