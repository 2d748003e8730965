package cn.e9.share.oauth;

public class OAuthParams {
	private String customKey = null;
	private String customSecret = null;
	private String requestTokenEndpointUrl = null;
	private String authorizationWebsiteUrl = null;
	private String accessTokenEndpointUrl = null;
	private String callbackUrl = null;
	private String realm = null;

	public String getCustomKey() {
		return customKey;
	}

	public void setCustomKey(String customKey) {
		this.customKey = customKey;
	}

	public String getCustomSecret() {
		return customSecret;
	}

	public void setCustomSecret(String customSecret) {
		this.customSecret = customSecret;
	}

	public String getRequestTokenEndpointUrl() {
		return requestTokenEndpointUrl;
	}

	public void setRequestTokenEndpointUrl(String url) {
		requestTokenEndpointUrl = url;
	}

	public String getAuthorizationWebsiteUrl() {
		return authorizationWebsiteUrl;
	}

	public void setAuthorizationWebsiteUrl(String url) {
		authorizationWebsiteUrl = url;
	}

	public String getAccessTokenEndpointUrl() {
		return accessTokenEndpointUrl;
	}

	public void setAccessTokenEndpointUrl(String url) {
		accessTokenEndpointUrl = url;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public String getRealm() {
		return realm;
	}
}
