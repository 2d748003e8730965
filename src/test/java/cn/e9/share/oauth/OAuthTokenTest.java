/*
 * Stores an OAuthToken through SyncParamsProvider and checks that the raw token column in
 * SYNC_TABLE differs from the plain token. It reads the token back intact, including a non-ASCII
 * secret, and deletes it by the name OAuthConstants gives for id 1. The final null holds only if
 * that name equals the literal used to insert.
 */
package cn.e9.share.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import cn.e9.util.SyncParamsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OAuthTokenTest {

	@Test
	public void tokenStoredEncryptedReadBackAndDeletedByItsName() {
		// a new provider: the app's singleton may hold an earlier test's application
		SyncParamsProvider p = new SyncParamsProvider(RuntimeEnvironment.getApplication());
		p.createTable();
		// OAuthActivity stores under the literal name, DiaryConfigActivity deletes through OAuthConstants
		p.insertSyncTable("QQToken", new OAuthToken("tok", "密码"));
		// Opens the same database file directly, so the stored column is seen without the
		// provider's decoding.
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("SYNC_DB", 0, null);
		assertNotEquals("tok", DatabaseUtils.stringForQuery(db, "select token from SYNC_TABLE", null));
		db.close();
		OAuthToken token = p.querySyncTable("QQToken");
		assertEquals("tok", token.getToken());
		assertEquals("密码", token.getSecret());
		p.deleteParams(OAuthConstants.getTokenName(1));
		assertNull(p.querySyncTable("QQToken"));
	}
}
