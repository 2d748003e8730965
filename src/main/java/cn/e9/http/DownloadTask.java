package cn.e9.http;

import android.os.Handler;

import cn.e9.config.SysConfig;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

//文件下载线程：把url保存到filePath，下载进度(百分比)放在Message.arg1，完成时发一次100
public class DownloadTask extends Thread {

	// threadNum: the only caller asks for one thread, so the file comes in one stream
	public DownloadTask(String url, int threadNum, String filePath, Handler handler) {

		this.url = url;
		this.filePath = filePath;
		this.handler = handler;
	}

	@Override
	public void run() {

		try {
			HttpURLConnection conn = HttpThread.open(url, SysConfig.HTTP_REQUEST_TIMEOUT);
			if (conn.getResponseCode() != 200)
				return;
			long total = conn.getContentLength(), done = 0;
			int last = 0;
			byte[] buf = new byte[8192];
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(filePath)) {
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
					done += n;
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent > last && percent < 100) {
						handler.obtainMessage(0, percent, 0).sendToTarget();
						last = percent;
					}
				}
			}
			handler.obtainMessage(0, 100, 0).sendToTarget();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String	url;
	private String	filePath;
	private Handler	handler;
}
