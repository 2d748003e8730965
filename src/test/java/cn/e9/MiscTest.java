/*
 * Tests for the push service and its notices, the settings screen, feedback and the update check
 * at login. tap and choose work the settings preference list as a user would, then idle the main
 * looper so the change takes effect. The push tests drive PushService through a ServiceController,
 * which @After destroys, and read its thread's state with pushState to see whether it is waiting
 * untimed or sleeping.
 */
package cn.e9;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.provider.Settings;
import android.widget.ListAdapter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import cn.e9.config.SysConfig;
import cn.e9.server.AccountApi;
import cn.e9.service.E9Notification;
import cn.e9.service.PushService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Push notices, settings, feedback, update (sharing is ShareTest).
public class MiscTest extends E9TestCase {
	/**
	 * Kept in a field so stopPush can destroy the service even when a test fails.
	 */
	ServiceController<PushService> push;
	NotificationManager manager;
	ShadowNotificationManager notices;

	@Before
	public void setUp() {
		manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		notices = shadowOf(manager);
	}

	@After
	public void stopPush() {
		if (push != null)
			push.destroy();
	}

	// taps the preference with this key in the settings list
	static Preference tap(SysConfigActivity a, int key) {
		ListAdapter list = a.getListView().getAdapter();
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItem(i) instanceof Preference && a.getString(key).equals(((Preference) list.getItem(i)).getKey())) {
				// Idling afterwards lets the click's handlers and dialogs run before the caller
				// checks them.
				a.getListView().performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return (Preference) list.getItem(i);
			}
		// A key missing from the list fails the test with the key's text.
		throw new AssertionError(a.getString(key));
	}

	// taps a list preference and picks an entry of its dialog
	static void choose(SysConfigActivity a, int key, int entry) {
		tap(a, key);
		choose(entry);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushNotifiesOfAMessageWithTheSetAlerts() throws Exception {
		AccountApi.User me = signIn("me"), friend = addUser("friend");
		SysConfigActivity config = Robolectric.buildActivity(SysConfigActivity.class).setup().get();
		// Tapping the sound preference turns push sound off.
		tap(config, R.string.config_push_sound);
		assertFalse(SysConfig.PUSH_SOUND);
		// A short interval makes the service poll during the test.
		SysConfig.PUSH_TIME_INTERVAL = 100;
		// the tab activity of a signed-in user starts the service; a message from a friend comes in
		MainTabActivity tab = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The service is built from the intent the tab activity started, rather than from a bare
		// one.
		push = Robolectric.buildService(PushService.class, shadowOf(tab).getNextStartedService()).create().startCommand(0, 1);
		mail(friend, me);
		await(() -> notices.getNotification(PushService.E9_NOTIFY_ID) != null);
		Notification n = notices.getNotification(PushService.E9_NOTIFY_ID);
		// With sound off, the notice keeps only vibration and lights in its defaults.
		assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, n.defaults);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(FreshNewsActivity.class.getName(), open.getComponent().getClassName());

		// the interval set resets the thread: "off" stops its polling, "2 minutes" wakes it to sleep so long
		choose(config, R.string.config_push_time, 0);
		// Entry 0 sets the interval to 0 and disables the vibrate preference.
		assertEquals(0, SysConfig.PUSH_TIME_INTERVAL);
		assertFalse(config.pfCheckVibrate.isEnabled());
		await(() -> pushState() == Thread.State.WAITING);
		choose(config, R.string.config_push_time, 1);
		assertTrue(config.pfCheckVibrate.isEnabled());
		await(() -> pushState() == Thread.State.TIMED_WAITING);
	}

	@Test
	public void pushOutlivesRepliesThatAreNoNoticeAndAThreadLeftWaitingAtARestart() throws Exception {
		signIn("me");
		// A one-element array lets the lambda count polls. The first two replies carry only an
		// error message, and the third reports news.
		int[] polls = { 0 };
		server.on("/pushService.action", req -> ++polls[0] < 3 ? new JSONObject().put("errMsg", "busy")
				: new JSONObject().put("eventType", 0).put("hasNew", true).put("lastReqTimeStr", "1"));
		SysConfig.PUSH_TIME_INTERVAL = 100;
		push = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		await(() -> notices.getNotification(PushService.E9_NOTIFY_ID) != null);

		// a thread of the service before its restart, polling off, waits to be woken
		SysConfig.PUSH_TIME_INTERVAL = 0;
		push.startCommand(0, 2);
		// PushThread is an inner class, so a second thread is made from the running service to
		// stand for one left from before the restart.
		PushService.PushThread old = push.get().new PushThread(push.get(), new Handler(), new E9Notification());
		old.start();
		await(() -> old.getState() == Thread.State.WAITING);
		// The finish flag is set before notify, so the woken thread sees it and ends rather than
		// waiting again.
		old.setFinish(true);
		synchronized (old) {
			// notify must be called while holding the thread's monitor, which is why it sits
			// inside synchronized.
			old.notify();
		}
	}

	static Thread.State pushState() {
		// Returns the state of the first live PushThread found, or null if none is running.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof PushService.PushThread && t.isAlive())
				return t.getState();
		return null;
	}

	@Test
	public void settingsChangePositionImageSizeAndLoadMore() throws Exception {
		AccountApi.User me = signIn("me");
		SysConfigActivity a = Robolectric.buildActivity(SysConfigActivity.class).setup().get();
		Preference gps = tap(a, R.string.config_pos_gps);
		// The GPS preference opens the system location settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		tap(a, R.string.config_pos_enable);
		assertFalse(SysConfig.POS_ENABLE);
		assertFalse(gps.isEnabled());
		await(() -> server.diary.positions.containsKey(me.userId));
		// Turning positioning off sends the coordinates 10000, 10000 for the user to the server.
		assertArrayEquals(new double[] { 10000, 10000 }, server.diary.positions.get(me.userId), 0);
		tap(a, R.string.config_pos_enable);
		assertTrue(gps.isEnabled());

		choose(a, R.string.config_img_size, 2);
		// Entry 2 of the image size list sets a maximum width of 800 and shows it in the summary.
		assertEquals(800, SysConfig.IMG_MAX_WIDTH);
		assertEquals("当前:大(800)", a.pfImgSize.getSummary());
		tap(a, R.string.config_auto_loadmore);
		assertFalse(SysConfig.autoLoadMore);
		// what was set is what the app reads at its next start
		SysConfig.IMG_MAX_WIDTH = 640;
		SysConfig.autoLoadMore = true;
		SysConfig.setGlobalContext(a.getApplicationContext());
		// setGlobalContext reloads the saved settings over the values set in memory just before.
		assertEquals(800, SysConfig.IMG_MAX_WIDTH);
		assertFalse(SysConfig.autoLoadMore);
	}

	@Test
	public void feedbackFromTheMenuReachesServer() throws Exception {
		signIn("me");
		MainTabActivity tab = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		shadowOf(tab).clickMenuItem(R.id.menu_feedback);
		SubmitAdviceActivity a = Robolectric.buildActivity(SubmitAdviceActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		a.findViewById(R.id.btn_send_advice).performClick();
		// Sending with an empty box only shows the blank-feedback toast.
		assertEquals(a.getString(R.string.blank_feedback), ShadowToast.getTextOfLatestToast());
		type(a, R.id.advicecontent, " 很好用 ");
		a.findViewById(R.id.btn_send_advice).performClick();
		await(a::isFinishing);
		assertEquals(a.getString(R.string.feedback_suc), ShadowToast.getTextOfLatestToast());
		// The server receives the text trimmed.
		assertEquals("很好用", server.misc.advices.get(0)[1]);

		a = Robolectric.buildActivity(SubmitAdviceActivity.class, new Intent().putExtra(ID, "1")).setup().get();
		// With an ID extra the page still shows the feedback box.
		assertNotNull(a.findViewById(R.id.advicecontent));

		Intent about = new Intent().putExtra("cn.e9.constant.IntentKeys.url", SysConfig.getAboutUrl());
		a = Robolectric.buildActivity(SubmitAdviceActivity.class, about).setup().get();
		// A url extra makes the page load that address in its browser view.
		assertEquals(SysConfig.getAboutUrl(), shadowOf(a.browser).getLastLoadedUrl());
	}

	@Test
	public void loginWithNewerVersionOffersDownloadAndInstall() throws Exception {
		addUser("ann");
		// A version code one above the app's own makes the login report an update.
		server.account.latestVersionCode = SysConfig.getVersionCode() + 1;
		server.account.latestVersionDescription = "新功能";
		StartupActivity s = Robolectric.buildActivity(StartupActivity.class).setup().get();
		type(s, R.id.edit_startup_login, "ann@e9.cn");
		type(s, R.id.edit_startup_password, "123456");
		click(s, R.id.btn_startup_login);
		await(s::isFinishing);
		MainTabActivity tab = Robolectric.buildActivity(MainTabActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		// Idling two seconds lets the delayed update prompt appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(tab.getString(R.string.download_update_prompt) + "\n新功能", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> shadowOf(tab).peekNextStartedActivity() != null);
		Intent install = shadowOf(tab).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file starts with the zip signature that APK files use.
		assertArrayEquals(new byte[] { 'P', 'K', 3, 4 }, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// No notice with id 42 is left once the install is started.
		assertEquals(null, notices.getNotification(42));
	}
}
