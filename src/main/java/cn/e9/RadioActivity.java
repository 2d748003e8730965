/*
 * Shows three channel lists as tabs, and each tab keeps its own adapter, list view and loaded
 * flag. A tab's position in the arrays links its button, list and adapter, and is also the type
 * number sent to getChannelListUrl. The network callbacks find the tab by matching the calling
 * view against lists. Switching tabs shows one list and loads it only if it is still empty and may
 * have data. Tapping a channel opens ChannelActivity, and a RESULT_OK from it reloads the third
 * tab.
 */
package cn.e9;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.e9.common.ChannelAdapter;
import cn.e9.common.RefreshableListView;
import cn.e9.config.HostUrlConfig;
import cn.e9.config.SysConfig;
import cn.e9.constant.IntentKeys;
import cn.e9.model.Channel;
import cn.e9.network.NetWork;
import cn.e9.util.E9Util;

public class RadioActivity extends RefreshableListActivity {

	private final int CHANNEL_NUM = 3;
	Button[] btnChannelList = new Button[CHANNEL_NUM];
	private final int[] channelBtnId = { R.id.btn_radio_recent,
			R.id.btn_radio_most_play, R.id.btn_radio_collect };
	ChannelAdapter[] adapters = new ChannelAdapter[CHANNEL_NUM];
	RefreshableListView[] lists = new RefreshableListView[CHANNEL_NUM];
	private final int[] list_id = { R.id.list_radio_hall_recent,
			R.id.list_radio_hall_most, R.id.list_radio_collect_recent };
	int currentChannel = 0;
	/**
	 * True until a tab's first refresh succeeds; this lets an empty tab be loaded once even if its
	 * manager reports no more data.
	 */
	boolean[] notloading = new boolean[] { true, true, true };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radio);

		for (int i = 0; i < CHANNEL_NUM; i++) {

			adapters[i] = new ChannelAdapter(this);
			lists[i] = (RefreshableListView) findViewById(list_id[i]);
			// Lists are built one per tab so each keeps its own scroll position and data while
			// hidden.
			lists[i].initList(true, this, adapters[i], this);
			lists[i].setDividerHeight(0);
			adapters[i].setOnClickViewsInItem(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Channel item = (Channel) v.getTag();
					if (item != null) {
						Intent i = new Intent();
						i.setClass(RadioActivity.this, ChannelActivity.class);
						i.putExtra(IntentKeys.OWNER, item.ownerId);
						// Opened for a result so a change made there can refresh the collected tab
						// on return.
						startActivityForResult(i, 1);

					} else {
						E9Util.toastSomething(RadioActivity.this,
								getString(R.string.params_error));
					}
				}
			});

		}

		for (int i = 0; i < CHANNEL_NUM; i++) {
			btnChannelList[i] = (Button) findViewById(channelBtnId[i]);
			btnChannelList[i].setSelected(i == 0);
			// The loop index is copied into a final local so each click listener remembers its own
			// tab.
			final int k = i;

			btnChannelList[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					for (int j = 0; j < CHANNEL_NUM; j++) {
						btnChannelList[j].setSelected(j == k);
					}

					currentChannel = k;
					switchChannel();

				}
			});
		}

		findViewById(R.id.btn_radio_tomine).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent i = new Intent();
						i.putExtra(IntentKeys.OWNER, SysConfig.getUserId());
						i.setClass(RadioActivity.this, ChannelActivity.class);
						startActivity(i);
					}
				});

		switchChannel();
	}

	private void switchChannel() {

		for (int i = 0; i < CHANNEL_NUM; i++) {
			lists[i].setVisibility(i == currentChannel ? View.VISIBLE
					: View.GONE);
		}

		// An empty tab is refreshed only if its manager says more data exists or it has never
		// loaded. A tab that loaded and came back empty with nothing more is left alone.
		if (adapters[currentChannel].getCount() == 0
				&& (adapters[currentChannel].getManager().isHasMore() || notloading[currentChannel])) {
			lists[currentChannel].OnListNeedRefresh();

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (int i = 0; i < CHANNEL_NUM; i++) {
			// Adapters are cleaned after the superclass teardown, one per tab.
			adapters[i].clean();
		}
	}

	@Override
	public void startLoadMore(NetWork network, View view) {

		for (int i = 0; i < CHANNEL_NUM; i++) {
			if (lists[i].equals(view)) {
				// The next page starts at the count the tab's manager holds, and the tab index
				// selects the list type.
				network.startNetWork(
						HostUrlConfig.getChannelListUrl(
								adapters[i].getManager().getNum(), i), null);
				break;
			}
		}

	}

	@Override
	public void startRefresh(NetWork network, View view) {

		for (int i = 0; i < CHANNEL_NUM; i++) {
			if (lists[i].equals(view)) {

				network.startNetWork(HostUrlConfig.getChannelListUrl(0, i),
						null);
				break;
			}
		}
	}

	@Override
	public void refreshSucess(String res, View view) {
		for (int i = 0; i < CHANNEL_NUM; i++) {
			if (lists[i].equals(view)) {
				notloading[i] = false;
				break;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Index 2 is the collected-channels tab, reloaded after any channel screen returns
			// RESULT_OK.
			lists[2].OnListNeedRefresh();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
