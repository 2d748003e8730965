/*
 * Shows one habit: its details, the joiners' avatars in a gallery, its diaries in a hideable list,
 * and buttons to check in, join, quit, follow, write a diary and edit. The habit arrives either as
 * reply JSON in the intent or is fetched by id. Every reply on the activity's own network updates
 * the shared habit object, and setHabitView then redraws the screen from it. The diary list asks
 * getHabitDiaryListUrl by offset and is first loaded when it is shown. The edit and diary screens
 * return through request codes 0 and 1.
 */
package cn.e9;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.e9.common.HabitAdapter;
import cn.e9.common.HabitAvatarItemAdapter;
import cn.e9.common.HabitStatusAdapter;
import cn.e9.common.RefreshableListView;
import cn.e9.config.HostUrlConfig;
import cn.e9.constant.IntentKeys;
import cn.e9.model.AvatarItem;
import cn.e9.model.Habit;
import cn.e9.model.HabitDiary;
import cn.e9.model.HabitItemManager;
import cn.e9.network.NetWork;
import cn.e9.util.E9Util;
import cn.e9.util.ImageManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 习惯详情: 签到, 加入, 退出, 关注, 成员, 习惯日记
 * 
 */
public class HabitDetailActivity extends RefreshableListActivity implements
		HabitAvatarItemAdapter.HabitAvatarListener {
	/**
	 * Shared state that every reply updates and setHabitView reads; it stays empty until
	 * parseHabit fills it.
	 */
	Habit habit = new Habit();
	/**
	 * Id sent in every request; taken from the parsed habit or from the intent's ID extra.
	 */
	String habitId;
	HabitAvatarItemAdapter avatarAdapter;
	HabitStatusAdapter statusAdapter;
	Gallery gallery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.habit_detail);

		// A newly created habit comes with the server's reply; otherwise only its id.
		String json = getIntent().getStringExtra(IntentKeys.JSON);
		if (json != null) {
			parseHabit(json);
			habitId = habit.habitId;
		} else {
			habitId = getIntent().getStringExtra(IntentKeys.ID);
			// Without JSON the habit views are drawn only when this detail reply reaches
			// OnNetSuccess.
			network.startNetWork(HostUrlConfig.getHabitDetailUrl(habitId), null);
		}

		statusAdapter = new HabitStatusAdapter(this);
		((GridView) findViewById(R.id.grid_habit_status)).setAdapter(statusAdapter);

		avatarAdapter = new HabitAvatarItemAdapter(this, habitId, this);
		gallery = (Gallery) findViewById(R.id.gallery_habit_avatar);
		gallery.setAdapter(avatarAdapter);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AvatarItem item = (AvatarItem) avatarAdapter.getItem(position);
				if (item != null) {
					Intent i = new Intent();
					i.setClass(HabitDetailActivity.this, PersonalActivity.class);
					i.putExtra(IntentKeys.ID, item.userId);
					startActivity(i);
				}
			}
		});
		// Asks for the first page of joiners; OnGetAvatarSuccess then centres the gallery.
		avatarAdapter.loadMore();

		list = (RefreshableListView) findViewById(R.id.list_habit_diary);
		itemAdapter = new HabitAdapter(this, HabitItemManager.TYPE_HABIT_DIARY);
		itemAdapter.setOnClickViewsInItem(OnClickDiary);
		// No refresh is started here; the display-diary button loads the list the first time it is
		// shown empty.
		initList(true);

		int[] ids = { R.id.btn_habit_complete, R.id.btn_habit_not_complete,
				R.id.btn_habit_join, R.id.btn_habit_quit, R.id.btn_habit_follow,
				R.id.btn_habit_todiary, R.id.btn_habit_edit,
				R.id.btn_habit_display_diary };
		for (int id : ids) {
			findViewById(id).setOnClickListener(OnClickButton);
		}

		// Drawn last because setHabitView fills statusAdapter, which is only created above.
		if (json != null) {
			setHabitView(true);
		}
	}

	/**
	 * Habit.parse does not read isOwn, which decides whether the habit may be edited.
	 */
	private void parseHabit(String json) {
		habit.parse(json);
		// A missing isOwn key prints the exception and leaves isOwn as it was, so the edit button
		// keeps its state.
		try {
			habit.isOwn = new JSONObject(json).getBoolean("isOwn");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void join(boolean isJoin) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("habitId", habitId);
		// isJoin true joins and false quits; OnNetSuccess then flips habit.isJoin and reads the
		// new progress.
		params.put("isJoin", Boolean.toString(isJoin));
		network.startNetWork(HostUrlConfig.getJoinHabitUrl(), params);
	}

	private View.OnClickListener OnClickButton = new View.OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent();
			switch (v.getId()) {
			case R.id.btn_habit_complete:
				// Check-in URLs differ from the follow, join and detail URLs, so their replies
				// fall to the last branch of OnNetSuccess.
				network.startNetWork(HostUrlConfig.getCheckinHabitUrl(habitId,
						Habit.COMPLETE), null);
				break;
			case R.id.btn_habit_not_complete:
				network.startNetWork(HostUrlConfig.getCheckinHabitUrl(habitId,
						Habit.NOT_COMPLETE), null);
				break;
			case R.id.btn_habit_join:
				join(true);
				break;
			case R.id.btn_habit_quit:
				E9Util.promptConfirmDialog(HabitDetailActivity.this, "",
						getString(R.string.quit_habit_prompt),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								join(false);
							}
						});
				break;
			case R.id.btn_habit_follow:
				Map<String, String> params = new HashMap<String, String>();
				params.put("habitId", habitId);
				// Asks for the opposite of the current state: follow when not followed, unfollow
				// when followed; habit.isFollow flips only once the server replies.
				params.put("isAdd", Boolean.toString(!habit.isFollow));
				network.startNetWork(HostUrlConfig.getFollowHabitUrl(), params);
				break;
			case R.id.btn_habit_todiary:
				i.setClass(HabitDetailActivity.this, NewDiaryActivity.class);
				i.putExtra(IntentKeys.HABIT_DIARY, true);
				i.putExtra(IntentKeys.HABIT_ID, habitId);
				// Request code 1 is matched in onActivityResult to reload progress and diaries.
				startActivityForResult(i, 1);
				break;
			case R.id.btn_habit_edit:
				i.setClass(HabitDetailActivity.this, CreateHabitActivity.class);
				i.putExtra(IntentKeys.HABIT_ID, habitId);
				i.putExtra(IntentKeys.TITLE, habit.title);
				i.putExtra(IntentKeys.CONTENT, habit.description);
				i.putExtra(IntentKeys.URL, habit.headImgTNUrl);
				// Request code 0 brings back the edited title, description and image URL.
				startActivityForResult(i, 0);
				break;
			case R.id.btn_habit_display_diary:
				if (list.getVisibility() == View.VISIBLE) {
					list.setVisibility(View.GONE);
				} else {
					list.setVisibility(View.VISIBLE);
					// An empty adapter on first showing loads the first page from offset 0.
					if (itemAdapter.getCount() == 0) {
						list.OnListNeedLoadMore(true);
					}
				}
				break;
			}
		}
	};

	private View.OnClickListener OnClickDiary = new View.OnClickListener() {
		public void onClick(View v) {
			// Each clickable view in a diary row carries its HabitDiary as the tag.
			HabitDiary item = (HabitDiary) v.getTag();
			Intent i = new Intent();
			i.setClass(HabitDetailActivity.this, DiaryShowActivity.class);
			i.putExtra(IntentKeys.ID, item.diaryId);
			i.putExtra(IntentKeys.TYPE, item.diaryType);
			startActivity(i);
		}
	};

	/**
	 * Join and check-in replies carry the joiner's progress; a follow reply carries nothing read.
	 */
	@Override
	public void OnNetSuccess(String url, String resultContent) {
		boolean setImage = false;
		// URLs are compared by equality, so the detail reply matches only the URL built from the
		// current habitId.
		if (url.equals(HostUrlConfig.getFollowHabitUrl())) {
			habit.isFollow = !habit.isFollow;
		} else if (url.equals(HostUrlConfig.getJoinHabitUrl())) {
			habit.isJoin = !habit.isJoin;
			habit.parseJoinParams(resultContent);
		} else if (url.equals(HostUrlConfig.getHabitDetailUrl(habitId))) {
			parseHabit(resultContent);
			// Only a detail reply reloads the photo; the other replies leave the image as it is.
			setImage = true;
		} else {
			habit.parseJoinParams(resultContent);
		}
		setHabitView(setImage);
	}

	@Override
	public void OnNetRetry(String url) {
		E9Util.toastSomething(this, getString(R.string.browser_network_error));
	}

	/**
	 * Redraws every view from habit; setImage also reloads the photo, which only a detail reply or
	 * an edit result asks for. The three bars get zero width and their ratio as weight, so ratios
	 * of 0.5, 0.25 and 0.25 fill half, a quarter and a quarter of the row.
	 */
	private void setHabitView(boolean setImage) {
		if (setImage) {
			ImageView img = (ImageView) findViewById(R.id.img_habit_photo);
			// A null or empty thumbnail URL shows the default habit picture instead.
			if (habit.headImgTNUrl != null && habit.headImgTNUrl.length() > 0) {
				ImageManager.getImgManager(this).GetBitmap(img, habit.headImgTNUrl);
			} else {
				img.setImageResource(R.drawable.habit_default);
			}
		}
		((TextView) findViewById(R.id.txt_habit_title)).setText(habit.title);
		((TextView) findViewById(R.id.txt_habit_content)).setText(habit.description);
		((TextView) findViewById(R.id.txt_habit_createtime)).setText(habit.createTime);
		((TextView) findViewById(R.id.txt_habit_joinnum)).setText(Integer
				.toString(habit.joinUserNum));
		((TextView) findViewById(R.id.txt_habit_span)).setText(habit.timeSpan);
		((Button) findViewById(R.id.btn_habit_follow))
				.setText(habit.isFollow ? R.string.unfollow : R.string.follow);

		findViewById(R.id.btn_habit_edit).setVisibility(
				habit.isOwn ? View.VISIBLE : View.GONE);
		// Check-in, progress and quit belong to a joiner; join to everyone else.
		int joined = habit.isJoin ? View.VISIBLE : View.GONE;
		findViewById(R.id.btn_habit_join).setVisibility(
				habit.isJoin ? View.GONE : View.VISIBLE);
		findViewById(R.id.btn_habit_quit).setVisibility(joined);
		findViewById(R.id.container_habit_checkin).setVisibility(joined);
		findViewById(R.id.container_habit_status).setVisibility(joined);
		// todayStatus equal to COMPLETE selects only the complete button; a value equal to neither
		// constant selects neither button.
		findViewById(R.id.btn_habit_complete).setSelected(
				Habit.COMPLETE.equals(habit.todayStatus));
		findViewById(R.id.btn_habit_not_complete).setSelected(
				Habit.NOT_COMPLETE.equals(habit.todayStatus));

		// Same weighted bars as the habit lists.
		findViewById(R.id.view_habit_complete).setLayoutParams(
				new LinearLayout.LayoutParams(0, 20, habit.CompleteRatio));
		findViewById(R.id.view_habit_notcheckin).setLayoutParams(
				new LinearLayout.LayoutParams(0, 20, habit.notCheckInRatio));
		findViewById(R.id.view_habit_notcomplete).setLayoutParams(
				new LinearLayout.LayoutParams(0, 20, habit.notCompleteRatio));

		statusAdapter.setStatus(habit.status);
		statusAdapter.setStartTime(habit.startTime);
		statusAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit or diary changes nothing.
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == 0) {
			// The edit screen's result replaces the three edited fields; the rest of the habit
			// stays as it was.
			habit.title = data.getStringExtra(IntentKeys.TITLE);
			habit.description = data.getStringExtra(IntentKeys.CONTENT);
			habit.headImgTNUrl = data.getStringExtra(IntentKeys.URL);
			setHabitView(true);
		} else if (requestCode == 1) {
			// A habit diary also checks in, so progress and the diary list change.
			network.startNetWork(HostUrlConfig.getHabitDetailUrl(habitId), null);
			list.OnListNeedRefresh();
		}
	}

	/**
	 * num is the count of joiners just loaded; 7 selects index 3, the middle one.
	 */
	public void OnGetAvatarSuccess(int num) {
		// Centres the first page of joiners in the gallery.
		gallery.setSelection(num / 2);
	}

	public void startRefresh(NetWork network, View view) {
		network.startNetWork(HostUrlConfig.getHabitDiaryListUrl(habitId, 0), null);
	}

	/**
	 * The adapter counts rows of two, so the offset is the manager's item count.
	 */
	public void startLoadMore(NetWork network, View view) {
		network.startNetWork(HostUrlConfig.getHabitDiaryListUrl(habitId,
				itemAdapter.getManager().getNum()), null);
	}

	@Override
	protected void onDestroy() {
		// The avatar adapter is cleaned before the base class's onDestroy runs.
		avatarAdapter.clean();
		super.onDestroy();
	}
}
