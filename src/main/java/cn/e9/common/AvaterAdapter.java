/*
 * Base list adapter that delegates counting, lookup, parsing and removal to a pluggable item
 * manager, and gives subclasses setAvater for loading images into their rows. Bitmaps are cached
 * per URL in avaterCache, while waitingImageView records the URL each ImageView last requested, so
 * a finished asynchronous download is applied to every view still waiting on that URL. The
 * itemManager must be assigned, by a subclass constructor or setManager, before the list is
 * counted or parsed. clean() empties the items, detaches bitmaps from the tracked views and
 * recycles the cached ones.
 */
package cn.e9.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.e9.R;
import cn.e9.model.ListItemManager;
import cn.e9.util.ImageFinishListener;
import cn.e9.util.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class AvaterAdapter<T extends ListItemManager> extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	/**
	 * Null until a subclass or setManager assigns it; getCount would then throw a
	 * NullPointerException.
	 */
	protected T itemManager;
	View.OnClickListener OnClickViewsInItem;
	/**
	 * When true, a missing URL makes the view INVISIBLE and a failed download makes it GONE,
	 * instead of showing the no_photo image.
	 */
	protected boolean goneIfNoPhoto = false;
	protected boolean isDestroy = false;

	/**
	 * 缓存url对应的图片
	 */
	Map<String, Bitmap> avaterCache = new HashMap<String, Bitmap>();

	/**
	 * 等待加载图片的ImageView对应的url
	 */
	Map<ImageView, String> waitingImageView = new HashMap<ImageView, String>();

	/**
	 * 缓存需要被回收资源的的imageView
	 */
	ArrayList<ImageView> imageViews = new ArrayList<ImageView>();

	public AvaterAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return itemManager.getNum();
	}

	@Override
	public Object getItem(int position) {
		return itemManager.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns null; subclasses override this to build their own rows.
		return null;
	}

	protected void setAvater(final ImageView iv, final String url) {
		setAvater(iv, url, true);
	}

	protected void setAvater(final ImageView iv, final String url,
			boolean showLoading) {
		if (url != null && url.length() != 0) {
			iv.setVisibility(View.VISIBLE);
			// Recorded before the cache check so a recycled view maps only to its newest URL, and
			// a late download for its old URL no longer targets it.
			waitingImageView.put(iv, url);
			Bitmap bmp = avaterCache.get(url);
			if (bmp != null && !bmp.isRecycled()) {
				iv.setImageBitmap(bmp);
			} else {
				if (showLoading)
					iv.setImageDrawable(context.getResources().getDrawable(
							R.drawable.loading));

				ImageManager.getImgManager(context).GetBitmap(
						new ImageFinishListener() {
							@Override
							public void OnImageFinish(final Bitmap bmp,
									final String url) {
								// On failure, every view still waiting on this URL gets the
								// fallback, not just iv.
								if (bmp == null || bmp.isRecycled()) {
									// 下载失败
									for (Entry<ImageView, String> entry : waitingImageView
											.entrySet()) {
										if (entry.getValue().equals(url)) {
											if (goneIfNoPhoto)
												entry.getKey().setVisibility(
														View.GONE);
											else
												entry.getKey().setImageResource(
														R.drawable.no_photo);
										}
									}
								} else {
									// If another download of the same URL finished first, the
									// cached bitmap is kept and a different duplicate is recycled.
									// If no view waits on the URL any more, for example after
									// clean(), the bitmap is freed rather than cached.
									if (avaterCache.containsKey(url)) {
										// 异步下载的相同图片已存在
										if (!bmp.equals(avaterCache.get(url))) {
											bmp.recycle();
										}
									} else if (!waitingImageView
											.containsValue(url)) {
										// 图片下载结束前data被清空
										bmp.recycle();
									} else {
										// 设置图片并记录cache
										avaterCache.put(url, bmp);
										// Every view still mapped to this URL receives the bitmap,
										// including views that asked for it while the download was
										// pending.
										for (Entry<ImageView, String> entry : waitingImageView
												.entrySet()) {
											if (entry.getValue().equals(url)) {
												entry.getKey().setImageBitmap(
														bmp);
											}
										}
									}
								}
							}
						}, url);
			}
		} else {
			// A null or empty URL starts no download.
			if (goneIfNoPhoto)
				iv.setVisibility(View.INVISIBLE);
			else {
				iv.setVisibility(View.VISIBLE);
				iv.setImageResource(R.drawable.no_photo);
			}
		}
	}

	public void setManager(T itemManager) {
		this.itemManager = itemManager;
	}

	public T getManager() {
		return itemManager;
	}

	public void parse(JSONObject data) throws JSONException {
		// The list is refreshed only when the manager's parse returns a positive count.
		if (itemManager.parse(data) > 0)
			notifyDataSetChanged();
	}

	/**
	 * Returns false if the text or its content raises a JSONException, after printing the stack
	 * trace.
	 */
	public boolean parse(String data) {
		try {
			parse(new JSONObject(data));
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void removeItem(int position) {
		// Out-of-range positions are ignored without a refresh.
		if (position < 0 || position >= itemManager.getNum())
			return;
		itemManager.remove(position);
		notifyDataSetChanged();
	}

	public void clearItems() {
		itemManager.clean();
		notifyDataSetChanged();
	}

	/**
	 * Order matters here. Clearing waitingImageView first makes in-flight downloads find no
	 * waiting view, so they recycle their bitmap. Views also drop their bitmaps before the cached
	 * ones are recycled, so none keeps drawing a recycled bitmap.
	 */
	public void clean() {
		clearItems();
		waitingImageView.clear();
		for (int i = 0; i < imageViews.size(); ++i) {
			imageViews.get(i).setImageBitmap(null);
		}
		imageViews.clear();
		for (Entry<String, Bitmap> entry : avaterCache.entrySet()) {
			if (entry.getValue() != null && !entry.getValue().isRecycled())
				entry.getValue().recycle();
		}
		avaterCache.clear();
	}

	public void setOnClickViewsInItem(View.OnClickListener l) {
		OnClickViewsInItem = l;
	}

	public void setDestroy(boolean isDestroy) {
		this.isDestroy = isDestroy;
	}

	public void setGoneIfNoPhoto(boolean goneIfNoPhoto) {
		this.goneIfNoPhoto = goneIfNoPhoto;
	}

}
