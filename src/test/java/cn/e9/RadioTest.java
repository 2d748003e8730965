/*
 * Exercises the radio screens against the in-process test server held in `server`: the hall's
 * three tabs with paging, a channel's play count and collect toggle, creating and editing one's
 * own channel, and adding and removing voices. The `channel` and `voice` helpers put records
 * straight into the server's maps, so the activities find them on their first request. `open`
 * starts a ChannelActivity for a given owner. Each test then waits on `await` for the activity's
 * asynchronous replies before asserting.
 */
package cn.e9;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.e9.model.Channel;
import cn.e9.model.RadioVoice;
import cn.e9.server.AccountApi;
import cn.e9.server.DiaryApi;
import cn.e9.server.RadioApi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The radio hall, a channel (play, collect), my channel (create, describe, add and remove voices).
public class RadioTest extends E9TestCase {
	/**
	 * Intent extra key used both when starting ChannelActivity here and when reading the owner
	 * back from intents the activities start.
	 */
	static final String OWNER = "cn.e9.constant.IntentKeys.owner";

	/**
	 * Builds a channel owned by `owner` and registers it under a fresh id in the server's channel
	 * map; it starts with no voices and no listeners.
	 */
	RadioApi.Channel channel(AccountApi.User owner) {
		RadioApi.Channel c = new RadioApi.Channel();
		c.channelId = server.newId();
		c.ownerId = owner.userId;
		// The description is the owner's nickname followed by a fixed suffix, so each channel can
		// be told apart.
		c.description = owner.nickname + "的歌";
		server.radio.channels.put(c.channelId, c);
		return c;
	}

	/**
	 * Builds one of the owner's diaries as a voice, type 4, which is the type that publishes a
	 * `.3gp` voice in WriteDiaryTest; it is not yet in any channel.
	 */
	DiaryApi.Diary voice(AccountApi.User owner) {
		DiaryApi.Diary d = diary(owner, "歌");
		d.diaryType = 4;
		// The stored media is a single byte under a `.3gp` name with type audio/3gpp; the URL is
		// the server's base followed by the path `putMedia` returns.
		d.voiceUrl = server.url() + server.putMedia(".3gp", "audio/3gpp", new byte[] { 1 });
		return d;
	}

	static ChannelActivity open(String owner) {
		// `setup()` drives the activity through create, start and resume, so its first load is
		// already under way when this returns.
		return Robolectric.buildActivity(ChannelActivity.class, new Intent().putExtra(OWNER, owner)).setup().get();
	}

	@Test
	public void radioHallTabsPageAndOpenChannels() throws Exception {
		AccountApi.User me = signIn("me");
		RadioApi.Channel hot = channel(addUser("hot"));
		// The voices map goes from diary id to play count; 5 plays make `hot` head the most-played
		// tab, since no other channel has any.
		hot.voices.put(voice(addUser("x")).diaryId, 5);
		// A listener entry for me is what puts `hot`, and only `hot`, in my collected tab.
		hot.listeners.put(me.userId, 0L);
		for (int i = 0; i < 21; i++)
			channel(addUser("u" + i));
		RadioActivity a = Robolectric.buildActivity(RadioActivity.class).setup().get();
		await(() -> a.adapters[0].getManager().getNum() == 20);
		// The newest channel, `u20`, is listed first on the first tab.
		assertEquals("u20", ((Channel) a.adapters[0].getItem(0)).title);
		a.lists[0].OnListNeedLoadMore(false);
		await(() -> a.adapters[0].getManager().getNum() == 22);
		a.findViewById(R.id.btn_radio_most_play).performClick();
		await(() -> a.adapters[1].getManager().getNum() == 20);
		assertEquals("hot", ((Channel) a.adapters[1].getItem(0)).title);
		// Switching tabs hides the first tab's list.
		assertEquals(View.GONE, a.lists[0].getVisibility());
		a.findViewById(R.id.btn_radio_collect).performClick();
		await(() -> a.adapters[2].getManager().getNum() == 1);

		((ViewGroup) a.adapters[2].getView(0, null, a.lists[2])).getChildAt(0).performClick();
		// The first child of a collected row starts ChannelActivity for a result, with the channel
		// owner's id as the extra.
		assertEquals(hot.ownerId, forResult(a, ChannelActivity.class).getStringExtra(OWNER));
		a.findViewById(R.id.btn_radio_tomine).performClick();
		// The "to mine" button opens a channel with my own user id as the owner.
		assertEquals(me.userId, shadowOf(a).getNextStartedActivity().getStringExtra(OWNER));
	}

	@Test
	public void channelPlaysAVoiceAndIsCollected() throws Exception {
		AccountApi.User me = signIn("me"), bob = addUser("bob");
		RadioApi.Channel c = channel(bob);
		DiaryApi.Diary d = voice(bob);
		c.voices.put(d.diaryId, 0);
		ChannelActivity a = open(bob.userId);
		await(() -> a.itemAdapter.getCount() == 1);
		// The bar title is the owner's nickname followed by a fixed suffix.
		assertEquals("bob的频道", text(a, R.id.txt_channel_bar));
		View row = a.itemAdapter.getView(0, null, a.list);
		row.findViewById(R.id.img_radio_voice_operate).performClick();
		// Playing a voice raises its count on the server from 0 to 1, and the row's model shows
		// the same count.
		await(() -> c.voices.get(d.diaryId) == 1);
		assertEquals(1, ((RadioVoice) a.itemAdapter.getItem(0)).playNum);

		a.btnCollect.performClick();
		// Collecting is done once the button reads the cancel text and the server lists me as a
		// listener.
		await(() -> a.getString(R.string.cancel_listen).equals(a.btnCollect.getText().toString()));
		assertTrue(c.listeners.containsKey(me.userId));
		// The activity sets RESULT_OK once the collect state changes.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		a.btnCollect.performClick();
		// A second click removes the listener entry again.
		await(() -> c.listeners.isEmpty());

		// a visitor's row opens the voice diary
		a.list.performItemClick(row, 1, a.list.getItemIdAtPosition(1));
		assertEquals(d.diaryId, shadowOf(a).getNextStartedActivity().getStringExtra(ID));
	}

	@Test
	public void createMyChannelThenEditItsDescription() throws Exception {
		AccountApi.User me = signIn("me");
		// Bob has no channel, so opening it only shows a toast.
		open(addUser("bob").userId);
		await(() -> "该用户还没有频道".equals(ShadowToast.getTextOfLatestToast()));

		// My own channel, when absent, shows a create form titled with my nickname.
		ChannelActivity a = open(me.userId);
		await(() -> a.findViewById(R.id.btn_channel_creatae) != null);
		assertEquals("me", text(a, R.id.txt_channel_create_title));
		a.findViewById(R.id.btn_channel_creatae).performClick();
		// An empty description is refused with a toast before anything is sent.
		assertEquals(a.getString(R.string.blank_description), ShadowToast.getTextOfLatestToast());
		type(a, R.id.edit_channel_create_description, "我的歌");
		a.findViewById(R.id.btn_channel_creatae).performClick();
		await(() -> a.findViewById(R.id.txt_channel_description) != null && text(a, R.id.txt_channel_description).equals("我的歌"));
		assertEquals("me的频道", text(a, R.id.txt_channel_bar));
		// Exactly one channel exists on the server after creating.
		assertEquals(1, server.radio.channels.size());

		a.txtDescription.performClick();
		// Clicking the description swaps in an editor; saving hides it and writes the new text to
		// the server.
		assertEquals(View.VISIBLE, a.editDescription.getVisibility());
		a.editDescription.setText("新的");
		a.btnSaveDescription.performClick();
		await(() -> a.editDescription.getVisibility() == View.GONE);
		assertEquals("新的", text(a, R.id.txt_channel_description));
		assertEquals("新的", server.radio.of(me.userId).description);
	}

	@Test
	public void addVoicesByRecordingAndPickingThenRemoveOne() throws Exception {
		AccountApi.User me = signIn("me");
		// The channel starts empty; `old` is one of my voices that is not yet in it.
		RadioApi.Channel c = channel(me);
		DiaryApi.Diary old = voice(me);
		ChannelActivity a = open(me.userId);
		await(() -> c.channelId.equals(a.channel.channelId));

		a.btnOperate.performClick();
		choose(0);
		// The request code is kept so the pick request below can be shown to use a different one.
		int recordCode = shadowOf(a).peekNextStartedActivityForResult().requestCode;
		Intent record = forResult(a, NewDiaryActivity.class);
		NewDiaryActivity n = Robolectric.buildActivity(NewDiaryActivity.class, record).setup().get();
		// The first click starts recording and the second stops it.
		n.findViewById(R.id.btn_create_record).performClick();
		n.findViewById(R.id.btn_create_record).performClick();
		// The recorder writes nothing under Robolectric, so bytes are put into the first file in
		// the records folder on external storage.
		try (FileOutputStream f = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "9E/Records").listFiles()[0])) {
			f.write("#!AMR\n voice".getBytes());
		}
		n.findViewById(R.id.btn_diary_complete).performClick();
		await(n::isFinishing);
		// The result is delivered by hand with the recording request's intent, so the channel adds
		// the new voice.
		shadowOf(a).receiveResult(record, shadowOf(n).getResultCode(), null);
		// The recorded voice is now the channel's only item.
		await(() -> a.itemAdapter.getCount() == 1);

		a.btnOperate.performClick();
		choose(1);
		// the two requests' results are told apart by their codes
		assertNotEquals(recordCode, shadowOf(a).peekNextStartedActivityForResult().requestCode);
		Intent pick = forResult(a, PickVoiceActivity.class);
		PickVoiceActivity p = Robolectric.buildActivity(PickVoiceActivity.class, pick).setup().get();
		// The pick list shows a single voice.
		await(() -> p.itemAdapter.getCount() == 1);
		p.btnSave.performClick();
		// Saving with nothing checked is refused with a toast.
		assertEquals(p.getString(R.string.not_pick_voice), ShadowToast.getTextOfLatestToast());
		p.itemAdapter.getView(0, null, p.list).findViewById(R.id.check_radio_voice_pick).performClick();
		p.btnSave.performClick();
		await(p::isFinishing);
		shadowOf(a).receiveResult(pick, shadowOf(p).getResultCode(), null);
		// The picked voice joins the recorded one, and the count label shows 2.
		await(() -> a.itemAdapter.getCount() == 2 && text(a, R.id.txt_channel_num).equals("2"));
		assertTrue(c.voices.containsKey(old.diaryId));

		// the owner's row offers to remove the voice from the channel
		a.list.performItemClick(null, 1, a.list.getItemIdAtPosition(1));
		// Option 1 of the row's menu, once confirmed, removes the voice from the server and the
		// list.
		choose(1);
		ok();
		await(() -> a.itemAdapter.getCount() == 1 && text(a, R.id.txt_channel_num).equals("1"));
		assertEquals(1, c.voices.size());

		// opened with no owner, the channel is my own: its row offers the removal too
		ChannelActivity own = Robolectric.buildActivity(ChannelActivity.class, new Intent().putExtra(ID, c.channelId)).setup().get();
		await(() -> own.itemAdapter.getCount() == 1);
		own.list.performItemClick(null, 1, own.list.getItemIdAtPosition(1));
		choose(1);
		ok();
		// The removal also reaches the server when the channel was opened this way.
		await(() -> c.voices.isEmpty());
	}
}
