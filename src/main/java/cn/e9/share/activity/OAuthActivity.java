/*
 * Base screen for OAuth sign-in. A subclass calls InitService with a provider name. It builds an
 * AuthorizeService through OAuthTool, fetches the authorization URL on a worker thread, and the
 * handler opens that URL in a browser while keeping the request token. The provider's callback
 * comes back as a new intent. onNewIntent exchanges the verifier for an access token, stores it
 * under a provider-specific key and calls OnOAuthSuc or OnOAuthFail, which do nothing here and are
 * for subclasses to override.
 */
package cn.e9.share.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.e9.BaseActivity;
import cn.e9.share.comm.AuthorizeService;
import cn.e9.share.oauth.OAuthToken;
import cn.e9.share.util.OAuthTool;
import cn.e9.util.SyncParamsProvider;

public class OAuthActivity extends BaseActivity
{
	AuthorizeService statusService = null;
	OAuthToken requestToken = null;
	String authType = null;
    /**
     * A null obj means the URL fetch failed or threw.
     */
    Handler OauthHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
        	dismmisDialog();
            if(msg.obj == null)
            	OnOAuthFail(authType);
            else{
                String authUrl = msg.obj.toString();
                // For "sina" a parameter is appended with "&", which assumes the URL already has a
                // query string.
                if(authType.equals("sina"))
                	authUrl += "&display=popup";
                // Kept before leaving for the browser, so onNewIntent can put it back on the
                // service before the exchange.
                requestToken = statusService.getRequestToken(); 
            	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl)));   
            }
        }
    };
	
	@Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
	}

	protected void InitService(String auth) {
    	this.authType = auth;
		// Does nothing for "renren", so no service is built and no dialog is shown.
		if(auth.equals("renren"))
			return;
	    showDialog(0);
        statusService = OAuthTool.initService(authType);

        
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
		        String urlTmp = null;
		        try{
		        	urlTmp = statusService.getAuthroizationUrl();
	            }catch(Exception e)
	            {
	                e.printStackTrace();
	            }

                Message msg = new Message();
                msg.obj = urlTmp;
                OauthHandler.sendMessage(msg);
            }
        });
        t.start();
	}
	
	protected void OnOAuthSuc(String authType){
		
	}
	protected void OnOAuthFail(String authType){
    	
	}
	
	@Override
	protected void onNewIntent(Intent intent){
	    super.onNewIntent(intent);
	    
	    // Ignores intents that arrive before InitService has set a provider.
	    if(authType == null || authType.length() == 0)
	    	return;
	    OAuthToken tok = null;
		try {
			// If the intent has no data URI, the resulting exception is caught, tok stays null and
			// the failure hook runs.
			String oauthVerifier = intent.getData().getQueryParameter("oauth_verifier");
			// qq clears the callback URL before the exchange, and douban exchanges with no
			// verifier at all.
			if(authType.equals("qq"))
				statusService.getOauthParams().setCallbackUrl("");
			else if(authType.equals("douban"))
				oauthVerifier = null;
			statusService.setRequestToken(requestToken);
	        tok = statusService.getAccessToken(oauthVerifier);
		} catch (Exception e) {
			e.printStackTrace();	
		}
		if(tok == null)
			OnOAuthFail(authType);
		else{
		    // A token for a provider other than qq, douban or sina is not stored, but OnOAuthSuc
		    // still runs.
		    if(authType.equals("qq"))		    	
		        SyncParamsProvider.getSyncParamsProvider(this).insertSyncTable("QQToken", tok);
		    else if(authType.equals("douban"))
		    	SyncParamsProvider.getSyncParamsProvider(this).insertSyncTable("DoubanToken", tok);
		    else if(authType.equals("sina"))
		    	SyncParamsProvider.getSyncParamsProvider(this).insertSyncTable("SinaToken", tok);
			OnOAuthSuc(authType);
		}
	}
}
