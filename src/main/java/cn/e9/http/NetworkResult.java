package cn.e9.http;

//服务器响应报文：结果码和结果内容(JSON)
public class NetworkResult {

	private int		resultCode;
	private String	resultContent;

	public NetworkResult(int resultCode, String resultContent) {

		this.resultCode = resultCode;
		this.resultContent = resultContent;
	}

	public int getResultCode() {

		return resultCode;
	}

	public String getResultContent() {

		return resultContent;
	}
}
