/*
 * Shows a photo full screen, with zoom, rotate, drag-to-pan and save to external storage. The
 * bitmap is fetched asynchronously through ImageManager by url. onCreate wires the controls, shows
 * a loading dialog and leaves rotate and save disabled until the loader callback delivers a bitmap
 * for the current url; the callback then calls initialize to reset the view. Zoom, rotate and drag
 * each post a transform onto the view's image matrix, switch to MATRIX scaling and clear
 * isOriginal, so Back first undoes them through initialize before leaving. onDestroy clears url
 * and recycles the held bitmap.
 */
package cn.e9;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ZoomControls;

import cn.e9.config.SysConfig;
import cn.e9.constant.IntentKeys;
import cn.e9.util.E9Util;
import cn.e9.util.ImageFinishListener;
import cn.e9.util.ImageManager;
import cn.e9.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ViewPhotoActivity extends BaseActivity {

    ZoomControls zoomControl;

    Button btnRotate;

    Button btnSave;

    ImageView poiPhotoView;

    /**
     * Starts as the "photo" intent extra, is replaced by the loaded bitmap in the callback, and is
     * recycled in onDestroy.
     */
    private Bitmap poiPhoto = null;

    /**
     * Captured in onCreate before any transform is posted; initialize puts it back to undo zoom,
     * rotation and panning.
     */
    Matrix oriMatrix;

    /**
     * False after any zoom-in, rotation or drag; decides whether Back resets the view or is passed
     * on.
     */
    boolean isOriginal = true;

    boolean isDragged = false;

    /**
     * Pointer position from the previous down or move event, so each move pans only by the delta
     * since then.
     */
    float lastX = 0;

    float lastY = 0;

    /**
     * Cumulative zoom factor, multiplied or divided by scale per press; after four zoom-ins it is
     * 1.5^4 = 5.0625, which reaches the limit of 5.
     */
    float zoom = 1;

    float scale = 1.5f;

    String url;

    String owner = null;

    /**
     * Ignores null or recycled bitmaps, recycles a bitmap whose url does not match ours, and
     * otherwise shows it, closes the loading dialog and resets the view.
     */
    ImageFinishListener mOnImageFinish = new ImageFinishListener() {
        @Override
        public void OnImageFinish(Bitmap bmp, String _url) {

            if (bmp == null || bmp.isRecycled()) {
                // not loaded
                return;
            }
            if (!_url.equalsIgnoreCase(url)) {
                // not ours
                bmp.recycle();
                return;
            }
            poiPhoto = bmp;
            ImageView poiPhotoView = (ImageView) findViewById(R.id.oripoiphoto);
            poiPhotoView.setBackgroundColor(getResources().getColor(R.color.black));
            poiPhotoView.setImageBitmap(poiPhoto);

            // dismissDialog throws IllegalArgumentException when dialog 0 is not showing, so that
            // case is only logged.
            try {
                dismissDialog(0);
            } catch (IllegalArgumentException exp) {
                exp.printStackTrace();
            }

            initialize();

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.photo);

        zoomControl = (ZoomControls) findViewById(R.id.poiphotozoom);

        btnRotate = (Button) findViewById(R.id.poiphotorotate);

        btnRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matrix matrix = poiPhotoView.getImageMatrix();
                // Each press turns the current matrix a further 90 degrees about the view centre.
                matrix.postRotate(90.0f,
                        poiPhotoView.getWidth() / 2, poiPhotoView.getHeight() / 2);
                poiPhotoView.setImageMatrix(matrix);
                poiPhotoView.setScaleType(ScaleType.MATRIX);
                isOriginal = false;
                poiPhotoView.invalidate();
            }
        });

        btnSave = (Button) findViewById(R.id.poiphotosave);

        poiPhotoView = (ImageView) findViewById(R.id.oripoiphoto);

        oriMatrix = poiPhotoView.getImageMatrix();

        // getExtras() is dereferenced directly, so the launching intent must carry extras.
        poiPhoto = (Bitmap) getIntent().getExtras().getParcelable("photo");

        url = getIntent().getExtras().getString(IntentKeys.URL);

        owner = getIntent().getExtras().getString(IntentKeys.OWNER);

        // Loading dialog stays up until the loader callback dismisses it.
        showDialog(0);

        poiPhotoView.setImageDrawable(getResources().getDrawable(
                R.drawable.loading));

        // Zoom starts at 1, so zooming out is blocked until a zoom-in has happened.
        zoomControl.setIsZoomOutEnabled(false);

        zoomControl.setOnZoomInClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                zoom *= scale;

                zoomControl.setIsZoomOutEnabled(true);
                Matrix matrix = poiPhotoView.getImageMatrix();
                // Scales about the view centre, so the image grows around the middle rather than
                // the top-left corner.
                matrix.postScale(scale, scale, (float) (poiPhotoView
                        .getWidth() / 2), (float) (poiPhotoView.getHeight() / 2));
                poiPhotoView.setImageMatrix(matrix);
                poiPhotoView.setScaleType(ScaleType.MATRIX);
                poiPhotoView.invalidate();
                isOriginal = false;
                if (zoom >= 5) {
                    zoomControl.setIsZoomInEnabled(false);
                }
            }
        });

        zoomControl.setOnZoomOutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                zoom /= scale;

                zoomControl.setIsZoomInEnabled(true);
                // Uses a tolerance because repeated float multiply and divide by 1.5 may not land
                // exactly on 1.
                if (Math.abs(zoom - 1) <= 0.01) {
                    zoomControl.setIsZoomOutEnabled(false);
                }

                Matrix matrix = poiPhotoView.getImageMatrix();
                // Applies the inverse factor about the same centre, so a zoom-in followed by a
                // zoom-out roughly cancels out.
                matrix.postScale(1 / scale, 1 / scale, (float) (poiPhotoView
                        .getWidth() / 2), (float) (poiPhotoView.getHeight() / 2));
                poiPhotoView.setImageMatrix(matrix);
                poiPhotoView.setScaleType(ScaleType.MATRIX);
                poiPhotoView.invalidate();
            }
        });

        // Rotate and save stay disabled until initialize runs after the image arrives.
        btnRotate.setEnabled(false);
        btnRotate.setFocusable(false);
        btnRotate.setFocusableInTouchMode(false);

        btnSave.setEnabled(false);
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (poiPhoto != null) {
                    DataOutputStream saveStream = null;
                    try {
                        String sdStatus = Environment.getExternalStorageState();
                        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {

                            File sdDir = null;
                            sdDir = Environment.getExternalStorageDirectory();
                            // Creates the system folder first, then the picture folder inside the
                            // external storage root, if either is missing.
                            File picDir = new File(sdDir.getPath() + SysConfig.SYS_PATH);
                            if (!picDir.exists()) {
                                picDir.mkdirs();
                            }
                            picDir = new File(sdDir.getPath() + SysConfig.PICTURE_PATH);
                            if (!picDir.exists()) {
                                picDir.mkdirs();
                            }

                            // The bitmap is compressed to JPEG in memory before the target file is
                            // chosen.
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            ImageUtil.compress(poiPhoto, CompressFormat.JPEG, baos);

                            // With owner "abc" and a url ending in "/p.jpg", the file becomes the
                            // storage root plus PICTURE_PATH plus "/abc_p.jpg".
                            StringBuilder picName = new StringBuilder(sdDir.getPath() + SysConfig.PICTURE_PATH + "/");
                            if (owner != null && owner.length() > 0) {
                                picName.append(owner + "_");
                            }
                            // If url has no "/", lastIndexOf gives -1, so the whole url is used as
                            // the name.
                            picName.append(url.substring(url.lastIndexOf("/") + 1));
                            File picFile = new File(picName.toString());
                            // an already saved picture is not written again
                            if (!picFile.exists()) {
                                picFile.createNewFile();
                                saveStream = new DataOutputStream(new FileOutputStream(picFile.getPath()));
                                saveStream.write(baos.toByteArray());
                                saveStream.close();
                            }
                            // Reports success whether the file was just written or already
                            // existed.
                            E9Util.toastSomething(ViewPhotoActivity.this, getString(R.string.pic_saved));
                        } else {
                            E9Util.toastSomething(ViewPhotoActivity.this,
                                    getString(R.string.pic_save_fail));
                        }

                    } catch (Exception e) {
                        E9Util.toastSomething(ViewPhotoActivity.this,
                                getString(R.string.pic_save_fail));
                        e.printStackTrace();
                    } finally {
                        try {
                            if (saveStream != null) {
                                saveStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // Starts the asynchronous fetch; the result comes back through mOnImageFinish.
        ImageManager.getImgManager(this).GetBitmap(mOnImageFinish, url);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDragged = true;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning only works when the image is zoomed in, a press is in progress and a
                // bitmap is held.
                if (zoom > 1 && isDragged && poiPhoto != null) {
                    float currentX = event.getX();
                    float currentY = event.getY();
                    float movedX = currentX - lastX;
                    float movedY = currentY - lastY;

                    Matrix matrix = poiPhotoView.getImageMatrix();
                    matrix.postTranslate(movedX, movedY);
                    poiPhotoView.setImageMatrix(matrix);
                    poiPhotoView.setScaleType(ScaleType.MATRIX);
                    poiPhotoView.invalidate();
                    isOriginal = false;
                    // Records this event as the reference point for the next move's delta.
                    lastX = event.getX();
                    lastY = event.getY();
                }

                break;
            case MotionEvent.ACTION_UP:
                isDragged = false;
                break;
            case MotionEvent.ACTION_OUTSIDE:
                isDragged = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                isDragged = false;
                break;
        }
        // The result of the base class is returned, so this handler never consumes the event
        // itself.
        return super.onTouchEvent(event);
    }

    /**
     * Sets zoom back to 1, resets the zoom buttons, enables rotate and save, and restores the
     * captured matrix with CENTER_INSIDE scaling. It runs after a load and when Back is pressed on
     * a transformed view.
     */
    private void initialize() {
        zoom = 1;
        if (zoomControl != null) {
            zoomControl.setIsZoomOutEnabled(false);
            zoomControl.setIsZoomInEnabled(true);

            if (poiPhotoView != null) {
                btnRotate.setEnabled(true);
                btnSave.setEnabled(true);

                poiPhotoView.setImageMatrix(oriMatrix);
                poiPhotoView.setScaleType(ScaleType.CENTER_INSIDE);

                poiPhotoView.invalidate();

                isOriginal = true;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = false;
        // While the view is transformed, Back is consumed to reset it; a second Back then goes to
        // the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isOriginal) {
                initialize();
                ret = true;
            } else {
                ret = super.onKeyDown(keyCode, event);
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears url so a loader callback arriving afterwards is compared against the cleared
        // value, not the old address.
        url = "";
        ImageView poiPhotoView = (ImageView) findViewById(R.id.oripoiphoto);
        if (poiPhotoView != null) {
            poiPhotoView.setImageDrawable(null);
        }
        // Recycles the bitmap only once and drops the reference after the view has let go of its
        // drawable.
        if (poiPhoto != null) {
            if (!poiPhoto.isRecycled()) {
                poiPhoto.recycle();
            }
            poiPhoto = null;
        }
    }

}
