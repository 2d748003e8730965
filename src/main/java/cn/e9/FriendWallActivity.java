/*
 * Shows friend-wall diaries in a refreshable list, plus a sex picker whose visibility each refresh
 * reply decides. The list's refresh and load-more callbacks request getFriendWallUrl pages by
 * offset. The activity's own network sends the chosen sex, and its reply hides the picker. A
 * new-diary button opens NewDiaryActivity and reloads the list when that screen returns RESULT_OK.
 */
package cn.e9;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import cn.e9.common.FriendWallAdapter;
import cn.e9.common.RefreshableListView;
import cn.e9.config.HostUrlConfig;
import cn.e9.constant.ActivityRequestCode;
import cn.e9.constant.IntentKeys;
import cn.e9.model.FriendWallItem;
import cn.e9.network.NetWork;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The friend wall: the image diaries posted to it, two a row. A user whose sex is unset picks
 * it first.
 */
public class FriendWallActivity extends RefreshableListActivity {

	CheckBox checkMale, checkFemale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendwall);

		list = (RefreshableListView) findViewById(R.id.list_fw);
		itemAdapter = new FriendWallAdapter(this);
		itemAdapter.setOnClickViewsInItem(new View.OnClickListener() {
			public void onClick(View v) {
				// Each clickable view in a row carries its FriendWallItem as its tag;
				// HallActivity.open picks the screen to open from clickType.
				FriendWallItem item = (FriendWallItem) v.getTag();
				HallActivity.open(FriendWallActivity.this, item.clickType, item.clickId);
			}
		});
		initList(true);
		// Requests the first page as soon as the screen is built.
		OnListNeedRefresh();

		checkMale = (CheckBox) findViewById(R.id.check_fw_male);
		checkFemale = (CheckBox) findViewById(R.id.check_fw_female);
		View.OnClickListener pick = new View.OnClickListener() {
			public void onClick(View v) {
				// Makes the two boxes act as one choice: clicking male checks it and unchecks
				// female, and the reverse.
				checkMale.setChecked(v == checkMale);
				checkFemale.setChecked(v == checkFemale);
			}
		};
		checkMale.setOnClickListener(pick);
		checkFemale.setOnClickListener(pick);
		findViewById(R.id.btn_fw_next).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With neither box checked nothing is sent; male sends sex 1, female sends 0.
				if (checkMale.isChecked() || checkFemale.isChecked()) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("sex", checkMale.isChecked() ? "1" : "0");
					network.startNetWork(HostUrlConfig.getSexUrl(), params);
				}
			}
		});
		findViewById(R.id.btn_fw_new).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(FriendWallActivity.this, NewDiaryActivity.class);
				i.putExtra(IntentKeys.FRINED_WALL_DIARY, true);
				startActivityForResult(i, ActivityRequestCode.REQCODE_FRIENDWALL);
			}
		});
	}

	/**
	 * The only request on this activity's own network sets the sex.
	 */
	@Override
	public void OnNetSuccess(String url, String resultContent) {
		findViewById(R.id.container_fw_sex).setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ActivityRequestCode.REQCODE_FRIENDWALL && resultCode == RESULT_OK)
			OnListNeedRefresh();
	}

	@Override
	public void startRefresh(NetWork network, View view) {
		network.startNetWork(HostUrlConfig.getFriendWallUrl(0), null);
	}

	@Override
	public void startLoadMore(NetWork network, View view) {
		// The offset is the number of diaries the manager already holds, not the number of rows,
		// since each row shows two.
		network.startNetWork(HostUrlConfig.getFriendWallUrl(itemAdapter.getManager().getNum()), null);
	}

	@Override
	public void refreshSucess(String res, View view) {
		try {
			// isSexNull true shows the picker and false hides it; a reply without the key prints
			// the exception and leaves the picker as it was.
			findViewById(R.id.container_fw_sex).setVisibility(
					new JSONObject(res).getBoolean("isSexNull") ? View.VISIBLE : View.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
