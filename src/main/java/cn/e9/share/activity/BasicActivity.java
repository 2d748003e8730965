/*
 * Signs in to renren or kaixin with an email and password instead of OAuth. The AUTH_TYPE extra
 * picks the StatusPublisher. The save button verifies the credentials on a worker thread and
 * reports 1 or 0 to the handler. On success the handler saves the pair as an OAuthToken under
 * "RenrenToken" or "KaixinToken" and finishes with RESULT_OK. Otherwise it finishes with
 * RESULT_CANCELED.
 */
package cn.e9.share.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.e9.BaseActivity;
import cn.e9.R;
import cn.e9.constant.IntentKeys;
import cn.e9.share.comm.KaixinService;
import cn.e9.share.comm.RenrenService;
import cn.e9.share.comm.StatusPublisher;
import cn.e9.share.oauth.OAuthToken;
import cn.e9.util.SyncParamsProvider;

public class BasicActivity extends BaseActivity {
	EditText emailText = null,pwText = null;
	TextView contText = null;
	StatusPublisher svc = null;
	String authType = null;
	/**
	 * Created on the UI thread, so handleMessage can touch views and finish the activity.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			dismmisDialog();
			TextView v = (TextView)findViewById(R.id.ContLabel);
			if(msg.what == 0){
				v.setText("认证失败");
				BasicActivity.this.setResult(RESULT_CANCELED, getIntent());
				BasicActivity.this.finish();
			}else{
				// The token is built from the text fields as they read when the reply arrives, not
				// when the button was pressed.
				OAuthToken token = new OAuthToken(emailText.getText().toString(),pwText.getText().toString());
				if(authType.equals("renren"))					
					SyncParamsProvider.getSyncParamsProvider(BasicActivity.this).insertSyncTable("RenrenToken", token);
				else if(authType.equals("kaixin"))
					SyncParamsProvider.getSyncParamsProvider(BasicActivity.this).insertSyncTable("KaixinToken", token);					
				BasicActivity.this.setResult(RESULT_OK, getIntent());
				BasicActivity.this.finish();
			}
		}
	};
	
	@Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.basicact);
        // The intent must carry extras with AUTH_TYPE. Any value other than "renren" or "kaixin"
        // leaves svc null.
        authType = getIntent().getExtras().getString(IntentKeys.AUTH_TYPE);
        initPublisher(authType);
        emailText = (EditText)findViewById(R.id.EmailText);
        pwText = (EditText)findViewById(R.id.PasswordText);
        contText = (TextView)findViewById(R.id.ContLabel);
        Button btn = (Button)findViewById(R.id.save_btn);
        btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Thread t = (new Thread(){
				public void run(){
					svc.setUserInfo(emailText.getText().toString(), pwText.getText().toString());
					boolean res = false;
					try{
						res = svc.verifyUserInfo();
					}catch(Exception e){
						e.printStackTrace();
					}
					// Any exception from verification leaves res false and counts as failure.
					handler.sendEmptyMessage(res?1:0);
				}
	  			});
				BasicActivity.this.OnNetStart(0, null);
				t.start();
			}
        	
        });
       
	}
	
	private void initPublisher(String svcType){
		if(svcType.equals("renren"))
			svc = new RenrenService();
		else if(svcType.equals("kaixin"))
			svc = new KaixinService();
	}
}
