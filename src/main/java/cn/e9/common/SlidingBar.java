/*
 * Horizontal title carousel: titles are laid out one per column across the view, the centred one
 * is drawn largest and opaque, and the rest shrink and fade with distance. A pixel offset,
 * scrollX, is the shared state: the arrow buttons and swipes on the transparent strip between them
 * change it, ScrollToX wraps it into range and redraws, and ComputeX turns it into a title index,
 * updates the dot indicator and notifies the listener. The listener has to be registered before
 * the first button press, swipe or setTitle call, because ComputeX calls it without a null check.
 * A shift value rotates which title text appears at each column.
 */
package cn.e9.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.e9.R;

import java.util.ArrayList;

public class SlidingBar extends RelativeLayout 
{
	/**
	 * Receives the index of the centred title, after shift has been applied, each time ComputeX
	 * runs.
	 */
	public interface OnTitleChangedListener
	{
		public void OnTitleChanged(int title);
	}
	
	Context context;
	
	ImageButton btnLeft, btnRight;
	private OnTitleChangedListener listener;
	
	private ArrayList<String> titles = new ArrayList<String>();

	/**
	 * Number of columns the view width is split into; every position calculation divides by
	 * getWidth() / columnNum, so it must stay positive.
	 */
	private int columnNum = 3;

	/**
	 * Pixel offset of the title strip; title i sits in the centre when scrollX equals (i - 1)
	 * column widths, so 0 centres title 1.
	 */
	private int scrollX = 0;
	/**
	 * lastX is the previous move position, while downX and downScrollX record where the gesture
	 * started so that a short swipe can be undone.
	 */
	private float lastX, downX;
	private int downScrollX;
	private final int MAX_FONT_SIZE = 18;
	private final int MIN_FONT_SIZE = 10;
	private boolean isFixed = false;
	/**
	 * Index of the centred title with shift applied; it starts at 1 to match a scrollX of 0.
	 */
	private int currentTitle = 1;
	/**
	 * Rotation added to every title index before it is drawn or reported.
	 */
	private int shift = 0;

	/**
	 * Row of dot indicators, one per title, hidden until there are at least three titles.
	 */
	LinearLayout pageControl;
	
	public SlidingBar(Context context) 
	{
		super(context);
		// Set before addControls, which builds every child from this field.
		this.context = context;
		addControls();
	}

	public SlidingBar(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context = context;
		addControls();
	}

	private void addControls()
	{
		// RelativeLayout is a ViewGroup and would otherwise skip onDraw, where the titles are
		// painted.
		setWillNotDraw(false);
		btnLeft = new ImageButton(context);
		// The ids let the touch strip's LEFT_OF and RIGHT_OF rules below refer to the two buttons.
		btnLeft.setId(R.id.btn_startup_login);
		btnLeft.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		btnLeft.setImageResource(R.drawable.button_left);
		btnLeft.setBackgroundColor(android.graphics.Color.TRANSPARENT);

		RelativeLayout.LayoutParams left = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		left.addRule(RelativeLayout.CENTER_VERTICAL, 1);
		left.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
		btnLeft.setLayoutParams(left);
		btnLeft.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Moving one column to the left centres the previous title; ComputeX then reports
				// it.
				int width = getWidth() / columnNum;
				scrollX -= width;
				ScrollToX();
				ComputeX();
			}
		});
		
		btnRight = new ImageButton(context);
		btnRight.setId(R.id.btn_startup_reg);
		btnRight.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		btnRight.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		btnRight.setImageResource(R.drawable.button_right);

		RelativeLayout.LayoutParams right = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		right.addRule(RelativeLayout.CENTER_VERTICAL, 1);
		right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		btnRight.setLayoutParams(right);
		btnRight.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Mirror of the left button: one column to the right centres the next title.
				int width = getWidth() / columnNum;
				scrollX += width;
				ScrollToX();
				ComputeX();
			}

		});

		pageControl = new LinearLayout(this.context);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		param.bottomMargin = 3;
		pageControl.setLayoutParams(param);
		pageControl.setVisibility(View.GONE);
		
		// Transparent strip between the two buttons that takes all swipe input; it is added last,
		// so it is the top child.
		View view = new View(context);
		RelativeLayout.LayoutParams vi = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		vi.addRule(RelativeLayout.LEFT_OF, btnRight.getId());
		vi.addRule(RelativeLayout.RIGHT_OF, btnLeft.getId());
		view.setLayoutParams(vi);
		view.setBackgroundResource(R.drawable.transparent_background);
		view.setOnTouchListener(OnTouchView);
		
		addView(btnLeft);
		addView(btnRight);
		addView(pageControl);
		addView(view);
	}
	

	public void addTitle(String title) {
		titles.add(title);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = 2;
		layoutParams.rightMargin = 2;
		ImageView pageIndicator = new ImageView(context);
		pageIndicator.setLayoutParams(layoutParams);
		pageControl.addView(pageIndicator);
		
		// With three or more titles the middle dot is lit; for example, five titles light dot 2,
		// which matches setPage(currentTitle + (size - 3) / 2) for the initial currentTitle of 1.
		if (titles.size() >= 3) 
		{
			setPage(titles.size() / 2);
			pageControl.setVisibility(VISIBLE);
		}
	}

	private void setPage(int current)
	{
		// Indices past the last dot wrap round to the first ones.
		if (current > titles.size() - 1)
			current -= titles.size();
		for (int i = 0; i < pageControl.getChildCount(); i++)
		{
			ImageView pageIndicator = (ImageView) pageControl.getChildAt(i);
			if (i != current)
				pageIndicator.setImageResource(R.drawable.ring_select);
			else
				pageIndicator.setImageResource(R.drawable.ring_selected);
		}
	}
	
	public void setOnTitleChangedListener(OnTitleChangedListener listener) 
	{
		this.listener = listener;
	}
	
	/**
	 * Snaps scrollX to a whole number of columns, rounding to the nearer multiple: with a column
	 * width of 100, 130 becomes 100, 170 becomes 200 and -170 becomes -200, the last two using the
	 * sign of scrollX to move away from zero.
	 */
	private void CorrectScrollX() 
	{
		int w = getWidth() / columnNum;
		if (scrollX % w != 0) 
		{
			Log.d("9E", "need correct x");
			if (Math.abs(scrollX % w) < w / 2) 
			{
				scrollX -= scrollX % w;
			} 
			else 
			{
				scrollX += (w - Math.abs(scrollX % w))
						* (scrollX / Math.abs(scrollX));
			}
		}
	}
	
	public void ScrollToX() 
	{
		// Full strip width; an offset more than one strip past zero is brought back by one strip,
		// and the three copies drawn in onDraw keep the jump invisible.
		final int width = getWidth() / columnNum * titles.size();
		if (scrollX > width)
			scrollX -= width;
		else if (scrollX < -width)
			scrollX += width;

		invalidate();
	}

	public void ComputeX() 
	{
		final int columnWidth = getWidth() / columnNum;
		// The centred column index; for example, column width 100 and scrollX 200 give 3, before
		// shift and wrap-around.
		int title =scrollX / columnWidth + 1;
		title = getShiftValue(title);
		// getShiftValue can still return a negative remainder when the index was below minus the
		// title count, so the count is added once more.
		if (title < 0)
		{
			title += titles.size();
		}
		currentTitle = title;
		// The offset lines the dot row up with the titles, as in addTitle.
		setPage(currentTitle + (titles.size() - 3) / 2);
		listener.OnTitleChanged(title);
	}

	public void setTitle(int title)
	{
		if (title < 0)
			title += titles.size();
		// Converts the index to the scrollX that centres it: with five titles, title 2 gives 1, so
		// scrollX becomes one column width, from which ComputeX gets 2 back before shift.
		title = title % titles.size() - 1;
		final int columnWidth = getWidth() / columnNum;
		scrollX = title * columnWidth;
		invalidate();
		ComputeX();
	}
	
	public void toRight()
	{
		btnRight.performClick();
	}
	
	public void toLeft()
	{
		btnLeft.performClick();
	}
	
	/**
	 * Adds shift and wraps into 0..size-1, adding the size once for negatives; for example, size
	 * 5, shift 2 and index 4 give 1.
	 */
	private int getShiftValue(int index)
	{
		index += shift;
		if (index < 0)
			index += titles.size();
		return index % titles.size();
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		if (titles == null || titles.size() <= 0)
			return;
		float scale = getContext().getResources().getDisplayMetrics().density;
		final int width = getWidth();
		final int columnWidth = width / columnNum;
		Paint p = new Paint();

		p.setAntiAlias(true);
		p.setTextAlign(Paint.Align.CENTER);
		p.setColor(getResources().getColor(R.color.white));

		// Three copies of the strip, one strip-width apart, so titles stay visible when scrollX
		// has wrapped past either end.
		for (int k = -1; k < 2; k++) 
		{
			for (int i = 0; i < titles.size(); i++) 
			{
				int x = columnWidth / 2 + columnWidth * i + k
						* columnWidth * titles.size();
				x -= scrollX;
				// Distance from the view centre, capped at one column, so titles further out all
				// get the minimum style.
				int d = Math.abs(width / 2 - x);
				if (d > columnWidth)
					d = columnWidth;

				// Size falls linearly from 18 at the centre to 10 one column away, and alpha falls
				// from 255 to 0 with it; for example, column width 100 and distance 50 give size
				// 14 and alpha 127.
				int size = MAX_FONT_SIZE - d * 8 / columnWidth;

				int alpha = (size - MIN_FONT_SIZE) * 255 / 8;
				p.setAlpha(alpha);
				// Sizes and the 28 baseline are in dp, converted to pixels with rounding.
				p.setTextSize((int) (size * scale + 0.5));
				canvas.drawText(titles.get(getShiftValue(i)), x, (int) (28 * scale + 0.5), p);
			}
		}
		super.onDraw(canvas);
	}

	private OnTouchListener OnTouchView = new OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event) 
		{
			// Touches are still consumed while fixed, so nothing beneath the strip receives them.
			if (isFixed)
				return true;
			switch (event.getAction()) 
			{
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				downX = lastX;
				downScrollX = scrollX;
				break;
			case MotionEvent.ACTION_MOVE:
				// Once the finger is more than one column from where it went down, further moves
				// are ignored, so a drag never shifts the strip past one column.
				if (Math.abs(downX - event.getX()) > getWidth() / columnNum)
					break;
				final float deltaX = event.getX() - lastX;
				lastX = event.getX();
				scrollX -= deltaX;
				ScrollToX();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				int movex = (int) (event.getX() - downX);
				// A release beyond a third of a column moves exactly one column against the
				// finger's direction, so swiping right centres the previous title; with column
				// width 100 the threshold is 33 pixels. A shorter move restores the starting
				// offset without notifying the listener.
				if (Math.abs(movex) > getWidth() / columnNum / 3) 
				{
					scrollX = downScrollX - getWidth() / columnNum * movex / Math.abs(movex);
					CorrectScrollX();
					ScrollToX();
					ComputeX();
				} 
				else 
				{
					scrollX = downScrollX;
					ScrollToX();
				}
				break;
			}

			return true;
		}
	};
	
	/**
	 * Only stores the value; it does not redraw or recompute the current title.
	 */
	public void setColumnNum(int columnNum)
	{
		this.columnNum = columnNum;
	}
	
	public int getColumnNum()
	{
		return columnNum;
	}
	
	/**
	 * Fixed mode hides the arrows and dots and makes the touch strip ignore input.
	 */
	public void setFixed(boolean isFixed)
	{
		this.isFixed = isFixed;
		if (isFixed)
		{
			btnLeft.setVisibility(GONE);
			btnRight.setVisibility(GONE);
			pageControl.setVisibility(GONE);
		}
		else
		{
			btnLeft.setVisibility(VISIBLE);
			btnRight.setVisibility(VISIBLE);
			pageControl.setVisibility(VISIBLE);
		}
	}
	
	public boolean isFixed()
	{
		return isFixed;
	}

	/**
	 * Only currentTitle and the dots are updated here; the listener is not called and the view is
	 * not redrawn.
	 */
	public void setShift(int shift)
	{
		// currentTitle is already shifted: the old shift is taken off before the new one goes on.
		currentTitle -= this.shift;
		this.shift = shift;
		currentTitle = getShiftValue(currentTitle);
		setPage(currentTitle + (titles.size() - 3) / 2);
	}
}
