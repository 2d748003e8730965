/*
 * Bitmap filters that modify the given bitmap in place, so it must be mutable. Tone curves, HSV
 * shifts and a radial vignette loop over the pixel array from getPixels and write it back with
 * setPixels. Saturation and channel gains instead redraw the bitmap onto itself through a
 * ColorMatrix filter. The three public presets chain these steps in a fixed order and return the
 * same bitmap. process(src, position) picks a preset by number, and the listener form copies the
 * source and runs that on a background thread.
 */
package cn.e9.util;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ImageProcess {

	/**
	 * 圆形曲线方程
	 * 
	 * @param input
	 * @return int result
	 */
	private static int circleCurveFunction(int input) {
		// Builds quarter-circle arcs that give an S-curve: 0 maps to 0, 127 to 127, 200 to 241,
		// and 255 to 254. Shadows sit below the identity line and highlights above it.
		return input <= 127 ? (int) (127.0 - Math.sqrt(127.0f * 127.0f
				- input * input)) : (int) (Math.sqrt(127.0f * 127.0f - (255 - input)
				* (255 - input)) + 127.0);
	}

	private static int sinCurveFunction(int value) {
		// The sine is shifted by π/2 so that 0 maps to -1 and 255 maps to 1, then rescaled to
		// 0..255. For example, 64 gives a sine of -0.705, and (0.295 × 255) / 2 truncates to 37.
		double sin = Math.sin((Math.PI * value / 255.0) - 1.570796326794897);
		int result = (int) ((sin + 1.0) * 255.0 / 2.0);
		return result;
	}

	/**
	 * RGB曲线方程--接近lomography
	 * 
	 * @param src
	 */
	public static void RGBCurvesFilter(Bitmap src) {
		int width = src.getWidth();
		int height = src.getHeight();
		int[] pixels = new int[width * height];
		src.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int pos = 0; pos < width * height; pos++) {

			int R = ((pixels[pos] >> 16) & 0xFF);
			int G = ((pixels[pos] >> 8) & 0xFF);
			int B = ((pixels[pos]) & 0xFF);

			// Blends the two curves 4:1; for example, 255 gives (4 × 255 + 254) / 5 = 254. Alpha
			// is carried in the R term, so the OR below keeps it.
			R = (pixels[pos] & 0xff000000)
					| ((((4 * sinCurveFunction(R) + circleCurveFunction(R)) / 5) << 16));
			G = (((4 * sinCurveFunction(G) + circleCurveFunction(G)) / 5) << 8);
			B = (4 * sinCurveFunction(B) + circleCurveFunction(B)) / 5;

			pixels[pos] = R | G | B;
		}
		src.setPixels(pixels, 0, width, 0, 0, width, height);

	}

	/**
	 * 设置饱和度
	 * 
	 * @param src
	 * @param saturation
	 */
	private static void setSaturation(Bitmap src, float saturation) {
		android.graphics.ColorMatrix cMatrix = new android.graphics.ColorMatrix();
		// A saturation of 1 leaves colors unchanged and 0 gives grayscale, so the 0.9 used by
		// lomographyFilter slightly desaturates.
		cMatrix.setSaturation(saturation);

		android.graphics.Canvas canvas = new android.graphics.Canvas(src);

		android.graphics.Paint paint = new android.graphics.Paint();

		android.graphics.ColorMatrixColorFilter cmcf = new android.graphics.ColorMatrixColorFilter(
				cMatrix);
		paint.setColorFilter(cmcf);

		canvas.drawBitmap(src, 0, 0, paint);
	}

	/**
	 * 边界变暗
	 * 
	 * @param src
	 * @param degree
	 * @param scale
	 */
	private static void darkenCorners(Bitmap src, float degree, float scale) {
		int width = src.getWidth();
		int height = src.getHeight();
		int[] pixels = new int[width * height];
		src.getPixels(pixels, 0, width, 0, 0, width, height);

		// Approximates the distance from the centre to a corner and uses integer arithmetic
		// throughout.
		int maxDist = (int) Math
				.sqrt(width / 2 * width / 2 + height / 2 * height / 2);

		for (int pos = 0; pos < width * height; pos++) {
			int vectX = pos % width;
			int vectY = pos / width;

			float dist = (int) Math.sqrt((width / 2 - vectX)
					* (width / 2 - vectX) + (height / 2 - vectY)
					* (height / 2 - vectY));

			// Works out to dist × scale, truncated. For example, dist 100 with scale 0.7 gives 70,
			// and pixels within about 1/scale of the centre are left untouched.
			int clipD = (int) (dist - dist * (1.0f - scale));

			if (clipD > 0) {
				int R = ((pixels[pos] >> 16) & 0xFF);
				int G = ((pixels[pos] >> 8) & 0xFF);
				int B = ((pixels[pos]) & 0xFF);

				// Since clipD is about dist × scale, the ratio is about dist / maxDist. Each
				// channel is multiplied by 1 − degree × ratio². With degree 1 at half the corner
				// distance, R 200 becomes 150, and at the corner it falls toward 0.
				int newR = (int) (R - R * (clipD / (maxDist * scale))
						* (clipD / (maxDist * scale)) * degree);
				int newG = (int) (G - G * (clipD / (maxDist * scale))
						* (clipD / (maxDist * scale)) * degree);
				int newB = (int) (B - (clipD / (maxDist * scale))
						* (clipD / (maxDist * scale)) * B * degree);

				// Alpha is copied from the original pixel; only the color channels change.
				pixels[pos] = (newR << 16) | (pixels[pos] & 0xff000000)
						| (newG << 8) | newB;
			}
		}

		src.setPixels(pixels, 0, width, 0, 0, width, height);

	}

	/**
	 * 调节Green和Blue分量
	 * 
	 * @param src
	 */
	private static void blue(Bitmap src) {
		android.graphics.Canvas canvas = new android.graphics.Canvas(src);
		android.graphics.Paint paint = new android.graphics.Paint();
		// [R, G, B, A, Const]
		android.graphics.ColorMatrixColorFilter cmcf = new android.graphics.ColorMatrixColorFilter(
				new float[] { 1f, 0f, 0f, 0f, 0f, 0f, 1.3f, 0f, 0f, 0f, 0f,
						0f, 1.5f, 0f, 0f, 0f, 0f, 0f, 1f, 0f });
		paint.setColorFilter(cmcf);
		canvas.drawBitmap(src, 0, 0, paint);
	}

	/**
	 * Each step works on the previous step's output, so the channel gains apply to pixels already
	 * curved, desaturated and vignetted.
	 */
	public static Bitmap lomographyFilter(Bitmap src) {
		RGBCurvesFilter(src);
		setSaturation(src, 0.9f);
		darkenCorners(src, 1.0f, 0.7f);
		blue(src);
		return src;
	}

	/**
	 * HSB颜色空间中颜色的变换
	 * 
	 * @param rgb
	 * @param H
	 * @param S
	 * @param B
	 * @return int rgb
	 */
	private static int HSBfilterRGB(int rgb, float H, float S, float B) {

		// Saturation and brightness are clamped to 0..1. In antiqueFilter, for example, a pixel
		// with S 0.5 and V 0.8 becomes S 0.2 and V 0.9.
		float[] hsb = new float[3];
		int alpha = rgb & 0xff000000;
		int r = (rgb >> 16) & 0xFF;
		int g = (rgb >> 8) & 0xFF;
		int b = (rgb) & 0xFF;

		Color.RGBToHSV(r, g, b, hsb);

		// Hue is clamped rather than wrapped, to 0..360 as Color.RGBToHSV reports it in degrees.
		hsb[0] += H;

		if (hsb[0] < 0) {
			hsb[0] = 0;
		} else if (hsb[0] > 360) {
			hsb[0] = 360;
		}

		hsb[1] += S;
		if (hsb[1] < 0) {
			hsb[1] = 0;
		} else if (hsb[1] > 1) {
			hsb[1] = 1;
		}
		hsb[2] += B;
		if (hsb[2] < 0) {
			hsb[2] = 0;
		} else if (hsb[2] > 1) {
			hsb[2] = 1;
		}

		int result = Color.HSVToColor(hsb);
		// HSVToColor produces an opaque color, so the original alpha is put back.
		return (result & 0x00ffffff) | alpha;

	}

	/**
	 * HSB颜色空间的所有颜色变换操作
	 * 
	 * @param src
	 * @param H
	 * @param S
	 * @param B
	 * @return Bitmap
	 */
	public static Bitmap HSVAdjustFilter(Bitmap src, float H, float S, float B) {
		int width = src.getWidth();
		int height = src.getHeight();
		int[] pixels = new int[width * height];
		src.getPixels(pixels, 0, width, 0, 0, width, height);

		for (int pos = 0; pos < width * height; pos++) {

			pixels[pos] = HSBfilterRGB(pixels[pos], H, S, B);

		}

		src.setPixels(pixels, 0, width, 0, 0, width, height);

		return src;

	}

	private static Bitmap crossProcessCurve(Bitmap src) {
		int width = src.getWidth();
		int height = src.getHeight();
		int[] pixels = new int[width * height];
		src.getPixels(pixels, 0, width, 0, 0, width, height);

		for (int pos = 0; pos < width * height; pos++) {

			int R = ((pixels[pos] >> 16) & 0xFF);
			int G = ((pixels[pos] >> 8) & 0xFF);
			int B = ((pixels[pos]) & 0xFF);

			R = (4 * sinCurveFunction(R) + circleCurveFunction(R)) / 5;
			G = (4 * sinCurveFunction(G) + circleCurveFunction(G)) / 5;
			// Blue is remapped linearly so 0 becomes 25 and 255 becomes 229, which lifts shadows
			// and caps highlights.
			B = (int) ((0.8f * B) + 25.0f);

			R = (pixels[pos] & 0xff000000) | (R << 16);
			G = (G << 8);

			pixels[pos] = R | G | B;

		}

		src.setPixels(pixels, 0, width, 0, 0, width, height);

		return src;

	}

	/**
	 * 复古老式滤镜
	 * 
	 * @param src
	 * @return Bitmap
	 */
	public static Bitmap antiqueFilter(Bitmap src) {

		HSVAdjustFilter(src, -0.5f, -0.3f, 0.1f);
		darkenCorners(src, 0.6f, 0.7f);
		return src;
	}

	/**
	 * 老照片效果
	 * 
	 * @param src
	 * @return Bitmap
	 */
	public static Bitmap crossProcessFilter(Bitmap src) {

		crossProcessCurve(src);
		darkenCorners(src, 0.3f, 0.5f);
		return src;
	}

	/**
	 * 根据序列号获取对应的处理后的bitmap
	 * 
	 * @param src
	 * @param position
	 * @return Bitmap
	 */
	public static Bitmap process(final Bitmap src, final int position) {

		// Positions 1 to 3 select crossProcess, lomography and antique. Any other value returns
		// null without changing the bitmap.
		if (position == 1) {
			return crossProcessFilter(src);
		} else if (position == 2) {
			return lomographyFilter(src);

		} else if (position == 3) {

			return antiqueFilter(src);
		}
		return null;
	}
	
	/**
	 * OnProcessStart runs on the caller's thread and OnProcessFinish on the worker thread. The
	 * pixel copy into a new bitmap leaves src unchanged, and the result is null for an unknown
	 * position.
	 */
	public static void process(final Bitmap src, final int position,final OnImageProcessListener listener) {
		
		 listener.OnProcessStart();
		 Thread thread = new Thread() {
				public void run() {

					int width = src.getWidth();
					int height = src.getHeight();

					Bitmap bmp = Bitmap.createBitmap(width, height, src.getConfig());
					int[] pix = new int[width * height];
					src.getPixels(pix, 0, width, 0, 0, width, height);
					bmp.setPixels(pix, 0, width, 0, 0, width, height);

					Bitmap res = process(bmp, position);
					listener.OnProcessFinish(res);
				}
			};
			thread.start();
	}
	
	/**
	 * Both callbacks are made once per process call, start first.
	 */
	public interface OnImageProcessListener{
		
		public void OnProcessStart();
		public void OnProcessFinish(Bitmap bitmap);
	}
	

}
