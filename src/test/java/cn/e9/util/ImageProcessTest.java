/*
 * Runs antiqueFilter on a one-pixel pure green bitmap. Green must stay at 255 while red and blue
 * stay below 100, so the pixel is paler but still green.
 */
package cn.e9.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageProcessTest {

	@Test
	public void antiqueFilterFadesGreenAndKeepsItsHue() {
		Bitmap bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		bmp.setPixel(0, 0, Color.GREEN);
		int px = ImageProcess.antiqueFilter(bmp).getPixel(0, 0);
		// saturation 1 less 0.3: red and blue rise to about 30% of green
		assertEquals(255, Color.green(px));
		assertTrue(Color.red(px) < 100 && Color.blue(px) < 100);
	}
}
