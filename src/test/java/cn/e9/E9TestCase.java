package cn.e9;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.e9.common.MyPreferenceSettings;
import cn.e9.config.HostUrlConfig;
import cn.e9.config.SysConfig;
import cn.e9.constant.InteractionTypes;
import cn.e9.model.Person;
import cn.e9.server.AccountApi;
import cn.e9.server.DiaryApi;
import cn.e9.server.DiaryShowApi;
import cn.e9.server.PeopleApi;
import cn.e9.server.Server;
import cn.e9.util.E9Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Base of the app's tests: the replacement server started and the app pointed at it, as on a fresh install.
@RunWith(RobolectricTestRunner.class)
public abstract class E9TestCase {
	protected static final String ID = "cn.e9.constant.IntentKeys.id";
	protected Server server;

	@Before
	public void startServer() throws Exception {
		// A fresh server for every test, so no data carries over.
		server = Server.start();
		HostUrlConfig.setHostUrl(server.url());
		// Preferences wiped, as on a fresh install.
		MyPreferenceSettings.clean();
		// no profile left over from an earlier test: screens wait for the server's
		SysConfig.myInfo = new Person();
		// Runs after myInfo is reset, on the empty profile.
		E9Util.init(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	// runs the main looper until done holds (replies arrive through it), 10 s at most for a loaded machine
	public static void await(BooleanSupplier done) throws InterruptedException {
		// 500 rounds of 20 ms make the 10 s ceiling.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			// Runs the posted callbacks through which server replies reach the screens.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more so a timeout fails the test here.
		assertTrue(done.getAsBoolean());
	}

	// a user the server knows, signed in as the app does after a login
	protected AccountApi.User signIn(String nickname) {
		AccountApi.User u = addUser(nickname);
		// SysConfig is static: the id stays until the next signIn.
		SysConfig.setUserId(u.userId);
		SysConfig.anonymous = false;
		return u;
	}

	protected AccountApi.User addUser(String nickname) {
		AccountApi.User u = new AccountApi.User();
		u.userId = server.newId();
		// The username is built from the nickname, so equal nicknames give equal usernames.
		u.username = nickname + "@e9.cn";
		u.password = "e14fcd72fc01736928c70c08a0328de5";
		u.nickname = nickname;
		server.account.users.put(u.userId, u);
		return u;
	}

	// a mood diary the server holds, newer than those before it
	protected DiaryApi.Diary diary(AccountApi.User owner, String content) {
		DiaryApi.Diary d = new DiaryApi.Diary();
		d.diaryId = server.newId();
		d.ownerId = owner.userId;
		d.diaryType = 3;
		d.content = content;
		// Offset by the number of diaries already held, so two made in the same millisecond still
		// differ: the third gets +2.
		d.createTime = System.currentTimeMillis() + server.diary.diaries.size();
		server.diary.diaries.put(d.diaryId, d);
		return d;
	}

	// a public comment the server holds
	protected void comment(AccountApi.User from, DiaryApi.Diary d, String content) {
		DiaryShowApi.Comment c = new DiaryShowApi.Comment();
		c.diaryCommentId = server.newId();
		c.diaryId = d.diaryId;
		c.publishUserId = from.userId;
		c.content = content;
		c.voiceUrl = "";
		c.isPublic = true;
		c.createTime = System.currentTimeMillis();
		server.diaryShow.comments.add(c);
	}

	protected void follow(AccountApi.User a, AccountApi.User b) {
		// A LinkedHashMap keeps a user's follows in the order they were made.
		server.people.follows.computeIfAbsent(a.userId, k -> new LinkedHashMap<>()).put(b.userId, System.currentTimeMillis());
	}

	// a text message the server holds, unread
	protected void mail(AccountApi.User from, AccountApi.User to) {
		PeopleApi.Interaction i = new PeopleApi.Interaction();
		i.interactionId = server.newId();
		i.fromId = from.userId;
		i.toId = to.userId;
		i.title = "你好";
		i.type = InteractionTypes.MESSAGE;
		i.createTime = System.currentTimeMillis();
		server.people.interactions.add(i);
	}

	// the activity started with the id extra, if any
	protected static <T extends Activity> T start(Class<T> c, String id) {
		Intent i = new Intent();
		if (id != null)
			i.putExtra(ID, id);
		return Robolectric.buildActivity(c, i).setup().get();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// the class name of the activity the screen started last, or null
	protected static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	// the intent the screen started for a result, which must open c
	protected static Intent forResult(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	protected static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	// picks an item of the latest list dialog
	protected static void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	// OK on the latest dialog
	protected static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles so the click's handlers run before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// a real picture where the camera or the gallery would put it
	protected static Uri picture(File f) throws Exception {
		// The cache subdirectory may not exist yet.
		f.getParentFile().mkdirs();
		// ImageIO writes a real 40×30 PNG that image decoders can read.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
		return Uri.fromFile(f);
	}
}
