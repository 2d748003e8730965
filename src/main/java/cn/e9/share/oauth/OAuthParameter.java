package cn.e9.share.oauth;

/**
 * A name/value pair of a signature base string; sorts by encoded name, then encoded value.
 */
public class OAuthParameter implements Comparable<OAuthParameter> {
	private String name = null;
	private String value = null;

	public OAuthParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int compareTo(OAuthParameter other) {
		int res = OAuthUtil.encode(name).compareTo(OAuthUtil.encode(other.name));
		return res != 0 ? res : OAuthUtil.encode(value).compareTo(OAuthUtil.encode(other.value));
	}
}
