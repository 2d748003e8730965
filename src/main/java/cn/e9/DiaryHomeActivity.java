/*
 * Landing screen for writing diaries. It holds five buttons, each opening the editor for one diary
 * type, a draft-box button, and a link to the diary settings.
 */
package cn.e9;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.e9.constant.IntentKeys;
import cn.e9.util.DiaryDraftProvider;
import cn.e9.util.E9Util;

// 日记导航
public class DiaryHomeActivity extends BaseActivity {
	Button btnLocal;
	Button[] btnDiary = new Button[5];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.newdiary_home);

		// The id order sets the type index (0 to 4) passed as IntentKeys.TYPE, so it must match
		// the order NewDiaryActivity expects.
		int[] btnId = { R.id.newdiary_character, R.id.newdiary_clover,
				R.id.newdiary_img, R.id.newdiary_mood, R.id.newdiary_voice };
		for (int i = 0; i < 5; i++) {
			btnDiary[i] = (Button) findViewById(btnId[i]);
			// A final copy of the index is made so the listener can capture it.
			final int j = i;
			btnDiary[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// 进入写日记界面.
					Intent intent = new Intent();
					intent.setClass(DiaryHomeActivity.this,
							NewDiaryActivity.class);
					intent.putExtra(IntentKeys.TYPE, j);

					startActivity(intent);
				}
			});
		}

		btnLocal = (Button) findViewById(R.id.newdiary_localdiary);
		btnLocal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int count = 0;
				try {
					// onResume stores the draft count in the button's tag. A tag that cannot be
					// parsed leaves count at 0, which shows the no-draft toast.
					count = Integer.parseInt(btnLocal.getTag().toString());
				} catch (NumberFormatException e) {
				}
				if (count > 0) {
					Intent i = new Intent();
					i.setClass(DiaryHomeActivity.this, DiaryDraftActivity.class);
					startActivity(i);
				} else {
					E9Util.toastSomething(DiaryHomeActivity.this,
							getString(R.string.no_draft));
				}
			}
		});
		findViewById(R.id.btn_config_diary).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(DiaryHomeActivity.this,
								DiaryConfigActivity.class);
						startActivity(intent);

					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refreshed on every resume, so the label and tag stay current after drafts are saved or
		// uploaded.
		int count = DiaryDraftProvider.getDiaryDraftProvider(this)
				.getTableRows();
		btnLocal.setText(getString(R.string.draft_box) + " : " + count);
		btnLocal.setTag(Integer.toString(count));
	}

	/**
	 * The back key is reported as unhandled without reaching the superclass; all other keys go to
	 * BaseActivity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
