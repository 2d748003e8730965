/*
 * Sets the inherited BaseDatabase names so that image bytes are stored keyed by URL, then
 * initialises it; queryImage reads a stored blob back and decodes it into a Bitmap.
 */
package cn.e9.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageDBConnectionProvider extends BaseDatabase {
	public ImageDBConnectionProvider(Context ctx) {
		// The names must be assigned before InitDatabase, which runs with whatever values the
		// fields hold at that point.
		dbName = "IMG_DB";
		tableName = "IMG_TABLE";
		keyColumn = "imgUrl";
		paramColumn = "img";
		InitDatabase(ctx);
	}

	/**
	 * Returns null when nothing is stored, the blob is empty, the decode fails, or decoding runs
	 * out of memory.
	 */
	public synchronized Bitmap queryImage(String url) {
		Bitmap img = null;
		byte buf[] = queryTable(StringFilter(url));

		if (buf == null)
			return null;
		if (buf.length == 0)
			return null;

		try {
			img = BitmapFactory.decodeByteArray(buf, 0, buf.length);
		} catch (OutOfMemoryError  e) {
			img = null;
			e.printStackTrace();
		}

		return img;
	}

}
