/*
 * Builds a 30-row adapter and shows it in a RefreshableListView with reverse set. It scrolls to
 * the last row, then uses drag() to send touch gestures. A short upward pull must not call
 * startRefresh and must leave the last row visible. A longer pull must call startRefresh and leave
 * the list refreshing. Only startRefresh is recorded, in a one-element array so the anonymous
 * listener can write to it.
 */
package cn.e9.common;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import cn.e9.network.NetWork;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The list in reverse mode, the newest rows last and the refresh bar at the end, which no screen sets yet.
@RunWith(RobolectricTestRunner.class)
public class RefreshableListViewTest {
	RefreshableListView list;

	/**
	 * Sends DOWN at the first y, a MOVE for every y including the first, and UP at the last, all
	 * at x 100 with zero timestamps. It then runs the main looper for 100 ms so that posted
	 * scrolls and animations finish before the asserts.
	 */
	void drag(int... ys) {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		for (int y : ys)
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void reverseListPulledUpAtItsEndRefreshes() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		InteractionItemAdapter adapter = new InteractionItemAdapter(a);
		JSONArray items = new JSONArray();
		for (int i = 0; i < 30; i++)
			items.put(new JSONObject().put("isLeft", false).put("interactionType", 1).put("title", "m" + i).put("url", "")
					.put("createTime", "").put("iconUrl", "").put("interactionId", "" + i));
		adapter.parse(new JSONObject().put("hasMoreItems", false).put("moreItemsText", "").put("moreItemsUrl", "").put("items", items));
		boolean[] refreshed = { false };
		list = new RefreshableListView(a);
		list.reverse = true;
		list.initList(true, a, adapter, new RefreshableListView.RefreshableListListener() {
			public void loadMoreSucess(String content, View view) {
			}

			public void startLoadMore(NetWork net, View view) {
			}

			public void refreshSucess(String content, View view) {
			}

			public void startRefresh(NetWork net, View view) {
				refreshed[0] = true;
			}
		});
		a.setContentView(list);
		// Layout must run before the first visible position is read; the assert then confirms the
		// drags really start from the end of the list.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(list.getFirstVisiblePosition() > 0);
		// a short pull springs back, leaving the end in view
		drag(500, 470);
		assertFalse(refreshed[0]);
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		// a long one refreshes
		drag(500, 450, 380);
		assertTrue(refreshed[0] && list.isRefreshing());
	}
}
