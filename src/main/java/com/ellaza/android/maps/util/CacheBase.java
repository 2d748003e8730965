/*
 * Keeps values in a synchronized, access-ordered map that LruBitmapMap trims to maxSize, and
 * deletes files under an optional cache directory in the background. On construction, and on each
 * clean() call, a CleanTask walks cacheDir recursively and deletes every file the FileFilter
 * accepts. With no cacheDir nothing is cleaned.
 */
package com.ellaza.android.maps.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.Collections;
import java.util.Map;

public abstract class CacheBase<K, V>{
	
	private static String TAG = "CacheBase";	
	
	private File cacheDir = null;
	
	private Map<K,V> entries = null;
	
	private FileFilter evictFilter = null;
	
	int maxSize = 0;
	
	public CacheBase(File cacheDir, FileFilter evictFilter, int maxSize){		
		// LruBitmapMap reads maxSize back from this object, so the bound set just below applies to
		// every put.
		entries = Collections.synchronizedMap(new LruBitmapMap(this, 101, 0.75f, true));
		this.cacheDir = cacheDir;
		this.maxSize = maxSize;
		this.evictFilter = evictFilter;
		
		if(this.cacheDir != null){
			new CleanTask().execute(new FileFilter[]{evictFilter});
		}
	}
	
	public final void setCacheDir(File cacheDir){
		this.cacheDir = cacheDir;
	}
	
	public final synchronized V get(K k){
		return entries.get(k);
	}
	
	public final synchronized boolean contains(K k) {
        return entries.containsKey(k);
    }
	
	protected final synchronized void put(K k, V v) {
        entries.put(k, v);
    }
	
	public final synchronized void clear(){
		Bitmap key ,value;
		// Bitmap keys and values are recycled before the map is emptied, so callers must not keep
		// using bitmaps taken from the cache after clear.
		for(Map.Entry<K, V> entry : entries.entrySet()){
			if(entry.getKey() instanceof Bitmap){
				key =(Bitmap) entry.getKey();
				try {
					key.recycle();
				}catch (Exception e) {
				}
			}
			if(entry.getValue() instanceof Bitmap){
				value = (Bitmap) entry.getValue();
				try {
					value.recycle();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		entries.clear();
	}
	
	public final void clean(){
		if(this.cacheDir != null)
			new CleanTask().execute(new FileFilter[]{evictFilter});
	}
	
	protected final File getCacheDir(){
		return cacheDir;
	}
	
	final class CleanTask extends AsyncTask{
		
		/**
		 * The task reads cacheDir when it runs, not when it is created.
		 */
		private CacheBase owner = CacheBase.this;

		@Override
		protected Object doInBackground(Object... params) {
			return cleanWith((FileFilter[])params);
		}

		private Void cleanWith(FileFilter... filter) {
            try {
                cleanFile(owner.cacheDir, filter[0]);
            } catch (Throwable e) {
                Log.e(TAG, "Exception cleaning cache", e);
            }
            return null;
        }
		
		
		private void cleanFile(File f, FileFilter filter){
			// Directories are never deleted, only the files under them.
			if(f.isDirectory()){
				String[] pathName = f.list();
				for(int i = 0; i < pathName.length; i++)
					cleanFile(new File(f, pathName[i]), filter);
			}else{
				if(filter.accept(f)){
					f.delete();
				}
			}
		}
	}
	
	public interface FileFilter{
		public boolean accept(File pathname);
	}
	
}
