/*
 * Lists people near the device within a radius picked on a sliding bar, under a header with the
 * user's avatar, nickname and geocoded address. The header uses SysConfig.myInfo, fetched from the
 * server only when it has no head image url. The neighbors request needs a location. With
 * positioning off, the user is sent to settings or the activity closes. Without a fix, a
 * cancelable progress dialog waits until the first update reaches locationHandler, which then
 * starts the request.
 */
package cn.e9;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.e9.common.NeighborAdapter;
import cn.e9.common.RefreshableListView;
import cn.e9.common.SlidingBar;
import cn.e9.config.HostUrlConfig;
import cn.e9.config.SysConfig;
import cn.e9.constant.IntentKeys;
import cn.e9.map.GeocodingThread;
import cn.e9.map.MyLocationManager;
import cn.e9.model.Person;
import cn.e9.network.NetWork;
import cn.e9.util.E9Util;
import cn.e9.util.GeoUtils;
import cn.e9.util.ImageManager;

import org.json.JSONException;

public class NeighborsActivity extends RefreshableListActivity implements
		SlidingBar.OnTitleChangedListener, LocationListener {
	Person person = null;
	SlidingBar bar;
	/**
	 * The radius is in meters; 20000 matches the 20km title and the fallback in getDiatance.
	 */
	int distance = 20000;

	ImageView imgAvater;
	TextView tvNick, tvPosition;
	Location location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.neighbors);

		list = (RefreshableListView) findViewById(R.id.list_neighbor);
		itemAdapter = new NeighborAdapter(this);
		itemAdapter.setOnClickViewsInItem(new View.OnClickListener() {

			public void onClick(View v) {
				String id = v.getTag().toString();
				Intent i = new Intent();
				i.setClass(NeighborsActivity.this, PersonalActivity.class);
				i.putExtra(IntentKeys.ID, id);
				startActivity(i);
			}
		});
		initList(false);

		// init titlebar
		bar = (SlidingBar) findViewById(R.id.slidingbar_neighbor);
		bar.setOnTitleChangedListener(this);
		bar.addTitle("5km");
		bar.addTitle("20km");
		bar.addTitle("50km");

		// get person info first
		imgAvater = (ImageView) findViewById(R.id.img_personal_phto);
		tvNick = (TextView) findViewById(R.id.txt_personal_name);
		imgAvater.setImageResource(R.drawable.loading);
		person = SysConfig.myInfo;
		// With no head image url, the profile is fetched without a progress dialog and drawn in
		// OnNetSuccess; otherwise the stored info is drawn at once.
		if (null == person.headImgUrl || person.headImgUrl.length() <= 0) {
			showProgressDlg = false;
			network.startNetWork(
					HostUrlConfig.getPersonUrl(SysConfig.getUserId()), null);
		} else {
			setPersonView();
		}

		tvPosition = (TextView) findViewById(R.id.txt_personal_position);

		// get neighbors list
		location = MyLocationManager.getLocationManager(this).getLocation();
		if (!SysConfig.POS_ENABLE) {
			E9Util.promptConfirmDialog(this, "", getString(R.string.diary_pos_disable), 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 进入配置界面，开启定位功能
							Intent i = new Intent();
							i.setClass(NeighborsActivity.this,
									SysConfigActivity.class);
							startActivity(i);
							finish();
						}
					}, new DialogInterface.OnClickListener() {	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 选择不进入配置，直接退出“周边”Activity
							finish();						
						}
					});			
		} else if (location == null) {
			// The bar stays disabled until locationHandler gets the first fix, so the radius
			// cannot change before then.
			showDialog(2);
			bar.setEnabled(false);
			// Get & register location manager
			MyLocationManager.getLocationManager(this).startUpdateLocation();
			// The listener is registered under the class name, the same key that locationHandler
			// and onDestroy use to unregister.
			MyLocationManager.getLocationManager(this).registerListener(
					getClass().getName(), this);
		} else {
			getNeighbors(distance);
		}
	}

	private void getNeighbors(int scope) {
		if (null != location) {
			// The geocoded address arrives in locationHandler, and the neighbors request is sent
			// alongside it; with a null location nothing starts.
			GeocodingThread thread = new GeocodingThread(this);
			thread.startGeocoding(GeoUtils.getPoint(location.getLatitude(),
					location.getLongitude()), locationHandler, false);
			network.startNetWork(HostUrlConfig.getNeighborsUrl(
					1, scope, location),
					null);
		}
	}

	@Override
	protected void onDestroy() {
		MyLocationManager.getLocationManager(this).unregisterListener(
				getClass().getName());
		itemAdapter.clean();
		super.onDestroy();
	}

	private void setPersonView() {
		if (null == person.headImgUrl || person.headImgUrl.length() == 0) {
			imgAvater.setImageResource(R.drawable.default_head_img_tn);
		} else {
			ImageManager.getImgManager(this).GetBitmap(imgAvater,
					person.headImgUrl);
		}
		tvNick.setText(person.nickname);
	}

	@Override
	public void OnNetSuccess(String url, String resultContent) {
		if (url.equalsIgnoreCase(HostUrlConfig.getPersonUrl(SysConfig
				.getUserId()))) {
			try {
				// person is the same object as SysConfig.myInfo, so parsing also updates the
				// shared info. A malformed body is only logged, and the avatar keeps the loading
				// image.
				person.parse(resultContent);
				setPersonView();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Every other response, load-more results included, first clears the adapter; an empty
			// result then shows a toast.
			itemAdapter.clearItems();
			super.OnNetSuccess(url, resultContent);
			if (0 == itemAdapter.getCount()) {
				E9Util.toastSomething(this, getString(R.string.no_neighbors));
			}
		}
	}

	@Override
	public void startLoadMore(NetWork network, View view) {
		network.startNetWork(HostUrlConfig.getMoreNeighborsUrl(itemAdapter
				.getManager().getNum(),
				1, distance, location),
				null);
	}

	@Override
	public void OnNetRetry(final String url) {
		// A retry is offered only for the neighbors request as getNeighbors builds it, with 1 as
		// its first argument. Other failures get no retry prompt.
		if (url.equals(HostUrlConfig.getNeighborsUrl(
				1, distance, location))) {
			E9Util.promptNetworkRetry(this,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							network.startNetWork(url, null);
						}
					});
		}
	}

	@Override
	public void OnTitleChanged(int which) {
		// A new title reloads at once; for example, index 0 gives 5000 meters.
		distance = getDiatance(which);
		getNeighbors(distance);
	}

	private int getDiatance(int which) {
		// Any index other than 0 to 2 falls back to 20000.
		int diatance = 20000;
		switch (which) {
		case 0:
			diatance = 5000;
			break;
		case 1:
			diatance = 20000;
			break;
		case 2:
			diatance = 50000;
			break;
		}
		return diatance;
	}

	private Handler locationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// onLocationChanged sends an empty message with what 0; a message carrying an object
			// is shown as the address text.
			if (msg.what == 0 && msg.obj == null){
				try {
					// dismissDialog throws when dialog 2 was never shown with showDialog, so the
					// exception is only logged.
					dismissDialog(2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				bar.setEnabled(true);
				getNeighbors(distance);
				MyLocationManager.getLocationManager(NeighborsActivity.this)
						.unregisterListener(NeighborsActivity.this.getClass().getName());
			} else if (msg.obj != null) {
				tvPosition.setText(msg.obj.toString());
			}
		}
	};

	public void onLocationChanged(Location location) {
		// Only the first fix is kept, as a copy; the UI work is left to locationHandler.
		if (null == this.location) {
			this.location = new Location(location);
			locationHandler.sendEmptyMessage(0);
		}
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
		// Ids below 2 go to the superclass. Id 2 and above give the location-wait dialog, and
		// cancelling it closes the activity.
		if (id < 2) {
			return super.onCreateDialog(id);
		} else {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.get_position_cancelable));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			
			return progressDialog;
		}
    }
    
    @Override
    protected void initList(boolean needRefresh) {
    	super.initList(needRefresh);
    	// Rows drop their divider after the inherited setup has run.
    	list.setDividerHeight(0);
    }
}
