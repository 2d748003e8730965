package cn.e9;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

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

	private String menu(int id) {
		shadowOf(tab).clickMenuItem(id);
		Intent next = shadowOf(tab).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	// confirms the latest dialog, which must say this
	private void confirm(int message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(tab.getString(message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(tab.getMainLooper()).idle();
	}

	@Test
	public void tabsAndMenu() {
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
		assertEquals("1", shadowOf(tab).getNextStartedActivity().getStringExtra("cn.e9.constant.IntentKeys.id"));
	}

	@Test
	public void logoutReturnsToStartWithAutoLoginOff() {
		SharedPreferences prefs = MyPreferenceSettings.getPreferenceSettings(RuntimeEnvironment.getApplication()).getSettings();
		prefs.edit().putBoolean("autoLogin", true).commit();
		assertNull(menu(R.id.menu_logout));
		confirm(R.string.logout_confirm_prompt);
		assertEquals(StartupActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		assertFalse(prefs.getBoolean("autoLogin", true));
		assertTrue(tab.isFinishing());
	}

	@Test
	public void backAsksThenExits() {
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(tab.isFinishing());
		confirm(R.string.quit_prompt);
		assertTrue(tab.isFinishing());
	}
}
