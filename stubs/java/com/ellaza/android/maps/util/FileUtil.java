// Stand-in for the map library's file helpers: only the file filter type.
package com.ellaza.android.maps.util;

public class FileUtil {
	public interface FileFilter extends CacheBase.FileFilter {
	}
}
