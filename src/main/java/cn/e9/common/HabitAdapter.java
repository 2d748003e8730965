/*
 * Binds habit data to list rows in one of three layouts, fixed by the type handed to the
 * constructor. TYPE_MY_HABIT shows one habit per row; the public-habit and diary types show two
 * cells per row. getCount and getView both branch on itemManager.getType(), so rows and item
 * lookups stay in step: in the paired modes row p shows items 2p and 2p+1. Each layout is inflated
 * once, its child views are cached in a holder kept in the root's tag, and those views are rebound
 * on every call.
 */
package cn.e9.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.e9.R;
import cn.e9.model.Habit;
import cn.e9.model.HabitDiary;
import cn.e9.model.HabitItemManager;

public class HabitAdapter extends AvaterAdapter<HabitItemManager> {
	
	/**
	 * Holder for a two-cell public row; index 0 is the row layout's first child (left cell) and
	 * index 1 its second, matching the loop in getPublicView.
	 */
	static class PublicViewHolder {
		View [] view = new View[2];
		TextView[] title = new TextView[2];
		TextView[] num = new TextView[2];
		TextView[] description = new TextView[2];
		ImageView [] img = new ImageView[2];
	}
	/**
	 * Holder for a single-habit row; the three bar views are segments of one progress bar sized by
	 * layout weights.
	 */
	static class MyViewHolder {
		TextView title;
		ImageView img;
		TextView today;
		ImageView todayImg;
		
		View complete ;
		View notcheckin ;
		View notcomplete ;
	}
	
	/**
	 * Holder for a two-cell diary row, indexed by column like PublicViewHolder.
	 */
	static class DiaryViewHolder {
		View[] view = new View[2];
		TextView [] name = new TextView[2];
		TextView [] time = new TextView[2];
		TextView [] content = new TextView[2];
		ImageView [] img = new ImageView[2];
		ImageView [] todayImg = new ImageView[2];
		
		View [] complete =  new View[2];
		View [] notcheckin =  new View[2];
		View [] notcomplete =  new View[2];
	}
	/**
	 * The type goes straight into HabitItemManager and is read back through getType(), so it
	 * decides the layout for the adapter's whole life.
	 */
	public HabitAdapter(Context context,int type) {
		super(context);
		itemManager = new HabitItemManager(type);
	}
	
	
	/**
	 * Counts rows, not items: in the paired modes an odd count rounds up, e.g. 5 items give 5/2+1
	 * = 3 rows, and the last row has an empty right cell.
	 */
	@Override
	public int getCount() {
		if (itemManager.getType() == HabitItemManager.TYPE_MY_HABIT)
			return itemManager.getNum();
		
		// two items per row for every other type
		return itemManager.getNum()%2 == 0 ?  itemManager.getNum()/2 :  itemManager.getNum()/2 +1;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (itemManager.getType() == HabitItemManager.TYPE_MY_HABIT) 
			return getMyView(position, convertView, parent);
		else  if (itemManager.getType() == HabitItemManager.TYPE_PUBLIC_HABIT) 
			return getPublicView(position, convertView, parent);
		else  if (itemManager.getType() == HabitItemManager.TYPE_HABIT_DIARY) 
			return getDiaryView(position, convertView, parent);
		return null;
	}
	
	private View getPublicView(int position, View convertView, ViewGroup parent) {
		View view = null; 
		Habit items[] = new Habit[2];
		
		for (int k=0;k<2;k++) {
			// Row position p reads items 2p and 2p+1; when a lookup yields null, that cell is
			// hidden further down.
			items[k] = (Habit)getItem(position * 2 + k);
		}
		
		final PublicViewHolder viewHolder ;
		
		 if (convertView == null) {
			 view = inflater.inflate(R.layout.habit_2item, null);
			 viewHolder = new PublicViewHolder();

			 for (int k=0;k<2;k++) {
				 // Cells are found by child index, so habit_2item's root must be a LinearLayout
				 // whose first two children are the left and right cells.
				 View tempView = ((LinearLayout)view).getChildAt(k);
				 
				 viewHolder.view[k] = tempView;
				 viewHolder.title[k] = (TextView) tempView.findViewById(R.id.txt_habit_title);
				 viewHolder.num[k] = (TextView) tempView.findViewById(R.id.txt_habit_num);
				 viewHolder.description[k] = (TextView) tempView.findViewById(R.id.txt_habit_description);
				 viewHolder.img[k] = (ImageView) tempView.findViewById(R.id.img_habit_photo);
				 imageViews.add(viewHolder.img[k]);
			 }
			 
			 // The holder sits on the row root while each item is tagged on its child cell, so the
			 // two tags never collide.
			 view.setTag(viewHolder);
		}else {
			view = convertView;
			viewHolder = (PublicViewHolder) view.getTag();
		}
		
    	 for (int k=0;k<2;k++) {
    		 if (items[k] != null) {
    			 // Visibility is restored here because a recycled row may have had this cell
    			 // hidden for an earlier short last row.
    			 viewHolder.view[k].setVisibility(View.VISIBLE);
	    		 // The habit is stored on the cell before the shared OnClickViewsInItem listener
	    		 // is attached, so the view that listener receives carries its habit.
	    		 viewHolder.view[k].setTag(items[k]);
	    		 viewHolder.view[k].setOnClickListener(OnClickViewsInItem);
	    				 
		    	 viewHolder.title[k].setText(items[k].title);		
		    	 // joinUserNum is converted to text explicitly; passing an int to setText would be
		    	 // read as a string resource id.
		    	 viewHolder.num[k].setText( Integer.toString(items[k].joinUserNum)  );
		    	 viewHolder.description[k].setText(items[k].description);

		    	 // A null or empty thumbnail URL falls back to the bundled habit_default picture
		    	 // instead of calling setAvater.
		    	 if (items[k].headImgTNUrl != null && items[k].headImgTNUrl.length() != 0 ) 
					setAvater(viewHolder.img[k], items[k].headImgTNUrl);
		    	 else {
		    		 viewHolder.img[k].setImageResource(R.drawable.habit_default);
		    	 }
    		 } else {
    			 // INVISIBLE rather than GONE keeps the empty cell's slot in the row layout.
    			 viewHolder.view[k].setVisibility(View.INVISIBLE);
    		 }
    	 }
    	return view;
	}


	private View getMyView(int position, View convertView, ViewGroup parent) {
		 View view = null; 
		 Habit item =  (Habit)getItem(position);
		 
		 MyViewHolder viewHolder ;

		 if (convertView == null) {
			 view = inflater.inflate(R.layout.habit_item_my, null);
			 viewHolder = new MyViewHolder();
			 viewHolder.title = (TextView) view.findViewById(R.id.txt_habit_title);
			 viewHolder.today = (TextView) view.findViewById(R.id.txt_habit_today);
			 viewHolder.img = (ImageView) view.findViewById(R.id.img_habit_photo);
			 imageViews.add(viewHolder.img);
			 viewHolder.todayImg = (ImageView) view.findViewById(R.id.img_habit_today);
			 viewHolder.complete = view.findViewById(R.id.view_habit_complete) ;
			 viewHolder.notcomplete = view.findViewById(R.id.view_habit_notcomplete) ;
			 viewHolder.notcheckin = view.findViewById(R.id.view_habit_notcheckin) ;
			 
			 view.setTag(viewHolder);
		}else {
			view = convertView;
			viewHolder = (MyViewHolder) view.getTag();
		}
		
    	 if (item != null) {
    		 viewHolder.title.setText(item.title);		
    		 
			if (item.headImgTNUrl != null && item.headImgTNUrl.length() != 0 ) 
				setAvater(viewHolder.img, item.headImgTNUrl);
			else {
				viewHolder.img.setImageResource(R.drawable.habit_default);
			}
    		 
    		// The today label appears only on the first row; it is set both ways because rows are
    		// recycled.
    		if ( position > 0) 
    			viewHolder.today.setVisibility(View.INVISIBLE); 
    		else 
    			viewHolder.today.setVisibility(View.VISIBLE); 
    		
    		 // "1", "0" and "-1" pick the completed, not-completed and not-checked-in icons; any
    		 // other value leaves the background as it was.
    		 if (item.todayStatus.equals("1")) {
     			viewHolder.todayImg.setBackgroundResource(R.drawable.habit_completed);
     		} else if (item.todayStatus.equals("0")) {
     			viewHolder.todayImg.setBackgroundResource(R.drawable.habit_notcompleted);
     		} else if (item.todayStatus.equals("-1")) {
     			viewHolder.todayImg.setBackgroundResource(R.drawable.habit_notcheckin);
     		}
    		 

    		 
    		 // Width 0 plus a weight lets the parent LinearLayout split its width by ratio: 0.5,
    		 // 0.25 and 0.25 give a half, a quarter and a quarter. Height is 15 pixels.
    		 LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(0, 15,item.CompleteRatio);
    		 
    		 viewHolder.complete.setLayoutParams(lp);
    		 
    		 lp =new LinearLayout.LayoutParams(0, 15,item.notCheckInRatio);
    		 viewHolder.notcheckin.setLayoutParams(lp);
    		 
    		 lp =new LinearLayout.LayoutParams(0, 15,item.notCompleteRatio);
    		 viewHolder.notcomplete.setLayoutParams(lp);
    	 }
		 
		
		return view;
	}


	private View getDiaryView(int position, View convertView, ViewGroup parent) {
		 View view = null; 
		 HabitDiary items[] = new HabitDiary[2];
		 
		 for (int k=0;k<2;k++) {
			 items[k] =  (HabitDiary)getItem(position * 2 + k);
		 }
		 
		 DiaryViewHolder viewHolder ;

		 if (convertView == null) {
			 view = inflater.inflate(R.layout.habit_diary_2item, null);
			 viewHolder = new DiaryViewHolder();			 

			 for (int k=0;k<2;k++) {
					 // habit_diary_2item must likewise be a LinearLayout with the two diary cells
					 // as its first children.
					 View tempView = ((LinearLayout)view).getChildAt(k);
					 viewHolder.view[k] = tempView ;
					 
					 viewHolder.name[k] = (TextView) tempView.findViewById(R.id.txt_habit_name);
					 viewHolder.time[k] = (TextView) tempView.findViewById(R.id.txt_habit_time);
					 viewHolder.content[k] = (TextView) tempView.findViewById(R.id.txt_habit_content);
					 viewHolder.img[k] = (ImageView) tempView.findViewById(R.id.img_habit_photo);
					 viewHolder.todayImg[k] = (ImageView) tempView.findViewById(R.id.img_habit_today);
					 
					 viewHolder.complete[k] =  tempView.findViewById(R.id.view_habit_complete) ;
					 viewHolder.notcomplete[k] =  tempView.findViewById(R.id.view_habit_notcomplete) ;
					 viewHolder.notcheckin[k] =  tempView.findViewById(R.id.view_habit_notcheckin) ;
					 
					 imageViews.add(viewHolder.img[k]);
			 }
			 
			 view.setTag(viewHolder);
		}else {
			view = convertView;
			viewHolder = (DiaryViewHolder) view.getTag();
		}
		 
		 for (int k=0;k<2;k++) {
    		 if (items[k] != null) {
    			 viewHolder.view[k].setVisibility(View.VISIBLE);
    			 viewHolder.view[k].setTag(items[k]);
    			 viewHolder.view[k].setOnClickListener(OnClickViewsInItem);
    			 
    			 viewHolder.name[k].setText(items[k].ownerName);		
    			 viewHolder.time[k].setText(items[k].createTime);
    			 viewHolder.content[k].setText(items[k].content);		
    			 
    			 setAvater(viewHolder.img[k], items[k].headImgTNUrl);
    			 
    			 if (items[k].todayStatus.equals("1")) {
    		 			viewHolder.todayImg[k].setBackgroundResource(R.drawable.habit_completed);
    		 	 } else if (items[k].todayStatus.equals("0")) {
 		 			viewHolder.todayImg[k].setBackgroundResource(R.drawable.habit_notcompleted);
     		 	 } else if (items[k].todayStatus.equals("-1")) {
     		 			viewHolder.todayImg[k].setBackgroundResource(R.drawable.habit_notcheckin);
     		 	 } 
    			 
    			 // Same weighted three-segment bar as in getMyView, but 20 pixels tall.
    			 LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(0, 20,items[k].CompleteRatio);
    			 
				 viewHolder.complete[k].setLayoutParams(lp);
				 
				 lp =new LinearLayout.LayoutParams(0, 20,items[k].notCheckInRatio);
	    		 viewHolder.notcheckin[k].setLayoutParams(lp);
	    		 
	    		 lp =new LinearLayout.LayoutParams(0, 20,items[k].notCompleteRatio);
	    		 viewHolder.notcomplete[k].setLayoutParams(lp);
	    		 
    		 } else {
    			 viewHolder.view[k].setVisibility(View.INVISIBLE);
    		 }
		 }
		return view;
	}
}
