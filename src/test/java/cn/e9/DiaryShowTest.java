package cn.e9;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import cn.e9.config.DiaryConfig;
import cn.e9.config.SysConfig;
import cn.e9.map.DiaryOverlay;
import cn.e9.map.MyLocationManager;
import cn.e9.model.CharacterDiary;
import cn.e9.model.CloverDiary;
import cn.e9.model.Diary;
import cn.e9.model.ImgDiary;
import cn.e9.model.MoodDiary;
import cn.e9.model.VoiceDiary;
import cn.e9.network.NetWork;
import cn.e9.server.AccountApi;
import cn.e9.server.DiaryApi;
import cn.e9.server.DiaryShowApi;
import cn.e9.util.GeoUtils;

import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Reading a diary, its comments, collect, report, edit, delete, leaf, photo, map, voice.
public class DiaryShowTest extends E9TestCase {
	AccountApi.User owner, reader;

	@Before
	public void setUp() {
		reader = addUser("reader");
		owner = signIn("owner");
		DiaryConfig.diaryAppendPosition = true;
		// the device's SD card, where voices are downloaded
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	// sends the diary as the app publishes it, as the owner; what the server stored
	DiaryApi.Diary post(Diary d) throws Exception {
		SysConfig.setUserId(owner.userId);
		int n = server.diary.diaries.size();
		new NetWork(RuntimeEnvironment.getApplication()).startNetWork(d.getUploadUrl(), d.getParams(), d.getFile());
		await(() -> server.diary.diaries.size() > n);
		return server.diary.listOf(SysConfig.getUserId()).get(0);
	}

	DiaryApi.Diary mood(String content) throws Exception {
		MoodDiary m = new MoodDiary();
		m.setContent(content);
		return post(m);
	}

	// opened as a list opens it, by id and type, as the user signed in now
	DiaryShowActivity show(DiaryApi.Diary d, AccountApi.User as) throws Exception {
		SysConfig.setUserId(as.userId);
		DiaryShowActivity a = Robolectric.buildActivity(DiaryShowActivity.class, new Intent()
				.putExtra(ID, d.diaryId).putExtra("cn.e9.constant.IntentKeys.type", d.diaryType)).setup().get();
		await(() -> a.diary != null);
		return a;
	}

	static Intent next(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	// writes a comment through the dialog of btn_bottom_middle
	void comment(DiaryShowActivity a, String text, boolean isPrivate) throws Exception {
		a.findViewById(R.id.btn_bottom_middle).performClick();
		send(a, text, isPrivate);
	}

	// fills the open comment dialog and sends it
	void send(DiaryShowActivity a, String text, boolean isPrivate) throws Exception {
		int n = server.diaryShow.comments.size(), rows = a.itemAdapter.getCount();
		((TextView) a.dlg.findViewById(R.id.edit_commentdlg)).setText(text);
		((CheckBox) a.dlg.findViewById(R.id.check_commentdlg_private)).setChecked(isPrivate);
		a.dlg.findViewById(R.id.btn_commentdlg_ok).performClick();
		await(() -> server.diaryShow.comments.size() > n && a.itemAdapter.getCount() > rows);
	}

	// clicks the comment row at index as the list does
	static void clickComment(DiaryShowActivity a, int index) {
		a.list.performItemClick(null, index + 1, a.list.getAdapter().getItemId(index + 1));
	}

	@Test
	public void viewEachTypeFromTheServer() throws Exception {
		DiaryApi.Diary d = mood("今天很好");
		DiaryShowActivity a = show(d, reader);
		assertEquals("owner", text(a, R.id.txt_diary_owner));
		assertEquals("今天很好", text(a, R.id.txt_mooddiary));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_diary_like).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.btn_diary_edit).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.txt_diary_position).getVisibility());

		d = post(new CloverDiary("天气", "晴", "心情", "好", "工作", "", "学习", ""));
		a = show(d, reader);
		assertEquals("天气", text(a, R.id.txt_upleft_title));
		assertEquals("好", text(a, R.id.txt_upright_content));
		// the owner gets edit, not collect or report
		a = show(d, owner);
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_diary_edit).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.btn_diary_like).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.btn_diary_report).getVisibility());

		// a character diary's picture is loaded and opens in full
		CharacterDiary c = new CharacterDiary("标题", "正文", null);
		c.setPicture(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "c.jpg");
		d = post(c);
		DiaryShowActivity s = show(d, reader);
		assertEquals("标题", text(s, R.id.txt_diary_title));
		assertEquals("正文", text(s, R.id.txt_diary_content));
		ImageView pic = s.findViewById(R.id.character_diary_pic);
		await(() -> pic.getDrawable() != null && pic.getVisibility() == View.VISIBLE);
		pic.performClick();
		Intent full = next(s, ViewPhotoActivity.class);
		assertEquals(d.oriImgUrl, full.getStringExtra("cn.e9.constant.IntentKeys.url"));
		assertEquals("owner", full.getStringExtra("cn.e9.constant.IntentKeys.owner"));
	}

	@Test
	public void permissionDecidesWhoMayRead() throws Exception {
		DiaryConfig.diaryPermmison = 2;
		DiaryApi.Diary d = mood("秘密");
		DiaryConfig.diaryPermmison = 0;
		SysConfig.setUserId(reader.userId);
		DiaryShowActivity a = Robolectric.buildActivity(DiaryShowActivity.class, new Intent()
				.putExtra(ID, d.diaryId).putExtra("cn.e9.constant.IntentKeys.type", 3)).setup().get();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("日记不存在或没有权限查看", ShadowToast.getTextOfLatestToast());
		assertNull(a.diary);
		assertEquals("秘密", text(show(d, owner), R.id.txt_mooddiary));
	}

	@Test
	public void textAndPrivateCommentsAndBlank() throws Exception {
		DiaryShowActivity a = show(mood("日记"), reader);
		a.findViewById(R.id.btn_bottom_middle).performClick();
		((TextView) a.dlg.findViewById(R.id.edit_commentdlg)).setText("  ");
		a.dlg.findViewById(R.id.btn_commentdlg_ok).performClick();
		assertEquals(a.getString(R.string.comment_blank), ShadowToast.getTextOfLatestToast());
		assertTrue(a.dlg.isShowing());
		a.dlg.dismiss();

		comment(a, "写得好", false);
		comment(a, "悄悄话", true);
		assertEquals(2, a.itemAdapter.getCount());
		View row = a.itemAdapter.getView(0, null, a.list);
		assertEquals("悄悄话", ((TextView) row.findViewById(R.id.txt_comment_content)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.txt_comment_private).getVisibility());
		assertFalse(server.diaryShow.comments.get(1).isPublic);

		// the private one is seen by the owner, not by a third user
		DiaryApi.Diary d = server.diary.diaries.get(a.diary.getId());
		assertEquals(2, show(d, owner).itemAdapter.getCount());
		assertEquals(1, show(d, addUser("other")).itemAdapter.getCount());
	}

	@Test
	public void voiceCommentRecordedSentAndPlayed() throws Exception {
		DiaryShowActivity a = show(mood("日记"), reader);
		a.findViewById(R.id.btn_bottom_middle).performClick();
		View record = a.dlg.findViewById(R.id.btn_commentdlg_record);
		record.performClick();
		record.performClick();
		File[] files = new File(Environment.getExternalStorageDirectory(), "9E/Records").listFiles();
		try (FileOutputStream f = new FileOutputStream(files[0])) {
			f.write("#!AMR\n voice".getBytes());
		}
		int n = server.diaryShow.comments.size();
		a.dlg.findViewById(R.id.btn_commentdlg_ok).performClick();
		await(() -> a.itemAdapter.getCount() > n);
		DiaryShowApi.Comment c = server.diaryShow.comments.get(0);
		assertTrue(c.voiceUrl.endsWith(".3gp"));

		// the play icon of the row opens the play dialog, which downloads and plays the voice
		View play = a.itemAdapter.getView(0, null, a.list).findViewById(R.id.img_comment_play);
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		File got = new File(Environment.getExternalStorageDirectory(), "9E/DownloadRecords" + c.voiceUrl.substring(c.voiceUrl.lastIndexOf('/')));
		await(() -> got.length() > 0);
		assertEquals("#!AMR\n voice", new String(java.nio.file.Files.readAllBytes(got.toPath())));
		// it starts playing 200 ms later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		ImageView button = a.dlg.findViewById(R.id.btn_commentdlg_record);
		assertEquals(R.drawable.stop, shadowOf(button.getDrawable()).getCreatedFromResId());
	}

	// a device's recorder stopped before it has taken any sound
	@Implements(MediaRecorder.class)
	public static class ShadowSilentRecorder extends ShadowMediaRecorder {
		@Implementation
		protected void stop() {
			throw new RuntimeException("stop failed.");
		}
	}

	@Test
	@Config(shadows = ShadowSilentRecorder.class)
	public void recordingStoppedAtOnceLeavesNoVoice() throws Exception {
		DiaryShowActivity a = show(mood("日记"), reader);
		a.findViewById(R.id.btn_bottom_middle).performClick();
		View record = a.dlg.findViewById(R.id.btn_commentdlg_record);
		record.performClick();
		record.performClick();
		assertEquals(0, new File(Environment.getExternalStorageDirectory(), "9E/Records").listFiles().length);
		a.dlg.findViewById(R.id.btn_commentdlg_ok).performClick();
		assertEquals(a.getString(R.string.comment_blank), ShadowToast.getTextOfLatestToast());
		// recording again, then the dialog closed at once
		record.performClick();
		a.dlg.dismiss();
		assertFalse(a.dlg.isShowing());
	}

	@Test
	public void replyToAndDeleteComments() throws Exception {
		DiaryApi.Diary d = mood("日记");
		comment(show(d, reader), "你好", false);

		// the owner replies privately to the reader's comment, then deletes that comment
		DiaryShowActivity a = show(d, owner);
		clickComment(a, 0);
		choose(0);
		assertEquals(a.getString(R.string.reply_comment) + "reader", shadowOf(a.dlg).getTitle().toString());
		send(a, "谢谢", true);
		DiaryShowApi.Comment reply = server.diaryShow.comments.get(1);
		assertEquals("回复reader: 谢谢", reply.content);
		assertEquals(reader.userId, reply.replyUserId);
		assertEquals(2, a.itemAdapter.getCount());
		clickComment(a, 1);
		choose(1);
		ok();
		await(() -> a.itemAdapter.getCount() == 1);
		assertEquals(1, server.diaryShow.comments.size());

		// the reader sees the private reply to him and answers it privately; his own comment he may only delete
		DiaryShowActivity r = show(d, reader);
		assertEquals(1, r.itemAdapter.getCount());
		clickComment(r, 0);
		assertEquals(r.getString(R.string.reply_comment) + "owner", shadowOf(r.dlg).getTitle().toString());
		send(r, "不客气", true);
		assertFalse(server.diaryShow.comments.get(1).isPublic);
		clickComment(r, 0);
		assertEquals(r.getString(R.string.delete_comment_confirm), dialogMessage());
		ok();
		await(() -> r.itemAdapter.getCount() == 1);
		assertEquals("回复reader: 谢谢", server.diaryShow.comments.get(0).content);
	}

	@Test
	public void moreCommentsLoadFromTheOffset() throws Exception {
		DiaryApi.Diary d = mood("日记");
		for (int i = 0; i < 22; i++)
			comment(reader, d, "第" + i);
		DiaryShowActivity a = show(d, reader);
		assertEquals(20, a.itemAdapter.getCount());
		a.OnListNeedLoadMore(false);
		await(() -> a.itemAdapter.getCount() == 22);
		assertEquals("第0", ((cn.e9.model.Comment) a.itemAdapter.getItem(21)).content);
	}

	@Test
	public void collectUncollectAndReport() throws Exception {
		DiaryApi.Diary d = mood("日记");
		DiaryShowActivity a = show(d, reader);
		Button like = a.findViewById(R.id.btn_diary_like);
		like.performClick();
		await(() -> like.isSelected());
		assertEquals(a.getString(R.string.uncollect), like.getText().toString());
		assertTrue(d.collectors.containsKey(reader.userId));
		assertTrue(show(d, reader).diary.isCollected());
		like.performClick();
		await(() -> !like.isSelected());
		assertTrue(d.collectors.isEmpty());
		// a guest is asked to register and sends nothing
		SysConfig.anonymous = true;
		like.performClick();
		SysConfig.anonymous = false;
		assertEquals(a.getString(R.string.need_register), ShadowToast.getTextOfLatestToast());
		Thread.sleep(200);
		assertTrue(d.collectors.isEmpty());

		a.findViewById(R.id.btn_diary_report).performClick();
		choose(1);
		await(() -> !server.diaryShow.reports.isEmpty());
		assertEquals(a.getResources().getStringArray(R.array.report_type)[1], server.diaryShow.reports.get(0)[3]);
		await(() -> a.getString(R.string.report_suc).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void editThenDeleteThePublishedDiary() throws Exception {
		DiaryApi.Diary d = mood("初稿");
		DiaryShowActivity a = show(d, owner);
		a.findViewById(R.id.btn_diary_edit).performClick();
		Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(NewDiaryActivity.class.getName(), edit.getComponent().getClassName());
		NewDiaryActivity e = Robolectric.buildActivity(NewDiaryActivity.class, edit).setup().get();
		assertEquals("初稿", text(e, R.id.edit_mooddiary));
		type(e, R.id.edit_mooddiary, "改稿");
		e.findViewById(R.id.btn_diary_complete).performClick();
		await(e::isFinishing);
		assertEquals("改稿", d.content);
		assertEquals(1, server.diary.diaries.size());
		// the edited diary comes back and is shown
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		shadowOf(a).receiveResult(edit, Activity.RESULT_OK, shadowOf(e).getResultIntent());
		assertEquals("改稿", text(a, R.id.txt_mooddiary));

		a.findViewById(R.id.btn_diary_edit).performClick();
		edit = shadowOf(a).getNextStartedActivityForResult().intent;
		e = Robolectric.buildActivity(NewDiaryActivity.class, edit).setup().get();
		e.findViewById(R.id.btn_diary_delete).performClick();
		assertEquals(e.getString(R.string.delete_diary_prompt), dialogMessage());
		ok();
		await(e::isFinishing);
		assertTrue(server.diary.listOf(owner.userId).isEmpty());
		shadowOf(a).receiveResult(edit, 1, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void longLeafOpensInFull() throws Exception {
		String leaf = "今天去了很远的地方，看见了山，也看见了海，还有很多很多的人和事情";
		DiaryShowActivity a = show(post(new CloverDiary("旅行", leaf, "心情", "好", "工作", "", "学习", "")), reader);
		a.findViewById(R.id.txt_upright_content).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.txt_upleft_content).performClick();
		LeafActivity l = Robolectric.buildActivity(LeafActivity.class, next(a, LeafActivity.class)).setup().get();
		assertEquals("旅行", text(l, R.id.txt_leaf_title));
		assertEquals(leaf, text(l, R.id.txt_leaf_content));
		l.findViewById(R.id.leaf_container).performClick();
		assertTrue(l.isFinishing());
	}

	@Test
	public void fullPhotoZoomRotateSave() throws Exception {
		ImgDiary img = new ImgDiary();
		img.setPhoto(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "p.jpg");
		DiaryApi.Diary d = post(img);
		DiaryShowActivity a = show(d, reader);
		a.findViewById(R.id.imgdiary_photo).performClick();
		Intent i = next(a, ViewPhotoActivity.class);
		assertEquals(d.oriImgUrl, i.getStringExtra("cn.e9.constant.IntentKeys.url"));
		ViewPhotoActivity p = Robolectric.buildActivity(ViewPhotoActivity.class, i).setup().get();
		await(() -> p.btnSave.isEnabled());

		ZoomControls zoom = p.findViewById(R.id.poiphotozoom);
		zoom.getChildAt(1).performClick();
		assertEquals(1.5f, p.zoom, 0);
		zoom.getChildAt(0).performClick();
		assertEquals(1f, p.zoom, 0.01);
		p.findViewById(R.id.poiphotorotate).performClick();
		assertEquals(ImageView.ScaleType.MATRIX, p.poiPhotoView.getScaleType());
		// back first restores the photo
		assertTrue(p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(ImageView.ScaleType.CENTER_INSIDE, p.poiPhotoView.getScaleType());

		p.btnSave.performClick();
		assertEquals(p.getString(R.string.pic_saved), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "9E/Pictures/owner_" + d.oriImgUrl.substring(d.oriImgUrl.lastIndexOf('/') + 1)).length() > 0);
	}

	@Test
	public void diaryOnTheMap() throws Exception {
		MoodDiary m = new MoodDiary();
		m.setContent("在这里");
		m.setLat(39.9);
		m.setLng(116.4);
		DiaryShowActivity a = show(post(m), reader);
		TextView pos = a.findViewById(R.id.txt_diary_position);
		assertEquals(View.VISIBLE, pos.getVisibility());
		await(() -> !a.getString(R.string.parse_position).equals(pos.getText().toString()));
		pos.performClick();
		DiaryMapActivity map = Robolectric.buildActivity(DiaryMapActivity.class, next(a, DiaryMapActivity.class)).setup().get();
		MapView view = map.findViewById(R.id.map_diary);
		GeoPoint diary = GeoUtils.getCorrectedPoint(GeoUtils.getPoint(39.9, 116.4));
		assertEquals(diary.getLatitudeE6(), view.getMapCenter().getLatitudeE6());
		assertEquals(19, view.getZoomLevel());
		assertTrue(view.getOverlays().get(0) instanceof DiaryOverlay);
		TextView where = map.findViewById(R.id.txt_diarymap_location);
		await(() -> where.getText().toString().startsWith(map.getString(R.string.no_position_result)));

		// a fix 0.1 degree south: the diary is 11 km north
		Location here = new Location("gps");
		here.setLatitude(39.8);
		here.setLongitude(116.4);
		MyLocationManager.getLocationManager(map).onLocationChanged(here);
		await(() -> where.getText().toString().contains("公里"));
		assertTrue(where.getText().toString().contains("北"));
		map.findViewById(R.id.btn_mapshowme).performClick();
		assertTrue(view.getMapCenter().getLatitudeE6() < diary.getLatitudeE6());
		assertTrue(view.getZoomLevel() < 19);
	}

	@Test
	public void voiceDiaryPlays() throws Exception {
		File voice = new File(Environment.getExternalStorageDirectory(), "v.3gp");
		try (FileOutputStream f = new FileOutputStream(voice)) {
			f.write("#!AMR\n diary".getBytes());
		}
		DiaryShowActivity a = show(post(new VoiceDiary("歌", voice.getPath())), reader);
		assertEquals("歌", text(a, R.id.txt_voicediary_discription));
		Button play = a.findViewById(R.id.btn_play_record);
		await(play::isEnabled);
		play.performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.progress_play).getVisibility());
		assertTrue(a.mPlayer.isPlaying());
		play.performClick();
		assertNull(a.mPlayer);
	}
}
