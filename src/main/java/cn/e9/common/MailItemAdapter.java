/*
 * Binds mail entries into mail_item rows with a title, a left avatar and a right icon, greying the
 * title of mail already read.
 */
package cn.e9.common;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.e9.R;
import cn.e9.model.MailItem;
import cn.e9.model.MailItenManager;

public class MailItemAdapter extends AvaterAdapter<MailItenManager> {

	static class ViewHolder {
		TextView title;
		ImageView avater;
		ImageView icon;
	}
	
	public MailItemAdapter(Context context) {
		super(context);
		itemManager = new MailItenManager();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder viewHolder;
		MailItem item = (MailItem) getItem(position);
					
		// A row is inflated only when there is nothing to recycle; its views are cached in a
		// ViewHolder on the tag, and both images join the inherited imageViews list.
		if (convertView == null) {
			 view = inflater.inflate(R.layout.mail_item, null);
             viewHolder = new ViewHolder();
             
             viewHolder.title = (TextView) view.findViewById(R.id.txt_mail_title);

             viewHolder.avater = (ImageView) view.findViewById(R.id.img_mail_avater);
             viewHolder.icon = (ImageView) view.findViewById(R.id.img_mail_icon);
             
             view.setTag(viewHolder);
             imageViews.add(viewHolder.avater);
             imageViews.add(viewHolder.icon);
		} else {
			view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }			
		
		if (item != null) {
			 // Read mail gets grey (152,152,152) and unread gets near-black (10,10,10); both
			 // branches are needed because a recycled row keeps its last text colour.
			 if (item.isRead) 
				 viewHolder.title.setTextColor(Color.rgb(152, 152, 152));
			 else 
				 viewHolder.title.setTextColor(Color.rgb(10, 10, 10));  
			 
			 viewHolder.title.setText(item.title);		
			 
			 setAvater(viewHolder.avater, item.leftImgUrl);
			 setAvater(viewHolder.icon, item.rightImgUrl);				 
		}
				
		
		return view;
	}

	
	
	
}
