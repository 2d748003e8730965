/*
 * Tests the diary home and NewDiaryActivity for each diary type: 0 character, 1 clover, 2 image, 3
 * mood and 4 voice. Each test signs in a writer and clears the drafts first, and the preferences
 * singleton is reset afterwards. `refused` checks a blocked publish, and `publish` clicks complete
 * and returns the newest diary stored on the server. Further tests cover type switching, the
 * position and privacy toggles, and the settings screen.
 */
package cn.e9;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.e9.common.MyPreferenceSettings;
import cn.e9.config.DiaryConfig;
import cn.e9.config.SysConfig;
import cn.e9.constant.CloverTags;
import cn.e9.map.MyLocationManager;
import cn.e9.server.AccountApi;
import cn.e9.server.DiaryApi;
import cn.e9.util.DiaryDraftProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The diary home, writing and publishing the five types, type switch, toggles, settings.
public class WriteDiaryTest extends E9TestCase {
	/**
	 * The signed-in writer; `publish` reads diaries by this user's id.
	 */
	AccountApi.User me;

	@Before
	public void setUp() {
		me = signIn("writer");
		// Draft counts and "no draft" messages assume an empty draft table.
		clearDrafts();
	}

	// the settings these tests save stay in the preferences singleton: the next test gets fresh ones
	@After
	public void freshPreferences() {
		MyPreferenceSettings.clean();
	}

	static void clearDrafts() {
		// Each draft is deleted by its time key.
		DiaryDraftProvider p = DiaryDraftProvider.getDiaryDraftProvider(SysConfig.getGlobalContext());
		for (DiaryDraftProvider.DiaryDraft d : p.queryDiaryTable())
			p.deleteDiary(d.time);
	}

	static NewDiaryActivity open(int type) {
		return Robolectric.buildActivity(NewDiaryActivity.class,
				new Intent().putExtra("cn.e9.constant.IntentKeys.type", type)).setup().get();
	}

	// clicks complete and expects the toast of the named message, nothing sent
	void refused(NewDiaryActivity a, int message) throws Exception {
		click(a, R.id.btn_diary_complete);
		// Gives a wrongly sent request time to land before checking that the server has no diary.
		Thread.sleep(100);
		assertEquals(a.getString(message), ShadowToast.getTextOfLatestToast());
		assertTrue(server.diary.diaries.isEmpty());
	}

	// publishes and returns the stored diary, checking it is the owner's and opens in DiaryShowActivity
	DiaryApi.Diary publish(NewDiaryActivity a, int type) throws Exception {
		// Drains intents started earlier, so the peek below sees only the one started by this
		// click.
		while (shadowOf(a).getNextStartedActivity() != null)
			;
		click(a, R.id.btn_diary_complete);
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent show = shadowOf(a).getNextStartedActivity();
		assertEquals(DiaryShowActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(type, show.getIntExtra("cn.e9.constant.IntentKeys.type", -1));
		// `get(0)` is the newest diary; the position test relies on this after two publishes.
		DiaryApi.Diary d = server.diary.listOf(me.userId).get(0);
		assertEquals(type, d.diaryType);
		DiaryShowActivity shown = Robolectric.buildActivity(DiaryShowActivity.class, show).setup().get();
		assertEquals(me.nickname, text(shown, R.id.txt_diary_owner));
		return d;
	}

	static byte[] jpeg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An 8x8 blank bitmap compressed to JPEG gives real image bytes for the picker and the
		// camera.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	@Test
	public void diaryHomeOpensEachTypeTheDraftsAndTheSettings() {
		DiaryHomeActivity home = Robolectric.buildActivity(DiaryHomeActivity.class).setup().get();
		click(home, R.id.newdiary_img);
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals(NewDiaryActivity.class.getName(), i.getComponent().getClassName());
		// The large new-diary button opens the image type, 2.
		assertEquals(2, i.getIntExtra("cn.e9.constant.IntentKeys.type", -1));
		click(home, R.id.newdiary_localdiary);
		assertEquals(home.getString(R.string.no_draft), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(home).getNextStartedActivity());

		// A draft with an empty JSON body is enough to make the button show a count of 1 and open
		// the draft list.
		DiaryDraftProvider.getDiaryDraftProvider(home).insertDiaryTable("1300000000000", "{}");
		home = Robolectric.buildActivity(DiaryHomeActivity.class).setup().get();
		assertTrue(((Button) home.findViewById(R.id.newdiary_localdiary)).getText().toString().endsWith(" : 1"));
		click(home, R.id.newdiary_localdiary);
		assertEquals(DiaryDraftActivity.class.getName(), started(home));
		click(home, R.id.btn_config_diary);
		assertEquals(DiaryConfigActivity.class.getName(), started(home));
	}

	@Test
	public void characterDiaryWithGalleryPicture() throws Exception {
		NewDiaryActivity a = open(0);
		// The title is checked before the content.
		refused(a, R.string.blank_title);
		type(a, R.id.edit_diary_title, "标题");
		refused(a, R.string.blank_content);
		type(a, R.id.edit_diary_content, "正文");

		click(a, R.id.btn_diary_appendpic);
		choose(0);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The content resolver serves the JPEG for this URI, as a gallery would.
		shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg()));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		ok();

		DiaryApi.Diary d = publish(a, 0);
		assertEquals("标题", d.title);
		assertEquals("正文", d.content);
		// The picture was uploaded, so its URL is under the server's media path.
		assertTrue(d.imgUrl.startsWith(server.url() + "/media/"));
	}

	@Test
	public void cloverDiaryNeedsFourTagsAndSomeText() throws Exception {
		NewDiaryActivity a = open(1);
		String[] tags = a.getResources().getStringArray(R.array.default_tags);
		// A new clover diary starts with the default tags; its fourth cell shows the fourth tag.
		assertEquals(tags[3], text(a, R.id.txt_downright_title));
		refused(a, R.string.blank_content);
		type(a, R.id.edit_upright_content, "晴");
		type(a, R.id.txt_upleft_title, "");
		// An empty tag is refused, and so is a tag already used by another cell.
		refused(a, R.string.blank_tag);
		type(a, R.id.txt_upleft_title, tags[1]);
		refused(a, R.string.repeat_tag);
		// the tags used before come from the server when the tab screen starts; one is picked for the first cell
		DiaryApi.Diary old = diary(me, "");
		old.diaryType = 1;
		old.tags[0] = "天气";
		// Cleared so the wait proves the tags were freshly downloaded when the tab screen started.
		CloverTags.downloadTags.clear();
		Robolectric.buildActivity(MainTabActivity.class).setup();
		await(() -> CloverTags.downloadTags.contains("天气"));
		click(a, R.id.txt_upleft_title);
		ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Picks the downloaded tag in the dialog by its position among the items.
		picker.clickOnItem(Arrays.asList(picker.getItems()).indexOf("天气"));

		DiaryApi.Diary d = publish(a, 1);
		assertEquals("天气", d.tags[0]);
		assertEquals(tags[1], d.tags[1]);
		assertEquals("晴", d.tagContents[1]);
		// An empty cell is sent as long as some cell has text.
		assertEquals("", d.tagContents[0]);
		// the tags used are offered first next time
		assertEquals("天气", DiaryConfig.recentTags[0]);
	}

	@Test
	public void imageDiaryWithCameraPhoto() throws Exception {
		NewDiaryActivity a = open(2);
		refused(a, R.string.blank_photo);
		click(a, R.id.btn_imgdiary_photo);
		Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// the camera writes the photo where EXTRA_OUTPUT says
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo bytes are written to the path the capture intent named before the result is
		// delivered.
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			f.write(jpeg());
		}
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
		ok();
		type(a, R.id.edit_imgdiary_discription, "窗外");

		DiaryApi.Diary d = publish(a, 2);
		assertEquals("窗外", d.content);
		// The uploaded photo is stored with a `.jpg` name.
		assertTrue(d.imgUrl.endsWith(".jpg"));
	}

	@Test
	public void moodDiaryUsedAsSignature() throws Exception {
		NewDiaryActivity a = open(3);
		refused(a, R.string.blank_content);
		type(a, R.id.edit_mooddiary, "今天很好");
		((CheckBox) a.findViewById(R.id.check_mooddiray)).setChecked(true);

		DiaryApi.Diary d = publish(a, 3);
		assertEquals("今天很好", d.content);
		// Checking the signature box updates both the server user and the local profile.
		assertEquals("今天很好", me.signature);
		assertEquals("今天很好", SysConfig.myInfo.signature);
	}

	@Test
	public void voiceDiaryRecordedAndSent() throws Exception {
		NewDiaryActivity a = open(4);
		// With no recording the voice type is refused; an empty recorded file gets a different
		// message.
		refused(a, R.string.blank_voice);
		click(a, R.id.btn_create_record);
		click(a, R.id.btn_create_record);
		refused(a, R.string.zero_voice);
		// MediaRecorder under Robolectric writes nothing: put the bytes in the file the code gave it
		try (FileOutputStream f = new FileOutputStream(a.voiceDiary.getVoiceFile())) {
			f.write("#!AMR\n voice".getBytes());
		}
		type(a, R.id.edit_voicediary_discription, "歌");

		DiaryApi.Diary d = publish(a, 4);
		assertEquals("歌", d.content);
		// The voice is uploaded with a `.3gp` name.
		assertTrue(d.voiceUrl.endsWith(".3gp"));

		// leaving while recording stops the counting of seconds
		ActivityController<NewDiaryActivity> left = Robolectric.buildActivity(NewDiaryActivity.class,
				new Intent().putExtra("cn.e9.constant.IntentKeys.type", 4)).setup();
		click(left.get(), R.id.btn_create_record);
		// The activity is torn down while still recording.
		left.pause().stop().destroy();
		String counted = text(left.get(), R.id.txt_create_record);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Three more seconds on the main looper leave the counter text unchanged.
		assertEquals(counted, text(left.get(), R.id.txt_create_record));
	}

	// a device's recorder stopped before it has taken any sound: the take is dropped and recording starts over
	@Test
	@Config(shadows = DiaryShowTest.ShadowSilentRecorder.class)
	public void voiceStoppedAtOnceIsDropped() throws Exception {
		NewDiaryActivity a = open(4);
		click(a, R.id.btn_create_record);
		click(a, R.id.btn_create_record);
		// The dropped take leaves nothing to send, so publishing is refused as if never recorded.
		refused(a, R.string.blank_voice);
		click(a, R.id.btn_create_record);
		// The next click starts a new recording and shows its counter.
		assertEquals(View.VISIBLE, a.findViewById(R.id.txt_create_record).getVisibility());
	}

	@Test
	public void switchingTypeBySlidingBarAndFlingOffersToSave() throws Exception {
		NewDiaryActivity a = open(3);
		type(a, R.id.edit_mooddiary, "未完");
		// This slide-bar button moves from mood to voice, the next type.
		a.bar.findViewById(R.id.btn_startup_reg).performClick();
		// the typed mood is kept as a draft when the prompt is confirmed
		ok();
		assertTrue(a.currentDiary instanceof cn.e9.model.VoiceDiary);
		// Exactly one draft, the typed mood, was saved.
		assertEquals(1, DiaryDraftProvider.getDiaryDraftProvider(a).getTableRows());

		// a fling from left to right on the page goes back one type
		View page = a.findViewById(R.id.scroll_new_diary);
		// Down at x=20, then up at x=300 on the same row: a rightward fling, which goes back from
		// voice to mood.
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 200, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 120, 200, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 300, 200, 0));
		assertTrue(a.currentDiary instanceof cn.e9.model.MoodDiary);
		// The mood page comes back empty; its text lives only in the draft.
		assertEquals("", text(a, R.id.edit_mooddiary));
	}

	@Test
	public void positionAndPrivacyTogglesDecideWhatIsSent() throws Exception {
		NewDiaryActivity a = open(3);
		Location here = new Location("gps");
		here.setLatitude(39.9);
		here.setLongitude(116.4);
		// A location is fed straight to the location manager, so the diary carries these
		// coordinates.
		MyLocationManager.getLocationManager(a).onLocationChanged(here);
		click(a, R.id.btn_diary_private);
		choose(1);
		// Privacy option 1 is stored as permission 1 and sent with the diary.
		assertEquals(1, DiaryConfig.diaryPermmison);
		type(a, R.id.edit_mooddiary, "在这里");
		DiaryApi.Diary d = publish(a, 3);
		assertEquals(1, d.permission);
		assertEquals(39.9, d.lat, 1e-9);

		// the next diary of the same writer goes out with the privacy picked for it
		click(a, R.id.btn_diary_private);
		choose(2);
		click(a, R.id.btn_diary_position);
		// Turning position off clears both the setting and the button's selected state.
		assertFalse(DiaryConfig.diaryAppendPosition);
		assertFalse(a.findViewById(R.id.btn_diary_position).isSelected());
		type(a, R.id.edit_mooddiary, "不说在哪");
		click(a, R.id.btn_diary_complete);
		await(() -> server.diary.diaries.size() == 2);
		// With position off, the newest diary carries the latitude asserted here instead of the
		// fed one.
		assertEquals(10000, server.diary.listOf(me.userId).get(0).lat, 0);
		assertEquals(2, server.diary.listOf(me.userId).get(0).permission);
	}

	@Test
	public void diarySettingsPositionImageSizeAndDefaults() throws Exception {
		DiaryConfigActivity c = Robolectric.buildActivity(DiaryConfigActivity.class).setup().get();
		CheckBox pos = c.findViewById(R.id.check_config_pos);
		// Position is on by default; unchecking it turns off both flags and posts a position to
		// the server.
		assertTrue(pos.isChecked());
		pos.performClick();
		assertFalse(SysConfig.POS_ENABLE);
		assertFalse(DiaryConfig.diaryAppendPosition);
		await(() -> server.diary.positions.containsKey(me.userId));
		assertEquals(10000, server.diary.positions.get(me.userId)[0], 0);

		String[] values = c.getResources().getStringArray(R.array.img_size_value);
		click(c, R.id.btn_config_imgsize);
		choose(0);
		// Each image-size option maps by index to the value array; option 0 sets the first value.
		assertEquals(Integer.parseInt(values[0]), SysConfig.IMG_MAX_WIDTH);

		// The bottom button restores the defaults: position on, and the second size value.
		click(c, R.id.btn_bottom_middle);
		assertTrue(pos.isChecked());
		assertTrue(SysConfig.POS_ENABLE);
		assertEquals(Integer.parseInt(values[1]), SysConfig.IMG_MAX_WIDTH);

		click(c, R.id.btn_config_gps);
		// The GPS button opens the system location settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(c).getNextStartedActivity().getAction());
	}
}
