/*
 * Loads, scales, rotates, filters, compresses and saves Bitmaps, and shows a dialog that rotates a
 * photo in quarter turns. The two decoding entry points, getAutoSizeBitmap and getBitmap, both
 * pass through scaleImage, which caps the longer side at SysConfig.IMG_MAX_WIDTH and applies any
 * rotation. scaleImage, editImage and filter can recycle the bitmap they are given, so after those
 * calls callers must use only the returned bitmap. The static angle field is shared between
 * startEditPhotoDlg and its click handlers, and is reset each time a dialog opens.
 */
package cn.e9.util;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.e9.R;
import cn.e9.config.SysConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtil {
	public static final int IMG_COMMON = 0;
	public static final int IMG_MIN_WIDTH = 200;
	/**
	 * Rotation chosen in the edit dialog, kept at 0, 90, 180 or 270; being static, one value
	 * serves whichever dialog is open.
	 */
	static int angle = 0;
	
	/**
	 * Builds a scale and a rotation into one matrix and makes one createBitmap call; for example
	 * 3000x2000 with a 1000 limit gives scale 1000/3000 and a 1000x667 result. When neither step
	 * applies, srcImg itself is returned untouched. imageType is not read.
	 */
	public static Bitmap scaleImage(Bitmap srcImg, int imageType,int degree) {
		int maxWidth = 0;
		int width = srcImg.getWidth();
		int height = srcImg.getHeight();
		
		maxWidth = SysConfig.IMG_MAX_WIDTH;
		

		// Takes the longer side, so portrait images are bounded by their height.
		int oldWidth = height > width ? height : width;

		Bitmap bitmapResizer = null;
		if (oldWidth > maxWidth || degree != 0) {
			Matrix matrix = new Matrix();
			if ( oldWidth > maxWidth ) {
				float scale = (float)maxWidth / oldWidth;
				matrix.postScale(scale, scale);
			}
			if ( degree != 0 ) {
				matrix.postRotate(degree,width/2,height/2);
			}
			bitmapResizer = Bitmap.createBitmap(srcImg, 0, 0, width, height, matrix, true);
			// The source's pixels are freed here, so the caller may only use the returned bitmap
			// afterwards.
			srcImg.recycle();
		} else {
			bitmapResizer = srcImg;
		}
		
		Log.d("9E", "res w:"+bitmapResizer.getWidth()+",res h:"+bitmapResizer.getHeight());
		return bitmapResizer;
	}
	/**
	 * Fits the image inside width x height and keeps its aspect ratio by taking the smaller scale
	 * factor; for example 800x600 into 200x200 gives min(0.25, 0.333) = 0.25, so 200x150. A box
	 * larger than the image scales it up, and srcImg is not recycled.
	 */
	public static Bitmap thumbImageToWH(Bitmap srcImg, int width, int height) {
		int widthSrc = srcImg.getWidth();
		int heightSrc = srcImg.getHeight();
		
		float scaleW = (float)width/widthSrc;
		float scaleH = (float)height/heightSrc;
		float scale = scaleW>scaleH?scaleH:scaleW;
		
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap bmp = Bitmap.createBitmap(srcImg, 0, 0, widthSrc, heightSrc, matrix, true);
		
		return bmp;
	}
	/**
	 * Decodes in two passes so that a large image is never loaded at full size: the first pass
	 * reads only the bounds, and the second decodes with inSampleSize. Returns null when the URI
	 * cannot be opened, on an I/O error, when the stream or decoded bitmap is null, or when memory
	 * runs out.
	 */
	public static Bitmap getAutoSizeBitmap(ContentResolver cr, Uri uri, int imageType) {
		try {
			InputStream is = cr.openInputStream(uri);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// With this flag set, decodeStream only fills outWidth and outHeight and returns no
			// bitmap.
			opts.inJustDecodeBounds = true;
			Bitmap bm = BitmapFactory.decodeStream(is, null,opts);
			int maxWidth = SysConfig.IMG_MAX_WIDTH;
			
			if (opts.outHeight > maxWidth || opts.outWidth > maxWidth) {
				// 原始图片的宽
				int oldWidth = opts.outWidth > opts.outHeight ? opts.outWidth : opts.outHeight;
				// zoom is the overshoot, rounded down, and is used directly as inSampleSize, so
				// the decode stays at least maxWidth wide. For example, 4000 over a limit of 1000
				// gives 4, the decoder quarters the size to 1000, and scaleImage shrinks any rest.
				double zoom = (double)oldWidth/(double)maxWidth;
				opts.inSampleSize  = (int)zoom;
			}
			Log.d("9E","maxWidth:"+SysConfig.IMG_MAX_WIDTH+",inSampleSize: "+opts.inSampleSize+",w:"+opts.outWidth+",h:"+opts.outHeight);
			
			// The bounds pass used up the stream, so it is closed here and the URI is opened again
			// for the real decode.
			opts.inJustDecodeBounds = false;
			is.close();
			
			is = cr.openInputStream(uri);
			bm = BitmapFactory.decodeStream(is, null, opts);
			is.close();
			// If the decode fails, bm is null and this line throws NullPointerException, which the
			// catch turns into a null return.
			Log.d("9E", "out w:"+bm.getWidth()+",out h:"+bm.getHeight());
			bm = scaleImage(bm, 0,0);
			
			return bm;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}

	
	/**
	 * Decodes the whole file at full size, then scaleImage caps its size and rotates it by
	 * orientation degrees. Returns null if decoding yields null, or on any exception or
	 * out-of-memory error.
	 */
	public static Bitmap getBitmap(File file,int imageType,int orientation) {
		Bitmap bmp = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			bmp = BitmapFactory.decodeStream(fis);
			fis.close();
			if (bmp == null)
				return null;
			return scaleImage(bmp, imageType,orientation);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static Bitmap rotateImage(Bitmap src, float degree) {
		int widthSrc = src.getWidth();
		int heightSrc = src.getHeight();
		Matrix matrix = new Matrix();
		matrix.postRotate(degree,widthSrc/2,heightSrc/2);
		return editImage(src, matrix);
	}
	
	/**
	 * createBitmap can return src itself, so src is recycled only when a distinct bitmap comes
	 * back.
	 */
	public static Bitmap editImage(Bitmap src, Matrix matrix) {
		int widthSrc = src.getWidth();
		int heightSrc = src.getHeight();
		Bitmap bmp = Bitmap.createBitmap(src, 0, 0, widthSrc, heightSrc, matrix, true);
		if ( bmp != src ) {
			src.recycle();
		}
		return bmp;
	}
	
	/**
	 * Always writes JPEG, whatever format is passed: quality is 90 when both sides are at most 200
	 * pixels, otherwise 80. For example 200x150 gets 90 and 201x100 gets 80.
	 */
	public static void compress(Bitmap src, Bitmap.CompressFormat format, OutputStream stream) {
		if(src.getWidth()<=200 && src.getHeight()<=200)
			src.compress(Bitmap.CompressFormat.JPEG, 90, stream);
		else
			src.compress(Bitmap.CompressFormat.JPEG, 80, stream);
	}
	
	/**
	 * Draws src through the color filter onto a new ARGB_8888 bitmap of the same size, then
	 * recycles src.
	 */
	public static Bitmap filter(Bitmap src, ColorMatrixColorFilter filter) {
		//create a bitmap same width & length as source 
		Bitmap filterd_photo=Bitmap.createBitmap(src.getWidth(), src.getHeight(),Bitmap.Config.ARGB_8888); 
		Canvas cv=new Canvas(filterd_photo);
		Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColorFilter(filter);
		cv.drawBitmap(src,0,0,paint);
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		src.recycle();
		
		return filterd_photo;
	}
	
	/**
	 * Writes a JPEG under external storage /9E/TempPhoto, named by the current millisecond time.
	 * Returns the path, or "" when the bitmap is null or recycled, when storage is not mounted, or
	 * on a write error.
	 */
	public static String saveBitmap(Bitmap bitmap) {
		String filename = "";
		DataOutputStream os = null;
		if (bitmap == null || bitmap.isRecycled()) {
			return filename;
		}
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			try {
				File root = Environment.getExternalStorageDirectory();
				File path = new File(root.getPath() + SysConfig.SYS_PATH);
				if (!path.exists()) {
					path.mkdirs();
				}
				path = new File(root.getPath() + SysConfig.TEMP_PHOTO_PATH);
				if (!path.exists()) {
					path.mkdirs();
				}
				// The file name is the current time in milliseconds; if a file with that name
				// already exists, nothing is written but the path is still returned.
				filename = root.getPath() + SysConfig.TEMP_PHOTO_PATH + "/"
						+ Long.toString(System.currentTimeMillis()) + ".jpg";
				File file = new File(filename);
				if (!file.exists()) {
					file.createNewFile();
					// The JPEG is encoded in memory first and then written to the file in a single
					// call.
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					compress(bitmap,
							Bitmap.CompressFormat.JPEG, out);
					os = new DataOutputStream(new FileOutputStream(
							file.getPath()));
					os.write(out.toByteArray());
					os.close();
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace(); 
				filename = "";
			} finally {
				// Closes the stream if an exception left it open.
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return filename;
	}
	
	public interface OnImageEdittedListener {
		public void OnImageEdited(Bitmap image);
	}
	
	/**
	 * Ownership of image passes to the dialog. Cancel, back or the negative button recycle it. OK
	 * passes the listener either image itself, when angle is 0, or a rotated copy made by
	 * editImage, which recycles image when it makes a new bitmap.
	 */
	public static void startEditPhotoDlg(Context context, final Bitmap image, final OnImageEdittedListener listener) {
		if (image == null)
			return;
		
		// Reset because angle is static and may still hold an earlier dialog's rotation.
		angle = 0;
		View view = LayoutInflater.from(context).inflate(R.layout.editimage, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		
		final ImageView img = (ImageView) view.findViewById(R.id.image);
		img.setImageBitmap(image);
		
		Button rotate = (Button) view.findViewById(R.id.rotate);
		rotate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the view's matrix turns for the preview; the bitmap stays unrotated until
				// OK. Three presses give angle 270, and a fourth wraps it to 0.
				Matrix matrix = img.getImageMatrix();
				matrix.postRotate(90,img.getWidth()/2,img.getHeight()/2);
				
				img.setImageMatrix(matrix);
				img.invalidate();
				
				angle += 90;
				if ( angle >= 360 ) {
					angle = 0;
				}
				
			}
		});
		builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Bitmap res = image;
				// Detaches the bitmap from the view before editImage may recycle it.
				img.setImageBitmap(null);
				
				if ( angle > 0 ) {
					int widthSrc = image.getWidth();
					int heightSrc = image.getHeight();
					Matrix matrix = new Matrix();
					matrix.postRotate(angle,widthSrc/2,heightSrc/2);
					res = editImage(image, matrix);
				}
				
				listener.OnImageEdited(res);
			}
		}).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				img.setImageBitmap(null);
				image.recycle();
			}
			
		}).setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				img.setImageBitmap(null);
				image.recycle();
			}
		}).create().show();
	}
}
