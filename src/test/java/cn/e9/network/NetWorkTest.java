/*
 * Runs NetWork, HttpUtil and DownloadTask against the local server inherited from E9TestCase. The
 * three cases are a multipart upload whose stored bytes are fetched back, a request to a closed
 * port, and a file download with progress messages. send() records the error code and NetworkObj
 * from OnNetFinish in fields that await() polls. errCode is reset to -1 on each call so that a
 * reply from an earlier request cannot end the wait.
 */
package cn.e9.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.e9.E9TestCase;
import cn.e9.config.SysConfig;
import cn.e9.http.DownloadTask;
import cn.e9.http.FormFile;
import cn.e9.http.HttpUtil;
import cn.e9.http.NetworkObj;
import cn.e9.http.NetworkResult;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

public class NetWorkTest extends E9TestCase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private int errCode;
	private NetworkObj obj;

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
		// The wait ends once OnNetFinish has set a non-negative code; the returned object must
		// carry the URL it was sent to.
		await(() -> errCode >= 0);
		assertEquals(url, obj.getUrl());
		return obj;
	}

	private static NetworkResult result(NetworkObj obj) {
		// Turns the reply bytes into a string and parses that into a NetworkResult, whose code and
		// content the tests read.
		return HttpUtil.processToNetworkResutlt(HttpUtil.convertByteToString(obj.getData()));
	}

	@Test
	public void uploadedBytesComeBack() throws Exception {
		// The handler stores the uploadFile part and answers with its URL plus the userId and
		// clientType the request carried, so the test can see what NetWork sent.
		server.on("/upload.action", req -> new JSONObject().put("url", req.store("uploadFile"))
				.put("userId", req.userId()).put("clientType", req.param("clientType")));
		SysConfig.setUserId("7");
		byte[] bytes = new byte[70000];
		// Seeded with 1, so every run uploads the same 70000 bytes.
		new java.util.Random(1).nextBytes(bytes);
		JSONObject reply = new JSONObject(result(send(server.url() + "/upload.action", new HashMap<String, String>(),
				new FormFile(null, bytes, "uploadFile", "image/jpeg"))).getResultContent());
		assertEquals("7", reply.getString("userId"));
		// clientType was not in the empty params map, so it was added on the way out.
		assertEquals("1", reply.getString("clientType"));
		assertArrayEquals(bytes, send(reply.getString("url"), null, null).getData());
	}

	@Test
	public void refusedConnectionFails() throws Exception {
		// Port 0 picks a free port, and closing the socket at once leaves a port that refuses
		// connections.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		String url = "http://127.0.0.1:" + socket.getLocalPort() + "/login.action";
		NetworkObj failed = send(url, Collections.singletonMap("username", "a@b.cn"), null);
		assertEquals(NetWorkErrCode.NETWORK_ERRCODE_SYSERR, errCode);
		// Even a failed request yields a NetworkObj, and its data parses to result code 0.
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
		// join waits at most 5 s, and the progress message may still be queued. await therefore
		// polls until 100 arrives, and the frequency check catches a second 100.
		task.join(5000);
		await(() -> progress.contains(100));
		assertEquals(1, Collections.frequency(progress, 100));
		assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
	}
}
