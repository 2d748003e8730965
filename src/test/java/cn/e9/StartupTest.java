/*
 * Drives sign-up, sign-in, guest browsing, password retrieval and account edits through
 * StartupActivity and AccountActivity against the test server. Before each test the stored
 * preferences are cleared and the user id reset to "0", the value a guest keeps. `send` fills the
 * form, clicks, and waits until the activity finishes or a new toast shows, returning the next
 * started activity or null. Checks then read the server's user records, SysConfig and the stored
 * preferences.
 */
package cn.e9;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.e9.common.MyPreferenceSettings;
import cn.e9.config.SysConfig;
import cn.e9.server.AccountApi;
import cn.e9.util.E9Encryption;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StartupTest extends E9TestCase {

	private SharedPreferences prefs;

	@Before
	public void clearPrefs() {
		// The settings the app persists, such as userId, username, password and autoLogin, are
		// read here and wiped before each test.
		prefs = MyPreferenceSettings.getPreferenceSettings(RuntimeEnvironment.getApplication()).getSettings();
		prefs.edit().clear().commit();
		// "0" is the signed-out id; the guest test checks it stays so.
		SysConfig.setUserId("0");
	}

	/**
	 * Resolves a message resource; it is used both for toasts and for dialog texts.
	 */
	static String toast(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private StartupActivity start() {
		return Robolectric.buildActivity(StartupActivity.class).setup().get();
	}

	// fills the form and clicks a button; waits for the reply and returns the activity then started, or null
	private Intent send(StartupActivity a, String email, String pw, int button) throws InterruptedException {
		type(a, R.id.edit_startup_login, email);
		type(a, R.id.edit_startup_password, pw);
		// The toast count is taken before the click, so only a toast shown by this click ends the
		// wait.
		int toasts = ShadowToast.shownToastCount();
		click(a, button);
		await(() -> a.isFinishing() || ShadowToast.shownToastCount() > toasts);
		return shadowOf(a).getNextStartedActivity();
	}

	// signs in through the form and reaches the tab activity
	private void login(String email, String pw) throws InterruptedException {
		Intent next = send(start(), email, pw, R.id.btn_startup_login);
		// A good sign-in starts MainTabActivity.
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void registerOpensNickFieldThenSendsForm() throws InterruptedException {
		StartupActivity a = start();
		click(a, R.id.btn_startup_reg);
		// The first register click only reveals the nickname field.
		assertEquals(View.VISIBLE, a.findViewById(R.id.starup_view_nick).getVisibility());
		type(a, R.id.edit_startup_nick, "Bob");
		Intent next = send(a, "bob@e9.cn", "abc123", R.id.btn_startup_reg);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		AccountApi.User u = server.account.byName("bob@e9.cn");
		assertEquals("Bob", u.nickname);
		// The server stores the MD5 of the password, not the plain text.
		assertEquals(E9Encryption.MD5("abc123"), u.password);
		assertEquals(u.userId, SysConfig.getUserId());
		// a second sign-up with that e-mail is refused by the server
		a = start();
		click(a, R.id.btn_startup_reg);
		type(a, R.id.edit_startup_nick, "Bob2");
		assertNull(send(a, "bob@e9.cn", "abc123", R.id.btn_startup_reg));
		assertEquals("该邮箱已被注册", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerChecksShowMessagesAndSendNothing() throws InterruptedException {
		StartupActivity a = start();
		click(a, R.id.btn_startup_reg);
		// Each row is e-mail, password and nickname with one field bad, paired by index with the
		// expected message: "abc12" is too short, "abc_123" has an underscore, "B" and the
		// 11-letter nickname both fail the length check. E-mail is checked before password, and
		// password before nickname.
		String[][] cases = { { "", "abc123", "Bob" }, { "bob@", "abc123", "Bob" }, { "bob@e9.cn", "", "Bob" },
				{ "bob@e9.cn", "abc12", "Bob" }, { "bob@e9.cn", "abc_123", "Bob" }, { "bob@e9.cn", "abc123", "" },
				{ "bob@e9.cn", "abc123", "B" }, { "bob@e9.cn", "abc123", "Bobbobbobbo" } };
		int[] messages = { R.string.email_empty, R.string.email_invalid, R.string.pw_empty, R.string.pw_length,
				R.string.pw_invalid, R.string.nick_empty, R.string.nick_length, R.string.nick_length };
		for (int i = 0; i < cases.length; i++) {
			type(a, R.id.edit_startup_login, cases[i][0]);
			type(a, R.id.edit_startup_password, cases[i][1]);
			type(a, R.id.edit_startup_nick, cases[i][2]);
			click(a, R.id.btn_startup_reg);
			assertEquals(toast(messages[i]), ShadowToast.getTextOfLatestToast());
		}
		// Gives any request wrongly sent time to reach the server before checking that no user was
		// made.
		Thread.sleep(200);
		assertNull(server.account.byName("bob@e9.cn"));
	}

	@Test
	public void loginReachesTabActivity() throws InterruptedException {
		AccountApi.User u = addUser("ann");
		// The e-mail and password used here are those the `addUser` helper sets for "ann".
		login("ann@e9.cn", "123456");
		assertEquals(u.userId, SysConfig.getUserId());
		assertEquals(u.userId, prefs.getString("userId", null));
	}

	@Test
	public void loginErrorsAndRetrievePassword() throws InterruptedException {
		addUser("ann");
		StartupActivity a = start();
		click(a, R.id.btn_startup_login);
		// Empty fields are reported in a dialog, e-mail first, then password.
		assertEquals(toast(R.string.please_input_email), dialogMessage());
		type(a, R.id.edit_startup_login, "ann@e9.cn");
		click(a, R.id.btn_startup_login);
		assertEquals(toast(R.string.please_input_pw), dialogMessage());
		// The retrieve button stays hidden until a sign-in has failed.
		assertEquals(View.GONE, a.findViewById(R.id.btn_startup_retrievepw).getVisibility());
		assertNull(send(a, "ann@e9.cn", "654321", R.id.btn_startup_login));
		assertEquals("邮箱或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_startup_retrievepw).getVisibility());

		type(a, R.id.edit_startup_login, "ann@");
		// Retrieval checks the e-mail format before sending.
		click(a, R.id.btn_startup_retrievepw);
		assertEquals(toast(R.string.email_invalid), dialogMessage());
		// A registered e-mail gets the retrieval message; an unknown one gets the server's
		// refusal.
		send(a, "ann@e9.cn", "", R.id.btn_startup_retrievepw);
		assertEquals(toast(R.string.retrieve_password_email), ShadowToast.getTextOfLatestToast());
		send(a, "nobody@e9.cn", "", R.id.btn_startup_retrievepw);
		assertEquals("该邮箱未注册", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedPasswordSignsInByItselfNextStart() throws InterruptedException {
		addUser("ann");
		StartupActivity a = start();
		click(a, R.id.check_auto_login);
		// Ticking auto-login is saved at once, before any sign-in.
		assertTrue(prefs.getBoolean("autoLogin", false));
		send(a, "ann@e9.cn", "123456", R.id.btn_startup_login);
		assertEquals(E9Encryption.MD5("123456"), prefs.getString("password", null));
		StartupActivity b = start();
		// With the saved MD5 password the next start signs in and finishes on its own.
		await(b::isFinishing);
		assertEquals(MainTabActivity.class.getName(), started(b));
	}

	@Test
	public void guestBrowsesThenBackOpensRegisterForm() throws InterruptedException {
		StartupActivity a = start();
		click(a, R.id.btn_startup_anonymous);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertTrue(next.getBooleanExtra("cn.e9.constant.IntentKeys.anonymous", false));
		// Guests browse without an id; the user id stays "0".
		assertEquals("0", SysConfig.getUserId());
		MainTabActivity tab = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		tab.getTabHost().setCurrentTabByTag("me");
		// A guest cannot select the "me" tab.
		assertNotEquals("me", tab.getTabHost().getCurrentTabTag());
		// Back from the tab screen finishes it and brings the start screen back with the register
		// form open.
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		await(tab::isFinishing);
		await(() -> a.findViewById(R.id.starup_view_nick).getVisibility() == View.VISIBLE);
	}

	private AccountActivity account(int type) {
		return Robolectric.buildActivity(AccountActivity.class,
				new Intent().putExtra("cn.e9.constant.IntentKeys.type", type)).setup().get();
	}

	// saves a form of AccountActivity; waits for the toast it shows
	private String save(AccountActivity a) throws InterruptedException {
		// Like `send`, this waits for a toast that appears after the click.
		int toasts = ShadowToast.shownToastCount();
		click(a, R.id.btn_bottom_middle);
		await(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void changeEmailThenLoginWithIt() throws InterruptedException {
		AccountApi.User u = addUser("ann");
		addUser("bob");
		login("ann@e9.cn", "123456");
		AccountActivity a = account(AccountActivity.TYPE_EMAIL);
		// The e-mail form is prefilled with the current address.
		assertEquals("ann@e9.cn", text(a, R.id.edit_email));
		type(a, R.id.edit_email, "ann@e9");
		// The order of refusals is format, address taken, then wrong password; success updates
		// both the server record and the stored username.
		assertEquals(toast(R.string.email_invalid), save(a));
		type(a, R.id.edit_email, "bob@e9.cn");
		type(a, R.id.edit_pw, "123456");
		assertEquals("该邮箱已被注册", save(a));
		type(a, R.id.edit_email, "anna@e9.cn");
		type(a, R.id.edit_pw, "654321");
		assertEquals("密码错误", save(a));
		type(a, R.id.edit_pw, "123456");
		assertEquals("修改邮箱成功", save(a));
		assertEquals("anna@e9.cn", u.username);
		assertEquals("anna@e9.cn", prefs.getString("username", null));
		// The new address now signs in.
		login("anna@e9.cn", "123456");
	}

	@Test
	public void changePasswordThenAutoLoginWithIt() throws InterruptedException {
		AccountApi.User u = addUser("ann");
		StartupActivity s = start();
		click(s, R.id.check_auto_login);
		send(s, "ann@e9.cn", "123456", R.id.btn_startup_login);
		AccountActivity a = account(AccountActivity.TYPE_PW);
		type(a, R.id.edit_old_pw, "123456");
		type(a, R.id.edit_new_pw, "abc123");
		type(a, R.id.edit_new_pw_repeat, "abc124");
		// A mismatched repeat is refused before the old password is checked.
		assertEquals(toast(R.string.pw_inconsistent), save(a));
		type(a, R.id.edit_new_pw_repeat, "abc123");
		type(a, R.id.edit_old_pw, "000000");
		assertEquals("原密码错误", save(a));
		type(a, R.id.edit_old_pw, "123456");
		assertEquals("修改密码成功", save(a));
		// The server now holds the MD5 of the new password, and auto-login at the next start still
		// gets through.
		assertEquals(E9Encryption.MD5("abc123"), u.password);
		StartupActivity b = start();
		await(b::isFinishing);
		assertEquals(MainTabActivity.class.getName(), started(b));
	}
}
