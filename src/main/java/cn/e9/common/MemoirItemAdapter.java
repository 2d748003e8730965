/*
 * Binds memoir entries into memoir_item rows showing HTML content, a creation time and one framed
 * picture. The from value is only passed on to MemoirItemManager.
 */
package cn.e9.common;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.e9.R;
import cn.e9.model.MemoirItem;
import cn.e9.model.MemoirItemManager;

public class MemoirItemAdapter extends AvaterAdapter<MemoirItemManager> {

	static class ViewHolder {
		TextView time;
		ImageView icon;
		ImageView iconFrame;
		TextView content;
	}
	
	public MemoirItemAdapter(Context context,int from) {
		super(context);
		itemManager = new MemoirItemManager(from);
		
		// Set in the constructor, so it applies from the first bind.
		goneIfNoPhoto = true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view ;
		ViewHolder viewHolder;	
		MemoirItem item = (MemoirItem) getItem(position);
		
					
		if (convertView == null) {
			 view = inflater.inflate(R.layout.memoir_item, null);
             viewHolder = new ViewHolder();
             
             viewHolder.content = (TextView) view.findViewById(R.id.txt_memoir_content);

             viewHolder.time = (TextView) view.findViewById(R.id.txt_memoir_time);
             viewHolder.icon = (ImageView) view.findViewById(R.id.img_memoir_icon);
             viewHolder.iconFrame = (ImageView) view.findViewById(R.id.img_memoir_icon_frame);
             
             view.setTag(viewHolder);
             imageViews.add(viewHolder.icon);
		} else {
			view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }			
		
		if (item != null) {
			 // Content is parsed as HTML and rendered as styled text.
			 viewHolder.content.setText(Html.fromHtml(item.content));				 
			 
			 viewHolder.time.setText(item.createTime);
			 
			 setAvater(viewHolder.icon, item.rightImgUrl);
			 
			 // The frame takes the visibility setAvater left on the icon, keeping frame and
			 // picture in step.
			 viewHolder.iconFrame.setVisibility(viewHolder.icon.getVisibility()); 
		}
				
		
		return view;
	}

	
	
	
}
