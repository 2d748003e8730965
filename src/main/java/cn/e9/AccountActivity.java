/*
 * Lets the user change either the login email or the password, chosen by an integer passed in the
 * launching intent. onCreate picks the layout and wires the shared bottom button to saveEmail or
 * savePW. Both check the input with validate and then send MD5-hashed passwords through the
 * inherited network object. When the server reports success, the base class calls OnNetSuccess,
 * which reads the fields again and stores the new email, or the hash of the new password, in the
 * preferences.
 */
package cn.e9;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.e9.common.MyPreferenceSettings;
import cn.e9.config.HostUrlConfig;
import cn.e9.constant.E9Constants;
import cn.e9.constant.IntentKeys;
import cn.e9.constant.PreferencesConstant;
import cn.e9.util.E9Encryption;
import cn.e9.util.E9Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class AccountActivity extends BaseActivity {

    public static final int TYPE_EMAIL = 0;
    public static final int TYPE_PW = 1;
    
    /**
     * Which form is shown. It stays TYPE_EMAIL (0) when the intent carries no extras, because the
     * NullPointerException is swallowed and int fields start at zero.
     */
    int type;
    /**
     * Prefilled from the stored user name; it is left null if no settings object is returned, and
     * a missing user name entry gives an empty string.
     */
    String email;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
            type = this.getIntent().getExtras().getInt(IntentKeys.TYPE);
        }catch(NullPointerException e) {}
        if( type== TYPE_EMAIL) {
            setContentView(R.layout.set_email);
            EditText editEmail = (EditText)findViewById(R.id.edit_email);
            MyPreferenceSettings mySetting = MyPreferenceSettings.getPreferenceSettings(this);
            if(null != mySetting) {
                email = mySetting.getSettings().getString(PreferencesConstant.USER_NAME, "");
            }
            editEmail.setText(email);
        } else {
            setContentView(R.layout.set_password);
        }
        
        // btnFunction is only assigned in BaseActivity.setContentView, so this must come after the
        // layout above has been set.
        btnFunction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if( type == TYPE_EMAIL)
                    saveEmail();
                else 
                    savePW();
            }
        });
    }
    
    protected void savePW(){
        String oldpw = ((EditText)findViewById(R.id.edit_old_pw)).getEditableText().toString();
        String newpw = ((EditText)findViewById(R.id.edit_new_pw)).getEditableText().toString();
        String confirm = ((EditText)findViewById(R.id.edit_new_pw_repeat)).getEditableText().toString();
        
        // Passing null as the email skips the email checks in validate, so only the password rules
        // run, on the new password and its repeat. The old password is not checked locally.
        if(validate(null, newpw, confirm)) {
            Map<String,String> params = new HashMap<String,String>();
            params.put("oldPassword", E9Encryption.MD5(oldpw));
            params.put("newPassword", E9Encryption.MD5(newpw));
            network.startNetWork(HostUrlConfig.getModifyPWUrl(), params);
        }
    }
    
    protected void saveEmail() {
        String pw = ((EditText)findViewById(R.id.edit_pw)).getEditableText().toString();
        String email = ((EditText)findViewById(R.id.edit_email)).getEditableText().toString();
        
        // The password is passed as its own confirmation, so the match check in validate always
        // passes and only the email and password rules can fail.
        if(validate(email,pw,pw)){
            Map<String,String> params = new HashMap<String,String>();
            params.put("password", E9Encryption.MD5(pw));
            params.put("newUsername", email);
            network.startNetWork(HostUrlConfig.getModifyEmailUrl(), params);
        }
    }

    @Override
    public void OnNetSuccess(String url, String resultContent) throws JSONException {
        if( type == TYPE_EMAIL) {
            E9Util.toastSomething(this, "修改邮箱成功");
            MyPreferenceSettings mySetting = MyPreferenceSettings.getPreferenceSettings(this);
            if( null != mySetting ) {
                SharedPreferences settings = mySetting.getSettings();
                SharedPreferences.Editor editor = settings.edit();
                String email = ((EditText)findViewById(R.id.edit_email)).getEditableText().toString();
                editor.putString(PreferencesConstant.USER_NAME, email);
                editor.commit();
            }
        } else {
            E9Util.toastSomething(this, "修改密码成功");
            MyPreferenceSettings mySetting = MyPreferenceSettings.getPreferenceSettings(this);
            if( null != mySetting ) {
                SharedPreferences settings = mySetting.getSettings();
                SharedPreferences.Editor editor = settings.edit();
                String newpw = ((EditText)findViewById(R.id.edit_new_pw)).getEditableText().toString();
                editor.putString(PreferencesConstant.USER_PASSWORD, E9Encryption.MD5(newpw));
                editor.commit();
            }
        }
    }

    @Override
    public void OnNetRetry(String url) {
        E9Util.toastSomething(this, getString(R.string.retry));
    }
    
    /**
     * Checks run in order and stop at the first failure, showing one toast. With email null only
     * the password checks run. Example: "abc12" has 5 characters, so it fails the 6 to 20 length
     * check before the pattern is tried.
     */
    private boolean validate(String email, String password,String confirm) {
        if( email!= null ) {
            if(email.length() == 0){
                E9Util.toastSomething(this, getString(R.string.email_empty));
                return false;
            }
            else if(!email.matches(E9Constants.emailReg)){
                E9Util.toastSomething(this, getString(R.string.email_invalid));
                return false;
            }
        }
        
        if(password.length() == 0){
            E9Util.toastSomething(this, getString(R.string.pw_empty));
            return false;
        }
        else if(password.length() < 6 || password.length() > 20){
            E9Util.toastSomething(this, getString(R.string.pw_length));
            return false;
        }
        else if(!password.matches(E9Constants.passwordReg)) {
            E9Util.toastSomething(this, getString(R.string.pw_invalid));
            return false;
        }
        else if(!password.equals(confirm)) {
            E9Util.toastSomething(this, getString(R.string.pw_inconsistent));
            return false;
        }
        return true;
    }

}
