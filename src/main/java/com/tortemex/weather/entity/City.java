/*
 * Immutable pairing of a city's display name with its code. Both are fixed in the constructor and
 * only read afterwards.
 */
package com.tortemex.weather.entity;

/**
 * 城市：名称与城市代码
 */
public class City {

	private String cityName;
	private String cityCode;

	public City(String cityName, String cityCode) {
		this.cityName = cityName;
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCityCode() {
		return cityCode;
	}
}
