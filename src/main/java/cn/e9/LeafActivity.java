package cn.e9;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.e9.constant.IntentKeys;

/***
 * 点点草的一片叶子的全文
 * 
 */
public class LeafActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaf);

		// The text is a CharSequence taken from the clicked TextView, so it may be Spanned.
		((TextView) findViewById(R.id.txt_leaf_title)).setText(getIntent()
				.getStringExtra(IntentKeys.TITLE));
		((TextView) findViewById(R.id.txt_leaf_content)).setText(getIntent()
				.getCharSequenceExtra(IntentKeys.CONTENT));

		findViewById(R.id.leaf_container).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
					}
				});
	}
}
