/*
 * Opens one of four screens from the city page: the button at each index of btnIds starts the
 * activity at the same index of targets, so both arrays must keep one order and one length.
 */
package cn.e9;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The city: the friend wall, the radio, the habit hall and the people nearby.
 */
public class CityActivity extends BaseActivity {

	private final int[] btnIds = { R.id.btn_city_tofw, R.id.btn_city_toradio,
			R.id.btn_city_tohabit, R.id.btn_city_toneighbors };
	private final Class<?>[] targets = { FriendWallActivity.class, RadioActivity.class,
			HabitHallActivity.class, NeighborsActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city);

		for (int i = 0; i < btnIds.length; i++) {
			// Copied to a final local so each listener keeps its own target rather than the loop
			// index.
			final Class<?> target = targets[i];
			findViewById(btnIds[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(CityActivity.this, target));
				}
			});
		}
	}
}
