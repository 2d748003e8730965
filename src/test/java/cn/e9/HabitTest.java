/*
 * Tests of habits through the app's screens against the test server: the hall's five tabs,
 * creating and editing a habit with or without a picture, the detail screen, and a habit diary
 * that counts as a check-in. Habits are placed directly in the server's map, with members mapped
 * to the epoch day they joined. A screen's result is handed back to its caller with receiveResult,
 * so the caller's reaction can be checked.
 */
package cn.e9;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.e9.common.HabitAvatarItemAdapter;
import cn.e9.model.Habit;
import cn.e9.server.AccountApi;
import cn.e9.server.HabitApi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The habit hall, creating and editing a habit, its detail, writing a habit diary.
public class HabitTest extends E9TestCase {
	/**
	 * Members and check-ins are keyed by epoch day, so this is today's key.
	 */
	static final long TODAY = LocalDate.now().toEpochDay();

	HabitApi.Habit habit(AccountApi.User owner, String title) {
		HabitApi.Habit h = new HabitApi.Habit();
		h.habitId = server.newId();
		h.ownerId = owner.userId;
		h.title = title;
		h.description = "";
		// The owner is always a member from today.
		h.members.put(owner.userId, TODAY);
		server.habit.habits.put(h.habitId, h);
		return h;
	}

	static HabitDetailActivity open(HabitApi.Habit h) throws Exception {
		HabitDetailActivity d = start(HabitDetailActivity.class, h.habitId);
		// The title showing means the detail reply has arrived.
		await(() -> h.title.equals(text(d, R.id.txt_habit_title)));
		return d;
	}

	static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void habitHallTabsOpenHabitsAndCreate() throws Exception {
		AccountApi.User me = signIn("me"), bob = addUser("bob");
		HabitApi.Habit early = habit(bob, "早起"), run = habit(me, "跑步"), read = habit(bob, "读书");
		early.members.put(addUser("c").userId, TODAY);
		early.members.put(addUser("d").userId, TODAY);
		read.members.put(me.userId, TODAY - 40);
		run.followers.add(me.userId);
		HabitHallActivity a = Robolectric.buildActivity(HabitHallActivity.class).setup().get();
		String[] firsts = { "跑步", "读书", "早起", "读书", "跑步" };
		// Expected first title and row count per tab, in the order of tabs; early has three
		// members, bob, c and d.
		int[] counts = { 1, 1, 3, 3, 1 }, tabs = { R.id.btn_habit_inprogress, R.id.btn_habit_completed,
				R.id.btn_habit_popular, R.id.btn_habit_recent, R.id.btn_habit_follow };
		for (int i = 0; i < 5; i++) {
			// k is a final copy so the lambda can capture the loop index.
			final int k = i;
			click(a, tabs[i]);
			await(() -> a.adapters[k].getManager().getNum() == counts[k]);
			assertEquals(firsts[i], ((Habit) a.adapters[i].getManager().getItem(0)).title);
			assertEquals(View.VISIBLE, a.lists[i].getVisibility());
		}

		// Position 1 of the in-progress list opens run, checked by the id extra only.
		a.lists[0].performItemClick(null, 1, 0);
		assertEquals(run.habitId, shadowOf(a).getNextStartedActivity().getStringExtra(ID));
		((ViewGroup) a.adapters[2].getView(0, null, a.lists[2])).getChildAt(0).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(HabitDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(early.habitId, detail.getStringExtra(ID));
		click(a, R.id.btn_habit_create);
		assertEquals(CreateHabitActivity.class.getName(), started(a));
	}

	@Test
	public void createHabitWithPictureOpensItsDetail() throws Exception {
		signIn("me");
		CreateHabitActivity c = Robolectric.buildActivity(CreateHabitActivity.class).setup().get();
		assertEquals("创建习惯", text(c, R.id.txt_habit_title));
		click(c, R.id.btn_create_habit);
		// The title is checked before the content; each missing field gets its own toast.
		assertEquals(c.getString(R.string.blank_title), ShadowToast.getTextOfLatestToast());
		type(c, R.id.edit_habit_title_create, "跑步");
		click(c, R.id.btn_create_habit);
		assertEquals(c.getString(R.string.blank_content), ShadowToast.getTextOfLatestToast());
		type(c, R.id.edit_habit_content_create, "每天五公里");
		click(c, R.id.btn_habit_img_create);
		// The first item of the picture dialog is chosen, and a real PNG comes back as the result.
		choose(0);
		Intent pick = shadowOf(c).getNextStartedActivityForResult().intent;
		shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(new File(c.getCacheDir(), "h.png"))));
		ok();
		// Choosing a picture uploads nothing; the habit is created only on the create button.
		assertTrue(server.habit.habits.isEmpty());

		click(c, R.id.btn_create_habit);
		await(c::isFinishing);
		HabitApi.Habit h = server.habit.habits.values().iterator().next();
		assertEquals("跑步 每天五公里", h.title + " " + h.description);
		// A PNG was picked, yet the stored image URL ends in .jpg.
		assertTrue(h.imgUrl.endsWith(".jpg"));
		HabitDetailActivity d = Robolectric.buildActivity(HabitDetailActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
		assertEquals("跑步", text(d, R.id.txt_habit_title));
		// The creator sees both the edit and quit buttons on the new habit's detail.
		assertEquals(View.VISIBLE, shown(d, R.id.btn_habit_edit));
		assertEquals(View.VISIBLE, shown(d, R.id.btn_habit_quit));
	}

	@Test
	public void editHabitFromItsDetail() throws Exception {
		HabitApi.Habit h = habit(signIn("me"), "跑步");
		HabitDetailActivity d = open(h);
		click(d, R.id.btn_habit_edit);
		Intent edit = forResult(d, CreateHabitActivity.class);
		CreateHabitActivity c = Robolectric.buildActivity(CreateHabitActivity.class, edit).setup().get();
		assertEquals("修改习惯", text(c, R.id.txt_habit_title));
		assertEquals("跑步", text(c, R.id.edit_habit_title_create));
		// a habit without a picture keeps none: the user waits, then edits only the text
		Thread.sleep(300);
		// Sleeping and then idling lets any pending loading finish before the text is edited.
		shadowOf(Looper.getMainLooper()).idle();
		type(c, R.id.edit_habit_title_create, "慢跑");
		type(c, R.id.edit_habit_content_create, "五公里");
		click(c, R.id.btn_create_habit);
		await(c::isFinishing);
		assertEquals("慢跑 五公里", h.title + " " + h.description);
		assertEquals("", h.imgUrl);
		// The editor's result is passed back to the detail, which shows the new title and content.
		shadowOf(d).receiveResult(edit, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals("慢跑", text(d, R.id.txt_habit_title));
		assertEquals("五公里", text(d, R.id.txt_habit_content));

		// a habit with a picture keeps the same one when only the text is edited
		File f = new File(d.getCacheDir(), "h.png");
		picture(f);
		// The picture is stored on the server and its URL set on the habit before the detail is
		// opened.
		String img = h.imgUrl = server.url() + server.putMedia(".png", "image/png", Files.readAllBytes(f.toPath()));
		HabitDetailActivity d2 = open(h);
		click(d2, R.id.btn_habit_edit);
		CreateHabitActivity c2 = Robolectric.buildActivity(CreateHabitActivity.class, forResult(d2, CreateHabitActivity.class)).setup().get();
		// The edit is sent only after the existing bitmap has loaded, so the test shows it is not
		// uploaded again.
		await(() -> c2.bmpHabit != null);
		click(c2, R.id.btn_create_habit);
		await(c2::isFinishing);
		assertEquals(img, h.imgUrl);
	}

	@Test
	public void joinCheckInFollowMembersDiariesAndQuit() throws Exception {
		AccountApi.User me = signIn("me"), bob = addUser("bob");
		HabitApi.Habit h = habit(bob, "早起");
		for (int i = 0; i < 20; i++)
			h.members.put(addUser("m" + i).userId, TODAY);
		diary(bob, "").habitId = h.habitId;
		HabitDetailActivity d = open(h);
		assertEquals("21", text(d, R.id.txt_habit_joinnum));
		assertEquals(View.GONE, shown(d, R.id.btn_habit_edit));
		assertEquals(View.GONE, shown(d, R.id.container_habit_checkin));
		// the gallery shows the last of the first 20 avatars, which loads the next page
		await(() -> d.avatarAdapter.getCount() == 21);
		// a last cell drawn twice before its page arrives asks for the page once
		HabitAvatarItemAdapter avatars = new HabitAvatarItemAdapter(d, h.habitId, n -> { });
		avatars.loadMore();
		avatars.loadMore();
		// Two calls before the reply give 20, not 40. The sleep and idle then give a second reply
		// time to show up.
		await(() -> avatars.getCount() == 20);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(20, avatars.getCount());

		click(d, R.id.btn_habit_join);
		await(() -> shown(d, R.id.btn_habit_quit) == View.VISIBLE);
		// Joining raises the count from 21 to 22.
		assertEquals("22", text(d, R.id.txt_habit_joinnum));
		assertEquals(View.VISIBLE, shown(d, R.id.container_habit_status));
		click(d, R.id.btn_habit_complete);
		await(() -> "1".equals(d.statusAdapter.getItem(0)));
		assertTrue(d.findViewById(R.id.btn_habit_complete).isSelected());
		click(d, R.id.btn_habit_not_complete);
		await(() -> "0".equals(d.statusAdapter.getItem(0)));
		// The last check-in is stored under my id and today's key.
		assertEquals("0", h.checkIns.get(me.userId).get(TODAY));

		click(d, R.id.btn_habit_follow);
		await(() -> d.getString(R.string.unfollow).equals(text(d, R.id.btn_habit_follow)));
		assertTrue(h.followers.contains(me.userId));
		click(d, R.id.btn_habit_display_diary);
		await(() -> d.itemAdapter.getManager().getNum() == 1);
		assertEquals(View.VISIBLE, d.list.getVisibility());

		click(d, R.id.btn_habit_quit);
		assertEquals(d.getString(R.string.quit_habit_prompt), dialogMessage());
		ok();
		await(() -> shown(d, R.id.btn_habit_join) == View.VISIBLE);
		assertFalse(h.members.containsKey(me.userId));
	}

	@Test
	public void habitDiaryCountsAsTodaysCheckIn() throws Exception {
		AccountApi.User me = signIn("me");
		HabitApi.Habit h = habit(me, "日记");
		HabitDetailActivity d = open(h);
		// "-1" is the status before any check-in today.
		assertEquals("-1", d.statusAdapter.getItem(0));
		click(d, R.id.btn_habit_todiary);
		Intent write = forResult(d, NewDiaryActivity.class);
		NewDiaryActivity n = Robolectric.buildActivity(NewDiaryActivity.class, write).setup().get();
		type(n, R.id.edit_mooddiary, "今天写了");
		click(n, R.id.btn_diary_complete);
		await(n::isFinishing);
		assertEquals(h.habitId, server.diary.listOf(me.userId).get(0).habitId);
		// Result data is null; the detail still reloads and shows "1" and the new habit diary.
		shadowOf(d).receiveResult(write, shadowOf(n).getResultCode(), null);
		await(() -> "1".equals(d.statusAdapter.getItem(0)) && d.itemAdapter.getManager().getNum() == 1);
	}
}
