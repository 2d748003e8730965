/*
 * Runs HTTP requests on an HttpThread and reports back through a NetWorkListener. Callers either
 * set url, params and files and then call startNetWork(), or pass them straight to an overload.
 * Each start creates a new HttpThread that receives m_Handler, and the handler forwards start and
 * finish messages to the listener on the handler's thread. m_httpThread holds only the most
 * recently started thread, which is the one stopNetWork acts on.
 */
package cn.e9.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.e9.http.FormFile;
import cn.e9.http.HttpThread;

import java.util.Map;

//网络通讯
public class NetWork {

	public NetWork(Context context) {

		m_context = context;
		params = null;
		files = null;
		url = null;
	}

	public FormFile[] getFiles() {

		return files;
	}

	public void setFiles(FormFile[] files) {

		this.files = files;
	}

	public Map<String, String> getParams() {

		return params;
	}

	public void setParams(Map<String, String> params) {

		this.params = params;
	}

	Map<String, String> params;
	private FormFile[] files;

	public String getUrl() {

		return url;
	}

	public void setUrl(String url, Map<String, String> params) {

		this.url = url;
		this.params = params;
	}

	String url;

	public void setListener(NetWorkListener l) {

		m_listener = l;
	}

	public void startNetWork() {

		// Uses the values from setUrl, setParams and setFiles, and does nothing when url is null.
		if (url != null) {
			m_httpThread = new HttpThread(m_context, url, m_Handler, params, files);
			m_httpThread.start();
		}
	}
	
	public void startNetWork(String actionUrl, Map<String, String> params, FormFile file){
		
		// A null file falls back to the params-only overload.
		if(file==null)
		{
			startNetWork(actionUrl, params);
			return ;
		}
		
		if (actionUrl != null) {
			m_httpThread = new HttpThread(m_context, actionUrl, m_Handler, params, new FormFile[]{file});
			m_httpThread.start();
		}
	}

	public void startNetWork(String actionUrl, Map<String, String> params, FormFile[] files) {

		// A null array likewise falls back to the params-only overload.
		if(files==null)
		{
			startNetWork(actionUrl, params);
			return ;
		}
		
		if (actionUrl != null) {
			m_httpThread = new HttpThread(m_context, actionUrl, m_Handler, params, files);
			m_httpThread.start();
		}
	}
	
	public void startNetWork(String actionUrl, Map<String, String> params) {

		if (actionUrl != null) {
			m_httpThread = new HttpThread(m_context, actionUrl, m_Handler, params, null);
			m_httpThread.start();
		}
	}

	public void stopNetWork() {

		if (m_httpThread != null) {
			// Asks the thread to stop its request, then interrupts it. A SecurityException from
			// interrupt is only logged.
			m_httpThread.stopNetWork();

			try {
				m_httpThread.interrupt();
			}
			catch (java.lang.SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this NetWork, so
	 * construction must happen on a thread that has one.
	 */
	Handler m_Handler = new Handler() {

		public void handleMessage(Message msg) {

			// Messages arriving with no listener are dropped. Only NETWORK_ONSTART and
			// NETWORK_ONFINISH are forwarded, with arg1 as the state or error code.
			if (m_listener == null)
				return;

			switch (msg.what) {
				case NetWorkMsgType.NETWORK_ONSTART:
					m_listener.OnNetStart(msg.arg1, msg.obj);
					break;

				case NetWorkMsgType.NETWORK_ONFINISH:
					m_listener.OnNetFinish(msg.arg1, msg.obj);
					break;
			}
			super.handleMessage(msg);
		}
	};

	private Context			m_context;
	private HttpThread		m_httpThread;
	private NetWorkListener	m_listener		= null;
}
