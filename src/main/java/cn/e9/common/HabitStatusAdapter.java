/*
 * Renders a fixed run of 30 day cells, each a square TextView coloured by a status string and
 * labelled month/day counted from a start date. status and startTime are set from outside: without
 * status every cell reads "-1" and shows white, and without startTime cells have no label.
 */
package cn.e9.common;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.e9.R;

import java.util.Calendar;

public class HabitStatusAdapter extends BaseAdapter {
	Context context;
	int width;
	
	String [] status;
	
	public static final int STATUS_NUM = 30;
	
	Calendar startTime;

	public HabitStatusAdapter(Context c) {
		context = c;
	}

	public int getCount() {
		return STATUS_NUM;
	}

	/**
	 * A missing array or out-of-range position yields "-1", so getView always gets a string.
	 */
	public Object getItem(int position) {
		if (status == null || position < 0 || position >= STATUS_NUM)
			return "-1";
		else 
			return status[position] ;
	}

	public long getItemId(int position) {
		return 0;
	}

	// one colored TextView per day, labelled month/day
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		
		String statusText = (String)getItem(position);
		if (convertView instanceof TextView) {
			tv = (TextView) convertView;
		} else {
			tv = new TextView(context);
			tv.setTextColor(context.getResources().getColor(R.color.darkgray));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);	
			tv.setGravity(Gravity.CENTER);
			
			// 31dp is converted to pixels with rounding: at density 1.5, 31*1.5+0.5 = 47.0 gives
			// 47 pixels per side.
			final float scale = context.getResources().getDisplayMetrics().density;
			tv.setLayoutParams(new AbsListView.LayoutParams( (int)(scale * 31.0 + 0.5),  (int)(scale * 31.0 + 0.5)));
		}

		// Only "1" (green) and "0" (red) get a colour; "-1" and any other value give white.
		if (statusText.equals("1")) {
			tv.setBackgroundColor(Color.GREEN); 
		}	
		else if (statusText.equals("0")) {
			tv.setBackgroundColor(Color.RED); 
		} else if (statusText.equals("-1")) {
			tv.setBackgroundColor(Color.WHITE); 
		} else {
			tv.setBackgroundColor(Color.WHITE);
		}
		if (startTime != null ) {
			// Cloned so that adding days never moves the shared startTime; a start of 30 Jan at
			// position 3 gives 2 Feb, labelled "2/2", with 1 added because getMonth is zero-based.
			Calendar tempTime = (Calendar) startTime.clone();
			tempTime.add(Calendar.DATE, position);
			tv.setText((tempTime.getTime().getMonth() + 1) + "/" + tempTime.getTime().getDate());
		}
		
		
		return tv;
	}

	public String[] getStatus() {
		return status;
	}

	public void setStatus(String[] status) {
		this.status = status;
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
