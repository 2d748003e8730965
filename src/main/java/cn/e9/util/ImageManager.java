/*
 * Shared singleton that serves images by URL from an ImageDBConnectionProvider cache, and on a
 * cache miss starts a NetWork download for that URL. Every requester waiting on a URL is kept in
 * fetchArray, and only the first request for a URL starts a download. When OnNetFinish arrives,
 * the bytes are cached and each waiting view or listener receives the decoded bitmap, or the
 * image_fail drawable on error. The URL's entry is then dropped. The three GetBitmap forms differ
 * only in delivery: to a listener, set on a view, or returned directly when already cached.
 */
package cn.e9.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import cn.e9.R;
import cn.e9.config.SysConfig;
import cn.e9.http.NetworkObj;
import cn.e9.network.NetWork;
import cn.e9.network.NetWorkErrCode;
import cn.e9.network.NetWorkListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImageManager implements NetWorkListener {
	/**
	 * Created lazily; the context passed on the first successful call is the one kept.
	 */
	static ImageManager sInstance = null;

	ImageDBConnectionProvider dbConnection = null;
	private Context mContext = null;

	/**
	 * Maps a URL to the requesters waiting for its download. A present key means a download is in
	 * flight, so later requests only join the list.
	 */
	private Map<String, ArrayList<Image>> fetchArray;

	static public ImageManager getImgManager(Context context) {
		if (sInstance == null) {
			sInstance = new ImageManager(context);
		}
		return sInstance;
	}

	/**
	 * Returns null when no instance exists yet and SysConfig has no global context.
	 */
	static public ImageManager getImgManager() {
		if (sInstance == null) {
			if(SysConfig.getGlobalContext() != null) {
				sInstance = new ImageManager(SysConfig.getGlobalContext());
			}
		}
		return sInstance;
	}

	private ImageManager(Context context) {
		mContext = context;
		fetchArray = new HashMap<String, ArrayList<Image>>();

		dbConnection = new ImageDBConnectionProvider(mContext);

		dbConnection.createTable();
	}

	/**
	 * On a cache hit the listener is called synchronously on the caller's thread; on a miss it is
	 * called later from OnNetFinish. A null URL delivers the no_photo drawable at once.
	 */
	public void GetBitmap(ImageFinishListener listener, String bmpUrl) {
		if (bmpUrl != null) {
			Bitmap bmp = dbConnection.queryImage(bmpUrl);
			if (bmp == null)
				MakeNetReq(new Image(listener, bmpUrl));
			else {
				if (listener != null)
					listener.OnImageFinish(bmp, bmpUrl);
			}
		} else {
			listener.OnImageFinish(BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.no_photo), bmpUrl);
		}
	}

	/**
	 * Same flow as the listener form, but the bitmap is set directly on the view. A null URL shows
	 * no_photo only when a context is held.
	 */
	public void GetBitmap(ImageView view, String bmpUrl) {
		if (bmpUrl != null) {
			Bitmap bmp = dbConnection.queryImage(bmpUrl);
			if (bmp == null)
				MakeNetReq(new Image(view, bmpUrl));
			else
				view.setImageBitmap(bmp);
		} else {
			if(mContext != null) {
				view.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_photo));
			}
		}
	}

	/**
	 * Returns null on a cache miss and queues a TYPE_NONE request that only fills the cache, so a
	 * later call can find the image. A null URL returns null without fetching.
	 */
	public Bitmap GetBitmap(String bmpUrl) {
		Bitmap bmp = null;
		if (bmpUrl != null) {
			bmp = dbConnection.queryImage(bmpUrl);
			if (bmp == null)
				MakeNetReq(new Image(bmpUrl));
		}
		return bmp;
	}

	public long getImageDBSize() {
		return dbConnection.getDBSize();
	}
	public void clearImageDB() {
		dbConnection.clearDB();
	}
	
	public void closeDatabase() {
		dbConnection.closeConnection();
	}
	
	/**
	 * A URL already in flight gets no new download. Views and listeners are always appended, while
	 * a TYPE_NONE entry is added only once per URL. For example, GetBitmap(view, u) followed by
	 * two GetBitmap(u) calls leaves [VIEW, NONE] and one download.
	 */
	private void MakeNetReq(Image image) {
		ArrayList<Image> imglist = fetchArray.get(image.mBmpUrl);
		if (imglist != null) {
			if (image.mType == Image.TYPE_NONE) {
				for (int i = 0; i < imglist.size(); i++) {
					if (imglist.get(i).mType == Image.TYPE_NONE)
						return;
				}
				imglist.add(image);
			} else
				imglist.add(image);
		} else {
			ArrayList<Image> newImageList = new ArrayList<Image>();
			newImageList.add(image);
			fetchArray.put(image.mBmpUrl, newImageList);
			// Registers this manager as the listener, so results come back through OnNetFinish.
			NetWork network = new NetWork(mContext);
			network.setListener(this);
			network.startNetWork(image.mBmpUrl, null);
		}
	}

	public void OnNetStart(int errCode, Object param) {

	}
	
	/**
	 * The bitmap is decoded at most once and the same instance is shared by all waiters on the
	 * URL. TYPE_NONE waiters are skipped here; they are served only by the cache insert.
	 */
	public void OnNetFinish(int errCode, Object param) {

		Bitmap bitmap = null;
		if (errCode == NetWorkErrCode.NETWORK_ERRCODE_NONE) {
			NetworkObj networkObj = (NetworkObj) param;
			if (networkObj != null) {
				String imgUrl = networkObj.getUrl();
				byte[] data = networkObj.getData();
				// An empty body is not cached: its waiters get a null bitmap and a later request
				// fetches again.
				if (imgUrl != null) {
					if (data != null && data.length > 0)
						dbConnection.insertTable(imgUrl, data);
					ArrayList<Image> imageList = fetchArray.get(imgUrl);
					for (int i = 0; i < imageList.size(); i++) {
						Image image = imageList.get(i);
						if (image != null) {
							if (image.mType == Image.TYPE_VIEW) {
								if (image.mView != null) {
									// Decoding happens only when a view or listener is waiting.
									// Setting data to null after an OutOfMemoryError stops later
									// waiters from retrying, so they receive null.
									if (bitmap == null && data != null) {
										try {
											bitmap = BitmapFactory
													.decodeByteArray(data, 0,
															data.length);
										} catch (OutOfMemoryError e) {
											bitmap = null;
											data = null;
											e.printStackTrace();
										}
									}

									image.mView.setImageBitmap(bitmap);
								}
							} else if (image.mType == Image.TYPE_LISTENER) {
								if (image.mListener != null) {
									if (bitmap == null && data != null) {
										try {
											bitmap = BitmapFactory
													.decodeByteArray(data, 0,
															data.length);
										} catch (OutOfMemoryError e) {
											bitmap = null;
											data = null;
											e.printStackTrace();
										}
									}
									image.mListener.OnImageFinish(bitmap,
											image.mBmpUrl);
								}
							}

						}
					}
					// Removing the entry lets the next request for this URL start a fresh
					// download.
					fetchArray.remove(imgUrl);
				}
			}
		} else {
			// On error nothing is cached. Views and listeners receive the image_fail drawable
			// instead.
			NetworkObj networkObj = (NetworkObj) param;
			if (networkObj != null) {
				String imgUrl = networkObj.getUrl();
				Bitmap bmpFail = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.image_fail);

				if (imgUrl != null && bmpFail != null) {
					ArrayList<Image> imageList = fetchArray.get(imgUrl);
					for (int i = 0; i < imageList.size(); i++) {
						Image image = imageList.get(i);
						if (image != null) {
							if (image.mType == Image.TYPE_VIEW) {
								if (image.mView != null) {
									image.mView.setImageBitmap(bmpFail);
								}
							} else if (image.mType == Image.TYPE_LISTENER) {
								if (image.mListener != null) {
									image.mListener.OnImageFinish(bmpFail,
											image.mBmpUrl);
								}
							}

						}
					}
					fetchArray.remove(imgUrl);
				}
			}

		}
	}

	/**
	 * One waiting requester. mType records which of mView, mListener or neither was set by the
	 * constructor.
	 */
	private class Image {
		private static final int TYPE_VIEW = 0;
		private static final int TYPE_LISTENER = 1;
		private static final int TYPE_NONE = 2;
		private ImageView mView;
		private String mBmpUrl;
		private int mType;
		private ImageFinishListener mListener;

		public Image(String bmpUrl) {
			mBmpUrl = bmpUrl;
			mType = TYPE_NONE;
		}

		public Image(ImageView view, String bmpUrl) {
			mView = view;
			mBmpUrl = bmpUrl;
			mType = TYPE_VIEW;
		}

		public Image(ImageFinishListener listener, String bmpUrl) {
			mListener = listener;
			mBmpUrl = bmpUrl;
			mType = TYPE_LISTENER;
		}
	}
}
