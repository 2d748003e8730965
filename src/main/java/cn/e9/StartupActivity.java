/*
 * Drives the app's entry screen. It restores the stored account, user id and checkbox flags from
 * shared preferences into SysConfig, then lets the user log in, switch the same layout into a
 * registration form, request a password reset by email, or enter anonymously. Login, register and
 * reset each hand a parameter map to network.startNetWork, and OnNetSuccess, OnNetRetry and
 * OnNetFailed tell the replies apart by comparing the URL with the same HostUrlConfig getters. The
 * isRegister flag decides which mode the buttons, back key and success handler act in, and onlyMe
 * decides whether leaving this screen ends the process.
 */
package cn.e9;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.e9.common.MyPreferenceSettings;
import cn.e9.config.HostUrlConfig;
import cn.e9.config.SysConfig;
import cn.e9.constant.E9Constants;
import cn.e9.constant.IntentKeys;
import cn.e9.constant.PreferencesConstant;
import cn.e9.util.E9Encryption;
import cn.e9.util.E9Util;

import com.booven.ConnecteInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StartupActivity extends BaseActivity implements View.OnClickListener {

	View registerLayout;
	View loginLayout;

	Button btnOK;
	Button btnRegister;
	Button btnLogin;
	Button btnRetrievePW;

	Button btnClearLogin;
	Button btnClearPW;
	Button btnClearNick;

	CheckBox checkAutoLogin;
	CheckBox checkSavePW;
	ImageButton btnAnonymous;

	LayoutInflater inflater;

	/**
	 * True until another activity is started from here; onDestroy kills the process only while it
	 * is still true.
	 */
	boolean onlyMe;
	/**
	 * Switches the shared layout between login mode (false) and registration mode (true); onClick,
	 * onKeyDown, OnNetFailed and OnNetSuccess all branch on it.
	 */
	boolean isRegister = false;

	String username;
	String password;
	/**
	 * The password as read from preferences, which is the hash saved after an earlier successful
	 * login or registration. It is kept apart so the login click can tell an unchanged field from
	 * a newly typed password.
	 */
	String savedPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		E9Util.init(getApplicationContext());

		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		loginLayout = inflater.inflate(R.layout.startup, null);
		setContentView(loginLayout);
		// Nothing else has been started yet, so closing this screen would end the process.
		onlyMe = true;

		MyPreferenceSettings mySetting = MyPreferenceSettings
				.getPreferenceSettings(this);
		SharedPreferences settings = mySetting.getSettings();
		// Defaults: a user id of "0" means no account, the password is remembered by default, and
		// auto login is off.
		SysConfig.setUserId(settings.getString(PreferencesConstant.USER_ID, "0"));
		SysConfig.setSavePassword(settings.getBoolean(PreferencesConstant.SAVE_PASSWORD, true));
		SysConfig.setAutoLogin(settings.getBoolean(PreferencesConstant.AUTO_LOGIN, false));
		username = settings.getString(PreferencesConstant.USER_NAME, null);
		// The stored password is only loaded when remembering is enabled, so with it off both
		// password fields stay null and auto login below cannot fire.
		if (SysConfig.isSavePassword()) {
			savedPassword = settings.getString(PreferencesConstant.USER_PASSWORD, null);
			password = savedPassword;
		}
		
		// 自动登录选择
		checkAutoLogin = (CheckBox) findViewById(R.id.check_auto_login);
		checkAutoLogin.setChecked(SysConfig.isAutoLogin());
		checkAutoLogin
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SysConfig.setAutoLogin(isChecked);

						MyPreferenceSettings mySetting = MyPreferenceSettings
								.getPreferenceSettings(StartupActivity.this);
						SharedPreferences settings = mySetting.getSettings();
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean(PreferencesConstant.AUTO_LOGIN, isChecked);
						editor.commit();

						// Auto login needs a stored password, so turning it on also checks the
						// save box, whose own listener then persists that flag too.
						if (isChecked) {
							checkSavePW.setChecked(true);
						}
					}
				});

		// 密码记住选择
		checkSavePW = (CheckBox) findViewById(R.id.check_save_password);
		checkSavePW.setChecked(SysConfig.isSavePassword());
		checkSavePW
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SysConfig.setSavePassword(isChecked);

						MyPreferenceSettings mySetting = MyPreferenceSettings
								.getPreferenceSettings(StartupActivity.this);
						SharedPreferences settings = mySetting.getSettings();
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean(PreferencesConstant.SAVE_PASSWORD, isChecked);
						editor.commit();
					}
				});

		// Read now, before any click can change it, for the auto-login check below.
		String id = SysConfig.getUserId();

		// 登录按钮
		btnLogin = (Button) findViewById(R.id.btn_startup_login);
		btnLogin.setOnClickListener(this);

		// 注册按钮
		btnRegister = (Button) findViewById(R.id.btn_startup_reg);
		btnRegister.setOnClickListener(this);

		// 游客按钮
		btnAnonymous = (ImageButton) findViewById(R.id.btn_startup_anonymous);
		btnAnonymous.setOnClickListener(this);

		// 找回密码
		btnRetrievePW = (Button) findViewById(R.id.btn_startup_retrievepw);
		btnRetrievePW.setOnClickListener(this);

		final EditText un = (EditText) this
				.findViewById(R.id.edit_startup_login);
		final EditText pw = (EditText) this
				.findViewById(R.id.edit_startup_password);
		final EditText nick = (EditText) this
				.findViewById(R.id.edit_startup_nick);

		btnClearLogin = (Button) findViewById(R.id.btn_start_clearlogin);
		btnClearLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				un.setText("");
			}
		});
		btnClearPW = (Button) findViewById(R.id.btn_start_clearpassword);
		btnClearPW.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.setText("");
			}
		});
		btnClearNick = (Button) findViewById(R.id.btn_start_clearnick);
		btnClearNick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nick.setText("");
			}
		});
		// The clear button beside each field is shown only while that field holds text; the same
		// rule repeats for the password and nickname fields.
		un.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					btnClearLogin.setVisibility(View.VISIBLE);
				} else {
					btnClearLogin.setVisibility(View.INVISIBLE);
				}
			}
		});
		pw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					btnClearPW.setVisibility(View.VISIBLE);
				} else {
					btnClearPW.setVisibility(View.INVISIBLE);
				}
			}
		});
		nick.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					btnClearNick.setVisibility(View.VISIBLE);
				} else {
					btnClearNick.setVisibility(View.INVISIBLE);
				}
			}
		});

		// Filling the fields also runs the text watchers above, so the clear buttons match the
		// restored values.
		un.setText(username);
		pw.setText(password);

		// Auto login runs only with the flag set, a real user id (not empty and not "0") and both
		// stored credentials, which also guarantees that login() gets non-null strings.
		if (SysConfig.isAutoLogin() && id != null && id.length() > 0
				&& !id.equals("0") && username != null && password != null) {
			login();
		}

		// Reports the channel, developer and version code through ConnecteInfo on a
		// minimum-priority background thread; any exception is swallowed so this report can never
		// stop the startup screen.
		Thread thread = new Thread(){
		    @Override 
		    public void run() {
		    	try {
					ConnecteInfo
							. getInstance()
							. execute(
									StartupActivity.this
									,getString(R.string.booven_channel)
									, getString(R.string.booven_developer)
									, ""
									, Integer
												.toString(SysConfig
													. getVersionCode()
							));
				} catch (Exception e) {
					
				}
		    }
		};

		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// In registration mode this button acts as a back button and reuses the back-key handling;
		// in login mode the first press only reveals hidden fields, and a later press submits.
		case R.id.btn_startup_login:
			if (isRegister) {
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
						KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else {
				EditText et = (EditText) findViewById(R.id.edit_startup_login);
				if (et.getVisibility() == View.GONE) {
					et.setVisibility(View.VISIBLE);
					((EditText) findViewById(R.id.edit_startup_password))
							.setVisibility(View.VISIBLE);
				} else {
					EditText un = (EditText) this
							.findViewById(R.id.edit_startup_login);
					EditText pw = (EditText) this
							.findViewById(R.id.edit_startup_password);

					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(pw.getWindowToken(), 0);

					// The user name is trimmed, but the password is taken exactly as typed.
					username = un.getText().toString().trim();
					password = pw.getText().toString();

					// a user name with this prefix sets the server host instead of logging in
					if (username.startsWith("<host-override-code>")) {
						// The host is the user name with the prefix removed, and no login request
						// is made in this case.
						String host = username.replace("<host-override-code>", "");
						HostUrlConfig.setHostUrl(host);
						E9Util.toastSomething(this, "set host to " + host);
					} else {
						// Only a newly typed password is hashed. If the field still shows the
						// stored hash, it equals savedPassword and is sent as is; typing "abc123"
						// makes it differ, so MD5("abc123") is sent. An empty password stays empty
						// so login() can reject it.
						if (password.length() > 0 && !password.equals(savedPassword)) {
							password = E9Encryption.MD5(password);
						}
						login();
					}
				}
			}
			break;

		case R.id.btn_startup_reg:
			// The first press turns the form into registration mode (nickname row shown,
			// checkboxes hidden, button colours swapped); only a press while already in that mode
			// sends the registration.
			if (!isRegister) {
				findViewById(R.id.starup_view_nick).setVisibility(View.VISIBLE);
				findViewById(R.id.start_checkbox).setVisibility(View.GONE);
				findViewById(R.id.start_separator2).setVisibility(View.VISIBLE);
				EditText pw = (EditText) findViewById(R.id.edit_startup_password);

				// The password key now moves on to the nickname field instead of finishing input;
				// onKeyDown sets it back to done.
				pw.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(pw.getWindowToken(), 0);

				isRegister = true;
				btnLogin.setText("返回");
				btnLogin.setTextColor(Color.rgb(102, 102, 102));
				btnRegister.setTextColor(Color.WHITE);

				btnLogin.setBackgroundResource(R.drawable.button_white);
				btnRegister
						.setBackgroundResource(R.drawable.button_orange);
				// When both credentials are already present, focus moves straight on by clicking
				// the nickname field.
				if (username != null && username.length() > 0 && password != null && password.length() > 0) {
					findViewById(R.id.edit_startup_nick).performClick();
				}
			} else {
				register();
			}
			break;

		case R.id.btn_startup_retrievepw:
			EditText un = (EditText) this
					.findViewById(R.id.edit_startup_login);
			username = un.getText().toString().trim();
			// The reset request is sent only for a non-empty name that matches the email pattern;
			// otherwise a dialog explains why.
			if (username.length() == 0
					|| !username
							.matches(E9Constants.emailReg)) {
				new AlertDialog.Builder(this)
						.setMessage(getString(R.string.email_invalid))
						.setNeutralButton(getString(R.string.ok), null).show();
			} else {
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", username);
				network.startNetWork(HostUrlConfig.getRetrivePasswordUrl(),
						params);
			}
			break;
		case R.id.btn_startup_anonymous:
			Intent intent = new Intent();
			// Published through SysConfig so another screen can message this handler to bring the
			// user back to registration, which it does by clicking the register button here.
			SysConfig.startupHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					btnRegister.performClick();
				}
			};

			// "0" is the no-account user id, and it also keeps auto login from firing on a later
			// start.
			SysConfig.setUserId("0");
			SysConfig.anonymous = true;
			intent.putExtra(IntentKeys.ANONYMOUS, true);
			intent.setClass(this, MainTabActivity.class);
			startActivity(intent);
			// This activity stays on the stack, so onlyMe is cleared to keep onDestroy from
			// killing the process.
			onlyMe = false;
			break;
		default:
			break;
		}
	}

	// 返回键处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In registration mode, back undoes everything the register click changed and is consumed,
		// so the activity does not close; outside that mode, back falls through to the default
		// behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK && isRegister) {
			findViewById(R.id.starup_view_nick).setVisibility(View.GONE);
			findViewById(R.id.start_checkbox).setVisibility(View.VISIBLE);
			findViewById(R.id.start_separator2).setVisibility(View.GONE);
			EditText pw = (EditText) findViewById(R.id.edit_startup_password);

			pw.setImeOptions(EditorInfo.IME_ACTION_DONE);
			btnRegister.setTextColor(Color.rgb(102, 102, 102));
			btnLogin.setTextColor(Color.WHITE);
			btnLogin.setText("登录");

			btnRegister
					.setBackgroundResource(R.drawable.button_white);
			btnLogin.setBackgroundResource(R.drawable.button_orange);
			isRegister = false;
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void login() {
		// Both checks assume non-null fields, which the callers arrange: the login click reads
		// them from the text fields, and auto login checks them first.
		if (username.length() == 0) {
			new AlertDialog.Builder(this)
					.setMessage(getString(R.string.please_input_email))
					.setNeutralButton(getString(R.string.ok), null).show();
		} else if (password.length() == 0) {
			new AlertDialog.Builder(this)
					.setMessage(getString(R.string.please_input_pw))
					.setNeutralButton(getString(R.string.ok), null).show();
		} else {
			// Device identifiers are sent with the credentials. When the SIM reports no line
			// number (null or empty), the SIM serial number is sent in the telNum field instead.
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			String imsi = tm.getSubscriberId();
			String telnum = tm.getLine1Number();
			if (telnum == null || telnum.length() == 0) {
				telnum = tm.getSimSerialNumber();
			}
			String model = android.os.Build.MODEL;

			Map<String, String> params = new HashMap<String, String>();
			params.put("username", username);
			params.put("password", password);
			params.put("imei", imei);
			params.put("telNum", telnum);
			params.put("imsi", imsi);
			params.put("telModel", model);
			// The reply arrives in OnNetSuccess, OnNetRetry or OnNetFailed together with this
			// login URL.
			network.startNetWork(HostUrlConfig.getLoginUrl(), params);
		}
	}

	private void register() {
		EditText emailEdit = (EditText) findViewById(R.id.edit_startup_login);
		String email = emailEdit.getEditableText().toString().trim();
		EditText passwordEdit = (EditText) findViewById(R.id.edit_startup_password);
		String pw = passwordEdit.getEditableText().toString();
		EditText nickEdit = (EditText) findViewById(R.id.edit_startup_nick);
		String nick = nickEdit.getEditableText().toString().trim();
		// validate receives the typed password twice, as both the password and the confirmation.
		if (validate(email, pw, pw, nick)) {
			String encryptpw = E9Encryption.MD5(pw);
			TelephonyManager tm = ((TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE));
			String imei = tm.getDeviceId();
			String imsi = tm.getSubscriberId();
			String telnum = tm.getLine1Number();
			if (telnum == null || telnum.length() == 0) {
				telnum = tm.getSimSerialNumber();
			}
			String model = android.os.Build.MODEL;
			// Stored in the fields so OnNetSuccess saves the new account, with the hashed
			// password, once the server accepts it.
			username = email;
			password = encryptpw;
			Map<String, String> params = new HashMap<String, String>();
			params.put("username", email);
			params.put("password", encryptpw);
			params.put("nickname", nick);
			params.put("telNum", telnum);
			params.put("imei", imei);
			params.put("imsi", imsi);
			params.put("telModel", model);
			network.startNetWork(HostUrlConfig.getRegisterUrl(), params);
		}
	}

	@Override
	public void OnNetRetry(final String url) {
		// Retry re-runs login with the last user name and password, or register() from the current
		// form; a failed reset request is not resent and only shows a network error toast.
		E9Util.promptNetworkRetry(this, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (url.equals(HostUrlConfig.getLoginUrl())) { 
					login();
				} else if (url.equals(HostUrlConfig.getRegisterUrl())) {
					register();
				} else if (url.equals(HostUrlConfig.getRetrivePasswordUrl())){ 
					E9Util.toastSomething(StartupActivity.this, getString(R.string.browser_network_error));
				}
			}
		});
	}

	@Override
	public void OnNetFailed(String url) {
		// After a failure in login mode, the retrieve-password button is made visible.
		if (!isRegister)
			btnRetrievePW.setVisibility(View.VISIBLE);
	}

	@Override
	public void OnNetSuccess(String url, String resultContent)
			throws JSONException {
		// A reset reply only needs a confirmation toast; every other reply is a login or
		// registration result parsed as JSON.
		if (url.equals(HostUrlConfig.getRetrivePasswordUrl())) {
			E9Util.toastSomething(this,
					getString(R.string.retrieve_password_email));
		} else {
			JSONObject jsonobj = new JSONObject(resultContent);
			String userid;
			// The user id key differs by mode: "userId" for login, which also carries the position
			// permission, and "newUserId" for registration, which also turns on password saving. A
			// missing key throws JSONException and leaves before anything is saved.
			if (!isRegister) {
				userid = jsonobj.getString("userId");
				SysConfig.myInfo.syncPosition = jsonobj
						.getBoolean("positionPermission");
				E9Util.togglePosition(this);
			} else {
				userid = jsonobj.getString("newUserId");
				checkSavePW.setChecked(true);
			}
			boolean isLatestVer = jsonobj.getBoolean("isLatestVersion");
			String latestVer = jsonobj.getString("latestVersion");
			String latestVerUrl = jsonobj.getString("latestVersionUrl");
			String newVerFeature = jsonobj
					.getString("latestVersionDescription");
			MyPreferenceSettings mySetting = MyPreferenceSettings
					.getPreferenceSettings(this);
			SharedPreferences settings = mySetting.getSettings();
			SharedPreferences.Editor editor = settings.edit();
			// The account is saved whatever the save-password box says; onCreate only reads the
			// password back when that flag is set.
			editor.putString(PreferencesConstant.USER_ID, userid);
			editor.putString(PreferencesConstant.USER_NAME, username);
			editor.putString(PreferencesConstant.USER_PASSWORD, password);
			// Version details are written only when the server reports a newer version.
			if (!isLatestVer) {
				editor.putBoolean(PreferencesConstant.IS_LATEST_VER, isLatestVer);
				editor.putString(PreferencesConstant.LATEST_VERSION, latestVer);
				editor.putString(PreferencesConstant.LATEST_VERSION_URL, latestVerUrl);
				editor.putString(PreferencesConstant.LATEST_VERSION_DESCRIPTION, newVerFeature);
				// The update check runs two seconds later, with one more second of waiting if
				// SysConfig.mainActivity is still null, giving the main screen time to start.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (SysConfig.mainActivity == null) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								// ignore
							}
						}
						E9Util.checkAndUpdate();
					}
				}, 2000);
			}
			editor.commit();

			SysConfig.setUserId(userid);
			Intent intent = new Intent();
			intent.setClass(this, MainTabActivity.class);
			startActivity(intent);
			// Cleared before finish() so onDestroy does not kill the process that the main screen
			// now runs in.
			this.onlyMe = false;
			this.finish();
		}

	}

	/**
	 * Checks run in order and stop at the first failure with a toast: empty email, email pattern,
	 * empty password, password length 6 to 20 inclusive (5 fails, 20 passes), password pattern,
	 * empty nickname, then nickname length within NICK_MIN to NICK_MAX inclusive.
	 */
	private boolean validate(String email, String password, String confirm,
			String nick) {
		if (email.length() == 0) {
			E9Util.toastSomething(this, getString(R.string.email_empty));
			return false;
		} else if (!email
				.matches(E9Constants.emailReg)) {
			E9Util.toastSomething(this, getString(R.string.email_invalid));
			return false;
		} else if (password.length() == 0) {
			E9Util.toastSomething(this, getString(R.string.pw_empty));
			return false;
		} else if (password.length() < 6 || password.length() > 20) {
			E9Util.toastSomething(this, getString(R.string.pw_length));
			return false;
		} else {
			if (!password.matches(E9Constants.passwordReg)) {
				E9Util.toastSomething(this, getString(R.string.pw_invalid));
				return false;
			}
		}

		if (nick.length() == 0) {
			E9Util.toastSomething(this, getString(R.string.nick_empty));
			return false;
		} else if (nick.length() < E9Constants.NICK_MIN || nick.length() > E9Constants.NICK_MAX) {
			E9Util.toastSomething(this, getString(R.string.nick_length));
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onlyMe still being true means no other screen was opened from here, so closing this one
		// cleans up and ends the process.
		if (onlyMe) {
			E9Util.clean(this.getApplicationContext());
			E9Util.killProcess(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to this screen ends any anonymous session started from the anonymous button.
		SysConfig.anonymous = false;
	}
}
