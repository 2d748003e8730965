/*
 * Shows one user's memoir feed in five tabbed lists (all, diary, comment, mail and friend), each
 * with its own adapter, list view and button at the same array index. onCreate needs an id extra,
 * wires every tab, and requests the first page of the all tab. Later pages and refreshes for a tab
 * are requested with that tab's index as the type. Switching tabs repoints the inherited list and
 * itemAdapter fields, which item clicks read. Each all-tab response is also copied into the
 * per-type managers, chosen by each item's memoirType.
 */
package cn.e9;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import cn.e9.common.MemoirItemAdapter;
import cn.e9.common.RefreshableListView;
import cn.e9.config.HostUrlConfig;
import cn.e9.config.SysConfig;
import cn.e9.constant.ClickTypes;
import cn.e9.constant.IntentKeys;
import cn.e9.model.MemoirItem;
import cn.e9.model.MemoirItemManager;
import cn.e9.network.NetWork;

public class MemoirActivity extends RefreshableListActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Tab indices double as the type argument of the memoir URL and must stay in the same order as
	 * list_id and button_id.
	 */
	public static final int MEMOIR_TYPE_ALL = 0;
	public static final int MEMOIR_TYPE_DIARY = 1;
	public static final int MEMOIR_TYPE_COMMENT = 2;
	public static final int MEMOIR_TYPE_MAIL = 3;
	public static final int MEMOIR_TYPE_FRIEND = 4;
	public static final int MEMOIR_TYPE_COUNTS = 5;

	String id;

	MemoirItemAdapter[] adapters = new MemoirItemAdapter[MEMOIR_TYPE_COUNTS];
	RefreshableListView[] lists = new RefreshableListView[MEMOIR_TYPE_COUNTS];
	Button[] buttons = new Button[MEMOIR_TYPE_COUNTS];
	private final int[] list_id = new int[] { R.id.list_memoir_all,
			R.id.list_memoir_diary, R.id.list_memoir_comment,
			R.id.list_memoir_mail, R.id.list_memoir_friend };
	private final int[] button_id = new int[] { R.id.btn_memoir_all,
			R.id.btn_memoir_diary, R.id.btn_memoir_comment,
			R.id.btn_memoir_mail, R.id.btn_memoir_friend };
	/**
	 * One flag per tab 1 to 4, read at index k-1; the all tab has none because onCreate loads it.
	 */
	private boolean[] firstOpen = { true, true, true, true };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memoir);

		try {
			// A missing extras bundle throws NullPointerException, which is caught so that it and
			// a missing key both end in the null check below.
			id = getIntent().getExtras().getString(
					IntentKeys.ID);
		} catch (NullPointerException e) {
		}
		if (null == id) {
			// The dialog cannot be cancelled, so its only exit is OK, which finishes the activity.
			new AlertDialog.Builder(this)
					.setMessage(getString(R.string.params_error))
					.setNeutralButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).setCancelable(false).show();
			return;
		}

		for (int i = 0; i < MEMOIR_TYPE_COUNTS; i++) {
			adapters[i] = new MemoirItemAdapter(this, i);
			lists[i] = (RefreshableListView) findViewById(list_id[i]);
			lists[i].initList(true, this, adapters[i], this);
			lists[i].setOnItemClickListener(this);
			buttons[i] = (Button) findViewById(button_id[i]);
			buttons[i].setTextColor(Color.DKGRAY);

			final int j = i;
			buttons[i].setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					for (int k = 0; k < MEMOIR_TYPE_COUNTS; k++) {
						if (k != j) {
							lists[k].setVisibility(View.GONE);
							buttons[k].setSelected(false);
							buttons[k].setTextColor(Color.DKGRAY);
						} else {
							// Tapping the tab already shown only scrolls it back to the top.
							if (lists[k].getVisibility() == View.VISIBLE) {
								lists[k].setSelection(0);
							} else {
								lists[k].setVisibility(View.VISIBLE);
								buttons[k].setSelected(true);
								buttons[k].setTextColor(Color.BLACK);
								list = lists[k];
								itemAdapter = adapters[k];
								// The first time tab 1 to 4 is shown, its flag is cleared and a
								// load starts; later visits keep what is loaded.
								if (k > 0 && firstOpen[k - 1]) {
									firstOpen[k - 1] = false;
									OnListNeedLoadMore(true);
								}
							}
						}
					}
				}
			});
		}

		if (!id.equalsIgnoreCase(SysConfig.getUserId())) {
			// 查看他人时隐藏日记和好友列表
			lists[MEMOIR_TYPE_DIARY].setVisibility(View.GONE);
			lists[MEMOIR_TYPE_FRIEND].setVisibility(View.GONE);
			buttons[MEMOIR_TYPE_DIARY].setVisibility(View.GONE);
			buttons[MEMOIR_TYPE_FRIEND].setVisibility(View.GONE);
		}

		buttons[MEMOIR_TYPE_ALL].setSelected(true);
		buttons[MEMOIR_TYPE_ALL].setTextColor(Color.BLACK);
		list = lists[MEMOIR_TYPE_ALL];
		itemAdapter = adapters[MEMOIR_TYPE_ALL];
		network.startNetWork(HostUrlConfig.getMemoirUrl(id, 0, 0), null);
	}

	@Override
	public void OnNetSuccess(String url, String resultContent) {
		// Every response goes to the all list, whatever the url. Each item then lands in the
		// manager of the adapter whose index equals its memoirType, so memoirType must lie between
		// 0 and 4.
		lists[MEMOIR_TYPE_ALL].OnNetSuccess(url, resultContent);
		for (int i = 0; i < adapters[MEMOIR_TYPE_ALL].getCount(); i++) {
			MemoirItem item = (MemoirItem) adapters[MEMOIR_TYPE_ALL].getItem(i);
			((MemoirItemManager) adapters[item.memoirType].getManager())
					.add(item);
		}
	}

	@Override
	public void startLoadMore(NetWork network, View view) {
		// 根据view来判断是那一个list
		for (int i = 0; i < MEMOIR_TYPE_COUNTS; i++) {
			if (lists[i].equals(view)) {
				// The offset is the tab's item count; for example, a diary tab holding 10 items
				// asks for getMemoirUrl(id, 10, 1).
				network.startNetWork(HostUrlConfig.getMemoirUrl(id,
						adapters[i].getCount(), i), null);
				break;
			}
		}
	}

	@Override
	public void startRefresh(NetWork network, View view) {
		// 根据view来判断是那一个list
		for (int i = 0; i < MEMOIR_TYPE_COUNTS; i++) {
			if (lists[i].equals(view)) {
				// A refresh always restarts the matching tab at offset 0.
				network.startNetWork(HostUrlConfig.getMemoirUrl(id, 0, i), null);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without an id onCreate returned before the adapters were made.
		for (int i = 0; i < MEMOIR_TYPE_COUNTS; i++) {
			if (adapters[i] != null)
				adapters[i].clean();
		}
	}

	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// The row id, not its position, indexes the adapter of the tab now shown; here the id
		// parameter hides the id field.
		MemoirItem item = (MemoirItem) itemAdapter.getItem((int) id);
		// A row without a clickId does nothing, even for MAILBOX, which passes no extras.
		if (null != item && null != item.clickId && item.clickId.length() > 0) {
			Intent i = new Intent();
			switch (item.clickType) {
			case ClickTypes.CHARACTER:
			case ClickTypes.CLOVER:
			case ClickTypes.IMG:
			case ClickTypes.MOOD:
			case ClickTypes.VOICE:
				i.putExtra(IntentKeys.ID,
						item.clickId);
				i.putExtra(IntentKeys.TYPE, item.clickType);
				i.setClass(this, DiaryShowActivity.class);
				startActivity(i);
				break;
			case ClickTypes.PERSON:
				i.putExtra(IntentKeys.ID,
						item.clickId);
				i.setClass(this, PersonalActivity.class);
				startActivity(i);
				break;
			case ClickTypes.MAILBOX:
				i.setClass(this, MailboxActivity.class);
				startActivity(i);
				break;
			case ClickTypes.INTERACTION:
				i.putExtra(IntentKeys.ID,
						item.clickId);
				i.setClass(this, InteractionActivity.class);
				startActivity(i);
				break;
			default:
				break;
			}
		}
	}
}
