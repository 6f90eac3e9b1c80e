// Stand-in for the Baidu location SDK's BDLocation: one reported position with its type code,
// coordinates, accuracy radius and address parts.
package com.baidu.location;

public class BDLocation {
	private int locType;
	private double latitude;
	private double longitude;
	private float radius;
	private String addrStr;
	private String district;
	private String city;

	public BDLocation() {
	}

	/** Copy of another position; the address parts only when withAddress is true. */
	BDLocation(BDLocation other, boolean withAddress) {
		locType = other.locType;
		latitude = other.latitude;
		longitude = other.longitude;
		radius = other.radius;
		if (withAddress) {
			addrStr = other.addrStr;
			district = other.district;
			city = other.city;
		}
	}

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
