/*
 * Adds loading on a miss to CacheBase's in-memory map and keeps a bus reference for subclasses. A
 * static block reads a marker bitmap, a transparent bitmap and the raw bytes of a blank tile from
 * classpath resources, choosing the marker and blank files by DeviceInfo.density. A failure is
 * printed and leaves the affected fields null.
 */
package com.ellaza.android.maps.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public abstract class BitmapCache<K, V, B extends AbstractBus, M> extends CacheBase<K, V> {
	
    protected static Bitmap markerBitmap = null;
    protected static Bitmap transBitmap = null;
    protected static byte[] blankTile = null;
    static {
        try {
        	InputStream is = BitmapCache.class.getResourceAsStream("/res/wmk" + DeviceInfo.density + ".png");
            markerBitmap = BitmapFactory.decodeStream(is);
            is.close();
            is = BitmapCache.class.getResourceAsStream("/res/Trans.png");
            transBitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        
        try {			
        	InputStream is = BitmapCache.class.getResourceAsStream("/res/blank" + DeviceInfo.density + ".png");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final int bufSize = 1000;
            byte[] buf = new byte[bufSize];
            int l;
            // read returns -1 at end of stream, which ends the copy.
            while ((l = is.read(buf)) > 0){
            	baos.write(buf, 0, l);
            }
            blankTile = baos.toByteArray();	
            baos.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private B bus = null; 

    public BitmapCache(File cacheDir, B bus, FileFilter evictFilter, int maxSize){
        super(cacheDir, evictFilter, maxSize);
        this.bus = bus;
    }

    public final V get(K k, M m) {
        // Passes 0 for l, x and y.
        return getOrCreate(k, m, 0, 0, 0);
    }

    public final V getOrCreate(K k, M m, int l, int x, int y){
    	V v = super.get(k);
        if (v == null) {
        	// The loaded value is not stored here; putting it into the cache is up to load. This
        	// path always passes 1 as the last argument.
        	v = load(k, m, l, x, y, 1);
        }
        return v;
    }
    
    protected abstract V load(K k, M m, int l, int x, int y, int z);    
    
    protected final B getBus() {
        return bus;
    }
}
