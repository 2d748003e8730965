/*
 * Runs the home screen: four diary lists behind tabs, a refresh button, a way to the city, and a
 * count of fresh news that opens FreshNewsActivity. Each list refreshes and loads more through
 * url, which takes the hall type from the list's index and sends a location for the nearby list
 * when one is known. current records the shown tab so the refresh button reloads only that list.
 * On every resume the count is requested again for a user who is not anonymous. That count is the
 * only request started on this activity's own network, so it is the reply OnNetSuccess reads.
 */
package cn.e9;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.e9.common.HallItemAdapter;
import cn.e9.common.RefreshableListView;
import cn.e9.config.HostUrlConfig;
import cn.e9.config.SysConfig;
import cn.e9.constant.IntentKeys;
import cn.e9.map.MyLocationManager;
import cn.e9.model.HallItem;
import cn.e9.network.NetWork;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页: the square, followed, nearby and habit diaries (hallType = index + 1), the fresh news
 * count and the way to the city.
 */
public class HallActivity extends RefreshableListActivity {

	/**
	 * The screen each clickType opens (ClickTypes): 0-4 a diary, 5 a person, 6 the mailbox, 8 an
	 * interaction, 9 a channel, 10 a habit; 7 opens nothing.
	 */
	static final Class<?>[] TARGETS = { DiaryShowActivity.class, DiaryShowActivity.class,
			DiaryShowActivity.class, DiaryShowActivity.class, DiaryShowActivity.class,
			PersonalActivity.class, MailboxActivity.class, null, InteractionActivity.class,
			ChannelActivity.class, HabitDetailActivity.class };
	private final int[] btnIds = { R.id.btn_hall_square, R.id.btn_hall_follow,
			R.id.btn_hall_neighbor, R.id.btn_hall_habit };
	private final int[] listIds = { R.id.list_hall_square, R.id.list_hall_follow,
			R.id.list_hall_neighbor, R.id.list_hall_habit };
	RefreshableListView[] lists = new RefreshableListView[4];
	HallItemAdapter[] adapters = new HallItemAdapter[4];
	int current;
	TextView tvFreshNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hall);

		for (int i = 0; i < 4; i++) {
			adapters[i] = new HallItemAdapter(this);
			lists[i] = (RefreshableListView) findViewById(listIds[i]);
			lists[i].initList(true, this, adapters[i], this);
			lists[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Only HallItem rows open anything; their clickType and clickId go to open.
					if (parent.getItemAtPosition(position) instanceof HallItem) {
						HallItem item = (HallItem) parent.getItemAtPosition(position);
						open(HallActivity.this, item.clickType, item.clickId);
					}
				}
			});
			final int k = i;
			findViewById(btnIds[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					select(k);
				}
			});
		}

		findViewById(R.id.btn_hall_refresh).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				refresh();
			}
		});
		findViewById(R.id.btn_hall_city).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(HallActivity.this, CityActivity.class));
			}
		});
		tvFreshNum = (TextView) findViewById(R.id.txt_hall_freshnum);
		tvFreshNum.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(HallActivity.this, FreshNewsActivity.class));
			}
		});
		// Selecting tab 0 last loads the square list once all lists are built.
		select(0);
	}

	/**
	 * Opens what a row's clickType names, as FreshNewsActivity does.
	 */
	static void open(Context context, int clickType, String clickId) {
		// Nothing opens for a null or empty id, a type outside TARGETS, or type 7. Type 5 with id
		// x opens PersonalActivity with both ID and OWNER set to x and TYPE set to 5.
		if (clickId != null && clickId.length() > 0 && clickType >= 0
				&& clickType < TARGETS.length && TARGETS[clickType] != null) {
			Intent i = new Intent(context, TARGETS[clickType]);
			i.putExtra(IntentKeys.ID, clickId);
			i.putExtra(IntentKeys.TYPE, clickType);
			i.putExtra(IntentKeys.OWNER, clickId);
			context.startActivity(i);
		}
	}

	/**
	 * Shows the tab's list alone; a tab is loaded the first time it is shown empty.
	 */
	void select(int k) {
		// Kept so refresh knows which list is visible.
		current = k;
		for (int j = 0; j < 4; j++) {
			findViewById(btnIds[j]).setSelected(j == k);
			lists[j].setVisibility(j == k ? View.VISIBLE : View.GONE);
		}
		if (adapters[k].getCount() == 0)
			lists[k].OnListNeedRefresh();
	}

	@Override
	void refresh() {
		// Only the visible list reloads; the others keep their rows.
		lists[current].OnListNeedRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A guest has no fresh news.
		if (!SysConfig.anonymous) {
			showProgressDlg = false;
			network.startNetWork(HostUrlConfig.getFreshNewsNumUrl(), null);
		}
	}

	@Override
	public void OnNetSuccess(String url, String resultContent) {
		try {
			// A reply without myNewsNum prints the exception and keeps the old count.
			tvFreshNum.setText(Integer.toString(new JSONObject(resultContent).getInt("myNewsNum")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The nearby diaries are those around the last fix; without one the server takes the
	 * position it last had.
	 */
	private String url(int i, int offset) {
		Location location = MyLocationManager.getLocationManager(this).getLocation();
		// The location is read anew on every request. With a fix, the nearby list (2) asks hall
		// type 3 with the location. Without a fix it asks type i + 1, which is also 3, and list 0,
		// for example, asks type 1.
		return i == 2 && location != null ? HostUrlConfig.getHallItemUrl(offset, 3, location)
				: HostUrlConfig.getHallItemUrl(offset, i + 1);
	}

	@Override
	public void startRefresh(NetWork network, View view) {
		network.startNetWork(url(Arrays.asList(lists).indexOf(view), 0), null);
	}

	@Override
	public void startLoadMore(NetWork network, View view) {
		int i = Arrays.asList(lists).indexOf(view);
		// Load-more offsets by the manager's item count for that list.
		network.startNetWork(url(i, adapters[i].getManager().getNum()), null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (HallItemAdapter adapter : adapters)
			adapter.clean();
	}
}
