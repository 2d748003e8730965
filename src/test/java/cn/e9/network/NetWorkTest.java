package cn.e9.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.e9.config.HostUrlConfig;
import cn.e9.config.SysConfig;
import cn.e9.http.DownloadTask;
import cn.e9.http.FormFile;
import cn.e9.http.HttpUtil;
import cn.e9.http.NetworkObj;
import cn.e9.http.NetworkResult;
import cn.e9.server.Server;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetWorkTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Server server;
	private int errCode;
	private NetworkObj obj;

	@Before
	public void setUp() throws Exception {
		server = Server.start();
		HostUrlConfig.setHostUrl(server.url());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	// as the activities do: a NetWork with a listener, the reply on the main looper
	private NetworkObj send(String url, Map<String, String> params, FormFile file) throws Exception {
		NetWork network = new NetWork(RuntimeEnvironment.getApplication());
		errCode = -1;
		network.setListener(new NetWorkListener() {
			public void OnNetStart(int nState, Object o) {
			}

			public void OnNetFinish(int nErrCode, Object o) {
				errCode = nErrCode;
				obj = (NetworkObj) o;
			}
		});
		network.startNetWork(url, params, file);
		await(() -> errCode >= 0);
		assertEquals(url, obj.getUrl());
		return obj;
	}

	private static NetworkResult result(NetworkObj obj) {
		return HttpUtil.processToNetworkResutlt(HttpUtil.convertByteToString(obj.getData()));
	}

	private Map<String, String> account(String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", "a@b.cn");
		params.put("password", password);
		params.put("nickname", "小明");
		params.put("imei", null);
		return params;
	}

	@Test
	public void registerThenLogIn() throws Exception {
		NetworkResult reg = result(send(HostUrlConfig.getRegisterUrl(), account("pw"), null));
		String id = new JSONObject(reg.getResultContent()).getString("newUserId");
		NetworkResult login = result(send(HostUrlConfig.getLoginUrl(), account("pw"), null));
		assertEquals(1, login.getResultCode());
		assertEquals(id, new JSONObject(login.getResultContent()).getString("userId"));
		assertEquals("小明", server.account.users.get(id).nickname);
	}

	@Test
	public void wrongPasswordGivesErrMsg() throws Exception {
		send(HostUrlConfig.getRegisterUrl(), account("pw"), null);
		NetworkResult login = result(send(HostUrlConfig.getLoginUrl(), account("other"), null));
		assertEquals(0, login.getResultCode());
		assertEquals("邮箱或密码错误", new JSONObject(login.getResultContent()).getString("errMsg"));
	}

	@Test
	public void uploadedBytesComeBack() throws Exception {
		server.on("/upload.action", req -> new JSONObject().put("url", req.store("uploadFile"))
				.put("userId", req.userId()).put("clientType", req.param("clientType")));
		SysConfig.setUserId("7");
		byte[] bytes = new byte[70000];
		new java.util.Random(1).nextBytes(bytes);
		JSONObject reply = new JSONObject(result(send(server.url() + "/upload.action", new HashMap<String, String>(),
				new FormFile(null, bytes, "uploadFile", "image/jpeg"))).getResultContent());
		assertEquals("7", reply.getString("userId"));
		assertEquals("1", reply.getString("clientType"));
		assertArrayEquals(bytes, send(reply.getString("url"), null, null).getData());
	}

	@Test
	public void refusedConnectionFails() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		String url = "http://127.0.0.1:" + socket.getLocalPort() + "/login.action";
		NetworkObj failed = send(url, account("pw"), null);
		assertEquals(NetWorkErrCode.NETWORK_ERRCODE_SYSERR, errCode);
		assertEquals(0, result(failed).getResultCode());
	}

	@Test
	public void downloadSavesFileAndReports100Once() throws Exception {
		byte[] bytes = new byte[300000];
		new java.util.Random(2).nextBytes(bytes);
		String url = server.url() + server.putMedia(".apk", "application/vnd.android.package-archive", bytes);
		File file = new File(tmp.getRoot(), "e9.apk");
		List<Integer> progress = new ArrayList<Integer>();
		Thread task = new DownloadTask(url, 1, file.getPath(), new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				progress.add(msg.arg1);
			}
		});
		task.start();
		task.join(5000);
		await(() -> progress.contains(100));
		assertEquals(1, Collections.frequency(progress, 100));
		assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
	}
}
