/*
 * Lazily creates one shared holder for the app's private SharedPreferences file and hands it out
 * through two static getters. The passed context is used when present, otherwise SysConfig's
 * global context. If both are null, no instance is made and the getters return null. clean drops
 * the instance so the next call rebuilds it.
 */
package cn.e9.common;

import android.content.Context;
import android.content.SharedPreferences;

import cn.e9.config.SysConfig;
import cn.e9.constant.PreferencesConstant;

public class MyPreferenceSettings {
   private static MyPreferenceSettings sInstance;   

   Context context;
   
   SharedPreferences settings ;


	public SharedPreferences getSettings() {
		return settings;
	}

	public void setSettings(SharedPreferences settings) {
		this.settings = settings;
	}

   private MyPreferenceSettings(Context context){
	   this.context = context;
	   settings = context.getSharedPreferences(PreferencesConstant.PREFS_NAME, Context.MODE_PRIVATE); 
   }
   
   /**
    * The context matters only while no instance exists; later calls return the existing one
    * whatever context they pass.
    */
   public static MyPreferenceSettings getPreferenceSettings(Context context){
         if(sInstance==null) {
        	 if (context != null) {
        		 sInstance = new MyPreferenceSettings(context);
        	 }         	 
        	 else if (SysConfig.getGlobalContext() != null) {
        		 sInstance = new MyPreferenceSettings(SysConfig.getGlobalContext());
        	 }           	 
         }
          
         return sInstance;
   }
   
   public static SharedPreferences  getPreferenceSettings(){
       if(sInstance==null && SysConfig.getGlobalContext() != null) {
      	 sInstance = new MyPreferenceSettings(SysConfig.getGlobalContext());
   	  	}          
         return sInstance != null ? sInstance.settings : null ;
   }
   
   public static  void clean(){
         sInstance = null;
   }
}
