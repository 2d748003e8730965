/*
 * Lists the user's fresh-news items with pull-to-refresh and load-more, tracks the unread total
 * reported by the server in num, and shows it in the news_num view. Tapping an item marks it read,
 * removes it and opens the matching screen. The function button asks for confirmation, then sends
 * one request that ignores all items; its success clears the list and the counter. Refresh and
 * load-more both update num from the field myNewsNum.
 */
package cn.e9;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.e9.common.HallItemAdapter;
import cn.e9.common.RefreshableListView;
import cn.e9.config.HostUrlConfig;
import cn.e9.config.SysConfig;
import cn.e9.constant.ClickTypes;
import cn.e9.constant.IntentKeys;
import cn.e9.model.HallItem;
import cn.e9.network.NetWork;
import cn.e9.util.E9Util;

import org.json.JSONException;
import org.json.JSONObject;

public class FreshNewsActivity extends RefreshableListActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * The server's unread total, which can be larger than the number of items loaded into the
	 * adapter.
	 */
	int num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsbox);

		list = (RefreshableListView) findViewById(R.id.list_fresh);
		list.setShowPromtWhenNoItem(true);
		itemAdapter = new HallItemAdapter(this);
		initList(true);

		list.setOnItemClickListener(this);
		list.OnListNeedLoadMore(true);

		btnFunction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String prompt = "确认忽略全部吗？";
				// When fewer items are loaded than num, the prompt warns that unloaded items will
				// be ignored too.
				if (itemAdapter.getCount() < num) {
					prompt = "还有未载入的新鲜事，" + prompt;
				}
				E9Util.promptConfirmDialog(FreshNewsActivity.this, "", prompt,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								network.startNetWork(HostUrlConfig
										.getDeleteAllFreshNews(), null);
							}
						});
			}
		});

		findViewById(R.id.btn_memoir).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(FreshNewsActivity.this, MemoirActivity.class);
						i.putExtra(IntentKeys.ID, SysConfig.getUserId());
						startActivity(i);
					}
				});
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is looked up by the row id, cast to int, rather than by position.
		HallItem item = (HallItem) itemAdapter.getItem((int) id);
		if (item != null && item.clickId != null && item.clickId.length() > 0) {

			// Items whose freshNewsId is empty or "0" are not marked read and stay in the list.
			// Otherwise a read request is sent without waiting for its reply, and the item and
			// counter are dropped locally at once.
			if (item.freshNewsId != null && item.freshNewsId.length() > 0
					&& !item.freshNewsId.equals("0")) {
				NetWork network = new NetWork(this);
				network.startNetWork(HostUrlConfig.getFreshNewsReadUrl(item.freshNewsId), null);
				itemAdapter.removeItem((int) id);
				num--;
				TextView tv = (TextView) findViewById(R.id.news_num);
				tv.setText(Integer.toString(num));
			}
			Intent i = new Intent();
			// Unknown click types open nothing, though the item may already have been marked read
			// above. The five diary types also pass the type so the detail screen knows which kind
			// it shows.
			switch (item.clickType) {
			case ClickTypes.RADIO_CHANNEL:
				i.putExtra(IntentKeys.OWNER, item.clickId);
				i.setClass(this, ChannelActivity.class);
				startActivity(i);
				break;
			case ClickTypes.MAILBOX:
				i.setClass(this, MailboxActivity.class);
				startActivity(i);
				break;
			case ClickTypes.HABIT:
				i.putExtra(IntentKeys.ID, item.clickId);
				i.setClass(this, HabitDetailActivity.class);
				startActivity(i);
				break;
			case ClickTypes.CHARACTER:
			case ClickTypes.CLOVER:
			case ClickTypes.IMG:
			case ClickTypes.MOOD:
			case ClickTypes.VOICE:
				i.putExtra(IntentKeys.ID, item.clickId);
				i.putExtra(IntentKeys.TYPE, item.clickType);
				i.setClass(this, DiaryShowActivity.class);
				startActivity(i);
				break;
			case ClickTypes.INTERACTION:
				i.putExtra(IntentKeys.ID, item.clickId);
				i.setClass(this, InteractionActivity.class);
				startActivity(i);
				break;
			case ClickTypes.PERSON:
				i.putExtra(IntentKeys.ID, item.clickId);
				i.setClass(this, PersonalActivity.class);
				startActivity(i);
				break;
			}

		}
	}

	@Override
	public void OnNetSuccess(String url, String resultContent) {
		itemAdapter.clean();
		num = 0;
		TextView tv = (TextView) findViewById(R.id.news_num);
		tv.setText(Integer.toString(num));
		btnFunction.setEnabled(false);
	}

	@Override
	public void OnNetRetry(String url) {
		// Confirming the retry clicks the function button again, which asks for confirmation
		// before resending.
		E9Util.promptNetworkRetry(this, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				btnFunction.performClick();

			}
		});
	}

	public void startLoadMore(NetWork network, View view) {
		// The offset is the number of items already loaded, so each page continues after the last
		// one.
		network.startNetWork(HostUrlConfig
				.getFreshNewsUrl(itemAdapter.getCount()), null);
	}

	public void startRefresh(NetWork network, View view) {
		network.startNetWork(HostUrlConfig.getFreshNewsUrl(0), null);
	}

	/**
	 * The counter comes from the server's total, not from the number of items added. A reply
	 * without myNewsNum keeps the previous value.
	 */
	public void loadMoreSucess(String res, View view) {
		try {
			JSONObject job = new JSONObject(res);
			num = job.getInt("myNewsNum");
			TextView tv = (TextView) findViewById(R.id.news_num);
			tv.setText(Integer.toString(num));
			btnFunction.setEnabled(num > 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void onNewIntent(Intent intent) {
		// A new intent reaching the running activity triggers a refresh, so the list reflects the
		// latest news.
		list.OnListNeedRefresh();
		super.onNewIntent(intent);
	}

	public void refreshSucess(String res, View view) {
		try {
			JSONObject job = new JSONObject(res);
			num = job.getInt("myNewsNum");
			TextView tv = (TextView) findViewById(R.id.news_num);
			tv.setText(Integer.toString(num));
			btnFunction.setEnabled(num > 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
