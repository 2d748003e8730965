/*
 * Holds a list of items parsed page by page from server JSON, along with its has-more flag, more
 * text and more URL. Subclasses call parse here first to read those paging keys, then append their
 * items with add; the list methods are synchronized but the paging fields are not.
 */
package cn.e9.model;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ListItemManager<T> {
	protected int num;
	protected ArrayList<T> list = new ArrayList<T>();
	protected boolean hasMore;
	protected String moreText;
	protected String moreUrl;

	/**
	 * All three paging keys are required, else JSONException; returns 0, leaving counting to
	 * subclasses.
	 */
	public int parse(JSONObject json) throws JSONException {
		hasMore = json.getBoolean("hasMoreItems");
		moreText = json.getString("moreItemsText");
		moreUrl = json.getString("moreItemsUrl");
		return 0;
	}

	public void setNum(int num) {
		this.num = num;
	}

	/**
	 * Counts the items held, not the num field that subclasses accumulate.
	 */
	public int getNum() {
		return list.size();
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setMoreText(String moreText) {
		this.moreText = moreText;
	}

	public String getMoreText() {
		return moreText;
	}

	public void setMoreUrl(String moreUrl) {
		this.moreUrl = moreUrl;
	}

	public String getMoreUrl() {
		return moreUrl;
	}

	public synchronized T getItem(int position) {
		if (position < 0 || position >= list.size()) {
			return null;
		}
		return list.get(position);
	}

	public synchronized void add(ArrayList<T> newlist) {
		list.addAll(newlist);
	}

	public synchronized void add(T newItem) {
		list.add(newItem);
	}

	public synchronized void clean() {
		list.clear();
		hasMore = false;
		moreText = "";
		num = 0;
	}

	public synchronized void remove(int position) {
		try {
			list.remove(position);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}
}
