/*
 * Fetches one URL over HTTP and returns the body as bytes, a buffered stream or a UTF-8 string,
 * chosen by resultType. fetch first inspects the active network: on a mobile connection whose
 * extra info names a WAP access point, it routes requests through a fixed proxy on port 80. It
 * then calls one of three fetchers, each of which builds its own client, sends POST or GET
 * according to requestMethod, and stores the status in statusCode. Non-200 replies and failures
 * return null. Every call's duration is added to the shared counters in TimingStats.
 */
package com.ellaza.android.maps.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求工具类
 */
public final class NetworkLoader {
	/** 请求方式：0 为 POST，其他为 GET */
	private int requestMethod = 0;
	/** 返回类型：0 字节数组，1 输入流，3 字符串 */
	private int resultType = 0;
	private String url = "";
	/**
	 * Status of the most recent request. It holds the real HTTP code, or 413, 400 or 502 when the
	 * request ended in OutOfMemoryError, IllegalArgumentException or IOException.
	 */
	private int statusCode;
	private int retryCount = 0;
	
	private boolean connected = false;
	/**
	 * Static, so every loader shares it; fetch resets it to false before each request and sets it
	 * again only for a WAP access point.
	 */
	private static boolean useWapProxy = false;
	/**
	 * Keeps the host chosen by the last WAP match; it is read only while useWapProxy is true.
	 */
	private String proxyHost = "10.0.0.172";
	
	private ConnectivityManager connectivityManager;
	private NetworkHelper netHelper;

	/**
	 * Sets resultType 0 and requestMethod 1, so fetch sends a GET and returns a byte array; the
	 * context is used only to reach NetworkHelper's connectivity manager.
	 */
	public NetworkLoader(Context context, int id, int timeout) {
		this.resultType = 0;
		this.requestMethod = 1;
		this.netHelper = NetworkHelper.getInstance(context);
		this.connectivityManager = netHelper.connectivityManager;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Returns 0 before any fetch, otherwise the code stored by the last fetcher.
	 */
	public final int getStatusCode2() {
		return statusCode;
	}

	/**
	 * Returns null when the request fails, when the reply is not 200, or when resultType is not 0,
	 * 1 or 3; in the last case statusCode keeps its previous value.
	 */
	public final Object fetch() {
		String param;
		useWapProxy = false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			int netType = networkInfo.getType();
			// 移动网络下根据接入点判断是否需要走 WAP 代理
			if (netType == ConnectivityManager.TYPE_MOBILE) {
				String extraInfo = networkInfo.getExtraInfo();
				if (extraInfo != null) {
					param = extraInfo.toLowerCase();
					// Match is a substring test on the lowercased access point name, so any name
					// containing "cmwap" or "ctwap" selects the matching proxy host.
					if (param.indexOf("cmwap") != -1) {
						useWapProxy = true;
						proxyHost = "10.0.0.172";
					} else if (param.indexOf("ctwap") != -1) {
						useWapProxy = true;
						proxyHost="10.0.0.200";
					}
				}
			}
		}
		Object data = null;
		// elapsedRealtime is monotonic, so changes to the wall clock cannot skew the timing.
		long scheduledTime = SystemClock.elapsedRealtime();
		switch (resultType) {
		case 0:
			data = fetchBytes(url);
			break;
		case 1:
			data = fetchStream(url);
			break;
		case 3:
			data = fetchString(url);
			break;
		}
		long execTime = SystemClock.elapsedRealtime();
		recordElapsed(scheduledTime, execTime);
		return data;
	}

	/**
	 * 记录一次请求耗时的统计信息
	 */
	private static int recordElapsed(long start, long end) {
		// Only positive durations are recorded, so a minElapsed of 0 can serve as "unset".
		// Example: 120 ms first gives min = max = 120, total 120, count 1; a later 80 ms gives min
		// 80, max 120, total 200, count 2.
		int elapsed = (int) (end - start);
		try {
			if (elapsed > 0) {
				TimingStats.maxElapsed = Math.max(TimingStats.maxElapsed, elapsed);
				if (TimingStats.minElapsed == 0) {
					TimingStats.minElapsed = elapsed;
				} else {
					TimingStats.minElapsed = Math.min(TimingStats.minElapsed, elapsed);
				}
				TimingStats.totalElapsed += elapsed;
				TimingStats.requestCount++;
			}
		} catch (Exception e) {
		}
		return elapsed;
	}

	private byte[] fetchBytes(String url) {
		// A new client per call, shut down in finally, means no connection is reused between
		// fetches.
		HttpClient httpClient = new DefaultHttpClient();
                
		HttpRequestBase request;
        if(requestMethod==0) {
            request = new HttpPost(url);
        } else {
            request = new HttpGet(url);
        }
		if (useWapProxy) {
			HttpParams params = httpClient.getParams();
			HttpHost httpHost = new HttpHost(proxyHost, 80);
			ConnRouteParams.setDefaultProxy(params, httpHost);
			request.setParams(params);
		}
		// Connect and socket-read timeouts are each 20000 ms.
		HttpParams params1 = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params1, 20000);
		HttpConnectionParams.setSoTimeout(params1, 20000);
		request.setParams(params1);
		
		byte[] returnBytes = null;
		try {
			HttpResponse response = httpClient.execute(request);
			statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200, other 2xx codes included, yields null while statusCode
			// keeps the real code.
			if (statusCode != 200 ) {
				return returnBytes;
			}
			returnBytes = EntityUtils.toByteArray(response.getEntity());
		} catch (OutOfMemoryError ex) {
			this.statusCode = HttpStatus.SC_REQUEST_TOO_LONG;
			request.abort();
		} catch (IllegalArgumentException ex) {
			this.statusCode = HttpStatus.SC_BAD_REQUEST;
			request.abort();
		} catch (IOException ex) {
			this.statusCode = HttpStatus.SC_BAD_GATEWAY;
			request.abort();
		} finally {
			// Runs on every path, including the early return for a non-200 status.
			httpClient.getConnectionManager().shutdown();
		}

		return returnBytes;
	}

	private String fetchString(String url) {
		HttpClient httpClient = new DefaultHttpClient();
        HttpRequestBase request;
        if(requestMethod==0) {
            request = new HttpPost(url);
        } else {
            request = new HttpGet(url);
        }
		if(useWapProxy){
			HttpParams params = httpClient.getParams();
			HttpHost proxyHost = new HttpHost(this.proxyHost, 80);
			ConnRouteParams.setDefaultProxy(params, proxyHost);
			request.setParams(params);
		}
        HttpParams params1 = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params1, 20000);
        HttpConnectionParams.setSoTimeout(params1, 20000);
        request.setParams(params1);


        String returnString = null;
		try {
			HttpResponse response = httpClient.execute(request);
			statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				return returnString;
			}
			HttpEntity entity = response.getEntity();
			// UTF-8 applies only when the response's content type declares no charset.
			returnString = EntityUtils.toString(entity, "utf-8");
		} catch (OutOfMemoryError ex) {
			this.statusCode = HttpStatus.SC_REQUEST_TOO_LONG;
			request.abort();
		} catch (IllegalArgumentException ex) {
			this.statusCode = HttpStatus.SC_BAD_REQUEST;
			request.abort();
		} catch (IOException ex) {
			this.statusCode = HttpStatus.SC_BAD_GATEWAY;
			request.abort();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return returnString;

	}

	private InputStream fetchStream(String url) {
		HttpClient httpClient = new DefaultHttpClient();
        HttpRequestBase request;
        if(requestMethod==0) {
            request = new HttpPost(url);
        } else {
            request = new HttpGet(url);
        }
		if (useWapProxy) {
			HttpParams proxyParams = httpClient.getParams();
			HttpHost httpHost = new HttpHost(proxyHost, 80);
			ConnRouteParams.setDefaultProxy(proxyParams, httpHost);
			request.setParams(proxyParams);
		}
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, 20000);
        request.setParams(params);

		InputStream returnInputStream = null;
		try {
			HttpResponse res = httpClient.execute(request);
			statusCode = res.getStatusLine().getStatusCode();
			if (statusCode !=200) {
				return returnInputStream;
			}
			HttpEntity entity = res.getEntity();

			// Read whole, as the finally block shuts the connection down.
			returnInputStream  = new ByteArrayInputStream(EntityUtils.toByteArray(entity));
		} catch (OutOfMemoryError ex) {
			this.statusCode = HttpStatus.SC_REQUEST_TOO_LONG;
			request.abort();
		} catch (IllegalArgumentException ex) {
			this.statusCode = HttpStatus.SC_BAD_REQUEST;
			request.abort();
		} catch (IOException ex) {
			this.statusCode = HttpStatus.SC_BAD_GATEWAY;
			request.abort();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return returnInputStream;
	}
}
