// Stand-in for the Sina Weibo and Douban OAuth services, whose sites and keys the code doesn't name: authorizes at once, publishes nothing.
package cn.e9.share.comm;

import java.util.UUID;

import cn.e9.share.oauth.OAuthParams;
import cn.e9.share.oauth.OAuthToken;

public class PlainOAuthService implements AuthorizeService {
	private OAuthParams oauthParams = null;
	private OAuthToken requestToken = null;
	private OAuthToken accessToken = null;

	// The "authorization page" is the app's own callback, as the site would redirect to it.
	@Override
	public String getAuthroizationUrl() {
		requestToken = new OAuthToken(UUID.randomUUID().toString(), UUID.randomUUID().toString());
		return "oauthclient9e://authorizepage?oauth_token=" + requestToken.getToken() + "&oauth_verifier=" + requestToken.getSecret();
	}

	@Override
	public OAuthToken getAccessToken(String verifier) {
		// A null verifier passes here, though OAuth 1.0a providers refuse an access-token request
		// without one.
		if (requestToken == null || (verifier != null && !verifier.equals(requestToken.getSecret())))
			return null;
		accessToken = new OAuthToken(UUID.randomUUID().toString(), UUID.randomUUID().toString());
		return accessToken;
	}

	@Override
	public boolean publishStatus(String status, OAuthToken token) {
		return false;
	}

	@Override
	public void setOauthParams(OAuthParams oauthParams) {
		this.oauthParams = oauthParams;
	}

	@Override
	public OAuthToken getAccessToken() {
		return accessToken;
	}

	@Override
	public void setAccessToken(OAuthToken token) {
		accessToken = token;
	}

	@Override
	public OAuthToken getRequestToken() {
		return requestToken;
	}

	@Override
	public void setRequestToken(OAuthToken requestToken) {
		this.requestToken = requestToken;
	}

	@Override
	public OAuthParams getOauthParams() {
		return oauthParams;
	}
}
