package cn.e9.share.oauth;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * OAuth 1.0 HMAC-SHA1 signing. The oauth_* parameters go in the Authorization header; the others
 * are appended, form-encoded, to outQueryString (the POST body, or the query of a GET).
 */
public class OAuthUtil {
	private Random random = new Random();

	public HttpUriRequest getAuthorizeRequest(String url, String httpMethod, String consumerKey, String consumerSecret,
			String token, String tokenSecret, String realm, List<OAuthParameter> params, StringBuffer outQueryString) throws Exception {
		List<OAuthParameter> all = new ArrayList<OAuthParameter>(params);
		all.add(new OAuthParameter("oauth_consumer_key", consumerKey));
		if (token != null && token.length() > 0)
			all.add(new OAuthParameter("oauth_token", token));
		all.add(new OAuthParameter("oauth_signature_method", "HMAC-SHA1"));
		all.add(new OAuthParameter("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000)));
		all.add(new OAuthParameter("oauth_nonce", Long.toString(random.nextLong() & Long.MAX_VALUE)));
		all.add(new OAuthParameter("oauth_version", "1.0"));
		all.add(new OAuthParameter("oauth_signature", getSignature(httpMethod, url, all, consumerSecret, tokenSecret)));

		StringBuilder header = new StringBuilder("OAuth ");
		if (realm != null)
			header.append("realm=\"").append(encode(realm)).append("\", ");
		for (OAuthParameter p : all) {
			if (p.getName().startsWith("oauth_")) {
				header.append(p.getName()).append("=\"").append(encode(p.getValue())).append("\", ");
			} else {
				if (outQueryString.length() > 0)
					outQueryString.append('&');
				outQueryString.append(encode(p.getName())).append('=').append(encode(p.getValue()));
			}
		}
		header.setLength(header.length() - 2);

		HttpUriRequest request;
		if (httpMethod.equals("POST"))
			request = new HttpPost(url);
		else
			request = new HttpGet(outQueryString.length() > 0 ? url + "?" + outQueryString : url);
		request.addHeader("Authorization", header.toString());
		return request;
	}

	public String getSignature(String httpMethod, String url, List<OAuthParameter> params, String consumerSecret, String tokenSecret) throws Exception {
		List<OAuthParameter> sorted = new ArrayList<OAuthParameter>(params);
		Collections.sort(sorted);
		StringBuilder normalized = new StringBuilder();
		for (OAuthParameter p : sorted) {
			if (normalized.length() > 0)
				normalized.append('&');
			normalized.append(encode(p.getName())).append('=').append(encode(p.getValue()));
		}
		URI uri = new URI(url);
		int port = uri.getPort();
		String scheme = uri.getScheme().toLowerCase();
		boolean defaultPort = port == -1 || (scheme.equals("http") && port == 80) || (scheme.equals("https") && port == 443);
		String baseUrl = scheme + "://" + uri.getHost().toLowerCase() + (defaultPort ? "" : ":" + port) + uri.getRawPath();
		String base = httpMethod.toUpperCase() + "&" + encode(baseUrl) + "&" + encode(normalized.toString());

		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret)).getBytes("UTF-8"), "HmacSHA1"));
		return Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	// RFC 3986 percent-encoding; null encodes as ""
	public static String encode(String s) {
		if (s == null)
			return "";
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
