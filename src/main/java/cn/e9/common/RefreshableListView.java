/*
 * A ListView that adds a pull-to-refresh bar at one end and a "more" row at the other end that
 * loads further pages into an AvaterAdapter. initList must run before anything else: it binds two
 * NetWork objects to their result listeners, inflates both rows, places them by the reverse flag
 * and installs the scroll and touch listeners. Dragging resizes the refresh bar, and releasing it
 * past the threshold calls OnListNeedRefresh, which passes networkRefresh to the
 * RefreshableListListener. Its result returns through networkListenerRefresh, which replaces the
 * adapter's items. Load-more runs the same way through networkLoadMore. The loadingMore and
 * refreshing flags keep the two requests apart, and haserror stops automatic loads.
 */
package cn.e9.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.e9.R;
import cn.e9.config.SysConfig;
import cn.e9.constant.PreferencesConstant;
import cn.e9.constant.RespCodes;
import cn.e9.http.HttpUtil;
import cn.e9.http.NetworkObj;
import cn.e9.http.NetworkResult;
import cn.e9.network.NetWork;
import cn.e9.network.NetWorkErrCode;
import cn.e9.network.NetWorkListener;
import cn.e9.util.E9Util;

public class RefreshableListView extends ListView {

	/**
	 * Heights are layout pixels. A collapsed bar is 1, a running refresh holds it at 30, a drag
	 * beyond 100 arms a refresh on release, and 150 caps the drag.
	 */
	private static final int LOADING_BAR_HEIGHT = 30;
	private static final int NEED_REFRESH_BAR_HEIGHT = 100;
	private static final int MIN_LOADING_BAR_HEIGHT = 1;
	private static final int MAX_LOADING_BAR_HEIGHT = 150;
	AvaterAdapter itemAdapter;
	Context context;
	NetWork networkLoadMore;
	NetWork networkRefresh;
	/**
	 * The y of the previous move event, or -1 when there is none yet, so the first move of a
	 * gesture only records a position.
	 */
	int lastY = -1;

	boolean loadingMore;
	boolean refreshing;
	/**
	 * When set, the refresh bar goes at the bottom and the more row at the top, and drag and
	 * scroll directions are mirrored.
	 */
	boolean reverse;
	boolean haserror;
	
	public boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * Sets only the flag and leaves the bar's height and text unchanged.
	 */
	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}
	/**
	 * When true, an empty result keeps the more row visible with the no_items text instead of
	 * hiding it.
	 */
	boolean showPromtWhenNoItem = false;
	public void setShowPromtWhenNoItem(boolean showPromtWhenNoItem) {
		this.showPromtWhenNoItem = showPromtWhenNoItem;
	}

	public RefreshableListView(Context context) {
		super(context);
	}

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RefreshableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Installed only when initList gets needRefresh true. Returning true consumes the event, so
	 * the list does not also scroll or click.
	 */
	OnTouchListener onTouch = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				// On release, an open bar either starts a refresh (height over 100) or collapses
				// to 1. The list is then moved back to the bar's end.
				lastY = -1;
				ViewGroup.LayoutParams params = refreshLayout
						.getLayoutParams();
				if (!refreshing) {
					if (params.height > MIN_LOADING_BAR_HEIGHT) {
						if (params.height > NEED_REFRESH_BAR_HEIGHT) {
							OnListNeedRefresh();
						} else {
							params.height = MIN_LOADING_BAR_HEIGHT;
							tvRefresh.setText("");
						}
						// On the refresh path, OnListNeedRefresh has already set these same params
						// to 30, so this applies that height.
						refreshLayout.setLayoutParams(params);
						if (!reverse) {
							setSelectionAfterHeaderView();
							setSelectionFromTop(0, 0);
						} else {
							setSelection(getCount() - 1);
						}

						// After 85 ms the pressed state is cleared on the list and every visible
						// row, so the row under the finger does not stay highlighted after the
						// drag.
						postDelayed(new Runnable() {
							public void run() {
								setPressed(false);
								for (int i = 0; i < getChildCount(); i++) {
									View view = getChildAt(i);
									view.setPressed(false);
								}
							}
						}, 85);
						return true;
					}
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// Pulling only works while the list is at the end where the bar sits, its first
				// position or in reverse its last; otherwise the move scrolls the list normally.
				if (reverse ? getLastVisiblePosition() == getCount() - 1
						: getFirstVisiblePosition() == 0) {
					if (!refreshing && !loadingMore) {
						if (lastY != -1) {
							// The delta since the last sample grows or shrinks the bar. In reverse
							// it is negated, so dragging up opens the footer bar. Example: lastY
							// 200, y 230, height 1 becomes 31, shows keep_dragging and is
							// consumed.
							int y = ((int) event.getY()) - lastY;
							y = reverse ? -y : y;
							params = refreshLayout.getLayoutParams();
							params.height += y;
							if (params.height > MAX_LOADING_BAR_HEIGHT) {
								params.height = MAX_LOADING_BAR_HEIGHT;
								tvRefresh
										.setText(R.string.release_to_refresh);
								return false;
							} else {
								if (params.height < MIN_LOADING_BAR_HEIGHT) {
									params.height = MIN_LOADING_BAR_HEIGHT;
									tvRefresh.setText("");
								} else if (params.height > NEED_REFRESH_BAR_HEIGHT) {
									tvRefresh
											.setText(R.string.release_to_refresh);
								} else if (params.height <= NEED_REFRESH_BAR_HEIGHT
										&& params.height >= MIN_LOADING_BAR_HEIGHT) {
									tvRefresh.setText(R.string.keep_dragging);
								}
								refreshLayout.setLayoutParams(params);

								// The move is consumed only while the bar is open. At height 1 it
								// falls through so the list scrolls normally.
								if (params.height > MIN_LOADING_BAR_HEIGHT) {
									return true;
								}
							}
						}
						// Reached on the first move and whenever the bar stays collapsed, so the
						// next move has a base to measure from.
						lastY = (int) event.getY();
					}
				}
				break;

			default:
				break;
			}
			return false;
		}
	};

	/**
	 * The start methods receive a NetWork already bound to this view's listeners, so the
	 * implementer only has to start a request on it. The matching success method is called after
	 * the response has been parsed into the adapter.
	 */
	public interface RefreshableListListener {
		public void loadMoreSucess(String content, View view);

		public void startLoadMore(NetWork net, View view);

		public void refreshSucess(String content, View view);

		public void startRefresh(NetWork net, View view);
	}

	/**
	 * Parses the content into the adapter, scrolls to the refresh end, then either shows the more
	 * row, shows the no_items prompt, or hides the row.
	 */
	public void OnNetSuccess(String url, String content) {
		itemAdapter.parse(content);
		if (reverse)
			setSelection(itemAdapter.getCount());
		else
			setSelection(0);
		if (itemAdapter.getManager().isHasMore()) {
			moreLayout.setVisibility(View.VISIBLE);
		} else if(itemAdapter.getCount() == 0 && showPromtWhenNoItem) {
			moreLayout.setVisibility(View.VISIBLE);
			tvMore.setText(this.getResources().getString(R.string.no_items));
		} else {
			moreLayout.setVisibility(View.GONE);
		}
	}

	RefreshableListListener listener;
	NetWorkListener networkListenerLoadMore = new NetWorkListener() {

		// When the stored user id ends in "0" and the user is not anonymous, the id is re-read
		// from preferences (default "0") before the request. The more row then shows its progress
		// bar.
		public void OnNetStart(int state, Object obj) {
			if(SysConfig.getUserId().endsWith("0") && !SysConfig.anonymous && context != null) {
				E9Util.init(context.getApplicationContext());
				MyPreferenceSettings mySetting = MyPreferenceSettings
						.getPreferenceSettings(context);
				SysConfig.setUserId(mySetting.getSettings().getString(
						PreferencesConstant.USER_ID, "0"));
			}
			
			tvMore.setText(context.getString(R.string.get_more_comment));
			barMore.setVisibility(View.VISIBLE);
		}

		public void OnNetFinish(int errCode, Object obj) {
			NetworkObj networkObj = (NetworkObj) obj;
			// A nonzero errCode is a failed request. The "more" row is re-armed as a click target so
			// the user can retry; like a parse error, it stops automatic loads until then.
			if (errCode != NetWorkErrCode.NETWORK_ERRCODE_NONE) {
				loadingMore = false;
				haserror = true;
				tvMore.setText(context
						.getString(R.string.get_more_comment_fail));
				barMore.setVisibility(View.GONE);
				moreLayout.setOnClickListener(OnClickLoadMore);
			} else {
				loadingMore = false;
				String content = HttpUtil.convertByteToString(networkObj
						.getData());
				NetworkResult result = HttpUtil
						.processToNetworkResutlt(content);
				int res = result.getResultCode();
				if (res == RespCodes.ACTION_SUCCESS) {
					// parse returning false sets haserror, which stops onScroll from loading again
					// until a later successful parse clears it.
					haserror = !itemAdapter.parse(result.getResultContent());
					if(haserror) {
						E9Util.toastSomething(context,context.getString(R.string.params_error));
					}
					tvMore.setText(itemAdapter.getManager().getMoreText());
					barMore.setVisibility(View.GONE);
					if (!itemAdapter.getManager().isHasMore()) {
						moreLayout.setVisibility(View.GONE);
					} else {
						// INVISIBLE keeps the row's space while more pages remain; GONE removes it
						// once none are left.
						moreLayout.setVisibility(View.INVISIBLE);
					}
					listener.loadMoreSucess(result.getResultContent(),
							RefreshableListView.this);
				} else {
					E9Util.promptNetworkResponseCode(result, context);
				}
			}
		}
	};

	NetWorkListener networkListenerRefresh = new NetWorkListener() {

		public void OnNetStart(int state, Object obj) {
			if(SysConfig.getUserId().endsWith("0") && !SysConfig.anonymous && context != null) {
				E9Util.init(context.getApplicationContext());
				MyPreferenceSettings mySetting = MyPreferenceSettings
				.getPreferenceSettings(context);
				SysConfig.setUserId(mySetting.getSettings().getString(
				PreferencesConstant.USER_ID, "0"));}
		}

		// refreshing is cleared and the bar collapsed before the outcome is checked, so a failure,
		// an error code or an exception still leaves the list ready to be pulled again.
		public void OnNetFinish(int errCode, Object obj) {
			try {
				refreshing = false;
				ViewGroup.LayoutParams params = refreshLayout
						.getLayoutParams();
				if (params != null) {
					params.height = MIN_LOADING_BAR_HEIGHT;
					refreshLayout.setLayoutParams(params);
					tvRefresh.setText("");
				}
				NetworkObj networkObj = (NetworkObj) obj;
				if (errCode != NetWorkErrCode.NETWORK_ERRCODE_NONE) {
					E9Util.toastSomething(context,context.getString(R.string.fali_to_refresh));
					barRefresh.setVisibility(View.GONE);
					return;
				}
				String content = HttpUtil.convertByteToString(networkObj
						.getData());

				NetworkResult result = HttpUtil
						.processToNetworkResutlt(content);
				int res = result.getResultCode();
				if (res == RespCodes.ACTION_SUCCESS) {
					// The items are cleared first so the refreshed page replaces the list rather
					// than being appended to it.
					itemAdapter.clearItems();
					OnNetSuccess(networkObj.getUrl(),
							result.getResultContent());
					barRefresh.setVisibility(View.GONE);
					listener.refreshSucess(result.getResultContent(),
							RefreshableListView.this);
				} else {
					E9Util.promptNetworkResponseCode(result, context);
				}
			} catch (Exception exception) {
				exception.printStackTrace();
				barRefresh.setVisibility(View.GONE);
				E9Util.toastSomething(context,context.getString(R.string.fali_to_refresh));
			}
		};
	};

	/**
	 * Both rows are inflated from the same more_comment layout. tvMore and barMore belong to
	 * moreLayout; tvRefresh and barRefresh belong to refreshLayout.
	 */
	LinearLayout moreLayout;
	LinearLayout refreshLayout;
	TextView tvMore;
	TextView tvRefresh;
	ProgressBar barMore;
	ProgressBar barRefresh;

	/**
	 * Every other method reads the fields set here. setAdapter comes last because older platform
	 * versions require header and footer views to be added before it.
	 */
	public void initList(boolean needRefresh, final Context context,
			final AvaterAdapter itemAdapter, RefreshableListListener listener) {
		this.itemAdapter = itemAdapter;
		this.context = context;
		this.listener = listener;
		networkLoadMore = new NetWork(context);
		networkLoadMore.setListener(networkListenerLoadMore);
		networkRefresh = new NetWork(context);
		networkRefresh.setListener(networkListenerRefresh);

		this.setVerticalScrollBarEnabled(false);
		this.setHeaderDividersEnabled(false);
		this.setFooterDividersEnabled(false);
		this.setFadingEdgeLength(0);
		this.setSelector(R.drawable.transparent_background);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		moreLayout = (LinearLayout) inflater.inflate(R.layout.more_comment,
				null);

		tvMore = (TextView) moreLayout.findViewById(R.id.txt_more_comment);
		barMore = (ProgressBar) moreLayout
				.findViewById(R.id.progress_more_comment);
		if (!reverse) {
			addFooterView(moreLayout);
		} else {
			addHeaderView(moreLayout);
		}
		// The scrollbar is shown only while the list is moving.
		setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					setVerticalScrollBarEnabled(false);
				} else {
					setVerticalScrollBarEnabled(true);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires when the more row's end is reached. Example: first 10, visible 5, total 15
				// reaches the bottom. totalItemCount includes the header and footer rows. In
				// manual mode this only arms the row as a click target.
				if ((!reverse
						&& firstVisibleItem + visibleItemCount == totalItemCount || reverse
						&& firstVisibleItem == 0)
						&& !haserror) {
					if (SysConfig.autoLoadMore) {
						OnListNeedLoadMore(false);
					} else {
						if (!loadingMore
								&& RefreshableListView.this.itemAdapter.itemManager.isHasMore()) {
							moreLayout.setVisibility(View.VISIBLE);
							tvMore.setText(RefreshableListView.this.itemAdapter.getManager()
									.getMoreText());
							barMore.setVisibility(View.GONE);
							moreLayout.setOnClickListener(OnClickLoadMore);
						}
					}
				}
			}

		});
		refreshLayout = (LinearLayout) inflater.inflate(R.layout.more_comment,
				null);
		tvRefresh = (TextView) refreshLayout
				.findViewById(R.id.txt_more_comment);
		barRefresh = (ProgressBar) refreshLayout
				.findViewById(R.id.progress_more_comment);
		if (needRefresh) {
			tvRefresh.setText("");
			if (!reverse) {
				addHeaderView(refreshLayout);
			} else {
				addFooterView(refreshLayout);
			}
			// The bar starts collapsed at height 1.
			refreshLayout.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT,
					MIN_LOADING_BAR_HEIGHT));
			setOnTouchListener(onTouch);

		}
		setAdapter(itemAdapter);
	}

	/**
	 * force skips the hasMore check but still respects both flags. A nonempty manager URL is
	 * fetched directly; otherwise the listener starts the request itself.
	 */
	public void OnListNeedLoadMore(boolean force) {
		if (!loadingMore && !refreshing
				&& (itemAdapter.getManager().isHasMore() || force)) {
			loadingMore = true;
			moreLayout.setVisibility(View.VISIBLE);
			if (itemAdapter.getManager().getMoreUrl() != null
					&& itemAdapter.getManager().getMoreUrl().length() > 0) {
				networkLoadMore.startNetWork(
						itemAdapter.getManager().getMoreUrl(), null);
			} else {
				listener.startLoadMore(networkLoadMore,
						RefreshableListView.this);
			}
		}
	}

	public void OnListNeedRefresh() {
		if (!refreshing && !loadingMore) {
			try {
				// When the bar was never added to the list, getLayoutParams returns null and the
				// catch lets a refresh start without a bar.
				refreshLayout.getLayoutParams().height = LOADING_BAR_HEIGHT;
				tvRefresh.setText(R.string.refreshing);
				barRefresh.setVisibility(View.VISIBLE);
			} catch (NullPointerException exception) {

			}
			// Set before handing off, so pulls and load-more attempts are refused while the
			// refresh runs.
			refreshing = true;

			listener.startRefresh(networkRefresh, this);
			if (reverse)
				setSelection(itemAdapter.getCount());
			else
				setSelection(0);

		}
	}

	/**
	 * Used in manual mode and after a failure. Unlike OnListNeedLoadMore, it checks neither
	 * hasMore nor refreshing.
	 */
	OnClickListener OnClickLoadMore = new OnClickListener() {
		public void onClick(View v) {
			if (itemAdapter.getManager().getMoreUrl() != null
					&& itemAdapter.getManager().getMoreUrl().length() > 0) {
				networkLoadMore.startNetWork(
						itemAdapter.getManager().getMoreUrl(), null);
			} else {
				listener.startLoadMore(networkLoadMore,
						RefreshableListView.this);
			}
			// The click listener is removed and loadingMore set so repeated taps and scrolls do
			// not start duplicate requests. A load-more failure sets it again.
			loadingMore = true;
			moreLayout.setOnClickListener(null);
		}
	};

	/**
	 * Replaces only the field; the ListView keeps showing the adapter passed to initList.
	 */
	public void setItemAdapter(AvaterAdapter itemAdapter) {
		this.itemAdapter = itemAdapter;
	}
}
