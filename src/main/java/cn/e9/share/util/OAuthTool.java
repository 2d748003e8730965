package cn.e9.share.util;

import android.content.Context;

import cn.e9.config.DiaryConfig;
import cn.e9.share.comm.AuthorizeService;
import cn.e9.share.comm.KaixinService;
import cn.e9.share.comm.PlainOAuthService;
import cn.e9.share.comm.QQService;
import cn.e9.share.comm.RenrenService;
import cn.e9.share.comm.StatusPublisher;
import cn.e9.share.oauth.OAuthConstants;
import cn.e9.share.oauth.OAuthParams;
import cn.e9.share.oauth.OAuthToken;
import cn.e9.util.SyncParamsProvider;

public class OAuthTool {
	// QQ's OAuth endpoints and keys, when a setting points them elsewhere; else QQService's own
	public static OAuthParams qqParams = null;

	public static AuthorizeService initService(String type) {
		if (type.equals("qq")) {
			QQService svc = new QQService();
			svc.setOauthParams(qqParams);
			svc.initParams();
			return svc;
		}
		return new PlainOAuthService();
	}

	/**
	 * Publishes the status, on a background thread, to every service whose sync is on, with its
	 * stored token (for renren and kaixin the token holds e-mail and password).
	 */
	public static void publishStatus(final String status, int[] diarySync, final Context ctx) {
		final int[] sync = diarySync.clone();
		new Thread() {
			public void run() {
				for (int i = 0; i < sync.length; i++) {
					if (sync[i] != DiaryConfig.DIARY_SYNC_OPEN)
						continue;
					try {
						OAuthToken token = SyncParamsProvider.getSyncParamsProvider(ctx).querySyncTable(OAuthConstants.getTokenName(i));
						if (token == null)
							continue;
						if (i == DiaryConfig.RENREN || i == DiaryConfig.KAIXIN) {
							StatusPublisher publisher = i == DiaryConfig.RENREN ? new RenrenService() : new KaixinService();
							publisher.setUserInfo(token.getToken(), token.getSecret());
							publisher.publishStatus(status);
						} else {
							AuthorizeService svc = initService(DiaryConfig.syncType[i]);
							svc.setAccessToken(token);
							svc.publishStatus(status, token);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
}
