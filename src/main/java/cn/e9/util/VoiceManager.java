/*
 * Fetches voice files by URL and hands each caller a local file path through VoiceFinishListener.
 * GetVoice first looks for a cached copy under the external storage's DOWNLOAD_RECORD_PATH and
 * answers at once if one exists. Otherwise MakeNetReq queues the caller in fetchArray under the
 * URL and starts one NetWork download per URL, however many callers ask for it. OnNetFinish writes
 * the downloaded bytes to the cache path, calls back every caller queued for that URL and then
 * drops the queue. One shared instance comes from getVoiceManager, and fetchArray is the state
 * that ties requests to their download.
 */
package cn.e9.util;

import android.content.Context;
import android.os.Environment;

import cn.e9.R;
import cn.e9.config.SysConfig;
import cn.e9.http.NetworkObj;
import cn.e9.network.NetWork;
import cn.e9.network.NetWorkErrCode;
import cn.e9.network.NetWorkListener;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VoiceManager implements NetWorkListener{
	
	private Context mContext;
	/**
	 * Callers waiting on a download, keyed by URL; a key is present only while a download for that
	 * URL is running.
	 */
	private Map<String, ArrayList<Voice>> fetchArray = null;
	static VoiceManager sInstance = null;
	
	private VoiceManager(Context context)
	{
		mContext = context;
		fetchArray = new HashMap<String, ArrayList<Voice>>();
	}
	
	/**
	 * Builds the shared instance on the first call; the context passed on later calls is ignored.
	 */
	public static VoiceManager getVoiceManager(Context context)
	{
		if(sInstance == null)
		{
			sInstance = new VoiceManager(context);
		}
		return sInstance; 
	}
	
	/**
	 * Uses SysConfig's global context and returns null when no instance exists yet and that
	 * context is null.
	 */
	public static VoiceManager getVoiceManager()
	{
		if(sInstance == null && SysConfig.getGlobalContext() != null)
		{
			sInstance = new VoiceManager(SysConfig.getGlobalContext());
		}
		return sInstance; 
	}
	
	/**
	 * Pairs a waiting listener with the URL it asked for, so each caller gets its own URL back in
	 * the callback.
	 */
	class Voice
	{
		private String mVoiceUrl;
		private VoiceFinishListener mListener;
		
		public Voice(VoiceFinishListener listener, String voiceurl)
		{
			mVoiceUrl = voiceurl;
			mListener = listener;
		}
		
	}
	
	public interface VoiceFinishListener
	{
		public void OnVoiceFinish(String filepath, String voiceurl);
	}
	
	public void GetVoice(VoiceFinishListener listener, String voiceurl){
		if(voiceurl == null)
		{
			return;
		}
		// When storage is not mounted, only a toast is shown and the listener is never called.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED))
        {
            File sdCardDir = Environment.getExternalStorageDirectory();
            File cachedFile = new File(sdCardDir.getPath() + SysConfig.DOWNLOAD_RECORD_PATH + voiceurl.substring(voiceurl.lastIndexOf("/")));
            if(cachedFile.exists())
            {
            	if(listener != null){
            		// An empty cached file is reported as a null path and is not fetched again.
            		if(cachedFile.length() > 0)
            		{
            			listener.OnVoiceFinish(sdCardDir.getPath() + SysConfig.DOWNLOAD_RECORD_PATH + voiceurl.substring(voiceurl.lastIndexOf("/")), voiceurl);
            		}
            		else
            		{
            			listener.OnVoiceFinish(null, voiceurl);
            		}
            	}
            	
            }else {
                MakeNetReq(new Voice(listener, voiceurl));
            }
        }else
        {
        	 E9Util.toastSomething(mContext, mContext.getString(R.string.init_record_error));
        }
	}
	
	private void MakeNetReq(Voice voice){
		// A second request for a URL already being fetched only joins the list, so one download
		// serves all of its callers.
		ArrayList<Voice> list = fetchArray.get(voice.mVoiceUrl);
    	if(list != null){
    		list.add(voice);
    	}else{
    		ArrayList<Voice> listadd = new ArrayList<VoiceManager.Voice>();
    		listadd.add(voice);
    		fetchArray.put(voice.mVoiceUrl, listadd);
    		
    		NetWork nw = new NetWork(mContext);
    		nw.setListener(this);
    		// This object is the listener, so the result comes back through OnNetFinish.
    		nw.startNetWork(voice.mVoiceUrl, null);
    	}
	}
	
	@Override
	public void OnNetStart(int type, Object obj) {
		
	}

	@Override
	public void OnNetFinish(int errCode, Object obj) {
		// filename stays empty on any failure, and waiters then receive an empty path rather than
		// null.
		String filename = "";
		String url = "";
		if(errCode == NetWorkErrCode.NETWORK_ERRCODE_NONE)
		{
			NetworkObj nwobj = (NetworkObj) obj;
			if(nwobj != null)
			{
				url = nwobj.getUrl();
				byte[] data = nwobj.getData();
				if(url != null && data != null && data.length > 0)
				{
				   String status = Environment.getExternalStorageState();
				   if (status.equals(Environment.MEDIA_MOUNTED)){
					   try
		               {
		                   File sdCardDir = Environment.getExternalStorageDirectory();
		                   File file9E = new File(sdCardDir.getPath() + SysConfig.SYS_PATH);
		                   if(!file9E.exists())
		                   {
		                	   file9E.mkdirs(); 
		                   }
		                   File voicePath = new File(sdCardDir.getPath() + SysConfig.DOWNLOAD_RECORD_PATH);
		                   if(!voicePath.exists())
		                   {
		                	   voicePath.mkdirs(); 
		                   }
		                   voicePath = new File(sdCardDir.getPath() + SysConfig.DOWNLOAD_RECORD_PATH + url.substring(url.lastIndexOf("/")));
		                   // An existing file is not rewritten, but its path is still reported to
		                   // the waiters.
		                   if(!voicePath.exists())
		                   {
		                	   voicePath.createNewFile();
		        			   DataOutputStream dos = new DataOutputStream(new FileOutputStream(voicePath.getPath()));  
		        			   try {
		        				   dos.write(data);
		        			   } catch (IOException e) {
		        				   // a part-written file would later be taken for the cached voice
		        				   voicePath.delete();
		        				   throw e;
		        			   } finally {
		        				   dos.close();
		        			   }
		                   }
		                   filename = sdCardDir.getPath() + SysConfig.DOWNLOAD_RECORD_PATH + url.substring(url.lastIndexOf("/"));
		               }catch (IOException e)
		               {   
		                   e.printStackTrace();
		                   E9Util.toastSomething(mContext, mContext.getString(R.string.init_record_error));
		               }
	            }else
	            {
	            	E9Util.toastSomething(mContext, mContext.getString(R.string.init_record_error));
	            }
				}
			}	
		}else
		{
			NetworkObj nwobj = (NetworkObj) obj;
			if(nwobj != null)
			{
				url = nwobj.getUrl();
			}
		}
		// Waiters are found by the URL the NetworkObj reports, so they are reached only when it
		// equals the requested URL; removing the entry lets a later request start a fresh
		// download.
		ArrayList<Voice> list = fetchArray.get(url);
		if(list != null)
		{
			for(int i = 0;i < list.size(); i++)
			{
				Voice voice = list.get(i);
				if(voice != null && voice.mListener != null)
				{
					voice.mListener.OnVoiceFinish(filename, voice.mVoiceUrl);
				}
			}
		}
		fetchArray.remove(url);
	}

}
