/*
 * Tests for the one-to-one interaction page between two users who follow each other. The first
 * test sends text, a shock, voice and an image from one side, then switches the signed-in user to
 * the other side. It then follows the unread count through the personal space and the mailbox to
 * the same four messages, now shown from the other side and marked read on the server. The second
 * test deletes a message and then shows that sending is refused once the follow is gone.
 */
package cn.e9;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.e9.config.SysConfig;
import cn.e9.constant.InteractionTypes;
import cn.e9.model.InteractionItem;
import cn.e9.model.MailItem;
import cn.e9.server.AccountApi;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class InteractionTest extends E9TestCase {
	AccountApi.User me, bob;

	/**
	 * The follow runs both ways; the last test shows that without it sending text is refused.
	 */
	void friends() {
		me = signIn("me");
		bob = addUser("bob");
		follow(me, bob);
		follow(bob, me);
	}

	InteractionActivity open(String id) throws Exception {
		InteractionActivity a = start(InteractionActivity.class, id);
		// The header names arrive from the server; waiting for them means the page has finished
		// loading.
		await(() -> text(a, R.id.txt_interaction_other).length() > 0);
		return a;
	}

	// the side of the header where the newest message sits
	static int side(InteractionActivity a) {
		// Item 0 of the adapter is the newest message. Masking its row's gravity leaves only LEFT
		// or RIGHT.
		return ((LinearLayout) a.itemAdapter.getView(0, null, a.list)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
	}

	@Test
	public void sendTextShockVoiceAndPhotoThatTheOtherReadsInHisMail() throws Exception {
		friends();
		InteractionActivity a = open(bob.userId);
		// The header reads the other user's name, then the signed-in user's.
		assertEquals("bob me", text(a, R.id.txt_interaction_other) + " " + text(a, R.id.txt_interaction_me));
		a.findViewById(R.id.btn_interaction_txt).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit_commentdlg)).setText("hi");
		d.findViewById(R.id.btn_commentdlg_ok).performClick();
		await(() -> a.itemAdapter.getCount() == 1);
		// my message sits on my side of the header, the right
		assertEquals(Gravity.RIGHT, side(a));
		a.findViewById(R.id.btn_interaction_shock).performClick();
		// The shock is sent only after its confirm dialog is accepted.
		ok();
		await(() -> a.itemAdapter.getCount() == 2);
		a.findViewById(R.id.btn_interaction_voice).performClick();
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btn_commentdlg_record).performClick();
		// The first press starts recording and the second stops it, so there is a clip to send.
		d.findViewById(R.id.btn_commentdlg_record).performClick();
		d.findViewById(R.id.btn_commentdlg_ok).performClick();
		await(() -> a.itemAdapter.getCount() == 3);
		a.findViewById(R.id.btn_interaction_pic).performClick();
		// Entry 1 of the picture chooser opens a picker that is started for a result.
		choose(1);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(new File(a.getCacheDir(), "p.png"))));
		ok();
		await(() -> a.itemAdapter.getCount() == 4);
		assertEquals(a.getString(R.string.interaction_suc), ShadowToast.getTextOfLatestToast());
		// After a send the page sets result code 1 for whoever opened it.
		assertEquals(1, shadowOf(a).getResultCode());

		// From here on bob is the signed-in user, reading what me sent.
		SysConfig.setUserId(bob.userId);
		PersonalActivity space = start(PersonalActivity.class, null);
		// Four messages came from one sender, and the mail button shows "1".
		await(() -> text(space, R.id.btn_personal_mail).equals("1"));
		space.btnMail.performClick();
		await(() -> space.mailAdapter.getCount() == 1);
		// Position 1 is the first mail, just past the list's header.
		space.listMail.performItemClick(null, 1, 0);
		Intent i = shadowOf(space).getNextStartedActivityForResult().intent;
		assertEquals(InteractionActivity.class.getName() + me.userId, i.getComponent().getClassName() + i.getStringExtra(ID));
		// Opening the conversation clears the unread count on the button.
		assertEquals("", text(space, R.id.btn_personal_mail));

		MailboxActivity box = start(MailboxActivity.class, null);
		await(() -> box.itemAdapter.getCount() == 1);
		MailItem mail = (MailItem) box.itemAdapter.getItem(0);
		assertFalse(mail.isRead);
		box.list.performItemClick(null, 1, 0);
		InteractionActivity b = Robolectric.buildActivity(InteractionActivity.class,
				shadowOf(box).getNextStartedActivityForResult().intent).setup().get();
		// bob sees the same four messages, loaded through the intent the mailbox started.
		await(() -> b.itemAdapter.getCount() == 4);
		InteractionItem last = (InteractionItem) b.itemAdapter.getItem(0);
		assertEquals("me bob", text(b, R.id.txt_interaction_other) + " " + text(b, R.id.txt_interaction_me));
		// In bob's view the newest message is me's, so it sits on the left.
		assertEquals(Gravity.LEFT, side(b));
		assertEquals(InteractionTypes.IMG, last.type);
		// Index 3 is the oldest message, the first text.
		assertEquals("hi", ((InteractionItem) b.itemAdapter.getItem(3)).title);
		// Reading the conversation marks every stored interaction as read.
		assertTrue(server.people.interactions.stream().allMatch(x -> x.isRead));
	}

	@Test
	public void myOwnSpaceOpensTheMailbox() throws Exception {
		me = signIn("me");
		PersonalActivity a = start(PersonalActivity.class, me.userId);
		await(() -> text(a, R.id.txt_personal_name).equals("me"));
		a.btnFunction.performClick();
		assertEquals(MailboxActivity.class.getName(), started(a));
	}

	@Test
	public void deleteAMessageThenNoFriendNoInteraction() throws Exception {
		friends();
		mail(bob, me);
		InteractionActivity a = open(bob.userId);
		await(() -> a.itemAdapter.getCount() == 1);
		// Clicking a message row asks to delete it, and ok() confirms.
		a.list.performItemClick(null, 1, 0);
		ok();
		await(() -> a.itemAdapter.getCount() == 0);
		assertTrue(server.people.interactions.isEmpty());

		// Clearing bob's follows ends the mutual follow that sending needs.
		server.people.follows.get(bob.userId).clear();
		InteractionActivity b = open(bob.userId);
		b.findViewById(R.id.btn_interaction_txt).performClick();
		assertEquals(b.getString(R.string.interaction_disable), ShadowToast.getTextOfLatestToast());
	}
}
