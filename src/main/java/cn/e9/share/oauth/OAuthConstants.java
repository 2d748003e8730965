package cn.e9.share.oauth;

public class OAuthConstants {
	// Keys of the stored tokens, in DiaryConfig.syncType order
	private static final String[] tokenNames = {"SinaToken", "QQToken", "DoubanToken", "RenrenToken", "KaixinToken"};

	public static String getTokenName(int syncIndex) {
		return tokenNames[syncIndex];
	}
}
