/*
 * A RelativeLayout used as a drop-down panel: a separate controller view toggles it between
 * VISIBLE and GONE and mirrors that state in its own selected flag. A touch that ends inside the
 * panel, is cancelled, or lands outside it closes the panel again.
 */
package cn.e9.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class MenuToolbar  extends RelativeLayout{
	
	private View controller ;
	
	public void setController(View view) {
		controller = view;
		
		if (controller != null) {
			this.controller.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if (MenuToolbar.this.getVisibility() == View.GONE ) {
						MenuToolbar.this.setVisibility(View.VISIBLE);
						MenuToolbar.this.controller.setSelected(true);
					}
					else {
						MenuToolbar.this.setVisibility(View.GONE);
						MenuToolbar.this.controller.setSelected(false);
					}
					
				}
			});	
		}
		

	}

	public MenuToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MenuToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MenuToolbar(Context context) {
		super(context);	
	}	

	/**
	 * Children get each event first, then the panel hides on up, cancel or outside. Returning true
	 * claims every touch sequence, so the panel keeps receiving the later events of a gesture.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev){
		super.dispatchTouchEvent(ev);
		
		if  (ev.getAction() == MotionEvent.ACTION_CANCEL  || ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_OUTSIDE   )
		{
			setVisibility(View.GONE);
			if (controller != null) {
				controller.setSelected(false);
			}
		}
		return true;
	}
 
}
