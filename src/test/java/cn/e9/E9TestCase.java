package cn.e9;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.e9.common.MyPreferenceSettings;
import cn.e9.config.HostUrlConfig;
import cn.e9.config.SysConfig;
import cn.e9.server.AccountApi;
import cn.e9.server.Server;
import cn.e9.util.E9Util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Base of the app's tests: the replacement server started and the app pointed at it.
@RunWith(RobolectricTestRunner.class)
public abstract class E9TestCase {
	protected Server server;

	@Before
	public void startServer() throws Exception {
		server = Server.start();
		HostUrlConfig.setHostUrl(server.url());
		MyPreferenceSettings.clean();
		E9Util.init(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	// runs the main looper until done holds (replies arrive through it), 10 s at most for a loaded machine
	protected static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	// a user the server knows, signed in as the app does after a login
	protected AccountApi.User signIn(String nickname) {
		AccountApi.User u = addUser(nickname);
		SysConfig.setUserId(u.userId);
		SysConfig.anonymous = false;
		return u;
	}

	protected AccountApi.User addUser(String nickname) {
		AccountApi.User u = new AccountApi.User();
		u.userId = server.newId();
		u.username = nickname + "@e9.cn";
		u.password = "e10adc3949ba59abbe56e057f20f883e";
		u.nickname = nickname;
		server.account.users.put(u.userId, u);
		return u;
	}
}
