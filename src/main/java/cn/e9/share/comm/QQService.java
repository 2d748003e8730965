/*
 * Publishes a status to the QQ microblog API with a signed OAuth POST. The caller supplies OAuth
 * parameters through setOauthParams or initParams, gets an authorization URL, swaps the verifier
 * for an access token, and then publishes. The oauthParams, accessToken and lazily created
 * oauthService fields carry state between these steps, so getAccessToken(verify), getRequestToken
 * and setRequestToken need getAuthroizationUrl to have run first. Each publish opens a fresh
 * HttpClient and shuts it down when done.
 */
package cn.e9.share.comm;

import android.util.Log;

import cn.e9.share.oauth.OAuthParameter;
import cn.e9.share.oauth.OAuthParams;
import cn.e9.share.oauth.OAuthToken;
import cn.e9.share.oauth.OAuthUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class QQService implements AuthorizeService{
	public static String publishStatusUrl = "http://open.t.qq.com/api/t/add";
	private OAuthService oauthService = null;
	private OAuthParams oauthParams = null;
	private OAuthToken accessToken = null;
	private OAuthUtil oauthUtil = null;
    private HttpClient httpClient = null;
	private String httpMethod = "POST";

	@Override
	public String getAuthroizationUrl() throws Exception {
		if(oauthService == null){
			oauthService = new OAuthService();
		}
		// oauthParams must already be set through initParams or setOauthParams. The callback URL
		// is set here for the authorization step and cleared again in getAccessToken(verify).
		oauthParams.setCallbackUrl("oauthclient9e://authorizepage");
		oauthService.setOauthParams(oauthParams);
		return oauthService.getAuthorizationUrl();
	}

	@Override
	public OAuthToken getAccessToken(String verify) throws Exception {
		// Relies on the oauthService created by getAuthroizationUrl. That same object holds the
		// request token that getRequestToken returns.
		oauthParams.setCallbackUrl(null);
		accessToken = oauthService.getOAuthToken(verify);
		return accessToken;
	}

	// Signs with the stored access token field, not the passed token
	@Override
	public boolean publishStatus(String status, OAuthToken token)throws Exception {
		if(oauthUtil == null){
			oauthUtil = new OAuthUtil();
		}
		HttpPost postRequest = null;
		List<OAuthParameter> parameters = new ArrayList<OAuthParameter>();
		parameters.add(new OAuthParameter("format", "json"));
		parameters.add(new OAuthParameter("content", new String(status.getBytes("UTF-8"))));
		parameters.add(new OAuthParameter("clientip", "127.0.0.1"));
		// Starts empty; whatever getAuthorizeRequest appends to it is sent below as the
		// form-encoded body.
		StringBuffer sbQueryString = new StringBuffer();

		HttpUriRequest request = oauthUtil.getAuthorizeRequest(
				publishStatusUrl, httpMethod, oauthParams.getConsumerKey(), oauthParams.getConsumerSecret(),
				accessToken.getToken(),
				accessToken.getSecret(), oauthParams.getRealm(), parameters, sbQueryString);
		if(request instanceof HttpPost){
			postRequest = (HttpPost)request;
		}
		postRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");
		if(status!=null && !status.equals("")){
			postRequest.setEntity(new ByteArrayEntity(sbQueryString.toString().getBytes()));
		}

		HttpResponse response;
		// Starts at 400, so a request that throws before any response arrives is reported as
		// false.
		int statusCode = 400;
		try {
			initConnection();
			response = httpClient.execute(postRequest);
			statusCode = response.getStatusLine().getStatusCode();
			// Reads the whole response body only to log it under the tag 9E.
			Log.d("9E", EntityUtils.toString(response.getEntity()));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike: it aborts the request and shuts down the client
			// built by initConnection, so the next publish starts with a new one.
			postRequest.abort();
			this.closeConnection();
		}
		if (statusCode == HttpStatus.SC_OK)
			return true;

		return false;
	}

	public void initConnection() {
		httpClient = new DefaultHttpClient();
	}

	public void closeConnection() {
		httpClient.getConnectionManager().shutdown();
	}

	public void initParams() {
		// Fills in defaults only when nothing is set, so parameters passed earlier to
		// setOauthParams are kept as they are.
		if(oauthParams == null){
			oauthParams = new OAuthParams();
			oauthParams.setConsumerKey("YOUR_QQ_CONSUMER_KEY");
			oauthParams.setConsumerSecret("YOUR_QQ_CONSUMER_SECRET");
			oauthParams.setRequestTokenEndpointUrl("https://open.t.qq.com/cgi-bin/request_token");
			oauthParams.setAuthorizationWebsiteUrl("https://open.t.qq.com/cgi-bin/authorize");
			oauthParams.setAccessTokenEndpointUrl("https://open.t.qq.com/cgi-bin/access_token");
		}
    }

	@Override
	public void setOauthParams(OAuthParams oauthParams){
		this.oauthParams = oauthParams;
	}

	@Override
	public OAuthToken getAccessToken(){
		return accessToken;
	}

	public void setAccessToken(OAuthToken token){
		accessToken = token;
	}

	@Override
    public OAuthToken getRequestToken(){
		return oauthService.getRequestToken();
	}

	@Override
	public void setRequestToken(OAuthToken requestToken){
		oauthService.setRequestToken(requestToken);
	}

	@Override
	public OAuthParams getOauthParams() {
		return oauthParams;
	}
}
