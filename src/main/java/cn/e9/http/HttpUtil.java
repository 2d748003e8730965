package cn.e9.http;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

//响应报文解析
public class HttpUtil {

	public static String convertByteToString(byte[] data) {

		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	// {"resultCode":1,"resultContent":{...}}; text that is not such an envelope gives code 0
	public static NetworkResult processToNetworkResutlt(String str) {

		try {
			JSONObject json = new JSONObject(str);
			return new NetworkResult(json.getInt("resultCode"), json.optString("resultContent", "{}"));
		}
		catch (Exception e) {
			return new NetworkResult(0, str);
		}
	}
}
