/*
 * Shows five habit lists behind tabs: the user's own habits in progress and completed, then three
 * public lists. Each list's refresh and load-more ask getHabitListUrl, with the list's index as
 * the order type and, for load-more, the manager's count as the offset. A tab's list is fetched
 * only the first time it is shown empty. Tapping a habit opens HabitDetailActivity by id.
 */
package cn.e9;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.e9.common.HabitAdapter;
import cn.e9.common.RefreshableListView;
import cn.e9.config.HostUrlConfig;
import cn.e9.constant.IntentKeys;
import cn.e9.model.Habit;
import cn.e9.network.NetWork;

import java.util.Arrays;

/**
 * The habit hall: my habits in progress and completed, then the popular, recent and followed
 * public ones; index i is both the tab and the orderType of getHabitListUrl.
 */
public class HabitHallActivity extends RefreshableListActivity {

	private final int[] btnIds = { R.id.btn_habit_inprogress, R.id.btn_habit_completed,
			R.id.btn_habit_popular, R.id.btn_habit_recent, R.id.btn_habit_follow };
	private final int[] listIds = { R.id.list_habit_inprogress, R.id.list_habit_completed,
			R.id.list_habit_popular, R.id.list_habit_recent, R.id.list_habit_follow };
	RefreshableListView[] lists = new RefreshableListView[5];
	HabitAdapter[] adapters = new HabitAdapter[5];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.habit_hall);

		for (int i = 0; i < 5; i++) {
			// Adapter type 0 for the two tabs of my habits and 1 for the three public ones; tab 3,
			// for example, gets type 1.
			adapters[i] = new HabitAdapter(this, i < 2 ? 0 : 1);
			adapters[i].setOnClickViewsInItem(new View.OnClickListener() {
				public void onClick(View v) {
					// Each clickable part of a row carries its Habit as the tag.
					openHabit((Habit) v.getTag());
				}
			});
			lists[i] = (RefreshableListView) findViewById(listIds[i]);
			lists[i].initList(true, this, adapters[i], this);
			// a row of my habits is one habit; public rows hold two, each half clickable
			if (i < 2)
				lists[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (parent.getItemAtPosition(position) instanceof Habit)
							openHabit((Habit) parent.getItemAtPosition(position));
					}
				});
			final int k = i;
			findViewById(btnIds[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					select(k);
				}
			});
		}

		findViewById(R.id.btn_habit_create).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(HabitHallActivity.this, CreateHabitActivity.class));
			}
		});
		// Called after every list and adapter exists, since select reads both arrays.
		select(0);
	}

	void openHabit(Habit habit) {
		Intent i = new Intent(this, HabitDetailActivity.class);
		// Only the id is passed, so the detail screen fetches the habit itself.
		i.putExtra(IntentKeys.ID, habit.habitId);
		startActivity(i);
	}

	/**
	 * Shows the tab's list alone; a tab is loaded the first time it is shown empty.
	 */
	void select(int k) {
		for (int j = 0; j < 5; j++) {
			findViewById(btnIds[j]).setSelected(j == k);
			lists[j].setVisibility(j == k ? View.VISIBLE : View.GONE);
		}
		// Switching back to a tab that already has rows keeps them and makes no request.
		if (adapters[k].getCount() == 0)
			lists[k].OnListNeedRefresh();
	}

	@Override
	public void startRefresh(NetWork network, View view) {
		// view must be one of lists; the popular list (2), for example, refreshes with
		// getHabitListUrl(0, 2).
		network.startNetWork(HostUrlConfig.getHabitListUrl(0, Arrays.asList(lists).indexOf(view)), null);
	}

	@Override
	public void startLoadMore(NetWork network, View view) {
		int i = Arrays.asList(lists).indexOf(view);
		network.startNetWork(HostUrlConfig.getHabitListUrl(adapters[i].getManager().getNum(), i), null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (HabitAdapter adapter : adapters)
			adapter.clean();
	}
}
