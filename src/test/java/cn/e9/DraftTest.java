/*
 * Tests of the diary draft box: drafts are saved from the editor, opened from the box, published
 * or deleted, and uploaded in bulk. Each test starts with an empty draft table and a signed-in
 * user. Drafts are either inserted straight into the provider, as a time key plus a JSON body, or
 * produced by the editor. The row count of the table is then checked after each action.
 */
package cn.e9;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.e9.config.SysConfig;
import cn.e9.server.AccountApi;
import cn.e9.server.DiaryApi;
import cn.e9.util.DiaryDraftProvider;

import static cn.e9.WriteDiaryTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Drafts saved, opened, deleted and uploaded.
public class DraftTest extends E9TestCase {
	AccountApi.User me;
	/**
	 * The app's own draft provider, so row counts show what the screens actually stored.
	 */
	DiaryDraftProvider drafts;

	@Before
	public void setUp() {
		me = signIn("drafter");
		WriteDiaryTest.clearDrafts();
		SysConfig.editDiary = null;
		drafts = DiaryDraftProvider.getDiaryDraftProvider(SysConfig.getGlobalContext());
	}

	// the first row of the draft box opened as the box does it
	NewDiaryActivity openFirstDraft() {
		DiaryDraftActivity box = Robolectric.buildActivity(DiaryDraftActivity.class).setup().get();
		ListView list = box.findViewById(R.id.list);
		// The click passes the row view and item id as a real tap would, so the box starts its
		// editor intent.
		list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
		Intent edit = shadowOf(box).getNextStartedActivity();
		// The editor is built from the box's own intent, so it receives whatever draft reference
		// the box passes.
		return Robolectric.buildActivity(NewDiaryActivity.class, edit).setup().get();
	}

	@Test
	public void draftSavedByButtonByBackPromptAndByGuestPublish() {
		NewDiaryActivity a = open(3);
		click(a, R.id.btn_diary_draft);
		// Empty content is refused with a toast and no draft is stored.
		assertEquals(a.getString(R.string.blank_content), ShadowToast.getTextOfLatestToast());
		type(a, R.id.edit_mooddiary, "草稿");
		click(a, R.id.btn_diary_draft);
		assertTrue(a.isFinishing());
		assertEquals(1, drafts.getTableRows());

		a = open(0);
		type(a, R.id.edit_diary_title, "题");
		type(a, R.id.edit_diary_content, "文");
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back with unsaved text prompts; OK saves the second draft and closes the editor.
		ok();
		assertTrue(a.isFinishing());
		assertEquals(2, drafts.getTableRows());

		// A guest cannot publish, so completing stores the text as a third draft and toasts
		// save_draft_offline.
		SysConfig.anonymous = true;
		a = open(3);
		type(a, R.id.edit_mooddiary, "离线");
		click(a, R.id.btn_diary_complete);
		assertEquals(a.getString(R.string.save_draft_offline), ShadowToast.getTextOfLatestToast());
		assertEquals(3, drafts.getTableRows());
		SysConfig.anonymous = false;
	}

	@Test
	public void draftOpenedFromTheBoxIsPublishedAndLeavesIt() throws Exception {
		drafts.insertDiaryTable("1300000000000",
				"{\"diaryType\":3,\"content\":\"旧稿\",\"isSignature\":false,\"lat\":10000,\"lng\":10000,\"permission\":1}");
		NewDiaryActivity a = openFirstDraft();
		assertEquals("旧稿", text(a, R.id.edit_mooddiary));
		type(a, R.id.edit_mooddiary, "新稿");
		click(a, R.id.btn_diary_complete);
		await(() -> a.isFinishing());
		DiaryApi.Diary d = server.diary.listOf(me.userId).get(0);
		assertEquals("新稿", d.content);
		assertEquals(1, d.permission);
		// The published diary keeps the draft's time key as its createTime, and its permission
		// too.
		assertEquals(1300000000000L, d.createTime);
		assertEquals(0, drafts.getTableRows());
	}

	@Test
	public void draftDeletedFromItsEditor() {
		drafts.insertDiaryTable("1300000000000", "{\"diaryType\":1,\"styleType\":0,\"tag1\":\"a\",\"tag1Content\":\"x\","
				+ "\"tag2\":\"b\",\"tag2Content\":\"\",\"tag3\":\"c\",\"tag3Content\":\"\",\"tag4\":\"d\",\"tag4Content\":\"\","
				+ "\"lat\":10000,\"lng\":10000,\"permission\":0}");
		NewDiaryActivity a = openFirstDraft();
		assertEquals("x", text(a, R.id.edit_upleft_content));
		click(a, R.id.btn_diary_delete);
		ok();
		assertTrue(a.isFinishing());
		assertEquals(0, drafts.getTableRows());
	}

	@Test
	public void allDraftsUploadedBecomeDiaries() throws Exception {
		drafts.insertDiaryTable("1300000000000",
				"{\"diaryType\":3,\"content\":\"一\",\"isSignature\":false,\"lat\":10000,\"lng\":10000,\"permission\":0}");
		drafts.insertDiaryTable("1300000001000", "{\"diaryType\":0,\"title\":\"二\",\"content\":\"文\",\"uploadFile\":\"\","
				+ "\"fileName\":\"\",\"lat\":10000,\"lng\":10000,\"permission\":0}");
		DiaryDraftActivity box = Robolectric.buildActivity(DiaryDraftActivity.class).setup().get();
		// The middle button uploads every draft; the box closes once all succeed and the table is
		// emptied.
		click(box, R.id.btn_bottom_middle);
		await(() -> box.isFinishing());
		assertEquals("全部上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, drafts.getTableRows());
		assertEquals(2, server.diary.listOf(me.userId).size());
		// Newest first: index 0 is the later-keyed 二, index 1 the draft keyed 1300000000000.
		DiaryApi.Diary second = server.diary.listOf(me.userId).get(0);
		assertEquals("二", second.title);
		assertEquals(1300000000000L, server.diary.listOf(me.userId).get(1).createTime);
	}
}
