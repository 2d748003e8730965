package cn.e9.share.comm;

import cn.e9.share.oauth.OAuthParams;
import cn.e9.share.oauth.OAuthToken;

public interface AuthorizeService {
	String getAuthroizationUrl() throws Exception;

	OAuthToken getAccessToken(String verifier) throws Exception;

	boolean publishStatus(String status, OAuthToken token) throws Exception;

	void setOauthParams(OAuthParams oauthParams);

	OAuthToken getAccessToken();

	void setAccessToken(OAuthToken token);

	OAuthToken getRequestToken();

	void setRequestToken(OAuthToken requestToken);

	OAuthParams getOauthParams();
}
