/*
 * Shows either a web page or a feedback form. With a URL extra, it adds a WebView that loads that
 * page. With no extras or a null URL, the NullPointerException is caught and the feedback form is
 * built instead. The form sends the trimmed text as "content" to the submit-advice URL, and on
 * success it shows a toast and closes the screen.
 */
package cn.e9;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.e9.config.HostUrlConfig;
import cn.e9.constant.IntentKeys;
import cn.e9.util.E9Util;

import java.util.HashMap;
import java.util.Map;

public class SubmitAdviceActivity extends BaseActivity {

	Button sumbit;
	EditText edit;
	String advice;
	protected WebView browser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			String url = getIntent().getExtras().getString(IntentKeys.URL);
			if (url!=null){
				browser = new WebView(this);
				addContentView(browser, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));
				browser.loadUrl(url);	
			} else {
				// without a url the feedback form shows, as without extras
				throw new NullPointerException("no url");
			}
		} catch (NullPointerException e){
			e.printStackTrace();
			setContentView(R.layout.advice);
			edit = (EditText)findViewById(R.id.advicecontent);
			sumbit = (Button)findViewById(R.id.btn_send_advice);
			sumbit.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					advice = edit.getEditableText().toString().trim();
					// Blank or whitespace-only feedback is refused with a toast, and nothing is
					// sent.
					if (advice.length() <= 0){
						E9Util.toastSomething(SubmitAdviceActivity.this, SubmitAdviceActivity.this.getString(R.string.blank_feedback));
					}
					else {
						//submit 
						Map<String,String> params = new HashMap<String,String>();
						params.put("content", advice);
						network.startNetWork(HostUrlConfig.getSubmitAdviceUrl(), params);
					}
				}
			});
			Button cancel = (Button)findViewById(R.id.btn_cancel_advice);
			cancel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					SubmitAdviceActivity.this.finish();
				}
			});
			// The window resizes around the keyboard, which starts hidden.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
					| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}
	@Override
	public void OnNetRetry(final String url) {
		E9Util.promptNetworkRetry(this, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				// Retry replays the submit click, so the text is read and checked again before it
				// is resent.
				sumbit.performClick();
			}
		});
	}

	@Override
	public void OnNetSuccess(String url, String resultContent){
		E9Util.toastSomething(this, this.getString(R.string.feedback_suc));
		this.finish();
	}


}
