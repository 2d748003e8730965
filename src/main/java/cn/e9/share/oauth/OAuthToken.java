package cn.e9.share.oauth;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class OAuthToken {
	private static final byte[] KEY = "e9.oauth.token.k".getBytes();
	private String token = null;
	private String secret = null;

	public OAuthToken(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public String getToken() {
		return token;
	}

	public String getSecret() {
		return secret;
	}

	public static OAuthToken getEncryptedToken(OAuthToken token) throws Exception {
		return new OAuthToken(crypt(Cipher.ENCRYPT_MODE, token.getToken()), crypt(Cipher.ENCRYPT_MODE, token.getSecret()));
	}

	// A stored value that can't be decrypted gives IllegalStateException.
	public static OAuthToken getDecryptedToken(OAuthToken token) {
		try {
			return new OAuthToken(crypt(Cipher.DECRYPT_MODE, token.getToken()), crypt(Cipher.DECRYPT_MODE, token.getSecret()));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String crypt(int mode, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "AES"));
		if (mode == Cipher.ENCRYPT_MODE)
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
	}
}
