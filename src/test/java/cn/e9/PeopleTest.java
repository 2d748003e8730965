/*
 * Tests for personal spaces: one's own, a guest's, and other users'. They also cover the paging of
 * the diary and friend lists, follow, blacklist and report, profile editing, and avatar changes
 * through the camera, the gallery and the avatar album. Each test seeds the server, opens a
 * PersonalActivity and waits for the nickname or counts before acting. Profile and avatar results
 * are passed back by hand with receiveResult.
 */
package cn.e9;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.e9.config.HostUrlConfig;
import cn.e9.config.SysConfig;
import cn.e9.server.AccountApi;
import cn.e9.server.PeopleApi;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PeopleTest extends E9TestCase {

	/**
	 * Starting with no id opens the signed-in user's own space; the name shown confirms it has
	 * loaded.
	 */
	PersonalActivity mySpace(AccountApi.User me) throws Exception {
		PersonalActivity a = start(PersonalActivity.class, null);
		await(() -> text(a, R.id.txt_personal_name).equals(me.nickname));
		return a;
	}

	@Test
	public void mySpaceShowsProfileAndPagesDiaries() throws Exception {
		AccountApi.User me = signIn("me");
		me.signature = "hello";
		for (int i = 0; i < 21; i++)
			diary(me, "").permission = 2;
		PersonalActivity a = mySpace(me);
		assertEquals("hello", text(a, R.id.txt_personal_signature));
		await(() -> a.diaryAdapter.getCount() == 20);
		// a next page lost on the way leaves the list free to refresh
		HostUrlConfig.setHostUrl("http://127.0.0.1:1");
		a.listDiary.OnListNeedLoadMore(false);
		HostUrlConfig.setHostUrl(server.url());
		// The refresh is retried until it starts, so the failed load-more must have released the
		// list.
		await(() -> {
			a.listDiary.OnListNeedRefresh();
			return a.listDiary.isRefreshing();
		});
		await(() -> !a.listDiary.isRefreshing());
		// The refresh brings the list back to its first 20.
		assertEquals(20, a.diaryAdapter.getCount());
		a.listDiary.OnListNeedLoadMore(false);
		await(() -> a.diaryAdapter.getCount() == 21);
		// The diary button shows the full total, 21.
		assertEquals("21", text(a, R.id.btn_personal_diary));
	}

	@Test
	public void guestGetsParamsErrorButSeesTheOfficialSpace() throws Exception {
		SysConfig.setUserId("0");
		// Signing in as guest sets user id "0" together with the anonymous flag, which is reset at
		// the end.
		SysConfig.anonymous = true;
		ActivityController<PersonalActivity> me = Robolectric.buildActivity(PersonalActivity.class).setup();
		// A guest's own space fails with the params-error dialog.
		assertEquals(me.get().getString(R.string.params_error), dialogMessage());
		me.destroy();
		PersonalActivity official = start(PersonalActivity.class, "1");
		await(() -> text(official, R.id.txt_personal_name).equals("官方"));
		SysConfig.anonymous = false;
	}

	@Test
	public void anotherSpaceShowsWhatItsDiariesAllow() throws Exception {
		signIn("me");
		AccountApi.User bob = addUser("bob");
		// Permissions 0, 1 and 2 give three diaries, and the awaited count is 1.
		for (int p = 0; p < 3; p++)
			diary(bob, "").permission = p;
		PersonalActivity a = start(PersonalActivity.class, bob.userId);
		await(() -> text(a, R.id.txt_personal_name).equals("bob") && a.diaryAdapter.getCount() == 1);
		// On another user's space the function button opens an interaction with that user.
		a.btnFunction.performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(InteractionActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(bob.userId, i.getStringExtra(ID));
	}

	@Test
	public void followAndUnfollowAFan() throws Exception {
		AccountApi.User me = signIn("me"), bob = addUser("bob");
		// bob is a fan of me before the follow, so following him makes them mutual.
		follow(bob, me);
		PersonalActivity a = start(PersonalActivity.class, bob.userId);
		Button f = a.findViewById(R.id.btn_personal_follow);
		// the button says "follow" before bob's page arrives, and does nothing till then
		await(() -> text(a, R.id.txt_personal_name).equals("bob"));
		f.performClick();
		await(() -> f.getText().equals(a.getString(R.string.unfollow)));
		assertEquals(4, server.people.relation(me.userId, bob.userId));
		// The friend count shows "1" only while the follow runs both ways.
		assertEquals("1", text(a, R.id.btn_personal_friend));
		f.performClick();
		// Unfollowing asks for confirmation first.
		assertEquals(a.getString(R.string.cancel_friend), dialogMessage());
		ok();
		await(() -> f.getText().equals(a.getString(R.string.follow)));
		assertEquals(3, server.people.relation(me.userId, bob.userId));
		assertEquals("", text(a, R.id.btn_personal_friend));
	}

	@Test
	public void blacklistAndReportAPerson() throws Exception {
		AccountApi.User me = signIn("me"), bob = addUser("bob");
		PersonalActivity a = start(PersonalActivity.class, bob.userId);
		await(() -> text(a, R.id.txt_personal_name).equals("bob"));
		a.btnBlack.performClick();
		// Adding to the blacklist is confirmed, but removing it below needs no dialog.
		ok();
		await(() -> a.btnBlack.getText().equals("移出黑名单"));
		assertTrue(server.people.isBlack(me.userId, bob.userId));
		a.btnBlack.performClick();
		await(() -> a.btnBlack.getText().equals("加入黑名单"));
		assertFalse(server.people.isBlack(me.userId, bob.userId));
		a.btnReport.performClick();
		choose(1);
		await(() -> server.people.reports.size() == 1);
		// The server stores reporter, reported user and the label of report type 1.
		assertArrayEquals(new String[] { me.userId, bob.userId, a.getResources().getStringArray(R.array.report_type)[1] },
				server.people.reports.get(0));
	}

	@Test
	public void myFriendsListPagesAndOpensAPerson() throws Exception {
		AccountApi.User me = signIn("me"), first = addUser("f0");
		follow(first, me);
		for (int i = 1; i < 21; i++)
			follow(me, addUser("f" + i));
		PersonalActivity a = mySpace(me);
		a.btnFriends.performClick();
		await(() -> a.friendAdapter.getCount() == 20);
		a.listFriends.OnListNeedLoadMore(false);
		await(() -> a.friendAdapter.getCount() == 21);
		// Position 1, just past the header, is f0, who is expected first.
		a.listFriends.performItemClick(null, 1, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonalActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(first.userId, i.getStringExtra(ID));
	}

	@Test
	public void editMyProfile() throws Exception {
		AccountApi.User me = signIn("me");
		PersonalActivity a = mySpace(me);
		a.personInfoLayout.performClick();
		Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
		ActivityController<PersonalConfigActivity> ctl = Robolectric.buildActivity(PersonalConfigActivity.class, edit).setup();
		PersonalConfigActivity c = ctl.get();
		EditText nick = c.findViewById(R.id.edit_person_nick);
		nick.setText(" ");
		c.btnFunction.performClick();
		// A nickname of a single space counts as empty.
		assertEquals(c.getString(R.string.nick_empty), ShadowToast.getTextOfLatestToast());
		nick.setText("a");
		c.btnFunction.performClick();
		// A one-character nickname is rejected as too short.
		assertEquals(c.getString(R.string.nick_length), ShadowToast.getTextOfLatestToast());
		nick.setText("newme");
		((EditText) c.findViewById(R.id.edit_person_signature)).setText("sig");
		c.checkFemale.performClick();
		c.checkPos.setChecked(false);
		c.imgAvatar.performClick();
		// Entry 1 picks the avatar from the gallery.
		choose(1);
		Intent pick = shadowOf(c).getNextStartedActivityForResult().intent;
		// the gallery covers the screen; what was typed stays when it comes back
		ctl.pause().stop();
		shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(new File(c.getCacheDir(), "p.png"))));
		ctl.restart().resume();
		ok();
		c.btnFunction.performClick();
		await(c::isFinishing);
		// Choosing female is saved as sex "0", and unchecking position sets positionPermission to
		// false.
		assertEquals("newme sig 0 false", me.nickname + " " + me.signature + " " + me.sex + " " + me.positionPermission);
		assertEquals(1, server.people.headImgs.size());
		// The edit result is forwarded to the space, which then shows the new name.
		shadowOf(a).receiveResult(edit, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals("newme", text(a, R.id.txt_personal_name));
		assertEquals(me.headImgUrl, SysConfig.myInfo.headImgUrl);
	}

	@Test
	public void changeMyAvatarWithTheCamera() throws Exception {
		AccountApi.User me = signIn("me");
		PersonalActivity a = mySpace(me);
		a.imgAvater.performClick();
		// Entry 0 takes the avatar with the camera; the picture is written to the capture intent's
		// output file.
		choose(0);
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		ok();
		// The avatar is uploaded after the confirm, and success is shown with a toast.
		await(() -> a.getString(R.string.change_avatar_suc).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(me.headImgUrl, a.person.headImgUrl);
		assertEquals(1, server.people.headImgs.size());
	}

	@Test
	public void avatarAlbumSetsAndDeletes() throws Exception {
		AccountApi.User me = signIn("me");
		for (int i = 0; i < 3; i++) {
			PeopleApi.HeadImg img = new PeopleApi.HeadImg();
			img.imgId = server.newId();
			img.userId = me.userId;
			// Each image becomes the current avatar in turn, so the last one added is current
			// before the album opens.
			img.url = me.headImgUrl = server.url() + server.putMedia(".jpg", "image/jpeg", new byte[1]);
			server.people.headImgs.put(img.imgId, img);
		}
		// The second stored image is the one the album selects at position 1 below.
		String middle = new ArrayList<>(server.people.headImgs.values()).get(1).url;
		PersonalActivity a = mySpace(me);
		a.imgAvater.performClick();
		choose(2);
		ActivityController<AvatarAlbumActivity> ctl = Robolectric.buildActivity(AvatarAlbumActivity.class,
				shadowOf(a).getNextStartedActivity()).setup();
		AvatarAlbumActivity album = ctl.get();
		await(() -> album.albumAdapter.getCount() == 3);
		album.gallery.setSelection(1);
		album.findViewById(R.id.btn_album_avatar).performClick();
		await(() -> middle.equals(SysConfig.myInfo.headImgUrl));
		// Setting the avatar updates both the server record and the cached profile.
		assertEquals(middle, me.headImgUrl);
		// the newest goes, then the current one, which is now the first
		album.gallery.setSelection(0);
		album.findViewById(R.id.btn_album_delete).performClick();
		ok();
		await(() -> album.albumAdapter.getCount() == 2);
		assertEquals(middle, SysConfig.myInfo.headImgUrl);
		album.findViewById(R.id.btn_album_delete).performClick();
		ok();
		await(() -> album.albumAdapter.getCount() == 1);
		assertEquals(1, server.people.headImgs.size());
		assertEquals("", me.headImgUrl);
		// Deleting the current avatar leaves an empty head image url.
		assertEquals("", SysConfig.myInfo.headImgUrl);
		// closing the album lets go of the thumbnail it shows before recycling its picture
		ImageView thumb = (ImageView) album.gallery.getChildAt(0);
		// Waits until the real image has replaced the loading placeholder.
		await(() -> thumb.getDrawable() instanceof BitmapDrawable
				&& shadowOf(thumb.getDrawable()).getCreatedFromResId() != R.drawable.loading);
		ctl.destroy();
		// After destroy the thumbnail's drawable no longer holds a bitmap.
		assertNull(((BitmapDrawable) thumb.getDrawable()).getBitmap());
	}
}
