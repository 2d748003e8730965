// Stand-in for the Kaixin001 service, whose site the code doesn't name: keeps the credentials, publishes nothing.
package cn.e9.share.comm;

public class KaixinService implements StatusPublisher {
	private String email = null;
	private String password = null;

	@Override
	public boolean publishStatus(String status) {
		return false;
	}

	@Override
	public void setUserInfo(String email, String passwd) {
		this.email = email;
		this.password = passwd;
	}

	// Accepts an e-mail address with a non-empty password.
	@Override
	public boolean verifyUserInfo() throws Exception {
		return email != null && email.indexOf('@') > 0 && password != null && password.length() > 0;
	}
}
