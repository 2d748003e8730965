/*
 * Tests for the main tab activity of a signed-in user: switching tabs and the options menu,
 * logout, and exiting with back. menu clicks an item and reports the activity it started. confirm
 * checks the latest dialog's message and then accepts it.
 */
package cn.e9;

import android.content.SharedPreferences;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.e9.common.MyPreferenceSettings;
import cn.e9.config.SysConfig;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainTabTest extends E9TestCase {

	private MainTabActivity tab;

	@Before
	public void openTabs() {
		signIn("ann");
		tab = Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	/**
	 * The refresh and logout checks expect null here because those items start nothing directly.
	 */
	private String menu(int id) {
		shadowOf(tab).clickMenuItem(id);
		return started(tab);
	}

	// confirms the latest dialog, which must say this
	private void confirm(int message) {
		assertEquals(tab.getString(message), dialogMessage());
		ok();
	}

	@Test
	public void tabsAndMenu() {
		// Setup registers the tab activity in SysConfig.
		assertSame(tab, SysConfig.mainActivity);
		tab.getTabHost().setCurrentTabByTag("me");
		assertEquals("me", tab.getTabHost().getCurrentTabTag());
		tab.getTabHost().setCurrentTabByTag("record");
		assertEquals("record", tab.getTabHost().getCurrentTabTag());
		assertNull(menu(R.id.menu_refresh));
		assertEquals(SysConfigActivity.class.getName(), menu(R.id.menu_setting));
		assertEquals(SearchActivity.class.getName(), menu(R.id.menu_search));
		assertEquals(SubmitAdviceActivity.class.getName(), menu(R.id.menu_feedback));
		shadowOf(tab).clickMenuItem(R.id.menu_official);
		// The official item opens a page with id "1".
		assertEquals("1", shadowOf(tab).getNextStartedActivity().getStringExtra(ID));
	}

	@Test
	public void logoutReturnsToStartWithAutoLoginOff() {
		SharedPreferences prefs = MyPreferenceSettings.getPreferenceSettings(RuntimeEnvironment.getApplication()).getSettings();
		// autoLogin is set first so the test can show that logout turns it off.
		prefs.edit().putBoolean("autoLogin", true).commit();
		assertNull(menu(R.id.menu_logout));
		confirm(R.string.logout_confirm_prompt);
		assertEquals(StartupActivity.class.getName(), started(tab));
		assertFalse(prefs.getBoolean("autoLogin", true));
		assertTrue(tab.isFinishing());
	}

	@Test
	public void backAsksThenExits() {
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back only shows the quit prompt; the activity finishes after it is confirmed.
		assertFalse(tab.isFinishing());
		confirm(R.string.quit_prompt);
		assertTrue(tab.isFinishing());
	}
}
