/*
 * Shows the saved diary drafts and uploads them one at a time, with each step started by the
 * network callbacks. The upload-all button resets the counters and calls uploadAll, which always
 * takes the first row and starts its upload. OnNetSuccess deletes that draft, reloads the list and
 * calls uploadAll again, so the loop ends when the list is empty. A failure, a retry or a
 * cancelled progress dialog stops the loop. The count, totalCount and diary fields are shared
 * across these callbacks and the dialog.
 */
package cn.e9;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.e9.common.DiaryDraftAdapter;
import cn.e9.config.DiaryConfig;
import cn.e9.config.SysConfig;
import cn.e9.constant.IntentKeys;
import cn.e9.model.Diary;
import cn.e9.model.DiaryFactory;
import cn.e9.share.util.OAuthTool;
import cn.e9.util.DiaryDraftProvider;
import cn.e9.util.E9Util;

import org.json.JSONException;
import org.json.JSONObject;

public class DiaryDraftActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	DiaryDraftAdapter draftAdapter;
	ListView list;
	Diary diary;
	/**
	 * Number of the draft now being uploaded; onCreateDialog reads it, so it must be set before
	 * showDialog.
	 */
	int count;
	int totalCount;

	View.OnClickListener OnClickUploadAll = new View.OnClickListener() {
		public void onClick(View v) {
			if (SysConfig.anonymous) {
				E9Util.toastSomething(DiaryDraftActivity.this,
						getString(R.string.need_register));
			} else if (draftAdapter.getCount() > 0) {
				count = 0;
				// Fixed at the start so the dialog keeps showing the original total while rows are
				// deleted.
				totalCount = draftAdapter.getCount();
				uploadAll();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.diary_draft);

		list = (ListView) findViewById(R.id.list);
		draftAdapter = new DiaryDraftAdapter(this);
		list.setAdapter(draftAdapter);
		list.setOnItemClickListener(this);
		btnFunction.setOnClickListener(OnClickUploadAll);
	}

	/**
	 * Opens the tapped draft in the editor, passing its type, its raw JSON and its row id as a
	 * string.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String draftJSON = draftAdapter.getItemJSON(position);

		if (draftJSON != null && draftJSON.length() > 0) {
			String diaryType;

			try {
				JSONObject obj = new JSONObject(draftJSON);
				diaryType = obj.getString("diaryType");
			} catch (JSONException e) {
				e.printStackTrace();
				E9Util.toastSomething(this, getString(R.string.diary_load_fail));
				return;
			}

			Intent i = new Intent();
			i.setClass(this, NewDiaryActivity.class);
			i.putExtra(IntentKeys.EDIT_TYPE, diaryType);
			i.putExtra(IntentKeys.DRAFT, draftJSON);
			i.putExtra(IntentKeys.DRAFT_ID,
					Long.toString(draftAdapter.getItemId(position)));
			startActivity(i);
		} else {
			E9Util.toastSomething(this, getString(R.string.diary_load_fail));
		}
	}

	/**
	 * Each call consumes row 0, because the previous success has already deleted the uploaded row.
	 * For example, with totalCount 3 the calls show 1, 2 and 3 of 3, and a fourth call finds an
	 * empty list and finishes. If loading a draft throws, the loop stops after a toast.
	 */
	void uploadAll() {

		if (draftAdapter.getCount() > 0) {
			count++;

			String draftJSON = draftAdapter.getItemJSON(0);

			try {
				JSONObject obj = new JSONObject(draftJSON);
				int diaryType = obj.getInt("diaryType");
				diary = DiaryFactory.getDiary(diaryType);
				diary.load(obj);
				// The row id goes into the diary as its draft time.
				diary.setDraftTime(draftAdapter.getItemId(0));

				showProgressDlg = false;
				showDialog(2);

				network.startNetWork(diary.getUploadUrl(), diary.getParams(),
						diary.getFile());
			} catch (Exception e) {
				e.printStackTrace();
				E9Util.toastSomething(this, getString(R.string.diary_load_fail));
			}

		} else {
			// 全部上传完成
			SysConfig.needRefreshMyInfo = true;
			count = 0;
			E9Util.toastSomething(this, "全部上传成功");
			finish();
		}
	}

	/**
	 * The message is built only when the dialog is created, so removeDialog must run before the
	 * next showDialog or the old count would stay on screen.
	 */
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("正在上传第" + count + "篇,共" + totalCount + "篇");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		// Cancelling stops the transfer and resets the counter, and the list is reloaded from the
		// table, so drafts already uploaded disappear from it.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			// 取消上传,回到草稿箱
			public void onCancel(DialogInterface dialog) {
				network.stopNetWork();
				if (diary != null) {
					diary.clean();
				}
				count = 0;
				draftAdapter.setDrafts(DiaryDraftProvider
						.getDiaryDraftProvider(DiaryDraftActivity.this)
						.queryDiaryTable());
			}
		});
		return dialog;
	}

	@Override
	protected void onDestroy() {
		if (diary != null) {
			diary.clean();
		}
		super.onDestroy();
	}

	public void OnNetFailed(String url) {
		try {
			removeDialog(2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (diary != null) {
			diary.clean();
		}
		// Simulates a tap on the first row, so the failed draft opens in the editor.
		list.performItemClick(list, 0, draftAdapter.getItemId(0));
	}

	public void OnNetSuccess(String url, String resultContent) {
		try {
			if (diary != null) {
				diary.clean();
			}
			// Deletes by the id of row 0, which is the draft uploaded in the last step.
			DiaryDraftProvider.getDiaryDraftProvider(this).deleteDiary(
					Long.toString(draftAdapter.getItemId(0)));
			draftAdapter.setDrafts(DiaryDraftProvider.getDiaryDraftProvider(
					this).queryDiaryTable());
			removeDialog(2);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			JSONObject obj = new JSONObject(resultContent);
			int diaryType = obj.getInt("diaryType");
			// Only response types 0 to 4 are parsed, and a diary whose permission is only-me is
			// not published to the synced account.
			if (diaryType >= 0
					&& diaryType < 5) {
				diary = DiaryFactory.getDiary(diaryType);
				if (diary.parse(obj) && diary.getPermission() != DiaryConfig.DIARY_ONLY_ME) {
					OAuthTool.publishStatus(diary.toString(),
							DiaryConfig.diarySync, this);
				}
			}
		} catch (JSONException e) {

		} finally {
			// Runs in finally, so a response that is not valid JSON still moves the loop on to the
			// next draft.
			uploadAll();
		}

	}

	public void OnNetRetry(String url) {
		try {
			removeDialog(2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (diary != null) {
			diary.clean();
		}
		E9Util.toastSomething(this, getString(R.string.retry));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads the rows in case they were edited in NewDiaryActivity, and closes the screen
		// once no drafts are left.
		draftAdapter.setDrafts(DiaryDraftProvider.getDiaryDraftProvider(this)
				.queryDiaryTable());
		if (DiaryDraftProvider.getDiaryDraftProvider(this).getTableRows() == 0) {
			finish();
		}
	}
}
