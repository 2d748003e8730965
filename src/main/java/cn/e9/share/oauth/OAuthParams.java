package cn.e9.share.oauth;

public class OAuthParams {
	private String consumerKey = null;
	private String consumerSecret = null;
	private String requestTokenEndpointUrl = null;
	private String authorizationWebsiteUrl = null;
	private String accessTokenEndpointUrl = null;
	private String callbackUrl = null;
	private String realm = null;

	public String getConsumerKey() {
		return consumerKey;
	}

	public void setConsumerKey(String consumerKey) {
		this.consumerKey = consumerKey;
	}

	public String getConsumerSecret() {
		return consumerSecret;
	}

	public void setConsumerSecret(String consumerSecret) {
		this.consumerSecret = consumerSecret;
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
