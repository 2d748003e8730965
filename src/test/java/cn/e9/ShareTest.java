/*
 * Links QQ through OAuth 1.0 and Renren and Kaixin through an e-mail and password form in
 * DiaryConfigActivity, then checks that publishing a diary posts a status to each network that
 * publishes. `setUp` points the QQ and Renren endpoints at the test server and registers the
 * credentials it accepts; `tearDown` clears the stored links and the QQ parameters. `basic` drives
 * the form flow and `browse` follows the QQ authorize page to its callback. The activity is kept
 * in `controller` so callbacks can be delivered to it as new intents.
 */
package cn.e9;

import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.e9.config.DiaryConfig;
import cn.e9.config.SysConfig;
import cn.e9.model.CharacterDiary;
import cn.e9.model.CloverDiary;
import cn.e9.model.Diary;
import cn.e9.share.activity.BasicActivity;
import cn.e9.share.comm.QQService;
import cn.e9.share.comm.RenrenConstant;
import cn.e9.share.oauth.OAuthParams;
import cn.e9.share.util.OAuthTool;
import cn.e9.util.SyncParamsProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Linking QQ (OAuth 1.0), Renren and Kaixin (e-mail and password) in the diary settings, then sharing.
public class ShareTest extends E9TestCase {
	/**
	 * Kept so that callback URLs can be handed to the running activity through `newIntent`.
	 */
	ActivityController<DiaryConfigActivity> controller;
	DiaryConfigActivity config;

	@Before
	public void setUp() {
		// Clears links left by anything that ran before, so each test starts unlinked.
		tearDown();
		signIn("sharer");
		// the settings that point the networks at the replacement server, which knows the app's QQ key
		QQService qq = new QQService();
		qq.initParams();
		// `p` and `OAuthTool.qqParams` are one object, so the endpoint setters below change what
		// the app's OAuth flow uses.
		OAuthParams p = OAuthTool.qqParams = qq.getOauthParams();
		p.setRequestTokenEndpointUrl(server.url() + "/qq/request_token");
		p.setAuthorizationWebsiteUrl(server.url() + "/qq/authorize");
		p.setAccessTokenEndpointUrl(server.url() + "/qq/access_token");
		QQService.publishStatusUrl = server.url() + "/qq/t/add";
		// The server is given the app's consumer key and secret so it can take part in the signed
		// QQ exchange.
		server.misc.qqApps.put(p.getConsumerKey(), p.getConsumerSecret());
		RenrenConstant.initLoginUrl = server.url() + "/renren/PLogin.do";
		RenrenConstant.postStatusUrl = server.url() + "/renren/doing/update.do";
		// The account the Renren form signs into; the wrong-password test relies on this secret.
		server.misc.renrenUsers.put("me@renren.com", "secret");
		controller = Robolectric.buildActivity(DiaryConfigActivity.class).setup();
		config = controller.get();
	}

	// no network linked, as on a fresh install
	@After
	public void tearDown() {
		// Removes the stored sync links and drops the QQ parameters set in `setUp`.
		SyncParamsProvider.getSyncParamsProvider(SysConfig.getGlobalContext()).clearDB();
		OAuthTool.qqParams = null;
	}

	/**
	 * A network counts as on only if both its static sync state is open and its checkbox on screen
	 * is checked.
	 */
	boolean syncOn(int i) {
		return DiaryConfig.diarySync[i] == DiaryConfig.DIARY_SYNC_OPEN && ((CheckBox) config.findViewById(config.sync_check_id[i])).isChecked();
	}

	// the row's button opens BasicActivity; the form is sent and its result handed back
	void basic(int row, String email, String password) throws Exception {
		config.findViewById(config.sync_btn_id[row]).performClick();
		Intent i = shadowOf(config).getNextStartedActivity();
		// The form is told which network it links through the auth-type extra.
		assertEquals(DiaryConfig.syncType[row], i.getStringExtra("cn.e9.constant.IntentKeys.AuthType"));
		BasicActivity b = Robolectric.buildActivity(BasicActivity.class, i).setup().get();
		type(b, R.id.EmailText, email);
		type(b, R.id.PasswordText, password);
		b.findViewById(R.id.save_btn).performClick();
		await(b::isFinishing);
		// The form's result code and intent are handed back to the settings screen, which then
		// marks the row on or off.
		shadowOf(config).receiveResult(i, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
	}

	// the browser opens the authorize page, which sends it back to the app's callback
	String browse(Uri page) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(page.toString()).openConnection();
		// Redirects are not followed, so the 302's Location, a callback in the app's own URL
		// scheme, can be read and returned.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	@Test
	public void linkedNetworksGetEachPublishedDiary() throws Exception {
		config.findViewById(R.id.btn_diarysync_qq).performClick();
		// The browser intent appears only after the app's asynchronous token request, so the test
		// waits for it.
		await(() -> shadowOf(config).peekNextStartedActivity() != null);
		Intent view = shadowOf(config).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		String callback = browse(view.getData());
		assertTrue(callback.startsWith("oauthclient9e://authorizepage?"));
		// Delivering the callback as a VIEW intent finishes the OAuth exchange and switches QQ on.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
		assertTrue(syncOn(DiaryConfig.QQ));

		basic(DiaryConfig.RENREN, "me@renren.com", "secret");
		assertTrue(syncOn(DiaryConfig.RENREN));
		basic(DiaryConfig.KAIXIN, "me@kaixin001.com", "secret");
		assertTrue(syncOn(DiaryConfig.KAIXIN));
		// The last link made shows the success toast.
		assertEquals(config.getString(R.string.auth_suc), ShadowToast.getTextOfLatestToast());

		NewDiaryActivity a = WriteDiaryTest.open(0);
		type(a, R.id.edit_diary_title, "标题");
		type(a, R.id.edit_diary_content, "正文");
		click(a, R.id.btn_diary_complete);
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		// Opening the published diary in DiaryShowActivity is what sends the statuses.
		Robolectric.buildActivity(DiaryShowActivity.class, shadowOf(a).getNextStartedActivity()).setup();
		await(() -> server.misc.statuses.size() == 2);
		// each switched-on network that publishes (the Kaixin stand-in publishes nothing) gets the diary's web address
		String web = server.url() + "/diary/" + server.diary.diaries.keySet().iterator().next();
		for (int i = 0; i < 2; i++) {
			// Each status entry holds the network's name first and the posted text second; QQ
			// posts before Renren.
			assertEquals(i == 0 ? "qq" : "renren", server.misc.statuses.get(i)[0]);
			assertTrue(server.misc.statuses.get(i)[1].endsWith(web));
		}
	}

	// a long diary's share text is cut to the 140 characters a status takes, the web address kept whole
	@Test
	public void longDiaryIsCutToTheStatusLimit() {
		// The body is 200 characters, far over the limit, so both diary types must cut it.
		String web = server.url() + "/diary/12", text = "正文".repeat(100);
		CharacterDiary c = new CharacterDiary("标题", text, null);
		CloverDiary f = new CloverDiary("左上", text, "右上", "", "左下", "", "右下", "");
		for (Diary d : new Diary[] { c, f }) {
			d.setWebUrl(web);
			// Whatever is cut, the result is exactly 140 characters and ends in an ellipsis, a
			// space and the whole address.
			assertEquals(140, d.toString().length());
			assertTrue(d.toString().endsWith("... " + web));
		}
	}

	@Test
	public void wrongPasswordOrRefusedCallbackLeavesRowUnverified() throws Exception {
		// A wrong password fails the link, shows the failure toast and leaves the row off.
		basic(DiaryConfig.RENREN, "me@renren.com", "wrong");
		assertEquals(config.getString(R.string.auth_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(syncOn(DiaryConfig.RENREN));
		config.findViewById(R.id.btn_diarysync_qq).performClick();
		await(() -> shadowOf(config).peekNextStartedActivity() != null);
		String callback = browse(shadowOf(config).getNextStartedActivity().getData());
		// Replacing the verifier makes the token exchange fail, so QQ stays unverified.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback.replaceAll("oauth_verifier=[^&]*", "oauth_verifier=forged"))));
		assertEquals(DiaryConfig.DIARY_SYNC_UNVERIFIED, DiaryConfig.diarySync[DiaryConfig.QQ]);
	}
}
