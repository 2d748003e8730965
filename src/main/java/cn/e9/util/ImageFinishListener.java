/*
 * Callback that receives a decoded bitmap together with the URL it was requested for.
 */
package cn.e9.util;

import android.graphics.Bitmap;

public interface ImageFinishListener
{
	abstract public void OnImageFinish(Bitmap imgBitmap, String imgUrl);
}
