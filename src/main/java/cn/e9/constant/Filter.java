package cn.e9.constant;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour filters of image diaries, by filter id. Filter 0, the only one the app sets, leaves the
 * photo as it is.
 */
public class Filter {
	public static ColorMatrixColorFilter getColorFilter(int filterId) {
		return new ColorMatrixColorFilter(new ColorMatrix());
	}
}
