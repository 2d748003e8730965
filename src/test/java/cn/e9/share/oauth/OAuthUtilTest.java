/*
 * Checks OAuthUtil's HMAC-SHA1 signing against a fixed expected value. It then builds a signed
 * POST and recomputes the signature from the body parameter plus the parameters in the
 * Authorization header, which must match the one the header carries.
 */
package cn.e9.share.oauth;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.client.methods.HttpUriRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OAuthUtilTest {

	@Test
	public void signatureMatchesOAuthSpecExample() throws Exception {
		// OAuth Core 1.0, Appendix A.5
		List<OAuthParameter> params = Arrays.asList(new OAuthParameter("size", "original"),
				new OAuthParameter("file", "vacation.jpg"), new OAuthParameter("oauth_version", "1.0"),
				new OAuthParameter("oauth_consumer_key", "dpx95u4j0o4d8s18"), new OAuthParameter("oauth_token", "nnpp935s01sl7vtp"),
				new OAuthParameter("oauth_signature_method", "HMAC-SHA1"), new OAuthParameter("oauth_timestamp", "1191242096"),
				new OAuthParameter("oauth_nonce", "kllo9940pd9333jh"));
		// The URL keeps an upper-case host and the explicit port 80, so the expected value depends
		// on how getSignature normalizes the URL before signing.
		assertEquals("tR3+Ty81lMeYAr/Fid0kMTYa/WM=", new OAuthUtil().getSignature("GET",
				"http://Photos.example.net:80/photos", params, "kd94hf93k423kf44", "pfkkdhi9sl3r4s00"));
	}

	@Test
	public void postSignsBodyParamsAndHeaderCarriesOAuthParams() throws Exception {
		StringBuffer body = new StringBuffer();
		List<OAuthParameter> params = new ArrayList<OAuthParameter>(Arrays.asList(new OAuthParameter("content", "日记 a&b")));
		HttpUriRequest req = new OAuthUtil().getAuthorizeRequest("http://127.0.0.1:8080/api/t/add", "POST",
				"key", "ksecret", "tok", "tsecret", null, params, body);
		// The body is percent-encoded UTF-8, with the space as %20 and & as %26 rather than
		// form-style plus signs.
		assertEquals("content=%E6%97%A5%E8%AE%B0%20a%26b", body.toString());
		String signature = null;
		// substring(6) drops the "OAuth " prefix. Each key="value" pair has its quotes removed and
		// is URL-decoded; the signature is kept apart and every other pair is added to params.
		for (String kv : req.getFirstHeader("Authorization").getValue().substring(6).split(", ")) {
			String[] p = kv.split("=", 2);
			String value = java.net.URLDecoder.decode(p[1].replace("\"", ""), "UTF-8");
			if (p[0].equals("oauth_signature"))
				signature = value;
			else
				params.add(new OAuthParameter(p[0], value));
		}
		// One body parameter plus six header parameters besides the signature makes 7, and signing
		// them again must reproduce the header's signature.
		assertEquals(7, params.size());
		assertEquals(new OAuthUtil().getSignature("POST", "http://127.0.0.1:8080/api/t/add", params, "ksecret", "tsecret"), signature);
	}
}
