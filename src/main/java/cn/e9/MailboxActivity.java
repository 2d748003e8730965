package cn.e9;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.e9.common.MailItemAdapter;
import cn.e9.common.RefreshableListView;
import cn.e9.config.HostUrlConfig;
import cn.e9.constant.ActivityRequestCode;
import cn.e9.constant.IntentKeys;
import cn.e9.model.MailItem;
import cn.e9.network.NetWork;

/***
 * 信箱
 * 
 */
public class MailboxActivity extends RefreshableListActivity implements
		AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mailbox);

		list = (RefreshableListView) findViewById(R.id.list_mail);
		itemAdapter = new MailItemAdapter(this);
		initList(true);
		list.setOnItemClickListener(this);
		list.OnListNeedRefresh();
	}

	public void startRefresh(NetWork network, View view) {
		network.startNetWork(HostUrlConfig.getMailUrl(), null);
	}

	public void startLoadMore(NetWork network, View view) {
		network.startNetWork(HostUrlConfig.getMoreMailUrl(itemAdapter
				.getCount()), null);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MailItem item = (MailItem) itemAdapter.getItem((int) id);
		if (item != null && item.id != null && item.id.length() > 0) {
			Intent i = new Intent();
			i.putExtra(IntentKeys.ID, item.id);
			i.setClass(this, InteractionActivity.class);
			startActivityForResult(i, ActivityRequestCode.INTERACTION_ITEM);

			// The reload on return (request 9) brings the server's state.
			if (!item.isRead) {
				item.isRead = true;
				itemAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ActivityRequestCode.INTERACTION_ITEM && resultCode == 1) {
			list.OnListNeedRefresh();
		}
	}
}
