/*
 * Presents album entries as one image per cell, loading each thumbnail URL through the base
 * adapter's cached asynchronous avatar loader.
 */
package cn.e9.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.e9.R;
import cn.e9.model.AlbumItem;
import cn.e9.model.AlbumItemManager;

public class AlbumAdapter extends AvaterAdapter<AlbumItemManager> {

	public AlbumAdapter(Context context) {
		super(context);
		itemManager = new AlbumItemManager();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AlbumItem item = (AlbumItem) getItem(position);

		ImageView view;
		if (convertView instanceof ImageView) {
			view = (ImageView) convertView;
		} else {
			view = (ImageView) ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.filter_img, null);
			// Only freshly inflated views are registered, so clean() can clear each one's bitmap
			// without duplicates from recycled views.
			imageViews.add(view);
		}

		// A null item leaves a recycled view showing whatever image it last had.
		if (item != null) {
			setAvater(view, item.headImgTnUrl);
		}

		return view;
	}
}
