package cn.e9.util;

public class Latlng {
	private double lat;
	private double lng;

	public Latlng(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
