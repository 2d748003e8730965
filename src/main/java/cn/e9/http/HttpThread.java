package cn.e9.http;

import android.content.Context;
import android.os.Handler;

import cn.e9.config.SysConfig;
import cn.e9.constant.E9Constants;
import cn.e9.network.NetWorkErrCode;
import cn.e9.network.NetWorkMsgType;
import cn.e9.network.NetWorkTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

//网络请求线程：GET(无参数和文件)，否则POST表单或multipart；结果发给NetWork的Handler
public class HttpThread extends Thread {

	public HttpThread(Context context, String url, Handler handler, Map<String, String> params, FormFile[] files) {

		m_context = context;
		m_url = url;
		m_handler = handler;
		m_params = params;
		m_files = files;
	}

	public void stopNetWork() {

		m_stopped = true;
		HttpURLConnection conn = m_conn;
		if (conn != null)
			conn.disconnect();
	}

	@Override
	public void run() {

		m_handler.obtainMessage(NetWorkMsgType.NETWORK_ONSTART, 0, 0, new NetworkObj(m_url, null)).sendToTarget();
		int errCode = NetWorkErrCode.NETWORK_ERRCODE_NONE;
		byte[] data = null;
		if (NetWorkTools.getNetworkInfo(m_context) == null) {
			errCode = NetWorkErrCode.NETWORK_ERRCODE_NOACTIVECONN;
		}
		else {
			try {
				data = request();
				if (data == null)
					errCode = NetWorkErrCode.NETWORK_ERRCODE_SERVERERR;
			}
			catch (Exception e) {
				errCode = NetWorkErrCode.NETWORK_ERRCODE_SYSERR;
			}
		}
		if (m_stopped)
			errCode = NetWorkErrCode.NETWORK_ERRCODE_USERCANCEL;
		m_handler.obtainMessage(NetWorkMsgType.NETWORK_ONFINISH, errCode, 0, new NetworkObj(m_url, data)).sendToTarget();
	}

	// the body of a 200 reply, null for any other status
	private byte[] request() throws IOException {

		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (m_params != null)
			fields.putAll(m_params);
		fields.put("userId", SysConfig.getUserId());
		fields.put("clientType", Integer.toString(E9Constants.CLIENT_TYPE));
		fields.put("clientVersion", Integer.toString(SysConfig.getVersionCode()));
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}

		if (m_params == null && m_files == null) {
			m_conn = open(m_url + (m_url.contains("?") ? "&" : "?") + query, SysConfig.HTTP_REQUEST_TIMEOUT);
		}
		else if (m_files == null) {
			m_conn = open(m_url, SysConfig.HTTP_REQUEST_TIMEOUT);
			m_conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			write(query.toString());
		}
		else {
			m_conn = open(m_url, SysConfig.HTTP_UPLOAD_TIMEOUT);
			m_conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			for (Map.Entry<String, String> e : fields.entrySet()) {
				write("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
						+ (e.getValue() == null ? "" : e.getValue()) + "\r\n");
			}
			for (FormFile file : m_files) {
				write("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getFormName() + "\"; filename=\""
						+ (file.getFileName() == null ? "" : file.getFileName()) + "\"\r\nContent-Type: "
						+ file.getContentType() + "\r\n\r\n");
				m_out.write(file.getData());
				write("\r\n");
			}
			write("--" + BOUNDARY + "--\r\n");
		}
		if (m_stopped)
			return null;
		try {
			return m_conn.getResponseCode() == 200 ? readAll(m_conn.getInputStream()) : null;
		}
		finally {
			m_conn.disconnect();
		}
	}

	private void write(String s) throws IOException {

		if (m_out == null) {
			m_conn.setDoOutput(true);
			m_out = m_conn.getOutputStream();
		}
		m_out.write(s.getBytes(StandardCharsets.UTF_8));
	}

	// timeouts in ms; through the cmwap proxy when the APN is cmwap
	static HttpURLConnection open(String url, int readTimeout) throws IOException {

		URL u = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) (SysConfig.isWap ? u.openConnection(new Proxy(Proxy.Type.HTTP,
				new InetSocketAddress(WAP_PROXY, 80))) : u.openConnection());
		conn.setConnectTimeout(SysConfig.HTTP_CONNECT_TIMEOUT);
		conn.setReadTimeout(readTimeout);
		return conn;
	}

	static byte[] readAll(InputStream in) throws IOException {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	private static final String			WAP_PROXY	= "10.0.0.172";
	private static final String			BOUNDARY	= "----E9FormBoundary7MA4YWxkTrZu0gW";

	private Context						m_context;
	private String						m_url;
	private Handler						m_handler;
	private Map<String, String>			m_params;
	private FormFile[]					m_files;
	private volatile HttpURLConnection	m_conn;
	private OutputStream				m_out;
	private volatile boolean			m_stopped	= false;
}
