/*
 * Robolectric tests for the hall, main tab, city, friends and friend wall activities. Each test
 * seeds users, follows and diaries through the E9TestCase helpers, then builds the activity and
 * uses await to wait until background loads fill its adapters. Only then does it click views and
 * check which activity each click started and what extras that activity received. HallCase signs
 * in ann and adds bob before every test, and supplies clickRow to the discovery tests too.
 */
package cn.e9;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.e9.config.SysConfig;
import cn.e9.map.MyLocationManager;
import cn.e9.server.AccountApi;
import cn.e9.server.DiaryApi;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// What the hall and discovery tests share: two users, clicks on list rows.
abstract class HallCase extends E9TestCase {
	/**
	 * ann is the signed-in user whose views are tested; bob is another account that supplies
	 * content and relations.
	 */
	AccountApi.User ann, bob;

	@Before
	public void users() {
		ann = signIn("ann");
		bob = addUser("bob");
	}

	// clicks the row showing the item at index (after the refresh header) and returns what it started
	static Intent clickRow(Activity a, int listId, int index) {
		ListView l = (ListView) a.findViewById(listId);
		// The list's position counts its header views, but the id argument is the plain index, so
		// with one refresh header index 2 clicks position 3.
		l.performItemClick(null, index + l.getHeaderViewsCount(), index);
		// Robolectric returns null here when the click started nothing.
		return shadowOf(a).getNextStartedActivity();
	}
}

// The hall as home tab, the city, the friends lists, the friend wall.
public class HallTest extends HallCase {

	@Test
	public void hallFeedsRefreshFreshNewsAndRows() throws Exception {
		DiaryApi.Diary square = diary(bob, "广场上的日记");
		DiaryApi.Diary hidden = diary(bob, "只给自己");
		// Permission 2 keeps this diary out of the square, which is why the square below expects
		// three rows rather than four.
		hidden.permission = 2;
		AccountApi.User cat = addUser("cat");
		follow(ann, cat);
		DiaryApi.Diary near = diary(cat, "关注的人写的");
		near.lat = 39.9;
		near.lng = 116.4;
		diary(bob, "习惯日记").habitId = "7";
		// bob following ann is what the fresh-news counter is awaited to show as "1".
		follow(bob, ann);

		HallActivity h = Robolectric.buildActivity(HallActivity.class).setup().get();
		// Three rows, because the hidden diary is left out: the square, cat's and the habit diary.
		await(() -> h.adapters[0].getCount() == 3 && text(h, R.id.txt_hall_freshnum).equals("1"));
		// Rows come newest first (habit, then cat's, then square), so index 2 is the oldest, the
		// square diary.
		Intent row = clickRow(h, R.id.list_hall_square, 2);
		assertEquals(DiaryShowActivity.class.getName(), row.getComponent().getClassName());
		assertEquals(square.diaryId, row.getStringExtra(ID));
		// The square list sends type 3 to the diary page.
		assertEquals(3, row.getIntExtra("cn.e9.constant.IntentKeys.type", -1));

		click(h, R.id.btn_hall_follow);
		await(() -> h.adapters[1].getCount() == 1);
		// Switching tabs hides the square list and shows the follow list, which holds only the
		// diary of cat, whom ann follows.
		assertEquals(View.GONE, h.lists[0].getVisibility());
		click(h, R.id.btn_hall_habit);
		await(() -> h.adapters[3].getCount() == 1);
		assertEquals("习惯日记", h.adapters[3].getManager().getItem(0).content);
		// nearby: only the diary within 20 km of the fix
		Location fix = new Location("gps");
		fix.setLatitude(39.95);
		fix.setLongitude(116.45);
		// Feeding the fix straight to the location manager makes the nearby tab use it. It is
		// about 0.05° from cat's diary in each axis, roughly 7 km, so well inside 20 km.
		MyLocationManager.getLocationManager(h).onLocationChanged(fix);
		click(h, R.id.btn_hall_neighbor);
		await(() -> h.adapters[2].getCount() == 1);
		assertEquals("关注的人写的", h.adapters[2].getManager().getItem(0).content);

		click(h, R.id.btn_hall_square);
		// The new diary shows only after the refresh button reloads the square, taking it from 3
		// to 4 rows.
		diary(bob, "新的");
		click(h, R.id.btn_hall_refresh);
		await(() -> h.adapters[0].getCount() == 4);
		click(h, R.id.txt_hall_freshnum);
		assertEquals(FreshNewsActivity.class.getName(), started(h));
		click(h, R.id.btn_hall_city);
		assertEquals(CityActivity.class.getName(), started(h));
		// The search key is passed with a null event, so the hall acts on the key code alone.
		h.onKeyDown(KeyEvent.KEYCODE_SEARCH, null);
		assertEquals(SearchActivity.class.getName(), started(h));
	}

	@Test
	public void homeTabCityAndFriendsTabMessages() {
		MainTabActivity tab = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The home tab is current right after setup.
		assertEquals("home", tab.getTabHost().getCurrentTabTag());
		SysConfig.mainTabHandler.sendEmptyMessage(SysConfig.MSG_TO_FRIENDS_TAB);
		// sendEmptyMessage only queues; idling the main looper runs the handler before the tab is
		// checked.
		shadowOf(tab.getMainLooper()).idle();
		assertEquals("friends", tab.getTabHost().getCurrentTabTag());
		SysConfig.mainTabHandler.sendEmptyMessage(SysConfig.MSG_TO_CITY);
		shadowOf(tab.getMainLooper()).idle();
		// MSG_TO_CITY switches back to home and also starts CityActivity.
		assertEquals("home", tab.getTabHost().getCurrentTabTag());
		assertEquals(CityActivity.class.getName(), started(tab));

		CityActivity city = Robolectric.buildActivity(CityActivity.class).setup().get();
		int[] buttons = { R.id.btn_city_tofw, R.id.btn_city_toradio, R.id.btn_city_tohabit, R.id.btn_city_toneighbors };
		// The two arrays are parallel, so buttons[i] is expected to open opens[i].
		Class<?>[] opens = { FriendWallActivity.class, RadioActivity.class, HabitHallActivity.class, NeighborsActivity.class };
		for (int i = 0; i < 4; i++) {
			click(city, buttons[i]);
			assertEquals(opens[i].getName(), started(city));
		}
	}

	@Test
	public void friendsListsWithPaging() throws Exception {
		follow(ann, bob);
		follow(bob, ann);
		// With bob, ann has 23 fans, enough for a second page after the first 20.
		for (int i = 0; i < 22; i++)
			follow(addUser("fan" + i), ann);
		// The mail puts bob in the recent-contact list, adapters[0].
		mail(bob, ann);

		FriendsActivity f = Robolectric.buildActivity(FriendsActivity.class).setup().get();
		// Waiting on the fans list alone suffices to check the others, because the first page size
		// is 20.
		await(() -> f.adapters[2].getCount() == 20);
		assertEquals(1, f.adapters[0].getCount());
		assertEquals(1, f.adapters[1].getCount());
		assertEquals(20, f.adapters[3].getCount());
		assertEquals(bob.userId, f.adapters[1].getManager().getItem(0).userId);
		click(f, R.id.txt_friend_fans);
		assertEquals(View.VISIBLE, f.lists[2].getVisibility());
		assertEquals(View.GONE, f.lists[0].getVisibility());
		f.lists[2].OnListNeedLoadMore(false);
		// Loading more appends the remaining 3, making 23.
		await(() -> f.adapters[2].getCount() == 23);
		f.lists[3].OnListNeedLoadMore(false);
		await(() -> f.adapters[3].getCount() == 23);
		// the menu's refresh reloads the fans showing, back to their first page
		f.refresh();
		await(() -> f.adapters[2].getCount() == 20);
		// The refresh reloads only the visible list; the hidden adapters[3] keeps its second page.
		assertEquals(23, f.adapters[3].getCount());
		Intent row = clickRow(f, R.id.list_recent_contact, 0);
		assertEquals(PersonalActivity.class.getName(), row.getComponent().getClassName());
		assertEquals(bob.userId, row.getStringExtra(ID));
	}

	@Test
	public void friendWallSexThenPostAnImageDiary() throws Exception {
		DiaryApi.Diary d = diary(bob, "我的照片");
		d.diaryType = 2;
		// Only a diary flagged for the friend wall appears there; the plain one added next does
		// not, so the wall holds one item.
		d.friendWall = true;
		// bob's sex is set before the wall opens, which is when the sex chooser is expected to
		// show.
		bob.sex = "0";
		diary(bob, "不在墙上");

		FriendWallActivity w = Robolectric.buildActivity(FriendWallActivity.class).setup().get();
		await(() -> w.itemAdapter.getManager().getNum() == 1);
		View sex = w.findViewById(R.id.container_fw_sex);
		assertEquals(View.VISIBLE, sex.getVisibility());
		click(w, R.id.check_fw_male);
		// After both checks, female is the choice that gets saved, as "0".
		click(w, R.id.check_fw_female);
		click(w, R.id.btn_fw_next);
		await(() -> sex.getVisibility() == View.GONE);
		assertEquals("0", ann.sex);

		// The first item is fetched at the header count, past the list's header views.
		View cell = w.list.getAdapter().getView(w.list.getHeaderViewsCount(), null, w.list);
		assertEquals("我的照片", text(cell, R.id.txt_fw_content));
		((View) cell.findViewById(R.id.fw1)).performClick();
		assertEquals(d.diaryId, shadowOf(w).getNextStartedActivity().getStringExtra(ID));

		click(w, R.id.btn_fw_new);
		// The new-diary page is started for a result, so the wall can reload after a post.
		Intent post = shadowOf(w).getNextStartedActivityForResult().intent;
		NewDiaryActivity a = Robolectric.buildActivity(NewDiaryActivity.class, post).setup().get();
		click(a, R.id.btn_imgdiary_photo);
		Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
		// The camera is faked by writing a JPEG to the file the capture intent asked for.
		try (FileOutputStream out = new FileOutputStream(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			out.write(WriteDiaryTest.jpeg());
		}
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
		// ok() confirms the dialog that follows the photo result.
		ok();
		click(a, R.id.btn_diary_complete);
		await(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Handing RESULT_OK back to the wall makes it reload, so the new post shows as a second
		// item.
		shadowOf(w).receiveResult(post, Activity.RESULT_OK, null);
		await(() -> w.itemAdapter.getManager().getNum() == 2);
		// A diary posted from the wall is saved with the friend-wall flag set.
		assertTrue(server.diary.listOf(ann.userId).get(0).friendWall);
	}

	static String text(View v, int id) {
		// The view passed in can be an activity's content or a list cell built by an adapter.
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
