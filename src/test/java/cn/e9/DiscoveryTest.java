/*
 * Robolectric tests of the discovery screens against the test server, whose maps each test fills
 * directly before building an activity. A test then polls with await until replies, delivered
 * through the main looper, change the views. Fresh news is counted, paged, opened row by row and
 * ignored. The memoir is split by type and narrowed to one friend, search pages users and filters
 * diaries, and neighbours are filtered by the distance chosen on a sliding bar. channelAndHabit,
 * at and neighbours build shared fixtures, and titlesDrawn reads the text a shadow canvas
 * recorded.
 */
package cn.e9;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import cn.e9.common.SlidingBar;
import cn.e9.config.HostUrlConfig;
import cn.e9.config.SysConfig;
import cn.e9.map.MyLocationManager;
import cn.e9.server.AccountApi;
import cn.e9.server.DiaryApi;
import cn.e9.server.HabitApi;
import cn.e9.server.RadioApi;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// Fresh news, memoir, search, neighbours.
public class DiscoveryTest extends HallCase {

	@Test
	public void freshNewsPagedReadAndIgnoredAll() throws Exception {
		// Fresh news total 27: 22 follows, bob's mail, bob's comment on my diary, and bob's
		// collect of my diary, collect of my channel and joining of my habit; ann's comment on
		// bob's diary adds nothing.
		for (int i = 0; i < 22; i++)
			follow(addUser("fan" + i), ann);
		mail(bob, ann);
		DiaryApi.Diary mine = diary(ann, "我的日记");
		comment(bob, mine, "写得好");
		comment(ann, diary(bob, "他的"), "我自己的留言不算");
		// days ago, bob collected my diary and my channel; on the first day he joined my habit
		mine.collectors.put(bob.userId, TimeUnit.DAYS.toMillis(3));
		HabitApi.Habit h = channelAndHabit(bob, bob);

		FreshNewsActivity f = Robolectric.buildActivity(FreshNewsActivity.class).setup().get();
		// The first page holds 20 of the 27, while the counter shows the full total.
		await(() -> f.itemAdapter.getCount() == 20 && text(f, R.id.news_num).equals("27"));
		click(f, R.id.btn_bottom_middle);
		// With rows still unloaded, the middle button only warns, so the next page is loaded
		// before anything is ignored.
		assertTrue(dialogMessage().startsWith("还有未载入的新鲜事"));
		f.list.OnListNeedLoadMore(false);
		await(() -> f.itemAdapter.getCount() == 27);

		// the newest first: the comment on my diary, opened and marked read
		Intent row = clickRow(f, R.id.list_fresh, 0);
		assertEquals(DiaryShowActivity.class.getName(), row.getComponent().getClassName());
		// Opening a row lowers the unread count by one, from 27 to 26.
		assertEquals("26", text(f, R.id.news_num));
		await(() -> server.hall.read.get(ann.userId).size() == 1);
		// the hall counts the unread too; back on it after all are ignored, it shows none
		ActivityController<HallActivity> hall = Robolectric.buildActivity(HallActivity.class).setup();
		await(() -> text(hall.get(), R.id.txt_hall_freshnum).equals("26"));
		// With the opened comment gone from the list, row 0 is now the mail, which opens the
		// interaction screen and is also marked read.
		assertEquals(InteractionActivity.class.getName(), clickRow(f, R.id.list_fresh, 0).getComponent().getClassName());
		// the oldest three, each opened and marked read
		String[][] opens = { { DiaryShowActivity.class.getName(), ID, mine.diaryId },
				{ ChannelActivity.class.getName(), "cn.e9.constant.IntentKeys.owner", ann.userId },
				{ HabitDetailActivity.class.getName(), ID, h.habitId } };
		for (String[] o : opens) {
			// Each opened row leaves the list, so 25 rows remain and the oldest three sit one
			// after another at index 22, expected in the order diary, channel, habit.
			Intent i = clickRow(f, R.id.list_fresh, 22);
			// Class name and extra are joined so one assert checks both the screen and the id it
			// receives.
			assertEquals(o[0] + o[2], i.getComponent().getClassName() + i.getStringExtra(o[1]));
		}
		// One comment, one mail and three collects or joins: 1 + 1 + 3 = 5 read.
		await(() -> server.hall.read.get(ann.userId).size() == 5);

		click(f, R.id.btn_bottom_middle);
		assertEquals("确认忽略全部吗？", dialogMessage());
		ok();
		// After OK the list empties and the ignore button turns off, since nothing is left to
		// ignore.
		await(() -> text(f, R.id.news_num).equals("0"));
		assertEquals(0, f.itemAdapter.getCount());
		assertFalse(f.findViewById(R.id.btn_bottom_middle).isEnabled());
		// Pausing and resuming makes the hall ask the server for its count again, which should now
		// be 0.
		hall.pause().resume();
		await(() -> text(hall.get(), R.id.txt_hall_freshnum).equals("0"));

		click(f, R.id.btn_memoir);
		Intent memoir = shadowOf(f).getNextStartedActivity();
		assertEquals(MemoirActivity.class.getName(), memoir.getComponent().getClassName());
		// The memoir opens for the signed-in user, whose id travels in the id extra.
		assertEquals(ann.userId, memoir.getStringExtra(ID));
	}

	// ann's channel, collected by one user two days in, and her habit, joined by another on the first day
	private HabitApi.Habit channelAndHabit(AccountApi.User collector, AccountApi.User member) {
		RadioApi.Channel ch = new RadioApi.Channel();
		ch.channelId = server.newId();
		ch.ownerId = ann.userId;
		ch.description = "我的频道";
		ch.listeners.put(collector.userId, TimeUnit.DAYS.toMillis(2));
		server.radio.channels.put(ch.channelId, ch);
		HabitApi.Habit h = new HabitApi.Habit();
		h.habitId = server.newId();
		h.ownerId = ann.userId;
		h.title = "早起";
		// The habit member's value is 1L, while the channel listener above gets two days in
		// milliseconds.
		h.members.put(member.userId, 1L);
		server.habit.habits.put(h.habitId, h);
		return h;
	}

	@Test
	public void memoirMineByTypeAndWithAFriend() throws Exception {
		DiaryApi.Diary mine = diary(ann, "我的日记");
		comment(bob, mine, "写得好");
		mail(ann, bob);
		follow(bob, ann);
		AccountApi.User cat = addUser("cat");
		follow(ann, cat);
		// bob's collect of my diary is in the memoir; cat's collect of my channel and bob's joining my habit are not
		mine.collectors.put(bob.userId, TimeUnit.DAYS.toMillis(3));
		channelAndHabit(cat, bob);

		MemoirActivity m = start(MemoirActivity.class, ann.userId);
		// Six events in all, so the first list is awaited before the per-type counts are checked.
		await(() -> m.adapters[0].getCount() == 6);
		int[] perType = { 6, 2, 1, 1, 2 };
		// Type 0 is skipped because the await above has already checked it.
		for (int t = 1; t < 5; t++)
			assertEquals(perType[t], m.adapters[t].getCount());
		click(m, R.id.btn_memoir_comment);
		// Each type button shows its own list and hides the one before it; the comment tab is
		// lists[2].
		assertEquals(View.VISIBLE, m.lists[2].getVisibility());
		assertEquals(View.GONE, m.lists[0].getVisibility());
		Intent row = clickRow(m, R.id.list_memoir_comment, 0);
		assertEquals(DiaryShowActivity.class.getName(), row.getComponent().getClassName());
		click(m, R.id.btn_memoir_friend);
		assertEquals(PersonalActivity.class.getName(), clickRow(m, R.id.list_memoir_friend, 0).getComponent().getClassName());

		// with bob: only what happened between us, his diaries and friends hidden
		MemoirActivity withBob = start(MemoirActivity.class, bob.userId);
		// With bob only four events remain, and the diary and friend tabs are hidden.
		await(() -> withBob.adapters[0].getCount() == 4);
		assertEquals(View.GONE, withBob.findViewById(R.id.btn_memoir_diary).getVisibility());
		assertEquals(View.GONE, withBob.findViewById(R.id.btn_memoir_friend).getVisibility());

		// Built with no id extra, the memoir shows params_error in a dialog, and the controller is
		// destroyed afterwards.
		ActivityController<MemoirActivity> none = Robolectric.buildActivity(MemoirActivity.class).setup();
		assertEquals(m.getString(R.string.params_error), dialogMessage());
		none.destroy();
	}

	@Test
	public void searchPeopleDiariesAndMine() throws Exception {
		// Twenty-two users match the keyword, so the user search needs a second page.
		for (int i = 0; i < 22; i++)
			addUser("明" + i);
		diary(bob, "明天见");
		diary(ann, "明月");
		diary(ann, "无关");
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText edit = (EditText) s.findViewById(R.id.edit_search);

		// A keyword of only spaces counts as empty and is rejected before any request.
		edit.setText("  ");
		click(s, R.id.btn_search_nick);
		assertEquals(s.getString(R.string.keyword_empty), ShadowToast.getTextOfLatestToast());

		edit.setText("明");
		click(s, R.id.btn_search_nick);
		await(() -> s.adapterUser.getCount() == 20 && s.userList.getVisibility() == View.VISIBLE);
		s.userList.OnListNeedLoadMore(false);
		await(() -> s.adapterUser.getCount() == 22);
		assertEquals(PersonalActivity.class.getName(), clickRow(s, R.id.list_search_user, 0).getComponent().getClassName());

		click(s, R.id.btn_search_diary);
		// Only 明天见 and 明月 match; 无关 does not. Switching tabs hides and clears the user results.
		await(() -> s.adapterDiary.getCount() == 2);
		assertEquals(View.GONE, s.userList.getVisibility());
		assertEquals(0, s.adapterUser.getCount());
		click(s, R.id.btn_search_my_diary);
		// Only 明月 is both mine and a match.
		await(() -> s.adapterMyDiary.getCount() == 1);
		Intent row = clickRow(s, R.id.list_search_my_diary, 0);
		// listOf gives newest first; diary() makes 无关 later than 明月, so index 1 is 明月.
		assertEquals(server.diary.listOf(ann.userId).get(1).diaryId, row.getStringExtra(ID));

		edit.setText("没有的词");
		// A keyword with no matches still shows the diary list but toasts no_search_result.
		click(s, R.id.btn_search_diary);
		await(() -> s.diaryList.getVisibility() == View.VISIBLE);
		assertEquals(s.getString(R.string.no_search_result), ShadowToast.getTextOfLatestToast());
	}

	// a user whose last position is lat, 116.4
	void at(AccountApi.User u, double lat) {
		// The longitude is always 116.4, so distance depends only on latitude, about 111 km per
		// degree.
		server.diary.positions.put(u.userId, new double[] { lat, 116.4 });
	}

	// the device's fix at 39.9, 116.4; my profile fetched
	NeighborsActivity neighbours() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		// The fix goes straight into the app's location manager, so no provider has to be
		// shadowed.
		MyLocationManager.getLocationManager(RuntimeEnvironment.getApplication()).onLocationChanged(fix);
		NeighborsActivity n = Robolectric.buildActivity(NeighborsActivity.class).setup().get();
		// The profile name showing means the first reply has arrived.
		await(() -> text(n, R.id.txt_personal_name).equals("ann"));
		return n;
	}

	@Test
	public void neighboursWithinTheChosenDistanceOfAFix() throws Exception {
		// Roughly 1.1 km for bob, 12 km and 40 km for the two named users, and under 0.3 km for
		// the 22 near ones. hidden is close but has positionPermission off.
		at(bob, 39.91);
		at(addUser("twelve km"), 40.01);
		at(addUser("forty km"), 40.26);
		AccountApi.User hidden = addUser("hidden");
		at(hidden, 39.91);
		hidden.positionPermission = false;
		for (int i = 0; i < 22; i++)
			at(addUser("near" + i), 39.9001 + i * 0.0001);

		NeighborsActivity n = neighbours();
		// the screen draws the bar's 5km / 20km / 50km labels
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		n.getWindow().getDecorView().draw(canvas);
		Set<String> drawn = new HashSet<>();
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
			drawn.add(shadowOf(canvas).getDrawnTextEvent(i).text);
		assertTrue(drawn.containsAll(Arrays.asList("5km", "20km", "50km")));
		// its arrows show their word, and the middle label reads in the column between them
		ImageButton left = n.findViewById(R.id.btn_startup_login), right = n.findViewById(R.id.btn_startup_reg);
		// The bar is split into three equal columns; each arrow must stay within its outer column.
		int column = n.findViewById(R.id.slidingbar_neighbor).getWidth() / 3;
		assertEquals(48, left.getDrawable().getIntrinsicWidth());
		assertEquals(48, right.getDrawable().getIntrinsicWidth());
		assertTrue(left.getRight() <= column && right.getLeft() >= 2 * column);
		// 20 km: bob, twelve km and the 22 near, a page of 20
		await(() -> n.itemAdapter.getManager().getNum() == 20);
		n.list.OnListNeedLoadMore(false);
		await(() -> n.itemAdapter.getManager().getNum() == 24);
		// The fix was sent as ann's position; the delta is 0 because the values pass through
		// unchanged.
		assertArrayEquals(new double[] { 39.9, 116.4 }, server.diary.positions.get(ann.userId), 0);

		// The left arrow steps down to 5 km: bob and the 22 near ones, 23 in all.
		click(n, R.id.btn_startup_login);
		await(() -> n.distance == 5000 && n.itemAdapter.getManager().getNum() == 20);
		n.list.OnListNeedLoadMore(false);
		await(() -> n.itemAdapter.getManager().getNum() == 23);
		// the bar wraps round from 5 km to 50 km: one request, whose reply can't race another's
		click(n, R.id.btn_startup_login);
		await(() -> n.distance == 50000 && n.itemAdapter.getManager().getNum() == 20);
		n.list.OnListNeedLoadMore(false);
		// At 50 km forty km joins too: 23 + 2 = 25.
		await(() -> n.itemAdapter.getManager().getNum() == 25);
	}

	// the titles a view draws within its width, in order
	static List<String> titlesDrawn(View v) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		v.draw(canvas);
		List<String> drawn = new ArrayList<>();
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
			if (shadowOf(canvas).getDrawnTextEvent(i).x >= 0 && shadowOf(canvas).getDrawnTextEvent(i).x < v.getWidth())
				drawn.add(shadowOf(canvas).getDrawnTextEvent(i).text);
		return drawn;
	}

	@Test
	public void slidingBarMadeInCodeDrawsItsTitlesOnBothEdges() {
		SlidingBar bar = new SlidingBar(RuntimeEnvironment.getApplication());
		bar.setOnTitleChangedListener(title -> { });
		for (String t : new String[] { "a", "b", "c" })
			bar.addTitle(t);
		FrameLayout frame = new FrameLayout(RuntimeEnvironment.getApplication());
		// The bar is added in code and given a 480×48 size by a manual measure and layout, since
		// no window lays it out.
		frame.addView(bar, 480, 48);
		frame.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
		frame.layout(0, 0, 480, 48);
		assertEquals(Arrays.asList("a", "b", "c"), titlesDrawn(frame));
		// two columns, stepped right to the strip's last title: the first follows it on the right
		bar.setColumnNum(2);
		bar.toRight();
		bar.toRight();
		assertEquals(Arrays.asList("c", "a"), titlesDrawn(frame));
	}

	@Test
	public void neighboursNoneOrPositionOff() throws Exception {
		// At latitude 41 bob is about 122 km away, beyond every distance the bar offers.
		at(bob, 41);
		NeighborsActivity n = neighbours();
		await(() -> n.getString(R.string.no_neighbors).equals(ShadowToast.getTextOfLatestToast()));
		// the network fails: a retry is offered
		HostUrlConfig.setHostUrl("http://127.0.0.1:1");
		click(n, R.id.btn_startup_reg);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& n.getString(R.string.network_error).equals(dialogMessage()));
		HostUrlConfig.setHostUrl(server.url());

		// The flag is read while the screen is set up, so it is restored at once, before the
		// assertions.
		SysConfig.POS_ENABLE = false;
		NeighborsActivity off = Robolectric.buildActivity(NeighborsActivity.class).setup().get();
		SysConfig.POS_ENABLE = true;
		assertEquals(off.getString(R.string.diary_pos_disable), dialogMessage());
		ok();
		// OK on the dialog opens the settings screen and closes this one.
		assertEquals(SysConfigActivity.class.getName(), started(off));
		assertTrue(off.isFinishing());
	}
}
