/*
 * Shows four friend lists for the signed-in user, switched by tabs. onCreate requests
 * getFriendsListUrl on the activity's own network, and OnNetSuccess hands that reply to every list
 * so each takes its own part. A later refresh of any list asks the same URL again. Loading more
 * asks getMoreFriendsUrl with the list's index as the type and its manager's item count as the
 * offset.
 */
package cn.e9;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.e9.common.FriendAdapter;
import cn.e9.common.RefreshableListView;
import cn.e9.config.HostUrlConfig;
import cn.e9.config.SysConfig;
import cn.e9.constant.IntentKeys;
import cn.e9.model.FriendItem;
import cn.e9.network.NetWork;

import java.util.Arrays;

/**
 * My recent contacts, follows, fans and friends: index i is the FriendItemManager type and the
 * type of getMoreFriendsUrl; one getFriendsListUrl reply fills all four lists.
 */
public class FriendsActivity extends RefreshableListActivity {

	private final int[] btnIds = { R.id.txt_friend_recent, R.id.txt_friend_follow,
			R.id.txt_friend_fans, R.id.txt_friend_list };
	private final int[] listIds = { R.id.list_recent_contact, R.id.list_follow,
			R.id.list_fans, R.id.list_friends };
	RefreshableListView[] lists = new RefreshableListView[4];
	FriendAdapter[] adapters = new FriendAdapter[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends);

		for (int i = 0; i < 4; i++) {
			adapters[i] = new FriendAdapter(this, i);
			lists[i] = (RefreshableListView) findViewById(listIds[i]);
			lists[i].initList(true, this, adapters[i], this);
			lists[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Only FriendItem rows open a profile; any other row object the list returns
					// is ignored.
					if (parent.getItemAtPosition(position) instanceof FriendItem) {
						Intent i = new Intent(FriendsActivity.this, PersonalActivity.class);
						i.putExtra(IntentKeys.ID,
								((FriendItem) parent.getItemAtPosition(position)).userId);
						startActivity(i);
					}
				}
			});
			// Final copy of the index so each tab's listener shows its own list; tab 2, for
			// example, selects the fans button and hides the other three lists.
			final int k = i;
			findViewById(btnIds[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					for (int j = 0; j < 4; j++) {
						findViewById(btnIds[j]).setSelected(j == k);
						lists[j].setVisibility(j == k ? View.VISIBLE : View.GONE);
					}
				}
			});
		}
		// Only the button state is set here; which list shows first is left to the layout.
		findViewById(btnIds[0]).setSelected(true);
		network.startNetWork(HostUrlConfig.getFriendsListUrl(SysConfig.getUserId()), null);
	}

	@Override
	public void OnNetSuccess(String url, String resultContent) {
		for (RefreshableListView l : lists)
			l.OnNetSuccess(url, resultContent);
	}

	// reloads the list that is showing
	@Override
	void refresh() {
		for (RefreshableListView l : lists)
			if (l.getVisibility() == View.VISIBLE)
				l.OnListNeedRefresh();
	}

	@Override
	public void startRefresh(NetWork network, View view) {
		network.startNetWork(HostUrlConfig.getFriendsListUrl(SysConfig.getUserId()), null);
	}

	@Override
	public void startLoadMore(NetWork network, View view) {
		// view must be one of lists; its index picks both the adapter whose count gives the offset
		// and the type, e.g. the follow list (1) asks type 1 from its current count.
		int i = Arrays.asList(lists).indexOf(view);
		network.startNetWork(HostUrlConfig.getMoreFriendsUrl(adapters[i].getManager().getNum(),
				SysConfig.getUserId(), i), null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (FriendAdapter adapter : adapters)
			adapter.clean();
	}
}
