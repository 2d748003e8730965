package cn.e9.share.comm;

import cn.e9.share.oauth.OAuthParameter;
import cn.e9.share.oauth.OAuthParams;
import cn.e9.share.oauth.OAuthToken;
import cn.e9.share.oauth.OAuthUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * OAuth 1.0 client: request token, user authorization page, access token.
 */
public class OAuthService {
	private OAuthParams oauthParams = null;
	private OAuthToken requestToken = null;
	private OAuthUtil oauthUtil = new OAuthUtil();

	public void setOauthParams(OAuthParams oauthParams) {
		this.oauthParams = oauthParams;
	}

	public String getAuthorizationUrl() throws Exception {
		List<OAuthParameter> params = new ArrayList<OAuthParameter>();
		String callback = oauthParams.getCallbackUrl();
		if (callback != null && callback.length() > 0)
			params.add(new OAuthParameter("oauth_callback", callback));
		requestToken = fetchToken(oauthParams.getRequestTokenEndpointUrl(), null, params);
		return oauthParams.getAuthorizationWebsiteUrl() + "?oauth_token=" + OAuthUtil.encode(requestToken.getToken());
	}

	public OAuthToken getOAuthToken(String verifier) throws Exception {
		List<OAuthParameter> params = new ArrayList<OAuthParameter>();
		if (verifier != null)
			params.add(new OAuthParameter("oauth_verifier", verifier));
		return fetchToken(oauthParams.getAccessTokenEndpointUrl(), requestToken, params);
	}

	public OAuthToken getRequestToken() {
		return requestToken;
	}

	public void setRequestToken(OAuthToken requestToken) {
		this.requestToken = requestToken;
	}

	// Signed GET; the reply is form-encoded oauth_token and oauth_token_secret
	private OAuthToken fetchToken(String url, OAuthToken token, List<OAuthParameter> params) throws Exception {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(oauthUtil.getAuthorizeRequest(url, "GET",
					oauthParams.getConsumerKey(), oauthParams.getConsumerSecret(),
					token == null ? null : token.getToken(), token == null ? null : token.getSecret(),
					oauthParams.getRealm(), params, new StringBuffer()));
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() != 200)
				throw new Exception("OAuth error " + response.getStatusLine().getStatusCode() + ": " + body);
			String tok = null, secret = null;
			for (String pair : body.trim().split("&")) {
				String[] nv = pair.split("=", 2);
				if (nv.length < 2)
					continue;
				if (nv[0].equals("oauth_token"))
					tok = URLDecoder.decode(nv[1], "UTF-8");
				else if (nv[0].equals("oauth_token_secret"))
					secret = URLDecoder.decode(nv[1], "UTF-8");
			}
			if (tok == null)
				throw new Exception("No oauth_token in reply: " + body);
			return new OAuthToken(tok, secret);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
