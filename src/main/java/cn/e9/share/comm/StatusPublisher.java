package cn.e9.share.comm;

public interface StatusPublisher {
	boolean publishStatus(String status);

	void setUserInfo(String email, String passwd);

	boolean verifyUserInfo() throws Exception;
}
