/*
 * Shows interaction messages as chat-style bubbles. Each item's isLeft flag picks the bubble
 * background and whether the row aligns left or right, and the bubble holds a title, a time and an
 * optional icon.
 */
package cn.e9.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.e9.R;
import cn.e9.model.InteractionItem;
import cn.e9.model.InteractionItemManager;

public class InteractionItemAdapter extends AvaterAdapter<InteractionItemManager> {

	static class ViewHolder {
		TextView title;
		ImageView icon;
		TextView time;
		View container;
	}
	
	public InteractionItemAdapter(Context context) {
		super(context);
		itemManager = new InteractionItemManager();
	}

	/**
	 * Overrides the inherited lookup to read directly from itemManager.
	 */
	@Override
	 public Object getItem(int position) {
		return itemManager.getItem(position);

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view ;
		ViewHolder viewHolder;		
		InteractionItem item = (InteractionItem) getItem(position);
		
					
		if (convertView == null) {
			 view = inflater.inflate(R.layout.interaction_item, null);
             viewHolder = new ViewHolder();
             
             viewHolder.title = (TextView) view.findViewById(R.id.txt_interaction_title);
             viewHolder.icon = (ImageView) view.findViewById(R.id.img_interaction_icon);
             
             viewHolder.time = (TextView) view.findViewById(R.id.txt_interaction_time);
             viewHolder.container = view.findViewById(R.id.interaction_item_container);
             
             view.setTag(viewHolder);
             imageViews.add(viewHolder.icon);
		} else {
			view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }			
		
		if (item != null) {
			// Both branches set background and gravity because a recycled row keeps the side of
			// the item it showed before; the cast needs interaction_item's root to be a
			// LinearLayout.
			if (item.isLeft) {
				viewHolder.container.setBackgroundResource(R.drawable.message1);
				((LinearLayout)view).setGravity(Gravity.LEFT );
			    
			} else {
				viewHolder.container.setBackgroundResource(R.drawable.message2);
				((LinearLayout)view).setGravity(Gravity.RIGHT );
			}
			
			viewHolder.title.setText(item.title);		
			 
			viewHolder.time.setText(item.createTime);		
			 
			// A null or empty icon URL hides the icon with INVISIBLE, which keeps its space in the
			// bubble; a recycled row gets VISIBLE back when its new item has an icon.
			if (item.iconUrl != null && item.iconUrl.length()> 0 ) {
				viewHolder.icon.setVisibility(View.VISIBLE);
				setAvater(viewHolder.icon, item.iconUrl);
			} else {
				viewHolder.icon.setVisibility(View.INVISIBLE);
			}
		}
				
		
		return view;
	}
	

	
	
}
