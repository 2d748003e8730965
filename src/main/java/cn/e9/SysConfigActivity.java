/*
 * Shows the app's settings screen from a preference XML resource and keeps each option in step
 * with both a SharedPreferences store and the static fields of SysConfig. onCreate first fills the
 * widgets from SysConfig (or from the store for the interval), or from fixed defaults when no
 * store exists. It then attaches one change listener per option, and each listener writes the new
 * value to the store and to SysConfig. Some listeners also act at once: they start or stop
 * location updates, restart the push thread, or enable the alert checkboxes. updateLocationInfo
 * redraws the GPS entry from SysConfig.POS_ENABLE on each resume and after the position toggle,
 * and it relies on onCreate having set pfCheckPos.
 */
package cn.e9;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import cn.e9.common.MyPreferenceSettings;
import cn.e9.config.HostUrlConfig;
import cn.e9.config.SysConfig;
import cn.e9.constant.E9Constants;
import cn.e9.map.MyLocationManager;
import cn.e9.network.NetWork;
import cn.e9.service.PushService;
import cn.e9.util.E9Util;

import com.mobclick.android.MobclickAgent;

public class SysConfigActivity extends PreferenceActivity {
	/**
	 * Widgets are looked up once in onCreate and used later by the listeners and by
	 * updateLocationInfo.
	 */
	CheckBoxPreference pfCheckPos;
	ListPreference pfInterval;
	CheckBoxPreference pfCheckSound;
	CheckBoxPreference pfCheckVibrate;
	CheckBoxPreference pfCheckLight;
	ListPreference pfImgSize;
	CheckBoxPreference pfLoadMore;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference);
		// Each key must exist in R.xml.preference with the widget type named in its cast.
		pfCheckPos = (CheckBoxPreference)getPreferenceManager().findPreference(getString(R.string.config_pos_enable));
		pfInterval = (ListPreference) getPreferenceManager().findPreference(getString(R.string.config_push_time));	
		pfCheckSound = (CheckBoxPreference) getPreferenceManager().findPreference(getString(R.string.config_push_sound));
		pfCheckVibrate = (CheckBoxPreference) getPreferenceManager().findPreference(getString(R.string.config_push_vibrate));
		pfCheckLight = (CheckBoxPreference) getPreferenceManager().findPreference(getString(R.string.config_push_light));
		pfImgSize = (ListPreference)getPreferenceManager().findPreference(getString(R.string.config_img_size));
		pfLoadMore = (CheckBoxPreference)getPreferenceManager().findPreference(getString(R.string.config_auto_loadmore));
		SharedPreferences settings = MyPreferenceSettings.getPreferenceSettings();
		if(settings != null){

			pfCheckPos.setChecked(SysConfig.POS_ENABLE);
			// The interval is read as a string from the store rather than from SysConfig. It must
			// match one of the list's entry values for the summary text to resolve.
			pfInterval.setValue(settings.getString(getString(R.string.config_push_time),"120000"));	
			pfCheckSound.setChecked(SysConfig.PUSH_SOUND);
			pfCheckVibrate.setChecked(SysConfig.PUSH_VIBRATE);
			pfCheckLight.setChecked(SysConfig.PUSH_LIGHT);
			// An interval of "0" greys out the sound, vibrate and light options. The interval
			// listener re-applies this rule whenever the value changes.
			if(pfInterval.getValue().equals("0")){
				pfCheckSound.setEnabled(false);
				pfCheckVibrate.setEnabled(false);
				pfCheckLight.setEnabled(false);
			}
			// The width is turned into a string so it can match an entry value, for example 640
			// becomes "640". getEntry further down depends on that match.
			pfImgSize.setValue(Integer.toString(SysConfig.IMG_MAX_WIDTH));
			pfLoadMore.setChecked(SysConfig.autoLoadMore);
		}
		else{
			// When no store exists, these defaults are shown but not saved.
			pfCheckPos.setChecked(true);
			pfInterval.setValue("120000");
			pfCheckSound.setChecked(true);
			pfCheckVibrate.setChecked(true);
			pfCheckLight.setChecked(true);
			pfImgSize.setValue("640");
			pfLoadMore.setChecked(true);
		}
		
		pfCheckPos.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference pf, Object v) {
				// The new value arrives as a Boolean. Calling toString and then parseBoolean gives
				// back true or false.
				SharedPreferences settings = MyPreferenceSettings.getPreferenceSettings();
				if(settings != null){
					Editor ed = settings.edit();
					ed.putBoolean(getString(R.string.config_pos_enable), Boolean.parseBoolean(v.toString()));
					ed.commit();
				}
				// SysConfig is updated even when no store exists, so the choice still applies for
				// the rest of this run.
				SysConfig.POS_ENABLE = Boolean.parseBoolean(v.toString());
				if(!SysConfig.POS_ENABLE){	
					// Turning position off stops location updates and sends LNG_LAT_NONE for both
					// coordinates to the position-update URL.
					MyLocationManager.getLocationManager(SysConfigActivity.this).stopUpdateLocation();
					NetWork netWork = new NetWork(SysConfigActivity.this);
					netWork.startNetWork(HostUrlConfig.getUpdateUserPositionUrl(E9Constants.LNG_LAT_NONE, E9Constants.LNG_LAT_NONE), null);
				}
				else
					MyLocationManager.getLocationManager(SysConfigActivity.this).startUpdateLocation();
				// This must come after the SysConfig update, because updateLocationInfo reads
				// POS_ENABLE and not the checkbox.
				updateLocationInfo();
				return true;
			}
		});
		// The first summary has a different suffix from the "当前:" form that the listener sets
		// after a change.
		pfInterval.setSummary(E9Util.getIntervalString(pfInterval.getValue())+"(仅久忆运行时更新)");
		pfInterval.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference pf, Object value) {
				SharedPreferences settings = MyPreferenceSettings.getPreferenceSettings();
				if(settings != null){
					Editor ed = settings.edit();
					ed.putString(getString(R.string.config_push_time), value.toString());
					ed.commit();
				}
				// The old interval is kept so it can be passed to resetPushThread. The thread is
				// only reset when the value actually changes.
				long previGap = SysConfig.PUSH_TIME_INTERVAL;
				SysConfig.PUSH_TIME_INTERVAL = Long.parseLong(value.toString());
				pfInterval.setSummary("当前:"+E9Util.getIntervalString(value.toString()));
				if(previGap != SysConfig.PUSH_TIME_INTERVAL){
					PushService.resetPushThread(previGap);
				}
				// value is the list's string entry value, so it is compared with the string "0".
				if(value.equals("0")){
					pfCheckSound.setEnabled(false);
					pfCheckVibrate.setEnabled(false);
					pfCheckLight.setEnabled(false);
				}
				else{
					pfCheckSound.setEnabled(true);
					pfCheckVibrate.setEnabled(true);
					pfCheckLight.setEnabled(true);
				}
				return true;
			}
		});
		
		pfCheckSound.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences settings = MyPreferenceSettings.getPreferenceSettings();
				if(settings != null){
					Editor ed = settings.edit();
					ed.putBoolean(getString(R.string.config_push_sound), Boolean.parseBoolean(newValue.toString()));
					ed.commit();
				}
				SysConfig.PUSH_SOUND = Boolean.parseBoolean(newValue.toString());
				return true;
			}
		});
		
		pfCheckVibrate.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences settings = MyPreferenceSettings.getPreferenceSettings();
				if(settings != null){
					Editor ed = settings.edit();
					ed.putBoolean(getString(R.string.config_push_vibrate), Boolean.parseBoolean(newValue.toString()));
					ed.commit();
				}
				SysConfig.PUSH_VIBRATE = Boolean.parseBoolean(newValue.toString());
				return true;
			}
		});
		
		pfCheckLight.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences settings = MyPreferenceSettings.getPreferenceSettings();
				if(settings != null){
					Editor ed = settings.edit();
					ed.putBoolean(getString(R.string.config_push_light), Boolean.parseBoolean(newValue.toString()));
					ed.commit();
				}
				SysConfig.PUSH_LIGHT = Boolean.parseBoolean(newValue.toString());
				return true;
			}
		});
		
		
		pfImgSize.setSummary("当前:"+pfImgSize.getEntry());
		pfImgSize.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences settings = MyPreferenceSettings.getPreferenceSettings();
				if(settings != null){
					Editor ed = settings.edit();
					ed.putString(getString(R.string.config_img_size),newValue.toString());
					ed.commit();
				}
				// The value is set by hand before the summary is built, because getEntry reads the
				// widget's current value.
				pfImgSize.setValue(newValue.toString());
				SysConfig.IMG_MAX_WIDTH = Integer.parseInt(newValue.toString());
				pfImgSize.setSummary("当前:"+pfImgSize.getEntry());
				// Returning false stops the framework from saving the value itself. The store and
				// the widget have already been updated above.
				return false;
			}
		});
		
		pfLoadMore.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences settings = MyPreferenceSettings.getPreferenceSettings();
				if(settings != null){
					Editor ed = settings.edit();
					ed.putBoolean(getString(R.string.config_auto_loadmore),Boolean.parseBoolean(newValue.toString()));
					ed.commit();
				}
				SysConfig.autoLoadMore = Boolean.parseBoolean(newValue.toString());
				return true;
			}
		});
		
		
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Analytics pause and resume calls are paired across onPause and onResume.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on resume picks up GPS changes the user made in the system location settings
		// that onPreferenceTreeClick opens.
		updateLocationInfo();
		MobclickAgent.onResume(this);
	}
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen pScreen,
			Preference pf) {
		String key = pf.getKey();
		// A click on the GPS entry opens the system location-source settings. Returning false
		// leaves the rest of the click handling to the framework.
		if(key.equals(getString(R.string.config_pos_gps))){
			Intent locationSetIntent  =new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(locationSetIntent);
		}
		else if(key.equals(getString(R.string.config_push_time))){
			
		}
		return false;
	}
	/**
	 * 更新位置信息与否
	 */
	public void updateLocationInfo(){
		// The GPS entry has no cached field, so it is looked up again on each call.
		Preference pf = getPreferenceManager().findPreference(getString(R.string.config_pos_gps));
		// With position off, the GPS entry is greyed out and its summary cleared.
		if(!SysConfig.POS_ENABLE){
			pf.setEnabled(false);
			pfCheckPos.setSummary(getString(R.string.position_disabled));
			pf.setSummary("");
		}
		else{
			pf.setEnabled(true);
			pfCheckPos.setSummary(getString(R.string.position_enabled));
			MyLocationManager lm = MyLocationManager.getLocationManager(this);
			StringBuilder locaionSummary = new StringBuilder("");
			// If no location manager is returned, the GPS summary is left as it was.
			if(lm != null){
				
				// Example: GPS on but isGpsAvailable false gives the "on" text, then the
				// weak-signal note, then a newline.
				if(!lm.isGpsEnabled()){
					locaionSummary.append("GPS已关闭\n");
					
				}
				else{
					locaionSummary.append("GPS已打开");
					if(!lm.isGpsAvailable()){
						locaionSummary.append(",但可能由于信号较弱暂时无法定位");
					}
					locaionSummary.append("\n");
				}
				pf.setSummary(locaionSummary.toString());
			}
		}
	
	}
}
