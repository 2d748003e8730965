/*
 * Covers three local stores: DiaryDraftProvider's draft table, ImageDBConnectionProvider's image
 * cache keyed by URL, and ImageManager and VoiceManager fetching media from a test Server.
 * Singletons are cleared by nulling sInstance first. Each test therefore gets a provider or
 * manager built on the current application.
 */
package cn.e9.util;

import static cn.e9.E9TestCase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import cn.e9.server.Server;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

	@Test
	public void draftsKeptUpdatedListedOldestFirstAndDeleted() {
		DiaryDraftProvider.sInstance = null;
		DiaryDraftProvider p = DiaryDraftProvider.getDiaryDraftProvider(RuntimeEnvironment.getApplication());
		// The newer draft is inserted first, so the oldest-first listing must come from the time
		// keys, not insertion order. The update replaces content in place, leaving two rows.
		p.insertDiaryTable("1300000000500", "{\"diaryType\":3,\"content\":\"new\"}");
		p.insertDiaryTable("1300000000100", "{\"diaryType\":3,\"content\":\"old\"}");
		p.updateDiary("1300000000500", "{\"diaryType\":3,\"content\":\"edited\"}");
		DiaryDraftProvider.DiaryDraft[] drafts = p.queryDiaryTable();
		assertEquals(2, p.getTableRows());
		assertEquals("1300000000100", drafts[0].time);
		assertEquals("{\"diaryType\":3,\"content\":\"edited\"}", drafts[1].content);

		// DiaryDraftActivity deletes by Long.toString(getItemId); a diary that was no draft passes null
		p.deleteDiary(Long.toString(Long.parseLong(drafts[1].time)));
		// Deleting with null must leave the remaining draft in place.
		p.deleteDiary(null);
		// E9Util.clean closes the connection while the singleton lives on
		p.closeConnection();
		// The query after closeConnection must still return the older draft, so the provider keeps
		// working once closed.
		assertEquals("1300000000100", p.queryDiaryTable()[0].time);
		assertEquals(1, p.getTableRows());
	}

	@Test
	public void imageStoredUnderItsUrlIsFoundAgain() {
		ImageDBConnectionProvider db = new ImageDBConnectionProvider(RuntimeEnvironment.getApplication());
		db.createTable();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The apostrophe makes this a key that SQL needs escaped or bound; insert and query must
		// still agree on it.
		String url = "http://127.0.0.1/photo/it's.png";
		assertNull(db.queryImage(url));

		// ImageManager.OnNetFinish stores the raw URL; queryImage looks it up through StringFilter
		db.insertTable(url, png.toByteArray());
		assertNotNull(db.queryImage(url));
		db.clearDB();
		assertNull(db.queryImage(url));
	}

	@Test
	public void emptyImageAndVoiceAskedWithoutListenerReachEveryWaiter() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ImageManager.sInstance = null;
		VoiceManager.sInstance = null;
		final List<String> got = new ArrayList<String>();
		Server server = Server.start();
		try {
			// an empty body answers the waiter, is not cached, and is fetched again when asked again
			String img = server.url() + server.putMedia(".png", "image/png", new byte[0]);
			ImageFinishListener onImage = new ImageFinishListener() {
				public void OnImageFinish(Bitmap bmp, String url) {
					got.add(url);
				}
			};
			ImageManager.getImgManager(app).GetBitmap(onImage, img);
			await(() -> got.size() == 1);
			ImageManager.getImgManager(app).GetBitmap(onImage, img);
			await(() -> got.size() == 2);
			assertEquals(img, got.get(1));

			// GetVoice allows a null listener; one asking after it is still answered
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			String voice = server.url() + server.putMedia(".3gp", "audio/3gpp", new byte[] { 1 });
			VoiceManager.getVoiceManager(app).GetVoice(null, voice);
			VoiceManager.getVoiceManager(app).GetVoice(new VoiceManager.VoiceFinishListener() {
				public void OnVoiceFinish(String path, String url) {
					got.add(path);
				}
			}, voice);
			// Three answers are expected by now: two image replies and one voice path.
			await(() -> got.size() == 3);
			// The saved path ends with the URL's last segment, the part from the final slash on.
			assertTrue(got.get(2).endsWith(voice.substring(voice.lastIndexOf('/'))));
		} finally {
			server.stop();
		}
	}
}
