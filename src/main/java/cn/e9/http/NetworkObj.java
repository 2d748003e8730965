package cn.e9.http;

//网络请求结果：请求的URL和返回的数据
public class NetworkObj {

	private String	url;
	private byte[]	data;

	public NetworkObj(String url, byte[] data) {

		this.url = url;
		this.data = data;
	}

	public String getUrl() {

		return url;
	}

	public byte[] getData() {

		return data;
	}
}
