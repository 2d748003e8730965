/*
 * Lists the user's voice diaries for the channel given by the intent ID and lets the user tick
 * some of them and add them to that channel. Rows are loaded in pages through startRefresh and
 * startLoadMore, with the current row count as the offset. The save button joins the ticked diary
 * ids and posts them; success closes the screen with RESULT_OK, and a network failure offers a
 * retry that repeats the save click.
 */
package cn.e9;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import cn.e9.common.CommentDialog;
import cn.e9.common.PickVoiceAdapter;
import cn.e9.common.RefreshableListView;
import cn.e9.config.HostUrlConfig;
import cn.e9.constant.IntentKeys;
import cn.e9.model.RadioVoice;
import cn.e9.network.NetWork;
import cn.e9.util.E9Util;

import java.util.HashMap;
import java.util.Map;

public class PickVoiceActivity extends RefreshableListActivity {

	String channelId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_voice);

		try {

			// A missing extras bundle throws here and is answered with a non-cancelable error
			// dialog that finishes the activity.
			channelId = getIntent().getExtras().getString(IntentKeys.ID);
		} catch (NullPointerException e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.params_error));
			builder.setNeutralButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int which) {

							finish();
						}
					});
			builder.setCancelable(false);
			builder.show();
			return;
		}

		list = (RefreshableListView) findViewById(R.id.list_pick_voice);
		itemAdapter = new PickVoiceAdapter(this);

		itemAdapter.setOnClickViewsInItem(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.check_radio_voice_pick:

					// Each row's checkbox and play button carry their RadioVoice as the view tag;
					// the checkbox state is copied into the item because the save handler reads
					// item.isChecked, not the views.
					RadioVoice item = (RadioVoice) v.getTag();
					CheckBox cb = (CheckBox) v;
					if (item != null) {
						item.isChecked = cb.isChecked();
						itemAdapter.notifyDataSetChanged();// 刷新列表
					}
					break;
				case R.id.btn_radio_voice_play:
					// play voice;
					item = (RadioVoice) v.getTag();
					// Playback needs a non-empty url; otherwise the parameter error toast is
					// shown.
					if (item != null && item.url != null
							&& item.url.length() > 0) {
						CommentDialog dlg = new CommentDialog(
								PickVoiceActivity.this,
								4, item.url);

						dlg.setOwnerActivity(PickVoiceActivity.this);
						dlg.show();

					} else {
						E9Util.toastSomething(PickVoiceActivity.this,
								getString(R.string.params_error));
					}

					break;
				}

			}
		});

		initList(false);

		btnSave = (Button) findViewById(R.id.btn_pick_voice);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ticked ids are joined with underscores and the trailing one is removed, so ids
				// 12 and 34 build "12_34_" and send "12_34".
				if (itemAdapter.getCount() != 0) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < itemAdapter.getCount(); i++) {
						RadioVoice item = (RadioVoice) itemAdapter.getItem(i);
						if (item.isChecked) {
							sb.append(item.diaryId);
							sb.append("_");
						}
					}

					if (sb.length() == 0) {
						E9Util.toastSomething(PickVoiceActivity.this,
								getString(R.string.not_pick_voice));
						return;
					} else {
						sb.deleteCharAt(sb.length() - 1);
						Log.d("9E", sb.toString());
					}

					Map<String, String> params = new HashMap<String, String>();
					params.put("channelId", channelId);
					params.put("diaryIdStr", sb.toString());
					network.startNetWork(HostUrlConfig.getAddChannelVoiceUrl(),
							params);

				} else {
					E9Util.toastSomething(PickVoiceActivity.this,
							getString(R.string.no_voice_diary));
				}

			}
		});

		// Requests the first load once the list and adapter are wired up.
		OnListNeedRefresh();

	}

	@Override
	public void startLoadMore(NetWork network, View view) {
		// The offset is the number of rows already loaded, so the next page starts after them; a
		// refresh starts at 0.
		network.startNetWork(HostUrlConfig.getMyVoicesUrl(channelId, itemAdapter.getCount()), null);
	}

	@Override
	public void startRefresh(NetWork network, View view) {
		network.startNetWork(HostUrlConfig.getMyVoicesUrl(channelId, 0), null);
	}

	@Override
	public void OnNetSuccess(String url, String resultContent) {

		// Any success reported here is taken as a finished save and closes the screen.
		setResult(RESULT_OK);
		finish();

	}

	Button btnSave;

	@Override
	public void OnNetRetry(String url) {

		E9Util.promptNetworkRetry(this, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Retrying replays the save click, so the request is rebuilt from the current
				// ticks.
				btnSave.performClick();

			}
		});
	}

	@Override
	public void refreshSucess(String res, View view) {

		// If there are no voice diaries to choose from after a refresh, the screen tells the user
		// and closes.
		if (itemAdapter.getCount() == 0) {

			E9Util.toastSomething(this, getString(R.string.no_voice_diary));
			finish();
		}
	}

}
